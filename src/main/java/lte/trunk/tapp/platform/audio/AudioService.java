/*
 * Runs the Android bound service that allocates audio session ids, tracks the token state of each
 * session and turns token and audio-focus events into messages for listeners. Each session is a
 * StateInfo in mSessionMap, keyed by its sid. The binder methods move a session from INITIALIZED
 * through the ring and call token states, with AbstractAudioTokenManager deciding the token
 * outcome and AudioStreamManager handling focus, rings and speaker. Token events come back through
 * TokenManagerCallback, and system focus changes come through mAudioFocusChangeListener; both
 * update the same StateInfo objects and the shared mFocus and mFocusLoss fields. Call and ring
 * state are kept as bit masks, and every change is broadcast through sendMessage.
 */
package lte.trunk.tapp.platform.audio;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import lte.trunk.tapp.sdk.audio.AudioMessage;
import lte.trunk.tapp.sdk.audio.CallRequestInfo;
import lte.trunk.tapp.sdk.audio.IAudioService;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * A session usually moves through the binder in this order: a requestAudioSid variant creates it
 * in INITIALIZED, requestToRing needs INITIALIZED, requestToCall acquires the call token, and
 * releaseSession or onClientDown removes it. Token callbacks can move it between the GRANTED and
 * HIJACKED states at any point in this sequence.
 */
public class AudioService extends BaseService {
    /**
     * Returned by getTag and passed to RuntimeEnv.checkPermission, so the log tag and the
     * permission-check tag are the same string.
     */
    private String TAG = "TAppAudioService";

    /**
     * 音频流管理
     */
    private AudioStreamManager mAudioStreamManager = null;

    /**
     * 音频令牌管理
     */
    private AbstractAudioTokenManager mAudioTokenManager = null;

    /**
     * 令牌回调
     */
    private TokenManagerCallback mTokenCallback;

    /**
     * binder对象
     */
    private AudioServiceBinder binder = null;

    /**
     * <pre>
     *会话锁，所有修改mSessionMap都需要加锁
     *使用示例:
     *synchronized (mSessionMapLock) {
     *      code ...
     *  }
     *</pre>
     */
    private final Object mSessionMapLock = new Object();
    /**
     * 会话表
     */
    private final Hashtable<Integer, StateInfo> mSessionMap = new Hashtable<Integer, StateInfo>();

    /**
     * 参数锁，updateSid修改mCurrentSid需要加锁
     */
    private final Object mParaLock = new Object();
    /**
     * audio sid
     */
    private int mCurrentSid = 0;

    /**
     * 呼叫状态，0为空闲
     */
    private int mCurrentCallState = 0;

    /**
     * 振铃状态，0为空闲
     */
    private int mCurrentRingState = 0;

    /**
     * 呼叫状态锁，所有对mCurrentCallState的赋值需要加锁
     */
    private final Object mCallStateLock = new Object();

    /**
     * 振铃状态锁，所有对mCurrentRingState的赋值需要加锁
     */
    private final Object mRingStateLock = new Object();
    /**
     * 工作线程
     */
    private HandlerThread mWorkThread;

    /**
     * Holds the service only through a WeakReference, so a message still queued cannot keep a
     * destroyed service alive.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<AudioService> weakReference;

        WorkHandler(AudioService outer) {
            this.weakReference = new WeakReference<AudioService>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the service has been collected the message is dropped without any handling.
            AudioService outer = weakReference.get();
            if (null == outer) {
                return;
            }

            // Runnables queued with post, such as the state updates from requestToRing and
            // requestToCall, are run by Handler dispatch before handleMessage is reached, so they
            // never pass through this method.
            super.handleMessage(msg);
        }

    }

    /**
     * Handler's no-argument constructor binds to the looper of the thread that builds the service;
     * onLooperPrepared later replaces this instance with one bound to the work thread, so anything
     * posted before then runs on the constructing thread.
     */
    private WorkHandler mWorkHandler = new WorkHandler(AudioService.this);

    /**
     * 音频焦点临时丢失(被强acquire)的audio sid
     */
    private volatile int mFocusLoss = 0;

    /**
     * 音频焦点设置的的audio sid 当ambient call需要区分音频焦点和令牌
     */
    private volatile int mFocus;

    /**
     * 标记音频焦点已经丢失
     */
    private void clearFocus() {
        // mFocus is the sid that last gained focus, and mFocusLoss is the sid whose loss is
        // waiting for a regain. Zeroing both means no session owns focus and no restore is
        // pending, so onAudioFocusLoss and onAudioFocusGain both ignore the next event.
        mFocus = 0;
        mFocusLoss = 0;
    }

    /**
     * 音频焦点抢占监听器
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // The volatile field is read once, so the gain and loss handlers work on the same sid
            // even if a binder thread changes mFocus during the callback.
            int focus = mFocus;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    onAudioFocusGain(focus);
                    break;
                // A transient loss is only logged; the session keeps its token state and
                // mFocusLoss is left unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    MyLog.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    onAudioFocusLoss(focus);
                    break;
                default:
                    MyLog.i(TAG, "onAudioFocusChange(" + focusChange);
                    break;
            }
        }

        /**
         * 重获音频焦点
         *
         * @param focus
         */
        private void onAudioFocusGain(int focus) {
            MyLog.i(TAG, "onAudioFocusGain AUDIO FOCUS GAIN. focus id:" + focus);
            // A restore only happens for the sid that onAudioFocusLoss recorded. For example, if
            // sid 7 was hijacked as type 2, then mFocus and mFocusLoss are both 7, and a GAIN
            // restores 7; a GAIN while mFocus is 8 does nothing.
            int lostFocus = mFocusLoss;
            if (lostFocus <= 0 || focus != lostFocus) {
                return;
            }

            // The pending loss is cleared before any lookup, so a second GAIN cannot restore the
            // session again even when the checks below return early.
            mFocusLoss = 0;
            StateInfo stateInfo = getStateInfoBySid(focus);
            if (stateInfo == null) {
                MyLog.e(TAG, "onAudioFocusGain StateInfo not exist for id:" + focus);
                return;
            }

            AudioCallInfo callInfo = stateInfo.callInfo;
            if (callInfo == null) {
                MyLog.e(TAG, "onAudioFocusLoss error: callInfo is null");
                return;
            }

            State state = stateInfo.state;
            int type = callInfo.type;
            // Only a session that the loss handler moved to CALL_TOKEN_HIJACKED is restored;
            // ring-state sessions and sessions already restored are left alone.
            if (!State.CALL_TOKEN_HIJACKED.equals(state)) {
                // 该呼叫不需要挽回或者已挽回完成
                MyLog.i(TAG, "onAudioFocusGain from outside state = " + state + ", do nothing");
                return;
            }

            switch (type) {
                case 2:
                    // 监听呼叫
                    MyLog.i(TAG, "onAudioFocusGain restore outside hijacked token");
                    // onAudioRestored runs while mCallStateLock is held, so it is serialized with
                    // updateCallState and with the loss handler.
                    synchronized (mCallStateLock) {
                        // 恢复token
                        mTokenCallback.onAudioRestored(focus);
                    }
                    break;
                case 11:
                    // 环境通话只记录日志
                    MyLog.i(TAG, "onAudioFocusGain from outside ambient call");
                    break;
                default:
                    MyLog.i(TAG, "onAudioFocusGain from outside, do nothing");
                    break;
            }
        }

        /**
         * 音频焦点丢失
         *
         * @param focus
         */
        private void onAudioFocusLoss(int focus) {
            MyLog.i(TAG, "onAudioFocusLoss AUDIO FOCUS LOSS. focus id:" + focus);
            // A value of 0 is what clearFocus leaves, which means no session currently owns focus.
            if (focus <= 0) {
                return;
            }

            StateInfo stateInfo = getStateInfoBySid(focus);
            if (stateInfo == null) {
                MyLog.e(TAG, "onAudioFocusLoss StateInfo not exist for id:" + focus);
                return;
            }

            AudioCallInfo callInfo = stateInfo.callInfo;
            if (callInfo == null) {
                MyLog.e(TAG, "onAudioFocusLoss error: callInfo is null");
                return;
            }

            State state = stateInfo.state;
            int type = callInfo.type;
            // Only a session holding the call token reacts to the loss; the RING_TOKEN states are
            // ignored here.
            if (!State.CALL_TOKEN_GRANTED.equals(state)) {
                // 该呼叫不存在令牌，无需处理
                MyLog.i(TAG, "onAudioFocusLoss from outside state = " + state + ", do nothing");
                return;
            }

            switch (type) {
                case 2:
                    // 监听呼叫
                    MyLog.i(TAG, "onAudioFocusLoss from outside hijack monitor id:" + focus);
                    synchronized (mCallStateLock) {
                        // For type 2, onAudioHijacked neither abandons focus nor calls clearFocus,
                        // so mFocus still equals this sid afterwards; recording it in mFocusLoss
                        // is what lets the next GAIN match it.
                        mTokenCallback.onAudioHijacked(focus);
                    }

                    // 记录一下，以便重新获取音频焦点
                    mFocusLoss = focus;
                    break;
                case 11:
                    // 环境通话直接释放
                    MyLog.i(TAG, "onAudioFocusLoss from outside release ambient call:" + focus);
                    synchronized (mCallStateLock) {
                        // The whole session is released, which removes it from mSessionMap, so no
                        // restore is tracked for type 11.
                        mTokenCallback.onAudioReleased(focus);
                    }
                    break;
                default:
                    MyLog.i(TAG, "onAudioFocusLoss from outside for id:" + focus);
                    break;
            }
        }
    };

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * The msgType codes used in this class are: 0 hijacked, 1 restored, 2 released, 3 call-state
     * mask, 4 speaker status and 5 ring-state mask; the content is the sid, the mask or the
     * boolean.
     */
    public void sendMessage(int msgType, String description, Object msgContent) {
        // 发出消息给各个监听者
        AudioMessage msg = new AudioMessage(msgType, description, msgContent);
        sendMsg(msg);
    }

    /**
     * 更新呼叫状态，给typeflag对应位填入state
     *
     * @param state 状态
     * @param typeFlag 呼叫类型
     */
    private void updateCallState(int state, int typeFlag) {
        // The mask keeps one bit per typeFlag, and the arithmetic assumes state is 0 or 1 and
        // typeFlag is a single bit. Example: with mask 6 (binary 110), state 1 and typeFlag 1, the
        // test compares 6&1=0 with 1, so the state counts as changed.
        int newCallState;
        synchronized (mCallStateLock) {
            // 会话状态没变化直接返回
            if ((mCurrentCallState & typeFlag) == (state * typeFlag)) {
                MyLog.i(TAG,
                        "updateCallstate:" + state + ", typeFlag:" + typeFlag + ",currentCallState:"
                                + mCurrentCallState + ".state doesn't changed, "
                                + (mCurrentCallState & typeFlag) + " " + state * typeFlag);
                return;
            }

            // Continuing the example: the result is (6 & ~1) | 1 = 7. A later call with state 0
            // and typeFlag 1 gives (7 & ~1) | 0 = 6.
            newCallState = (mCurrentCallState & ~(typeFlag)) | (typeFlag * state); // 借用位状态来表示各类型的状态
            MyLog.i(
                    TAG,
                    "updateCallstate:" + state + ", typeFlag:" + typeFlag + ",currentCallState:"
                            + mCurrentCallState + ".state changes, new call state:" + newCallState);
            mCurrentCallState = newCallState;
            // The broadcast is sent while the lock is still held, so listeners receive mask values
            // in the order they were written.
            sendMessage(3, "ON_CALL_STATE_CHANGED", mCurrentCallState);
        }
    }

    /**
     * 更新振铃状态，给typeflag对应位填入state
     *
     * @param state 状态
     * @param typeFlag 呼叫类型
     */
    private void updateRingState(int state, int typeFlag) {
        int newRingState;
        synchronized (mRingStateLock) {
            // 会话状态没变化直接返回
            if ((mCurrentRingState & typeFlag) == (state * typeFlag)) {
                MyLog.i(TAG,
                        "updateRingstate:" + state + ", typeFlag:" + typeFlag + ",currentRingState:"
                                + mCurrentRingState + ".state doesn't changed, "
                                + (mCurrentRingState & typeFlag) + " " + state * typeFlag);
                return;
            }

            newRingState = (mCurrentRingState & ~(typeFlag)) | (typeFlag * state); // 借用位状态来表示各类型的状态
            MyLog.i(
                    TAG,
                    "updateRingstate:" + state + ", typeFlag:" + typeFlag + ",currentRingState:"
                            + mCurrentRingState + ".state changes, new ring state :"
                            + newRingState);
            mCurrentRingState = newRingState;
            sendMessage(5, "ON_CALL_STATE_CHANGED", mCurrentRingState);
        }
    }

    /**
     * <pre>
     * 更新AudioCallInfo 当前标识
     * 所有对mCurrentSid的赋值需要加锁
     *</pre>
     *
     * @return 标识ID
     */
    private int updateSid() {
        synchronized (mParaLock) {
            // The counter wraps back to 0 instead of going negative. For example, at
            // Integer.MAX_VALUE - 1 the increment gives MAX_VALUE, which is reset and returned as
            // 0. Callers loop until they get a sid that is not already in the map.
            mCurrentSid++;
            if (mCurrentSid >= Integer.MAX_VALUE || mCurrentSid < 0) {
                mCurrentSid = 0;
            }

            return mCurrentSid;
        }
    }

    /**
     * 令牌回调实现
     */
    public class TokenManagerCallback implements ITokenManagerCallback {
        public TokenManagerCallback() {
        }

        /**
         * Downgrades a GRANTED session to the matching HIJACKED state and notifies listeners with
         * code 0. Sessions already hijacked, and sessions in any other state, produce no message.
         */
        @Override
        public void onAudioHijacked(int sid) {
            MyLog.i(TAG, "onAudioHijacked, sid:" + sid);
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "StateInfo doesn't exist, error");
                return;
            }

            if (stateInfo.state.equals(State.CALL_TOKEN_GRANTED)) {
                stateInfo.state = State.CALL_TOKEN_HIJACKED;
                // 监听和上传不调用abandonAudioFocus
                if (stateInfo.callInfo.type == 2
                        || stateInfo.callInfo.type == 3) {
                    MyLog.i(TAG, "type is MONINTOR or UPLOAD, will not call abandonAudioFocus");
                } else {
                    mAudioStreamManager.abandonAudioFocus(stateInfo.callInfo, false);
                    clearFocus();
                }
            } else if (stateInfo.state.equals(State.RING_TOKEN_GRANTED)) {
                stateInfo.state = State.RING_TOKEN_HIJACKED;
                // 监听和上传不调用abandonAudioFocus
                if (stateInfo.callInfo.type == 2
                        || stateInfo.callInfo.type == 3) {
                    MyLog.i(TAG, "type is MONINTOR or UPLOAD, will not call abandonAudioFocus");
                } else {
                    mAudioStreamManager.abandonAudioFocus(stateInfo.callInfo, false);
                    clearFocus();
                }
            } else if (stateInfo.state.equals(State.RING_TOKEN_HIJACKED)
                    || stateInfo.state.equals(State.CALL_TOKEN_HIJACKED)) {
                // A repeated hijack returns before sendMessage, so listeners see only one
                // AUDIO_HIJACKED for each transition.
                MyLog.i(TAG, "onAudioHijacked state doesn't change");
                return;
            } else {
                MyLog.i(TAG, "onAudioHijacked state error,sid:" + sid + ",former state:"
                        + stateInfo.state);
                return;
            }

            // 发出消息给各个监听者
            sendMessage(0, "AUDIO_HIJACKED", sid);
        }

        /**
         * Upgrades a HIJACKED session back to GRANTED and sends code 1. For the call state and
         * types other than 2 and 3, it also requests focus again and regains the call token.
         */
        @Override
        public void onAudioRestored(int sid) {
            MyLog.i(TAG, "onAudioRestored, sid:" + sid);
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "StateInfo doesn't exist, error");
                // The token is released by sid even though there is no session, so the token
                // manager does not keep a token whose entry was already removed.
                mAudioTokenManager.releaseToken(sid);
                return;
            }

            if (stateInfo.state.equals(State.CALL_TOKEN_HIJACKED)) {
                // 监听和上传不调用requestAudioFocus
                if (stateInfo.callInfo.type == 2
                        || stateInfo.callInfo.type == 3) {
                    MyLog.i(TAG, "type is MONINTOR or UPLOAD, will not call abandonAudioFocus");
                    stateInfo.state = State.CALL_TOKEN_GRANTED;
                } else {
                    // Uses the audioMode last stored by setAudioMode or acquireAudioFocus; if
                    // neither has been called, this is the -1 set by the AudioCallInfo
                    // constructor.
                    int focusRet = mAudioStreamManager.acquireAudioFocus(stateInfo.callInfo, false,
                            false, stateInfo.callInfo.audioMode);
                    if (1 == focusRet) {
                        // The state becomes CALL_TOKEN_GRANTED whether or not focus returned 1;
                        // only a successful result of 1 moves mFocus to this sid.
                        stateInfo.state = State.CALL_TOKEN_GRANTED;
                        mFocus = sid;
                    } else {
                        MyLog.i(TAG, "acquire audioFocus failed");

                        // state设置为TOKEN_GRANTED
                        stateInfo.state = State.CALL_TOKEN_GRANTED;
                    }

                    // 抢回令牌
                    int tokenRet = mAudioTokenManager.regainCallToken(stateInfo.callInfo);
                    // Any regain result other than 2 releases the call token and sends
                    // AUDIO_RELEASED. The session entry stays in the map with its GRANTED state,
                    // and execution still continues to the AUDIO_RESTORED message at the end.
                    if (2 != tokenRet) {
                        MyLog.i(TAG, "regain token failed");
                        mAudioTokenManager.releaseCallToken(stateInfo.callInfo.sid);
                        sendMessage(2, "AUDIO_RELEASED", sid);
                    }
                }
            } else if (stateInfo.state.equals(State.RING_TOKEN_HIJACKED)) {
                // 监听和上传不调用requestAudioFocus
                if (stateInfo.callInfo.type == 2
                        || stateInfo.callInfo.type == 3) {
                    MyLog.i(TAG, "type is MONINTOR or UPLOAD, will not call abandonAudioFocus");
                    stateInfo.state = State.RING_TOKEN_GRANTED;
                } else {
                    // Ring restore passes true as the second argument, the one the call branch
                    // passes as false, and it does not regain a token.
                    int focusRet = mAudioStreamManager.acquireAudioFocus(stateInfo.callInfo, true,
                            false, stateInfo.callInfo.audioMode);
                    if (1 == focusRet) {
                        stateInfo.state = State.RING_TOKEN_GRANTED;
                        mFocus = sid;
                    } else {
                        MyLog.i(TAG, "acquire audioFocus failed");

                        // state设置为TOKEN_GRANTED
                        stateInfo.state = State.RING_TOKEN_GRANTED;
                    }
                }
            } else {
                // Sessions that are not hijacked return before sending AUDIO_RESTORED.
                MyLog.i(TAG, "onAudioRestored state error,sid:" + sid + ",former state:"
                        + stateInfo.state);
                return;
            }

            // 发出消息给各个监听者
            sendMessage(1, "AUDIO_RESTORED", sid);
        }

        /**
         * Tears down a session when the token manager reports it released: it notifies listeners
         * first, then abandons focus, releases the token, updates the masks and finally removes
         * the entry.
         */
        @Override
        public void onAudioReleased(int sid) {
            MyLog.i(TAG, "onAudioReleased, sid:" + sid);
            StateInfo info = getStateInfoBySid(sid);
            if (null == info) {
                MyLog.e(TAG, "StateInfo doesn't exist, error");
                return;
            }

            // 发出消息给各个监听者
            sendMessage(2, "AUDIO_RELEASED", sid);
            // Focus is abandoned only when the session held a GRANTED state; a hijacked session
            // has either abandoned focus already or is type 2 or 3.
            if (info.state.equals(State.CALL_TOKEN_GRANTED)
                    || info.state.equals(State.RING_TOKEN_GRANTED)) {
                mAudioStreamManager.abandonAudioFocus(info.callInfo, true);
                clearFocus();
            }

            mAudioTokenManager.releaseToken(sid);
            // The call bit is recomputed from the token manager, while the ring bit below is
            // always cleared to 0, which differs from releaseSession where the ring bit also comes
            // from the token manager.
            if (mAudioTokenManager.isTAppCallTokenFree()) {
                updateCallState(0, 1);
            } else {
                updateCallState(1, 1);
            }

            updateRingState(0, 1);
            // The entry is removed last, so the lookups and the message above still see the
            // session.
            removeStateInfoBySid(sid);
        }

        /**
         * Lets the token manager drive the masks directly; each update still sends its message
         * only if the bit actually changes.
         */
        @Override
        public void onCallStateChanged(final int state, final int typeFlag) {
            updateCallState(state, typeFlag);
        }

        @Override
        public void onRingStateChagned(int state, int typeFlag) {
            updateRingState(state, typeFlag);
        }

        /**
         * Returns whichever handler the field holds at that moment; before onLooperPrepared runs
         * on the work thread, that is the handler created by the field initializer.
         */
        @Override
        public Handler obtainWorkHandler() {
            return mWorkHandler;
        }
    }

    /**
     * 流管理回调实现
     */
    public class StreamManagerCallback implements AudioStreamManager.IStreamManagerCallback {
        public StreamManagerCallback() {
        }

        /**
         * The speaker state is forwarded to listeners as message code 4.
         */
        @Override
        public void onSpeakerStatusChanged(boolean state) {
            MyLog.i(TAG, "onSpeakerStatusChanged , state: " + state);

            // 发出消息给各个监听者
            sendMessage(4, "MSG_SPEAKER_STATUS_CHANGED", state);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i(TAG, "AudioService onBind");
        // The binder is handed out only for intents that the base class accepts; for any other
        // intent the client gets null.
        if (super.isStartIntent(intent)) {
            return binder;
        } else {
            return null;
        }
    }

    @Override
    protected String getServiceName() {
        return "audiosvc";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // HandlerThread.quit drops queued messages without running them, so state updates that are
        // still posted at this point are never applied.
        mWorkThread.quit();
    }

    /**
     * The binder, the stream manager with its focus listener, and the token callback are created
     * before super.onCreate, and the work thread is started last.
     */
    @Override
    public void onCreate() {
        MyLog.i(TAG, "AudioService onCreate");
        binder = new AudioServiceBinder();
        mAudioStreamManager = new AudioStreamManager(new StreamManagerCallback(), this);
        mAudioStreamManager.setOnFocusListener(mAudioFocusChangeListener);
        mTokenCallback = new TokenManagerCallback();
        // The token callback must already exist here, because it is passed in when the token
        // manager is created.
        mAudioTokenManager = AbstractAudioTokenManager.getInstance(mTokenCallback, this);
        super.onCreate();
        // onLooperPrepared runs on the new thread before its loop starts, so the replacement
        // WorkHandler binds to the work looper.
        mWorkThread = new HandlerThread("AudioService_work") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                mWorkHandler = new WorkHandler(AudioService.this);
            }
        };
        mWorkThread.start();
    }

    /**
     * 客户端断开时，逐个释放该客户端持有的会话
     *
     * @param clientId 客户端id
     */
    @Override
    public void onClientDown(int clientId) {
        // Each pass of the loop finds at most one session belonging to clientId, releases it
        // outside the map lock and then rescans. The loop ends when a full scan finds no match, or
        // at once when the map is empty.
        int curDirection = -1;
        int curSid = -1;
        boolean isFoundId;
        do {
            isFoundId = false;
            // The scan only copies the sid and direction out of the locked block. Because the map
            // may change once the lock is dropped, the next pass starts a fresh scan.
            synchronized (mSessionMapLock) {
                if (mSessionMap.isEmpty()) {
                    MyLog.i(TAG, "onClientDown, clientId:" + clientId + ",mSessionMap is null");
                    return;
                }

                MyLog.i(TAG, "onClientDown, clientId:" + clientId + ",mSessionMap size: " + mSessionMap.size());
                Enumeration<Integer> keys = mSessionMap.keys();
                while (keys.hasMoreElements()) {
                    int key = keys.nextElement();
                    StateInfo info = mSessionMap.get(key);
                    if (null == info) {
                        MyLog.i(TAG, TAG + "------onClientDown,key: " + key + ", info is null");
                        continue;
                    }

                    MyLog.i(TAG, TAG + "------onClientDown,key: " + key + ",info.clientId: " + info.clientId);
                    if (info.clientId != clientId) {
                        continue;
                    }

                    isFoundId = true;
                    curSid = info.callInfo.sid;
                    // The direction is captured only for a session holding the ring token; for any
                    // other state no ring is stopped.
                    if (info.state == State.RING_TOKEN_GRANTED) {
                        AudioCallInfo cInfo = info.callInfo;
                        if (null != cInfo) {
                            curDirection = cInfo.direction;
                        }
                    }
                    // The scan stops at the first match because the enumeration is not reused once
                    // sessions are removed.
                    break;
                }
            }

            AudioServiceBinder curBinder = binder;
            if (null == curBinder) {
                MyLog.i(TAG, TAG + "------onClientDown,clientId: " + clientId + ", curBinder is null");
                return;
            }

            if (isFoundId) {
                // 振铃中的会话先停止铃音
                if (curDirection == 0) {
                    curBinder.stopIncomingRing();
                } else if (curDirection == 1) {
                    curBinder.stopOutgoingRing();
                }
                // releaseSession already removes the entry when it is found. The extra remove
                // makes sure the next pass cannot find this sid again.
                curBinder.releaseSession(curSid);
                removeStateInfoBySid(curSid);
            }
        } while (isFoundId);
    }

    /**
     * 获取sid对应的状态信息
     *
     * @param sid sid
     * @return StateInfo
     */
    private StateInfo getStateInfoBySid(int sid) {
        // Reads go through mSessionMapLock as well, so a lookup never overlaps the check-then-put
        // sequences in the sid allocators.
        synchronized (mSessionMapLock) {
            return mSessionMap.get(sid);
        }
    }
    
    /**
     * removeStateInfoBySid 移除StateInfo
     *
     * @param sid sid
     */
    private void removeStateInfoBySid(int sid) {
        synchronized (mSessionMapLock) {
            mSessionMap.remove(sid);
        }
    }

    /**
     * 呼叫事务状态
     *
     */
    public enum State {

        /**
         * toString returns the same text as the constant's name, so logs print, for example,
         * CALL_TOKEN_GRANTED.
         */
        INITIALIZED("INITIALIZED"),
        RING_TOKEN_GRANTED("RING_TOKEN_GRANTED"),
        RING_TOKEN_HIJACKED("RING_TOKEN_HIJACKED"),
        CALL_TOKEN_GRANTED("CALL_TOKEN_GRANTED"),
        CALL_TOKEN_HIJACKED("CALL_TOKEN_HIJACKED"),
        CLOSED("CLOSED");

        String des = null;

        State(String d) {
            this.des = d;
        }

        @Override
        public String toString() {
            return des;
        }
    }

    /**
     * 呼叫事务信息
     *
     */
    public static class AudioCallInfo {
        public int sid; // sessionid,自增分配

        public int type; // 呼叫类型

        public int direction; // 呼叫方向：上下行

        public int emergency; // 是否为紧急呼叫
        
        public int confirmMode; // 呼叫确认模式

        public int priority; // 呼叫优先级。0:紧急呼叫。
        
        public int audioMode; // 音频模式
        
        public String number; // 呼叫号码

        /**
         * audioMode starts at -1 and stays there until setAudioMode or acquireAudioFocus stores a
         * mode, or updateAudioInfoBySidForAudioCall copies one across.
         */
        public AudioCallInfo(int sid, int type, int direction, int emergency, int confirmMode, int priority) {
            this.sid = sid;
            this.type = type;
            this.direction = direction;
            this.emergency = emergency;
            this.confirmMode = confirmMode;
            this.priority = priority; // 0:最高优先级，即紧急呼叫
            this.audioMode = -1; // 初始未知，设为-1
        }

        /**
         * Only requestAudioSidInfo uses this constructor, so number is null for sessions created
         * by every other path.
         */
        public AudioCallInfo(int sid, int type, int direction, int emergency, int confirmMode,
                int priority, String number) {
            this(sid, type, direction, emergency, confirmMode, priority);
            this.number = number;
        }

        /**
         * audioMode and number are left out of this text.
         */
        @Override
        public String toString() {
            return "CallInfo [sid=" + sid + ",type=" + type
                    + ", direction=" + direction + ", emergency=" + emergency
                    + ",confirmMode=" + confirmMode + ",priority=" + priority + "]";
        }

        public int getDirection() {
            return direction;
        }

        public int getEmergency() {
            return emergency;
        }

        public int getPriority() {
            return priority;
        }

        public int getSid() {
            return sid;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * 呼叫信息
     *
     */
    public class StateInfo {
        /**
         * Binder and callback threads change these fields in place after the map lock has been
         * released, so the lock covers membership of the map but not these field updates.
         */
        public AudioCallInfo callInfo = null;

        public State state = null;

        public int clientId = -1; // 请求资源的clientId

        public StateInfo(AudioCallInfo callInfo, State state, int clientId) {
            this.callInfo = callInfo;
            this.state = state;
            this.clientId = clientId;
        }
    }
    
    /**
     * AudioServiceBinder
     *
     */
    protected class AudioServiceBinder extends IAudioService.Stub {
        /**
         * A separate lock from the binder's own monitor, so requestToCall does not wait behind
         * releaseSession or requestToRing. pocTbcpRequest holds the binder monitor and then takes
         * this lock through requestToCall.
         */
        private final Object mRequestCallLock = new Object();
        
        /**
         * Passes the service as the context, the audio-manager permission and the method name to
         * RuntimeEnv.checkPermission. Every entry point below that calls it runs it first.
         */
        private void checkPermission(String methodName)
        {
            RuntimeEnv.checkPermission(TAG, AudioService.this,
                    "lte.trunk.permission.AUDIO_MANAGER", methodName);
        }
        
        /**
         * Returns false only when the sid is unknown. Otherwise it abandons focus if the session
         * was granted, releases the token, sets both mask bits from the token manager and removes
         * the entry.
         */
        @Override
        public synchronized boolean releaseSession(int sid) {
            checkPermission("releaseSession");
            
            MyLog.i(TAG, "releaseResource, sid:" + sid);

            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "StateInfo doesn't exist, error");
                return false;
            }

            if (stateInfo.state.equals(State.CALL_TOKEN_GRANTED)
                    || stateInfo.state.equals(State.RING_TOKEN_GRANTED)) {
                mAudioStreamManager.abandonAudioFocus(stateInfo.callInfo, true);
                clearFocus();
            }

            // The token is released before the masks are read, so isTAppCallTokenFree and
            // isTAppRingTokenFree already reflect this release.
            mAudioTokenManager.releaseToken(sid);
            if (mAudioTokenManager.isTAppCallTokenFree()) {
                updateCallState(0, 1);
            } else {
                updateCallState(1, 1);
            }

            if (mAudioTokenManager.isTAppRingTokenFree()) {
                updateRingState(0, 1);
            } else {
                updateRingState(1, 1);
            }

            removeStateInfoBySid(sid);
            return true;
        }

        @Override
        public int requestAudioSid(int clientid, int type, int direction, int emergency,
                int confirmMode, int priority) {
            checkPermission("requestAudioSid");
            
            // 紧急呼叫不区分优先级
            if (1 == emergency) {
                priority = 0;
            }

            synchronized (mSessionMapLock) {
                int newSid;
                // updateSid is called again until a free key comes up. For example, with
                // mCurrentSid at 5 and sid 6 still held, the loop skips 6 and allocates 7.
                do {
                    newSid = updateSid();
                } while (mSessionMap.containsKey(newSid));

                MyLog.i(TAG, "requestAudioSid, allocate SessionId=" + newSid + " for type=" + type
                        + ", direction=" + direction + ", emergency = " + emergency
                        + ", confimMode=" + confirmMode + ", priority=" + priority);

                AudioCallInfo audioCallInfo = new AudioCallInfo(newSid, type, direction, emergency,
                        confirmMode, priority);
                // A new session always starts in INITIALIZED, which is the only state
                // requestToRing accepts.
                StateInfo stateInfo = new StateInfo(audioCallInfo, State.INITIALIZED, clientid);
                mSessionMap.put(newSid, stateInfo);

                return newSid;
            }
        }

        /**
         * 用于KPI的接口，分配的会话直接处于CALL_TOKEN_GRANTED状态
         * @param clientid
         * @param type
         * @param direction
         * @param emergency
         * @param confirmMode
         * @param priority
         * @return
         */
        @Override
        public int requestAudioSidForKPI(int clientid, int type, int direction, int emergency,
                int confirmMode, int priority) {
        	// The session is stored directly as CALL_TOKEN_GRANTED without asking the token
        	// manager or requesting focus, and the call-state mask is not changed.
        	checkPermission("requestAudioSidForKPI");
        	
            // 紧急呼叫不区分优先级
            if (1 == emergency) {
                priority = 0;
            }

            synchronized(mSessionMapLock) {
                int newSid;
                do {
                    newSid = updateSid();
                } while (mSessionMap.contains(newSid));

                MyLog.i(TAG, "requestAudioSidForKPI, allocate SessionId=" + newSid + " for type=" + type
                        + ", direction=" + direction + ", emergency = " + emergency
                        + ", confimMode=" + confirmMode + ", priority=" + priority);

                AudioCallInfo audioCallInfo = new AudioCallInfo(newSid, type, direction, emergency,
                        confirmMode, priority);
                StateInfo stateInfo = new StateInfo(audioCallInfo, State.INITIALIZED, clientid);
                stateInfo.state = State.CALL_TOKEN_GRANTED;
                mSessionMap.put(newSid, stateInfo);
                return newSid;
            }
        }

        @Override
        public int updateAudioInfoBySid(int sid, int type, int direction, int emergency,
                int confirmMode,
                int priority) {
            // The entry is replaced rather than edited. The new entry is INITIALIZED with
            // audioMode -1 and a null number, and only the sid and clientId are kept, so code
            // still holding the old StateInfo sees no change.
            checkPermission("updateAudioInfoBySid");
            
            synchronized (mSessionMapLock) {
                StateInfo stateInfo = mSessionMap.get(sid);
                if (null == stateInfo) {
                    MyLog.i(TAG, "updateAudioInfoBySid sid:" + sid +
                            " is not in session map");
                    return -1;
                }

                MyLog.i(TAG, "updateAudioInfoBySid SessionId=" + sid
                        + " for type=" + type + ";direction=" + direction + ";emergency = " + emergency
                        + ";confimMode=" + confirmMode + ";priority=" + priority);

                AudioCallInfo audioCallInfo = new AudioCallInfo(sid, type, direction, emergency,
                        confirmMode, priority);
                mSessionMap.put(sid, new StateInfo(audioCallInfo, State.INITIALIZED,
                        stateInfo.clientId));

                return sid;
            }
        }

        @Override
        public int updateAudioInfoBySidForAudioCall(int sid, int type, int direction, int emergency,
 							    int confirmMode, int priority) {
            // Unlike updateAudioInfoBySid, this keeps the current state and audioMode and swaps in
            // only the call fields; the number is still dropped.
            checkPermission("updateAudioInfoBySid");

            synchronized (mSessionMapLock) {
                StateInfo stateInfo = mSessionMap.get(sid);
                if (null == stateInfo) {
                    MyLog.i(TAG, "updateAudioInfoBySid sid not in session map");
                    return -1;
                }

                MyLog.i(TAG, "updateAudioInfoBySid SessionId=" + sid
                        + " for type=" + type + ";direction=" + direction + ";emergency = " + emergency
                        + ";confimMode=" + confirmMode + ";priority=" + priority);

                AudioCallInfo audioCallInfo = new AudioCallInfo(sid, type, direction, emergency,
                        confirmMode, priority);
                audioCallInfo.audioMode = stateInfo.callInfo.audioMode;
                MyLog.i(TAG, "updateAudioInfoBySidForAudioCall , new audio mode"
                                + stateInfo.callInfo.audioMode
                                + " ,new state:" + stateInfo.state.toString());

                mSessionMap.put(sid, new StateInfo(audioCallInfo, stateInfo.state,
                        stateInfo.clientId));

                return sid;
            }
        }

        /**
         * 音频抢占，音频模式转换接口
         */
        @Override
        public void setAudioMode(int sid, int mode) throws RemoteException {
            // Changes the audio mode of a session and, if it holds a GRANTED token, requests focus
            // again with that mode.
            checkPermission("setAudioMode");
            
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "setAudioMode " + sid + " stateInfo doesn't exist for sid =" + sid);
                return;
            }

            // The mode is stored before the state check, so a session that is not granted still
            // keeps it for a later focus request in onAudioRestored.
            stateInfo.callInfo.audioMode = mode;
            if (!(stateInfo.state == State.CALL_TOKEN_GRANTED || stateInfo.state == State.RING_TOKEN_GRANTED)) {
                MyLog.i(TAG, "setAudioMode " + sid + " the state is not TOKEN_GRANTED, stateInfo.state="
                        + stateInfo.state);
                return;
            }

            // The second argument is true only for RING_TOKEN_GRANTED. mFocus moves to this sid
            // only when focus returns 1.
            int focusRet = mAudioStreamManager.acquireAudioFocus(stateInfo.callInfo,
                    stateInfo.state == State.RING_TOKEN_GRANTED, false, mode);
            if (1 == focusRet) {
                MyLog.i(TAG, "setAudioMode for sid=" + sid + ".state=" + stateInfo.state
                        + ".audiofocus returns GRANTED");
                mFocus = sid;
            } else {
                MyLog.i(TAG, "setAudioMode for sid=" + sid + ".state=" + stateInfo.state
                        + ".audiofocus returns FAILED");
            }
        }

        /**
         * 申请振铃令牌
         */
        @Override
        public synchronized int requestToRing(int sid) {
            // Returns 1 for an unknown sid or a session that is not INITIALIZED. Otherwise it
            // returns the token manager's result and maps 2 to RING_TOKEN_GRANTED and 11 to
            // RING_TOKEN_HIJACKED.
            checkPermission("requestToRing");
            
            MyLog.i(TAG, "requestRing for sid=" + sid);

            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "stateInfo doesn't exist for sid =" + sid);
                return 1;
            }

            if (stateInfo.state != State.INITIALIZED) {
                MyLog.e(TAG, "stateInfo error for sid =" + sid + ",currentState:"
                        + stateInfo.state);
                return 1;
            }

            // 申请令牌
            int tokenRet = mAudioTokenManager.acquireRingToken(stateInfo.callInfo);
            
            // The token-free flags are read on the binder thread right after the acquire, so the
            // posted update applies the values from that moment even if it runs later.
            final int callStateValue;
            final int ringStateValue;
            if (mAudioTokenManager.isTAppCallTokenFree()) {
                callStateValue = 0;
            } else {
                callStateValue = 1;
            }

            if (mAudioTokenManager.isTAppRingTokenFree()) {
                ringStateValue = 0;
            } else {
                ringStateValue = 1;
            }
            
            // 更新音频状态
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the work handler, so the state broadcasts are sent off the binder
                    // thread and after this method has returned.
                    updateCallState(callStateValue, 1);
                    updateRingState(ringStateValue, 1);
                }
                
            });
            
            // Any result other than 2 or 11 leaves the session in INITIALIZED, so the caller can
            // ask for the ring token again.
            if (tokenRet == 2) {
                stateInfo.state = State.RING_TOKEN_GRANTED;
            } else if (tokenRet == 11) {
                stateInfo.state = State.RING_TOKEN_HIJACKED;
            }

            return tokenRet;
        }

        /**
         * 申请通话令牌
         *
         * @param sid 音频标识
         * @return 呼叫结果
         */
        @Override
        public int requestToCall(int sid) {
            // The permission check and all of the work run inside mRequestCallLock, so two
            // requestToCall calls never interleave.
            synchronized (mRequestCallLock) {
                checkPermission("requestToCall");
                
                MyLog.i(TAG, "requestCall for sid=" + sid);
                StateInfo stateInfo = getStateInfoBySid(sid);
                if (null == stateInfo) {
                    MyLog.e(TAG, "stateInfo doesn't exist for sid =" + sid);
                    return 1;
                }

                // A session is rejected only when both conditions hold: its state is outside the
                // three listed, and isVideo is true for its type. A type for which isVideo is
                // false goes on to acquireCallToken from any state, including INITIALIZED.
                if (stateInfo.state != State.RING_TOKEN_GRANTED
                        && stateInfo.state != State.RING_TOKEN_HIJACKED
                        && stateInfo.state != State.CALL_TOKEN_GRANTED
                        && AbstractAudioTokenManager.isVideo(stateInfo.callInfo.type)) {
                    MyLog.e(TAG, "stateInfo error for sid =" + sid + ",currentState:"
                            + stateInfo.state);
                    return 1;
                }

                // The result is mapped the same way as in requestToRing: 2 becomes
                // CALL_TOKEN_GRANTED, 11 becomes CALL_TOKEN_HIJACKED, and any other value leaves
                // the state unchanged.
                int tokenRet = mAudioTokenManager.acquireCallToken(stateInfo.callInfo);
                final int callStateValue;
                final int ringStateValue;
                if (mAudioTokenManager.isTAppCallTokenFree()) {
                    callStateValue = 0;
                } else {
                    callStateValue = 1;
                }

                if (mAudioTokenManager.isTAppRingTokenFree()) {
                    ringStateValue = 0;
                } else {
                    ringStateValue = 1;
                }

                // 更新音频状态
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCallState(callStateValue, 1);
                        updateRingState(ringStateValue, 1);
                    }

                });

                if (tokenRet == 2) {
                    stateInfo.state = State.CALL_TOKEN_GRANTED;
                } else if (tokenRet == 11) {
                    stateInfo.state = State.CALL_TOKEN_HIJACKED;
                }

                return tokenRet;
            }
        }

        @Override
        public IMessageManager getMessageMgr() {
            // Wraps the base service's mMsgMgrBinder so that clients can register for the messages
            // sent by sendMessage.
            return IMessageManager.Stub.asInterface(AudioService.this.mMsgMgrBinder);
        }

        /**
         * A granted ring token plays the normal incoming ring, a hijacked one plays the secondary
         * ring, and any other state returns false without playing.
         */
        @Override
        public boolean playIncomingRing(int sid) {
            checkPermission("playIncomingRing");
            
            MyLog.i(TAG, "[SP_KPI][AudioService]playIncomingRing for sid=" + sid);
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "stateInfo doesn't exist for sid =" + sid);
                return false;
            }

            if (stateInfo.state != State.RING_TOKEN_GRANTED
                    && stateInfo.state != State.RING_TOKEN_HIJACKED) {
                MyLog.e(TAG, "stateInfo error for sid =" + sid + ",currentState:"
                        + stateInfo.state);
                return false;
            }

            if (stateInfo.state == State.RING_TOKEN_GRANTED) {
                mAudioStreamManager.playIncomingRing();
            } else {
                mAudioStreamManager.playSecIncomingRing();
            }

            return true;
        }

        /**
         * Not tied to a sid; it stops the incoming ring whichever session started it, and it
         * always returns true.
         */
        @Override
        public boolean stopIncomingRing() {
            checkPermission("stopIncomingRing");
            
            MyLog.i(TAG, "stopIncomingRing");
            mAudioStreamManager.stopIncomingRing();
            return true;
        }

        @Override
        public void setSpeakerStatus(boolean isSpeakerOn) {
            checkPermission("setSpeakerStatus");
            
            MyLog.i(TAG, "setSpeakerStatus :" + isSpeakerOn);
            mAudioStreamManager.setSpeakerStatus(isSpeakerOn);
        }

        /**
         * Requires RING_TOKEN_GRANTED; a hijacked ring token gets no outgoing ring.
         */
        @Override
        public boolean playOutgoingRing(int sid) {
            checkPermission("playOutgoingRing");
            
            MyLog.i(TAG, "playOutgoingRing for sid=" + sid);
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "stateInfo doesn't exist for sid =" + sid);
                return false;
            }

            if (stateInfo.state != State.RING_TOKEN_GRANTED) {
                MyLog.e(TAG, "stateInfo error for sid =" + sid + ",currentState:"
                        + stateInfo.state);
                return false;
            }
            // For type 4, the audio mode is switched to MODE_IN_COMMUNICATION before the ring
            // starts.
            if (stateInfo.callInfo.type == 4) {
                MyLog.i(TAG, "Audio call and playoutgoingRing set Mode In Communication");
                mAudioStreamManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            mAudioStreamManager.playOutgoingRing();
            return true;
        }

        @Override
        public boolean stopOutgoingRing() {
            checkPermission("stopOutgoingRing");
            
            mAudioStreamManager.stopOutgoingRing();
            return true;
        }

        /**
         * 获取呼叫状态，按类型位获取对应呼叫状态
         * 0,1,2,逻辑上分别是空闲，讲话和铃音
         *
         * @param typeFlag 请求的状态
         * @return 状态标识
         */
        @Override
        public int getCallStateInfo(int typeFlag) {
            // Each mask is copied under its own lock, so the two values may come from slightly
            // different moments.
            int tempCurrentCallState;
            synchronized (mCallStateLock) {
                tempCurrentCallState = mCurrentCallState;
            }

            int tempCurrentRingState;
            synchronized (mRingStateLock) {
                tempCurrentRingState = mCurrentRingState;
            }

            MyLog.i(TAG, "getCallStateInfo, typeFlag:" + typeFlag
                    + ", tempCurrentCallState: " + tempCurrentCallState
                    + ", tempCurrentRingState:" + tempCurrentRingState);

            // 讲话状态优先于振铃状态检测
            if ((typeFlag & tempCurrentCallState) != 0) {
                MyLog.i(TAG, "CALL_STATE_ACTIVE");
                return 1;
            }

            // The ring bit is checked only when the call bit is clear. Example: typeFlag 1 with
            // call mask 1 and ring mask 1 returns 1; with call mask 0 and ring mask 1 it returns
            // 2; with both 0 it returns 0.
            if ((typeFlag & tempCurrentRingState) != 0) {
                MyLog.i(TAG, "CALL_STATE_RINGING");
                return 2;
            }

            MyLog.i(TAG, "CALL_STATE_IDLE");
            return 0;
        }

        /**
         * 提供给POC流程的接口
         */
        @Override
        public synchronized int pocTbcpRequest(int sid) {
            // No permission check happens here; only the default branch reaches one, through
            // requestToCall.
            MyLog.i(TAG, "pocTbcpRequest: sid=" + sid);

            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "pocTbcpRequest: stateInfo doesn't exist for sid =" + sid);
                return 1;
            }

            // CALL_TOKEN_GRANTED returns 2 and CALL_TOKEN_HIJACKED returns 1, both without calling
            // the token manager; every other state asks for the call token again.
            switch (stateInfo.state) {
                case CALL_TOKEN_GRANTED:
                    // 已经持有令牌
                    return 2;
                case CALL_TOKEN_HIJACKED:
                    MyLog.i(TAG, "pocTbcpRequest in hijacked: reject for sid =" + sid);
                    return 1;
                default:
                    // 其他状态重新申请通话令牌
                    MyLog.e(TAG, "pocTbcpRequest: stateInfo state not good for sid =" + sid);
                    return requestToCall(sid);
            }
        }


        /**
         * acquireAudioFocus 音频焦点抢占接口
         *
         * @param sid audio
         * @param mode audio mode
         * @return 1为获取成功
         */
        @Override
        public int acquireAudioFocus(int sid, int mode) {
            // Returns 0 for an unknown sid or for a state other than CALL_TOKEN_GRANTED or
            // RING_TOKEN_GRANTED; otherwise it returns the result of acquireAudioFocusOnly.
            checkPermission("acquireAudioFocus");
            
            MyLog.i(TAG, "acquireAudioFocus for sid=" + sid);
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "acquireAudioFocus stateInfo doesn't exist for sid =" + sid);
                return 0;
            }
            // As in setAudioMode, the mode is stored even when the request is refused because of
            // the session state.
            stateInfo.callInfo.audioMode = mode;
            if (!(stateInfo.state == State.CALL_TOKEN_GRANTED || stateInfo.state == State.RING_TOKEN_GRANTED)) {
                MyLog.i(TAG, "the state is not TOKEN_GRANTED, stateInfo.state="
                        + stateInfo.state);
                return 0;
            }

            if (stateInfo.state == State.INITIALIZED) {
                MyLog.i(TAG, "the state is INITIALIZED, need to call requestRing or requestCall first");
                return 0;
            }

            int focusRet = 0;
            if (stateInfo.state == State.RING_TOKEN_GRANTED) {
                 // Only the second argument differs between the reachable branches: true for the
                 // ring token and false for the call token.
                 focusRet = mAudioStreamManager.acquireAudioFocusOnly(stateInfo.callInfo, true, false, mode);
            } else if (stateInfo.state == State.RING_TOKEN_HIJACKED) {
                 focusRet = mAudioStreamManager.acquireAudioFocusOnly(stateInfo.callInfo, true, true, mode);
            } else if (stateInfo.state == State.CALL_TOKEN_GRANTED) {
                 focusRet = mAudioStreamManager.acquireAudioFocusOnly(stateInfo.callInfo, false, false, mode);
            } else if (stateInfo.state == State.CALL_TOKEN_HIJACKED) {
                focusRet = 1;
            } else {
                MyLog.i(TAG, "wrong state, state:" + stateInfo.state);
            }

            // A result of 1 makes this sid the focus owner that the focus listener will act on.
            if (1 == focusRet) {
                MyLog.i(TAG, "audiofocus returns GRANTED. state:" + stateInfo.state);
                mFocus = sid;
            } else {
                MyLog.i(TAG, "audiofocus returns FAILED, state:" + stateInfo.state);
            }

            return focusRet;
        }

        /**
         * 设置PocCall的状态，监听用
         *
         * @param flag
         */
        @Override
        public void setEmergencyPOCCallWhenListen(boolean flag) {
            // Passes the flag straight to AudioStreamManager without a permission check.
            mAudioStreamManager.setEmergencyPOCCallWhenListen(flag);
        }

        /**
         * 更新呼叫优先级
         * @param sid
         * @param prority
         */
        @Override
        public void updateAudioCallPrority(int sid, int prority) {
            MyLog.i(TAG, "updateAudioCallPrority: sid=" + sid + "prority = " + prority);

            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "updateAudioCallPrority: stateInfo doesn't exist for sid =" + sid);
                return;
            }
            
            // An emergency session always stays at priority 0, whatever priority is requested.
            if (1 == stateInfo.callInfo.emergency) {
                // 紧急呼叫不区分优先级
                stateInfo.callInfo.priority = 0;
            } else {
                stateInfo.callInfo.priority = prority;
            }
        }

        /**
         * rewrite
         * @see android.os.Binder#onTransact
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Runtime exceptions are logged and then rethrown, so Binder still handles them as it
            // would without this override.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                MyLog.i(TAG, "Unexpected remote exception " + e);
                throw e;
            }
        }

        /**
         * {@link IAudioService#isBluetoothConnected(boolean)}
         */
        @Override
        public boolean isBluetoothConnected(boolean pocHandInclude) throws RemoteException {
            // Without a permission check, this forwards to AudioStreamManager and logs the result
            // before returning it.
            boolean bluetoothConnected = mAudioStreamManager.isBluetoothConnected(pocHandInclude);
            MyLog.i(TAG, "AudioService------isBluetoothConnected bluetoothConnected: " + bluetoothConnected);
            return bluetoothConnected;
        }

        /**
         * {@link IAudioService#isHeadsetConnected()}
         */
        @Override
        public boolean isHeadsetConnected() throws RemoteException {
            // Like isBluetoothConnected, this forwards to AudioStreamManager without a permission
            // check.
            boolean headsetConnected = mAudioStreamManager.isHeadsetConnected();
            MyLog.i(TAG, "AudioService------isHeadsetConnected headsetConnected: " + headsetConnected);
            return headsetConnected;
        }

        /**
         * requestAudioSid 申请AudioSid
         *
         * @param clientId 客户端id
         * @param info 申请AudioSid信息
         * @return audioSid
         * @see IAudioService#requestAudioSid
         */
        @Override
        public int requestAudioSidInfo(int clientId, CallRequestInfo info) throws RemoteException {
            // Works like requestAudioSid but takes its fields from CallRequestInfo and also stores
            // the number. A null info returns -1 before any sid is used.
            checkPermission("requestAudioSid");
            
            if (null == info) {
                MyLog.e(TAG, "allocate with null info");
                return -1;
            }

            // 紧急呼叫不区分优先级
            if (1 == info.emergency) {
                info.priority = 0;
            }

            synchronized (mSessionMapLock) {
                int newSid;
                do {
                    newSid = updateSid();
                } while (mSessionMap.containsKey(newSid));

                // The number is logged only through Utils.toSafeText, while the value stored in
                // AudioCallInfo is the one received.
                MyLog.i(TAG, "allocate with number SessionId=" + newSid + " for type=" + info.type
                        + ";direction=" + info.direction + ";emergency = " + info.emergency
                        + ";confimMode=" + info.confirmMode + ";priority=" + info.priority
                        + ";number=" + Utils.toSafeText(info.number));
                
                AudioCallInfo audioCallInfo = new AudioCallInfo(newSid, info.type, info.direction,
                        info.emergency, info.confirmMode, info.priority, info.number);
                StateInfo stateInfo = new StateInfo(audioCallInfo, State.INITIALIZED, clientId);
                mSessionMap.put(newSid, stateInfo);
                return newSid;
            }
        }

        @Override
        public boolean updateAudioInfoDirection(int sid, int direction)
                throws RemoteException {
            MyLog.i(TAG, "updateAudioInfoDirection: sid=" + sid + ", direction = " + direction);

            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                MyLog.e(TAG, "updateAudioInfoDirection: stateInfo doesn't exist for sid =" + sid);
                return false;
            }

            // Only type 5 sessions can change direction; for every other type the method returns
            // true without changing anything.
            if (null != stateInfo.callInfo
                    && stateInfo.callInfo.type == 5) {
                // Setting the same direction returns true without a write. Changing to direction 1
                // needs CALL_TOKEN_GRANTED, otherwise the method returns false and the direction
                // is kept.
                if (stateInfo.callInfo.direction == direction) {
                    MyLog.e(TAG, "updateAudioInfoDirection. same:" + direction);
                    return true;
                }

                // 未持有通话令牌时拒绝切换为上行
                if (direction == 1
                        && stateInfo.state != State.CALL_TOKEN_GRANTED) {
                    MyLog.e(TAG, "updateAudioInfoDirection. not grant. reject out going");
                    return false;
                }

                stateInfo.callInfo.direction = direction;
            }
            
            return true;
        }

        @Override
        public int getEmergencyModeByAudioId(int sid) throws RemoteException {
            // Returns -1 when the sid or its callInfo is missing, and otherwise the stored
            // emergency flag.
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo || null == stateInfo.callInfo) {
                return -1;
            }

            return stateInfo.callInfo.emergency;
        }

        @Override
        public int getCallConflictResultByAudioId(int sid) throws RemoteException {
            // Uses the same codes as the token results: 2 for CALL_TOKEN_GRANTED, 11 for
            // CALL_TOKEN_HIJACKED, and 1 for an unknown sid or any other state.
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                return 1;
            }

            if (stateInfo.state == State.CALL_TOKEN_GRANTED) {
                return 2;
            }

            if (stateInfo.state == State.CALL_TOKEN_HIJACKED) {
                return 11;
            }

            return 1;
        }

        @Override
        public int getRingConflictResultByAudioId(int sid) throws RemoteException {
            // The ring version of getCallConflictResultByAudioId, returning 2 for
            // RING_TOKEN_GRANTED, 11 for RING_TOKEN_HIJACKED and 1 otherwise.
            StateInfo stateInfo = getStateInfoBySid(sid);
            if (null == stateInfo) {
                return 1;
            }

            if (stateInfo.state == State.RING_TOKEN_GRANTED) {
                return 2;
            }

            if (stateInfo.state == State.RING_TOKEN_HIJACKED) {
                return 11;
            }

            return 1;
        }

        @Override
        public int getAudioIdByGroupCallType(int type) throws RemoteException {
            synchronized (mSessionMapLock) {
                Set<Integer> set = mSessionMap.keySet();
                // Hashtable iteration order is not defined, so when several sessions share the
                // type, any one of them may be returned; -1 means none matched.
                for (int sid : set) {
                    StateInfo stateInfo = mSessionMap.get(sid);
                    if (null != stateInfo && null != stateInfo.callInfo
                            && stateInfo.callInfo.type == type) {
                        return stateInfo.callInfo.sid;
                    }
                }
            }

            return -1;
        }
    }
}
