/*
 * Exposes private-call control to client processes over Binder and forwards every request to a
 * call engine on one handler thread. Most client methods check a permission, pack their arguments
 * into a Message and return at once; handleMessage later calls the engine in the order the
 * messages were posted. The engine reports call updates, errors and speaker changes back through
 * the same handler, and these are fanned out to client listeners kept in a map keyed by each
 * listener's binder. Listeners leave the map on unregister or when their process dies.
 * setMediaCallBackManager has to be called before any of the media listener methods are used.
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
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.api.media.ILinkStateChangedListener;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.api.privatecall.IPrivateCallStateListener;
import lte.trunk.ecomm.api.privatecall.IPrivteCallInterface;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.callservice.logic.engine.PrivateCallEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaCallBackManager;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.video.utils.ListUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Methods reached from clients run on Binder threads, while engine work runs on the handler's
 * thread; the value a command method returns only means the request was queued, and engine
 * failures arrive later through onNotifyProcessEvent.
 */
public class PrivateCallImpl extends IPrivteCallInterface.Stub {
    private static final String TAG = "PrivateCallImpl";

    // 保存子业务注册的回调对象
    private ConcurrentHashMap<IBinder, Record> mListenerMap = new ConcurrentHashMap<IBinder, Record>();

    /**
     * 客户端进程死亡时的回调
     */
    private ClientDeathRecipient.BinderRecipientCallBack mBinderCallBack = new ClientDeathRecipient.BinderRecipientCallBack() {
        // Called through ClientDeathRecipient when a registered client's process dies. Removing
        // the entry by that binder means later updates and events are not sent to a dead listener,
        // and unlinking drops the death link that registerListener set up.
        @Override
        public void binderDied(IBinder binder) {
            // 我们把子业务的回调列表中，这个软挂掉的回调对象，移除。
            Record record = mListenerMap.remove(binder);
            // 我们把解除绑定关系。
            record.mBinder.unlinkToDeath(record.mCdr, 0);
        }
    };

    // 引擎的引用
    private PrivateCallEngine mPrivateCallEngine = null;

    /**
     * 设置媒体回调管理器 mMediaCallBackManager
     */
    public void setMediaCallBackManager(MediaCallBackManager mediaCallBackManager) {
        // The manager given here is what the media listener register and unregister methods below
        // delegate to, so it has to be set before they are called.
        mMediaCallBackManager = mediaCallBackManager;
    }

    // 媒体回调管理器
    private MediaCallBackManager mMediaCallBackManager = null;

    // 给管理器透传过来的上下文。
    private Context mContext = null;

    // 用于做任务异步处理的hanlder
    private Handler mPrivateCallHandler = new MainHandler(this);

    /**
     * Field initializers run before this body, so mPrivateCallHandler already exists when it is
     * handed to the engine below. A Handler built without a Looper binds to the current thread's
     * Looper, so this object must be constructed on a thread that has one.
     */
    public PrivateCallImpl(Context mContext, PrivateCallEngine mPrivateCallEngine) {
        this.mContext = mContext;
        this.mPrivateCallEngine = mPrivateCallEngine;
        // 注册对引擎呼叫更新、呼叫错误和扬声器变化的监听。
        mPrivateCallEngine.registPrivateCallUpdate(mPrivateCallHandler, PrivateCallEvent.P_CALL_UPDATE, null);
        // Engine errors come back as P_CALL_FAIL, whose payload is itself a Message carrying the
        // event in arg1 and the reason in arg2.
        mPrivateCallEngine.registPrivateCallError(mPrivateCallHandler, PrivateCallEvent.P_CALL_FAIL, null);
        // Speaker changes come back as P_CALL_SPEAKER_UPDATE and are passed to clients as event
        // 16.
        mPrivateCallEngine.registerSpeakerChange(mPrivateCallHandler, PrivateCallEvent.P_CALL_SPEAKER_UPDATE);
    }

    /**
     * 权限管理
     * 
     * @param method
     */
    private void checkPermission(String method) {
        // Every client entry point except isBluetoothConnected calls this first, passing its own
        // method name along with the permission it checks.
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.VIDEO_MANAGER", method);
    }

    @Override
    public int dial(String number, int callType, int emergency, boolean isPriorityCalling) throws RemoteException {
        // The arguments go into a Bundle because a Message has one obj slot; handlePrivateCallDial
        // reads them back under the same keys.
        checkPermission("dial");
        Bundle data = new Bundle();
        data.putString("number", number);
        data.putInt("callType", callType);
        data.putInt("emergency", emergency);
        data.putBoolean("isPriorityCalling", isPriorityCalling);
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_DIAL, data).sendToTarget();
        // Zero only means the dial was queued. If the engine rejects it, listeners get event 2
        // with the engine's code as the reason.
        return 0;
    }

    @Override
    public int floorRequest(int callType) throws RemoteException {
        // callType travels in a Bundle under "callType", the key handlePrivateCallFloorRequest
        // reads.
        checkPermission("floorRequest");
        Bundle data = new Bundle();
        data.putInt("callType", callType);
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_FLOOR_REQUEST, data).sendToTarget();
        return 0;
    }

    @Override
    public int floorRelease(int callType) throws RemoteException {
        // Same shape as floorRequest; handlePrivateCallFloorRelease reads the same "callType" key.
        checkPermission("floorRelease");
        Bundle data = new Bundle();
        data.putInt("callType", callType);
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_FLOOR_RELEASE, data).sendToTarget();
        return 0;
    }

    @Override
    public int accept() throws RemoteException {
        // No arguments are needed, so only the message type is posted; a non-1000 engine result is
        // reported later as event 2.
        checkPermission("accept");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_ACCEPT).sendToTarget();
        return 0;
    }

    @Override
    public int reject() throws RemoteException {
        checkPermission("reject");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_REJECT).sendToTarget();
        return 0;
    }

    @Override
    public int hangup() throws RemoteException {
        checkPermission("hangup");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_HUNGUP).sendToTarget();
        return 0;
    }

    @Override
    public void sendDTMF(int sendDTMF) throws RemoteException {
        checkPermission("sendDTMF");
        // The int is autoboxed to Integer for msg.obj and unboxed again in the P_CALL_SEND_DTMF
        // case.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SEND_DTMF, sendDTMF).sendToTarget();
    }

    @Override
    public void pauseVideoTransfer() throws RemoteException {
        checkPermission("pauseVideoTransfer");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_PAUSE_VIDEO).sendToTarget();
    }

    @Override
    public void resumeVideoTransfer() throws RemoteException {
        checkPermission("resumeVideoTransfer");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_RESUME_VIDEO).sendToTarget();
    }

    @Override
    public boolean setMute(boolean mute) throws RemoteException {
        // Shares P_CALL_SETMICRO_MUTE with setMicroMute; handlePrivateCallSetMicroMute tells the
        // two apart by payload type, a Boolean here and an Object[] there.
        checkPermission("setMute");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SETMICRO_MUTE, mute).sendToTarget();
        return true;
    }

    @Override
    public boolean setMicroMute(int streamType, boolean mute) throws RemoteException {
        checkPermission("setMicroMute");
        // The array order matters: element 0 must be the Integer stream type and element 1 the
        // Boolean, or the handler logs the message and drops it.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SETMICRO_MUTE, new Object[] {
                streamType, mute }).sendToTarget();
        return true;
    }

    @Override
    public boolean setSpeakerMute(boolean mute) throws RemoteException {
        checkPermission("setSpeakerMute");
        // The boxed Boolean is cast back in handlePrivateCallSetSpeakerMute.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SETSPEAKER_MUTE, mute).sendToTarget();
        return true;
    }

    @Override
    public void switchCamera() throws RemoteException {
        checkPermission("switchCamera");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SWICH_CAMERA).sendToTarget();
    }

    @Override
    public void setRemoteSurface(Surface remoteSurface) throws RemoteException {
        checkPermission("setRemoteSurface");
        // A null surface is passed through unchanged, since the handler casts it without a type
        // check.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_REMOTE_VIEW, remoteSurface).sendToTarget();
    }

    @Override
    public void setLocalSurface(Surface localSurface) throws RemoteException {
        checkPermission("setLocalSurface");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_LOCAL_VIEW, localSurface).sendToTarget();
    }

    @Override
    public boolean setSpeakerStatus(boolean isSpeakerOn) throws RemoteException {

        checkPermission("setSpeakerStatus");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_SPEAKER_STATUS, isSpeakerOn).sendToTarget();
        // The returned value is fixed and says nothing about the speaker state the engine ends up
        // in.
        return false;
    }

    @Override
    public void registerListener(IPrivateCallStateListener linstener) throws RemoteException {
        checkPermission("registerListener");
        // A null listener is only logged, so registering null changes nothing.
        if (null != linstener) {
            MyLog.i(TAG, "registerListener()");
            // The binder, not the listener object, is the key, because one client process gives
            // the same binder across calls. Registering again replaces the stored listener and
            // keeps the death link that already exists.
            if (mListenerMap.containsKey(linstener.asBinder())) {
                mListenerMap.get(linstener.asBinder()).mListener = linstener;
            } else {
                Record record = new Record();
                record.mBinder = linstener.asBinder();
                record.mListener = linstener;
                record.mCdr = new ClientDeathRecipient(linstener.asBinder(), mBinderCallBack);
                // The death link is made before the record goes into the map. If the client has
                // already died, linkToDeath throws RemoteException and the record is never added.
                record.mBinder.linkToDeath(record.mCdr, 0);
                mListenerMap.put(linstener.asBinder(), record);
            }
        } else {
            MyLog.i(TAG, "registerListener() listener = null");
        }
    }

    @Override
    public void unRegisterListener(IPrivateCallStateListener linstener) throws RemoteException {
        checkPermission("unRegisterListener");
        // Null or unknown listeners are ignored. Unlinking after removal stops binderDied from
        // firing later for a client that has already left.
        if (linstener != null) {
            if (mListenerMap.containsKey(linstener.asBinder())) {
                Record record = mListenerMap.remove(linstener.asBinder());
                record.mBinder.unlinkToDeath(record.mCdr, 0);
            }
        }
    }

    @Override
    public boolean setRecordOnBackgroundFlag(boolean backgroundFlag) throws RemoteException {
        checkPermission("setRecordOnBackgroundFlag");
        // The flag is boxed into msg.obj and cast back to Boolean in the P_CALL_RECORD_BACKGROUD
        // case.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_RECORD_BACKGROUD, backgroundFlag).sendToTarget();
        return true;
    }

    @Override
    public boolean startSamplingVideo() throws RemoteException {
        checkPermission("startSamplingVideo");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_START_SAMPLING).sendToTarget();
        return true;
    }

    @Override
    public boolean stopSamplingVideo() throws RemoteException {
        checkPermission("stopSamplingVideo");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_STOP_SAMPLING).sendToTarget();
        return true;
    }

    /**
     * 设置录制视频的方向
     * 
     * @param direction
     * @throws RemoteException
     */
    @Override
    public void setVideoRecordDirection(int direction) throws RemoteException {
        checkPermission("setVideoRecordDirection");
        // The direction is boxed and unboxed in the P_CALL_SET_DIRECTION case.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_DIRECTION, direction).sendToTarget();
    }

    /**
     * 设置录制视频的宽，高
     * 
     * @param width
     * @param height
     * @throws RemoteException
     */
    @Override
    public void setRcdVideoSize(int width, int height) throws RemoteException {
        checkPermission("setRcdVideoSize");
        // Width and height share one Bundle so a single message carries both; the
        // P_CALL_SET_RCD_SIZE case reads the same keys.
        Bundle data = new Bundle();
        data.putInt("width", width);
        data.putInt("height", height);
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_RCD_SIZE, data).sendToTarget();
    }

    /**
     * 重置显示view
     * 
     * @param surface
     * @throws RemoteException
     */
    @Override
    public void resetDisplaySurface(Surface surface) throws RemoteException {
        checkPermission("resetDisplaySurface");
        // The handler checks instanceof Surface, so a null surface posted here is dropped without
        // reaching the engine.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_RESET_DISPLAY_SURFACE, surface).sendToTarget();
    }

    @Override
    public void startRender() throws RemoteException {
        checkPermission("startRender");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_START_RENDER).sendToTarget();
    }

    @Override
    public void stopRender() throws RemoteException {
        checkPermission("stopRender");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_STOP_RENDER).sendToTarget();
    }

    @Override
    public void startPlayer() throws RemoteException {
        checkPermission("startPlayer");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_START_PLAYER).sendToTarget();
    }

    @Override
    public void stopPlayer() throws RemoteException {
        checkPermission("stopPlayer");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_STOP_PLAYER).sendToTarget();
    }

    @Override
    public void startRecorder() throws RemoteException {
        checkPermission("startRecorder");
        MyLog.i(TAG, "startRecorder");
        // Logged here on the Binder thread and again on the handler thread, so the log shows the
        // request being both received and run.
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_START_RECORDER).sendToTarget();
    }

    // 以下媒体监听均按单呼类型(1)注册
    @Override
    public void registerVideoSizeChangedListener(IVideoSizeChangedListener listener) throws RemoteException {
        checkPermission("registerVideoSizeChangedListener");
        // Delegates right away on the Binder thread instead of going through the handler.
        mMediaCallBackManager.registerVideoSizeChangedListener(1, listener);
    }

    @Override
    public void unRegisterVideoSizeChangedListener(IVideoSizeChangedListener listener) throws RemoteException {
        checkPermission("unRegisterVideoSizeChangedListener");
        mMediaCallBackManager.unRegisterVideoSizeChangedListener(1, listener);
    }

    @Override
    public void registerLinkStateChangedListener(ILinkStateChangedListener listener) throws RemoteException {
        checkPermission("registerLinkStateChangedListener");
        mMediaCallBackManager.registerLinkStateChangedListener(1, listener);
    }

    @Override
    public void unRegisterLinkStateChangedListener(ILinkStateChangedListener listener) throws RemoteException {
        checkPermission("unRegisterLinkStateChangedListener");
        mMediaCallBackManager.unRegisterLinkStateChangedListener(1, listener);
    }

    @Override
    public void stopIncomingRing() throws RemoteException {
        checkPermission("stopIncomingRing");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_STOP_INCOMINGRING).sendToTarget();
    }

    @Override
    public boolean isBluetoothConnected() {
        // Runs on the caller's Binder thread with no permission check and no handler hop,
        // returning the engine's answer directly.
        return mPrivateCallEngine.isBluetoothConnected();
    }

    @Override
    public void registerSessionDataListener(int type, ISessionDataListener listener) {
        checkPermission("registerSessionDataListener");
        // Goes straight to the ChannelRecordAdapter singleton on the Binder thread, keyed by the
        // caller's type.
        ChannelRecordAdapter.getInstance().setListener(type, listener);
    }

    @Override
    public void unregisterSessionDataListener(int type) {
        checkPermission("unregisterSessionDataListener");
        // Clears whatever ChannelRecordAdapter holds for this type; nothing else in this class
        // tracks these listeners.
        ChannelRecordAdapter.getInstance().clearListener(type);
    }

    /**
     * 设置云台在surface上显示的地址
     */
    @Override
    public void setCloudName(Bundle args) throws RemoteException {
        checkPermission("setCloudName");
        mPrivateCallHandler.obtainMessage(PrivateCallEvent.P_CALL_SET_CLOUD_NAME, args).sendToTarget();
    }

    /**
     * private 业务处理任务
     * 
     * @param msg
     */
    private void handleMessage(Message msg) {
        // Runs on the handler thread, so engine calls are serialized in posting order. Client
        // commands are matched first; engine-originated events fall through to the nested switch
        // in the default branch.
        switch (msg.what) {
        case PrivateCallEvent.P_CALL_DIAL: {
            handlePrivateCallDial(msg);
        }
            break;

        case PrivateCallEvent.P_CALL_ACCEPT: {
            handlePrivateCallAccept();
        }
            break;
        case PrivateCallEvent.P_CALL_REJECT: {
            handlePrivateCallReject();
        }
            break;
        case PrivateCallEvent.P_CALL_HUNGUP: {
            handlePrivateCallHangup();
        }
            break;
        case PrivateCallEvent.P_CALL_SEND_DTMF: {
            // Unboxing assumes sendDTMF posted an Integer, which is the only place this type is
            // posted.
            int number = (Integer) msg.obj;
            mPrivateCallEngine.sendDTMF(number);
        }
            break;
        case PrivateCallEvent.P_CALL_PAUSE_VIDEO: {
            mPrivateCallEngine.pauseVideoTransfer();
        }
            break;
        case PrivateCallEvent.P_CALL_RESUME_VIDEO: {
            mPrivateCallEngine.resumeVideoTransfer();
        }
            break;
        case PrivateCallEvent.P_CALL_SETMICRO_MUTE: {
            handlePrivateCallSetMicroMute(msg);
        }
            break;
        case PrivateCallEvent.P_CALL_SWICH_CAMERA: {
            mPrivateCallEngine.switchCamera();
        }
            break;

        case PrivateCallEvent.P_CALL_SET_SPEAKER_STATUS: {
            // The cast relies on setSpeakerStatus being the only poster of this type.
            mPrivateCallEngine.setSpeakerStatus((Boolean) msg.obj);
        }
            break;

        case PrivateCallEvent.P_CALL_SET_REMOTE_VIEW: {
            mPrivateCallEngine.setRemoteView((Surface) msg.obj);
        }

            break;
        case PrivateCallEvent.P_CALL_SET_LOCAL_VIEW: {
            mPrivateCallEngine.setLocalView((Surface) msg.obj);
        }
            break;
        case PrivateCallEvent.P_CALL_SETSPEAKER_MUTE: {
            handlePrivateCallSetSpeakerMute(msg);
        }
            break;
        case PrivateCallEvent.P_CALL_RECORD_BACKGROUD: {
            // The break inside the braces ends the case the same way the braces-then-break layout
            // above does.
            mPrivateCallEngine.setRecordOnBackgroundFlag((Boolean) msg.obj);
            break;
        }
        case PrivateCallEvent.P_CALL_START_SAMPLING: {
            mPrivateCallEngine.startSamplingVideo();
            break;
        }

        case PrivateCallEvent.P_CALL_STOP_SAMPLING: {
            mPrivateCallEngine.stopSamplingVideo();
            break;
        }
        case PrivateCallEvent.P_CALL_SET_DIRECTION: {
            mPrivateCallEngine.setVideoRecordDirection((Integer) msg.obj);
            break;
        }
        case PrivateCallEvent.P_CALL_SET_RCD_SIZE: {
            // The keys must match those setRcdVideoSize writes; a missing key would read as 0.
            Bundle data = (Bundle) msg.obj;
            int width = data.getInt("width");
            int height = data.getInt("height");
            mPrivateCallEngine.setRcdVideoSize(width, height);
            break;
        }
        case PrivateCallEvent.P_CALL_RESET_DISPLAY_SURFACE: {
            // The instanceof test also filters out null, since null is not an instance of any
            // type, so a null surface never reaches resetDisplaySurface.
            if (msg.obj instanceof Surface) {
                mPrivateCallEngine.resetDisplaySurface((Surface) msg.obj);
            }
            break;
        }
        case PrivateCallEvent.P_CALL_START_RENDER: {
            mPrivateCallEngine.startRender();
            break;
        }

        case PrivateCallEvent.P_CALL_START_RECORDER: {
            MyLog.i(TAG, "------PrivateCallEvent.P_CALL_START_RECORDER");
            mPrivateCallEngine.startRecorder();
            break;
        }
        case PrivateCallEvent.P_CALL_STOP_RENDER: {
            mPrivateCallEngine.stopRender();
            break;
        }

        case PrivateCallEvent.P_CALL_STOP_PLAYER: {
            mPrivateCallEngine.stopPlayer();
            break;
        }

        case PrivateCallEvent.P_CALL_START_PLAYER: {
            mPrivateCallEngine.startPlayer();
            break;
        }

        case PrivateCallEvent.P_CALL_FLOOR_REQUEST: {
            handlePrivateCallFloorRequest(msg);
            break;
        }

        case PrivateCallEvent.P_CALL_FLOOR_RELEASE: {
            handlePrivateCallFloorRelease(msg);
            break;
        }

        case PrivateCallEvent.P_CALL_STOP_INCOMINGRING: {
            mPrivateCallEngine.stopIncomingRing();
            break;
        }

        case PrivateCallEvent.P_CALL_SPEAKER_UPDATE: {
            // Only Integer payloads are forwarded. Anything else, null included, is logged and
            // dropped.
            Object obj = MsgToObjUtils.covertMessageToObj(msg);
            MyLog.i(TAG, "PrivateCallEvent.P_CALL_SPEAKER_UPDATE:" + obj);
            if (obj instanceof Integer) {
                // 16: 向子业务上报的讲话方更新事件
                handlePrivateCallNotifyEvent(16, (Integer) obj);
            }
            break;
        }
        case PrivateCallEvent.P_CALL_SET_CLOUD_NAME: {
            if (msg.obj instanceof Bundle) {
                // Any other payload type, null included, is only logged.
                mPrivateCallEngine.setCloudName((Bundle) msg.obj);
            } else {
                MyLog.i(TAG, "handleMessage P_CALL_SET_CLOUD_NAME error");
            }
            break;
        }
        default: {
            // Engine-originated events (0xc8 and 0xc9) are handled here; any other unknown what
            // value is ignored.
            switch (msg.what) {
            case PrivateCallEvent.P_CALL_UPDATE: {
                handlePrivateCallUpdate(msg);
                break;
            }

            case PrivateCallEvent.P_CALL_FAIL: {
                // The payload is the engine's own Message: arg1 becomes the event and arg2 the
                // reason sent to every listener.
                Message errorMessage = (Message) MsgToObjUtils.covertMessageToObj(msg);
                handlePrivateCallNotifyEvent(errorMessage.arg1, errorMessage.arg2);
                break;
            }
            default: {
                break;
            }
            }
        }
            break;
        }

    }

    /**
     * A static class holding only a weak reference, so messages still queued do not keep
     * PrivateCallImpl alive. Once it is collected, the remaining messages are dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<PrivateCallImpl> weakReference;

        MainHandler(PrivateCallImpl result) {
            this.weakReference = new WeakReference<PrivateCallImpl>(result);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivateCallImpl privatecallImpl = weakReference.get();
            if (null == privatecallImpl) {
                return;
            }
            privatecallImpl.handleMessage(msg);
            // The base Handler.handleMessage does nothing, so this call adds no behaviour.
            super.handleMessage(msg);
        };
    }

    /**
     * 向所有已注册的子业务上报事件 handlePrivateCallNotifyEvent
     * 
     * @param message 事件
     * @param reasion 原因
     */
    private void handlePrivateCallNotifyEvent(int message, int reasion) {
        // Sends the same event and reason to every registered listener. A RemoteException from one
        // client, such as a dead process, is swallowed so the rest are still notified. For
        // example, a failed dial whose engine result is 1001 reaches each listener as
        // onNotifyProcessEvent(2, 1001).
        Set<Entry<IBinder, Record>> sets = mListenerMap.entrySet();
        if (sets != null) {
            Iterator<Entry<IBinder, Record>> iterator = sets.iterator();
            while (iterator.hasNext()) {
                Entry<IBinder, Record> set = iterator.next();
                try {
                    // The map iterator is weakly consistent, so a registration or death on a
                    // Binder thread during this loop does not throw
                    // ConcurrentModificationException.
                    set.getValue().mListener.onNotifyProcessEvent(message, reasion);
                } catch (RemoteException e) {
                }
            }
        }
    }

    // 进入引擎主动上报call信息
    @SuppressLint("WrongConstant")
    private void handlePrivateCallUpdate(Message msg) {
        Set<Entry<IBinder, Record>> sets = mListenerMap.entrySet();
        // The object is logged only through CallInfoUtils.convertPrivateCallInfoToSafe, never
        // directly.
        PrivateCallInfo privateCallInfo = (PrivateCallInfo) MsgToObjUtils.covertMessageToObj(msg);
        MyLog.i(TAG, "handlePrivateCallUpdate " + CallInfoUtils.convertPrivateCallInfoToSafe(privateCallInfo));
        // When any listener is registered, every listener gets the info. The broadcast path below
        // is used only when none are registered.
        if (sets.size() != 0) {
            // 如果监听数量不等于0，直接通知子业务
            Iterator<Entry<IBinder, Record>> iterator = sets.iterator();
            while (iterator.hasNext()) {
                Entry<IBinder, Record> entry = iterator.next();
                try {
                    entry.getValue().mListener.onPrivateCallInfoChanged(privateCallInfo);
                } catch (RemoteException e) {
                }
            }
        } else {
            // With no listener registered, only a call that has a ringing call in its info causes
            // a broadcast; other updates are logged and dropped.
            if (sets.size() == 0 && privateCallInfo.getRingingCall() != null) {
                // 如果监听数量为0，但是接收到有呼叫信息通知，则拉起呼叫界面，并将信息透传
                MyLog.i(TAG, "send incoming reciever ");
                Intent intent = new Intent("lte.trunk.ecomm.action.PRIVATE_CALL");
                // The raw flag value is why the method carries @SuppressLint("WrongConstant").
                intent.addFlags(0x01000000);
                intent.putExtra("extra", privateCallInfo);
                // Only receivers that hold the CALL_INCOMING permission get the broadcast, and the
                // full PrivateCallInfo rides along under "extra".
                mContext.sendBroadcast(intent, "lte.trunk.permission.CALL_INCOMING");
            } else {
                MyLog.i(TAG, "not register listener and not incoming call!");
            }
        }

    }

    // 进入引擎处理任务，结果非1000(成功)时以事件2上报失败
    private void handlePrivateCallDial(Message msg) {
        // If the "isPriorityCalling" key is missing, the value defaults to false. Any result other
        // than 1000 becomes event 2 with the engine's code as the reason, sent to every listener.
        Bundle data = (Bundle) msg.obj;
        String number = data.getString("number");
        int callType = data.getInt("callType");
        int emergency = data.getInt("emergency");
        boolean isPriorityCalling = data.getBoolean("isPriorityCalling", false);
        int result = mPrivateCallEngine.dial(number, callType, emergency, isPriorityCalling);// 调用引擎
        MyLog.i(TAG, "handlePrivateCallDial() result = " + result);
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务floorRelease
    private void handlePrivateCallFloorRelease(Message msg) {
        Bundle data = (Bundle) msg.obj;
        int callType = data.getInt("callType");
        // The engine call takes a fixed second argument along with callType; failure is reported
        // through the same event 2 path as dial.
        int result = mPrivateCallEngine.floorRelease(callType, 1547);// 调用引擎
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务floorRequest
    private void handlePrivateCallFloorRequest(Message msg) {
        Bundle data = (Bundle) msg.obj;
        int callType = data.getInt("callType");
        // Same result handling as dial: 1000 means success, and anything else goes to listeners as
        // event 2.
        int result = mPrivateCallEngine.floorRequest(callType);// 调用引擎
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务
    private void handlePrivateCallAccept() {
        // Accept, reject and hangup share this pattern: a synchronous engine call, then event 2
        // for any result other than 1000.
        int result = mPrivateCallEngine.accept();// 调用引擎
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务
    private void handlePrivateCallReject() {
        int result = mPrivateCallEngine.reject();// 调用引擎
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务
    private void handlePrivateCallHangup() {
        int result = mPrivateCallEngine.hangup();// 调用引擎
        if (result != 1000) {// 判断结果并透传
            handlePrivateCallNotifyEvent(2, result);
        }
    }

    // 进入引擎处理任务
    private void handlePrivateCallSetMicroMute(Message msg) {
        // A Boolean comes from setMute and uses the one-argument engine call. An Object[] comes
        // from setMicroMute and needs at least two elements, an Integer and then a Boolean; for
        // example {3, true} becomes setMicroMute(3, true). Any other shape is logged and dropped.
        if (msg.obj instanceof Boolean) {
            mPrivateCallEngine.setMicroMute((Boolean) msg.obj);
        } else if (msg.obj instanceof Object[]) {
            Object[] params = (Object[]) msg.obj;
            // Extra elements beyond the first two are ignored.
            if (ListUtil.size(params) < 2) {
                MyLog.i(TAG, "handlePrivateCallSetMicroMute size of params < 2");
            } else {
                if (params[0] instanceof Integer) {
                    if (params[1] instanceof Boolean) {
                        MyLog.i(TAG, "handlePrivateCallSetMicroMute");
                        int streamType = (Integer) params[0];
                        boolean mute = (Boolean) params[1];
                        mPrivateCallEngine.setMicroMute(streamType, mute);
                    } else {
                        MyLog.i(TAG, "handlePrivateCallSetMicroMute params[1] instanceof Boolean is false");
                    }
                } else {
                    MyLog.i(TAG, "handlePrivateCallSetMicroMute params[0] instanceof Integer is false");
                }
            }
        } else {
            MyLog.i(TAG, "handlePrivateCallSetMicroMute msg.obj instanceof Object[] is false");
        }
    }

    // 进入引擎处理任务
    private void handlePrivateCallSetSpeakerMute(Message msg) {
        // Only setSpeakerMute posts this type, always with a boxed Boolean.
        mPrivateCallEngine.setSpeakerMute((Boolean) msg.obj);
    }

    // 本业务中维护事件id值
    private class PrivateCallEvent {
        /**
         * The what values handleMessage switches on, so each must stay unique. Client commands use
         * 0x00 to 0x1C, and engine-originated events sit apart at 0xc8 and 0xc9.
         */
        public static final int P_CALL_DIAL = 0x00;// 发起呼叫
        public static final int P_CALL_ACCEPT = 0x01;// 接听呼叫
        public static final int P_CALL_REJECT = 0x02;// 拒绝呼叫
        public static final int P_CALL_HUNGUP = 0x03;// 挂断呼叫
        public static final int P_CALL_SEND_DTMF = 0x04;
        public static final int P_CALL_PAUSE_VIDEO = 0x05;// 停止视频流
        public static final int P_CALL_RESUME_VIDEO = 0x06;// 视频流恢复
        public static final int P_CALL_SETMICRO_MUTE = 0x07;// 静音
        public static final int P_CALL_SWICH_CAMERA = 0x08;// 切换摄像头
        public static final int P_CALL_SET_SPEAKER_STATUS = 0x09;// 设置扬声器状态
        public static final int P_CALL_SET_REMOTE_VIEW = 0x0a;// 设置图像显示对象
        public static final int P_CALL_SET_LOCAL_VIEW = 0x0b;// 设置图像显示对象
        public static final int P_CALL_SETSPEAKER_MUTE = 0x0c;// 设置扬声器静音
        public static final int P_CALL_RECORD_BACKGROUD = 0x0d;// 设置音频后台录播标志
        public static final int P_CALL_START_SAMPLING = 0x0e;// 电子防抖视频取样数据开始传输
        public static final int P_CALL_STOP_SAMPLING = 0x0f;// 电子防抖视频取样数据停止传输
        public static final int P_CALL_SET_DIRECTION = 0x10;// 设置视频录制方向
        public static final int P_CALL_SET_RCD_SIZE = 0x11; // 设置视频录制宽、高
        public static final int P_CALL_RESET_DISPLAY_SURFACE = 0x12; // 重置显示界面
        public static final int P_CALL_START_RENDER = 0x13; // 开启视频渲染
        public static final int P_CALL_START_RECORDER = 0x14; // 开启视频录制启动
        public static final int P_CALL_STOP_RENDER = 0x15;
        public static final int P_CALL_STOP_PLAYER = 0x16;
        public static final int P_CALL_START_PLAYER = 0x17;
        public static final int P_CALL_FLOOR_REQUEST = 0x18;// 话权申请
        public static final int P_CALL_FLOOR_RELEASE = 0x19;// 话权释放
        public static final int P_CALL_STOP_INCOMINGRING = 0X1A;
        public static final int P_CALL_SPEAKER_UPDATE = 0X1B;
        public static final int P_CALL_SET_CLOUD_NAME = 0X1C;

        /**
         * Carries a PrivateCallInfo, which handlePrivateCallUpdate unwraps with MsgToObjUtils.
         */
        public static final int P_CALL_UPDATE = 0xc8;// 内部信息上报
        /**
         * Carries a Message whose arg1 and arg2 are passed to listeners as the event and the
         * reason.
         */
        public static final int P_CALL_FAIL = 0xc9;

    }

    private static class Record {
        /**
         * The binder is kept with the death recipient so the exact recipient that was linked can
         * be unlinked when the client unregisters or dies.
         */
        IBinder mBinder;
        ClientDeathRecipient mCdr;
        /**
         * This listener can be swapped in place when the same binder registers again, while
         * mBinder and mCdr stay the same.
         */
        IPrivateCallStateListener mListener;
    }
}
