/*
 * Forwards audio session requests to an AudioServiceProxy and passes the service's callback
 * messages on to the app's listeners. Session ids returned by the service are kept in sidSet, so
 * only hijack, restore and release messages for those ids reach the callback listener. Call and
 * ring state messages are masked by the type flag and reduced to idle, ringing or active. Messages
 * are handled by a Handler on the main looper, except in sync callback mode, and a hijack message
 * blocks the binder thread for up to two seconds until the main thread has handled it.
 */
package lte.trunk.tapp.sdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.HashSet;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;

public class TAppAudioManager {

    public static final String TAG = "TAppAudioManager";
    public static final String SVC_NAME = "audiosvc";
    private AudioServiceProxy asProxy = null;
    private IAudioCallbackListener mAudioCallbackListener = null;
    private IAudioCallStateListener mAudioCallStateListener = null;
    private IAudioSpeakerStateListener mAudioSpeakerStateListener = null;
    private AudioServiceListener mAudioServiceListener = null;

    public static final int INCOMING_CALL = 0; //  呼入
    public static final int OUT_GOINGING_CALL = 1; //  呼出
    public static final int HALF_DUPLEX_CALL = 10; //  单工业务
    public static final int AMBIENT_CALL = 11; //  环境监听
    public static final int POC_CALL = 5; //  POC
    public static final int GROUP_VIDEO_CALL = 9; //  群组视频上传
    public static final int VIDEO_CALL = 1; //  视频通话
    public static final int VIDEO_MONITOR = 2; //  视频呼叫进行的静音监听成员监听
    public static final int VIDEO_UPLOAD = 3; //  视频上传
    public static final int AUDIO_CALL = 4;//  多通话

    public static final int CALL_MANU_CONFIRM = 0;//手动确认
    public static final int CALL_AUTO_CONFIRM = 1;//自动确认

    public static final int TAPP_AUDIO_MODE_NULL= -1;
    public static final int TAPP_AUDIO_MODE_NORMAL= 0;
    public static final int TAPP_AUDIO_MODE_IN_PTP= 4;
    public static final int TAPP_AUDIO_MODE_IN_PTT_LISTEN= 5;
    public static final int TAPP_AUDIO_MODE_IN_PTT_TALK= 6;
    public static final int TAPP_AUDIO_MODE_POC_LISTENING= 13;
    public static final int TAPP_AUDIO_MODE_POC_SPEAKING= 14;
    public static final int TAPP_AUDIO_MODE_INCOMING_CALL= 15;
    public static final int TAPP_AUDIO_MODE_OUTGOING_CALL= 16;


    public static final int CALL_NORMAL_MODE=0;
    public static final int CALL_EMERGENT_MODE=1;

    /**
     * The three flags are separate bits, so they can be ORed into the mask passed to
     * addAudioCallStateListener; for example, TYPE_TAPP_FLAG | TYPE_PUB_FLAG gives 5.
     */
    public static final int TYPE_TAPP_FLAG = 1; //Tapp定义的状态
    public static final int TYPE_TMO_FLAG = 2; //TMO定义的状态
    public static final int TYPE_PUB_FLAG = 4;  //公共定义的状态

    /**
     * These three values are the only ones the message handler ever passes to onCallStateChanged,
     * whatever raw state the service sends.
     */
    public static final int CALL_STATE_IDLE = 0;   // 空闲状态
    public static final int CALL_STATE_ACTIVE = 1; // 通话状态
    public static final int CALL_STATE_RINGING = 2; // 响铃状态

    /**
     * isRejected treats REJECTED and REJECTED_MULTILINE as rejection, and ALLOWED and HIJACKED as
     * not.
     */
    public static final int ALLOWED = 2;  // 允许
    public static final int REJECTED = 1; // 拒绝
    public static final int HIJACKED = 11; // 劫持
    public static final int REJECTED_MULTILINE = 4; // 可多通话,且不允许多通话

    //群组视频流
    public static final int STREAM_BLUETOOTH_SCO = 6;
    public static final int STREAM_POC_CALL = 16;
    public static final int STREAM_POC_CALL_631 = 14;


    public static final int AUDIO_STATUS_SPEAKER_ON = 0;
    public static final int AUDIO_STATUS_SPEAKER_OFF = 1;
    public static final int AUDIO_STATUS_SPEAKER_DISABLE = 2;

    /**
     * While this stays 0, every masked comparison in the handler finds the values equal, so no
     * call-state callback is made until addAudioCallStateListener sets a nonzero mask.
     */
    private int mTypeFlag = 0;
    /**
     * Holds ids that a request or update call returned, other than -1; hijack, restore and release
     * messages for any other id are ignored.
     */
    private HashSet<Integer> sidSet = null;

    /**
     * Both fields keep the raw, unmasked values from the service; the mask is applied only when
     * they are compared, so a later mask change works on the full stored bits.
     */
    private int mCurrentCallState = CALL_STATE_IDLE;
    private int mCurrentRingState = CALL_STATE_IDLE;

    /**
     * Changes dispatch only for message ids 0 to 2, which then run on the calling binder thread
     * instead of going through the main looper.
     */
    private boolean mIsSyncCallback = false;

    /**
     * Binder callback from the audio service; processMessage decides whether a message runs at
     * once, waits, or is queued, and the Handler below holds all the per-message logic.
     */
    private class AudioServiceListener extends IMessageListener.Stub {
        private HandlerThread mHandlerThd = null;
        private Handler mAudioMsgHandler = null;

        public AudioServiceListener(){
            // 主线程可执行所有类型的回调
            mAudioMsgHandler = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    int sid;
                    switch(msg.what) {
                        case 0: // AUDIO_HIJACKED
                            // The lock is held around the whole hijack handling so the notifyAll
                            // below wakes a processMessage waiting on the same lock only after the
                            // listener has returned.
                            synchronized (mNotifyLock) {
                                sid = (Integer) msg.obj;
                                if (sidSet.contains(sid)) {
                                    MyLog.i(TAG, "AUDIO_HIJACKED sid:" + sid);
                                    if (mAudioCallbackListener != null) {
                                        mAudioCallbackListener.onAudioHijacked(sid);
                                    }
                                    else{
                                        MyLog.i(TAG, "mAudioCallbackListener is null");
                                    }
                                }
                                // Runs even when the sid is not tracked, so a waiting binder
                                // thread is always released rather than sitting out the full
                                // timeout.
                                mNotifyLock.notifyAll();
                            }
                            break;
                        case 1: // AUDIO_RESTORED
                            sid = (Integer) msg.obj;
                            if (sidSet.contains(sid)) {
                                MyLog.i(TAG, "AUDIO_RESTORED sid:" + sid);
                                if (mAudioCallbackListener != null) {
                                    mAudioCallbackListener.onAudioRestored(sid);
                                }
                                else{
                                    MyLog.i(TAG, "mAudioCallbackListener is null");
                                }
                            }
                            break;

                        case 2: // AUDIO_RELEASED
                            sid = (Integer) msg.obj;
                            if (sidSet.contains(sid)) {
                                // The id is removed before the listener is called, so a repeated
                                // release message for the same sid is ignored.
                                sidSet.remove(sid);
                                MyLog.i(TAG, "AUDIO_RELEASED sid:" + sid);
                                if (mAudioCallbackListener != null) {
                                    mAudioCallbackListener.onAudioReleased(sid);
                                }
                                else{
                                    MyLog.i(TAG, "mAudioCallbackListener is null");
                                }
                            }
                            break;

                        case 3: // MSG_CALL_STATE_CHANGED
                            int newCallState = (Integer) msg.obj;
                            MyLog.i(TAG, "MSG_CALL_STATE_CHANGED:" + newCallState + ", currentState:" + mCurrentCallState +"mTypeFlag:"+ mTypeFlag);

                            if( mAudioCallStateListener == null) {
                                MyLog.i(TAG, "mAudioCallStateListener is null");
                                break;
                            }

                            // Only bits in the mask count: with mask 5, a move from 0 to 2
                            // compares 0 with 0 and is dropped, while a move from 0 to 4 compares
                            // 4 with 0 and goes on.
                            if( (newCallState&mTypeFlag) == (mCurrentCallState&mTypeFlag) ){
                                MyLog.i(TAG, "State doesn't change");
                                break;
                            }
                            // The new value is stored only after the masked change check, so
                            // ignored updates leave the previous raw state in place.
                            mCurrentCallState = newCallState;

                            // Active wins over ringing: with mask 5, call state 4 and ring state
                            // 1, the listener hears CALL_STATE_ACTIVE; ringing is reported only
                            // when no masked call bit is set.
                            if( (mCurrentCallState&mTypeFlag) != 0 ){
                                MyLog.i(TAG,"CALL_STATE_ACTIVE");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_ACTIVE);
                            }else if( (mCurrentRingState&mTypeFlag) != 0){
                                MyLog.i(TAG,"CALL_STATE_RINGING");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_RINGING);
                            }else{
                                MyLog.i(TAG,"CALL_STATE_IDLE");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_IDLE);
                            }
                            break;

                        case 4: // MSG_SPEAKER_STATUS_CHANGED
                            MyLog.i(TAG, "MSG_SPEAKER_STATUS_CHANGED l="+String.valueOf(mAudioSpeakerStateListener));
                            // The service sends this message's payload as a Boolean, unlike the
                            // Integer payloads of the other cases, and a different type would fail
                            // this cast.
                            boolean newSpeakerState = (Boolean) msg.obj;
                            if(mAudioSpeakerStateListener != null) {
                                mAudioSpeakerStateListener.onSpeakerStateChanged(newSpeakerState);
                            }
                            break;

                        case 5: // MSG_RING_STATE_CHANGED
                            int newRingState = (Integer) msg.obj;
                            MyLog.i(TAG, "MSG_RING_STATE_CHANGED:" + newRingState + ", currentState:" + mCurrentRingState +"mTypeFlag:"+ mTypeFlag);

                            if( mAudioCallStateListener == null) {
                                MyLog.i(TAG, "mAudioCallStateListener is null");
                                break;
                            }

                            // Same masked change test as for call state, but on the ring state, so
                            // ringing bits outside the mask never cause a callback.
                            if( (newRingState&mTypeFlag) == (mCurrentRingState&mTypeFlag) ){
                                MyLog.i(TAG, "State doesn't change");
                                break;
                            }
                            mCurrentRingState = newRingState;

                            // After a ring change the combined state is worked out again with the
                            // same precedence, so a ring change during an active call still
                            // reports CALL_STATE_ACTIVE.
                            if( (mCurrentCallState&mTypeFlag) != 0 ){
                                MyLog.i(TAG,"CALL_STATE_ACTIVE");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_ACTIVE);
                            }else if( (mCurrentRingState&mTypeFlag) != 0){
                                MyLog.i(TAG,"CALL_STATE_RINGING");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_RINGING);
                            }else{
                                MyLog.i(TAG,"CALL_STATE_IDLE");
                                mAudioCallStateListener.onCallStateChanged(CALL_STATE_IDLE);
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        // 劫持、恢复、释放消息
        private boolean isMsgSyncProcess(int msgId){
            // Ids 0, 1 and 2 are the hijack, restore and release messages, the ones allowed to run
            // on the binder thread in sync mode.
            if (msgId == 0
                    || msgId == 2
                    || msgId == 1){
                return true;
            }
            return false;
        }

        @Override
        public void processMessage(EMessage audioMsg) throws RemoteException {
            // The service's id and payload are copied into a Handler message, so the same switch
            // serves both direct calls and queued delivery.
            Message msg = mAudioMsgHandler.obtainMessage();
            msg.what = audioMsg.getMsgId();
            msg.obj = audioMsg.getObj();

            // Messages whose listener is missing are dropped here before any logging or waiting;
            // the handler still checks for null because a listener can change before a queued
            // message runs.
            if (noNeedHandleMsg(msg.what)){
                return;
            }
            MyLog.i(TAG,"processMessage "+ audioMsg.getDescription());
            //同步回调模式下，劫持/恢复/释放消息在当前线程直接处理
            if (mIsSyncCallback){
                // Calling handleMessage directly runs the callback on this binder thread before
                // processMessage returns; other ids are still queued to the main thread.
                if (isMsgSyncProcess(msg.what)){
                    mAudioMsgHandler.handleMessage(msg);
                }
                else{
                    mAudioMsgHandler.sendMessage(msg);
                }
            }
            else if(msg.what == 0){
                // 若是在主线程中处理回调，则直接同步执行
                if (Looper.getMainLooper().getThread() == Thread.currentThread()){
                    // When already on the main thread, the message is handled right away, because
                    // posting it and waiting would block the very looper that has to process it.
                    MyLog.i(TAG, "WARNING, HIJACKED in main thread..");
                    mAudioMsgHandler.handleMessage(msg);
                }
                else{
                    // The message is sent while the lock is held, and the handler needs that lock,
                    // so it cannot call notifyAll before wait has released the lock and no wake-up
                    // is missed.
                    synchronized (mNotifyLock) {
                        mAudioMsgHandler.sendMessage(msg);
                        try {
                            long start = System.currentTimeMillis();
                            // After 2000 ms the binder thread goes on even if the main thread is
                            // busy; the queued hijack message is still handled later.
                            mNotifyLock.wait(2000); // 最长等待2秒
                            long end = System.currentTimeMillis();
                            MyLog.i(TAG, "processMessage wait end for "
                                    + audioMsg.getDescription() + " use time:" + (end - start));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else{
                // Restore, release and state messages are sent on without waiting, so they reach
                // the listener in queue order on the main thread.
                mAudioMsgHandler.sendMessage(msg);
            }
        }

        /**
         * Each message id is tied to one listener: ids 0 to 2 to the callback listener, 3 and 5 to
         * the call state listener, and 4 to the speaker listener.
         */
        private boolean noNeedHandleMsg(int what){
            if (mAudioCallbackListener == null
                    && (what == 0
                        || what == 2
                        || what == 1)){
                return true;
            }
            else if (mAudioCallStateListener == null
                    && (what == 3
                        || what == 5)){
                return true;
            }
            else if (mAudioSpeakerStateListener == null
                    && what == 4){
                return true;
            }
            return false;
        }
    }; // end for AudioServiceListener

    /**
     * The listener is always created here and handed to the proxy, so service messages can be
     * received as soon as listeners are added.
     */
    public TAppAudioManager(Context ctx) {
        mAudioServiceListener = new AudioServiceListener();
        asProxy = new AudioServiceProxy(ctx, mAudioServiceListener);
        sidSet = new HashSet<Integer>();
    }
    
    public TAppAudioManager(Context ctx, boolean needListener) {
        // With needListener false, the proxy gets a null listener field.
        if (needListener){ // 仅在需要时创建回调监听
            mAudioServiceListener = new AudioServiceListener();
        }
        asProxy = new AudioServiceProxy(ctx, mAudioServiceListener);
        sidSet = new HashSet<Integer>();
    }
    /**
     * Instance field initializers run before any constructor body, so the lock exists before the
     * listener can use it, even though it is declared after the constructors.
     */
    private final Object mNotifyLock = new Object();

    /**
     * Affects only hijack, restore and release messages; state and speaker messages stay on the
     * main looper either way.
     */
    public void setSyncCallback(boolean isSyncCallback){
        mIsSyncCallback = isSyncCallback;
    }

    /*释放资源*/
    public void release(){
        // Only quits a handler thread when one has been assigned; the main-looper Handler itself
        // is left in place.
        if (mAudioServiceListener != null &&
                mAudioServiceListener.mHandlerThd != null){
            mAudioServiceListener.mHandlerThd.quit();
            mAudioServiceListener.mHandlerThd = null;
        }
    }

    public void addAudioCallbackListener(IAudioCallbackListener l) {
        MyLog.i(TAG, "addAudioCallbackListener");
        // Replaces any earlier callback listener, and passing null makes later hijack, restore and
        // release messages be dropped.
        mAudioCallbackListener = l;
    }

    public void addAudioCallStateListener(IAudioCallStateListener l, int typeFlag) {
        MyLog.i(TAG, "addAudioCallbackListener, typeFlag :"+ typeFlag);
        // The new mask takes effect right away for later comparisons; stored call and ring states
        // are not reset, so the next change is judged against the old raw values.
        mAudioCallStateListener = l;
        mTypeFlag = typeFlag;
    }

    public void addAudioSpeakerStateListener(IAudioSpeakerStateListener l) {
        MyLog.i(TAG, "addAudioSpeakerStateListener");
        mAudioSpeakerStateListener = l;
    }

    public int getCallStateInfo(int typeFlag) {
        MyLog.i(TAG, "getCallStateInfo");
        return asProxy.getCallStateInfo(typeFlag);
    }

    public boolean releaseSession(int audioSid) {
        MyLog.i(TAG, "releaseSession for sid=" + audioSid);
        boolean ret = asProxy.releaseSession(audioSid);
        // The id is removed whatever the service returns, so later messages for this sid are
        // ignored even if the release failed.
        sidSet.remove(audioSid);
        return ret;
    }

    public int requestAudioSid(int type, int mediaType, int isEmergency, int autoConfirm,int priority){
        MyLog.i(TAG, "createSessionFor type=" + type + ";direction=" + mediaType + ";emergency = " + isEmergency+ ";confimMode=" + autoConfirm + ";priority = " + priority);
        int ret = asProxy.requestAudioSid(type, mediaType, isEmergency, autoConfirm,priority);
        // -1 marks a failed request and is never tracked; any other returned id becomes eligible
        // for hijack, restore and release callbacks.
        if (ret != -1) {
            sidSet.add(ret);
        }
        return ret;
    }

    public int requestAudioSidForKPI(int type, int mediaType, int isEmergency, int autoConfirm,int priority){
        MyLog.i(TAG, "requestAudioSidForKPI，createSessionfor type=" + type + ";direction=" + mediaType + ";emergency = " + isEmergency+ ";confimMode=" + autoConfirm + ";priority = " + priority);
        int ret = asProxy.requestAudioSidForKPI(type, mediaType, isEmergency, autoConfirm,priority);
        if (ret != -1) {
            sidSet.add(ret);
        }
        return ret;
    }

    /**
     * Same tracking as the other request methods, without logging the request fields.
     */
    public int requestAudioSid(CallRequestInfo callRequestInfo){
        int ret = asProxy.requestAudioSid(callRequestInfo);
        if (ret != -1) {
            sidSet.add(ret);
        }
        return ret;
    }

    public void updateAudioCallPriority(int sid, int priority) {
        MyLog.i(TAG, "updateAudioCallPriority for sid:" + sid);
        asProxy.updateAudioCallPrority(sid, priority);
    }

    public int updateAudioInfoBySid(int sid, int type, int mediaType, int isEmergency, int autoConfirm,int priority) {
        MyLog.i(TAG, "updateAudioInfoBySid sid: "+sid+", type=" + type + ";direction=" + mediaType + ";emergency = " + isEmergency+ ";confimMode=" + autoConfirm);
        int ret = asProxy.updateAudioInfoBySid(sid, type, mediaType, isEmergency, autoConfirm,priority);
        // The id the service returns is added; the sid passed in is not removed, so if they
        // differ, both stay tracked.
        if (ret != -1) {
            sidSet.add(ret);
        }
        return ret;
    }

    public int updateAudioInfoBySidForAudioCall(int sid, int type, int mediaType, int isEmergency, int autoConfirm,int priority) {
        MyLog.i(TAG, "updateAudioInfoBySidForAudioCall sid: "+sid+", type=" + type + ";direction=" + mediaType + ";emergency = " + isEmergency+ ";confimMode=" + autoConfirm);
        int ret = asProxy.updateAudioInfoBySidForAudioCall(sid, type, mediaType, isEmergency, autoConfirm,priority);
        if (ret != -1) {
            sidSet.add(ret);
        }
        return ret;
    }

    public int requestToRing(int audioSid) {
        return asProxy.requestToRing(audioSid);
    }

    public int requestToCall(int audioSid) {
        MyLog.i(TAG, "requestToCall for sid:" + audioSid);
        return asProxy.requestToCall(audioSid);
    }

    public void setAudioMode(int sid,int mode){
        MyLog.i(TAG, "setAudioMode, sid:" + sid);
        asProxy.setAudioMode(sid,mode);
    }

    public void setEmergencyPOCCallWhenListen(boolean flag){
        asProxy.setEmergencyPOCCallWhenListen(flag);
    }

    public boolean playIncomingRing(int audioSid) {
        MyLog.i(TAG, "playIncomingRing sid:" + audioSid);
        return asProxy.playIncomingRing(audioSid);
    }

    public boolean playOutgoingRing(int audioSid) {
        MyLog.i(TAG, "playOutgoingRing sid:" + audioSid);
        return asProxy.playOutgoingRing(audioSid);
    }

    public boolean stopIncomingRing() {
        MyLog.i(TAG, "stopIncomingRing");
        return asProxy.stopIncomingRing();
    }

    public boolean stopOutgoingRing() {
        MyLog.i(TAG, "stopOutgoingRing");
        return asProxy.stopOutgoingRing();
    }

    public static boolean isRejected(int flag) {
        // For example, isRejected(4) is true and isRejected(11) is false.
        if ((flag == REJECTED) || (flag == REJECTED_MULTILINE)) {
            return true;
        }
        return false;
    }

    public void setSpeakerStatus(boolean isSpeakerOn){
        MyLog.i(TAG, "setSpeakerStatus:"+isSpeakerOn);
        asProxy.setSpeakerStatus(isSpeakerOn);
    }

    public int pocTbcpRequest(int audioSid) {
        MyLog.i(TAG, "pocTbcpRequest");
        return asProxy.pocTbcpRequest(audioSid);
    }


    public int acquireAudioFocus(int sid, int mode) {
        MyLog.i(TAG, "acquireAudioFocus");
        return asProxy.acquireAudioFocus(sid, mode);
    }

    public boolean isBluetoothConnected(){
        // The boolean argument tells the non-POC query from the POC one in
        // isBluetoothConnectedPoc, which passes true.
        boolean bluetoothConnected = asProxy.isBluetoothConnected(false);
        MyLog.i(TAG, "TAppAudioManager------isBluetoothConnected bluetoothConnected: "+bluetoothConnected);
        return bluetoothConnected;
    }

    public boolean isBluetoothConnectedPoc(){
        boolean bluetoothConnected = asProxy.isBluetoothConnected(true);
        MyLog.i(TAG, "TAppAudioManager------isBluetoothConnected bluetoothConnected: "+bluetoothConnected);
        return bluetoothConnected;
    }

    public boolean isHeadsetConnected(){
        boolean headsetConnected = asProxy.isHeadsetConnected();
        MyLog.i(TAG, "TAppAudioManager------isHeadsetConnected headsetConnected: "+headsetConnected);
        return headsetConnected;
    }

    public int getAudioIdByGroupCallType(int CallType){
        return asProxy.getAudioIdByGroupCallType(CallType);
    }

    public int getEmergencyModeByAudioId(int audioId){
        return asProxy.getEmergencyModeByAudioId(audioId);
    }

    public int getCallConflictResultByAudioId(int audioId){
        return asProxy.getCallConflictResultByAudioId(audioId);
    }

    public int getRingConflictResultByAudioId(int audioId){
        return asProxy.getRingConflictResultByAudioId(audioId);
    }

    /**
     * Passes straight through to the proxy without logging or changing sidSet.
     */
    public boolean updateAudioInfoDirection(int audioId,int direction){ return asProxy.updateAudioInfoDirection(audioId,direction);}
}
