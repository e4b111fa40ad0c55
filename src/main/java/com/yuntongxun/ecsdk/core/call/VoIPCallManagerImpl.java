/*
 * Maps a public VoIP call and setup API onto two remote service interfaces, and keeps the local
 * view state that video rendering needs. getInstance builds one shared instance. Its constructor
 * registers a callback stub with the call service; release unregisters it, clears all view state
 * and drops the instance, so a later getInstance builds a new one. Most call and setup methods
 * pass the request to the call service or the setup service, turn a RemoteException into a log
 * line and a fallback value, and parse some results through CallResult. The view binders fill the
 * renderers and surfaceViews maps, then refreshVideo hands the capture views to the
 * VideoController and tells the setup service whether a remote view exists. Preview frames come
 * back through onPreviewFrame, which passes them to a frame listener or to the local OpenGL
 * renderer.
 */
package com.yuntongxun.ecsdk.core.call;

import android.app.PendingIntent;
import android.graphics.Rect;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.SdkErrorCode;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.core.CallBridge;
import com.yuntongxun.ecsdk.core.CallIdRegistry;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.VideoController;
import com.yuntongxun.ecsdk.core.callback.CallbackDispatcher;
import com.yuntongxun.ecsdk.core.groupcallback.CallService;
import com.yuntongxun.ecsdk.core.groupcallback.ConferenceService;
import com.yuntongxun.ecsdk.core.groupcallback.VoIPCallback;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.video.RenderRegistry;
import com.yuntongxun.ecsdk.core.video.RenderSurface;
import com.yuntongxun.ecsdk.core.video.VideoFrameListener;
import com.yuntongxun.ecsdk.core.video.VideoRender;
import com.yuntongxun.ecsdk.pcloud.ILZYun;
import com.yuntongxun.ecsdk.voip.video.CallSetupAware;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlRender;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.util.HashMap;

/**
 * Besides the public call and setup interfaces, this class is the VideoController's frame
 * listener, so frames the controller delivers arrive at onPreviewFrame on this object.
 */
public class VoIPCallManagerImpl implements ECVoIPCallManager, ECVoIPSetupManager,
        VideoFrameListener , RenderSurface.RenderCallbackListener {
    static final String TAG = Logger.getTag(VoIPCallManagerImpl.class);
    /**
     * Set by getInstance under the class lock and cleared by release.
     */
    private static VoIPCallManagerImpl instance = null;
    protected CallBridge callBridge;
    /**
     * Built in the constructor around this object, and passed to RenderSurface.bindView in
     * refreshRenderer.
     */
    public final RenderRegistry renderRegistry;

    /**
     * 渲染器
     **/
    HashMap<String, VideoRender> renderers = new HashMap<String, VideoRender>();

    /**
     * surfaceview
     **/
    HashMap<String, SurfaceView> surfaceViews = new HashMap<String, SurfaceView>();

    /**
     * Emptied and set to null by release.
     */
    private HashMap<String, Integer> captureIds = new HashMap<String, Integer>();

    /* package */ ECVoIPCallManager.OnFrameChangeListener frameChangeListener;

    /**
     * service voip
     * *
     */
    private CallService voipService;
    /**
     * Carries the audio, codec, camera, ring, recording and statistics requests; release sets it
     * to null.
     */
    private ConferenceService setupService;

    /**
     * voip event
     *
     * @see {@link ECVoIPCallManager.OnVoIPListener}
     */
    /* package */ OnVoIPListener voipListener;

    /* package */ SurfaceView remoteView;
    /* package */ SurfaceView localView;
    boolean frameSwitch = false;
    /* package */ VideoController videoController;
    /*package*/ OnCallProcessDataListener processDataListener;
    /* package */ boolean renderEnabled = true;
    /* package */ OnPauseCallListener pauseListener;
    /* package */ OnResumeCallListener resumeListener;
    /**
     * Written by setShowRemoteView and reset to true by release.
     */
    boolean showRemote = true;

    /**
     * An alternative local capture target. It is set by setCaptureView(TextureView) or
     * setNewVideoView, and refreshVideo passes it to the VideoController when the local view is
     * not an OpenGL view.
     */
    private TextureView textureView;

    /**
     * While false, onPreviewFrame drops every frame; controlRemoteVideoEnable sets it and release
     * resets it to true.
     */
    private boolean remoteVideoEnabled = true;

    private VoIPCallManagerImpl(CallService voipService, ConferenceService setupService) {
        renderRegistry = new VideoRenderManager(this);
        // callbackStub is an instance field initializer, so it is already built when this body
        // runs, even though it is declared at the end of the class.
        try {
            this.voipService = voipService;
            if (this.voipService == null) {
                // This IllegalArgumentException is not caught by the RemoteException handler
                // below, so it escapes through getInstance and instance stays null.
                throw new IllegalArgumentException("IVoIPService null");
            }
            // If registerCallback throws, the exception is only printed and setupService is never
            // assigned, because the assignment comes after the registration.
            this.voipService.registerCallback(callbackStub);
            this.setupService = setupService;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's arguments are used. Later calls return the existing instance and
     * ignore their arguments until release resets it.
     */
    public static VoIPCallManagerImpl getInstance(CallService voipService, ConferenceService setupService) {
        synchronized (VoIPCallManagerImpl.class) {
            if (instance == null) {
                instance = new VoIPCallManagerImpl(voipService, setupService);
            }
            return instance;
        }
    }


    /**
     * An OpenGL view stores its renderer, when it has one, and itself under the fixed self key
     * that refreshVideo and onPreviewFrame read. Any other view, null included, becomes localView.
     * For an OpenGL view, localView keeps its previous value.
     */
    private void bindLocalView(SurfaceView localSurface) {
        if (localSurface != null && (localSurface instanceof ECOpenGlView)) {
            ECOpenGlRender iRender = ((ECOpenGlView) localSurface).getRenderer();
            if (iRender != null) {
                renderers.put("com.yuntongxun.glRender_self", iRender);
            }
            surfaceViews.put("com.yuntongxun.glRender_self", localSurface);
        } else {
            localView = localSurface;
        }
    }

    /**
     * Removes the surface view bound to the given key.
     */
    boolean delCaptureView(String callId) {
        // Returns false for an empty key, an empty map or a key with no view; only an actual
        // removal returns true.
        if (!StringUtils.isEmpty(callId) && surfaceViews != null && !surfaceViews.isEmpty()) {
            if (surfaceViews.remove(callId) == null) {
                Logger.error(TAG, "del capture view error , view null by %s", callId);
                return false;
            }
            Logger.debug(TAG, "del capture view by %s", callId);
            return true;
        }
        return false;
    }

    /**
     * Ids of 30 or more characters keep indexes 14 to 29, ids of 22 to 29 characters keep indexes
     * 14 to 21, and shorter ids come back unchanged. For example, a 32-character id gives 16
     * characters starting at index 14, and a 25-character id gives 8.
     */
    private static String truncateCallId(String key) {
        if (key.length() >= 30) {
            key = key.substring(14,30);
        } else if (key.length() >= 22) {
            key = key.substring(14,22);
        }
        return key;
    }


    /**
     * Stores the surface, then asks the call service for the remote party and registers the
     * surface under that id. When getCallRemoter fails it returns null, so nothing is registered,
     * but remoteView is still replaced.
     */
    private void bindRemoteView(SurfaceView remoteSurface) {
        Logger.debug(TAG, "setInnerRemoteView--");
        remoteView = remoteSurface;
        String user = getCallRemoter();
        Logger.debug(TAG, "setInnerRemoteView user %s ", user);
        if (!StringUtils.isEmpty(user)) {
            setDisplayView(user, remoteSurface);
        }
    }

    /**
     * Removes and deletes the renderer bound to the given key.
     */
    boolean delCaptureRender(String callId) {
        // Uses the same false cases as delCaptureView; the removed renderer has delete() called on
        // it before true is returned.
        if (!StringUtils.isEmpty(callId) && renderers != null && !renderers.isEmpty()) {
            VideoRender iRender = renderers.remove(callId);
            if (iRender == null) {
                Logger.error(TAG, "del capture render error , iRender null by %s", callId);
                return false;
            }
            iRender.delete();
            Logger.debug(TAG, "del capture render by %s", callId);
            return true;
        }
        return false;
    }

    /**
     * A RemoteException gives an empty string instead of an exception; whatever the service
     * returns, null included, is passed back unchanged.
     */
    private String queryCallData(String key) {
        try {
            return voipService.getCallData(key);
        } catch (RemoteException e) {
            return "";
        }
    }

    private String getCallRemoter() {
        try {
            return voipService.getCallRemoter();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getCallRemoter");
        }
        return null;
    }

    private String refreshVideo() {
        // The capture wiring needs a VideoController, and every caller in this class checks
        // isVideoSupported before it calls here.
        if (isVideoSupported()) {
            // An OpenGL local view is set without a texture view, and this object becomes the
            // frame listener so that preview frames reach onPreviewFrame.
            if (localView instanceof ECOpenGlView) {
                videoController.setCaptureView(localView, null);
                videoController.setFrameListener(this);
            } else {
                // The first view that implements CallSetupAware gets this object as its setup
                // service. The local surface view is checked before the texture view, and only one
                // of them receives it.
                if (localView instanceof CallSetupAware) {
                    ((CallSetupAware) localView).setCallSetupService(this);
                }else if (textureView instanceof CallSetupAware) {
                    ((CallSetupAware) textureView).setCallSetupService(this);
                }
                videoController.setCaptureView(localView, textureView);
            }
        }
        // Only bindLocalView stores a self renderer, and only for an OpenGL view. When it is an
        // ECOpenGlRender, this object is registered as frame listener so onPreviewFrame can draw
        // into it.
        VideoRender iRender = renderers.get("com.yuntongxun.glRender_self");
        if (iRender == null) {
            Logger.debug(TAG, "onPreviewFrame error , iRender null by %s", "com.yuntongxun.glRender_self");
        } else if (iRender instanceof ECOpenGlRender) {
            videoController.setFrameListener(this);
        }
        try {
            // Tells the setup service whether a remote view is bound and whether it is an OpenGL
            // view. The returned string goes back to the caller, or null if the call fails;
            // callers in this class discard it.
            return setupService.setVideoView(remoteView != null, ECOpenGlView.UseOpenGL2(remoteView));
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setVideoView");
        }
        return null;
    }

    final void clearSurfaceViews() {
        // clear all
        if (surfaceViews == null || surfaceViews.isEmpty()) {
            return;
        }
        surfaceViews.clear();
    }

    final void clearRenderers() {
        // clear all
        if (renderers == null || renderers.isEmpty()) {
            return;
        }
        renderers.clear();
        int size = renderers.size();
        Logger.debug(TAG, "delAllCaptureRender size %d ", size);
    }


    /**
     * 刷新渲染
     */
    public final int refreshRenderer(String fileName) {
        // Returns 0 only when the map is null; otherwise it returns the number of stored
        // renderers, whether or not the key was found.
        if (renderers == null) {
            return 0;
        }
        if (renderers.containsKey(fileName)) {
            VideoRender iRender = renderers.get(fileName);
            // A RenderSurface renderer is rebound, together with renderRegistry, to the view
            // stored under the same key, which is null if no view was stored; the put then stores
            // the same object again.
            if (iRender instanceof RenderSurface) {
                ((RenderSurface) iRender).bindView(surfaceViews.get(fileName), renderRegistry);
            }
            renderers.put(fileName, iRender);
        }
        return renderers.size();
    }

    public final void doSelectCamera(int width, int height, int radio, ECVoIPSetupManager.Rotate dir, boolean otherCapture, boolean highStream, float opVer) {
        if (!isVideoSupported()) {
            Logger.error(TAG, "selectCamera fail, not support video");
            return;
        }
        // A null rotation falls back to ROTATE_AUTO, so dir.name() below cannot fail.
        if (dir == null) {
            dir = ECVoIPSetupManager.Rotate.ROTATE_AUTO;
        }
        try {
            // When highStream is false, an ECCaptureView local view receives width, height, radio
            // and rotation directly. The controller's capture is then reset before the service
            // gets the new settings.
            if (!highStream && (localView instanceof ECCaptureView)) {
                ((ECCaptureView) localView).setCaptureParams(width, height, radio, dir);
            }
            if (videoController != null) {
                videoController.resetCapture();
            }
            // The rotation reaches the service as its enum name.
            setupService.selectCamera(width, height, radio, dir.name(), otherCapture, opVer);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on selectCamera");
        }
    }

    /**
     * 拒绝当前通话
     *
     * @param callback
     */
    public final void rejectCallIntent(PendingIntent callback) {
        try {
            voipService.rejectCallIntent(callback);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on rejectCall");
        }
    }



    /**
     * set call bridge
     *
     * @param bridge
     */
    public final void setCallBridge(CallBridge bridge) {
        Logger.debug(TAG, "setbridge-----");
        // While this is null, both three-part member video methods return without calling the
        // bridge or the listener.
        callBridge = bridge;
    }

    /**
     * @param videoController
     */
    public final void setVideoController(VideoController videoController) {
        // A null controller makes isVideoSupported false, which turns most video methods into
        // no-ops.
        this.videoController = videoController;
    }

    @Override
    public final void changeDestRect(String callId, Rect subRect) {
        try {
            voipService.changeDestRect(callId, subRect);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on changeDestRect");
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, int width, int heigth, int rotation) {
        // Frames are dropped while remote video is disabled or while setGlDisplayWindow is
        // rebinding views.
        if (!remoteVideoEnabled || !renderEnabled) {
            return;
        }
        if (data == null) {
            Logger.error(TAG, "onPreviewFrame error , data null");
            return;
        }
        // A frame listener takes priority: it gets the frame with a null call id, and the self
        // renderer is skipped.
        if (frameChangeListener != null) {
            frameChangeListener.onRemoteVideoFrameEvent(null, data, width, heigth, rotation);
        } else {
            VideoRender iRender = renderers.get("com.yuntongxun.glRender_self");
            // Otherwise the frame is drawn into the self OpenGL renderer, with the array length as
            // its size; if there is no such renderer, the frame is dropped.
            if (iRender != null && iRender instanceof ECOpenGlRender) {
                ((ECOpenGlRender) iRender).renderCapture(data, width, heigth, data.length, rotation);
            }
        }
    }

    /**
     * @return
     * @see {@link #setCaptureView(android.view.SurfaceView)}
     */
    public final boolean isVideoSupported() {
        // Video support means only that a VideoController has been set; the result is logged on
        // every call.
        boolean support = this.videoController != null;
        Logger.debug(TAG, " isSupport video %b ", support);
        return support;
    }

    /**
     * @param callId
     * @param surface
     * @return
     */
    public final boolean setDisplayView(String callId, View surface) {
        // Any earlier view under this key is removed first, so a key holds one view at a time. An
        // earlier renderer under the key stays unless a new one replaces it.
        if (surfaceViews.containsKey(callId)) {
            surfaceViews.remove(callId);
        }
        if (ECOpenGlView.UseOpenGL2(surface)) {
            // The renderer is read from remoteView, not from surface; both callers in this class
            // pass remoteView itself, so here the two are the same view.
            ECOpenGlRender iRender = ((ECOpenGlView) remoteView).getRenderer();
            if (iRender != null) {
                renderers.put(callId, iRender);
                Logger.debug(TAG, "setDisplayView init glRender %s , size %d ", iRender, renderers.size());
            }
        }
        // A View that is not a SurfaceView makes this cast throw ClassCastException; otherwise the
        // method always returns true.
        surfaceViews.put(callId, (SurfaceView) surface);
        return true;
    }

    public final boolean setGlDisplayView(String callId, ECOpenGlView glSurface) {
        if (surfaceViews.containsKey(callId)) {
            surfaceViews.remove(callId);
        }
        // Unlike setDisplayView, the renderer is read from the given OpenGL view itself.
        if (ECOpenGlView.UseOpenGL2(glSurface)) {
            ECOpenGlRender iRender = glSurface.getRenderer();
            if (iRender != null) {
                renderers.put(callId, iRender);
            }
        }
        surfaceViews.put(callId, glSurface);
        return true;
    }

    @Override
    public void acceptCall(String callId) {
        try {
            voipService.acceptCall(callId);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on acceptCall");
        }
    }

    public final void release() {
        // The view maps are cleared first, without calling delete() on the renderers.
        clearRenderers();
        clearSurfaceViews();
        if (voipService != null) {
            try {
                // voipService becomes null only when unregistering succeeds; after a
                // RemoteException the reference stays.
                voipService.unregisterCallback(callbackStub);
                voipService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (captureIds != null) {
            captureIds.clear();
            captureIds = null;
        }
        this.remoteVideoEnabled = true;
        showRemote = true;
        voipListener = null;
        processDataListener = null;
        setupService = null;
        remoteView = null;
        // Clearing instance lets the next getInstance build a new manager from the services it is
        // given.
        instance = null;
    }

    @Override
    public void cancelCurrentThreePartMemberVideo(OnThirdMemberVideoListener listener) {
        // Reads the current three-part call parameters from the call service; any failed read
        // comes back as an empty string.
        String roomId = queryCallData("roomid");
        String rtspPort = queryCallData("port");
        String member = queryCallData("member");
        String videoSource = queryCallData("videoSource");
        String prefix = queryCallData("receiverprefix");

        //圈组儿的号码是以8开头长度是14或16
        if (member.startsWith("8") && (member.length() == 14 || member.length() == 16) && member.startsWith(prefix)) {

        } else {
            // A member is rewritten as prefix$member unless it starts with 8, has 14 or 16
            // characters and starts with the queried prefix. For example, member 1234 with prefix
            // ab becomes ab$1234.
            member = prefix + "$" + member;
        }

        int rtsp = 0;
        String callId = roomId;
        // Long room ids are shortened by truncateCallId, and the short form is registered against
        // the full id, so the bridge receives the short id.
        if (callId.length() >= 30) {
            callId = truncateCallId(callId);
            CallIdRegistry.register(callId, roomId);
        } else if (callId.length() >= 22) {
            callId = truncateCallId(callId);
            CallIdRegistry.register(callId, roomId);
        } 
        if (!StringUtils.isEmpty(rtspPort)) {
            // A non-numeric port makes parseInt throw NumberFormatException.
            rtsp = Integer.parseInt(rtspPort);
        }
        // Without a bridge the request is dropped and the listener is never called.
        if (callBridge != null) {
            callBridge.cancelMemberVideo(callId, member, listener);
        }
    }

    @Override
    public void controlRemoteVideoEnable(boolean enabled) {
        // The flag takes effect on the next frame in onPreviewFrame, and the controller is also
        // asked to refresh remote video.
        this.remoteVideoEnabled = enabled;
        if (isVideoSupported() && videoController != null) {
            videoController.refreshRemoteVideo();
        }
    }

    @Override
    public int enableLoudSpeaker(boolean enabled) {
        try {
            return setupService.enableLoudSpeaker(enabled);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on enableLoudSpeaker");
        }
        // -1 means only that the service call failed; any other value comes from the service.
        return -1;
    }

    @Override
    public boolean getAudioConfig(AudioType type) {
        // A null type and a failed service call both give false, the same value as a disabled
        // setting.
        if (type != null) {
            try {
                return setupService.getAudioConfig(type.name());
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getAudioConfig");
            }
        }
        Logger.error(TAG, "get audio config mode fail type %s ", type);
        return false;
    }

    @Override
    public AudioMode getAudioConfigMode(AudioType type) {
        if (type != null) {
            try {
                String audioMode = setupService.getAudioConfigMode(type.name());
                // An empty mode gives null, and a name not in AudioMode makes valueOf throw
                // IllegalArgumentException.
                if(StringUtils.isEmpty(audioMode)) return null;
                return AudioMode.valueOf(audioMode);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getAudioConfigMode");
            }
        }
        Logger.error(TAG, "get audio config mode fail type %s ", type);
        return null;
    }
    @Override
    public String getCallSid(String callId) {
        // The lookup goes through the device-level call manager rather than this object, and
        // returns null when the SDK has none.
        ECVoIPCallManager voipMgr = ECDevice.getECVoIPCallManager();
    	String linkData = null;
        if(voipMgr == null || TextUtils.isEmpty(callId)){
			Logger.error(TAG,"getCallSid error ,paras is null or sdk do not inited");
			return null;
        }
        // User data read with flag 3 is parsed as key=value parts separated by semicolons.
        linkData = voipMgr.getUserData(3, callId);
        if(!TextUtils.isEmpty(linkData)){
			String key = "servercallid";
			String sid = null;
			if(linkData.contains(";")){
				// For example, a=1;servercallid=abc splits into a=1 and servercallid=abc, and the
				// second part splits on = into two pieces, giving abc. When several parts start
				// with the key, the last one wins; a part with no value or with a second = does
				// not split into exactly two pieces and is skipped.
				String[] data = linkData.split("\\;");
				if(data == null){
					return null;
				}
				for(String s : data){
					if(!TextUtils.isEmpty(s) && s.startsWith(key) ){
						String[] d = s.split("\\=");
						if(d != null  && d.length == 2){
							sid = d[1];
						}
					}
				}
			}else if(linkData.startsWith("servercallid=")){
				String[] d = linkData.split("\\=");
				if(d != null  && d.length == 2){
					sid = d[1];
				}
			}
			return sid;
			
        }
        return null;
    }

    
    @Override
    public CallStatisticsInfo getCallStatistics(String callId, boolean callType) {
        if (!StringUtils.isEmpty(callId)) {
            try {
                // An empty call id or a failed service call gives null; callType is passed through
                // as the video flag.
                return setupService.getCallStatistics(callId, callType);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getCallStatistics");
            }
        }

        Logger.error(TAG, "get call statistics fail callid %s isVideo %b", callId, callType);
        return null;
    }

    @Override
    public CallType getCallType(String callId) {
        try {
            String type = setupService.getCallType(callId);
            if (StringUtils.isEmpty(type)) {
                return null;
            }
            // An empty type string gives null, and valueOf throws IllegalArgumentException for a
            // name not in CallType.
            return CallType.valueOf(type);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getCallType");
        }
        return null;
    }

    @Override
    public CameraInfo[] getCameraInfos() {
        if (isVideoSupported()) {
            try {
                return setupService.getCameraInfos();
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getCameraInfos");
            }
        }
        // Without video support, or when the service call fails, the result is an empty array, not
        // null.
        return new CameraInfo[0];
    }

    /**
     * get codec enabled
     */
    @Override
    public boolean getCodecEnabled(ECVoIPSetupManager.Codec codec) {
        if (codec != null) {
            try {
                return setupService.getCodecEnabled(codec.name());
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getCodecEnabled");
            }
        }
        Logger.error(TAG, "get codec enable fail codec %s ", codec);
        return false;
    }

    @Override
    public String getCurrentCall () {
        try {
            return setupService.getCurrentCall();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getCurrentCall");
        }
        return null;
    }

    @Override
    public int getLocalVideoSnapshot(String callid, String path) {
        try {
            // -1 is returned only when the service call fails.
            return setupService.getLocalVideoSnapshot(callid, path);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getLocalVideoSnapshot");
        }

        return -1;
    }

    /**
     * get speak status;
     */
    @Override
    public boolean getLoudSpeakerStatus() {
        try {
            return setupService.getLoudSpeakerStatus();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getLoudSpeakerStatus");
        }
        return false;
    }

    @Override
    public boolean getMuteStatus() {
        try {
            return setupService.getMuteStatus();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getMuteStatus");
        }
        return false;
    }

    @Override
    public NetworkStatistic getNetworkStatistic(String callId) {


        if (!StringUtils.isEmpty(callId)) {
            try {
                return setupService.getNetworkStatistic(callId);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getNetworkStatistic");
            }
        }

        Logger.error(TAG, "get network statistics fail callid %s ", callId);
        return null;

    }

    @Override
    public int getRemoteVideoSnapshot(String callid, String path) {
        try {
            return setupService.getRemoteVideoSnapshot(callid,path);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getRemoteVideoSnapshot");
        }

        return -1;
    }

    @Override
    public String getStatsReports() {
        try {
            return setupService.getStatsReports();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getStatsReports");
        }
        return null;
    }

    @Override
    public int getStreamType() {
        try {
            return setupService.getStreamType();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getStreamType");
        }
        // 0 is returned when the service call fails.
        return 0;
    }

    @Override
    public String getUserData(int flag, String callId) {
        // An empty call id gives null, while a failed service call gives an empty string.
        if (StringUtils.isEmpty(callId)) {
            Logger.error(TAG, "found callId is null ,then return");
            return null;
        }
        try {
            return voipService.getUserData(flag, callId);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on getUserData");
        }
        return "";
    }
    /*
     * 邀请入会
     */
    @Override
    public void inviteJoinThreePartConf(String confId, String member, String owner, OnThreeInviteListener listener) {
        // An empty conference id or member is reported as PARAMETER_EMPTY without reaching the
        // service; owner is not checked.
        if(StringUtils.isEmpty(confId) || StringUtils.isEmpty(member)){
            Logger.error(TAG, "inviteJoinThreePartConf fail [param null ]");
            if(listener != null){
                listener.onResult(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return;
        }
        CallResult result = null;
        int errorCode;
        try {
            result = CallResult.parse(setupService.inviteJoinThreePartConf(confId, member, owner));
            // On success the result is also handed to CallbackDispatcher with an empty key. In
            // both cases the listener then gets onResult with the result's error code.
            if (result.isSuccess()) {
                CallbackDispatcher.dispatch(result, new CallbackDispatcher.CallbackTarget("", listener));
            }
            errorCode = result.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on inviteJoinThreePartConf");
            // A failed service call is reported as SDK_INTERFACE_ACCESS_ERROR.
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }
        if(listener != null){
            listener.onResult(StringUtils.buildError(errorCode));
        }
    }

    @Override
    public boolean isDisconnectSoundEnabled() {
        // Always false; setDisconnectSoundEnabled has an empty body.
        return false;
    }

    @Override
    public boolean isIncomingSoundEnabled() {
        // Always false; setIncomingSoundEnabled has an empty body.
        return false;
    }

    @Override
    public boolean isOutgoingSoundEnabled() {
        // Always false; setOutgoingSoundEnabled has an empty body.
        return false;
    }

    @Override
    public String makeCall(CallType callType, String to) {
        // The call object starts as a PARAMETER_EMPTY failure. The listener receives it whenever
        // no id is returned, including when the service call throws.
        VoIPCall call = VoIPCall.createCall(callType, to, "", SdkErrorCode.PARAMETER_EMPTY);
        if (callType != null && !StringUtils.isEmpty(to)) {
            // Video calls need a VideoController; without one, the failure code becomes
            // NOT_SUPPORT_FUNC.
            if (callType == CallType.VIDEO && !isVideoSupported()) {
                call = VoIPCall.createCall(callType, to, "", SdkErrorCode.NOT_SUPPORT_FUNC);
                Logger.error(TAG, "make call fail , not support %s", callType);
            } else {
                try {
                    // A bound remote view is registered under the callee id before dialling.
                    if (remoteView != null) {
                        setDisplayView(to, remoteView);
                    }
                    // The service's return value is returned unchanged; the failure event is sent
                    // only when this line does not complete.
                    return voipService.makeCall(callType.name(), to);
                } catch (RemoteException e) {
                    Logger.error(TAG, e, "get RemoteException");
                }
            }
        }
        Logger.error(TAG, "make call fail called %s callType %s ", to, callType);
        if (voipListener != null) {
            voipListener.onCallEvents(call);
        }
        return null;
    }

    @Override
    public void makeCallBack(CallBackEntity callBackEntity, OnMakeCallBackListener listener) {
        if (callBackEntity == null) {
            Logger.error(TAG, "make call back fail [callBackEntity null ]");
            if (listener != null) {
                listener.onMakeCallback(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY), null, null);
            }
            return;
        }

        // Only a non-empty called number reaches the service; an empty one is reported as
        // PARAMETER_EMPTY together with caller and called.
        if (!StringUtils.isEmpty(callBackEntity.called)) {
            int reason;
            try {
                InnerCallBackEntity entity = InnerCallBackEntity.from(callBackEntity);
                CallResult callResult = CallResult.parse(voipService.makeCallBack(entity));
                // A successful result goes to CallbackDispatcher and the listener is not called
                // here. A failure code, or SDK_INTERFACE_ACCESS_ERROR after a RemoteException,
                // goes to the listener along with caller and called.
                if (callResult.isSuccess()) {
                    CallbackDispatcher.dispatch(callResult, new CallbackDispatcher.CallbackTarget(callBackEntity, listener));
                    return;
                }
                reason = callResult.getErrorCode();
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on makeCallBack");
                reason = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
            }
            if (listener != null) {
                listener.onMakeCallback(StringUtils.buildError(reason), callBackEntity.caller, callBackEntity.called);
            }
        } else {
            Logger.error(TAG, "make call back fail [called %s ]", callBackEntity.called);
            if (listener != null) {
                listener.onMakeCallback(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY), callBackEntity.caller, callBackEntity.called);
            }
        }

    }

    @Override
    public int pauseCall(String callId, ECVoIPCallManager.OnPauseCallListener callback) {
        if (StringUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onResult(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return -1;
        }
        // The listener is stored in pauseListener before the request, replacing any earlier one,
        // even if the request then fails.
        pauseListener = callback;
        try {
            // Returns 0 on success, the parsed error code on failure and
            // SDK_INTERFACE_ACCESS_ERROR on a RemoteException; an empty id gives -1 and a
            // PARAMETER_EMPTY callback.
            CallResult pause = CallResult.parse(voipService.pauseCall(callId));
            if (pause.isSuccess()) {
                return 0;
            }
            return pause.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on pauseCall");
        }
        return SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
    }

    @Override
    public void rejectCall(String callId, int reason) {
        try {
            voipService.rejectCall(callId, reason);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on rejectCall");
        }
    }

    @Override
    public void releaseCall(String callId) {
        try {
            voipService.releaseCall(callId);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on releaseCall");
        }
    }

    @Override
    public void requestCurrentThreePartMemberVideo(SurfaceView surface, OnThirdMemberVideoListener listener) {
        String roomId = queryCallData("roomid");
        String cryptType = queryCallData("crypto");
        String key = queryCallData("cryptokey");
        String rtspPort = queryCallData("port");
        String member = queryCallData("member");
        String videoSource = queryCallData("videoSource");
        String prefix = queryCallData("receiverprefix");

        // Room id, port, member and video source must all be non-empty; crypto type, crypto key
        // and prefix may be empty.
        if (StringUtils.isEmpty(videoSource) || StringUtils.isEmpty(roomId) || StringUtils.isEmpty(rtspPort) || StringUtils.isEmpty(member)) {
            Logger.error(TAG, "sendCmdToRest fail [param null ]");
            if (listener != null) {
                listener.onResult(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return;
        }

        //圈组儿的号码是以8开头长度是14或16
        if (member.startsWith("8") && (member.length() == 14 || member.length() == 16) && member.startsWith(AccountInfo.getMemberPrefix())) {

        } else {
            // Here the test for keeping a member unchanged compares against
            // AccountInfo.getMemberPrefix(), while the rewrite still uses the queried prefix.
            member = prefix + "$" + member;
        }

        String callId = roomId;
        // Long room ids become short ids registered in CallIdRegistry; for example, a 24-character
        // id becomes its 8 characters starting at index 14.
        if (callId.length() >= 30) {
            callId = truncateCallId(callId);
            CallIdRegistry.register(callId, roomId);
        } else if (callId.length() >= 22) {
            callId = truncateCallId(callId);
            CallIdRegistry.register(callId, roomId);
        }
        // With no bridge the request is dropped and the listener is not told.
        if (callBridge == null) {
            return;
        }
        int rtsp = 0;
        // The port was checked as non-empty above, so parsing is always attempted; a non-numeric
        // value throws NumberFormatException.
        if (!StringUtils.isEmpty(rtspPort)) {
            rtsp = Integer.parseInt(rtspPort);
        }
        callBridge.requestMemberVideo(callId, member, videoSource, rtsp, cryptType, key, surface, listener);
    }

    @Override
    public void requestSwitchCallMediaType(String callId, CallType callType) {
        try {
            // A null callType throws NullPointerException on name(), which the RemoteException
            // handler does not catch.
            voipService.switchCallMediaType(callId, callType.name());
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on requestSwitchCallMediaType");
        }
    }
    /*
     * 应答视频切换
     */
    @Override
    public void responseSwitchCallMediaType(String callId, SwitchMediaTypeAction action) {
        try {
            // The action's enum name goes through the same service method that a switch request
            // uses.
            voipService.switchCallMediaType(callId, action.name());
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on responseSwitchCallMediaType");
        }
    }

    /*
     * 恢复通话;
     * @see {@link com.yuntongxun.ecsdk.ECVoIPCallManager.OnResumeCallListener}
     */
    @Override
    public int resumeCall(String callId, ECVoIPCallManager.OnResumeCallListener callback) {
        if (StringUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onResult(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return -1;
        }
        // The listener is stored in resumeListener before the request; the return codes follow the
        // same rules as pauseCall.
        resumeListener = callback;
        try {
            CallResult pause = CallResult.parse(voipService.resumeCall(callId));
            if (pause.isSuccess()) {
                return 0;
            }
            return pause.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on resumeCall");
        }
        return SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
    }

    @Override
    public void selectCamera(int width, int height, int radio, ECVoIPSetupManager.Rotate dir, boolean otherCapture) {
        // Passes highStream as false, so an ECCaptureView local view also receives the new
        // parameters, and uses 1.0 as the version.
        doSelectCamera(width, height, radio,  dir , otherCapture, false, 1.0f);

    }

    @Override
    public void selectCamera(int width, int height, int radio, ECVoIPSetupManager.Rotate dir, boolean otherCapture, float opver) {
        doSelectCamera(width, height, radio,  dir , otherCapture, false, opver);
    }

    @Override
    public void sendCmdToRest(int action, String member, String txt, ECVoIPCallManager.OnSendCmdListener listener) {
    	// Only an empty member is rejected; action and txt are sent unchecked.
    	if (StringUtils.isEmpty(member)) {
    		Logger.error(TAG, "sendCmdToRest fail [param null ]");
            if (listener != null) {
                listener.onResult(StringUtils.buildError(SdkErrorCode.PARAMETER_EMPTY));
            }
            return;
    	}
        CallResult result = null;
        int errorCode;
        try {
            result = CallResult.parse(setupService.sendCmdToRest(action, member, txt));
            // On success the result also goes to CallbackDispatcher; the listener then always gets
            // onResult with the error code, or with SDK_INTERFACE_ACCESS_ERROR after a
            // RemoteException.
            if (result.isSuccess()) {
                CallbackDispatcher.dispatch(result, new CallbackDispatcher.CallbackTarget("", listener));
            }
            errorCode = result.getErrorCode();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on sendCmdToRest");
            errorCode = SdkErrorCode.SDK_INTERFACE_ACCESS_ERROR;
        }
        if(listener != null){
        	listener.onResult(StringUtils.buildError(errorCode));
        }
    }
    /**
     * 发送DTMF
     */
    @Override
    public void sendDTMF(String callId, char value) {
        try {
            voipService.sendDTMF(callId,value);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on sendDTMF");
        }
    }

    /**
     * 设置音频包大小
     */
    @Override
    public void setAudioCodecPacsizeScale(float scale) {
        try {
            setupService.setAudioCodecPacsizeScale(scale);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setAudioCodecPacsizeScale");
        }

    }

    /**
     * set audio config enabled
     */
    @Override
    public int setAudioConfigEnabled(AudioType type, boolean enabled, AudioMode mode) {
        // Type and mode must both be non-null; -1 means a null argument or a failed service call.
        if (type != null && mode != null) {
            try {
                return setupService.setAudioConfigEnabled(type.name(), enabled, mode.name());
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on setAudioConfigEnabled");
            }
        }
        Logger.error(TAG, "set audio config enable fail type %s enabled %b mode %s", type, enabled, mode);
        return -1;
    }

    @Override
    public int setBeautyFilter(boolean enable) {
        int ret = -1;
        try {
            // This goes to the call service, not the setup service; -1 is returned when it fails.
            ret = voipService.setBeautyFilter(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            return ret;
        }
        return ret;
    }

    @Override
    public void setBusyRingTone(boolean enabled, String file) {
        try {
            // Every ring setting uses setRingTone and differs only in the mode string: Disconnect
            // here, InComing and OutGoing in the other setters, and Ring_silent with an empty
            // file.
            setupService.setRingTone(enabled, "Disconnect", file);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setBusyRingTone");
        }
    }

    @Override
    public void setCaptureDataCallbackEnabled(boolean enabled, boolean rawdata, ILZYun.OnMediaDataCallBackListener listener) {
        // The listener is stored before the service is told, and stays set even if the request
        // fails.
        this.mediaDataListener = listener;
        try {
            voipService.setCaptureDataCallbackEnabled(enabled, rawdata);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setCaptureDataCallbackEnabled");
        }
    }

    /**
     * set local capture
     *
     * @param sv
     * @see {@link #isVideoSupported()}
     */

    @Override
    public void setCaptureView(SurfaceView sv) {
        // Without a VideoController the view is ignored and not stored.
        if (!isVideoSupported()) {
            return;
        }
        // The new view replaces localView, and refreshVideo rewires capture at once.
        localView = sv;
        refreshVideo();

    }
    @Override
    public void setCaptureView(TextureView tv) {
        if (!isVideoSupported()) {
            return;
        }
        // Only the texture view changes; localView keeps its value, and refreshVideo offers the
        // setup service to localView first when it is CallSetupAware.
        textureView = tv;
        refreshVideo();
    }

    /**
     * set codec enabled
     */
    @Override
    public void setCodecEnabled(ECVoIPSetupManager.Codec codec, boolean enabled) {
        if (codec != null) {
            try {
                setupService.setCodecEnabled(codec.name(), enabled);
                return;
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on getCodecEnabled");
            }
        }
        Logger.error(TAG, "set codec enable fail codec %s enabled %b", codec, enabled);
        return;
    }

    /**
     * The body is empty, so conference views passed here are not stored.
     */
    @Override
    public void setConferenceView(String surfaceTag, ECOpenGlView surface) {
    }

    @Override
    public void setDisconnectSoundEnabled(boolean enabled) {
    }

    @Override
    public void setGlDisplayWindow(ECOpenGlView local, ECOpenGlView remote) {
        Logger.debug(TAG, "setGlDisplayWindow");
        if (!isVideoSupported()) {
            return;
        }
        // Rendering is off while both views are rebound, so onPreviewFrame drops frames until
        // refreshVideo has rewired the controller; it is switched back on afterwards.
        renderEnabled = false;

        bindLocalView(local);
        bindRemoteView(remote);
        refreshVideo();
        renderEnabled = true;

    }

    @Override
    public void setInComingRingUrl(boolean enabled, String file) {
        try {
            setupService.setRingTone(enabled, "InComing", file);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setInComingRingUrl");
        }
    }

    @Override
    public void setIncomingCallRingSilent() {
        try {
            setupService.setRingTone(false, "Ring_silent", "");
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setIncomingCallRingSilent");
        }
    }

    @Override
    public void setIncomingSoundEnabled(boolean enabled) {
    }

    @Override
    public int setMagicSound(String callId, boolean nativeType, int format, int freqHz) {
        try {
            return setupService.setMagicSound(callId, nativeType, format, freqHz);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setMagicSound");
        }
        // -9 is returned when the service call fails.
        return -9;
    }

    @Override
    public int setMute(boolean mute) {
        try {
            return setupService.setMute(mute);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setMute");
        }
        return -1;
    }

    @Override
    public void setNatTraversal(boolean enable) {
        try {
            setupService.setNatTraversal(enable);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setNatTraversal");
        }

    }

    @Override
    public void setNeedCapture(boolean need) {
        if (isVideoSupported()) {
            // Ignored without a VideoController.
            videoController.setNeedCapture(need);
        }

    }

    @Override
    public void setNewVideoView(SurfaceView remote, TextureView local) {
        if (!isVideoSupported()) {
            return;
        }
        // The texture view becomes the local target and the remote surface is bound; localView
        // keeps its previous value.
        textureView = local;
        bindRemoteView(remote);
        refreshVideo();

    }

    /*
     * set frame change listener
     */
    @Override
    public void setOnFrameChangeListener(final ECVoIPCallManager.OnFrameChangeListener listener) {
        // This object, not the listener, is registered with the controller, and frames reach the
        // listener through onPreviewFrame.
        this.frameChangeListener = listener;
        if (videoController != null) {
            videoController.setFrameListener(this);
        }
    }

    @Override
    public void setOnVoIPCallListener(OnVoIPListener listener) {
        // This listener receives the failure events from makeCall; release clears it.
        this.voipListener = listener;
    }

    @Override
    public void setOutGoingRingUrl(boolean enabled, String file) {
        try {
            setupService.setRingTone(enabled, "OutGoing", file);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setOutGoingRingUrl");
        }

    }

    @Override
    public void setOutgoingSoundEnabled(boolean enabled) {
    }

    @Override
    public void setProcessDataEnabled(String callid, boolean enabled, boolean rawdata, OnCallProcessDataListener listener) {
        // Stored in processDataListener before the service request, and kept even if that request
        // fails; release clears it.
        this.processDataListener = listener;
        try {
            voipService.setProcessDataEnabled(callid, enabled, rawdata);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setProcessDataEnabled");
        }
    }
    @Override
    public void setRemoteView(SurfaceView surface) {
        if (!isVideoSupported()) {
            return;
        }
        bindRemoteView(surface);
        refreshVideo();
    }
    @Override
    public void setRemoteView(String callId, ECOpenGlView surface) {
        // Logged at error level; otherwise this is the same registration as setGlDisplayView,
        // without a return value.
        Logger.error(TAG, "setDisplayViewConf");
        if (surfaceViews.containsKey(callId)) {
            surfaceViews.remove(callId);
        }
        if (ECOpenGlView.UseOpenGL2(surface)) {
            ECOpenGlRender iRender = surface.getRenderer();
            if (iRender != null) {
                renderers.put(callId, iRender);
                Logger.debug(TAG, "setDisplayView init glRender %s , size %d ", iRender, renderers.size());
            }
        }
        surfaceViews.put(callId, surface);
    }
    @Override
    public void setShowRemoteView(boolean show) {
        // Only stored here; release resets it to true.
        showRemote = show;
    }

    @Override
    public void setSrtpEnable(int cryptType, int mode) {
        try {
            setupService.setSrtpEnable(cryptType, mode);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setSrtpEnable");
        }
    }
    @Override
    public int setSrtpEnabled(boolean enable, SrtpMode mode, int cryptId, String key) {
        // A null mode returns -1 without reaching the service; the key is passed through
        // unchecked.
        if (mode != null) {
            try {
                return setupService.setSrtpEnabled(enable, mode.name(), cryptId, key);
            } catch (RemoteException e) {
                Logger.error(TAG, e, "get RemoteException on setSrtpEnabled");
            }
        }
        Logger.error(TAG, "set srtp enable fail srtp %b srtpMode %s cryptType %d", enable, mode, cryptId);
        return -1;
    }

    @Override
    public void setVideoBitRates(int rates) {
        // Ignored without a VideoController.
        if (!isVideoSupported()) {
            return;
        }
        try {
            setupService.setVideoBitRates(rates);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setVideoBitRates");
        }
    }

    @Override
    public void setVideoView(SurfaceView local) {
        if (!isVideoSupported()) {
            return;
        }
        // Passes null as remote, so bindRemoteView clears remoteView and refreshVideo tells the
        // service that no remote view exists.
        setVideoView(null, local);
    }

    /**
     * 视频创建 
     */
    @Override
    public void setVideoView(SurfaceView remote, SurfaceView local) {
        if (!isVideoSupported()) {
            return;
        }
        // The local view is bound before the remote one, so refreshVideo sees both; any earlier
        // remote view is replaced even when remote is null.
        bindLocalView(local);
        bindRemoteView(remote);
        refreshVideo();
    }

    @Override
    public void setVoIPCallUserInfo(VoIPCallUserInfo userInfo) {
        // A null user info is rejected here and never reaches the service.
        if (userInfo == null) {
            Logger.error(TAG, "set call user info fail user info null");
            return;
        }
        try {
            setupService.setVoIPCallUserInfo(userInfo);
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on setVoIPCallUserInfo");
        }

    }

    @Override
    public int startRecordMicrophone(String callId) {
        // Each recording start and stop returns -1 when its service call fails, and prints the
        // exception instead of logging it.
        try {
            return setupService.startRecordMicrophone(callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int startRecordPlayout(String callId, String path) {
        try {
            return setupService.startRecordPlayout(callId,path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /*
     * 发送录音 phone call
     */
    @Override
    public int startRecordSendVoice(String callId) {
        try {
            return setupService.startRecordSendVoice(callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void stopIncomingMedia() {
        try {
            setupService.stopIncomingMedia();
        } catch (RemoteException e) {
            Logger.error(TAG, e, "get RemoteException on stopIncomingMedia");
        }
    }

    /**
     * 停止录音
     */
    @Override
    public int stopRecordMicrophone() {
        try {
            return setupService.stopRecordMicrophone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /** 停止录音
     * 
     */
    @Override
    public int stopRecordPlayout(String callId) {
        try {
            return setupService.stopRecordPlayout(callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /*
     * 停止发送语音
     */
    @Override
    public int stopRecordSendVoice() {
        try {
            return setupService.stopRecordSendVoice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Built as an instance field initializer, which runs before the constructor body, so it exists
     * when the constructor registers it; it receives this object while construction is still in
     * progress.
     */
    private final VoIPCallback callbackStub = new VoIPCallbackImpl(this);
    /**
     * Set by setCaptureDataCallbackEnabled.
     */
    ILZYun.OnMediaDataCallBackListener mediaDataListener;
}
