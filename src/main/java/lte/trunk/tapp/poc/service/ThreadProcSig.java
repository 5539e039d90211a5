/*
 * Serialises a push-to-talk signalling state machine onto one HandlerThread: the public send
 * methods post messages, and the handler callback built in the constructor updates three call
 * slots (voice call, group selection, pre-established link), drives SipProxy and reports outcomes
 * through ISigListener. Every outgoing slot is guarded by a one-shot java.util.Timer whose thread
 * name identifies it when it fires back as MSG_LOCAL_TIMEOUT. Slots and timers are changed on the
 * handler thread, except updatePocCallInfo; the getters, sendOption and the refer/update
 * pass-throughs run on the caller's thread. onDestroy must be the last call, because the quit
 * message nulls the handler, proxy and listener references.
 */
package lte.trunk.tapp.poc.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.tapp.poc.agent.SipProxy;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.video.CallInfo;

/**
 * 消息线程，处理sig lib回调和app发来的消息<br>
 * 
 */
public class ThreadProcSig {
    /**日志标签*/
    private static final String TAG = "ThreadProcSig";
    
 // 内部消息
    /**退出线程*/
    private final int MSG_QUIT = 0xff;
    /**SIP协议呼出*/
    private final int MSG_CALL = 1;
    /**SIP协议收到呼入响应（用于后台自动接听）*/
    private final int MSG_ACCEPT = MSG_CALL + 1;
    /**SIP协议呼叫挂断*/
    private final int MSG_HANGUP = MSG_ACCEPT + 1;
    /**SIP协议呼入*/
    private final int MSG_ONCALL_INCOMING = MSG_HANGUP + 1;
    /**SIP协议呼出响应（媒体协商后的响应）*/
    private final int MSG_ONCALL_ACCEPT = MSG_ONCALL_INCOMING + 1;
    /**SIP协议通话关闭(挂断，呼叫失败，对端超时等)*/
    private final int MSG_ONCALL_CLOSE = MSG_ONCALL_ACCEPT + 1;
    /**SIP协议通话超时*/
    private final int MSG_ONCALL_TIMEOUT = MSG_ONCALL_CLOSE + 1;
    /**本端超时*/
    private final int MSG_LOCAL_TIMEOUT = MSG_ONCALL_TIMEOUT + 1;
    /**发送option消息*/
    private final int MSG_OPTION = MSG_LOCAL_TIMEOUT + 1;
    /**发送refer消息*/
    private final int MSG_REFER = MSG_OPTION + 1;
  //组选相关
    /**组选操作 */
    private static final int MSG_GROUP_SELECTION = 11;
    // handler
    /**消息处理线程*/
    private HandlerThread handlerThread = null;
    /**消息处理*/
    private Handler mHandler = null;
    
 // 定时器配置参数
    /**定时器-SIP协议call超时*/
    private final int CALL_TIMEOUT = 40000;
    /**定时器-SIP协议tips超时*/
    private final int TIPS_TIMEOUT = 2000;
    
    /**定时器-SIP协议call命名名称*/
    private final String CALL_TIMER_NAME = "callTimer";
    /**定时器-SIP协议组选名称*/
    private final String SELECT_TIMER_NAME = "selectTimer";
    /**定时器-SIP协议抢话tips名称*/
    private final String TIPS_TIMER_NAME = "tipsTimer";
    /**定时器-SIP预建链接定时器*/
    private final String PRE_ES_TIMER_NAME = "sipPreEsTimer";
    
    /**号码索引-SIP协议call本地号码索引*/
    private final int TIMER_CALL = 0;
    /**号码索引-SIP协议组选本地号码索引*/
    private final int TIMER_SELECT = TIMER_CALL + 1;
    /**号码索引-SIP协议抢话本地号码索引*/
    private final int TIMER_TIPS = TIMER_SELECT + 1;
    /**号码索引-SIP预建链接定时器本地号码索引*/
    private final int TIMER_PRE_ESTABLISH = TIMER_TIPS + 1;
    
    /**定时器-名字定义数组*/
    private final String[] timerNames = {
        CALL_TIMER_NAME, SELECT_TIMER_NAME, TIPS_TIMER_NAME, PRE_ES_TIMER_NAME
    };
    
    /**定时器-定时器对象数组*/
    private Timer[] timers = {null,null,null, null};
    /**定时器-定时器任务对象数组*/
    private TimerTask[] timerTasks = {null, null, null, null};
    
 // 内部维护的呼叫状态
    /**状态-Idle空闲状态*/
    public static final int STATE_IDLE = -1;
    /**状态-Outgoing呼出状态*/
    public static final int STATE_OUTGOING = 1;
    /**状态-Incoming呼入状态*/
    public static final int STATE_INCOMING = 2;
    /**状态-Communication本呼(通话)状态*/
    public static final int STATE_COMMUNICATION = 3;
 
 //sigLib回调引用
    /**SIP-lib引用，发送消息用*/
    private SipProxy sipProxy = null;
    /**SIP-lib回调接口引用，App异步回调*/
    private ISigListener sigListener = null;
 
 // POC的各种通话状态
    /**语音通话的状态*/
    private SigCallInfo pocCall = null;
    /**组选时候的状态*/
    private SigCallInfo pocSelect = null;
    /**预建链接的状态*/
    private SigCallInfo preEstablish = null;
    
    /*** 注册状态*/
    private boolean registered = false;
    /*** 本地地址*/
    private String localIp = null;
 
    /**
     * 呼叫关联中呼叫信息<br>
     * 
     */
    private class SigCallInfo {        
        /**呼叫状态*/
        public int state = STATE_IDLE;
        /**呼叫信息*/
        public CallInfo callInfo = null;
                
        /**<br>
         * 初始化信息<br>
         */
        public SigCallInfo() {
            // Each slot starts idle with its own CallInfo, which is kept for the slot's lifetime
            // and reset in place. The instance handed to onCallAccept is the same object that
            // clear() later resets.
            state = STATE_IDLE;
            callInfo = new CallInfo();
        }
        
        /**
         * Returns the slot to idle and resets the addressing and media fields listed here.
         * Direction, priority, isPreEstablishCall, crypto, KDC and session-timer fields are not
         * touched, so they keep their last values until the next call on this slot overwrites
         * them.
         */
        public void clear() {
            state = STATE_IDLE;
            callInfo.emergency = 0;
            callInfo.callId = null;
            callInfo.remoteNum = null;
            callInfo.videoType = 0;
            callInfo.localIp = null;
            callInfo.localAudioRtpPort = 0;
            callInfo.localAudioRtcpPort = 0;
            
            callInfo.remoteIp = null;
            callInfo.remoteAudioRtpPort = 0;
            callInfo.remoteAudioRtcpPort = 0;
            callInfo.audioCodec = null;
            callInfo.audioPayLoad = 0;
            callInfo.audioSampleRate = 0;
            callInfo.audioModeSet = -1;
            
            callInfo.audioBdcp = -1L;
            callInfo.broadcast_ind = null;
        }
        /**<br>
         * 复制信息<br>
         *
         * @param src
         */
        public void copyFrom(SigCallInfo src) {
            // Copies state and the listed media and crypto fields one by one, sharing the String
            // references. Fields not listed (direction, priority, KDC settings, session-timer
            // values, session id) stay as they were in the target, and the group-select handover
            // sets videoType and direction itself after copying.
            state = src.state;
            
            callInfo.emergency = src.callInfo.emergency;
            callInfo.callId = src.callInfo.callId;
            callInfo.remoteNum = src.callInfo.remoteNum;
            
            callInfo.videoType = src.callInfo.videoType;
            callInfo.localIp = src.callInfo.localIp;
            callInfo.localAudioRtpPort = src.callInfo.localAudioRtpPort;
            callInfo.localAudioRtcpPort = src.callInfo.localAudioRtcpPort;
            callInfo.remoteIp = src.callInfo.remoteIp;
            callInfo.remoteAudioRtpPort = src.callInfo.remoteAudioRtpPort;
            callInfo.remoteAudioRtcpPort = src.callInfo.remoteAudioRtcpPort;
            callInfo.audioCodec = src.callInfo.audioCodec;
            callInfo.audioPayLoad = src.callInfo.audioPayLoad;
            callInfo.audioSampleRate = src.callInfo.audioSampleRate;
            callInfo.audioModeSet = src.callInfo.audioModeSet;
            
            callInfo.audioBdcp = src.callInfo.audioBdcp;
            callInfo.broadcast_ind = src.callInfo.broadcast_ind;
            
            callInfo.isEncryptCall = src.callInfo.isEncryptCall;
            callInfo.localCryptoSuite = src.callInfo.localCryptoSuite;
            callInfo.localAudioCryptoInfo = src.callInfo.localAudioCryptoInfo;
            callInfo.remoteCryptoSuite = src.callInfo.remoteCryptoSuite;
            callInfo.remoteAudioCryptoInfo = src.callInfo.remoteAudioCryptoInfo;
        }
    }
    
    /**
     * sig msgproc构造函数<br>
     *
     * @param ptSipProxy
     * @param listener
     */
    public ThreadProcSig(SipProxy ptSipProxy, ISigListener listener) {
        // All three slots exist before the thread starts, so a message posted right after
        // construction always finds them.
        sipProxy = ptSipProxy;
        sigListener = listener;
        pocCall = new SigCallInfo();
        pocSelect = new SigCallInfo();
        preEstablish = new SigCallInfo();
        
        // One handler thread runs the messages in posting order, so each case below reads and
        // changes slot state without interleaving with another case.
        handlerThread = new HandlerThread("ThreadProcSig_0");
        handlerThread.start(); 
        // getLooper blocks until the started thread has prepared its looper, so the Handler is
        // bound to that thread before the constructor returns.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                // item and timer are chosen per case; timer -1 means no slot timer was selected.
                SigCallInfo item = null;
                int timer = -1;
                String callId = null;
                CallInfo result = null;
                SipInfo sipInfo = null;
                switch (msg.what) {
                    case MSG_CALL:// sip呼出
                    {
                        // 检查是已经有了状态
                        CallData tmpData = (CallData) msg.obj;
                        
                        MyLog.i(TAG, "receive msg_call: type:" + tmpData.type
                                + " mode:" + tmpData.mode
                                + " remoteNumber:" + Utils.toSafeText(tmpData.remoteName)
                                + " lrtp:" + Utils.toSafeText(tmpData.localRtpPort+"")
                                + " lrtcp:" + Utils.toSafeText(tmpData.localRtcpPort+""));
                        
                        // 类型5: POC语音呼叫
                        if(5 == tmpData.type) {
                            // Type 5 is the voice call. A new call while this slot is not idle is
                            // dropped with only a log, and the listener gets no callback.
                            if (STATE_IDLE != pocCall.state) {
                                MyLog.i(TAG, "mPocCall state:" + pocCall.state + " is not idle");
                                return true;
                            }                        
                            item = pocCall;
                            // 呼出方向
                            pocCall.callInfo.direction = 1;
                            timer = TIMER_CALL;
                        } else if (7 == tmpData.type) {// 类型7: 预建链接
                            // Type 7 uses the pre-established slot and marks its CallInfo as a
                            // pre-established call before dialling.
                            if (STATE_IDLE != preEstablish.state) {
                                MyLog.i(TAG, "mPreEstablish state:" + preEstablish.state + " is not idle");
                                return true;
                            }  
                            preEstablish.callInfo.isPreEstablishCall = true;
                            item = preEstablish;
                            timer = TIMER_PRE_ESTABLISH;
                        }else {
                            // Any type other than 5 or 7 goes to the group-selection slot;
                            // MSG_HANGUP addresses this slot with type 6.
                            if (STATE_IDLE != pocSelect.state) {
                                MyLog.i(TAG, "mPocSelect state:" + pocSelect.state + " is not idle");
                                return true;
                            }
                            
                            item = pocSelect;
                            timer = TIMER_SELECT;
                        }
                        
                        // result aliases the slot's own CallInfo, so the values set below stay on
                        // the slot and are what later callId lookups, retries and hangups use.
                        result = item.callInfo;
                        
                        result.localIp = localIp;
                        result.videoType = tmpData.type;
                        result.emergency = tmpData.mode;
                        result.remoteNum = tmpData.remoteName;
                        result.localAudioRtpPort = tmpData.localRtpPort;
                        result.localAudioRtcpPort = tmpData.localRtcpPort;
                        // Codec and session-timer settings are fixed for every outgoing call,
                        // whatever its type.
                        result.audioCodec = "AMR";
                        
                        result.isEncryptCall = tmpData.isEncryptCall;
                        result.localCryptoSuite = tmpData.localCryptoSuite;
                        result.localAudioCryptoInfo = tmpData.localAudioCryptoInfo;
                        result.isSupportTimerUpdate = true;
                        result.timeOfSessionUpdate = 2100;
                        result.refresher = "uac";
                        result.setKdcEncryptCallMode(tmpData.getKdcEncryptCallMode());
                        result.setKdcEncryptKey(tmpData.getKdcKeyInfo());
                        result.setKdcEncryptRequest(tmpData.getKdcKeyRequest());
                        
                        // A null callId means the proxy did not start the call: the slot stays
                        // idle, no timer is armed and the listener gets reason 1016.
                        callId = sipProxy.call(result);
                        if (callId != null) {
                            result.callId = callId;
                            item.state = STATE_OUTGOING;
                            
                            // add CALL超时定时器
                            startTimer(timer, CALL_TIMEOUT);
                            
                            // The slot becomes outgoing before its timer runs, so the expiry finds
                            // a non-idle slot to close. Example: a type 5 call arms callTimer for
                            // 40000 ms and tipsTimer for 2000 ms; with no answer, tips fires at 2
                            // s with localTimeOut(1021) and the call is closed with 1010 at 40 s.
                            if(5 == tmpData.type) {
                                // add tips超时定时器
                                startTimer(TIMER_TIPS, TIPS_TIMEOUT);
                            } 
                        } else {
                            MyLog.e(TAG, "call return null callId");
                            
                            sigListener.onCallClose(result.videoType, 1016);
                        }
                        break;
                    }
                    // Auto-answer of an incoming call into the voice slot.
                    case MSG_ACCEPT:// 收到呼入，自动接听
                        MyLog.i(TAG, "receive msg_accept");
                        
                        result = (CallInfo)(msg.obj);
                          
                        // A busy voice slot is only logged; the fields below overwrite it either
                        // way.
                        if (pocCall.state > STATE_IDLE) {
                            MyLog.i(TAG, "mPocCall is not ilde!");
                        }
                        
                        // 保存对端信息
                        pocCall.state = STATE_INCOMING;  
                        pocCall.callInfo.callId = result.callId;
                        pocCall.callInfo.remoteNum = result.remoteNum;
                        pocCall.callInfo.remoteIp = result.remoteIp;
                        pocCall.callInfo.remoteAudioRtpPort = result.remoteAudioRtpPort;
                        pocCall.callInfo.remoteAudioRtcpPort = result.remoteAudioRtcpPort;
                        pocCall.callInfo.audioCodec = result.audioCodec;
                        pocCall.callInfo.audioPayLoad = result.audioPayLoad;
                        pocCall.callInfo.audioSampleRate = result.audioSampleRate;
                        pocCall.callInfo.audioModeSet = result.audioModeSet;
                        // videoType is forced to 5, so later close reports for this call carry the
                        // voice type.
                        pocCall.callInfo.videoType = 5;
                        pocCall.callInfo.emergency = result.emergency;
                        pocCall.callInfo.audioBdcp = result.audioBdcp;
                        
                        // 正在通话中
                        pocCall.state = STATE_COMMUNICATION;
                        
                        // 补齐呼叫信息
                        pocCall.callInfo.localAudioRtpPort = result.localAudioRtpPort;
                        // The slot is already in communication state before accept is sent, so a
                        // later hangup of this call goes through sipProxy.hangup and not refused.
                        pocCall.callInfo.localAudioRtcpPort = result.localAudioRtcpPort;
                        // 呼入方向
                        pocCall.callInfo.direction = 0;
                        pocCall.callInfo.isEncryptCall = result.isEncryptCall;
                        pocCall.callInfo.localCryptoSuite = result.localCryptoSuite;
                        pocCall.callInfo.localAudioCryptoInfo = result.localAudioCryptoInfo;
                        pocCall.callInfo.setKdcEncryptCallMode(result.getKdcEncryptCallMode());
                        pocCall.callInfo.setKdcEncryptKey(result.getKdcEncryptKey());
                        pocCall.callInfo.setKdcEncryptRequest(result.getKdcEncryptRequest());
                                                
                        // incoming accept 
                        sipProxy.accept(pocCall.callInfo);
                        
                        break;
                    case MSG_HANGUP:
                    {
                        // arg1 carries the type from sendHangup: 5 voice, 6 group selection, 7
                        // pre-established. Any other value selects no slot, yet the tips timer is
                        // still stopped.
                        int call_type = msg.arg1;
                        MyLog.i(TAG, "receive msg_hangup type:" + call_type);
                        
                        if(5 == call_type) {
                            item = pocCall;
                            timer = TIMER_CALL;
                        } else if (6 == call_type) {
                            item = pocSelect;
                            timer = TIMER_SELECT;
                        } else if (7 == call_type) {
                            item = preEstablish;
                            timer = TIMER_PRE_ESTABLISH;
                        }
                        // 先停定时器，防止超时误上报
                        if (timer >= 0) {
                            // Timers stop before the hangup so no timeout can fire for a call
                            // being ended. An expiry already queued then meets an idle slot, which
                            // the call and pre-establish branches of MSG_LOCAL_TIMEOUT ignore.
                            stopTimer(timer);// stop CALL超时定时器
                        }
                        stopTimer(TIMER_TIPS);// stop tips超时定时器
                        
                        if (null != item) {
                            // hangupSigCall picks hangup or refuse from the slot state, so it must
                            // run before clear() sets the state back to idle.
                            hangupSigCall(item);
                         
                            // call结束, 清除call信息
                            item.clear();
                        }
                        break;
                    }
                    case MSG_ONCALL_INCOMING:
                        result = (CallInfo)(msg.obj);
                        MyLog.i(TAG, "receive msg_oncall_incoming callId:"
                                +Utils.toSafeText(result.callId));
                        
                        // Reports the incoming call unless the voice slot is busy with the same
                        // callId. Example: slot in communication with callId "a"; another incoming
                        // "a" is logged as repeated, while "b" or an idle slot is reported. No
                        // slot state changes here; that happens on MSG_ACCEPT.
                        if(STATE_IDLE >= pocCall.state || !pocCall.callInfo.callId.contentEquals(result.callId)) {
                            // incoming
                            sigListener.onCallIncoming(result);
                        } else {
                            MyLog.i(TAG, "repeated callId:"+Utils.toSafeText(result.callId));
                        }                        
                        break;
                    case MSG_ONCALL_ACCEPT:// 媒体协商，呼出收到response
                        MyLog.i(TAG, "receive msg_oncall_accept");
                          
                        // Response to an outgoing call, carrying the negotiated media.
                        result = (CallInfo)(msg.obj);

                        // 查找对应呼叫id
                        boolean isGroupSelectAnswer = false;
                        boolean isPreEstablishAnswer = false;
                        // The slots are searched in order: voice, then selection, then
                        // pre-established. An idle slot is skipped before its callId is compared,
                        // so its null callId is never read.
                        if (STATE_IDLE >= pocCall.state || !pocCall.callInfo.callId.contentEquals(result.callId)) {
                            if (STATE_IDLE >= pocSelect.state || !pocSelect.callInfo.callId.contentEquals(result.callId)) {
                                // The pre-established slot matches when its callId contains the
                                // reported one, whereas the other two slots need an exact
                                // contentEquals match.
                                if (STATE_IDLE >= preEstablish.state || !preEstablish.callInfo.callId.contains(result.callId)) {
                                    MyLog.i(TAG, "callId:"+Utils.toSafeText(result.callId)+" can not be found!");
                                } else {
                                    stopTimer(TIMER_PRE_ESTABLISH);
                                    item = preEstablish;
                                    isPreEstablishAnswer= true;
                                }
                            } else {
                                // 组选
                                stopTimer(TIMER_SELECT);
                                item = pocSelect;
                                isGroupSelectAnswer = true;
                            }
                        } else {
                            stopTimer(TIMER_CALL);
                            item = pocCall;
                        } 
                        // The tips timer stops on any answer, even when no slot matched.
                        stopTimer(TIMER_TIPS);
                        
                        if (null != item) {
                            // The matched slot moves to communication and takes the remote
                            // address, codec, crypto and session values from the response; every
                            // matched slot is marked outgoing.
                            item.state = STATE_COMMUNICATION;

                            item.callInfo.remoteIp = result.remoteIp;
                            item.callInfo.audioCodec = result.audioCodec;
                            item.callInfo.audioPayLoad = result.audioPayLoad;
                            item.callInfo.audioSampleRate = result.audioSampleRate;
                            item.callInfo.audioModeSet = result.audioModeSet;
                            item.callInfo.remoteAudioRtpPort = result.remoteAudioRtpPort;
                            item.callInfo.remoteAudioRtcpPort = result.remoteAudioRtcpPort;
                            item.callInfo.audioBdcp = result.audioBdcp;
                            item.callInfo.emergency = result.emergency;
                            // 呼出方向
                            item.callInfo.direction = 1;
                            item.callInfo.broadcast_ind = result.broadcast_ind;
                            item.callInfo.priority = result.priority;
                            item.callInfo.isEncryptCall = result.isEncryptCall;
                            item.callInfo.remoteCryptoSuite = result.remoteCryptoSuite;
                            item.callInfo.remoteAudioCryptoInfo = result.remoteAudioCryptoInfo;
                            item.callInfo.setKdcEncryptCallMode(result.getKdcEncryptCallMode());
                            item.callInfo.setKdcEncryptKey(result.getKdcEncryptKey());
                            item.callInfo.setKdcEncryptRequest(result.getKdcEncryptRequest());
                            item.callInfo.isSupportTimerUpdate = result.isSupportTimerUpdate;
                            item.callInfo.timeOfSessionUpdate = result.timeOfSessionUpdate;
                            item.callInfo.refresher = result.refresher;
                            item.callInfo.mMcpttSessionID  = result.mMcpttSessionID;
                            item.callInfo.mMcpttSessionType = result.mMcpttSessionType;
                            // A group-selection answer replaces the voice call. Any active voice
                            // call is reported closed with 1011, hung up and cleared; then the
                            // selection record, including its communication state, is copied into
                            // the voice slot and the selection slot goes back to idle.
                            if (isGroupSelectAnswer) {
                                // 通话中的呼叫挂断
                                if (STATE_IDLE != pocCall.state) {
                                    // 先停定时器，防止超时误上报
                                    stopTimer(TIMER_CALL);// stop CALL超时定时器

                                    // 先退出当前通话
                                    // 上报
                                    sigListener.onCallClose(pocCall.callInfo.videoType, 1011);
                                    // hangup
                                    hangupSigCall(pocCall);
                                    // clear
                                    pocCall.clear();
                                }
                                
                                // 组选通话状态迁移
                                pocCall.copyFrom(pocSelect);
                                // These overwrite the copied type and direction, so the moved call
                                // is treated as a type 5 call with direction 0.
                                pocCall.callInfo.videoType = 5;
                                pocCall.callInfo.direction = 0;
                                pocSelect.clear();
                            }
                            
                            // Only pre-established answers report their own slot. Voice and
                            // group-selection answers both report pocCall, which after the
                            // handover above holds the former selection record.
                            if (isPreEstablishAnswer) {
                                MyLog.i(TAG, "receive msg_oncall_accept: remoteAudioRtpPort="
                                        +Utils.toSafeText(""+preEstablish.callInfo.remoteAudioRtpPort)+" remoteAudioRtcpPort="
                                        +Utils.toSafeText(""+preEstablish.callInfo.remoteAudioRtcpPort));
                                sigListener.onCallAccept(preEstablish.callInfo);
                            }else {
                                MyLog.i(TAG, "receive msg_oncall_accept: remoteAudioRtpPort="
                                        +Utils.toSafeText(""+pocCall.callInfo.remoteAudioRtpPort)+" remoteAudioRtcpPort="
                                        +Utils.toSafeText(""+pocCall.callInfo.remoteAudioRtcpPort));
                                sigListener.onCallAccept(pocCall.callInfo);
                            }
                            
                        }
                        break;
                    case MSG_ONCALL_CLOSE:
                    {
                        // The reason is in arg1 for both posting forms; obj is either the callId
                        // String or a SipInfo that carries the callId.
                        int reason = msg.arg1;
                        
                        MyLog.i(TAG, "receive msg_oncall_close reason:" + reason);
                        // Any other object leaves callId null for the lookup below.
                        if(msg.obj instanceof String) {
                            callId = (String)msg.obj;
                        } else if(msg.obj instanceof SipInfo) {
                            sipInfo = (SipInfo)msg.obj;
                            callId = sipInfo.callId;
                        }
                        
                        // 查找对应呼叫id
                        if(STATE_IDLE >= pocCall.state || !pocCall.callInfo.callId.contentEquals(callId)) {
                            // 组选相关
                            if (STATE_IDLE >= pocSelect.state || !pocSelect.callInfo.callId.contentEquals(callId)) {
                                // 预建链接回调相关
                                if (STATE_IDLE >= preEstablish.state || !preEstablish.callInfo.callId.contentEquals(callId)) {
                                    MyLog.i(TAG, "unknow callId:"+Utils.toSafeText(callId));
                                } else {
                                    stopTimer(TIMER_PRE_ESTABLISH);
                                    item = preEstablish;
                                }
                            } else {
                                stopTimer(TIMER_SELECT);
                                item = pocSelect;
                            }
                        } else {
                            stopTimer(TIMER_CALL);
                            item = pocCall;
                        }
                        // The slot lookup matches MSG_ONCALL_ACCEPT but uses exact matching for
                        // all three slots; the matched slot's own timer and the tips timer are
                        // stopped.
                        stopTimer(TIMER_TIPS);
                        
                        // No hangup is sent here; the matched slot is only reported and cleared.
                        // The SipInfo form reports through the SipInfo overload, which does not
                        // pass arg1, while the callId form passes arg1 as the reason.
                        if (null != item) {
                            if (null != sipInfo) {
                                sigListener.onCallClose(sipInfo, item.callInfo.videoType);
                            } else {
                                // 上报
                                sigListener.onCallClose(callId, item.callInfo.videoType, 
                                        msg.arg1);
                            }
                            
                            // clear
                            item.clear();
                        }
                        
                        break;
                    }
                    case MSG_ONCALL_TIMEOUT:// sig call超时
                        MyLog.i(TAG, "receive msg_oncall_timeout");
                        
                        // A protocol-side timeout closes the voice or pre-established slot with
                        // 1010 and clears it without sending a hangup. A group-selection timeout
                        // instead re-sends the stored selection CallInfo as a new call.
                        callId = (String)msg.obj;

                        // 查找对应呼叫id
                        if(STATE_IDLE >= pocCall.state || !pocCall.callInfo.callId.contentEquals(callId)) {
                            if (STATE_IDLE >= pocSelect.state || !pocSelect.callInfo.callId.contentEquals(callId)) {
                                if (STATE_IDLE >= preEstablish.state || !preEstablish.callInfo.callId.contentEquals(callId)) {
                                    MyLog.i(TAG, "unknow callId:"+Utils.toSafeText(callId));
                                } else {
                                    stopTimer(TIMER_PRE_ESTABLISH);
                                    sigListener.onCallClose(preEstablish.callInfo.videoType, 1010);
                                    preEstablish.clear();
                                }
                            } else {
                                // 组选超时，重新呼叫
                                stopTimer(TIMER_SELECT);
                                
                                // call
                                callId = sipProxy.call(pocSelect.callInfo);
                                // On success the selection slot stays outgoing under the new
                                // callId with a fresh 40000 ms timer. On a null callId the
                                // listener gets 1010 and the slot fields are left as they were.
                                if (callId != null) {
                                    startTimer(TIMER_SELECT, CALL_TIMEOUT);
                                    // sipinfo already exist
                                    pocSelect.callInfo.callId = callId;
                                    pocSelect.state = STATE_OUTGOING;
                                } else {
                                    MyLog.e(TAG, "call return null callId");
                                    
                                    sigListener.onCallClose(pocSelect.callInfo.videoType, 
                                            1010);
                                }
                            }
                        } else {
                            stopTimer(TIMER_CALL);
                            sigListener.onCallClose(pocCall.callInfo.videoType, 1010);
                            // clear
                            pocCall.clear();
                        }
                        stopTimer(TIMER_TIPS);
                        
                        break;
                    case MSG_LOCAL_TIMEOUT:// 本端超时
                        // obj is the name of the Timer thread that fired, equal to its entry in
                        // timerNames, and it picks the branch below.
                        String name = (String)msg.obj;
                        
                        MyLog.i(TAG, "receive msg_local_timeout:" + name);
                        
                        if (null != name) {
                            if (CALL_TIMER_NAME.contentEquals(name)) {
                                stopTimer(TIMER_CALL);
                                
                                // An idle voice slot means the call ended after this expiry was
                                // queued, so the message is dropped.
                                if (STATE_IDLE >= pocCall.state)
                                    break;
                                
                                sigListener.onCallClose(pocCall.callInfo.videoType, 1010);
                                
                                // hangup
                                hangupSigCall(pocCall);
                                
                                // clear
                                pocCall.clear();
                            } else if(PRE_ES_TIMER_NAME.contentEquals(name)) {//预建链接定时器
                                stopTimer(TIMER_PRE_ESTABLISH);
                                
                                // Same idle check as the voice branch, for a pre-established link
                                // that already ended.
                                if (STATE_IDLE >= preEstablish.state)
                                    break;
                                
                                sigListener.onCallClose(preEstablish.callInfo.videoType, 1010);
                                
                                // hangup
                                hangupSigCall(preEstablish);
                                
                                // clear
                                preEstablish.clear();
                            } else if(SELECT_TIMER_NAME.contentEquals(name)) {// 组选定时器
                                // The selection timer has no idle check: it hangs up the current
                                // attempt and dials again. Each successful retry re-arms the 40000
                                // ms timer, so retries repeat until an answer, a close or a type 6
                                // hangup stops the timer.
                                stopTimer(TIMER_SELECT);
                                
                                // hangup select
                                hangupSigCall(pocSelect);
                                
                                // call
                                callId = sipProxy.call(pocSelect.callInfo);                                
                                if (callId != null) {
                                    startTimer(TIMER_SELECT, CALL_TIMEOUT);
                                    // sipinfo already exist
                                    pocSelect.callInfo.callId = callId;
                                    pocSelect.state = STATE_OUTGOING;
                                } else {
                                    MyLog.e(TAG, "call return null callId");
                                    
                                    sigListener.onCallClose(pocSelect.callInfo.videoType, 
                                            1010);
                                }
                            } else if (TIPS_TIMER_NAME.contentEquals(name)) {// tips定时器
                                // The tips timer only reports 1021 through localTimeOut; the call
                                // and its call timer keep running.
                                stopTimer(TIMER_TIPS);
                                MyLog.i(TAG, "TIPS_TIMER timeout");
                                sigListener.localTimeOut(1021);
                            } else {
                                MyLog.e(TAG, "unknow timer name");
                            }
                        } else {
                            MyLog.e(TAG, "name can not be null.");
                        }
                        
                        break;
                    case MSG_OPTION://发送option消息
                        MyLog.i(TAG, "receive msg_option");
                        
                        // The SipInfo comes from sendOption; an idle voice slot is only logged and
                        // the option is sent regardless.
                        sipInfo = (SipInfo)(msg.obj);
                          
                        // 检查是否和本地需要的一致
                        if (STATE_IDLE >= pocCall.state) {
                            MyLog.i(TAG, "mPocCall is ilde");
                        }
                        sipProxy.option(sipInfo);
                        break;
                    case MSG_REFER:
                    {
                        MyLog.i(TAG, "receive msg_refer");

                        CallInfo referInfo = (CallInfo) (msg.obj);
                        int msgtype = msg.arg1;
                        // The refer result is only logged, whereas the public refer method returns
                        // it to its caller.
                        int refercsq = sipProxy.refer(referInfo, msgtype);
                        MyLog.i(TAG, "receive msg_refer refercsq = " + refercsq);
                        break;
                    }
                    case MSG_QUIT:// quit
                    {
                        MyLog.i(TAG, "receive msg_quit");
                        // stop 所有定时器
                        stopTimer(TIMER_CALL);
                        stopTimer(TIMER_SELECT);
                        stopTimer(TIMER_TIPS);
                        stopTimer(TIMER_PRE_ESTABLISH);
                        
                        // quit makes the looper exit; messages still queued behind this one are
                        // discarded and not delivered.
                        handlerThread.quit();
                        handlerThread = null;
                        mHandler = null;
                        sipProxy = null;
                        sigListener = null;
                        // The voice and selection slots are nulled here, but the pre-established
                        // slot is left allocated. getPocCallState, getPocSelectState,
                        // getPocCallAct and getPocCallId dereference these slots, so they are only
                        // usable until this runs; sendOption and updatePocCallInfo check for null.
                        pocCall.callInfo = null;
                        pocCall = null;
                        pocSelect.callInfo = null;
                        pocSelect = null;
                        
                        registered = false;
                    }
                        break;
                    case MSG_GROUP_SELECTION:
                    {
                        // 检查是否已经有了状态
                        if (STATE_IDLE != pocSelect.state) {
                            MyLog.i(TAG, "mPocSelect state:" + pocSelect.state + " is not idle");
                            return true;
                        }
                        
                        CallData tmpData = (CallData)msg.obj;
                        
                        result = pocSelect.callInfo;
                        
                        result.localIp = localIp;
                        result.videoType = tmpData.type;
                        result.emergency = tmpData.mode;
                        result.remoteNum = tmpData.remoteName;
                        sipProxy.handleGroupSelectionChange(result);
                    } 
                        break;
                    default:
                        MyLog.i(TAG, "handleMessage id:" + msg.what + " unknown");
                        // Returning false lets Handler fall back to its own handleMessage for
                        // unknown ids.
                        return false;
                }
                return true;
            }
        });
    }
    
    /**
     * 通话呼出<br>
     *
     * @param type
     * @param mode
     * @param remoteName
     * @param localRtpPort
     * @param localRtcpPort
     * @param isEncryptCall
     * @param localCryptoSuite
     * @param localAudioCryptoInfo
     */
    public void sendCall(int type, int mode, String remoteName, int localRtpPort, int localRtcpPort, 
            int isEncryptCall, String localCryptoSuite, String localAudioCryptoInfo) {
        // Wraps the arguments in CallData, passing null and zeros for the fields this overload
        // does not take, and posts it. The outcome arrives later through ISigListener, not as a
        // return value.
        CallData tmpData = new CallData(type, mode, null, remoteName, localRtpPort, localRtcpPort, 0, 
                0, isEncryptCall, localCryptoSuite, localAudioCryptoInfo);
        mHandler.obtainMessage(MSG_CALL, tmpData).sendToTarget();
    }
    
    /**
     * 通话呼出<br>
     *
     * @param call
     */
    public void sendCall(CallData call) {
        // The CallData object is read on the handler thread after posting, so the caller must not
        // change it afterwards.
        mHandler.obtainMessage(MSG_CALL, call).sendToTarget();
    }
    
    /**
     * 组选切换<br>
     *
     * @param type
     * @param mode
     * @param remoteName
     */
    public void sendGroupSelection(int type, int mode, String remoteName) {
        // Only type, mode and remoteName of this CallData are read by the handler; the zero ports
        // and empty crypto strings are placeholders required by the constructor.
        CallData tmpData = new CallData(type, mode, null, remoteName, 0, 0, 0, 0, 0, "", "");
        mHandler.obtainMessage(MSG_GROUP_SELECTION, tmpData).sendToTarget();
    }
    
    /**
     * 自动接听<br>
     *
     * @param callInfo 通话信息
     */
    public void sendAccept(CallInfo callInfo)
    {
        // The caller's CallInfo is read later on the handler thread, so it must not be changed
        // after posting.
        mHandler.obtainMessage(MSG_ACCEPT, callInfo).sendToTarget();
    }
    
    public void sendHangup(int type) {
        // The call type travels in arg1 and selects the slot in MSG_HANGUP.
        mHandler.obtainMessage(MSG_HANGUP, type, 0).sendToTarget();
    }
    
    /**
     * 内部消息-MSG_ONCALL_INCOMING<br>
     *
     * @param callInfo 呼入信息
     */
    public void sendOnCallIncoming(CallInfo callInfo)
    {
        // Moves the incoming-call callback from the caller's thread onto the handler thread.
        mHandler.obtainMessage(MSG_ONCALL_INCOMING, callInfo).sendToTarget();
    }
    
    // app回调
    /**
     * 内部消息-MSG_ONCALL_ACCEPT<br>
     *
     * @param callInfo 呼出响应信息
     */
    public void sendOnCallAccept(CallInfo callInfo) {
        // Moves the outgoing-call answer onto the handler thread, where it is matched by callId.
        mHandler.obtainMessage(MSG_ONCALL_ACCEPT, callInfo).sendToTarget();  
    }
    
    /**
     * 内部消息-MSG_ONCALL_CLOSE<br>
     *
     * @param callId 呼叫唯一标识
     * @param reason 呼叫失败原因
     */
    public void sendOnCallClose(String callId, int reason) {
        // reason goes in arg1 and the callId as obj; the handler tells the two close forms apart
        // by the type of obj.
        mHandler.obtainMessage(MSG_ONCALL_CLOSE, reason, 0, callId).sendToTarget();   
    }
    
    /**
     * 内部消息-MSG_ONCALL_CLOSE<br>
     *
     * @param info 包含对端信息
     */
    public void sendOnCallClose(SipInfo info) {
        // info is dereferenced here on the caller's thread to copy its reason into arg1, so it
        // must not be null.
        mHandler.obtainMessage(MSG_ONCALL_CLOSE, info.reason, 0, info).sendToTarget();   
    }
    
    /**
     * 内部消息-MSG_ONCALL_TIMEOUT<br>
     *
     * @param callId
     */
    public void sendOnCallTimeout(String callId)
    {
        // The timed-out callId is matched against all three slots on the handler thread.
        mHandler.obtainMessage(MSG_ONCALL_TIMEOUT, callId).sendToTarget();   
    }
    
    /**
     * 发送option<br>
     *
     * @param groupId
     * @param tun
     */
    public void sendOption(String groupId, String tun)
    {
        // pocCall becomes null once the quit message has run.
        if (null == pocCall) {
            MyLog.e(TAG, "sendOption:  mPocCall is null");
            return;
        }
        
        SipInfo sipInfo = new SipInfo();
        sipInfo.remoteNum = groupId;
        // The callId is read on the caller's thread, not through the queue, so it is null when the
        // voice slot is idle and may lag behind queued messages.
        sipInfo.callId = pocCall.callInfo.callId;
        // Example: tun "123" gives the header "<witen:123>;type=groupreleasereq".
        sipInfo.customHead = "<witen:" + tun + ">;type=groupreleasereq";
        mHandler.obtainMessage(MSG_OPTION, sipInfo).sendToTarget();
    }
    
    /**
     * 呼叫转移<br>
     *
     * @param info 呼叫信息
     * @param referType  呼叫转移类型
     */
    public int refer(CallInfo info, int referType) {
        // Calls the proxy directly on the caller's thread, bypassing the queue, and returns its
        // result at once.
        return sipProxy.refer(info, referType);
    }
    
    /**
     * 预构造呼叫转移Refer消息<br>
     *
     * @param info 呼叫信息
     * @param referType  呼叫转移类型
     */
    public boolean preConstructGpEsReferMessage(CallInfo info, int referType)
    {
        // Direct proxy call on the caller's thread, like refer.
        return sipProxy.preConstructGpEsReferMessage(info, referType);
    }
    
    /**
     * 发送呼叫更新请求<br>
     *
     * @param info 呼叫信息
     */
    public String sendPresCallUpdateRequest(CallInfo info)
    {
        // Direct proxy call on the caller's thread; the proxy's return value is passed through
        // unchanged.
        return sipProxy.sendPresCallUpdateRequest(info);
    }
    
    public void onDestroy()
    {
        // Quit is queued, so messages posted earlier are still handled before the thread stops.
        mHandler.sendEmptyMessage(MSG_QUIT);
    }
    
    /**
     * 获取注册状态<br>
     *
     * @return
     */
    public boolean getRegister() {
        return registered;
    }
    
    /**
     * 获取pocCall状态<br>
     * 
     * @return
     */
    public int getPocCallState() {
        // Reads the slot on the caller's thread without synchronisation, so the value may not yet
        // reflect messages still in the queue.
        return pocCall.state;
    }
    
    /**
     * 获取pocSelect状态<br>
     * 
     * @return
     */
    public int getPocSelectState() {
        return pocSelect.state;
    }
    
    /**
     * 获取preEstablish状态<br>
     * 
     * @return
     */
    public int getPreEstablishState() {
        return preEstablish.state;
    }
    
    /**
     * 获取pocCall呼叫方向<br>
     * 
     * @return
     */
    public int getPocCallAct() {
        // Direction is 1 for outgoing and 0 for incoming, as set by the handler; clear() does not
        // reset it.
        return pocCall.callInfo.direction;
    }
    
    /**
     * 获取PocCallId<br>
     * 
     * @return
     */
    public String getPocCallId() {
        // Null while the voice slot is idle; read on the caller's thread.
        return pocCall.callInfo.callId;
    }
    
    /**
     * 保存本地地址<br>
     *
     * @param localIp
     */
    public void setLocalIp(String localIp) {
        // The address is copied into the CallInfo only when MSG_CALL or MSG_GROUP_SELECTION runs,
        // so it must be set before those are posted.
        this.localIp = localIp;
    }
    
    /**
     * 更新紧急呼叫标记和呼叫方向<br>
     *
     * @param isEmergency
     * @param direction
     */
    public void updatePocCallInfo(int isEmergency, int direction) {
        // Writes straight into the voice slot on the caller's thread, not through the queue.
        if(null == pocCall || null == pocCall.callInfo) {
            MyLog.e(TAG, "updatePocCallInfo error, mPocCall null or callInfo null");
            return;
        }
        
           this.pocCall.callInfo.emergency = isEmergency;
           this.pocCall.callInfo.direction = direction;
    }
    
    /**
     * 按呼叫状态挂断或拒绝呼叫<br>
     *
     * @param pocCall2
     */
    private void hangupSigCall(SigCallInfo pocCall2) {
        // Outgoing or communicating slots get a hangup, an incoming slot is refused, and an idle
        // slot sends nothing.
        if (STATE_OUTGOING ==pocCall2.state || STATE_COMMUNICATION == pocCall2.state) {
            // send hangup
            sipProxy.hangup(pocCall2.callInfo.callId);
            
            MyLog.i(TAG, "hangup call:"+Utils.toSafeText(pocCall2.callInfo.callId)
                    + " state:"+pocCall2.state);
        } else if (STATE_INCOMING == pocCall2.state) {
            // 呼入状态，拒绝呼叫
            sipProxy.refused(pocCall2.callInfo.callId);
            
            MyLog.i(TAG, "hangup refused call:"+Utils.toSafeText(pocCall2.callInfo.callId)
                    + " state:"+pocCall2.state);
        } else {
            MyLog.i(TAG, "hangup call:"+Utils.toSafeText(pocCall2.callInfo.callId)
                    + " state:"+pocCall2.state + " no need to hangup.");
        }
    }
    
    /**
     * 按呼叫ID挂断<br>
     *
     * @param callId
     */
    public void hangupByCallId(String callId) {
        MyLog.i(TAG, "hangupByCallId call:"+Utils.toSafeText(callId));
        // A null or empty callId is skipped; otherwise the proxy is called directly on the
        // caller's thread.
        if (!TextUtils.isEmpty(callId))
            sipProxy.hangup(callId);
    }

    /**
     * startTimer<br>
     *
     * @param timer
     * @param timeout
     */
    private void startTimer(int timer, int timeout) {
        // Any running timer on this index is cancelled first, so each index has at most one
        // pending expiry and a restart begins a full new countdown.
        if (null != timers[timer])
        {
            timers[timer].cancel();
            timers[timer] = null;
        }
        
        // create timer
        timers[timer] = new Timer(timerNames[timer]);
        // The task runs on the Timer's own thread, named timerNames[timer], so getName() tells
        // MSG_LOCAL_TIMEOUT which timer fired. Example: startTimer(TIMER_SELECT, 40000) creates
        // thread "selectTimer", and 40 s later the message carries "selectTimer" and the selection
        // branch retries.
        timerTasks[timer] = new TimerTask() {
            @Override
            public void run() {    
                mHandler.obtainMessage(MSG_LOCAL_TIMEOUT, Thread.currentThread().getName()).sendToTarget();
            }
        };
        
        // schedule
        MyLog.i(TAG, "startTimer:"+timerNames[timer]);
        // schedule with a delay runs the task once; a timer never repeats on its own.
        timers[timer].schedule(timerTasks[timer], timeout);
    }
    
    /**
     * stopTimer<br>
     *
     * @param timer
     */
    private void stopTimer(int timer) {
        // cancel discards the scheduled task and ends the timer thread, but an expiry it has
        // already posted stays in the handler queue.
        if (null != timers[timer]) {
            timers[timer].cancel();
            timers[timer] = null;
            MyLog.i(TAG, "stopTimer:"+timerNames[timer]);
        }
        
        // The task reference is dropped even when no timer was running.
        timerTasks[timer] = null;
    }
}
