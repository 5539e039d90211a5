/*
 * Wraps the lower-level SDK video manager in one process-wide object that tracks at most one video
 * session at a time. Outgoing sessions start in startVideoSharing and incoming ones arrive through
 * onCallInComing; both fill mCurrentCall, which nearly every other method checks first. When the
 * callback reports a call as accepted or confirmed, it opens the camera and starts preview,
 * recorder and player on the surfaces stored by setSurfaceView, choosing which ones by video type.
 * onCallClose, refuse and stopVideoSharing release the media engine and, for camera-owning types,
 * the camera, then clear mCurrentCall. Public call-control methods return 0 on success and 1 on
 * failure.
 */
package lte.trunk.ecomm.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.List;

import lte.trunk.ecomm.video.internal.VideoSessionClass;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.video.CallInfoUi;
import lte.trunk.tapp.sdk.video.IVideoCallback;
import lte.trunk.tapp.sdk.video.MediaManager;

/**
 * Only reachable through getInstance, because the constructor is private; all call state lives in
 * instance fields shared between the public methods, the SDK callback and the two surface
 * callbacks.
 */
public class VideoManager {
    private static final String TAG = "ecommSDKVideoManager";
    public static final String VIDEO_CALL_INFO = "video_call_info";
    public static final String ACTION_VIDEO_REMOTE_SERVICE_READY = "lte.trunk.tapp.action.VIDEO_REMOTE_SERVICE_READY";
    /**
     * Action of the broadcast that onCallInComing sends to tell the UI about a new incoming video
     * session.
     */
    public static final String ACTION_ONLY_VIDEO_CALL_INCOMING = "lte.trunk.action.VIEDO_CALL_STATE_CHANGED";
    /**
     * Format id that startVideoSharing requests for outgoing calls; getPreviewSize compares such
     * ids against Format.id to find a capture size.
     */
    public static final String PIX_D1 ="D1" ;

    /**
     * Field initializers run before the constructor body, so mVideoCallback is already built when
     * it is passed here, and every SDK call event is routed into this instance.
     */
    private VideoManager(Context context) {
        MyLog.i(TAG, "ecommSDKVideoManager");
        mVideoManager = new lte.trunk.tapp.sdk.video.VideoManager(context, mVideoCallback);
        mMediaManager = MediaManager.getInstance();
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock keeps two threads from both constructing it. RuntimeEnv.appContext
     * must be set before the first call, because the constructor hands it to the SDK manager.
     */
    public static VideoManager getInstance() {
        MyLog.i(TAG,"------Ecomm VideoManager getInstance");
        if (mEcomVideoManager == null) {
            synchronized (VideoManager.class) {
                if (mEcomVideoManager == null) {
                    mEcomVideoManager = new VideoManager(RuntimeEnv.appContext);
                }
            }
        }
        return mEcomVideoManager;
    }

    // video call type
    public static  final  int VIDEO_CALL = 1;
    /**
     * These values are compared with CallInfoUi.videoType and VideoSessionClass.videoCallType to
     * decide which media parts a session uses.
     */
    public static  final  int VIDEO_MONITOR = 2;
    public static  final  int VIDEO_GROUP_CALL = 9;
    public static final int VIDEO_UPLOAD = 3;

    public static final int CALL_NORMAL_MODE = 0;

    public static final int CALL_MANU_CONFIRM = 0;

    /**
     * 普通音频
     */
    public static final int AUDIO_NORMAL = 0;
    /**
     * Camera ids passed to the camera proxy's open through mCameraType.
     */
    public static  final int REAR_CAMERA = 0 ;
    public static  final int FRONT_CAMERA = 1 ;

    // 视频业务管理类
    private lte.trunk.tapp.sdk.video.VideoManager mVideoManager;
    // 音视频信息类
    private CallInfoUi mCallInfoUi;
    // 当前通话会话
    private  VideoSessionClass mCurrentCall;
    /**
     * Singleton holder; volatile so the double-checked read in getInstance sees a fully
     * constructed object.
     */
    private static volatile VideoManager mEcomVideoManager;
    // 录像启动标志
    private boolean mHaveStartRecorder;
    // 播放器启动标志
    private boolean mHaveStartPlayer;

    // 本地摄像头类型，前、后摄像头
    private int mCameraType = FRONT_CAMERA;

    /**
     * Media engine and camera proxy used for preview, recording, playback and muting.
     */
    private MediaManager mMediaManager;
    /**
     * Capture size chosen by getPreviewSize for the current session; it is rebuilt each time a
     * call is accepted or confirmed.
     */
    private Size mPreviewSize;
    /**
     * Formats the opened camera reports; stays null until a camera has been opened, and while it
     * is null getPreviewSize returns null.
     */
    private List<Format> mSupportFmt;
    /**
     * Local (capture) surface stored by setSurfaceView; kept across sessions until replaced by a
     * non-null argument.
     */
    private SurfaceView mLocalSurface;
    /**
     * Remote (playback) surface stored by setSurfaceView; the player start helper does nothing
     * while it is null.
     */
    private SurfaceView mOppositeSurface;
    // 语音视频 回调实例
    private IVideoCallback mVideoCallback = new IVideoCallback() {

        @Override
        public void onVideoProcessDeath() {

        }

        @Override
        public void onCallRinging(CallInfoUi callinfo) {
            if (callinfo == null) {
                MyLog.i(TAG,TAG + " onCallRinging, callinfo is null.");
                return;
            }
            MyLog.i(TAG, TAG + "------onCallRinging:"+ callinfo);
        }

        @Override
        public void onCallAmbaMsg(Bundle ambaMsg) {

        }

        @Override
        public void onAudioHijacked() {
            MyLog.i(TAG, TAG + "------onAudioHijacked");
        }

        @Override
        public void onAudioGranted() {
            MyLog.i(TAG, TAG + "------onAudioGranted");
        }

        @Override
        public void onCallAccepted(CallInfoUi callinfo) {
            // A null callinfo is only logged; no session state changes.
            if (callinfo == null) {
                MyLog.i(TAG,TAG+ " onCallAccepted, callinfo is null.");
                return;
            }
            MyLog.i(TAG,TAG + "------onCallAccepted: " + callinfo);
            // Accept events that arrive when no session exists are ignored, so the media setup
            // below runs only for a tracked session.
            if (mCurrentCall == null) {
                MyLog.i(TAG,TAG+ " onCallAccepted, callinfo is null.");
                return;
            }
            // Stores the negotiated format and status 12 on the session before any media starts,
            // so later readers such as onCallConfirmed's worker thread see the final format.
            mCurrentCall.videoFormat = callinfo.format;
            mCurrentCall.videoCallStatus = 12;

            // Runs synchronously on the callback thread. Camera-capturing types open the camera
            // first, because getSupportFormat and getPreviewSize need an open camera; preview is
            // started before the recorder. Only VIDEO_CALL also starts the player; VIDEO_MONITOR
            // plays only and never touches the camera.
            switch(callinfo.videoType) {
                case VIDEO_CALL:
                    // On failure openCameraRelatedOperation has already released the camera and
                    // called stopVideoSharing, which clears mCurrentCall, so nothing further may
                    // run.
                    if (!openCameraRelatedOperation()) {
                        MyLog.i(TAG,TAG + " openCamera fail , return");
                        return;
                    }
                    mSupportFmt = mMediaManager.getMediaServiceProxy().getProxyCamera().getSupportFormat();
                    // Example: with callinfo.format "D1" and a supported entry whose id is "D1",
                    // that entry's width and height become the preview size; with no match the
                    // size is null and the size-setting steps below only log an error.
                    mPreviewSize = getPreviewSize(callinfo.format);
                    startPreviewRelatedOperation(mPreviewSize);
                    startRecordRelatedOperation(mPreviewSize);
                    startPlayerRelatedOpration(mOppositeSurface);
                    break;
                case VIDEO_MONITOR:
                    startPlayerRelatedOpration(mOppositeSurface);
                    break;
                case  VIDEO_UPLOAD:
                    if (!openCameraRelatedOperation()) {
                        MyLog.i(TAG,TAG + " openCamera fail , return");
                        return;
                    }
                    mSupportFmt = mMediaManager.getMediaServiceProxy().getProxyCamera().getSupportFormat();
                    mPreviewSize = getPreviewSize(callinfo.format);
                    startPreviewRelatedOperation(mPreviewSize);
                    startRecordRelatedOperation(mPreviewSize);
                    break;
                case VIDEO_GROUP_CALL:
                    if (!openCameraRelatedOperation()) {
                        MyLog.i(TAG,TAG + " openCamera fail , return");
                        return;
                    }
                    mSupportFmt = mMediaManager.getMediaServiceProxy().getProxyCamera().getSupportFormat();
                    mPreviewSize = getPreviewSize(callinfo.format);
                    startPreviewRelatedOperation(mPreviewSize);
                    startRecordRelatedOperation(mPreviewSize);
                    break;
            }
        }


        @Override
        public void onCallConfirmed(CallInfoUi callinfo) {
            // Same gatekeeping as onCallAccepted: a null callinfo or a missing session stops
            // processing before any state is touched.
            if (callinfo == null) {
                MyLog.i(TAG,TAG+ " onCallConfirmed, callinfo is null.");
                return;
            }

            MyLog.i(TAG,TAG+ "------onCallConfirmed:" + callinfo);
            if (mCurrentCall == null) {
                MyLog.i(TAG,TAG+ " onCallConfirmed, mCurrentCall is null.");
                return;
            }
            mCurrentCall.videoFormat = callinfo.format;
            mCurrentCall.videoCallStatus = 12;

            // VIDEO_CALL and VIDEO_UPLOAD do the camera, preview and recorder work on a new thread
            // so the callback returns at once; VIDEO_MONITOR starts playback directly, and
            // VIDEO_GROUP_CALL plays only, without opening the camera.
            switch(callinfo.videoType) {
                case VIDEO_CALL:
                    new Thread() {
                        @Override
                        public void run() {
                            MyLog.i(TAG, "------start recorder and player by thread");
                            if (!openCameraRelatedOperation()) {
                                MyLog.i(TAG, TAG + " openCamera fail , return");
                                return;
                            }
                            mSupportFmt = mMediaManager.getMediaServiceProxy().getProxyCamera().getSupportFormat();
                            // Reads the format from the session, which was just copied from
                            // callinfo.format, instead of from the callback argument.
                            mPreviewSize = getPreviewSize(mCurrentCall.videoFormat);
                            startPreviewRelatedOperation(mPreviewSize);
                            startRecordRelatedOperation(mPreviewSize);
                            startPlayerRelatedOpration(mOppositeSurface);
                        }
                    }.start();
                    break;
                case VIDEO_MONITOR:
                    startPlayerRelatedOpration(mOppositeSurface);
                    break;
                case  VIDEO_UPLOAD:
                    new Thread() {
                        @Override
                        public void run() {
                            MyLog.i(TAG, "------start recorder by thread");
                            if (!openCameraRelatedOperation()) {
                                MyLog.i(TAG, TAG + " openCamera fail , return");
                                return;
                            }
                            mSupportFmt = mMediaManager.getMediaServiceProxy().getProxyCamera().getSupportFormat();
                            mPreviewSize = getPreviewSize(mCurrentCall.videoFormat);
                            startPreviewRelatedOperation(mPreviewSize);
                            startRecordRelatedOperation(mPreviewSize);
                        }
                    }.start();
                    break;
                case VIDEO_GROUP_CALL:
                    try {
                        // Blocks the callback thread for 400 ms before playback starts; if
                        // interrupted, the exception is logged and the player still starts.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        MyLog.i(TAG, "VIDEO_GROUP_CALL startPlayer sleep  1s , catch InterruptedException:" + e.toString());
                    }
                    startPlayerRelatedOpration(mOppositeSurface);
                    break;
            }
        }

        @Override
        public void onCallClose(int sid, int reason, int closeType) {
            // Closes only the tracked session: a missing session or a sid different from
            // mCurrentCall.callSid leaves everything running.
            MyLog.i(TAG, TAG + "------onCallClose: sid="+sid+",reason="+reason);
            if (mCurrentCall == null) {
                MyLog.i(TAG,TAG + " onCallClose, mCurrentCall is null.");
                return;
            }
            if (sid != mCurrentCall.callSid) {
                MyLog.i(TAG,TAG + " onCallClose, sid not matching , mCurrentCall.callSid:" + mCurrentCall.callSid);
                return;
            }
            // 复位静音状态
            setMute(false);
            // Unmuting must happen before mCurrentCall is cleared, because setMute returns early
            // when there is no session; releaseResource then stops recorder and player and resets
            // their flags.
            releaseResource();
            // Camera is released only for types that opened it: upload, point-to-point call, and
            // group calls whose in/out status is 1, which startVideoSharing sets for sessions it
            // starts. Incoming group sessions get status 0 from onCallInComing and skip this.
            if (VIDEO_UPLOAD == mCurrentCall.videoCallType
                    || VIDEO_CALL == mCurrentCall.videoCallType
                    || (VIDEO_GROUP_CALL == mCurrentCall.videoCallType
                    && 1 == mCurrentCall.videoInOrOutStatus)) {
                MyLog.i(TAG, "------stopPreview and release camera");
                mMediaManager.getMediaServiceProxy().getProxyCamera().stopPreview();
                mMediaManager.getMediaServiceProxy().getProxyCamera().release();
            }

            // Clearing the session lets a new call be started or accepted.
            mCurrentCall = null;
            MyLog.i(TAG, TAG + "------onCallClose end");
        }

        @Override
        public void onCallStateChanged(int state) {
            MyLog.i(TAG, TAG + "------onCallStateChanged: state="+ state);
        }

        @Override
        public void onCallRemoteNumChanged(CallInfoUi callinfo) {
            if (callinfo == null) {
                MyLog.i(TAG,TAG + " onCallRemoteNumChanged, callinfo is null.");
                return;
            }
            MyLog.i(TAG,TAG + " onCallRemoteNumChanged:" + callinfo);
        }

        @Override
        public void onCallRefused(int reason) {

        }

        @Override
        public void onCallLinkStateChange(int sid, int codecType, int flags) {
        }

        @Override
        public void onCameraListUpdated(int result) {
            MyLog.i(TAG, TAG + "------ameraListUpdated, updateResult=" + result);
        }

        @Override
        public void onNewCameraListUpdated(int result) {
            MyLog.i(TAG, TAG + "------onNewCameraListUpdated, updateResult=" + result);
        }

        @Override
        public void onregisterCameralist(int result) {

        }

        @Override
        public void onVideoUploadProgressing(String id, int progress) {

        }

        @Override
        public void onVideoUploadResult(String id, boolean result) {
            MyLog.i(TAG, TAG + "-------onVideoUploadResult, result: " + result + ", id: " + id);
        }


        @Override
        public void onCameralistAbilityChange() {


        }

        @Override
        public void onSpeakerStateChanged(boolean isSpeakerOn) {

        }

        @Override
        public void onQueryCamerasListResult(int queryResult) {
            MyLog.i(TAG, TAG + "------onQueryCamerasListResult= " + queryResult);
        }

        @Override
        public void requestUpGradeToEmergencyResult(int result, boolean state) {
        }

        @Override
        public void upGradeToEmergency(int id) {
        }

        @Override
        public void encryptToNormalCall(int state) {
        }

        @Override
        public void updateHalfDuplexCallState(Bundle bundle) {
        }

        @Override
        public void onCallEncryptModeChanged(Bundle bundle) {
        }

        @Override
        public void onQueryCloudNameSuccess(String userNumber, String userName, int callSid) {
        }

        @Override
        public void onRingtokenAllowed() {
        }

        @Override
        public void onCallInComing(CallInfoUi callInfo) {
            Context mContext = RuntimeEnv.appContext;
            // A videoType of 4 is dropped before any logging or state change.
            if(callInfo.videoType == 4) return;
            MyLog.i(TAG, TAG + "------onCallInComing");

            // Only one session is supported: while one exists, the new call is refused by its own
            // sid and the current session is left unchanged.
            if (mCurrentCall != null) {
                MyLog.i(TAG, TAG + "------mCurrentCall is not null , donot support 2 line , refuse");
                // 拒绝
                if (4 != callInfo.videoType) {
                    mVideoManager.refused(callInfo.sid);
                    return;
                }
            }

            // mCallInfoUi must be stored before accept runs, because accept hands this object to
            // the SDK manager.
            mCallInfoUi = callInfo;
            // 初始化当前会话类
            mCurrentCall = new VideoSessionClass();
            mCurrentCall.callNumber = callInfo.remoteNum;
            mCurrentCall.callSid = callInfo.sid;
            mCurrentCall.confirmMode = callInfo.confirmMode;
            mCurrentCall.emergency = callInfo.emergency;
            mCurrentCall.mute = callInfo.mute;
            mCurrentCall.videoCallType = callInfo.videoType;
            mCurrentCall.videoCameraType = callInfo.cameraType;
            mCurrentCall.videoFormat = callInfo.format;
            mCurrentCall.videoCallStatus = 10;
            mCurrentCall.videoInOrOutStatus = 0;
            mCurrentCall.videoGroupSource = callInfo.videoGroupSource;

            // Group calls are accepted immediately, with no user step; accept needs the session
            // and mCallInfoUi set just above.
            if(VIDEO_GROUP_CALL == callInfo.videoType) {
                accept();
            }
            // 设置摄像头类型
            mCameraType = callInfo.cameraType;

            // 通知UI来电
            Intent intent = new Intent(ACTION_ONLY_VIDEO_CALL_INCOMING);
            // Only the call type and remote number reach the UI, as a parcelable under
            // VIDEO_CALL_INFO; the broadcast is delivered only to receivers holding the named
            // permission.
            VideoCallInfo videoCallInfo = new VideoCallInfo();
            videoCallInfo.setCallType(callInfo.videoType);
            videoCallInfo.setNumber(callInfo.remoteNum);
            Bundle bundle = new Bundle();
            bundle.putParcelable(VIDEO_CALL_INFO, videoCallInfo);
            intent.putExtras(bundle);
            mContext.sendBroadcast(intent, "lte.trunk.permission.VIDEO_CALL_INCOMING");
            MyLog.i(TAG, "sendMsg2UI: MSG_CALL_INCOMING send intent to UI");

            // 组呼不需要引入来电到ui
            if (VIDEO_GROUP_CALL != callInfo.videoType) {
                mVideoManager.inComingCall(callInfo);
            }
        }

    };

    /**
     * Registered on the local surface by setSurfaceView. When the surface is destroyed while
     * recording, the recorder moves to background; when it is recreated, the new surface is handed
     * to the recorder before it is moved back to the front. Both steps are skipped with no session
     * or when the recorder was never started.
     */
    private SurfaceHolder.Callback mRecorderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.i(TAG,
                    "----surfaceDestroyed , mHaveStartRecorder:"
                            + mHaveStartRecorder);
            if (mCurrentCall == null || !mHaveStartRecorder) {
                MyLog.i(TAG, " mCallInfoUi is null or mHaveStartRecorder is false");
                return;
            }
            mMediaManager.getProxyMediaEngine().getProxyRecorder().recordOnBackground();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.i(TAG,
                    "----surfaceCreated , mHaveStartRecorder:"
                            + mHaveStartRecorder);
            if (mCurrentCall == null || !mHaveStartRecorder) {
                MyLog.i(TAG, " mCallInfoUi is null or mHaveStartPlayer is false");
                return;
            }
            mMediaManager.getProxyMediaEngine().getProxyRecorder()
                    .resetPreviewSurface(holder.getSurface());

            // 主动形式切换到前台
            mMediaManager.getProxyMediaEngine().getProxyRecorder().recordInFront();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            MyLog.i(TAG, "----surfaceChanged");
        }
    };

    /**
     * Registered on the remote surface by setSurfaceView. Destroying the surface stops rendering;
     * recreating it resets the display surface before rendering restarts, so frames go to the new
     * surface. Both do nothing with no session or before the player was started.
     */
    private SurfaceHolder.Callback mPlayerCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.i(TAG,
                    "----surfaceDestroyed , mHaveStartPlayer:"
                            + mHaveStartPlayer);
            if (mCurrentCall == null || !mHaveStartPlayer) {
                MyLog.i(TAG, " mCurrentCall is null or mHaveStartPlayer is false");
                return;
            }
            MediaManager.getInstance().getProxyMediaEngine().getProxyPlayer()
                    .stopRendering();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.i(TAG,
                    "----surfaceCreated , mHaveStartPlayer:"
                            + mHaveStartPlayer);

            if (mCurrentCall == null || !mHaveStartPlayer) {
                MyLog.i(TAG, " mCurrentCall is null or mHaveStartPlayer is false");
                return;
            }
            MediaManager.getInstance().getProxyMediaEngine().getProxyPlayer()
                    .resetDisplaySurface(holder.getSurface());
            MediaManager.getInstance().getProxyMediaEngine().getProxyPlayer()
                    .startRendering();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            MyLog.i(TAG, "----surfaceChanged");
        }
    };


    /**
     * 发起语音视频数传业务
     * 
     * @param number
     *            拨打的号码
     * @param callType
     *            呼叫类型
     * @return 业务结果
     */
    public int startVideoSharing(String number, int callType, int cameratype) {
        // Starts an outgoing session. It returns 1 when the SDK manager is missing or a session
        // already exists. The camera type is saved first so the camera opened later by the accept
        // or confirm callback uses it.
        Context mContext = RuntimeEnv.appContext;
        MyLog.i(TAG, "------ startVideoSharing , callType : "
                + callType + " , number : " + Utils.toSafeText(number) + " , cameratype:" + cameratype);
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "startVideoSharing");
        if (mVideoManager == null) {
            MyLog.i(TAG,
                    "------ dial , mVideoManagerForAudioCall is null , return");
            return 1;
        }

        if (mCurrentCall != null) {
            MyLog.i(TAG,
                    "------ startVideoSharing , mCurrentCall is not null , mCurrentCall is "
                            + mCurrentCall.toString());
            return 1;
        }
        mCameraType = cameratype;
        // Session marked as outgoing (in/out 1), with status 11 and emergency 0; callSid is filled
        // only after the dial succeeds.
        mCurrentCall = initCallSession(number, callType,
                1,
                11, 0);
        MyLog.i(TAG, "------ startVideoSharing , mCurrentCall:" + mCurrentCall.toString());
        // The request always asks for the PIX_D1 format.
        int sid = mVideoManager.videoCall(new CallInfoUi(
                mCurrentCall.callNumber, mCurrentCall.videoCallType,mCameraType, PIX_D1, 0, 0, 0));
        // Example: a returned sid of 3 becomes the session's callSid and the method returns 0; a
        // sid of 0 or 11 clears the session and returns 1, so a new dial can be tried.
        if (sid <= 10 && sid >= 1) {
            // sid 位于1-10之间表示呼叫成功
            MyLog.i(TAG, "------ startVideoSharing  , sid:" + sid);
            mCurrentCall.callSid = sid;
            return 0;
        }
        MyLog.i(TAG, "------ startVideoSharing  fail , sid error , release mCurrentCall , sid:" + sid);
        mCurrentCall = null;
        return 1;

    }


    /**
     * 接听来电
     */
    public int accept() {
        // Accepts the tracked incoming session using the CallInfoUi saved by onCallInComing. The
        // SDK result 1000 means success; any other result releases media and clears the session,
        // returning 1.
        MyLog.i(TAG, "------ accept");
        Context mContext = RuntimeEnv.appContext;
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "accept");

        if (mVideoManager == null) {
            MyLog.i(TAG, "------ accept , mVideoManager is null");
            return 1;
        }
        if (mCurrentCall == null) {
            MyLog.i(TAG, "------ accept , mCurrentCall is null");
            return 1;
        }
        int ret = mVideoManager.accept(mCallInfoUi);
        if (ret != 1000) {
            MyLog.i(TAG, "------processAccept, error="+ ret);
            releaseResource();

            mCurrentCall = null;
            return 1;
        }
        return 0;
    }

    /**
     * 挂断电话（来电拒接）
     */
    public int refuse() {
        // Rejects the tracked session. Media is released first, and only VIDEO_UPLOAD sessions
        // also stop preview and release the camera here. The session is cleared whatever the SDK
        // returns; only 1000 maps to 0.
        MyLog.i(TAG, "------ refuse");
        Context mContext = RuntimeEnv.appContext;
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "refuse");
        if (mCurrentCall == null) {
            MyLog.i(TAG, "------ hangup , mCurrentCall is null");
            return 1;
        }

        if (mVideoManager == null) {
            MyLog.i(TAG, "------ hangup , mVideoManagerForAudioCall is null");
            return 1;
        }

        releaseResource();
        if (VIDEO_UPLOAD == mCurrentCall.videoCallType) {
            mMediaManager.getMediaServiceProxy().getProxyCamera().stopPreview();
            mMediaManager.getMediaServiceProxy().getProxyCamera().release();
        }
        int ret = mVideoManager.refused(mCurrentCall.callSid);
        mCurrentCall = null;
        if (ret == 1000) {
            return 0;
        }
        return 1;
    }

    /**
     * 挂断电话
     *
     */
    public int stopVideoSharing() {
        // Hangs up the tracked session with the same teardown as onCallClose: unmute while the
        // session still exists, release media, release the camera for camera-owning types, then
        // hang up. It is also called by openCameraRelatedOperation when the camera fails to open.
        // The session is cleared even when hangup does not return 1000.
        MyLog.i(TAG, "------ stopVideoSharing");
        Context mContext = RuntimeEnv.appContext;
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "stopVideoSharing");
        if (mCurrentCall == null) {
            MyLog.i(TAG, "------ stopVideoSharing , mCurrentCall is null");
            return 1;
        }

        MyLog.i(TAG, "------ stopVideoSharing , mCurrentCall.callSid:" + mCurrentCall.callSid);

        if (mVideoManager == null) {
            MyLog.i(TAG, "------ stopVideoSharing , mVideoManager is null");
            return 1;
        }

        // 复位静音状态
        setMute(false);
        releaseResource();

        if (VIDEO_UPLOAD == mCurrentCall.videoCallType
                || VIDEO_CALL == mCurrentCall.videoCallType
                || (VIDEO_GROUP_CALL == mCurrentCall.videoCallType
                && 1 == mCurrentCall.videoInOrOutStatus)) {
            MyLog.i(TAG, "------stopPreview and release camera");
            mMediaManager.getMediaServiceProxy().getProxyCamera().stopPreview();
            mMediaManager.getMediaServiceProxy().getProxyCamera().release();
        }

        int ret = mVideoManager.hangup(mCurrentCall.callSid);
        mCurrentCall = null;
        if (ret == 1000) {
            return 0;
        }
        return 1;
    }

    /**
     * 初始化当前会话类
     *
     * @param number
     * @param callType
     * @param emergency
     * @return 会话类
     */
    private  VideoSessionClass initCallSession(String number, int callType, int inOutStatus,
                                               int callStatus, int emergency) {
        // Fills only number, type, emergency, status and in/out status; every other session field
        // keeps its default value until the caller sets it.
        MyLog.i(TAG, "------initCallSession");
        VideoSessionClass callSession = new VideoSessionClass();
        callSession.callNumber = number;
        callSession.videoCallType = callType;
        callSession.emergency = emergency;
        callSession.videoCallStatus = callStatus;
        callSession.videoInOrOutStatus = inOutStatus;
        return callSession;
    }

    /**
     * 释放语音视频相关资源
     */
    public void releaseResource() {
        // Mutes the recorder before stopping and releasing the engine, then clears both start
        // flags so the surface callbacks stop driving recorder and player. Camera and session are
        // left to the callers.
        MyLog.i(TAG, "------ releaseResource");
        mMediaManager.setRecorderMute(true);
        mMediaManager.stop();
        mMediaManager.release();
        mHaveStartRecorder = false;
        mHaveStartPlayer = false;
    }

    /**
     * 配置录像和视频播放的surfaceview
     *
     * @param localSurface
     *            录像的surfaceview
     * @param oppositeSurface
     *            视频播放的surfaceview
     */
    public boolean setSurfaceView(SurfaceView localSurface,
                                  SurfaceView oppositeSurface) {
        // Must run before a call is accepted or confirmed, since the start helpers skip preview,
        // recording or playback when a surface is missing. A null argument keeps the previously
        // stored surface; the result is always true.
        MyLog.i(TAG, "------ setSurfaceView");
        Context mContext = RuntimeEnv.appContext;
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "setSurfaceView");
        if (localSurface != null) {
            this.mLocalSurface = localSurface;
            SurfaceHolder localSurfaceHolder = mLocalSurface.getHolder();
            localSurfaceHolder.addCallback(mRecorderCallback);
            localSurfaceHolder.setFormat(-2);
        } else {
            MyLog.i(TAG, "------ localSurface is null");
        }

        if (oppositeSurface != null) {
            this.mOppositeSurface = oppositeSurface;
            SurfaceHolder oppositeSurfaceHolder = mOppositeSurface.getHolder();
            oppositeSurfaceHolder.addCallback(mPlayerCallback);
            oppositeSurfaceHolder.setFormat(-2);
        } else {
            MyLog.i(TAG, "------ oppositeSurface is null");
        }
        return true;
    }

    /**
     * 设置静音状态
     */
    public void setMute(boolean isMute) {
        // Does nothing without a media manager or a session, and for monitor and group calls,
        // which record no audio.
        MyLog.i(TAG, "------ setMute , muted:" + isMute);

        Context mContext = RuntimeEnv.appContext;
        RuntimeEnv.checkPermission(TAG, mContext,
                "lte.trunk.permission.MODIFY_CALL_STATE", "setMute");

        if (mMediaManager == null) {
            MyLog.i(TAG, "------ mMediaManager is null , return");
            return;
        }

        if (mCurrentCall == null) {
            MyLog.i(TAG, "------ mCurrentCall is null , return");
            return;
        }
        if (VIDEO_MONITOR == mCurrentCall.videoCallType || VIDEO_GROUP_CALL == mCurrentCall.videoCallType
                ) {
            MyLog.i(TAG, "------ monitor or VideoGroupCall donot record audio , return");
            return;
        }
        mMediaManager.setMute(1, isMute);
    }

    /**
     * Scans every supported format without stopping, so when several entries share the id the last
     * one wins. Returns null when no camera formats are known or nothing matches; a null pix
     * matches nothing.
     */
    public Size getPreviewSize(String pix) {
        if (null == mSupportFmt) {
            return null;
        }
        Size previewSize = null;
        for (Format p : mSupportFmt) {
            if (p.id.equals(pix)) {
                previewSize = new Size(p.width, p.height);
            }
        }
        return previewSize;
    }

    /**
     * 视频播放相关操作
     *
     * @param mOppositeSurface
     */
    private void startPlayerRelatedOpration(SurfaceView mOppositeSurface) {
        // The parameter shadows the field of the same name. A null surface leaves mHaveStartPlayer
        // false, so the player surface callbacks stay inactive. The flag is set only after the
        // player and link keep-alive have started.
        MyLog.i(TAG, "----startPlayerRelatedOpration");
        if (mOppositeSurface == null) {
            MyLog.e(TAG, TAG + "error , mOppositeSurface is null");
            return;
        }
        // 设置播放surfaceView
        mMediaManager.setPlayerSurfaceView(mOppositeSurface);
        // 启动播放器
        mMediaManager.startPlayer();
        // 开启音视频流保活
        mMediaManager.setLinkAlivePeriodWithFlagsOn();
        // 重启播放后，更新mHaveStartPlayer（播放器启动标志）
        mHaveStartPlayer = true;
    }

    /**
     * 视频录像相关操作
     *
     * @param mPreviewSize
     */
    private void startRecordRelatedOperation(Size mPreviewSize) {
        // The recorder size is always passed as (longer side, shorter side): a 480x640 preview
        // gives 640, 480. A null size skips sizing but recording still starts if the local surface
        // exists; mHaveStartRecorder is set only after startRecorder.
        MyLog.i(TAG, "----startRecordRelatedOperation");
        if (mPreviewSize != null) {
            // 设置录像大小
            mMediaManager.setRcdVideoSize(
                    Math.max(mPreviewSize.width, mPreviewSize.height),
                    Math.min(mPreviewSize.width, mPreviewSize.height));
        } else {
            MyLog.e(TAG, TAG + "error , previewSize is null");
        }

        if (mLocalSurface == null) {
            MyLog.e(TAG, TAG + "error , mLocalSurface is null");
            return;
        }
        // 设置录像预览
        mMediaManager.setRecorderSurfaceView(mLocalSurface);
        mMediaManager.startRecorder();
        mHaveStartRecorder = true;
    }

    /**
     * 设置预览显示和预览宽高并开启预览
     *
     * @param mPreviewSize
     */
    private void startPreviewRelatedOperation(Size mPreviewSize) {
        // Needs the local surface; its Surface is set as preview display before the size is
        // applied and preview starts. A null size only skips the size step.
        MyLog.i(TAG, "----startRecordRelatedOperation");

        if (mLocalSurface == null) {
            MyLog.e(TAG, TAG + "error , mLocalSurface is null");
            return;
        }
        // 设置预览
        mMediaManager.getMediaServiceProxy().getProxyCamera().setPreviewDisplay(mLocalSurface.getHolder().getSurface());

        if (mPreviewSize != null) {
            // 设置预览大小
            mMediaManager.getMediaServiceProxy().getProxyCamera().setPreviewSize(mPreviewSize.width , mPreviewSize.height);
        } else {
            MyLog.e(TAG, TAG + "error , previewSize is null");
        }

        // 开启预览
        mMediaManager.getMediaServiceProxy().getProxyCamera().startPreview();
    }

    //相机方面相关操作
    private boolean openCameraRelatedOperation() {
        // 打开摄像头
        MyLog.i(TAG, "----OpenCameraRelatedOperation");

        // Opens the camera in mCameraType. Any non-zero result releases the camera, tears down the
        // session through stopVideoSharing and returns false, so callers must stop at once.
        int ret = mMediaManager.getMediaServiceProxy().getProxyCamera().open(mCameraType);
        MyLog.i(TAG, TAG + " cameraResult:" + ret);
        if (ret != 0) {
            MyLog.i(TAG, TAG + " -------open camera fail , return");
            mMediaManager.getMediaServiceProxy().getProxyCamera().release();
            stopVideoSharing();
            return false;
        }
        return true;
    }

}
