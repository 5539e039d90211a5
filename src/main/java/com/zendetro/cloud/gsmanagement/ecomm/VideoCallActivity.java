/*
 * Runs a video and voice call screen on top of an LTE trunking SDK. It places outgoing calls,
 * accepts or refuses incoming calls passed in the launch Intent, and drives the camera, recorder
 * and player through their proxies. SDK events arrive on two callback objects: one for video
 * sessions and one for type 4 voice sessions. The video callbacks open the camera and recorder or
 * start the player, and post size messages to mHandler, which resizes the surfaces and switches
 * the bottom button layout on the main thread. The static sCallSid holds the current session id
 * (-1 when none) and is read by the callbacks, surface listeners and release methods; each release
 * method sets it back to -1. onCreate must create the surfaces and managers before it handles an
 * incoming call or dials a target number.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.cloud.gsmanagement.R;

import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.contacts.BtruncGroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.GroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.dc.contacts.GroupsClusterItem;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.IProxyCamera;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.Size;
import lte.trunk.tapp.sdk.media.SurfaceView;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.sms.utils.GroupManager;
import lte.trunk.tapp.sdk.video.CallInfoUi;
import lte.trunk.tapp.sdk.video.IVideoCallback;
import lte.trunk.tapp.sdk.video.MediaManager;
import lte.trunk.tapp.sdk.video.VideoManager;
import lte.trunk.tapp.sdk.video.VideoManagerForAudioCall;

public class VideoCallActivity extends Activity {

    private final static String TAG = "SdkVideoCallActivity";

    private Button BtnVideoCall;
    private Button BtnStop;
    private Button BtnMoniter;
    private Button mVideoUpload;
    private Button BtnGroupVideo;
    /**
     * Id of the current call session, -1 when there is none. It is static, so every instance
     * shares it, and the surface callbacks resume rendering or preview only while it is not -1.
     */
    public static int sCallSid = -1;

    private VideoManager mVideoManager;
    private Button BtnSwitchCamera;
    /**
     * Camera chosen for the current call. -1 means no camera has been opened yet: the next open
     * takes the call's cameraType, and switchCamera refuses to run. releaseVideo resets it to -1.
     */
    private int mICameraType = -1;
    /**
     * Last CallInfoUi passed to openCameraPreviewAndRecord, kept so switchCamera can reopen the
     * camera with the same format.
     */
    private CallInfoUi mCallinfo = null;
    private Button BtnVOIP;
    /**
     * Set by the VOIP dial listener so the stop listener releases the session through the audio
     * manager instead of the video one.
     */
    private boolean isVoipCall = false;
    /**
     * Formats the open camera reports. openCameraPreviewAndRecord fills it and getPreviewSize
     * searches it; while it is still null, getPreviewSize returns null.
     */
    protected List<Format> mSupportFmt;
    private EditText CallNumber;
    private EditText GroupNumber;
    private Button BtnSetGroupNum;
    private Button BtnBtruncSetGroupNum;
    private Button BtnBtruncGroupVideo;

    // mTxtLog 控制
    private Button mBtnLog;
    private TextView mTxtLog;
    private PocManager pocManager;
    private GroupCluster groupCluster;
    /**
     * Which bottom layout is showing: -1 none, 0 outgoing and waiting, 1 in call, 2 incoming and
     * ringing, matching the modes of showVideoCallLayout. A launch extra of 1 makes
     * tryPcsIncomingCall skip parsing the Intent.
     */
    private int lunchType = -1;


    //控制接听中声音
    public boolean isMute = false;

    private SurfaceView mRemoteFace;
    private IProxyRecorder mProxyRecorder;
    private SurfaceHolder mRemoteFaceHolder;
    private SurfaceHolder mLocalFaceHolder;
    /**
     * Separate manager for type 4 voice sessions. Its events go to mAudioCallback, while
     * mVideoManager's events go to mVideoCallback.
     */
    private VideoManagerForAudioCall mAudioManager;
    private IProxyCamera mCameraManager;


    /**
     * Incoming-call details parsed from the launch Intent. Its videoType decides whether answer
     * and refuse go through the audio manager or the video manager.
     */
    public CallInfoUi incallInfoUi;
    /**
     * Copy of incallInfoUi made after the call is cached with a manager. Answering passes this
     * copy to accept, and its sid becomes sCallSid.
     */
    public CallInfoUi inComeCallInfoUi;

    /**
     * Listens on the remote view's surface. When the surface is recreated during a session, the
     * index 0 player is pointed at the new surface and rendering restarts. When the surface is
     * destroyed, rendering stops, so the player does not keep drawing to a surface that is gone.
     */
    private SurfaceHolder.Callback mRecorderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.i("SdkVideoCallActivity__mRecorderCallback", "surfaceCreated");
            if (sCallSid != -1) {
                MediaManager.getMediaManager(0).getProxyMediaEngine().getProxyPlayer().resetDisplaySurface(holder.getSurface());
                MediaManager.getMediaManager(0).getProxyMediaEngine().getProxyPlayer().startRendering();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MyLog.i("SdkVideoCallActivity__mRecorderCallback", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.i("SdkVideoCallActivity__mRecorderCallback", "surfaceDestroyed");
            MediaManager.getMediaManager(0).getProxyMediaEngine().getProxyPlayer().stopRendering();
        }
    };


    /**
     * Local preview view. Its holder uses mPlayerCallback below, which reattaches the recorder
     * preview and records in front when the surface is recreated during a session, and switches
     * the recorder to background mode when the surface is destroyed.
     */
    private SurfaceView mLocalFace;
    //本地预览Surface回调
    private SurfaceHolder.Callback mPlayerCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.i("SdkVideoCallActivity__mPlayerCallback", "surfaceCreated");
            if (sCallSid != -1) {
                mProxyRecorder.resetPreviewSurface(holder.getSurface());
                mProxyRecorder.recordInFront();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MyLog.i("SdkVideoCallActivity__mPlayerCallback", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.i("SdkVideoCallActivity__mPlayerCallback", "surfaceDestroyed");
            // Runs whether or not a session exists, so mProxyRecorder must already be set by
            // initMediaAndVideo.
            mProxyRecorder.recordOnBackground();
        }
    };


    /**
     * Main-thread handler for surface sizing, with arg1 and arg2 carrying width and height.
     * Message 1 comes from the video accept and confirm callbacks: it shows the in-call layout and
     * fits the remote view to the preview size. Message 2 comes from openCameraPreviewAndRecord
     * and fits the local view. Both then attach and start the player.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    lunchType = 1;
                    showVideoCallLayout(lunchType);
                    setSurfaceViewSize(msg.arg1, msg.arg2, false);
                    playRemoteVideo();
                    break;
                case 2:
                    setSurfaceViewSize(msg.arg1, msg.arg2, true);
                    playRemoteVideo();
                    break;
                default:
                    break;

            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    String callName = "";

    /**
     * mVideoCallback 来电和摄像都经过这里监听.
     */
    //SDK事件回调函数
    private IVideoCallback mVideoCallback = new SdkBVideoCallback("mVideoCallback") {

        // Ringing only logs, after the base class has handled the event.
        @Override
        public void onCallRinging(final CallInfoUi callInfoUi) {
            super.onCallRinging(callInfoUi);

            LogUtil.d("拨通中.....");

        }


        // Caller side, when the peer answers. Types 1 (call), 3 (upload) and 9 (group) first open
        // the camera and recorder, and hang up through releaseVideo(true) if that fails. Type 1
        // then posts message 1 with the preview size so the in-call layout and remote view are set
        // up. Type 2 (monitor) only plays the remote video.
        @Override
        public void onCallAccepted(CallInfoUi callinfo) {
            MyLog.i(TAG, "------onCallAccepted");

            appendLogToUi("Video onCallAccepted, type=" + callinfo.videoType);

            switch (callinfo.videoType) {
                case 1:       //视频呼叫
                    //主叫方
                    if (!openCameraPreviewAndRecord(callinfo)) {
                        releaseVideo(true);
                        return;
                    }
                    // openCameraPreviewAndRecord has already replaced an unsupported format with
                    // D1 in callinfo, so this lookup finds a size whenever the camera lists D1.
                    Size remoteSize = getPreviewSize(callinfo.format);
                    LogUtil.d(remoteSize.width + " :w 主叫remoteSize:" + "  h" + remoteSize.height);

                    Message mAcceptedmessage = new Message();
                    mAcceptedmessage.arg1 = remoteSize.width;
                    mAcceptedmessage.arg2 = remoteSize.height;
                    mAcceptedmessage.what = 1;
                    mHandler.sendMessage(mAcceptedmessage);

                    break;
                case 3:       //视频上传
                    if (!openCameraPreviewAndRecord(callinfo)) {
                        releaseVideo(true);
                        return;
                    }
                    break;
                case 2:       //视频监控
                    playRemoteVideo();
                    break;
                case 9:           //组来电
                    if (!openCameraPreviewAndRecord(callinfo)) {
                        releaseVideo(true);
                        return;
                    }
                default:
                    break;
            }
        }

        // Callee side, after accepting. The per-type handling is the same as onCallAccepted,
        // except that group calls (9) play the remote video instead of opening the camera.
        @Override
        public void onCallConfirmed(CallInfoUi callinfo) {
            MyLog.i(TAG, "------onCallConfirmed ");
            appendLogToUi("video onCallConfirmed, type=" + callinfo.videoType);
            // The format may list several ids separated by '/'. Only the first is kept, so
            // "720P/D1" becomes "720P" and can match a camera Format id.
            String[] fmts = callinfo.format.split("/");
            if (fmts != null) {
                if (fmts[0] != null) {
                    callinfo.format = fmts[0];
                }
            }

            switch (callinfo.videoType) {
                case 1:   //视频呼叫
                    if (!openCameraPreviewAndRecord(callinfo)) {
                        releaseVideo(true);
                        return;
                    }

                    //被叫方
                    Size remoteSize = getPreviewSize(callinfo.format);
                    LogUtil.d(remoteSize.width + " :w remoteSize:" + "  h" + remoteSize.height);

                    Message mAcceptedmessage = new Message();
                    mAcceptedmessage.arg1 = remoteSize.width;
                    mAcceptedmessage.arg2 = remoteSize.height;
                    mAcceptedmessage.what = 1;
                    mHandler.sendMessage(mAcceptedmessage);

                    break;
                case 2:        //视频监控
                    playRemoteVideo();
                    break;
                case 3:        //视频上传
                    if (!openCameraPreviewAndRecord(callinfo)) {
                        releaseVideo(true);
                        return;
                    }
                    break;
                case 9:  //组视频
                    playRemoteVideo();

                default:
                    break;
            }
        }

        // Session ended by the SDK. A reason of 1000 is treated as a normal close and any other
        // value is logged as an error. The session and media are then released without sending a
        // hangup, and the screen closes.
        @Override
        public void onCallClose(int sid, int reason, int closeType) {
            MyLog.i(TAG, "------onCallClose: ");
            appendLogToUi("video onCallClose ,reason=" + reason + " sid=" + sid);
            if (reason != 1000) {
                MyLog.i(TAG, "------Close with error: " + Integer.toString(reason));
            }
            releaseVideo(false, reason);
            LogUtil.d("1--onCallClose");
            finish();
        }

    };

    /**
     * mAudioCallback
     */
    IVideoCallback mAudioCallback = new SdkBVideoCallback("mAudioCallback") {
        // For voice sessions, both the caller's accept and the callee's confirm start the index 3
        // player and recorder.
        @Override
        public void onCallAccepted(CallInfoUi callinfo) {
            MyLog.i(TAG, "mAudioCallback------onCallAccepted");
            appendLogToUi("mAudioCallback------onCallAccepted");
            openAudioPlayerAndRecorder();
        }

        @Override
        public void onCallConfirmed(CallInfoUi callinfo) {
            MyLog.i(TAG, "mAudioCallback------onCallConfirmed");
            appendLogToUi("mAudioCallback------onCallConfirmed");
            openAudioPlayerAndRecorder();
        }

        // Mirrors the video close path for voice sessions, releasing index 3 media instead of the
        // camera.
        @Override
        public void onCallClose(int sid, int reason, int closeType) {
            MyLog.i(TAG, "mAudioCallback------onCallClose: ");
            appendLogToUi("onCallClose ,reason=" + reason + " sid=" + sid);
            if (reason != 1000) {
                MyLog.i(TAG, "------Close with error: " + Integer.toString(reason));

            }
            releaseAudio(false, reason);
            finish();
            LogUtil.d("2--onCallClose");
        }
    };

    /**
     * Raw screen coordinates of the previous touch event on the local view, used to compute drag
     * deltas.
     */
    private int mLastX;
    private int mLastY;

    /**
     * Last clamped drag position of the local view. setSurfaceViewSize reapplies it, so resizing
     * the view does not move it back to its start.
     */
    private int positionX;
    private int positionY;
    /**
     * App display size in pixels from getScreenSize, used as the bounds when dragging.
     */
    public int screenSizeX;
    public int screenSizeY;

    /**
     * Order matters here: the surfaces and managers must exist before an incoming call from the
     * Intent is cached with a manager or an outgoing call is placed. A non-empty targetId extra
     * dials that number straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_calling_layout);

        Intent receiveIntent = getIntent();

        // A value of 1 here makes tryPcsIncomingCall return at once.
        lunchType = receiveIntent.getIntExtra("lunchType", -1);

        String callNumber = getIntent().getStringExtra("targetId");


        initSurfaceView();
        initMediaAndVideo();
        pocManager = new PocManager(getApplicationContext());
        tryPcsIncomingCall();

        if (!TextUtils.isEmpty(callNumber)) {
            makeCallById(callNumber);

        }

    }

    /**
     * 视频通话拨打
     */
    public void makeCallById(String number) {
        // Spaces are stripped from the number, so "123 456" becomes "123456". A type 1 video call
        // asking for 720P is then placed, the returned session id is stored in sCallSid, and the
        // waiting layout (mode 0) is shown.
        String Number = number.replaceAll(" ", "");
        CallInfoUi mCallInfoUi = new CallInfoUi(Number, 1, 0, "720P", 0, 0, 0);
        MyLog.i(TAG, "VideoCall()");
        sCallSid = mVideoManager.videoCall(mCallInfoUi);
        MyLog.i(TAG, "VideoCall sid=" + sCallSid);
        lunchType = 0;
        showVideoCallLayout(lunchType);
        appendLogToUi("start video call, waiting..., sid=" + sCallSid + " targetID: " + Number);
    }


    /**
     * Releases the session through releaseAudio with hangup only while the SDK still reports
     * sCallSid as valid, then closes the screen and clears lunchType.
     */
    public void stopCall() {
        appendLogToUi("stop video work");
        MyLog.i("VideoCallActivity", "BtnStop onClick");
        if (mVideoManager.checkSidIsValid(sCallSid)) {
            releaseAudio(true);
        }
        finish();
        lunchType = -1;

    }

    /**
     * 按钮监听
     * 呼叫，停止，切换摄像,接听,拒绝呼叫,Video_call呼叫上一步按钮
     */
    public void btnClick(View view) {
        // Dispatches taps on the call screen buttons by view id.
        switch (view.getId()) {
            case R.id.video_call_cancel:
                //取消呼叫
                LogUtil.d("video_stop | video_call_cancel");
                stopCall();
                finish();
                break;
            case R.id.video_stop:
                //停止呼叫
                stopCall();
                break;
            case R.id.video_switch_camera: //切换摄像头
                switchCamera();
                LogUtil.d("切换摄像头");
                break;

            // Answer: adopts the incoming session id and accepts through the audio manager for
            // type 4 or the video manager otherwise. Any result other than 1000 releases the
            // camera.
            case R.id.video_incall_answer:
                LogUtil.d("来电接听");
                //点击接听方法
                sCallSid = inComeCallInfoUi.sid;

                MyLog.i(TAG, " mCallInfoUi.videoType :  " + incallInfoUi.videoType);
                int ret;
                if (incallInfoUi.videoType == 4) {
                    ret = mAudioManager.accept(inComeCallInfoUi);
                } else {
                    ret = mVideoManager.accept(inComeCallInfoUi);
                }
                appendLogToUi("IncomingCall accpet, ret=" + ret);
                if (ret != 1000) {
                    mCameraManager.release();
                }
                break;
            // Refuse: rejects the session on the manager that matches the call type, then closes
            // the screen.
            case R.id.video_incall_refuse:
                //点击拒绝方法
                LogUtil.d("来电拒绝");


                if (incallInfoUi.videoType == 4) {
                    mAudioManager.refused(inComeCallInfoUi.sid);
                } else {
                    mVideoManager.refused(inComeCallInfoUi.sid);
                }
                appendLogToUi("IncomingCall refused");
                finish();
                break;

            case R.id.video_voice_mute:
                //接听中静音
                LogUtil.d("接听中静音");
                if (!isMute) {
                    MediaManager.getMediaManager(0).setMute(1, true);
                } else {
                    MediaManager.getMediaManager(0).setMute(1, false);

                }
                break;
        }
    }

    /**
     * 显示电话界面
     * 0：主叫界面
     * 1：接听中界面
     * 2：被叫
     */

    private void showVideoCallLayout(int model) {
        // Each mode from 0 to 2 makes one of the three bottom layouts visible and hides the other
        // two. Any other mode value changes nothing.
        TextView msgText = (TextView) findViewById(R.id.video_incall_message);
        switch (model) {
            case 0:
                //主叫
                findViewById(R.id.video_bottom_call_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.video_bottom_incall_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_bottom_calling_layout).setVisibility(View.INVISIBLE);
                msgText.setText("正在等待对方接听");
                msgText.setVisibility(View.VISIBLE);
                break;
            case 1:
                //接听中
                findViewById(R.id.video_bottom_call_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_bottom_incall_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_bottom_calling_layout).setVisibility(View.VISIBLE);
                msgText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                findViewById(R.id.video_bottom_call_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_bottom_incall_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.video_bottom_calling_layout).setVisibility(View.INVISIBLE);
                //被叫来电
                msgText.setText("您有视频来电");
                msgText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds both surface views to their callbacks with a transparent pixel format, records the
     * screen size for the drag bounds, and makes the local preview draggable.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initSurfaceView() {
        mRemoteFace = (SurfaceView) findViewById(R.id.video_remote_face);
        mRemoteFaceHolder = mRemoteFace.getHolder();
        mRemoteFaceHolder.addCallback(mRecorderCallback);
        mRemoteFaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mLocalFace = (SurfaceView) findViewById(R.id.video_local_face);
        mLocalFaceHolder = mLocalFace.getHolder();
        mLocalFaceHolder.addCallback(mPlayerCallback);
        mLocalFaceHolder.setFormat(PixelFormat.TRANSPARENT);

        getScreenSize();

        // 拖动本地预览窗口，限制在屏幕范围内
        mLocalFace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are relative to the screen, so the delta stays correct while the
                // view itself moves under the finger.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    // Nothing moves on touch down, but the position is still recorded below, so
                    // the first move is measured from the touch point.
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = x - mLastX;
                        int dy = y - mLastY;
                        ViewGroup.LayoutParams rparams = mLocalFace
                                .getLayoutParams();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rparams;
                        // The new margins are the view's current position plus the finger delta,
                        // clamped so the whole view stays on screen. For example, with a screen
                        // 1080 px wide and a view 300 px wide, leftMargin is limited to 0..780.
                        params.leftMargin = mLocalFace.getLeft() + dx;
                        params.topMargin = mLocalFace.getTop() + dy;

                        if (params.leftMargin < 0) {
                            params.leftMargin = 0;
                        } else if (params.leftMargin > screenSizeX
                                - mLocalFace.getWidth()) {
                            params.leftMargin = screenSizeX
                                    - mLocalFace.getWidth();
                        }
                        if (params.topMargin < 0) {
                            params.topMargin = 0;
                        } else if (params.topMargin > screenSizeY
                                - mLocalFace.getHeight()) {
                            params.topMargin = (screenSizeY
                                    - mLocalFace.getHeight());
                        }

                        positionX = params.leftMargin;
                        positionY = params.topMargin;
                        mLocalFace.setLayoutParams(params);
                        break;
                    default:
                        break;
                }
                // Updated on every event, including down and up, so each move delta is relative to
                // the previous event.
                mLastX = x;
                mLastY = y;
                // Consuming every event keeps the following move events coming to this listener.
                return true;
            }
        });
    }

    private void initMediaAndVideo() {

        // Video sessions report to mVideoCallback and voice sessions to mAudioCallback. The camera
        // and recorder proxies both come from one MediaServiceProxy.
        mVideoManager = new VideoManager(RuntimeEnv.appContext, mVideoCallback);

        //音频

        mAudioManager = new VideoManagerForAudioCall(RuntimeEnv.appContext, mAudioCallback);
        MediaServiceProxy mediaServiceProxy = new MediaServiceProxy(getApplicationContext(), null);
        mCameraManager = mediaServiceProxy.getProxyCamera();
        mProxyRecorder = mediaServiceProxy.getCallEngine().getProxyRecorder();

    }

    /**
     * Listeners for the dial controls. The call buttons place calls of different types on the
     * number typed into CallNumber or on the current group, and store the returned session id in
     * sCallSid.
     */
    private void initClickEvt() {

        //拨号器
        BtnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Number = CallNumber.getText().toString().replaceAll(" ", "");
                // Type 1 video call asking for CIF, whereas makeCallById asks for 720P.
                CallInfoUi mCallInfoUi = new CallInfoUi(Number, 1, 0, "CIF", 0, 0, 0);
                MyLog.i(TAG, "VideoCall()");
                sCallSid = mVideoManager.videoCall(mCallInfoUi);
                MyLog.i(TAG, "VideoCall sid=" + sCallSid);
                appendLogToUi("start video call, waiting..., sid=" + sCallSid);
            }
        });

        BtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLogToUi("stop video work");
                MyLog.i("VideoCallActivity", "BtnStop onClick");
                if (mVideoManager.checkSidIsValid(sCallSid)) {
                    // isVoipCall picks the manager that owns the session. It is cleared afterwards
                    // whether or not the session was still valid.
                    if (isVoipCall) {
                        releaseAudio(true);
                        Toast.makeText(getApplicationContext(), "点击停止Audio，finish", Toast.LENGTH_LONG).show();
                    } else {
                        releaseVideo(true);
                    }
                }
                isVoipCall = false;
            }
        });

        BtnMoniter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Number = CallNumber.getText().toString().replaceAll(" ", "");
                // Type 2 monitoring request. Its accept and confirm callbacks only play the remote
                // stream and never open the camera.
                CallInfoUi mCallInfoUi = new CallInfoUi(Number, 2, 0, "D1", 0, 0, 0);
                sCallSid = mVideoManager.videoCall(mCallInfoUi);
                appendLogToUi("start video moniter, waiting..., sid=" + sCallSid, true);
            }
        });

        mVideoUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Number = CallNumber.getText().toString().replaceAll(" ", "");
                // Type 3 upload. Its accept and confirm callbacks open the camera and recorder.
                CallInfoUi mCallInfoUi = new CallInfoUi(Number, 3, 0, "D1", 0, 0, 0);
                sCallSid = mVideoManager.videoCall(mCallInfoUi);
                appendLogToUi("start video upload, waiting..., sid=" + sCallSid, true);
            }
        });

        //多媒体组呼
        BtnGroupVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i(TAG, "BtnGroupVideo.OnClick()");
                // The group comes from the active group in GroupManager's cluster, not from the
                // text field. It is selected on the PoC side before the type 9 call is placed on
                // it.
                String groupNumber = getCurrentGroup();
                if (TextUtils.isEmpty(groupNumber)) {
                    Toast.makeText(getApplicationContext(), "当前组为空", Toast.LENGTH_LONG).show();
                    return;
                }
                pocManager.pocSelectGroup(true, groupNumber);
                MyLog.i(TAG, "groupNum=" + groupNumber);
                CallInfoUi mCallInfoUi = new CallInfoUi(groupNumber, 9, 0, "D1", 0, 1, 0);
                sCallSid = mVideoManager.videoCall(mCallInfoUi);
                appendLogToUi("start group video call, waiting..., sid=" + sCallSid, true);
            }
        });

        BtnBtruncGroupVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i(TAG, "BtnGroupVideo.OnClick()");
                // Same as the group call above, but takes the active group from a new
                // BtruncGroupCluster.
                String groupNumber = getBtruncCurrentGroup();
                if (TextUtils.isEmpty(groupNumber)) {
                    Toast.makeText(getApplicationContext(), "当前组为空", Toast.LENGTH_LONG).show();
                    return;
                }
                pocManager.pocSelectGroup(true, groupNumber);
                MyLog.i(TAG, "groupNum=" + groupNumber);
                CallInfoUi mCallInfoUi = new CallInfoUi(groupNumber, 9, 0, "D1", 0, 1, 0);
                sCallSid = mVideoManager.videoCall(mCallInfoUi);
                appendLogToUi("start group video call, waiting..., sid=" + sCallSid, true);
            }
        });

        //直接设置当前组
        BtnSetGroupNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i(TAG, "BtnSetGroupNum.OnClick()");
                appendLogToUi("BtnSetGroupNum.OnClick", true);
                String groupNum = GroupNumber.getText().toString().replaceAll(" ", "");
                if (groupNum == null) {
                    MyLog.i(TAG, "groupNum is null");
                    return;
                }

                // The group is first selected on the server through PocManager. Only when that
                // returns 1000 is it also made the active group in the local cluster.
                int retNum = pocManager.pocSelectGroup(true, groupNum);
                if (retNum != 1000) {
                    appendLogToUi("pocManager.pocSelectGroup fail, retNum=" + retNum);
                    MyLog.i(TAG, "设置当前组到服务器失败，retNum:" + retNum);
                    return;
                }
                boolean result = setCurrentGroupToContact(groupNum);
                MyLog.i(TAG, "to contact result:" + result);
                if (result) {
                    Toast.makeText(getApplicationContext(), "设置群组成功！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnBtruncSetGroupNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.i(TAG, "BtnSetGroupNum.OnClick()");
                appendLogToUi("BtnSetGroupNum.OnClick", true);
                String groupNum = GroupNumber.getText().toString().replaceAll(" ", "");
                if (groupNum == null) {
                    MyLog.i(TAG, "groupNum is null");
                    return;
                }

                int retNum = pocManager.pocSelectGroup(true, groupNum);
                if (retNum != 1000) {
                    appendLogToUi("pocManager.pocSelectGroup fail, retNum=" + retNum);
                    MyLog.i(TAG, "设置当前组到服务器失败，retNum:" + retNum);
                    return;
                }
                // Same flow as BtnSetGroupNum, but records the group in a BtruncGroupCluster.
                boolean result = setBtruncCurrentGroupToContact(groupNum);
                MyLog.i(TAG, "to contact result:" + result);
                if (result) {
                    Toast.makeText(getApplicationContext(), "设置群组成功！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //VOIP呼叫
        BtnVOIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Number = CallNumber.getText().toString().replaceAll(" ", "");
                // Type 4 goes to mAudioManager, so the events for this call arrive on
                // mAudioCallback.
                CallInfoUi mCallInfoUi = new CallInfoUi(Number, 4, 0, "720P", 0, 0, 0);
                MyLog.i(TAG, "mAudioManager.videoCall");
                sCallSid = mAudioManager.videoCall(mCallInfoUi);
                isVoipCall = true;
                appendLogToUi("start voip call, waiting..., sid=" + sCallSid, true);
            }
        });

        //切换摄像头
        BtnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns false and does nothing until a camera has been opened for a call.
                boolean ret = switchCamera();
                appendLogToUi("switchCamera, ret=" + ret + " cameraType=" + mICameraType);
                MyLog.i(TAG, "switchCamera, ret=" + ret + " cameraType=" + mICameraType);
            }
        });

        mBtnLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTxtLog.getVisibility() == View.VISIBLE) {
                    mTxtLog.setVisibility(View.GONE);
                } else {
                    mTxtLog.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 处理从Intent传入的来电
     */
    private void tryPcsIncomingCall() {

        // Turns the launch extras into an incoming call. It reads the session id, caller number,
        // type, camera, mute and confirm mode, and keeps only the first '/'-separated format id.
        // It then caches the call with the audio manager for type 4 or the video manager
        // otherwise, and shows the ringing layout (mode 2). Skipped when there is no Intent, no
        // extras, or lunchType is 1.
        Intent receiveIntent = getIntent();
        if (receiveIntent == null || lunchType == 1) {
            return;
        }

        if (receiveIntent != null) {
            Bundle bundle = receiveIntent.getExtras();

            if (bundle == null) {
                return;
            }

            incallInfoUi = new CallInfoUi();
            // Bundle.getInt returns 0 for a missing key, so absent fields read as 0.
            incallInfoUi.sid = bundle.getInt("SessionId");       //视频呼叫sid
            incallInfoUi.remoteNum = bundle.getString("CallNum");  //主叫号码
            incallInfoUi.videoType = bundle.getInt("CallType");  //呼叫类型
            incallInfoUi.cameraType = bundle.getInt("cameraType");  // 摄像头类型 在前和在后
            incallInfoUi.mute = bundle.getInt("Mute");
            incallInfoUi.confirmMode = bundle.getInt("ConfirmMode");

            callName = bundle.getString("CloudName");    //呼叫名字

            LogUtil.d("主叫信息:" + bundle.toString());

            String[] fmts = null;
            // A missing or empty Format extra leaves incallInfoUi.format as it was.
            if (!TextUtils.isEmpty(bundle.getString("Format"))) {
                fmts = bundle.getString("Format").split("/");
            }

            if (fmts != null) {
                if (fmts[0] != null) {
                    incallInfoUi.format = fmts[0];    //视频格式
                }
            }
            MyLog.i(TAG, "intent mCallInfoUi.format :  " + incallInfoUi.format);


            /**
             * 来电事件 通话信息先缓存
             */
            if (incallInfoUi.videoType == 4) {
                mAudioManager.inComingCall(incallInfoUi);
            } else {
                mVideoManager.inComingCall(incallInfoUi);
            }
            MyLog.i(TAG, "mCallInfoUi:" + incallInfoUi.toString());
            appendLogToUi("IncomingCall sid=" + incallInfoUi.sid);

            // Answering passes this copy to accept, while incallInfoUi stays as parsed and
            // supplies the videoType check.
            inComeCallInfoUi = new CallInfoUi(incallInfoUi);

            lunchType = 2;
            showVideoCallLayout(2);
        }
    }

    @Override
    protected void onStop() {
        MyLog.i(TAG, "------onStop");
        super.onStop();
    }

    //返回支持分辨率
    public Size getPreviewSize(String fmt) {
        // Linear search of the camera's formats by id. If several formats share the id, the last
        // one wins. Returns null when the list is unset or nothing matches.
        MyLog.i(TAG, "getPreviewSize fmt=" + fmt);
        if (mSupportFmt == null) {
            MyLog.i(TAG, "getPreviewSize mSupportFmt=null");
            return null;
        }
        MyLog.i(TAG, "getPreviewSize mSupportFmt=" + mSupportFmt.toString());
        appendLogToUi("getPreviewSize mSupportFmt=" + mSupportFmt.toString() + " fmtStr=" + fmt);
        Size mPreviewSize = null;
        for (Format p : mSupportFmt) {
            if (p.id.equals(fmt)) {
                mPreviewSize = new Size(p.width, p.height);
            }
        }
        return mPreviewSize;
    }

    /**
     * Stores the default display size in pixels. initSurfaceView calls it, so the drag bounds are
     * known before the first touch.
     */
    public void getScreenSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        defaultDisplay.getSize(outSize);
        screenSizeX = outSize.x;
        screenSizeY = outSize.y;
        LogUtil.d("X: " + screenSizeX + " Y: " + screenSizeY);
    }

    /**
     * XOR with 1 flips the low bit, so camera 0 becomes 1 and 1 becomes 0. Sampling and preview
     * are stopped, and the camera is reopened with the saved mCallinfo without starting the
     * recorder again. Sampling resumes only if the reopen worked.
     */
    private boolean switchCamera() {
        if (mICameraType == -1) {
            return false;
        }
        mICameraType = mICameraType ^ 1;
        mProxyRecorder.stopSamplingVideo();
        mCameraManager.stopPreview();

        boolean ret = openCameraPreviewAndRecord(mCallinfo, false);
        if (ret) {
            mProxyRecorder.restartSamplingVideo();
        }
        return ret;
    }

    /**
     * Full open used by the call callbacks, which also starts the recorder.
     */
    private boolean openCameraPreviewAndRecord(CallInfoUi callinfo) {
        return openCameraPreviewAndRecord(callinfo, true);
    }

    /**
     * Releases and reopens the camera, then configures preview and recording for the call's
     * format. A camera already chosen is kept, so a switch survives a reopen. Returns false if the
     * camera fails to open or no supported size is found; the callback callers then hang up.
     */
    private boolean openCameraPreviewAndRecord(CallInfoUi callinfo, boolean isStartRecorder) {
        if (mICameraType == -1) {
            mICameraType = callinfo.cameraType;
        }
        mCallinfo = callinfo;
        mCameraManager.release();

        // A nonzero result counts as failure, and the camera is released again.
        int cameraOpenRet = mCameraManager.open(mICameraType);
        if (cameraOpenRet != 0) //打开摄像头
        {
            mCameraManager.release();
            appendLogToUi("open camera error, ret=" + cameraOpenRet);
            Toast.makeText(getApplicationContext(), "open camera error", Toast.LENGTH_SHORT).show();
            return false;
        }
        mSupportFmt = mCameraManager.getSupportFormat();

        mCameraManager.setPreviewDisplay(mLocalFaceHolder.getSurface());       //预览显示的Surface

        LogUtil.d(callinfo.format);
        // An unsupported format falls back to D1. The change is written into callinfo, so later
        // lookups by the callbacks use the same format.
        if (getPreviewSize(callinfo.format) == null) {
            callinfo.format = "D1";
        }
        LogUtil.d(callinfo.format);
        Size previewSize = getPreviewSize(callinfo.format);
        MyLog.i(TAG, "callinfo.format: " + callinfo.format);

        if (previewSize == null) {
            appendLogToUi("get supportable size fail.");
            Toast.makeText(getApplicationContext(), "get supportable size fail.", Toast.LENGTH_SHORT).show();
            return false;
        }
        LogUtil.d("width: " + previewSize.width + " height: " + previewSize.height);
        mCameraManager.setPreviewSize(previewSize.width, previewSize.height);//设置预览大小
        mCameraManager.setDisplayOrientation(90);//竖着显示
        // The preview is rotated 90 degrees for portrait, so the record size is passed as height
        // then width: a 1280x720 preview is passed as (720, 1280).
        MediaManager.getMediaManager(0).setRcdVideoSize(previewSize.height, previewSize.width);

        mProxyRecorder.setVideoRecordDirection(Configuration.ORIENTATION_PORTRAIT);//竖着显示

        mProxyRecorder.setVideoDefaultSamplingState(true);
        mCameraManager.startPreview();//开始显示

        // Message 2 resizes the local view to the preview's proportions on the main thread and
        // also starts the player.
        Message mAcceptedmessage = new Message();
        mAcceptedmessage.what = 2;
        mAcceptedmessage.arg1 = previewSize.width;
        mAcceptedmessage.arg2 = previewSize.height;

        mHandler.sendMessage(mAcceptedmessage);


        MediaManager.getMediaManager(0).setRecorderSurfaceView(mLocalFace);

        // switchCamera passes false here, because the recorder is already running and only
        // sampling is restarted.
        if (isStartRecorder) {
            MediaManager.getMediaManager(0).startRecorder();            //开始录制
        }
        return true;
    }

    /**
     * Fits a view to a width by height video shown in portrait. The view keeps its current height,
     * which is matched to the video width, and its new width is the video height times that ratio.
     * Remote example: view 1920 high, video 1280x720, ratio 1.5, width round(720*1.5)=1080,
     * centred. Local example: view 300 high, same video, ratio 0.234375, width ceil(168.75)=169,
     * placed at the last dragged position.
     */
    private void setSurfaceViewSize(int width, int height, boolean isLocal) {

        if (isLocal) {
            // Casting to float first keeps integer division from truncating the ratio.
            float wLocalRatio = (float) mLocalFace.getHeight() / width;
            int mLocalWidth = (int) Math.ceil(height * wLocalRatio);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mLocalWidth, mLocalFace.getHeight());
            layoutParams.leftMargin = positionX;
            layoutParams.topMargin = positionY;
            mLocalFace.setLayoutParams(layoutParams);
        } else {
            float wRemoteRatio = (float) mRemoteFace.getHeight() / width;
            //     按比例缩放视频
            int mRemoteWidth = Math.round(height * wRemoteRatio);
            LogUtil.d(mRemoteFace.getWidth() + " :w  H:" + mRemoteFace.getHeight() + "  wRemoteRatio: " + wRemoteRatio + " mRemoteWidth: " + mRemoteWidth);
            LogUtil.d(height * wRemoteRatio + "");
            LogUtil.d((float) height + "");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mRemoteWidth, mRemoteFace.getHeight());
            layoutParams.gravity = Gravity.CENTER;
            mRemoteFace.setLayoutParams(layoutParams);

        }
    }

    /**
     * Attaches the index 0 player to the remote view and starts it. Called for monitor and group
     * calls and after every resize message.
     */
    private void playRemoteVideo() {
        MediaManager.getMediaManager(0).setPlayerSurfaceView(mRemoteFace);
        MediaManager.getMediaManager(0).startPlayer();
    }

    /**
     * Close path with a reason. It hangs up if asked, releases the SDK session with the reason,
     * stops and releases index 0 media and the camera, then clears the session id and the camera
     * choice.
     */
    private void releaseVideo(boolean isHangup, int reason) {
        MyLog.i(TAG, "releaseVideo isHangup=" + isHangup);
        if (isHangup) {
            mVideoManager.hangup(sCallSid);
            MyLog.i(TAG, "releaseVideo hangup");
        }
        mVideoManager.releaseSession(sCallSid, reason);

        MediaManager.getMediaManager(0).stop();
        MyLog.i(TAG, "releaseVideo media stop");
        MediaManager.getMediaManager(0).release();
        MyLog.i(TAG, "releaseVideo media release");
        mCameraManager.release();
        if (sCallSid != -1) {
            sCallSid = -1;
        }
        mICameraType = -1;
    }

    /**
     * Same teardown without releaseSession. Used with hangup set when opening the camera fails,
     * and by the stop listener.
     */
    private void releaseVideo(boolean isHangup) {
        MyLog.i(TAG, "releaseVideo isHangup=" + isHangup);
        if (isHangup) {
            mVideoManager.hangup(sCallSid);
            MyLog.i("VideoCallActivity", "releaseVideo hangup");
        }
        MediaManager.getMediaManager(0).stop();
        MyLog.i(TAG, "releaseVideo media stop");
        MediaManager.getMediaManager(0).release();
        MyLog.i(TAG, "releaseVideo media release");
        mCameraManager.release();
        if (sCallSid != -1) {
            sCallSid = -1;
        }
        mICameraType = -1;
    }

    private void openAudioPlayerAndRecorder() {
        MediaManager.getMediaManager(3).startPlayer();
        MediaManager.getMediaManager(3).startRecorder();
    }

    /**
     * Voice teardown on index 3 media. The camera is not touched and mICameraType is left as it
     * is.
     */
    private void releaseAudio(boolean isHangup, int reason) {
        MyLog.i(TAG, "releaseAudio isHangup=" + isHangup);
        if (isHangup) {
            mAudioManager.hangup(sCallSid);
            MyLog.i("VideoCallActivity", "releaseAudio hangup");
        }
        mAudioManager.releaseSession(sCallSid, reason);
        MediaManager.getMediaManager(3).stop();
        MyLog.i(TAG, "releaseAudio media stop");
        MediaManager.getMediaManager(3).release();
        MyLog.i(TAG, "releaseAudio media release");
        if (sCallSid != -1) {
            sCallSid = -1;
        }
    }

    /**
     * Voice teardown without releaseSession, used by the stop actions.
     */
    private void releaseAudio(boolean isHangup) {
        MyLog.i(TAG, "releaseAudio isHangup=" + isHangup);
        if (isHangup) {
            mAudioManager.hangup(sCallSid);
            MyLog.i(TAG, "releaseAudio hangup");
        }
        MediaManager.getMediaManager(3).stop();
        MyLog.i(TAG, "releaseAudio media stop");

        MediaManager.getMediaManager(3).release();
        MyLog.i(TAG, "releaseAudio media release");
        if (sCallSid != -1) {
            sCallSid = -1;
        }
    }

    /**
     * Logs the message and posts it to the main-thread handler.
     *
     * @param msg the message to log
     */
    public void appendLogToUi(String msg) {
        // The message is logged here and then logged again by the main-thread handler, because the
        // posted message uses isClear true.
        LogUtil.d(msg);
        appendLogToUi(msg, true);
    }

    /**
     * isClear true posts what 0, which the handler logs; false posts what 1, which the handler
     * ignores. Message.obtain reuses a pooled message.
     */
    public void appendLogToUi(String msg, boolean isClear) {
        Message message = Message.obtain();
        int arg;
        if (isClear) {
            arg = 0;
        } else {
            arg = 1;
        }
        message.what = arg;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Bound to the main looper, so posts made from SDK callback threads are handled on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtil.d(msg.obj + "");
            }
        }
    };


    /**
     * 设置群组到联系人
     */
    public boolean setBtruncCurrentGroupToContact(String groupNumber) {
        // Finds the cluster that contains the group and marks the group active in it. Returns
        // false when no cluster contains the group, otherwise whatever setActiveGroup reports.
        GroupCluster groupCluster = new BtruncGroupCluster();
        GroupsClusterItem groupsClusterItem = groupCluster.queryClusterWithGroup(groupNumber, true);

        if (groupsClusterItem == null) {
            MyLog.i(TAG, "groupsClusterItem is null");
            return false;
        }
        boolean ret = groupCluster.setActiveGroup(groupsClusterItem.getGroupsClusterNumber(), groupNumber);
        return ret;
    }

    /**
     * 设置群组到联系人
     */
    public boolean setCurrentGroupToContact(String groupNumber) {
        // Same lookup and activation on a plain GroupCluster.
        GroupCluster groupCluster = new GroupCluster();
        GroupsClusterItem groupsClusterItem = groupCluster.queryClusterWithGroup(groupNumber, true);

        if (groupsClusterItem == null) {
            MyLog.i(TAG, "groupsClusterItem is null");
            return false;
        }
        boolean ret = groupCluster.setActiveGroup(groupsClusterItem.getGroupsClusterNumber(), groupNumber);
        return ret;
    }

    /**
     * 获取当前组
     */
    public String getCurrentGroup() {
        MyLog.i(TAG, "getCurrentGroup");
        // Reads the active group from the GroupManager cluster. Returns null if there is no
        // cluster or no active group.
        GroupCluster groupCluster = GroupManager.getInstance().getGroupCluster();
        if (groupCluster == null) {
            return null;
        }
        GroupItem groupItem = groupCluster.queryActiveGroup();
        if (groupItem == null) {
            return null;
        }
        String number = groupItem.getGroupNumber();
        return number;
    }

    /**
     * 搜索当前组
     */
    public String getBtruncCurrentGroup() {
        MyLog.i(TAG, "getCurrentGroup");
        // Uses a new BtruncGroupCluster and returns null when it has no active group.
        GroupCluster groupCluster = new BtruncGroupCluster();
        GroupItem groupItem = groupCluster.queryActiveGroup();
        if (groupItem == null) {
            return null;
        }
        String number = groupItem.getGroupNumber();
        return number;
    }


}
