/*
 * Singleton that connects the app to the remote SDK service through an IDispatcher. setDispatcher
 * stores the dispatcher and registers DispatcherCallbackImpl, login authenticates, and
 * initManagers builds the chat, group, desk, call, video, meeting, cooperate and chat-room
 * managers from the dispatcher's services. Setters forward to the dispatcher and log remote
 * failures. Queries parse the immediate answer as a CallResult, then either leave the final answer
 * to CallbackDispatcher or report the error to the listener at once. release clears pending
 * callbacks, managers, listeners and the static instance.
 */
package com.yuntongxun.ecsdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECConferenceManager;
import com.yuntongxun.ecsdk.ECCooperateManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECGroupManager;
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
import com.yuntongxun.ecsdk.core.call.VoIPCallManagerImpl;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingManagerImpl;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.callback.CallbackDispatcher;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.util.AppContextProvider;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.core.setup.SetupHelper;
import com.yuntongxun.ecsdk.core.network.IDispatcher;
import com.yuntongxun.ecsdk.core.network.IDispatcherCallback;
import com.yuntongxun.ecsdk.core.groupcallback.AuthInfo;
import com.yuntongxun.ecsdk.core.groupcallback.ContactService;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

/**
 * ECSDK 核心实现类
 */
public class ECSdkCoreImpl {

    /** 应用上下文句柄 **/
    final Context mAppContext;

    /**
     * Shared by getVoIPCallManager and getVoIPSetupManager; initManagers sets it only when media
     * is supported, and release releases it and sets it to null.
     */
    protected VoIPCallManagerImpl mCallManager;

    /** 调度器 **/
    private IDispatcher mDispatcher;

    /**
     * Set by login and read by DispatcherCallbackImpl, which takes the user id from it on a
     * successful connect.
     */
    private YuntxAuthParameters mAuthParameters;
    ECDevice.OnECDeviceConnectListener mConnectListener;
    /**
     * Read by DispatcherCallbackImpl for each incoming batch; while it is null, incoming messages
     * and notices are dropped.
     */
    OnChatReceiveListener mChatReceiveListener;
    /**
     * Only stored; login hands it to the call manager.
     */
    private PendingIntent mPendingIntent;
    /**
     * Set by setNotifyMode and called by DispatcherCallbackImpl when the service reports the
     * logout.
     */
    ECDevice.OnLogoutListener mLogoutListener;

    // 即时通讯管理器
    private ChatManagerImpl mChatManager;
    // 群组讨论管理器
    private GroupManagerImpl mGroupManager;

    /**
     * Created anew on each initManagers run; it gets the chat receive listener only through
     * setChatReceiveListener.
     */
    private DeskManagerImpl mDeskManager;

    /** 视频通话管理器 **/
    private VideoController mVideoManager;
    // 电话会议管理器
    private MeetingManagerImpl mMeetingManager;

    private Context mContext;
    private CooperateController mCooperateManager;
    ECDevice.OnLogInfoListener mLogInfoListener;
    private LiveStreamController mLiveStreamManager;
    private ConferenceManagerImpl mConferenceManager;
    private LiveChatRoomManagerImpl mLiveChatRoomManager;

    /**
     * Set by getInstance and set back to null at the end of release.
     */
    private static ECSdkCoreImpl sInstance;

    /**
     * Synchronized on the class so concurrent first calls build one instance. The application
     * context of the context passed first is the one kept; later callers' contexts are ignored
     * until release() clears sInstance.
     */
    public static ECSdkCoreImpl getInstance(Context context) {
        synchronized (ECSdkCoreImpl.class) {
            if(sInstance == null) {
                sInstance = new ECSdkCoreImpl(context);
            }
            return sInstance;
        }
    }

    /**
     * Create a new ECSDK core instance.
     */
    private ECSdkCoreImpl(Context context) {
        // The application context is held for the life of the singleton, and is also the mContext
        // handed to the chat and group managers, so no activity passed here is kept.
        mAppContext = context.getApplicationContext();
        mContext = mAppContext;
    }

    /**
     * False both with no dispatcher and when the remote call throws; the log tells the two apart.
     */
    private boolean isSupportVideo() {
        try {
            if(mDispatcher != null) {
                return mDispatcher.isSupportVideo();
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on isSupportVideo");
            return false;
        }
        Logger.error(TAG, " isSupportVideo error , dispatcher null");
        return false;
    }

    /**
     * Same pattern as isSupportVideo, for meeting support.
     */
    private boolean isSupportMeeting() {
        try {
            if(mDispatcher != null) {
                return mDispatcher.isSupportMeeting();
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on isSupportMeeting");
            return false;
        }
        Logger.error(TAG, " isSupportMeeting error , dispatcher null");
        return false;
    }

    /**
     * Returns 170003 when no dispatcher is set and -1 on a remote failure. Otherwise it returns
     * whatever the dispatcher computes.
     */
    public final int setNetworkParams(int mode, int port, int option) {
        if(mDispatcher == null) {
            return SdkErrorCode.SDK_NOT_LOGIN;
        }
        try {
            // The three values pass through unchanged; their meaning is decided by the dispatcher.
            return mDispatcher.setNetworkParams(mode, port, option);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setNetworkParams");
            return -1;
        }
    }

    /**
     * Same result convention as setNetworkParams: 170003 with no dispatcher, -1 on a RemoteException.
     */
    public final int enableSecureTransport(boolean loginMode, boolean initPort, boolean reportPort) {
        if(mDispatcher == null) {
            return SdkErrorCode.SDK_NOT_LOGIN;
        }
        try {
            // The three flags pass through unchanged to the dispatcher.
            return mDispatcher.enableSecureTransport(loginMode, initPort, reportPort);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on enableSecureTansport");
            return -1;
        }
    }

    /**
     * One callback object per core instance. setDispatcher registers it; release() unregisters.
     */
    private final IDispatcherCallback mCallbackStub = new DispatcherCallbackImpl(this);
    static final String TAG = Logger.getTag(ECSdkCoreImpl.class);

    /**
     * Precondition: setDispatcher must already have supplied a dispatcher, since it is used here
     * without a check. Call managers are created only when media is supported, and video only
     * inside media.
     */
    public final void initManagers() {
        // Copied into a local once, so every service below comes from the same dispatcher.
        IDispatcher dispatcher = mDispatcher;
        try {
            // The message service goes to ChatManagerImpl, which sends, uploads and downloads
            // through it.
            AuthInfo auth = dispatcher.getMessageService();
            // ChatManagerImpl keeps its first instance, so a repeated initManagers without release
            // leaves it holding the message service it was first given.
            mChatManager = ChatManagerImpl.getInstance(this.mContext, auth, this);
            mGroupManager = GroupManagerImpl.getInstance(this.mContext, dispatcher.getGroupService(), this);
            mDeskManager = new DeskManagerImpl(dispatcher.getDeskService());
            // Media, video and meeting support are probed from the dispatcher. Any probe that
            // cannot reach it answers false, leaving that manager null.
            if(isSupportMedia()) {
                // 初始语音及会议控制服务管理接口
                mCallManager = VoIPCallManagerImpl.getInstance(dispatcher.getCallService(), dispatcher.getConferenceService());
                if(isSupportVideo()) {
                    // The video controller can be reached only through the call manager; this
                    // class has no getter for it.
                    mVideoManager = new VideoController(dispatcher.getVideoService());
                    if(mCallManager != null) {
                        // 视频呼叫控制管理器
                        mCallManager.setVideoController(mVideoManager);
                    }
                } else {
                    Logger.debug(TAG, "SDK not support video.");
                }
            } else {
                Logger.debug(TAG, "SDK not support media.");
            }
            // Meeting support is checked independently of media, so a meeting manager can exist
            // without a call manager.
            if(isSupportMeeting()) {
                // The meeting manager gets this core as well as the remote meeting service.
                mMeetingManager = new MeetingManagerImpl(this, dispatcher.getMeetingService());
            } else { 
                Logger.debug(TAG, "SDK not support meeting.");
            }
            // This runs after the meeting decision, so the bridge receives null when meetings are
            // unsupported.
            if(mCallManager != null) {
                mCallManager.setCallBridge(mMeetingManager);
            }
            // NoClassDefFoundError is swallowed so a build without the cooperate classes just
            // leaves mCooperateManager null.
            if(dispatcher.isSupportCooperate()) {
                try {
                    ICooperateService remote = dispatcher.getCooperateService();
                    if (remote != null) {
                        // Stays null when the dispatcher returns no cooperate service.
                        mCooperateManager = new CooperateController(remote);
                    }
                } catch (NoClassDefFoundError e) {
                    // do nothing
                }
            }

            Logger.debug(TAG, "initRoom begin");
        } catch (RemoteException e) {
            // A RemoteException anywhere above returns early. Managers created before the failure
            // stay assigned, and the live chat room step is skipped.
            Logger.error(TAG, e, "get RemoteException");
            return;
        }
        // This is in its own try so a chat room failure never undoes the managers already built
        // above.
        try {
            ContactService contactService = dispatcher.getLiveChatRoomService();
            if (contactService != null) {
                // A null service leaves the field unchanged, so getLiveChatRoomManager may return
                // null.
                mLiveChatRoomManager = new LiveChatRoomManagerImpl(contactService);
            }
        } catch (RemoteException e) {
            // 聊天室服务不可用时忽略
        }
    }

    /**
     * The mode is sent unchanged to the dispatcher's setLogLevel.
     */
    public final void setMode(int mode) {
        if(mDispatcher == null) {
            Logger.error(TAG, " setMode error , dispatcher null");
            return;
        }
        try {
            mDispatcher.setLogLevel(mode);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setMode");
        }
    }

    public final void setPendingIntent(PendingIntent intent) {
        mPendingIntent = intent;
    }

    public final void setCurrentDeviceType(ECDevice.AndroidDeviceType type) {
        // Phone maps to 1, pad to 11 and line to 30. Any other value, including null, stays 1. The
        // number is sent as a decimal string, e.g. ANDROID_PAD sends "11".
        int deviceType = 1;
        if (type == ECDevice.AndroidDeviceType.ANDROID_PHONE) {
            deviceType = 1;
        } else if (type == ECDevice.AndroidDeviceType.ANDROID_PAD) {
            deviceType = 11;
        } else if (type == ECDevice.AndroidDeviceType.ANDROID_LINE) {
            deviceType = 30;
        }
        if(mDispatcher == null) {
            Logger.error(TAG, " setPullAllVersionRule error , dispatcher null");
            return;
        }
        try {
            mDispatcher.setDeviceType(String.valueOf(deviceType));
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setCurrentDeviceType");
        }
    }

    public final void setNotifyMode(ECDevice.NotifyMode mode, ECDevice.OnLogoutListener listener) {
        // Stored first so that DispatcherCallbackImpl can call it when the service reports the
        // logout; the dispatcher is then asked to log out with the chosen mode.
        this.mLogoutListener = listener;
        if(mDispatcher != null) {
            // A null mode is sent as NOT_NOTIFY. The mode travels by enum name, so renaming enum
            // constants changes what is sent.
            ECDevice.NotifyMode notifyMode = (mode == null) ? ECDevice.NotifyMode.NOT_NOTIFY : mode;
            try {
                mDispatcher.logout(notifyMode.name());
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException");
            }
        } else {
            // With no dispatcher the listener is invoked at once. It must therefore be non-null in
            // that case.
            listener.onLogout();
        }
    }

    public final void setConnectListener(ECDevice.OnECDeviceConnectListener listener) {
        // Only stored; DispatcherCallbackImpl reads it on each connect-state change, so it can be
        // set before or after login.
        mConnectListener = listener;
    }

    /**
     * 获取多端登录列表
     */
    public final void getOnlineMultiDevice(final ECDevice.OnGetOnlineMultiDeviceListener listener) {
        int errorCode;
        try {
            // On success the result goes through CallbackDispatcher and the method returns. Only
            // failures reach the listener directly, and that happens synchronously.
            final CallResult info = CallResult.parse(mDispatcher.getOnlineMultiDevice());
            // isSuccess accepts 0 or 200 as the immediate answer.
            if(info.isSuccess()) {
                // The target pairs the listener with the request's argument, none for this query;
                // the final answer arrives later through DispatcherCallbackImpl.onResult under the
                // same serial number.
                CallbackDispatcher.dispatch(info, new CallbackDispatcher.CallbackTarget(null, listener));
                return;
            }
            // A null or unreadable answer parses to SDK_UNKNOWN_ERROR and is reported from here.
            errorCode = info.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on publishPresence");
            // 170013 is the code reported for any remote failure, here and in the similar query
            // methods below.
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }

        if(listener != null) {
            listener.onGetOnlineMultiDevice(StringUtils.buildError(errorCode));
        }
    }

    public final void setLogInfoListener(ECDevice.OnLogInfoListener listener) {
        mLogInfoListener = listener;
    }

    /**
     * 设置通知可选参数
     */
    public final void setNotifyOptions(ECNotifyOptions options) {
        // Null options are only logged, and nothing is sent.
        if(options == null) {
            Logger.error(TAG, "init notify options fail");
            return;
        }

        try {
            // There is no dispatcher check here, so setDispatcher must have run first.
            mDispatcher.setNotifyOptions(options);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getUserState");
        }

    }

    /**
     * 设置用户在线状态
     */
    public final void setPresence(final ECPresenceType presence, final ECDevice.OnSetPresenceListener listener) {
        // A null presence is reported as 170002 without touching the dispatcher.
        if(presence == null) {
            Logger.error(TAG, "set presence type fail , ECPresenceType null");
            if(listener != null) {
                listener.onSetPresence(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return;
        }
        int errorCode;
        try {
            // The presence travels by constant name, e.g. BUSY sends "BUSY".
            final CallResult info = CallResult.parse(mDispatcher.setPresence(presence.name()));
            if(info.isSuccess()) {
            	CallbackDispatcher.dispatch(info, new CallbackDispatcher.CallbackTarget(null, listener));
                return;
            }
            errorCode = info.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on publishPresence");
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }

        if(listener != null) {
        	listener.onSetPresence(StringUtils.buildError(errorCode));
        }
    }

    /**
     * 设置消息接收监听
     */
    public final void setChatReceiveListener(final OnChatReceiveListener receiveListener) {
        this.mChatReceiveListener = receiveListener;
        // Only a desk manager that already exists gets the listener. Setting it before
        // initManagers stores it in this class alone.
        if(mDeskManager != null) {
            mDeskManager.setChatReceiveListener(receiveListener);
        }
    }

    /**
     * 设置用户信息
     */
    public final void setPersonInfo(final PersonInfo personInfo, final ECDevice.OnSetPersonInfoListener listener) {
        if(personInfo == null) {
            Logger.error(TAG, "set user info error info null");
            if(listener != null) {
            	// The second argument is 0 on every failure path.
            	listener.onSetPersonInfoComplete(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY), 0);
            }
            return;
        }
        int errorCode;
        try {
            // The whole PersonInfo goes to the dispatcher, and the target keeps it with the
            // listener for the later answer.
            final CallResult info = CallResult.parse(mDispatcher.setPersonInfo(personInfo));
            if(info.isSuccess()) {
            	CallbackDispatcher.dispatch(info, new CallbackDispatcher.CallbackTarget(personInfo, listener));
                return;
            }
            errorCode = info.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getUserState");
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }

        if(listener != null) {
        	listener.onSetPersonInfoComplete(StringUtils.buildError(errorCode), 0);
        }
    }

    /**
     * 设置调度器并注册回调
     */
    public final void setDispatcher(IDispatcher dispatcher) {
        // A null dispatcher is ignored and any previous one is kept.
        if(dispatcher == null) {
            return;
        }
        mDispatcher = dispatcher;
        if(mDispatcher == null) {
            return;
        }
        try {
            // The single mCallbackStub is what the dispatcher calls back, and its events reach
            // this core's listener fields.
            mDispatcher.registerCallback(mCallbackStub);
        } catch (RemoteException e) {
            // A registration failure is only logged. The dispatcher stays set, but callbacks may
            // not arrive.
            Logger.error(TAG, e, "get RemoteException on initCallbackMethod");
        }
    }

    /**
     * Needs both the provider's app context and a dispatcher; without either it only logs and
     * returns.
     */
    protected final void initThirdPlugin(String version) {
        Context context = AppContextProvider.getContext();
        if (context == null || mDispatcher == null) {
            Logger.debug(TAG, "initialThirdPlugin failed found context is null");
            return;
        }
        // The plugin is started on the UI thread through ECHandlerHelper, not on the caller's
        // thread.
        BqmmPlugin bqmm = new BqmmPlugin(context);

        // The given version is handed to the plugin runnable unchanged.
        PluginRunnable pluginRunnable = new PluginRunnable(bqmm, version);

        ECHandlerHelper.postRunnOnUI(pluginRunnable);
    }

    /**
     * 获取用户详细信息 指定用户的账号信息
     *
     * @param id 用户 ID
     */
    public final void getPersonInfo(final String id, final ECDevice.OnGetPersonInfoListener listener) {
        // An id for which StringUtils.isEmpty holds is rejected with 170002 before any remote
        // call.
        if(StringUtils.isEmpty(id)) {
            Logger.error(TAG, "get user info error info null");
            if(listener != null) {
                listener.onGetPersonInfoComplete(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY), null);
            }
            return;
        }
        int errorCode;
        try {
            // The id passes through as given, and the target keeps it with the listener.
            final CallResult info = CallResult.parse(mDispatcher.getPersonInfo(id));
            if(info.isSuccess()) {
            	CallbackDispatcher.dispatch(info, new CallbackDispatcher.CallbackTarget(id, listener));
                return;
            }
            errorCode = info.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getUserState");
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }

        if(listener != null) {
        	// Failures report a null person info along with the error.
        	listener.onGetPersonInfoComplete(StringUtils.buildError(errorCode), null);
        }
    }
    
    public final void setPrivateCloud(String key, String value){
    	if(mDispatcher == null) {
    		Logger.error(TAG, " setPrivateCloud error , dispatcher null");
    		return;
    	}
    	try {
    		// Key and value pass through unchanged, and nothing is reported back to the caller.
    		mDispatcher.setPrivateCloud(key, value);
    	} catch (RemoteException e) {
    		Logger.error(TAG, e, "get RemoteException on setPrivateCloud");
    	}
    }
    
    public final void setPrivateCloudEnabled(boolean enableSilent) {
    	if(mDispatcher == null) {
    		Logger.error(TAG, " setPrivateCloud error , dispatcher null");
    		return;
    	}
    	try {
    		// SetupHelper.init runs with the application context before the silent flag is sent,
    		// so it has run even if setSilent throws.
    		SetupHelper.init(mAppContext);
    		mDispatcher.setSilent(enableSilent);
    	} catch (RemoteException e) {
    		Logger.error(TAG, e, "get RemoteException on setPrivateCloud");
    	}
    }
    
    public final void setKeepAlive(boolean enabled, int port) {
    	if(mDispatcher == null) {
    		// Unlike in setMode, a missing dispatcher is ignored without a log.
    		return;
    	}
    	try {
    		mDispatcher.setKeepAlive(enabled, port);
    	} catch (RemoteException e) {
    		Logger.error(TAG, e, "get RemoteException on setKeepAlive");
    	}
    }

    /**
     * 批量获取用户在线状态
     * 根据用户账号批量获取用户在线状态信息
     */
    public final void getUsersState(final String[] userids, final ECDevice.OnGetUsersStateListener listener) {
        // An id array for which StringUtils.isEmpty holds is rejected with 170002.
        if(StringUtils.isEmpty(userids)) {
            Logger.error(TAG, "query user state error userid null");
            if(listener != null) {
                listener.onGetUsersState(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return;
        }
        int errorCode;
        try {
            // The whole array goes to the dispatcher, and the target keeps it with the listener.
            final CallResult info = CallResult.parse(mDispatcher.getUsersState(userids));
            if(info.isSuccess()) {
           	 	CallbackDispatcher.dispatch(info, new CallbackDispatcher.CallbackTarget(userids, listener));
           	 	return;
            }
            errorCode = info.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getUserState");
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }

        if(listener != null) {
            listener.onGetUsersState(StringUtils.buildError(errorCode));
        }
    }

    /**
     * 登录
     */
    public final boolean login(YuntxAuthParameters authParameters) {
        // Only RemoteException is caught, so setDispatcher must have supplied a dispatcher before
        // login.
        try {
            // Stored before authenticating, so hasAuthParameters() is true even when
            // authentication fails or throws.
            mAuthParameters = authParameters;
            // mCallManager exists only after initManagers has run against a media-capable service,
            // so a login before that sends no pending intent.
            if(mCallManager != null) {
                // The pending intent is read here, so setPendingIntent must be called before login
                // to take effect.
                mCallManager.rejectCallIntent(mPendingIntent);
            }
            // Returns false when the remote call throws.
            return mDispatcher.authenticate(mAuthParameters);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException");
        }
        return false;
    }

    /**
     * 获取Dispatcher客户端版本号
     */
    public final String  getClientVersion() {
        // Returns "" both with no dispatcher and on a remote failure, so callers cannot tell these
        // apart.
        try {
            if(mDispatcher == null) {
                return "";
            }
            return mDispatcher.getAppVersion();
        } catch (RemoteException e) {
            // The stack trace goes to the standard error stream rather than to the SDK logger.
            e.printStackTrace();
        }

        return "";
    }
    
    public final void reportHuaweiToken(String token) {
    	// Ignored without a log when no dispatcher is set; otherwise the token goes to
    	// setPushToken as given.
    	if(mDispatcher == null) {
    		return;
    	}
    	try {
			mDispatcher.setPushToken(token);
		} catch (RemoteException e) {
			Logger.error(TAG, e, "get RemoteException on reportHuaWeiToken");
		}
    }
    
    /**
     * 切换服务器环境
     */
    public final void switchServerEnv(boolean env) {
        if(mDispatcher == null) {
            return;
        }
        try {
            // The flag goes to the dispatcher's setTestMode.
            mDispatcher.setTestMode(env);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on switchServerEnv");
        }
    }

    /**
     * 强制全量拉取开关
     */
    public final void setPullAllVersionRule(boolean enableRule) {
    	if(mDispatcher == null) {
    		Logger.error(TAG, " setPullAllVersionRule error , dispatcher null");
    		return;
    	}
    	try {
    		// Sent through setTestMode, the same remote call switchServerEnv uses.
    		mDispatcher.setTestMode(enableRule);
    	} catch (RemoteException e) {
    		Logger.error(TAG, e, "get RemoteException on setPrivateCloud");
    	}
    }
	
	public final void setCycleKeepAlive(boolean enableRule) {

		// Ignored without a log when no dispatcher is set.
		if (mDispatcher == null) {
            return;
        }

		try {
			mDispatcher.setCycleKeepAlive(enableRule);
		} catch (RemoteException e) {
			Logger.error(TAG, e, "get RemoteException on setCycleKeepAlive");
		}
    }

    /**
     * 判断SDK 是否有效
     */
    public final boolean isAvailable() {
        // False when no dispatcher is set or the remote check fails.
        boolean ret = false;
        try {
            if(mDispatcher == null) {
                return ret;
            }
            ret = mDispatcher.isReady();
        } catch (RemoteException e) {
           Logger.error(TAG, e, "get RemoteException on isAvailable for mDispatcher");
        }
        return ret;
    }

    /**
     * 是否需要后台回调前台
     */
    public final void setAndroidFrontToBack(boolean enabled) {
    	// Ignored without a log when no dispatcher is set; otherwise the flag goes to
    	// setFrontToBack.
    	if (mDispatcher == null) {
    		return;
    	}
    	
		try {
			mDispatcher.setFrontToBack(enabled);
		} catch (RemoteException e) {
			Logger.error(TAG, e, "get RemoteException on setAndroidFrontToBack");
		}
	
    }

    /**
     * 是否已设置鉴权参数
     */
    public final boolean hasAuthParameters() {
        return mAuthParameters != null;
    }

    /**
     * 返回鉴权参数
     */
    public final YuntxAuthParameters getAuthParameters() {
        // Null before the first login and after release.
        return mAuthParameters;
    }

    public final String getLastError() {
        if(mDispatcher != null) {
            try {
                return mDispatcher.getLastError();
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException");
            }
        }
        // This fixed text is returned when there is no dispatcher or the remote call fails.
        return "(unknown error)";
    }

    /**
     * Callbacks are cleared first so pending results are not delivered to managers about to be
     * released.
     */
    public final void release() {

        // 清空注册的回调
        CallbackDispatcher.clear();
        // 释放IM管理器
        if(mChatManager != null) {
            // ChatManagerImpl.release also clears its static instance, so the next initManagers
            // builds a new one.
            mChatManager.release();
            mChatManager = null;
        }
        // 释放群组管理器
        if(mGroupManager != null) {
            mGroupManager.release();
            mGroupManager = null;
        }
        // 释放话务管理器
        if(mCallManager != null) {
            mCallManager.release();
            mCallManager = null;
        }

        if(mDeskManager != null) {
            mDeskManager.release();
            // Drops the desk manager's copy of the chat receive listener.
            mDeskManager = null;
        }

        if(mMeetingManager != null) {
            mMeetingManager.release();
            mMeetingManager = null;
        }
        if(mLiveStreamManager != null) {
            // The live stream manager is torn down through destory.
            mLiveStreamManager.destory();
            mLiveStreamManager = null;
        }
        // 释放SDK资源
        if(mDispatcher != null) {
            try {
                // mDispatcher is cleared only if unregistering succeeds. After a RemoteException
                // it stays set, and the dispatcher-based getters still return non-null.
                mDispatcher.unregisterCallback(mCallbackStub);
                mDispatcher = null;
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on unregisterCallback ");
            }
        }

        // The video controller is only dropped here; the call manager it was attached to was
        // released above.
        mVideoManager = null;
        mLogoutListener = null;
        mPendingIntent = null;
        mChatReceiveListener = null;
        mConnectListener = null;
        mLogInfoListener = null;
        // With the auth parameters cleared, hasAuthParameters turns false, so a later connect
        // event no longer sets AccountInfo's user id.
        mAuthParameters = null;

        // mContext is cleared, but the final mAppContext stays with this instance.
        mContext = null;

        // The next getInstance call builds a fresh core with the context it is given.
        sInstance = null;

    }

    /**
     * @see ECChatManager
     */
    public final ECChatManager getChatManager() {
        // Unlike most getters below, this checks the manager itself, not the dispatcher.
        if(mChatManager == null) {
            // Null before initManagers and after release.
            Logger.error(TAG, "ECSDK not ready ECChatManager null");
            return null;
        }
        return mChatManager;
    }

    /**
     * @see ECGroupManager
     */
    public final ECGroupManager getGroupManager() {
        // A set dispatcher does not guarantee a manager. This can still return null if
        // initManagers has not run or stopped early.
        if(mDispatcher == null) {
            Logger.error(TAG, "ECSDK not ready ECGroupManager null");
            return  null;
        }
        return mGroupManager;
    }

    /**
     * Same dispatcher check as getGroupManager; null also if initManagers has not run.
     */
    public final ECDeskManager getDeskManager() {
        if(mDispatcher == null) {
            Logger.error(TAG, "ECSDK not ready ECDeskManager null");
            return null;
        }
        return mDeskManager;
    }

    /**
     * @see ECVoIPCallManager
     */
    public final ECVoIPCallManager getVoIPCallManager() {
        // Null when media was unsupported, when initManagers has not run, or after release.
        if(mCallManager == null) {
            Logger.error(TAG, "ECSDK not support ECVoIPCallManager null");
            return null;
        }
        return mCallManager;
    }

    /**
     * @see ECVoIPSetupManager
     */
    public final ECVoIPSetupManager getVoIPSetupManager() {
        if(mCallManager == null) {
            Logger.error(TAG, "ECSDK not support ECVoIPSetupManager null");
            return null;
        }
        // The setup manager is the same object as the VoIP call manager.
        return mCallManager;
    }

    /**
     * @see ECMeetingManager
     */
    public final ECMeetingManager getMeetingManager() {
        if(mDispatcher == null) {
            Logger.error(TAG, "ECSDK not ready ECMeetingManager null");
            return null;
        }
        // Null when meetings were reported unsupported, even with a dispatcher set.
        return mMeetingManager;
    }

    /**
     * Null when cooperate was unsupported, its classes were missing, or the dispatcher returned no
     * service.
     */
    public final ECCooperateManager getCooperateManager() {
        if(mDispatcher == null) {
            return null;
        }
        return mCooperateManager;
    }

    /**
     * Returns the field as it stands once a dispatcher is set.
     */
    public final ECLiveStreamManager getLiveStreamManager() {
        if(mDispatcher == null) {
            return null;
        }
        return mLiveStreamManager;
    }

    public final ECConferenceManager getConferenceManager() {
        if(mDispatcher == null) {
            return null;
        }
        return mConferenceManager;
    }

    /**
     * Null when the chat room service was null or its lookup threw.
     */
    public final ECLiveChatRoomManager getLiveChatRoomManager() {
        if(mDispatcher == null) {
            return null;
        }
        return mLiveChatRoomManager;
    }

    /**
     * Whether media is supported.
     */
    public final boolean isSupportMedia() {
        // Public, and also used by initManagers to decide whether to build the call manager.
        try {
            if(mDispatcher != null) {
                return mDispatcher.isSupportMedia();
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on isSupportMedia");
            return false;
        }
        // Reached only with no dispatcher; a remote failure returns early above.
        Logger.error(TAG, " isSupportMedia error , dispatcher null");
        return false;
    }

    public final boolean isOnline() {
        try {
            // There is no dispatcher check and only RemoteException is caught, so a dispatcher
            // must be set first.
            return mDispatcher.isOnline();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on isOnline");
            return false;
        }
    }

    public final ECDevice.OnECDeviceConnectListener getConnectListener() {
        // May be null; DispatcherCallbackImpl checks for null before calling it.
        return mConnectListener;
    }

    public final void initPlugins() {
        Context context = AppContextProvider.getContext();
        if (context == null || mDispatcher == null) {
            Logger.debug(TAG, "initialThirdPlugin failed found context is null");
            return;
        }
        Logger.debug(TAG, "init bqmm");
        // Emoji plugin starts right away with the client version. The red packet plugin is posted
        // 2000 ms later with an empty version.
        BqmmPlugin plugin = new BqmmPlugin(context);
        // getClientVersion may give "" when there is no dispatcher or the remote call fails.
        ECHandlerHelper.postRunnOnUI(new PluginRunnable(plugin, getClientVersion()));

        Logger.debug(TAG, "init redpacketplugin");
        RedPacketPlugin redPacketPlugin = new RedPacketPlugin(context);
        ECHandlerHelper.postDelayedRunnOnUI(new PluginRunnable(redPacketPlugin, ""), 2000L);
    }

    public final String getAppKey() {
        if(mDispatcher != null) {
            try {
                return mDispatcher.getAppKey();
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getAppKey");
            }
        }
        // "" is returned both with no dispatcher and on a remote failure.
        return "";
    }
}
