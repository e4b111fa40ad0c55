/*
 * Holds the SDK's process-wide state. initialize() rejects a second call and old platform levels,
 * requests permissions, stores the application context and binds ECClientService;
 * ECClientServiceConnection then fills in the core and updates the initialized and initializing
 * flags when the binding lands. Most other public methods forward to the core once it exists.
 * login also installs listeners from its params, reports failure through the connect listener, and
 * starts the service with any stored auth parameters while the core is unavailable. unInitialize
 * releases the core, unbinds, stops the service unless the last logout chose IN_NOTIFY, and clears
 * the singleton.
 */
package com.yuntongxun.ecsdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECClientService;
import com.yuntongxun.ecsdk.ECConferenceManager;
import com.yuntongxun.ecsdk.ECCooperateManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECLiveChatRoomManager;
import com.yuntongxun.ecsdk.ECLiveStreamManager;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECPresenceType;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.AppContextProvider;
import com.yuntongxun.ecsdk.core.util.PermissionHelper;
import com.yuntongxun.ecsdk.core.util.StringUtils;

/**
 * Singleton facade over ECSdkCoreImpl. The core stays null until the bound service connects, so
 * almost every call first checks it. When it is null a call logs and returns, or reports error
 * 170000 to its listener.
 */
public class ECSdkCore {

	/**
	 * Package-visible so ECClientServiceConnection logs under the same tag.
	 */
	final static String LOG_TAG = Logger.getTag(ECSdkCore.class);

	/**
	 * Written only by logout and read by unInitialize; the default NOT_NOTIFY means unInitialize
	 * stops the service.
	 */
	private ECDevice.NotifyMode notifyMode = ECDevice.NotifyMode.NOT_NOTIFY;

	// 切换服务器环境
	boolean serverEnv = false;

	// 等待切换服务器环境(true 表示已设置环境但尚未应用)
	boolean pendingServerEnvSwitch = false;

	/**
	 * Set true by the connection on connect, and false on disconnect and in unInitialize.
	 */
	boolean serviceBound = false;
	
	/**
	 * Holds the application context, which lives as long as the process, unlike an Activity passed
	 * to initialize. It is replaced on connect from AppContextProvider and set to null when
	 * binding fails or in unInitialize.
	 */
	protected Context context;
	
	/**
	 * True only from a successful connect until a disconnect or unInitialize; login requires it.
	 */
	boolean initialized = false;
	
	/**
	 * True from the start of initialize until the connection callback or a failure clears it; with
	 * initialized it blocks a second initialize.
	 */
	boolean initializing = false;
	
	/**
	 * Kept so unInitialize unbinds the same object that was bound.
	 */
	private ServiceConnection serviceConnection;
	
	/**
	 * volatile so a thread that sees a non-null instance also sees it fully constructed under
	 * double-checked locking.
	 */
	private volatile static ECSdkCore instance;

	/**
	 * The lock is taken only while no instance exists, and the second null check stops two racing
	 * threads from each creating one.
	 */
	public static ECSdkCore getInstance() {
		if (instance == null) {
			synchronized (ECSdkCore.class) {
				if (instance == null) {
					instance = new ECSdkCore();
				}
			}
		}
		return instance;
	}

	/**
	 * Null until the service connects, and set back to null by onServiceDisconnected.
	 */
	ECSdkCoreImpl core;
	/**
	 * 设置网络参数
	 * @param mode
	 * @param port
	 * @param option
	 * @return	int
	 */
	public final int setNetworkParams(int mode, int port, int option) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "sdk has not initialed");
			// -1 tells the caller no core exists yet.
			return -1;
		}
		return this.core.setNetworkParams(mode, port, option);
	}

	/**
	 * 使用https协议开关
	 * @param loginMode
	 * @param initPort
	 * @param reportPort
	 * @return
	 */
	public final int setFlags(boolean loginMode, boolean initPort, boolean reportPort) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "sdk has not initialed");
			return -1;
		}
		return this.core.enableSecureTransport(loginMode, initPort, reportPort);
	}

	/**
	 * 设置应用场景
	 * @param mode
	 */
	public final void setEnabled(int mode) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "enabled error , SDK not init.");
			return;
		}
		this.core.setMode(mode);
	}
	
	/**
	 * 设置PendingIntent
	 * 
	 * @param pending
	 */
	public final void setPendingIntent(PendingIntent pending) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setPendingIntent error , SDK not init.");
			return;
		}
		this.core.setPendingIntent(pending);
	}
	
	/**
	 * SDK初始化
	 * @param context
	 * @param listener
	 */
	public final void initialize(Context context, ECDevice.InitListener listener) {

		// With a listener the error is reported and the method returns; with no listener it throws
		// instead.
		if (this.initialized || this.initializing) {
			if (listener != null){
				listener.onError(new RuntimeException(ECDevice.class
					.getSimpleName() + ".initialize() already called"));
				return;
			}else {
				throw new RuntimeException(ECDevice.class
						.getSimpleName() + ".initialize() already called");
			}

		}
		
		int version = Build.VERSION.SDK_INT;
		// Platform levels below 8 are rejected; for example, level 7 produces the error and
		// binding is never tried.
		if (version < 8) {
			if(listener != null) {
				listener.onError(new RuntimeException(
						"ECSDK supports the minimum version 8, the current version : "
								+ version));
				return;
			}else {
				throw new RuntimeException(
						"ECSDK supports the minimum version 8, the current version : "
								+ version);
			}
		}
		
		// Set before permissions and binding, so a second initialize while binding is still
		// pending is rejected.
		this.initializing = true;
		
		try{
			PermissionHelper.checkPermissions(context);
			PermissionHelper.requestPermissions(context);
		}catch (Exception e){
			Logger.error(LOG_TAG, e, "get Exception on request Permission");
			// Both flags are cleared so that initialize can be called again after a permission
			// failure.
			initializing = false;
			this.initialized = false;
			if (listener == null) {
				throw new RuntimeException(e);
			}
			listener.onError(e);
			return;
		}
		
		this.context = context.getApplicationContext();
		AppContextProvider.setContext(this.context);
		
		// 按调试开关设置日志级别
		boolean debugMode = AppContextProvider.isDebugMode();
		// In debug mode the level is first set to 0 and then replaced by the configured
		// LOG_LEVEL_JAVA value; otherwise it stays at 4.
		Logger.setLogLevel(debugMode ? 0 : 4);
		if(debugMode) {
			Logger.setLogLevel(AppContextProvider.getInt("LOG_LEVEL_JAVA"));
		}
		
		final Intent intent = new Intent(this.context, ECClientService.class);
		intent.putExtra("is_in_notify_mode", false);
		// The connection keeps the listener for its callbacks and this intent, which it passes to
		// startService once connected.
		this.serviceConnection = new ECClientServiceConnection(this, listener, intent);
		// bindService returns false when the service cannot be resolved; the context is then
		// dropped, initializing cleared so initialize can be called again, and the listener told.
		boolean started = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		if (started) {
			Logger.debug(LOG_TAG,
					"prepare dispatcher / bind core service");
		} else {
			this.initializing = false;
			this.context = null;
			if (listener != null) {
				listener.onError(new RuntimeException(
						"Failed to start ECClientService.  Please ensure it is declared in AndroidManifest.xml"));
			}
		}
		
	}
	
	/**
	 * 设置android手机类型
	 * 
	 * @param type
	 */
	public final void setAndroidDeviceType(ECDevice.AndroidDeviceType type) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "enabled error , SDK not init.");
			return;
		}
		this.core.setCurrentDeviceType(type);
	}
	
	/**
	 * 退出SDK
	 * @param mode
	 * @param listener
	 */
	public final void logout(ECDevice.NotifyMode mode,
							 ECDevice.OnLogoutListener listener) {
		// With no core there is nothing to log out, so success is reported at once.
		if (this.core == null) {
			if (listener != null) {
				listener.onLogout();
			}
			return;
		}
		// A null mode is stored as NOT_NOTIFY, so a later unInitialize stops the service.
		ECDevice.NotifyMode newMode = mode == null ? ECDevice.NotifyMode.NOT_NOTIFY : mode;
		this.notifyMode = newMode;

		this.core.setNotifyMode(mode, listener);
	}
	
	/**
	 * 设置IM连接状态监听器
	 * 
	 * @param l
	 */
	public final void setOnDeviceConnectListener(
			ECDevice.OnECDeviceConnectListener l) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setOnDeviceConnectListener error , SDK not init.");
			return;
		}
		this.core.setConnectListener(l);
	}
	
	/**
	 * 查询所有终端状态
	 * @param l
	 */
	public final void getOnlineMultiDevice(ECDevice.OnGetOnlineMultiDeviceListener l) {
		if (this.core == null) {
			if (l != null) {
				// The listener receives the SDK_NOT_INIT error as its result instead of going
				// unanswered.
				l.onGetOnlineMultiDevice(StringUtils.buildError(SdkErrorCode.SDK_NOT_INIT));
			}
			Logger.error(LOG_TAG, "publishPresence error , SDK not init.");
			return;
		}
		this.core.getOnlineMultiDevice(l);
	}
	
	/**
	 * 设置调试日志监听
	 * @param l
	 */
	public final void setOnLogInfoListener(ECDevice.OnLogInfoListener l) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setOnDeviceConnectListener error , SDK not init.");
			return;
		}
		this.core.setLogInfoListener(l);
	}
	
	/**
	 * 登录SDK
	 * @param param
	 */
	public final void login(ECInitParams param) {
		int code;
		// Short-circuit evaluation means isAvailable is not called when initialization has not
		// finished.
		if (!this.initialized || !this.core.isAvailable()) {
			Logger.error(LOG_TAG, 
					"ECDevice.login() called without a successful call to ECDevice.initial()");
			code = SdkErrorCode.SDK_NOT_INIT;
		} else if(!param.validate()) {
			Logger.error(LOG_TAG, "init params validate false");	
			code = SdkErrorCode.TYPES_WRONG;
		} else {
			if(param != null) {
				// Only listeners and intents actually present in the params are installed, so ones
				// set earlier through the setters are kept otherwise.
				if(param.getOnChatReceiveListener() != null)
					this.core.setChatReceiveListener(param.getOnChatReceiveListener());
				
				if(param.getOnDeviceConnectListener() != null)
					this.core.setConnectListener(param.getOnDeviceConnectListener());
				
				if(param.getCallPendingIntent() != null) {
					this.core.setPendingIntent(param.getCallPendingIntent());
				}
			}

			// The third-party plugin is set up with the app key before the login attempt.
			this.core.initThirdPlugin(param.getAppKey());
			boolean success = this.core.login(param.toAuthParameters());
			if (success) {
				// 200 marks success; a false result from the core is reported as TYPES_WRONG.
				code = 200;
			} else {
				code = SdkErrorCode.TYPES_WRONG;
			}
		}
		
		if(code != 200) {
			// The params' own connect listener is preferred, then the one already on the core, and
			// none when there is no core. It receives CONNECT_FAILED and then onDisconnect(null).
			ECDevice.OnECDeviceConnectListener l = param.getOnDeviceConnectListener() != null ? param.getOnDeviceConnectListener()
					: this.core != null ? this.core.getConnectListener() : null;
			if(l != null) {
				l.onConnectState(ECDevice.ECConnectState.CONNECT_FAILED,
						StringUtils.buildError(code, "init params validate false"));
				l.onDisconnect(null);
			}
		}
		
		// Runs whatever the outcome code: while a core exists but is not available, the service is
		// started, carrying the stored auth parameters when there are any.
		if (this.context != null && this.core != null && !this.core.isAvailable()) {
			Intent intent = new Intent(this.context, ECClientService.class);
			if (this.core.hasAuthParameters()) {
				intent.putExtra("com.yuntongxun.client.impl.ECDevice.DEVICES_INFO",
						this.core.getAuthParameters());
			}
			
			this.context.startService(intent);
		}
	}
	
	/**
	 * 设置手机端通知栏
	 * @param options
	 */
	public final void setNotificationOptions(ECNotifyOptions options) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setNotificationBuilder error , SDK not init.");
			return;
		}
		this.core.setNotifyOptions(options);
	}
	
	/**
	 * 设置自己的在线状态
	 * @param type
	 * @param l
	 */
	public final void publishPresence(ECPresenceType type,
									  ECDevice.OnSetPresenceListener l) {
		if (this.core == null) {
			if (l != null) {
				l.onSetPresence(StringUtils.buildError(SdkErrorCode.SDK_NOT_INIT));
			}
			Logger.error(LOG_TAG, "publishPresence error , SDK not init.");
			return;
		}
		this.core.setPresence(type, l);
	}
	
	/**
	 * 设置消息接收监听器
	 * @param l
	 */
	public final void setOnChatReceiveListener(OnChatReceiveListener l) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setOnChatReceiveListener error , SDK not init.");
			return;
		}
		this.core.setChatReceiveListener(l);
	}
	
	/**
	 * 设置用户信息
	 * @param info
	 * @param l
	 */
	public final void setPersonInfo(PersonInfo info,
									ECDevice.OnSetPersonInfoListener l) {
		if (this.core == null) {
			if (l != null) {
				l.onSetPersonInfoComplete(StringUtils.buildError(SdkErrorCode.SDK_NOT_INIT), 0);
			}
			Logger.error(LOG_TAG, "setPersonInfo error , SDK not init.");
			return;
		}
		this.core.setPersonInfo(info, l);
	}
	
	/**
	 * 上报推送Token
	 * @param token
	 */
	public final void reportHuaweiToken(String token) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "sdk has not initialed");
			return;
		}
		this.core.reportHuaweiToken(token);
	}
	
	/**
	 * 根据用户账号查询个人信息
	 * @param userName
	 * @param l
	 */
	public final void getPersonInfo(String userName,
									ECDevice.OnGetPersonInfoListener l) {
		if (this.core == null) {
			if (l != null) {
				l.onGetPersonInfoComplete(StringUtils.buildError(SdkErrorCode.SDK_NOT_INIT), null);
			}
			Logger.error(LOG_TAG, "getPersonInfo error , SDK not init.");
			return;
		}
		this.core.getPersonInfo(userName, l);
	}
	
	/**
	 * 私有云部署地址参数
	 * @param appKey
	 * @param serverIp
	 */
	public final void setPrivateCloud(String appKey, String serverIp) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setPrivateCloud error , SDK not init.");
			return;
		}
		this.core.setPrivateCloud(appKey, serverIp);
	}
	
	/**
	 * 设置android平台前台与后台
	 * @param enabled
	 */
	public final void setAndroidFrontToBack(boolean enabled) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setAndroidFrontToBack error , SDK not init.");
			return;
		}
		this.core.setAndroidFrontToBack(enabled);
	}
	
	/**
	 * 连接保活开关
	 * @param enabled
	 * @param port
	 */
	public final void setKeepAlive(boolean enabled, int port) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "sdk has not initialed");
			return;
		}
		this.core.setKeepAlive(enabled, port);
	}
	
	/**
	 * 主动查询用户状态
	 * @param users
	 * @param l
	 */
	public final void getUsersState(String[] users, ECDevice.OnGetUsersStateListener l) {
		if (this.core == null) {
			if (l != null) {
				l.onGetUsersState(StringUtils.buildError(SdkErrorCode.SDK_NOT_INIT));
			}
			Logger.error(LOG_TAG, "getUserState error , SDK not init.");
			return;
		}
		this.core.getUsersState(users, l);
	}
	
	/**
	 * 注销SDK,释放资源
	 */
	public final void unInitialize() {
		
		// Returns without releasing or unbinding anything unless initialization completed.
		if (!this.initialized) {
			if (!this.initializing) {
				Logger.warn(LOG_TAG,
						"ECSDK.unInitial() called before ECSDK.initialize() has finished");
			} else {
				Logger.warn(LOG_TAG,
						"ECSDK.unInitial() called before ECSDK.initialize()");
			}

			return;
		}
		
		try {
			// The core is released before the service is unbound.
			this.core.release();
			
			if (this.context != null) {
				try {
					// unbindService throws IllegalArgumentException for a connection that is not
					// bound, so that case is swallowed.
					this.context.unbindService(this.serviceConnection);
				} catch (IllegalArgumentException e) {
					// Ignore this - it just means the service wasn't bound.
				}

				this.serviceBound = false;

				// IN_NOTIFY, chosen through logout, leaves the service running after
				// uninitialization; every other mode stops it.
				boolean notify = this.notifyMode == ECDevice.NotifyMode.IN_NOTIFY;
				if (!notify) {
					final Intent intent = new Intent(this.context,
							ECClientService.class);
					this.context.stopService(intent);
				}
			}

		} catch (Exception e) {
			// Any failure during release, unbind or stop is only logged, so the state reset below
			// still runs.
			Logger.error(LOG_TAG, e, "get Exception");
		}

		this.serviceConnection = null;
		this.initializing = false;
		this.initialized = false;
		this.context = null;
		AppContextProvider.setContext(null);
		
		// The next getInstance builds a new object with default fields; code still holding the old
		// reference keeps the old object.
		instance = null;
	}
	
	/**
	 * 切换服务器环境
	 * @param env
	 */
	public final void switchServerEnv(boolean env) {
		// Recorded before the core check so a switch requested before init is applied on
		// connect. The pending flag is not cleared here, so it is applied again on the next
		// connect.
		this.serverEnv = env;
		this.pendingServerEnvSwitch = true;
		if (this.core == null) {
			Logger.error(LOG_TAG, "switchServerEvn error , SDK not init.");
			return;
		}

		this.core.switchServerEnv(env);
	}
	
	/**
	 * 设置开关
	 * @param enabled
	 */
	public final void setEnabled(boolean enabled) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "enabled error , SDK not init.");
			return;
		}
		this.core.setPrivateCloudEnabled(enabled);
	}
	
	/**
	 * 是否初始化
	 * @return
	 */
	public final boolean isInitialized() {
		// Reports the flag only; it does not check the core's availability.
		return this.initialized;
	}
	
	/**
	 * 获取即时通讯
	 * @return
	 */
	public final ECChatManager getChatManager() {
		// Each manager getter returns null until the service connects, so callers must handle
		// null.
		if (this.core == null) {
			return null;
		}
		return this.core.getChatManager();
	}

	/**
	 * 设置保活开关
	 * @param enabled
	 */
	public final void setCycleKeepAlive(boolean enabled) {
		if (this.core == null) {
			Logger.error(LOG_TAG, "setCycleKeepAlive error , SDK not init.");
			return;
		}
		this.core.setCycleKeepAlive(enabled);
	}
	
	/**
	 * 获取群组
	 * @return
	 */
	public final ECGroupManager getGroupManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getGroupManager();
	}
	
	/**
	 * 获取DeskManager
	 * @return
	 */
	public final ECDeskManager getDeskManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getDeskManager();
	}
	
	/**
	 * 获取VoIP呼叫控制
	 * @return
	 */
	public final ECVoIPCallManager getVoIPCallManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getVoIPCallManager();
	}
	
	/**
	 * 获取VoIP操作控制
	 * @return
	 */
	public final ECVoIPSetupManager getVoIPSetupManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getVoIPSetupManager();
	}
	
	/**
	 * 获取视频会议管理
	 * @return
	 */
	public final ECMeetingManager getMeetingManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getMeetingManager();
	}
	
	/**
	 * 获取协同白板管理
	 * @return
	 */
	public final ECCooperateManager getCooperateManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getCooperateManager();
	}
	
	/**
	 * 获取互动直播
	 * @return
	 */
	public final ECLiveStreamManager getLiveStreamManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getLiveStreamManager();
	}
	
	/**
	 * 获取语音会议管理
	 * @return 
	 */
	public final ECConferenceManager getConferenceManager() {
		if (this.core == null) {
			return null;
		}
		return this.core.getConferenceManager();
	}
	
	/**
	 * 直播间管理接口
	 * @return
	 */
	public final ECLiveChatRoomManager getLiveChatRoomManager() {
		if (this.core == null) {
			// Unlike the other manager getters, this one logs before returning null.
			Logger.error(LOG_TAG,
					"return null ,please init sdk first");
			return null;
		}
		return this.core.getLiveChatRoomManager();
	}
	
	/**
	 * 获取当前的ECDeviceState
	 * @return
	 */
	public final ECDevice.ECDeviceState getConnectionState() {
		// OFFLINE covers both a missing core and a core that is not online.
		if (this.core != null && this.core.isOnline()) {
			return ECDevice.ECDeviceState.ONLINE;
		}
		return ECDevice.ECDeviceState.OFFLINE;
	}
	
	/**
	 * 是否支持媒体功能
	 * @return
	 */
	public final boolean isSupportMedia() {
		if (this.core == null) {
			Logger.error(LOG_TAG, "isSupportMedia error , SDK not init.");
			return false;
		}
		return this.core.isSupportMedia();
	}

	/**
	 * 获取sdk版本号
	 * @return
	 */
	public final String getSdkVersion() {
		if (this.core != null) {
			return this.core.getClientVersion();
		}
		// An empty string means no core exists yet, not a version value.
		return "";
	}

}
