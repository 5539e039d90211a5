/*
 * Exposes video-call control to remote clients over Binder and relays call state back to them.
 * Each guarded remote call checks the VIDEO_MANAGER permission on the caller's thread, then packs
 * its arguments into a Message for one handler, so engine work and listener bookkeeping run in
 * posting order on a single thread. The engine reports call updates and errors through that same
 * handler, using codes registered in the constructor. Listener registrations are kept per call
 * type as Records holding the listener, its binder and a death recipient; a dead client's binder
 * is routed back through the handler and removed from every list. A call update is either
 * broadcast as an incoming-call intent or dispatched to the registered listeners, depending on
 * whether that call type's list has reached its capacity.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.api.media.IMediaListener;
import lte.trunk.ecomm.api.media.IRecorderStateListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.api.video.IVideoCallStateListener;
import lte.trunk.ecomm.api.video.IVideoInterface;
import lte.trunk.ecomm.api.video.VideoCallInfo;
import lte.trunk.ecomm.callservice.logic.engine.VideoEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaCallBackManager;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.video.utils.ListUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Most methods return as soon as their request is queued, so their return values say nothing about
 * whether the engine succeeded; failures reach clients later through onNotifyProcessEvent.
 */
public class VideoImpl extends IVideoInterface.Stub
{
    private static final String TAG = "VideoImpl";

    /**
     * Maps call type to its listener list. Only the keys put in the constructor (3 and 2) exist,
     * so registrations, unregistrations and error reports for any other call type are logged and
     * dropped.
     */
    private SparseArray<RecordList> mListenerListMaps = new SparseArray<>();

    /**
     * Call type of the most recent startVideoCall, set on the binder thread before the start is
     * queued. handleVideoCallError picks its listener list by this value; until a call is started
     * it stays 0, which has no list.
     */
    private int mCurCallType;

    /**
     * Shared by every Record's death recipient. It only posts the dead binder to the handler, so
     * list removal happens on the handler thread rather than on the thread that reports the death.
     */
    private ClientDeathRecipient.BinderRecipientCallBack mBinderCallBack =
        new ClientDeathRecipient.BinderRecipientCallBack()
    {
        public void binderDied(IBinder binder)
        {
            ClassUtil.log(VideoImpl.this, "binderDied", "binder");
            // The binder travels as msg.obj; handleVideoCallBinderDied matches records against it
            // by reference.
            mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_BINDER_DEAD, binder)
                    .sendToTarget();
        }
    };

    private VideoEngine mVideoEngine = null;
    
    private MediaCallBackManager mMediaCallBackManager = null;
    
    private Context mContext = null;
    
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object. Every queued client request and engine callback runs there in posting order, which
     * keeps all listener-list changes on that one thread.
     */
    private Handler mVideoCallHandler = new MainHandler(this);

    /**
     * Message codes for the handler. Most values below 200 are posted by the binder methods of
     * this class; 203 and 204 are handed to the engine for updates and failures, and 205 to 207
     * drive listener bookkeeping.
     */
    private class VideoCallEvent
    {
        /**
         * 视频调度启动
         */
        public static final int V_CALL_START_VIDEO_CALL = 0;
        
        /**
         * 发起视频调度通道建立会话
         */
        public static final int V_CALL_ACCEPT = 1;
        
        /**
         * 终止会话结束视频调度
         */
        public static final int V_CALL_HUNGUP = 2;
        
        /**
         * 拒绝视频调度会话建立
         */
        public static final int V_CALL_REJECT = 3;
        
        /**
         * 话筒静音请求
         */
        public static final int V_CALL_SET_MICRO_MUTE = 4;
        
        /**
         * 扬声器状态设置请求
         */
        public static final int V_CALL_SET_SPEAKER_STATUS = 5;
        
        /**
         * 发送监控摄像机PTZ命令
         */
        public static final int V_CALL_SEND_PTZ_COMMOND = 6;
        
        /**
         * 设置远端显示画面
         */
        public static final int V_CALL_REMOTE_VIEW = 7;
        
        /**
         * 设置本地显示画面
         */
        public static final int V_CALL_LOCAL_VIEW = 8;
        
        /**
         * 切换摄像机
         */
        public static final int V_CALL_SWITCH_CAMERA = 9;
        
        /**
         * 动态绑定显示面
         */
        public static final int V_CALL_RESET_DISPLAY_SURFACE = 10;
        
        /**
         * 暂停远端视频画面渲染
         */
        public static final int V_CALL_STOP_RENDERING = 13;
        
        /**
         * 启动远端视频画面渲染
         */
        public static final int V_CALL_START_RENDERING = 14;
        
        /**
         * 启动视频播放器
         */
        public static final int V_CALL_START_PLAYER = 15;
        
        /**
         * 启动视频录像机
         */
        public static final int V_CALL_START_RECODER = 16;
        
        /**
         * 启动视频采样
         */
        public static final int V_CALL_START_SAMPLING = 17;
        
        /**
         * 终止视频采样
         */
        public static final int V_CALL_STOP_SAMPLING = 18;
        
        /**
         * 设置录制分辨率
         */
        public static final int P_CALL_SET_RCD_SIZE = 19;
        
        /**
         * 旋转录制角度
         */
        public static final int P_CALL_SET_DIRECTION = 20;
        
        /**
         * 录像后台模式
         */
        public static final int P_CALL_RECORD_BACKGROUD = 21;
        
        /**
         * 停止来电铃声
         */
        public static final int P_CALL_STOP_INCOMINGRING = 22;
        
        /**
         * 重启AMBA
         */
        public static final int P_CALL_RESET_AMBA = 23;
        
        /**
         * Given to the engine in the constructor as the code for call-state updates, which
         * handleVideoCallUpdate turns into a VideoCallInfo.
         */
        public static final int V_CALL_UPDATE = 203;
        
        public static final int V_CALL_VIDEO_SIZE_CHANGED = 11;
        
        /**
         * Given to the engine as the code for call errors; the message is converted, and its arg1
         * and arg2 are read as event and reason.
         */
        public static final int V_CALL_FAIL = 204;
        
        public static final int V_CALL_LISTENER_REGIST = 205;
        
        public static final int V_CALL_LISTENER_UNREGIST = 206;

        /**
         * 客户端进程退出 注销监听器
         */
        public static final int V_CALL_BINDER_DEAD = 207;

        /**
         * 设置监控摄像头云台名称
         */
        public static final int V_CALL_SET_CLOUD_NAME = 24;

    }

    /**
     * The capacities only decide when an incoming call is broadcast instead of dispatched (see
     * RecordList.isFull); insertion never checks them. For example, in channel mode type 2 allows
     * 1 listener, otherwise 2. Registering the handler with the engine makes updates and errors
     * arrive on the same queue as client requests.
     */
    public VideoImpl(Context context, VideoEngine engine)
    {
        mContext = context;
        mVideoEngine = engine;
        mListenerListMaps.put(3, 
                new RecordList(1));
        mListenerListMaps.put(2, 
                new RecordList(PlatformOperator.isChannelMode() ? 1 : 2));
        mVideoEngine.registVideoCallUpdate(mVideoCallHandler, VideoCallEvent.V_CALL_UPDATE, null);
        mVideoEngine.registVideoCallError(mVideoCallHandler, VideoCallEvent.V_CALL_FAIL, null);
    }

    /**
     * 权限校验
     * 
     * @param tag
     *            api名字
     */
    private void checkPermission(String tag)
    {
        // Called first in each guarded method, on the binder thread, before any message is queued;
        // the API name tells which call was checked.
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.VIDEO_MANAGER", tag);
    }
    
    /**
     * Must be set before any Dfx, video-size, recorder-state or link-state listener method is
     * called, because those methods use mMediaCallBackManager directly and it starts as null.
     */
    public void setMediaCallBackManager(MediaCallBackManager callBackManager)
    {
        mMediaCallBackManager = callBackManager;
    }

    /**
     * Stores the call type at once, so a failure reported later goes to the matching listener
     * list, then queues the number, type and camera flag in a Bundle under the keys
     * handleVideoCallStart reads. The 0 returned only means the request was queued.
     */
    @Override
    public int startVideoCall(String number, int vdoType, int funcCallFlag) throws RemoteException
    {
        MyLog.i(TAG, "[SP_KPI][VideoImpl]startVideoCall type:" + vdoType);
        checkPermission("startVideoCall");
        mCurCallType = vdoType;
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putInt("callType", vdoType);
        data.putInt("cameraType", funcCallFlag);
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_START_VIDEO_CALL, data).sendToTarget();       
        return 0;
    }

    /**
     * Like reject and hangup, returns 0 once queued; if the engine later returns anything other
     * than 1000, listeners of the current call type get event 3 with that code.
     */
    @Override
    public int accept() throws RemoteException
    {
        checkPermission("accept");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_ACCEPT).sendToTarget();
        return 0;
    }

    @Override
    public int reject() throws RemoteException
    {
        checkPermission("reject");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_REJECT).sendToTarget();
        return 0;
    }

    @Override
    public int hangup() throws RemoteException
    {
        checkPermission("hangup");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_HUNGUP).sendToTarget();
        return 0;
    }

    /**
     * Shares V_CALL_SET_MICRO_MUTE with setMicroMute. The handler tells the two apart by payload:
     * a bare Boolean here, an Object[] of call type and flag there. It then calls the matching
     * engine overload. The true returned only means the request was queued.
     */
    @Override
    public boolean setMute(boolean isMute) throws RemoteException
    {
        checkPermission("setMute");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SET_MICRO_MUTE,
                isMute).sendToTarget();
        return true;
    }

    @Override
    public boolean setMicroMute(int callType, boolean isMute) throws RemoteException
    {
        checkPermission("setMicroMute");
        // Packed as {Integer, Boolean}, the exact shape handleVideoCallSetMicroMute checks before
        // calling the two-argument engine method.
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SET_MICRO_MUTE,
                new Object[]{callType, isMute}).sendToTarget();
        return true;
    }

    @Override
    public void setSpeakerMute(boolean isSpeakerOn) throws RemoteException
    {
        // The flag is passed unchanged to the engine's setSpeakerMute on the handler thread.
        checkPermission("setSpeakerStatus");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SET_SPEAKER_STATUS,
                isSpeakerOn).sendToTarget();
    }

    /**
     * Registered directly on the binder thread with the media callback manager rather than through
     * the handler, with 3 as the second argument alongside the caller's video type.
     */
    @Override
    public void registerDfxListener(int vdoType, IMediaListener listener) throws RemoteException
    {
        checkPermission("registerDfxListener");        
        mMediaCallBackManager.registerMediaDtfListener(listener, 3, 
                vdoType);
    }


    @Override
    public void unRegisterDfxListener(int vdoType, IMediaListener listener) throws RemoteException
    {
        checkPermission("unRegisterDfxListener");       
        mMediaCallBackManager.unRegisterMediaDtfListener(listener, 
                3, vdoType);
    }

    /**
     * This method and the other video-size, recorder-state and link-state methods forward straight
     * to the media callback manager on the calling thread, so they are not ordered with the queued
     * requests.
     */
    @Override
    public void registerVideoSizeChangedListener(IVideoSizeChangedListener listener, int callType)
            throws RemoteException
    {
        checkPermission("registerVideoSizeChangedListener");
        mMediaCallBackManager.registerVideoSizeChangedListener(callType, listener);
    }

    @Override
    public void unRegisterVideoSizeChangedListener(IVideoSizeChangedListener listener, int callType)
            throws RemoteException
    {
        checkPermission("unRegisterVideoSizeChangedListener");
        mMediaCallBackManager.unRegisterVideoSizeChangedListener(callType, listener);
    }

    @Override
    public void registerRecoderStateListener(IRecorderStateListener listener, int callType)
            throws RemoteException
    {
        checkPermission("registerRecoderStateListener");
        mMediaCallBackManager.registerRecorderInfoListener(callType, listener);
    }

    @Override
    public void unRegisterRecoderStateListener(IRecorderStateListener listener, int callType)
            throws RemoteException
    {
        checkPermission("unRegisterRecoderStateListener");
        mMediaCallBackManager.unRegisterRecorderInfoListener(callType, listener);
    }

    @Override
    public void registerLinkStateChangedListener(ILinkStateChangedListener listener, int callType) throws RemoteException
    {
        checkPermission("registerLinkStateChangedListener");
        mMediaCallBackManager.registerLinkStateChangedListener(callType, listener);
    }

    @Override
    public void unRegisterLinkStateChangedListener(ILinkStateChangedListener listener, int callType) throws RemoteException
    {
        checkPermission("unRegisterLinkStateChangedListener");
        mMediaCallBackManager.unRegisterLinkStateChangedListener(callType, listener);
    }

    @Override
    public void sendVideoSurveillancePTZ(int cmdID) throws RemoteException
    {
        checkPermission("sendVideoSurveillancePTZ");
        // The command id is boxed as an Integer, which the handler casts back before calling the
        // engine.
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SEND_PTZ_COMMOND,
                cmdID).sendToTarget();
    }

    @Override
    public void setRemoteView(Surface remoteFace) throws RemoteException
    {
        checkPermission("setRemoteView");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_REMOTE_VIEW,
                remoteFace).sendToTarget();
    }

    @Override
    public void setLocalView(Surface localFace) throws RemoteException
    {
        checkPermission("setLocalView");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_LOCAL_VIEW,
                localFace).sendToTarget();
    }

    @Override
    public void switchCamera() throws RemoteException
    {
        checkPermission("switchCamera");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SWITCH_CAMERA).sendToTarget();
    }

    /**
     * The call type travels in arg1 and the listener in obj. A null listener is still queued; the
     * handler logs it and drops it.
     */
    @Override
    public void registerListener(int callType, IVideoCallStateListener listener)
            throws RemoteException
    {
        checkPermission("registerListener");

        MyLog.i(TAG, "registerListener()" + (null != listener));
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_LISTENER_REGIST, callType, 0, listener)
                .sendToTarget();
    }

    /**
     * Matching on the handler thread is by the listener's binder plus call type, not by the
     * listener object itself.
     */
    @Override
    public void unRegisterListener(int callType, IVideoCallStateListener listener)
            throws RemoteException
    {
        checkPermission("unRegisterListener");

        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_LISTENER_UNREGIST,
                callType, 0, listener).sendToTarget();
    }
    
    /**
     * The handler ignores the request unless the payload is a Surface, so a null surface from the
     * client resets nothing.
     */
    @Override
    public void resetDisplaySurface(Surface remoteFace) throws RemoteException
    {
        checkPermission("resetDisplaySurface");
        MyLog.i(TAG, "------resetDisplaySurface");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_RESET_DISPLAY_SURFACE,
                remoteFace).sendToTarget();
    }

    @Override
    public void stopRendering() throws RemoteException
    {
        checkPermission("stopRendering");
        MyLog.i(TAG, "------stopRendering");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_STOP_RENDERING).sendToTarget();
    }
    
    @Override
    public void startRendering() throws RemoteException
    {
        checkPermission("startRendering");
        MyLog.i(TAG, "------startRendering");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_START_RENDERING).sendToTarget();
    }

    @Override
    public void startPlayer() throws RemoteException
    {
        checkPermission("startPlayer");
        MyLog.i(TAG, "------startPlayer");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_START_PLAYER).sendToTarget();
    }
    
    @Override
    public void startRecorder() throws RemoteException
    {
        checkPermission("startRecorder");
        MyLog.i(TAG, "------startRecorder");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_START_RECODER).sendToTarget();
    }

    /**
     * Returns true once the request is queued, whatever the engine later does with it.
     */
    @Override
    public boolean startSamplingVideo() throws RemoteException
    {
        checkPermission("startSamplingVideo");
        MyLog.i(TAG, "------startSamplingVideo");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_START_SAMPLING).sendToTarget();
        return true;
    }

    @Override
    public boolean stopSamplingVideo() throws RemoteException
    {
        checkPermission("startSamplingVideo");
        MyLog.i(TAG, "------startSamplingVideo");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_STOP_SAMPLING).sendToTarget();
        return true;
    }
    
    /**
     * Width and height are packed in a Bundle under the keys the P_CALL_SET_RCD_SIZE case reads
     * back; a missing key would read as 0.
     */
    @Override
    public void setRcdVideoSize(int width, int height) throws RemoteException
    {
        checkPermission("setRcdVideoSize");
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        mVideoCallHandler.obtainMessage(VideoCallEvent.P_CALL_SET_RCD_SIZE, bundle).sendToTarget();
    }

    @Override
    public void setVideoRecordDirection(int direction) throws RemoteException
    {
        checkPermission("setVideoRecordDirection");
        mVideoCallHandler.obtainMessage(VideoCallEvent.P_CALL_SET_DIRECTION,
                direction).sendToTarget();
    }

    /**
     * Returns true as soon as the flag is queued.
     */
    @Override
    public boolean setRecordOnBackgroundFlag(boolean isRecord) throws RemoteException
    {
        checkPermission("setRecordOnBackgroundFlag");
        mVideoCallHandler.obtainMessage(VideoCallEvent.P_CALL_RECORD_BACKGROUD,
                isRecord).sendToTarget();
        return true;
    }

    @Override
    public void stopIncomingRing() throws RemoteException
    {
        checkPermission("stopIncomingRing");
        mVideoCallHandler.obtainMessage(VideoCallEvent.P_CALL_STOP_INCOMINGRING)
            .sendToTarget();
    }

    @Override
    public void resetAmba() throws RemoteException
    {
        checkPermission("resetAmba");
        MyLog.i(TAG, "resetAmba");
        mVideoCallHandler.obtainMessage(VideoCallEvent.P_CALL_RESET_AMBA).sendToTarget();
    }

    /**
     * Answered synchronously from the engine on the binder thread instead of through the handler.
     */
    @Override
    public boolean hasRegister() throws RemoteException
    {
        return mVideoEngine.hasRegister();
    }

    /**
     * Runs on the handler's thread for both client requests and engine callbacks. Casts assume the
     * payload types posted by the matching binder method, and codes with no case are ignored.
     */
    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case VideoCallEvent.V_CALL_UPDATE:
                handleVideoCallUpdate(msg);
                break;
            case VideoCallEvent.V_CALL_FAIL:
                // The raw failure message is first converted; the result is expected to be a
                // Message whose arg1 and arg2 carry the event and reason.
                Message convertMessage = (Message) MsgToObjUtils.covertMessageToObj(msg);
                handleVideoCallError(convertMessage.arg1, convertMessage.arg2);
                break;
            case VideoCallEvent.V_CALL_START_VIDEO_CALL:
                handleVideoCallStart(msg);
                break;
            case VideoCallEvent.V_CALL_ACCEPT:
                handleVideoCallAccept();
                break;
            case VideoCallEvent.V_CALL_HUNGUP:
                handleVideoCallHangup();
                break;
            case VideoCallEvent.V_CALL_REJECT:
                handleVideoCallReject();
                break;
            case VideoCallEvent.V_CALL_SET_MICRO_MUTE:
                handleVideoCallSetMicroMute(msg);
                break;
            case VideoCallEvent.V_CALL_SET_SPEAKER_STATUS:
                mVideoEngine.setSpeakerMute((Boolean) msg.obj);
                break;
            case VideoCallEvent.V_CALL_SEND_PTZ_COMMOND:
                mVideoEngine.sendVideoSurveillancePTZ((Integer) msg.obj);
                break;
            case VideoCallEvent.V_CALL_REMOTE_VIEW:
            {
                mVideoEngine.setRemoteView((Surface)msg.obj);
                break;
            }
            case VideoCallEvent.V_CALL_LOCAL_VIEW:
                mVideoEngine.setLocalView((Surface)msg.obj);
                break;
            case VideoCallEvent.V_CALL_SWITCH_CAMERA:
                mVideoEngine.switchCamera();
                break;
            case VideoCallEvent.V_CALL_LISTENER_REGIST:
            {
                handleVideoCallListenerRegister(msg);
                break;
            }
            case VideoCallEvent.V_CALL_LISTENER_UNREGIST:
            {
                handleVideoCallListenerUnRegister(msg);
                break;
            }
            case VideoCallEvent.V_CALL_BINDER_DEAD:
            {
                handleVideoCallBinderDied(msg);
                break;
            }
            case VideoCallEvent.V_CALL_RESET_DISPLAY_SURFACE:
            {
                // Checked because a client may pass a null Surface; null is not an instance, so
                // nothing is reset.
                if(msg.obj instanceof Surface)
                {
                    mVideoEngine.resetDisplaySurface((Surface)msg.obj);
                }
                break;
            }
            case VideoCallEvent.V_CALL_VIDEO_SIZE_CHANGED:
            {
                break;
            }
            case VideoCallEvent.V_CALL_STOP_RENDERING:
            {
                mVideoEngine.stopRendering();
                break;
            }
            case VideoCallEvent.V_CALL_START_RENDERING:
            {
                mVideoEngine.startRendering();
                break;
            }
            case VideoCallEvent.V_CALL_START_PLAYER:
            {
                mVideoEngine.startPlayer();
                break;
            }
            case VideoCallEvent.V_CALL_START_RECODER:
            {
                mVideoEngine.startRecoeder();
                break;
            }
            case VideoCallEvent.V_CALL_START_SAMPLING:
            {
                mVideoEngine.startSampling();
                break;
            }
            case VideoCallEvent.V_CALL_STOP_SAMPLING:
            {
                mVideoEngine.stopSampling();
                break;
            }
            case VideoCallEvent.P_CALL_SET_RCD_SIZE:
            {
                // Keys must match those used in setRcdVideoSize.
                Bundle bundle = (Bundle)msg.obj;
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                mVideoEngine.setRcdVideoSize(width, height);
                break;
            }
            case VideoCallEvent.P_CALL_SET_DIRECTION:
            {
                mVideoEngine.setVideoRecordDirection((Integer)msg.obj);
                break;
            }
            case VideoCallEvent.P_CALL_RECORD_BACKGROUD:
            {
                mVideoEngine.setRecordOnBackgroundFlag((Boolean)msg.obj); 
                break;
            }
           
            case VideoCallEvent.P_CALL_RESET_AMBA:
                mVideoEngine.resetAmba();
                break;
            case VideoCallEvent.P_CALL_STOP_INCOMINGRING:
                mVideoEngine.stopIncomingRing();
                break;
            case VideoCallEvent.V_CALL_SET_CLOUD_NAME:
            {
                // setCloudName forwards whatever Bundle the client gave, including null; anything
                // that is not a Bundle is only logged.
                if(msg.obj instanceof Bundle)
                {
                    mVideoEngine.setCloudName((Bundle)msg.obj);
                }
                else
                {
                    MyLog.i(TAG,"handleMessage V_CALL_SET_CLOUD_NAME error");
                }
                break;
            }
            
            
        }
    }

    /**
     * Walks every call type's list and uses each key as the call type to match, so a client
     * registered for several types is removed from all of them, and each matching record's death
     * link is cut.
     */
    private void handleVideoCallBinderDied(Message msg)
    {
        final IBinder binder = (IBinder)msg.obj;
        ListUtil.forEach(mListenerListMaps, new ListUtil.SparseAction<Integer, RecordList>()
        {
            @Override
            public void doSomething(Integer key, RecordList value, int index)
            {
                removeListenerFromList(value.getList(), key.intValue(), binder);
            }
        });
    }

    /**
     * A null listener, or a call type without a list (anything but 2 and 3), is logged and
     * ignored; the client is not told.
     */
    private void handleVideoCallListenerRegister(Message msg)
    {
        IVideoCallStateListener listener = (IVideoCallStateListener)msg.obj;
        int callType = msg.arg1;

        if (null == listener)
        {
            MyLog.e(TAG, "handleVideoCallListenerRegister error: listener is null");
            return;
        }

        RecordList recordList = mListenerListMaps.get(callType);
        if (recordList == null)
        {
            MyLog.e(TAG, "handleVideoCallListenerRegister error: recordList is null");
            return;
        }
        insertListenerToList(recordList.getList(), callType, listener);

    }

    /**
     * Keeps at most one Record per binder and call type. A repeat registration replaces only
     * mListener and keeps the existing death link, so linkToDeath runs once per record. Capacity
     * is not checked here, so a list can grow past its full count.
     */
    private void insertListenerToList(List<Record> lists, int callType, IVideoCallStateListener listener)
    {
        Record aRecord = findListenerInList(lists, callType, listener);
        if (null == aRecord)
        {
            aRecord = new Record();
            aRecord.mBinder = listener.asBinder();
            aRecord.mListener = listener;
            aRecord.mCdr = new ClientDeathRecipient(listener.asBinder(), mBinderCallBack);
            aRecord.callType = callType;
            try
            {
                // If the client is already dead, linkToDeath throws; the trace is printed and the
                // record is still added.
                aRecord.mBinder.linkToDeath(aRecord.mCdr, 0);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            lists.add(aRecord);
            ClassUtil.log(this, "insertListenerToList", "callType = " + callType);
        }
        else
        {

            aRecord.mListener = listener;
            ClassUtil.log(this, "insertListenerToList update", "callType = " + callType);

        }
    }

    /**
     * Compares binders by reference and returns the first record matching both call type and
     * binder, or null when none matches.
     */
    private Record findListenerInList(List<Record> lists, int callType, IVideoCallStateListener listener)
    {
        Record nRecord = null;
        for (Record record : lists)
        {
            if ((record.callType == callType) && (record.mBinder == listener.asBinder()))
            {
                nRecord = record;
                return nRecord;
            }
        }
        return nRecord;

    }

    /**
     * A null listener returns silently here, unlike registration, which logs it.
     */
    private void handleVideoCallListenerUnRegister(Message msg)
    {
        IVideoCallStateListener listener = (IVideoCallStateListener)msg.obj;
        int callType = msg.arg1;
        if (null == listener)
        {
            return;
        }
        RecordList recordList = mListenerListMaps.get(callType);
        if (recordList == null)
        {
            MyLog.e(TAG, "handleVideoCallListenerUnRegister error: recordList is null");
            return;
        }
        removeListenerFromList(recordList.getList(), callType, listener.asBinder());

    }

    /**
     * The filter unlinks each matching record before accepting it, so a record leaving the list no
     * longer reports its binder's death.
     */
    private void removeListenerFromList(List<Record> recordLists, final int callType, final IBinder binder)
    {
        ListUtil.remove(recordLists, new ListUtil.IFilter<Record>()
        {
            @Override
            public boolean filter(Record item)
            {
                if ((item.callType == callType) && (item.mBinder == binder))
                {
                    item.mBinder.unlinkToDeath(item.mCdr, 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Converts the message to a VideoCallInfo once, then decides separately for each call type
     * key. For a type with no video business, listeners hear only an empty info, which is how a
     * disconnect reaches them. For a type with business, a ringing call of that type is broadcast
     * while the list is below capacity; otherwise the info goes to every listener.
     */
    @SuppressLint("WrongConstant")
    private void handleVideoCallUpdate(final Message msg)
    {
        MyLog.i(TAG, "handleVideoCallUpdate()");
        final VideoCallInfo videoCallInfo = (VideoCallInfo)MsgToObjUtils.covertMessageToObj(msg);
        if (null == videoCallInfo)
        {
            return;
        }
        ListUtil.forEach(mListenerListMaps, new ListUtil.SparseAction<Integer, RecordList>()
        {

            @Override
            public void doSomething(Integer key, RecordList value, int index)
            {
                boolean hasVideoBusinessByType = CallInfoUtils.hasVideoBusinessByType(videoCallInfo, key);
                List<Record> recordList = value.getList();
                MyLog.i(TAG, "handleVideoCallUpdate size = " + ListUtil.size(recordList) + ", hasVideoBusinessByType = "
                        + hasVideoBusinessByType);
                // For example, if the info carries no business for type 3 and is empty, type 3's
                // non-empty list receives it as a disconnect; if it is not empty, only the log
                // line is written.
                if (!hasVideoBusinessByType)
                {
                    if (!ListUtil.isEmpty(recordList) && CallInfoUtils.isCallInfoEmpty(videoCallInfo))
                    {
                        MyLog.i(
                                TAG,
                                "dispatch videoinfo disconnected :"
                                        + CallInfoUtils.convertVideoCallInfoToSafe(videoCallInfo));
                        handleDispatchVideoCallInfo(value, videoCallInfo);
                    }
                    else
                    {
                        MyLog.i(TAG, "videocallInfo is null, and listener is null, dispatch key:" + key);
                    }
                    // Ends handling for this key only; forEach continues with the next call type.
                    return;
                }
                ClassUtil.log(VideoImpl.this, "handleVideoCallUpdate", recordList);
                // Incoming call with free listener slots: broadcast instead of dispatching to listeners
                if (!value.isFull() && CallInfoUtils.isAssignType(videoCallInfo.getRingingCall(), key))
                {
                    MyLog.i(TAG,
                        "send incoming call:" + CallInfoUtils.convertVideoCallInfoToSafe(videoCallInfo));
                    // For example, outside channel mode type 2 holds up to 2 listeners: with one
                    // registered, a ringing type-2 call is broadcast; with two, it is dispatched
                    // to both. Receivers need the CALL_INCOMING permission, and the extra is a
                    // second conversion of the same message rather than videoCallInfo.
                    Intent pIntent = new Intent("lte.trunk.ecomm.action.VIDEO_CALL");
                    pIntent.addFlags(16777216);
                    pIntent.putExtra("extra", (VideoCallInfo)MsgToObjUtils.covertMessageToObj(msg));
                    mContext.sendBroadcast(pIntent, "lte.trunk.permission.CALL_INCOMING");
                }
                else
                {
                    MyLog.i(TAG,
                            "dispatch videoinfo :" + CallInfoUtils.convertVideoCallInfoToSafe(videoCallInfo));
                    handleDispatchVideoCallInfo(value, videoCallInfo);
                }
            }
            
        });
       
    }

    /**
     * A RemoteException from one listener is printed and the loop moves on, so one failing client
     * does not stop delivery to the rest.
     */
    private void handleDispatchVideoCallInfo(RecordList recordLists, final VideoCallInfo videoCallInfo)
    {
        ListUtil.forEach(recordLists.getList(), new ListUtil.ListAction<Record>()
        {
            @Override
            public void doSomething(Record item, int index)
            {
                try
                {
                    item.mListener.onVideoCallInfoChanged(videoCallInfo);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delivers only to the list of mCurCallType, not to every type. If no call has been started
     * yet, that value is 0, which has no list, so the error is only logged.
     */
    private void handleVideoCallError(final int event, final int reason)
    {
        RecordList recordList = mListenerListMaps.get(mCurCallType);
        if (recordList == null)
        {
            MyLog.e(TAG, "handleVideoCallError error: recordList is null");
            return;
        }
        ListUtil.forEach(recordList.getList(), new ListUtil.ListAction<Record>()
        {
            @Override
            public void doSomething(Record item, int index)
            {
                try
                {
                    item.mListener.onNotifyProcessEvent(event, reason);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Passes the call type from the Bundle, not mCurCallType, to the engine. Any result other than
     * 1000 is reported as event 3 with the engine's code as reason; for example, if the engine
     * returned 7, each listener of the current call type would get onNotifyProcessEvent(3, 7).
     */
    private void handleVideoCallStart(Message msg)
    {
        Bundle data = (Bundle)msg.obj;
        String number = data.getString("number");
        int callType = data.getInt("callType");
        int cameraType = data.getInt("cameraType");
        int errorCode = mVideoEngine.startVideoCall(number, callType, cameraType);
        if (errorCode != 1000)
        {
            handleVideoCallError(3, errorCode);
        }
    }

    /**
     * Same pattern as the start: a result other than 1000 becomes event 3 for the current call
     * type's listeners; reject and hangup below do the same.
     */
    private void handleVideoCallAccept()
    {
        int errorCode = mVideoEngine.accept();
        if (errorCode != 1000)
        {
            handleVideoCallError(3, errorCode);
        }
    }

    private void handleVideoCallReject()
    {
        int errorCode = mVideoEngine.reject();
        if (errorCode != 1000)
        {
            handleVideoCallError(3, errorCode);
        }
    }

    private void handleVideoCallHangup()
    {
        int errorCode = mVideoEngine.hangup();
        if (errorCode != 1000)
        {
            handleVideoCallError(3, errorCode);
        }
    }

    /**
     * A Boolean payload comes from setMute and maps to the one-argument engine call. Otherwise the
     * payload must be an Object[] of at least two items, an Integer call type then a Boolean flag,
     * or it is logged and dropped. For example, {2, true} calls setMicroMute(2, true).
     */
    private void handleVideoCallSetMicroMute(Message msg)
    {
        if (msg.obj instanceof Boolean)
        {
            mVideoEngine.setMicroMute((Boolean) msg.obj);
            return;
        }
        if(!(msg.obj instanceof Object[]))
        {
            MyLog.i(TAG, "handleVideoCallSetMicroMute msg.obj instanceof Object[] is false");
            return;
        }
        Object[] params = (Object[])msg.obj;
        if(ListUtil.size(params) < 2)
        {
            MyLog.i(TAG, "handleVideoCallSetMicroMute size of params < 2");
            return;
        }
        if(!(params[0] instanceof Integer))
        {
            MyLog.i(TAG, "handleVideoCallSetMicroMute params[0] instanceof Integer is false");
            return;
        }
        if(!(params[1] instanceof Boolean))
        {
            MyLog.i(TAG, "handleVideoCallSetMicroMute params[1] instanceof Boolean is false");
            return;
        }
        MyLog.i(TAG, "handleVideoCallSetMicroMute");
        int callType = (Integer)params[0];
        boolean mute =(Boolean)params[1];
        mVideoEngine.setMicroMute(callType, mute);
    }

    /**
     * Unlike most requests, runs directly on the binder thread, so it is not ordered with queued
     * requests.
     */
    @Override
    public void setMonitorCameraCallInfo(String localNo, String monitorNo)
    {
        checkPermission("setMonitorCameraCallInfo");
        this.mVideoEngine.setMonitorCameraCallInfo(localNo, monitorNo);
    }

    /**
     * 设置监控摄像头云台名称
     *
     * @param bundle 摄像头信息
     */
    @Override
    public void setCloudName(Bundle bundle) throws RemoteException {
        checkPermission("setCloudName");
        mVideoCallHandler.obtainMessage(VideoCallEvent.V_CALL_SET_CLOUD_NAME, bundle).sendToTarget();

    }

    /**
     * Pairs one call type's records with a capacity. Only isFull reads the capacity, and
     * handleVideoCallUpdate uses that to choose between broadcast and dispatch.
     */
    private static class RecordList
    {
        private List<Record> mList;
        
        private int mFullCount;

        public RecordList(int fullCount)
        {
            mList = new ArrayList<>(fullCount);
            this.mFullCount = fullCount;
        }
        
        public List<Record> getList()
        {
            return mList;
        }
        
        public int getFullCount()
        {
            return mFullCount;
        }
        
        /**
         * True at or above capacity. For example, with a full count of 1 and one record it returns
         * true, so the next ringing call of that type is dispatched instead of broadcast.
         */
        public boolean isFull()
        {
            return (ListUtil.size(mList) >= getFullCount());
        }

    }
    
    /**
     * One registration. mBinder is kept apart from mListener so lookups and removals match by
     * binder even after mListener is replaced on re-registration; mCdr is kept so the death link
     * can be cut.
     */
    private static class Record
    {
        IVideoCallStateListener mListener;

        ClientDeathRecipient mCdr;

        IBinder mBinder;

        int callType;
    }

    /**
     * Holds the outer object weakly so queued messages do not keep it alive; once it has been
     * collected, the remaining messages are dropped.
     */
    private static class MainHandler extends Handler
    {
        private final WeakReference<VideoImpl> weakReference;

        MainHandler(VideoImpl outer) 
        {
            weakReference = new WeakReference<VideoImpl>(outer);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            VideoImpl outer = weakReference.get();
            if (outer == null) 
            {
                return;
            }
            outer.handleMessage(msg);
            // Runs after the outer dispatch; the base Handler.handleMessage does nothing.
            super.handleMessage(msg);
        }
    }

}
