/*
 * Connects the Android service binding to ECSdkCore. On connect it also starts the service, builds
 * the core around the dispatcher from the binder, and then either finishes initialization or
 * reports the failure to the init listener. It writes the owner's package-visible flags and core
 * field directly, so ECSdkCore's state follows the binding. When the availability check fails it
 * calls onServiceDisconnected to clear the flags and release the core.
 */
package com.yuntongxun.ecsdk.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.core.network.IDispatcher;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.AppContextProvider;
import com.yuntongxun.ecsdk.exception.ECClientException;

/**
 * 客户端服务连接
 */
final class ECClientServiceConnection implements ServiceConnection {
	
	final ECDevice.InitListener initListener;
	final Intent serviceIntent;
	final ECSdkCore owner;
	
	ECClientServiceConnection(ECSdkCore owner, ECDevice.InitListener listener, Intent i) {
		this.owner = owner;
		initListener = listener;
		serviceIntent = i;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug(ECSdkCore.LOG_TAG, "onServiceConnected");
		// initializing is cleared here, before any early return, so a later initialize() is not
		// rejected as still in progress, even when this callback ends in an error.
		owner.serviceBound = true;
		owner.initializing = false;
		
		owner.context = AppContextProvider.getContext();
		
		if (owner.context == null) {
			Logger.error(ECSdkCore.LOG_TAG,
					"onServiceConnected error , context null");
			if (initListener != null) {
				initListener.onError(new ECClientException(
						"context null"));
			}
			return;
		}
		
		// Starting the service as well as binding to it keeps the service running on its own,
		// apart from this binding.
		owner.context.startService(serviceIntent);
		
		owner.core = ECSdkCoreImpl.getInstance(owner.context);
		owner.core.setDispatcher(IDispatcher.Stub
				.asInterface(service));
		
		if (owner.core.isAvailable()) {
			// 应用初始化前设置的服务器环境
			if(owner.core == null) {
				Logger.error(ECSdkCore.LOG_TAG, "switchServerEvn error , SDK not init.");
			} else if(owner.pendingServerEnvSwitch){
				// A server environment chosen through switchServerEnv before the core existed is
				// applied here, and the pending flag is dropped, before the managers are created.
				owner.pendingServerEnvSwitch = false;
				owner.core.switchServerEnv(owner.serverEnv);
			}
			
			owner.core.initManagers();
			Logger.debug(ECSdkCore.LOG_TAG, "ECSDK initialize ok.");
			// initialized becomes true only here, after the managers exist and before the plugins
			// and the listener run.
			owner.initialized = true;
			owner.core.initPlugins();
			if (initListener != null) {
				initListener.onInitialized();
			}
			
			return;
		}
		
		owner.initialized = false;
		Logger.error(ECSdkCore.LOG_TAG,
				"[onServiceDisconnected] mDispatcher: null");
		
		// The error text is read before onServiceDisconnected releases the core.
		String err = owner.core.getLastError();
		onServiceDisconnected(name);
		
		if (initListener != null) {
			initListener.onError(new ECClientException(err));
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Resets every state flag and drops the released core, so ECSdkCore answers offline.
		owner.serviceBound = false;
		owner.initializing = false;
		owner.initialized = false;
		if (owner.core != null) {
			owner.core.release();
			owner.core = null;
		}
		Logger.debug(ECSdkCore.LOG_TAG, "onServiceDisconnected %s", name);
	}

}
