/*
 * Arbitrates two audio tokens among this app's sessions: a ring token and a call token. It keeps
 * them consistent with public telephony calls and with a TD conflict manager that has its own ring
 * and call tokens. Acquire requests first pass a public-call check, then hand a shared
 * ManagerProxy to a strategy from TokenStrategyFactory, which reads the token slots and hijacks,
 * releases or requests TD tokens through it. Telephony and TD events hijack, release or restore
 * the current holders through ITokenManagerCallback, some after being posted to the callback's
 * work handler. Release methods return TD tokens, promote a parked hijacked call and decide
 * whether to restore audio.
 */
package lte.trunk.tapp.platform.audio;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.platform.audio.strategy.IAudioConflictStrategyContractor;
import lte.trunk.tapp.platform.audio.strategy.TokenStrategyFactory;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

/**
 * Acquire and regain return the codes the proxy and checks hand back: 2 from the allow callbacks,
 * 11 from the hijack callbacks, and 1 from the public-call branches where the slot is taken or the
 * type is not handled there.
 */
public class AudioTokenConflictManager extends AbstractAudioTokenManager {
    private static final String TAG = "TAppAudioService";

    /**
     * Last public call state seen by the phone listener. It is volatile because the listener
     * thread writes it and the delayed idle runnable reads it outside any lock. It stays
     * CALL_STATE_IDLE on TD terminals, where no phone listener is registered.
     */
    private volatile int mPubCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * A call-token user set aside while another session holds the call slot; releaseCallToken and
     * checkForIsolatedHijackedCall move it back into the slot once that slot frees up.
     */
    private AudioService.AudioCallInfo mHijackedCallTokenUser = null;
    private final InnerTokenManager mTokenHub;
    /**
     * Set through ManagerProxy.setNoRestoreOnRelease while a call-token strategy runs, and cleared
     * when acquireCallToken finishes; while set, release paths neither promote the parked call nor
     * restore audio.
     */
    private boolean mNoRestoreOnRelease;
    /**
     * Ring-side counterpart of mNoRestoreOnRelease, set while a ring-token strategy runs and
     * cleared when acquireRingToken finishes.
     */
    private boolean mNoRestoreOnReleaseForRing;
    private TDConflictManager mTdConflictManager = new TDConflictManager();
    private TelephonyManager mTelephonyManager = null;
    private AudioTokenStateListener mTokenListener = new AudioTokenStateListener();
    private Context mContext = null;
    private ITokenManagerCallback mCallback;
    /**
     * Handshake for a TD call request that answered wait: the waiter sets it to 3, onCallAllowed
     * moves it to 2, and a value still 3 after the wait means timeout. Guarded by mCallTokenLock.
     */
    private int mCallTokenTemp = 1;
    /**
     * Same handshake as mCallTokenTemp for the TD ring token, guarded by mRingTokenLock and moved
     * to 2 by onRingAllowed.
     */
    private int mRingTokenTemp = 1;
    /**
     * Set to REQUESTING by requestTdRing and reset to NONE at both ends of acquireRingToken; while
     * it is not NONE, a TD onReleaseCall for the PoC call token is ignored.
     */
    private int mRingTokenForPocConflict = RING_TOKEN_FOR_POC_CONFLICT_NONE;
    public static final int RING_TOKEN_FOR_POC_CONFLICT_NONE = 0;
    public static final int RING_TOKEN_FOR_POC_CONFLICT_REQUESTING=1;
 
    /**
     * Kept apart from the manager's monitor so onCallAllowed and onRingAllowed can update and
     * notify while an acquire method, holding that monitor, is waiting.
     */
    private final Object mCallTokenLock = new Object();
    private final Object mRingTokenLock = new Object();
    /**
     * Created on first use and then reused; getManagerProxy retargets it for each acquire.
     */
    private ManagerProxy mManagerProxy;

    private final String ACTION_POC_CLICK_CLOSE_HOT_MIC = "lte.trunk.action.ACTION_POC_CLICK_CLOSE_HOT_MIC";

    /**
     * Public call state is tracked only when a TelephonyManager exists and the device is not a TD
     * terminal. The current state is read once so that a call already in progress counts.
     * mPhoneStateListener is declared below, but its field initializer has already run when this
     * body executes, so it is not null here. The TD listener is registered on every device.
     */
    public AudioTokenConflictManager(ITokenManagerCallback callback, Context context) {
        mCallback = callback;
        mContext = context;
        mTokenHub = new InnerTokenManager();
        
        mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null && !DeviceInfo.isTDTerminal()) {
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
            mPubCallState = mTelephonyManager.getCallState();
        }
        mTdConflictManager.listen(mTokenListener);
    }

    /**
     * Going idle is posted to the work handler only when this app holds a token; ringing and
     * off-hook are handled at once on the listener thread.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AudioCallInfo ring = mTokenHub.getRingTokenUser();
            AudioCallInfo call = mTokenHub.getCallTokenUser();
            MyLog.i(TAG, " onPublicCallStateChanged , state = " + state
                    + ", ringToken :" + ring+", callToken:"+call);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Written before posting, so onPublicCallIdle can tell if a later state change
                // made this idle event stale.
                mPubCallState = TelephonyManager.CALL_STATE_IDLE;
                if (ring != null || call != null) {
                    mCallback.obtainWorkHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onPublicCallIdle();
                        }
                    });
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mPubCallState = state;
                onPublicCallBusy();
                break;

            default:
                break;
            }
        }

        // For a ringing or off-hook public call, an outgoing video-monitor ring holder (direction
        // other than 0) is hijacked and any other ring holder is released. A video-call call
        // holder is released, and a video-monitor or PoC call holder is hijacked; other types are
        // left alone. The callback then gets call state 1 with second argument 4, as the idle path
        // does with 0.
        private synchronized void onPublicCallBusy() {
            AudioService.AudioCallInfo ring = mTokenHub.getRingTokenUser();
            if (null != ring) {
                if (isVideoMonitor(ring.type) && ring.direction != 0) {
                    mCallback.onAudioHijacked(ring.sid);
                } else {
                    mCallback.onAudioReleased(ring.sid);
                }

            }
            AudioService.AudioCallInfo call = mTokenHub.getCallTokenUser();
            if (call != null) {
                if (isVideoCall(call.type)) {
                    mCallback.onAudioReleased(call.sid);
                } else if (isVideoMonitor(call.type) || isPoc(call.type)) {
                    mCallback.onAudioHijacked(call.sid);
                }
            }

            mCallback.onCallStateChanged(1, 4);
        }
    };

    /**
     * Runs on the work handler and rechecks mPubCallState first, since a new call may have started
     * before the post ran. With a call-token holder, restoring waits 2 seconds and rechecks both
     * the state and the holder, and only a video-monitor or PoC holder is restored. Otherwise any
     * ring holder is restored at once. The idle report to the callback is sent right away in both
     * cases.
     */
    private synchronized void onPublicCallIdle() {
        if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
            MyLog.i(TAG, "mPubCallState CALL_STATE_IDLE is expired");
            return;
        }
        
        AudioCallInfo call = mTokenHub.getCallTokenUser();
        if (call != null) {
            MyLog.i(TAG, "pub CALL_STATE_IDLE before wait");
            mCallback.obtainWorkHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                        MyLog.i(TAG, "after wait, CALL_STATE_IDLE is expired");
                        return;
                    }
                    MyLog.i(TAG, "pub CALL_STATE_IDLE after wait");
                    // The delayed runnable runs after the original synchronized call has returned,
                    // so it takes the manager's monitor again and rereads the holder, which may
                    // have changed during the 2 seconds.
                    synchronized (AudioTokenConflictManager.this) {
                        AudioCallInfo call = mTokenHub.getCallTokenUser();
                        if (call != null && (isVideoMonitor(call.type) || isPoc(call.type))) {
                            MyLog.i(TAG, "restore audio for poc or monitor");
                            mCallback.onAudioRestored(call.sid);
                        }
                    }
                }
            }, 2 * 1000);
        } else {
            AudioCallInfo ring = mTokenHub.getRingTokenUser();
            if (ring != null) {
                mCallback.onAudioRestored(ring.sid);
            }
        }

        mCallback.onCallStateChanged(0, 4);
    }

    /**
     * Receives TD token events. State changes go to the work handler; the allow callbacks touch
     * only the wait locks, so they can wake an acquire that holds the manager's monitor; the
     * release callbacks run on the listener thread.
     */
    public class AudioTokenStateListener implements TDConflictManager.TDTokenStateListener {
        @Override
        public void onStateChanged(int ringServiceType, int callServiceType) {
            mCallback.obtainWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    onTDStateChanged_(ringServiceType, callServiceType);
                }
            });
        }

        @Override
        public void onCallAllowed(int type) {
            MyLog.i(TAG, "onCallAllowed, type:" + type);
            // Only a pending wait is moved to allowed; an allow arriving when nothing waits leaves
            // the value as it is.
            synchronized (mCallTokenLock) {
                // 3: waiting, 2: allowed
                if (mCallTokenTemp == 3) {
                    mCallTokenTemp = 2;
                    mCallTokenLock.notifyAll();
                    MyLog.i(TAG, "onCallAllowed, notifyAll");
                }
            }
        }

        @Override
        public void onRingAllowed(int type) {
            MyLog.i(TAG, "onRingAllowed, type:" + type);
            synchronized (mRingTokenLock) {
                if (mRingTokenTemp == 3) {
                    mRingTokenTemp = 2;
                    mRingTokenLock.notifyAll();
                    MyLog.i(TAG, "onRingAllowed, notifyAll");
                }
            }
        }

        /**
         * The holder is told it was released, but the ring slot itself is left as it is here.
         */
        @Override
        public void onReleaseRing(int type) {
            synchronized (AudioTokenConflictManager.this) {
                AudioService.AudioCallInfo ring = mTokenHub.getRingTokenUser();
                MyLog.i(TAG, "onReleaseRing, type:" + type + ", release mRingTokenUser:" + ring);
                if (ring != null) {
                    mCallback.onAudioReleased(ring.sid);
                }
            }
        }

        /**
         * For type 128, the PoC call token, the request is ignored while requestTdRing is in
         * progress. Otherwise a PoC holder is hijacked and the TD PoC call token is released. For
         * any other type, the current holder is released through the callback.
         */
        @Override
        public void onReleaseCall(int type) {
            MyLog.i(TAG, "onReleaseCall, type:" + type + ",mRingTokenForPocConflict:" + mRingTokenForPocConflict);
            if (mTokenHub.getCallTokenUser() == null) {
                return;
            }
            // 128: PoC call token
            if (128 == type) {
                if(AudioTokenConflictManager.RING_TOKEN_FOR_POC_CONFLICT_NONE != mRingTokenForPocConflict){
                    MyLog.i(TAG, "TD onReleaseCall, requesting ring for video call, need't hijeacked  POC_CALL");
                    return;
                }
                synchronized (AudioTokenConflictManager.this) {
                    AudioCallInfo call = mTokenHub.getCallTokenUser();
                if (isPoc(call.type)){
                    MyLog.i(TAG, "TD onReleaseCall, mCallTokenUser is poc , need hijeacked  POC_CALL");
                    // For an emergency PoC holder, the hot microphone is switched off both by
                    // broadcast and through PocManager before the hijack is reported.
                    if (call.emergency == 1) {
                        Intent intent = new Intent(ACTION_POC_CLICK_CLOSE_HOT_MIC);
                        intent.addFlags(16777216);
                        mContext.sendBroadcast(intent, "lte.trunk.permission.POC_INFOMATION_INTENT");
                        PocManager mPocManager = new PocManager(RuntimeEnv.appContext);
                        int result = mPocManager.pocSetHotMicrophone(false);
                        MyLog.i(TAG,
                                "on release pub call&emergent poc confilict.release hot mic result = " + result);
                    }
                    mCallback.onAudioHijacked(call.sid);
                    mTdConflictManager.releaseCall(128);
                    
                }	
                }
               
            } else {
                synchronized (AudioTokenConflictManager.this) {
                    AudioCallInfo call = mTokenHub.getCallTokenUser();
                    MyLog.i(TAG, "TD onReleaseCall release: " + call);

                    mCallback.onAudioReleased(call.sid);
                }
            }
        }
    }

    /**
     * Types 1 and 128 are the TD types this class itself releases for video call and PoC, so on
     * the call token they do not count as busy; on the ring only 0 and 1 count as free, so a ring
     * of 128 does. Example: ring 8 and call 0 give ringTokenUsed true and tdBusy true, so an
     * outgoing video-monitor ring holder (direction 1) is hijacked.
     */
    private synchronized void onTDStateChanged_(int ringServiceType, int callServiceType) {
        final boolean ringTokenUsed = (ringServiceType != 0&&ringServiceType!= 1);
        final boolean callTokenUsed = (callServiceType != 0&&callServiceType!= 1&&callServiceType!= 128);
        final boolean tdBusy = ringTokenUsed || callTokenUsed;
        AudioService.AudioCallInfo ring = mTokenHub.getRingTokenUser();
        AudioService.AudioCallInfo call = mTokenHub.getCallTokenUser();
        // Both TD token states are reported to the callback, with second argument 2, before any
        // handling of the holders.
        mCallback.onCallStateChanged(callTokenUsed ? 1 : 0, 2);
        mCallback.onRingStateChagned(ringTokenUsed ? 1 : 0, 2);
        MyLog.i(TAG, "onStateChanged,ringServiceType=" + ringServiceType
                + ",callServiceType=" + callServiceType + ", ringTokenUsed = " + ringTokenUsed
                + ", callTokenUsed = " + callTokenUsed + ", mRingTokenUser = " + ring
                + ", mCallTokenUser = " + call);
 //the mRingTokenUser is a video monitor
        if (ring != null && isVideoMonitor(ring.type)) { 
            // When TD is busy with a public call (type 8 on either token), an outgoing monitor is
            // hijacked and other monitors are released. A TD ring of type 2 releases the monitor,
            // and any other busy state hijacks it.
            if (tdBusy) {
            	// 8: public call
            	if (ringServiceType == 8 || callServiceType == 8) {
            		if (ring.direction == 1) {
                        MyLog.i(TAG, "pubCall, onAudioHijacked: " + ring);
                        mCallback.onAudioHijacked(ring.sid);
                    } else {
                        MyLog.i(TAG, "pubCall, release income video monitor ring:" + ring.sid);
                        mCallback.onAudioReleased(ring.sid);
                    }
            	}else {
            		if(ringServiceType == 2){
                		MyLog.i(TAG, "TMO_PTP_CALL, isVideoMonitor ring need release");
                		mCallback.onAudioReleased( ring.sid);
                	}else{
                	MyLog.i(TAG, "not pubCall, td token busy. VideoMonitor hijack");
                    mCallback.onAudioHijacked(ring.sid);
                	}
			}
            }// call token went to PoC while the ring token user is a video monitor, no restore
            else if (128 == callServiceType&&isVideoMonitor(ring.type)) {
                MyLog.i(TAG, "call Token to poc; ring Token is video upload or monitor outgoing, need't restored ring");
            } else {
                // TD is not busy and the call token did not just go to PoC, so the monitor ring is
                // restored.
                MyLog.i(TAG, "onAudioRestored: " + ring);
                mCallback.onAudioRestored(ring.sid);
            }
        }//the mRingTokenUser is VideoCall but not a VideMonitor
        else if(ring != null && isVideoCall(ring.type) && !tdBusy){ 
           // Returning here also skips the call-token handling below, so neither the ring holder
           // nor the call holder is restored.
           if(call!=null){
        	   MyLog.i(TAG, "callToken with voip ring, no restore call & ring");
        	   return;
           }
           mCallback.onAudioRestored(ring.sid);
           
        }
    //the mCallTokenUser is videoMonitor or PoC
        if (call != null) {
            // A video-monitor call holder is hijacked while TD is busy and left alone when TD's
            // call token is 128 or 1. Otherwise it is restored only if no acquire has set a
            // no-restore flag.
            if (isVideoMonitor(call.type)) {

                if (tdBusy) {
                    MyLog.i(TAG, "onAudioHijacked: " + call);
                    mCallback.onAudioHijacked(call.sid);
                } else if (128 == callServiceType) {

                    MyLog.i(TAG,
                            "call Token to poc, now is video upload or monitor, need't restored");
                } else if (1 == callServiceType) {

                    MyLog.i(TAG,
                            "call Token to VOIP, now is video upload or monitor, need't restored");
                } else if (!mNoRestoreOnReleaseForRing && !mNoRestoreOnRelease) {

                    MyLog.i(TAG, "onAudioRestored: " + call);
                    mCallback.onAudioRestored(call.sid);
                }
            } else if (isPoc(call.type)) {

                if (tdBusy) {

                    // A busy TD ring of type 8 leaves the PoC holder untouched. Any other busy
                    // state hijacks it, first turning off the hot microphone when the holder is an
                    // emergency call and the TD call token is type 8.
                    if (ringTokenUsed && ringServiceType == 8) {
                        MyLog.i(TAG, "mCallTokenUser is poc and incoming ringServiceType is PUB_CALL ");

                    } else {
                        MyLog.i(TAG, "onAudioHijacked: " + call);
                        if(call.emergency == 1 && callServiceType == 8){
                        	Intent intent = new Intent(ACTION_POC_CLICK_CLOSE_HOT_MIC);
                        	intent.addFlags(16777216);
                    		mContext.sendBroadcast(intent, "lte.trunk.permission.POC_INFOMATION_INTENT");
                    		PocManager mPocManager = new PocManager(RuntimeEnv.appContext);
                    		int result = mPocManager.pocSetHotMicrophone(false);
                    		MyLog.i(TAG,"pub call&emergent poc confilict.release hot mic result = " + result);
                        }
                        mCallback.onAudioHijacked(call.sid);
                    }

                } else if (ringServiceType == 0 && callServiceType == 0) {

                    // Restore happens only when both TD tokens report 0; other free states such as
                    // 1 or 128 fall through to the branch that does nothing.
                    MyLog.i(TAG, "onAudioRestored: " + call);

                    if (call != null) {
                        if (mNoRestoreOnReleaseForRing || mNoRestoreOnRelease) {
                            MyLog.i(TAG, "no Restore as acquiring token");
                        } else {
                            mCallback.onAudioRestored(call.sid);
                        }
                    }

                } else {
                    MyLog.i(TAG, "need to do nothing " + call);
                }
            }
        }

    }

    /**
     * Returns 12 when the public phone is neither off-hook nor ringing, which lets the strategy
     * decide. While off-hook, only a video-monitor request can get the ring: the ring slot must be
     * empty and the call slot empty, or held by PoC with nothing parked. It then takes the ring
     * slot and returns 11; every other case returns 1. While ringing, the video-upload rules in
     * oldPubCallConflictWithNewVideoUpload apply.
     */
    private int checkPublicForRingToken(AudioCallInfo callInfo) {
        if (mPubCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (isVideoMonitor(callInfo.type)) {
                AudioCallInfo ringTokenUser = mTokenHub.getRingTokenUser();
                if (null != ringTokenUser) {
                    MyLog.i(TAG, "ringTokenUser in use");
                    return 1;
                } else {
                    AudioCallInfo callTokenUser = mTokenHub.getCallTokenUser();
                    if (null == callTokenUser) {
                        MyLog.i(TAG, "none calltoken user exist");
                        mTokenHub.updateRingTokenUser(callInfo);
                        return 11;
                    } else {
                        if (isPoc(callTokenUser.type)) {
                            MyLog.i(TAG, "poc exist");
                            if (null == mHijackedCallTokenUser) {
                                mTokenHub.updateRingTokenUser(callInfo);
                                return 11;
                            }

                            return 1;
                        } else if (isVideoMonitor(callTokenUser.type)) {
                            MyLog.i(TAG, "videoMonintor exists");

                            return 1;
                        } else {
                            MyLog.i(TAG, "Something is wrong if it goes to here");

                            return 1;
                        }
                    }
                }
            } else {
                return 1;
            }
        } else if (mPubCallState == TelephonyManager.CALL_STATE_RINGING) {
            // The helper can return 12, 11 or 1; anything but 11 becomes 1 here, so a ringing
            // public call never passes the request on to the strategy.
            int result = oldPubCallConflictWithNewVideoUpload(callInfo);
            if (result != 11) {
                return 1;
            } else {
                return 11;
            }
        }
        // 12: no conflict with a public call
        return 12;
    }

    @Override
    public synchronized int acquireRingToken(AudioService.AudioCallInfo callInfo) {
        MyLog.i(TAG, "acquireRingToken,callInfo=" + callInfo + ", mPubCallState=" + mPubCallState
                + ",ringToken :" + mTokenHub.getRingTokenUser() + ", callToken:"
                + mTokenHub.getCallTokenUser() + ", hijacked:" + mHijackedCallTokenUser);
        // Reset at entry as well as at exit, so no value from an earlier run is carried in.
        mRingTokenForPocConflict = RING_TOKEN_FOR_POC_CONFLICT_NONE;
        int publicForRingToken = checkPublicForRingToken(callInfo);
        if (publicForRingToken != 12) {
            return publicForRingToken;
        }
        int allowState = TokenStrategyFactory.makeRingTokenStrategy(callInfo.type).checkToken(
                callInfo, getManagerProxy(callInfo, true));
        // Cleared only after the strategy returns, so a flag set through setNoRestoreOnRelease
        // covers releases made during the strategy; the release methods are not synchronized and
        // can run then.
        mNoRestoreOnReleaseForRing = false;
        // Moves a parked hijacked call into the call slot if the strategy left that slot empty.
        checkForIsolatedHijackedCall();
		mRingTokenForPocConflict = RING_TOKEN_FOR_POC_CONFLICT_NONE;
        return allowState;
    }

    /**
     * The strategies' view of and handle on this manager. Getters expose the slots, the on*
     * methods put mAcquiringCall into a slot and return the result code, and the release and
     * hijack methods notify current holders. mForRing picks which no-restore flag is set. Only the
     * acquire methods obtain it, and both hold the manager's monitor, so its fields change only
     * between strategy runs.
     */
    private class ManagerProxy implements IAudioConflictStrategyContractor {
        private AudioCallInfo mAcquiringCall;
        private boolean mForRing;

        /**
         * Pauses 600 ms after a release notification while the manager's monitor is still held; an
         * interrupt ends the pause early and is not rethrown.
         */
        private void waitForRelease() {
            try {
                Thread.sleep(600);
            } catch (InterruptedException ignore) {
            }
        }

        @Override
        public void setNoRestoreOnRelease() {
            if (mForRing) {
                mNoRestoreOnReleaseForRing = true;
            } else {
                mNoRestoreOnRelease = true;
            }
        }

        /**
         * onRingHijacked and onRingAllowed both put the acquiring call into the ring slot; only
         * the returned code differs, 11 against 2.
         */
        @Override
        public int onRingHijacked() {
            mTokenHub.updateRingTokenUser(mAcquiringCall);
            return 11;
        }

        @Override
        public int onRingAllowed() {
            mTokenHub.updateRingTokenUser(mAcquiringCall);
            return 2;
        }

        @Override
        public int onCallAllowed() {
            mTokenHub.updateCallTokenUser(mAcquiringCall);
            return 2;
        }

        /**
         * If another session holds the call slot, the acquiring call is parked as the hijacked
         * entry and the holder keeps the slot. If the slot is empty or holds the same sid, the
         * acquiring call takes it. Both cases return 11.
         */
        @Override
        public int onCallHijacked() {
            AudioCallInfo callTokenUser = mTokenHub.getCallTokenUser();
            if (callTokenUser != null && callTokenUser.sid != mAcquiringCall.sid) {
                mHijackedCallTokenUser = mAcquiringCall;
            } else {
                mTokenHub.updateCallTokenUser(mAcquiringCall);
            }
            return 11;
        }

        @Override
        public int onCallHijackedByTd() {
            mTokenHub.updateCallTokenUser(mAcquiringCall);
            return 11;
        }

        @Override
        public void hijackTheOnstageRing() {
            AudioCallInfo ring = mTokenHub.getRingTokenUser();
            if (ring != null) {
                mCallback.onAudioHijacked(ring.sid);
            }
        }

        /**
         * The holder is told it was hijacked and is then moved out of the slot into
         * mHijackedCallTokenUser, replacing any entry parked there before.
         */
        @Override
        public void hijackTheOnstageCall() {
            AudioCallInfo call = mTokenHub.getCallTokenUser();
            if (call != null) {
                mCallback.onAudioHijacked(call.sid);
                mHijackedCallTokenUser = call;
                mTokenHub.clearCallTokenUser();
            }
        }

        /**
         * A holder with the acquiring sid is skipped, so the acquiring session is never told to
         * release itself; any other holder is notified and followed by the 600 ms pause.
         */
        @Override
        public void releaseTheOnstageCall() {
            AudioCallInfo call = mTokenHub.getCallTokenUser();
            if (call != null) {
                if (mAcquiringCall.sid == call.sid) {
                    MyLog.i(TAG, "releaseTheOnstageCall same id with requesting call :" + call.sid);
                    return;
                }
                mCallback.onAudioReleased(call.sid);
                waitForRelease();
            }
        }

        /**
         * Only notifies the parked call; mHijackedCallTokenUser stays set until releaseCallToken
         * runs for that sid.
         */
        @Override
        public void releaseHijackedCall() {
            if (mHijackedCallTokenUser != null) {
                if (mAcquiringCall.sid == mHijackedCallTokenUser.sid) {
                    return;
                }
                mCallback.onAudioReleased(mHijackedCallTokenUser.sid);
                waitForRelease();
            }
        }

        @Override
        public void releaseTheOnstageRing() {
            AudioCallInfo ring = mTokenHub.getRingTokenUser();
            if (ring != null) {
                if (mAcquiringCall.sid == ring.sid) {
                    MyLog.i(TAG, "releaseTheOnstageRing same id with requesting call:" + ring.sid);
                    return;
                }
                mCallback.onAudioReleased(ring.sid);
                waitForRelease();
            }
        }

        @Override
        public TDConflictManager getTDConflictManager() {
            return mTdConflictManager;
        }

        @Override
        public AudioCallInfo getRingTokenInfo() {
            return mTokenHub.getRingTokenUser();
        }

        @Override
        public AudioCallInfo getCallTokenInfo() {
            return mTokenHub.getCallTokenUser();
        }

        @Override
        public AudioCallInfo getHijackedCallTokenInfo() {
            return mHijackedCallTokenUser;
        }

        /**
         * Only notifies; unlike hijackTheOnstageCall, the holder stays in the call slot.
         */
        @Override
        public void notifyHijackedByRing() {
            AudioCallInfo call = mTokenHub.getCallTokenUser();
            if (call != null) {
                mCallback.onAudioHijacked(call.sid);
            }
        }

        @Override
        public void notifyRestored(int sid) {
            mCallback.onAudioRestored(sid);
        }

        @Override
        public void notifyReleased(int sid) {
            if (mAcquiringCall.sid == sid) {
                MyLog.i(TAG, "notifyReleased same id with requesting call:" + sid);
                return;
            }
            mCallback.onAudioReleased(sid);
            waitForRelease();
        }

        /**
         * The same hot-microphone shutdown as the emergency PoC paths in the TD listener, offered
         * to the strategies.
         */
        @Override
        public void sendCloseMicBroadcast() {
            Intent intent = new Intent(ACTION_POC_CLICK_CLOSE_HOT_MIC);
            intent.addFlags(16777216);
            mContext.sendBroadcast(intent, "lte.trunk.permission.POC_INFOMATION_INTENT");
            int result = new PocManager(RuntimeEnv.appContext).pocSetHotMicrophone(false);
            MyLog.i(TAG, "pub call&emergent poc conflict,release hot mic result = " + result);
        }

        /**
         * Asks TD for a call token with priority 0 for emergency and 2 otherwise; TD answers 2 for
         * allowed, 3 for wait, and anything else counts as rejected. On wait it blocks up to 4
         * seconds on mCallTokenLock until onCallAllowed sets 2. A value still 3 means timeout, and
         * the request is withdrawn with releaseCall. Results go through the listener, or, without
         * one, 1 for allowed and -1 for rejected or interrupted.
         */
        @Override
        public int requestTdCall(int type, AudioService.AudioCallInfo info,
                IAudioConflictStrategyContractor.ICallRequestListener listener) {
            int priority = (info.emergency == 1) ? 0 : 2;
            int callTokenTemp = mTdConflictManager.requestCall(type, info.direction, priority);
            if (callTokenTemp == 2) {
                MyLog.i(TAG, "acquireCallToken allow ,sid=" + info.sid);
                return listener != null ? listener.onAllowed() : 1;
            } else if (callTokenTemp == 3) {
                MyLog.i(TAG, "requestToTdCall returns wait");
                long t1 = System.currentTimeMillis();
                synchronized (mCallTokenLock) {
                    // Set inside the lock before waiting, so an onCallAllowed that takes the lock
                    // after this point sees 3 and wakes the wait.
                    mCallTokenTemp = 3;
                    try {
                        mCallTokenLock.wait(4000);
                        callTokenTemp = mCallTokenTemp;
                        long t2 = System.currentTimeMillis();
                        MyLog.i(TAG, "requestToTdCall wait used " + (t2 - t1) + "ms");
                    } catch (InterruptedException e) {
                        MyLog.e(TAG, "requestToTdCall exception", e);
                        return listener != null ? listener.onError() : -1;
                    }
                }

                if (callTokenTemp == 3) {
                    MyLog.i(TAG, "requestToTdCall timeout, reject sid " + info.sid);
                    mTdConflictManager.releaseCall(type);
                    return listener != null ? listener.onRejected() : -1;
                }
                return listener != null ? listener.onAllowed() : 1;
            } else {
                MyLog.i(TAG, "requestToTdCall returns REJECTED");
                return listener != null ? listener.onRejected() : -1;
            }
        }

        /**
         * Mirrors requestTdCall for the ring token, with two differences: TD answers 1 for
         * rejected, and any answer other than 1 or 3 counts as allowed. It first marks a ring
         * request in progress, so onReleaseCall(128) is ignored until acquireRingToken resets the
         * flag.
         */
        @Override
        public int requestTdRing(int type, AudioService.AudioCallInfo info,
                IAudioConflictStrategyContractor.ICallRequestListener listener) {
        	
            mRingTokenForPocConflict =  RING_TOKEN_FOR_POC_CONFLICT_REQUESTING;
            int priority;
            if (info.emergency == 1) {
                priority = 0;
            } else {
                priority = 2;
            }

            int ringTokenTemp = mTdConflictManager.requestRing(type, info.direction, priority);
            if (ringTokenTemp == 1) {
                MyLog.i(TAG, "requestTdRing rejected");
                return listener != null ? listener.onRejected() : -1;
            } else if (ringTokenTemp == 3) {
                MyLog.i(TAG, "requestTdRing returns wait");
                long t1 = System.currentTimeMillis();
                try {
                    synchronized (mRingTokenLock) {
                        mRingTokenTemp = 3;
                        mRingTokenLock.wait(4000);
                        ringTokenTemp = mRingTokenTemp;
                    }
                    long t2 = System.currentTimeMillis();
                    MyLog.i(TAG, "requestTdRing used " + (t2 - t1) + "ms");
                    if (ringTokenTemp == 3) {
                        MyLog.i(TAG, "requestTdRing timeout, reject sid " + info.sid);
                        mTdConflictManager.releaseRing(type);
                        return listener != null ? listener.onRejected() : -1;
                    }
                } catch (InterruptedException e) {
                    MyLog.e(TAG, "requestTdRing exception", e);
                    return listener != null ? listener.onError() : -1;
                }
            }

            return listener != null ? listener.onAllowed() : 1;
        }
    }

    @Override
    public synchronized int acquireCallToken(AudioService.AudioCallInfo callInfo) {
        int requestType = callInfo.type;
        int requestDirection = callInfo.direction;
        int requestSid = callInfo.sid;
        AudioCallInfo ringTokenUser = mTokenHub.getRingTokenUser();
        MyLog.i(TAG, "acquireCallToken " + callInfo + ". ringToken :" + ringTokenUser
                + ", callToken:" + mTokenHub.getCallTokenUser() + ", hijacked:"
                + mHijackedCallTokenUser + ". mPubCallState=" + mPubCallState);
        if (ringTokenUser != null && requestSid == ringTokenUser.sid) { // acquiring sid same as exist sid
            //replace ringtoken with new call token with same sid
            mTokenHub.clearRingTokenUser();
            //continue to acquire call token
        }
        int publicResult = checkPublicCallForCallToken(requestType, requestDirection, callInfo);
        if (publicResult != 2) {
            return publicResult;
        }
        // The strategy checks a copy of the request, while the proxy records the caller's callInfo
        // object in the slots.
        AudioCallInfo request = new AudioCallInfo(callInfo.sid, requestType, requestDirection,
                callInfo.emergency, callInfo.confirmMode, callInfo.priority);
        request.audioMode = callInfo.audioMode;
        int allowState = TokenStrategyFactory.makeCallTokenStrategy(requestType).checkToken(
                request, getManagerProxy(callInfo, false));
        // Cleared before checkForIsolatedHijackedCall, which requires this flag off, so a hijacked
        // call left parked by a suppressed release is moved back into an empty call slot here.
        mNoRestoreOnRelease = false;
        checkForIsolatedHijackedCall();
        
        return allowState;
    }

    /**
     * With the public phone idle it returns 2 to defer to the strategy. During a public call, only
     * incoming PoC and video-monitor requests are decided here, and every other type gets 1. An
     * incoming PoC takes an empty slot (11) and is refused by a PoC holder (1). It parks a
     * video-monitor holder and takes the slot (11), and defers (2) for any other holder.
     */
    private int checkPublicCallForCallToken(int type, int direction, AudioCallInfo callInfo) {
        if (mPubCallState == TelephonyManager.CALL_STATE_IDLE) {
            return 2;
        }
        AudioCallInfo callTokenUser = mTokenHub.getCallTokenUser();
        if (isPoc(type) && direction == 0) {
            MyLog.i(TAG, "POC_CALL, INCOMING_CALL");
            if (null == callTokenUser) {
                mTokenHub.updateCallTokenUser(callInfo);
                return 11;
            } else {
                if (isPoc(callTokenUser.type)) {
                    MyLog.i(TAG, "POC_CALL already exists");

                    return 1;
                } else if (isVideoMonitor(callTokenUser.type)) {
                    MyLog.i(TAG, "VideoMonintor already exists");
                    mHijackedCallTokenUser = callTokenUser;
                    mTokenHub.updateCallTokenUser(callInfo);
                    return 11;
                } else {
                    return 2;
                }
            }
        } else if (isVideoMonitor(type)) {
            if (null == callTokenUser) {
                mTokenHub.updateCallTokenUser(callInfo);
                return 11;
            } else {
                if (isPoc(callTokenUser.type)) {
                    MyLog.i(TAG, "POC_CALL exists");
                    if (null == mHijackedCallTokenUser) {
                        mHijackedCallTokenUser = callInfo;

                        return 11;
                    }
                    MyLog.i(TAG, "video monintor exists");

                    return 1;

                } else if (isVideoMonitor(callTokenUser.type)) {
                    MyLog.i(TAG, "VideoMonintor already exists");

                    return 1;
                } else {
                    MyLog.i(TAG, "Something is wrong if it goes to here");

                    return 1;
                }
            }
        }

        return 1;
    }

    @Override
    public synchronized int regainCallToken(AudioCallInfo callInfo) {
        int type;
        if (isVideoCall(callInfo.type)) {
            MyLog.i(TAG, "regainCallToken, videoCall");
            if (mTdConflictManager.queryCallToken() == 1) {
                MyLog.i(TAG, "videoCallToken already owned, needn't to regain token");
                return 2;
            }
            type = 1;
        } else if (isPoc(callInfo.type)) {
            MyLog.i(TAG, "regainCallToken, POCcalL");
            if (mTdConflictManager.queryCallToken() == 128) {
                MyLog.i(TAG, "pocCallToken already owned, needn't to regain token");
                return 2;
            }
            type = 128;
        } else {
            MyLog.i(TAG, "neither videocall nor poccall, needn't to regain token");
            return 2;
        }

        int priority;
        if (callInfo.emergency == 1) {
            priority = 0;
        } else {
            priority = 2;
        }
        int mCallTempState = mTdConflictManager.requestCall(type, callInfo.direction, priority);
        if (mCallTempState == 2) {
            MyLog.i(TAG, "regainCallToken allow for " + "sid=" + callInfo.sid);
            return 2;
        } else if (mCallTempState == 3) {
            MyLog.i(TAG, "acquireCallToken returns wait");
            long t1 = System.currentTimeMillis();
            synchronized (mCallTokenLock) {
                mCallTokenTemp = 3;
                try {
                    mCallTokenLock.wait(4000);
                    long t2 = System.currentTimeMillis();
                    if (mCallTokenTemp == 3) {
                        MyLog.i(TAG, "wait for onCallAllowed expired, reject sid " + callInfo.sid);
                        MyLog.i(TAG, "==@@acquireCall token used " + (t2 - t1) + "ms");
                        mTdConflictManager.releaseRing(type);
                        mTdConflictManager.releaseCall(type);
                        return 1;
                    }

                    MyLog.i(TAG, "==@@acquireCall token used " + (t2 - t1) + "ms");
                    mTokenHub.updateCallTokenUser(callInfo);
                    return 2;
                } catch (InterruptedException e) {
                    MyLog.e(TAG, "wait for onCallAllowed exception", e);
                }
            }
        }

        return 1;
    }

    @Override
    public boolean isTMOCallTokenFree() {
        // A queryCallToken result of 0 is read as a free TD call token, as in onTDStateChanged_.
        return (mTdConflictManager.queryCallToken() == 0);
    }

    @Override
    public boolean isTAppCallTokenFree() {
        return (null == mTokenHub.getCallTokenUser());
    }

    @Override
    public boolean isTAppRingTokenFree() {
        return (null == mTokenHub.getRingTokenUser());
    }

    @Override
    public boolean isPubCallFree() {
        // Asks TelephonyManager for the live state instead of using the cached mPubCallState.
        return mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public boolean isCallTokenFree() {
        return isTMOCallTokenFree() && isTAppCallTokenFree();
    }

    @Override
    public void releaseToken(int sid) {
        releaseRingToken(sid);
        releaseCallToken(sid);
    }

    /**
     * TD type 8 on either token marks a public call on the TD side; release paths check this
     * before restoring audio.
     */
    private boolean hasTdPubCall() {
        return mTdConflictManager.queryCallToken() == 8
                || mTdConflictManager.queryRingToken() == 8;
    }

    @Override
    public void releaseRingToken(int sid) {
        AudioCallInfo ring = mTokenHub.getRingTokenUser();
        MyLog.i(TAG, "begin releaseRingToken for sid " + sid + ",mRingTokenUser:" + ring
                + ",mCallTokenUser:" + mTokenHub.getCallTokenUser());
        if (ring != null && ring.sid == sid) {
            boolean incomeRing = (ring.direction == 0);
            mTokenHub.clearRingTokenUser();
            if (isVideoCall(ring.type)) {
                mTdConflictManager.releaseRing(1);
            } else if (isPoc(ring.type)) {
                mTdConflictManager.releaseRing(128);
            }

            AudioCallInfo call = null;
            if ((call = mTokenHub.getCallTokenUser()) != null
                    && (!DeviceInfo.isTDTerminal() || incomeRing)) {
                if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                    MyLog.i(TAG, "no restore call when release ring as pub call:" + mPubCallState);
                } else if (hasTdPubCall()) {
                    MyLog.i(TAG, "no restore call when release ring. has td pub call");
                } else if (isVideoMonitor(call.type)) {
                    MyLog.i(TAG, "restore video monitor in releaseRing");
                    mCallback.onAudioRestored(call.sid);
                }
            }
        }
    }

    @Override
    public void releaseCallToken(int sid) {
        AudioCallInfo ring = mTokenHub.getRingTokenUser();
        AudioCallInfo call = mTokenHub.getCallTokenUser();
        AudioCallInfo hijackCall = mHijackedCallTokenUser;
        MyLog.i(TAG, "begin releaseCallToken for sid " + sid + ",mRingTokenUser:" + ring
                + ",CallTokenUser:" + call + ", mPreCallTokenUser :" + hijackCall);
        if (call != null && call.sid == sid) {
            if (isPoc(call.type)) {
                mTdConflictManager.releaseCall(128);
                // With restores not suppressed and a call parked, the parked call takes the slot.
                // It is restored when it is a video call, and separately when both TD tokens
                // report 0; both tests are applied in turn.
                if (!mNoRestoreOnRelease && hijackCall != null) {
                    MyLog.i(TAG, "release Poc, restore mPreCallTokenUser");
                    mTokenHub.updateCallTokenUser(hijackCall);
                    mHijackedCallTokenUser = null;
                    if (!mNoRestoreOnReleaseForRing) {
                        if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                            MyLog.i(TAG, "no restore call 2 as pub call:" + mPubCallState);
                        } else if (hasTdPubCall()) {
                            MyLog.i(TAG, "no restore when release poc. has td pub call");
                        } else {
                            if (isVideoCall(hijackCall.type)) {
                                mCallback.onAudioRestored(hijackCall.sid);
                            }
                            if (mTdConflictManager.queryRingToken() == 0
                                    && mTdConflictManager.queryCallToken() == 0) {
                                mCallback.onAudioRestored(hijackCall.sid);
                            }
                        }
                    }
                } else {
                    // When there is no parked call or restores are suppressed, a ring holder may
                    // be restored and the call slot is emptied either way. A parked call stays
                    // parked for checkForIsolatedHijackedCall.
                    if (ring != null) {
                        MyLog.i(TAG, "release POC, restore mRingTokenUser");
                        if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                            MyLog.i(TAG, "no restore call 3 as pub call:" + mPubCallState);
                        } else if (hasTdPubCall()) {
                            MyLog.i(TAG, "no restore ring when release poc. has td pub call");
                        } else {
                            if (isVideoCall(ring.type)) {
                                mCallback.onAudioRestored(ring.sid);
                            }
                            if (mTdConflictManager.queryRingToken() == 0
                                    && mTdConflictManager.queryCallToken() == 0) {
                                mCallback.onAudioRestored(ring.sid);
                            }
                        }
                        mTokenHub.clearCallTokenUser();
                    } else {
                        MyLog.i(TAG, "release poc, sid =" + sid);
                        mTokenHub.clearCallTokenUser();
                    }
                }
            } else if (isVideoCall(call.type)) {
                // Same pattern for a video-call holder with TD type 1, except that a promoted PoC
                // call is restored by type only on non-TD terminals.
                MyLog.i(TAG, "release VideoCall, release td VideoCall calltoken");
                mTdConflictManager.releaseCall(1);
                if (!mNoRestoreOnRelease && hijackCall != null) {
                    MyLog.i(TAG, "release VideoCall, restore mPreCallTokenUser");
                    mTokenHub.updateCallTokenUser(hijackCall);
                    mHijackedCallTokenUser = null;
                    if (!mNoRestoreOnReleaseForRing) {
                        if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                            MyLog.i(TAG, "no restore call 4 as pub call:" + mPubCallState);
                        } else if (hasTdPubCall()) {
                            MyLog.i(TAG, "no restore when release call. has td pub call");
                        } else {
                            if (!DeviceInfo.isTDTerminal() && isPoc(hijackCall.type)) {
                                mCallback.onAudioRestored(hijackCall.sid);
                            }
                            if (mTdConflictManager.queryRingToken() == 0
                                    && mTdConflictManager.queryCallToken() == 0) {
                                mCallback.onAudioRestored(hijackCall.sid);
                            }
                        }
                    }
                } else {
                    mTokenHub.clearCallTokenUser();
                }
            } else if(isHalfDuplexCall(call.type)){
                // Half-duplex calls use TD type 256. The promoted call is restored only when there
                // is no TD public call, the ring flag is off and both TD tokens report 0;
                // mPubCallState is not checked here.
                MyLog.i(TAG, "release HalfDuplexCall, release td HalfDuplexCall calltoken");
                mTdConflictManager.releaseCall(256);
                if (!mNoRestoreOnRelease && hijackCall != null) {
                    MyLog.i(TAG, "release HalfDuplexCall, restore mPreCallTokenUser");
                    mTokenHub.updateCallTokenUser(hijackCall);
                    mHijackedCallTokenUser = null;
                    if (!hasTdPubCall() && !mNoRestoreOnReleaseForRing
                            && mTdConflictManager.queryRingToken() == 0
                            && mTdConflictManager.queryCallToken() == 0) {
                        mCallback.onAudioRestored(hijackCall.sid);
                    }
                } else {
                    mTokenHub.clearCallTokenUser();
                }
            }else {
                // Any other holder type returns no TD token here. A ring holder is restored if it
                // is a video call or TD is fully idle, and then the slot is emptied.
                if (ring != null) {
                    MyLog.i(TAG, "restore mRingTokenUser at release call default");
                    if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                        MyLog.i(TAG, "no restore ring as pub call:" + mPubCallState);
                    } else if (hasTdPubCall()) {
                        MyLog.i(TAG, "no restore ring. has td pub call");
                    } else if (isVideoCall(ring.type) || (mTdConflictManager.queryRingToken() ==
                            0 && mTdConflictManager.queryCallToken() == 0)) {
                        mCallback.onAudioRestored(ring.sid);
                    }
                }
                mTokenHub.clearCallTokenUser();
            }
        } else if (hijackCall != null && hijackCall.sid == sid) {
            // A parked sid leaves both slots untouched; only a parked video call returns TD call
            // type 1.
            MyLog.i(TAG, "release previous callTokenUser");
            if (isVideoCall(hijackCall.type)) {
                mHijackedCallTokenUser = null;
                mTdConflictManager.releaseCall(1);
            } else {
                mHijackedCallTokenUser = null;
            }
        } else {
            // The sid held neither slot. A PoC still holding the call token is restored when no
            // public call is active on either side.
            if (call != null) {
                if (mPubCallState != TelephonyManager.CALL_STATE_IDLE) {
                    MyLog.i(TAG, "no restore call default as pub call:" + mPubCallState);
                } else if (hasTdPubCall()) {
                    MyLog.i(TAG, "no restore when release ring? has td pub call");
                } else if (isPoc(call.type)) {
                    MyLog.i(TAG,
                            "releaseCallToken: mCallTokenUser is not released, to restore, mCallTokenUser.sid="
                                    + call.sid);
                    mCallback.onAudioRestored(call.sid);
                } else {
                    MyLog.i(TAG,
                            "releaseCallToken: mCallTokenUser is not released, mCallTokenUser.type="
                                    + call.type);
                }
            }
        }
    }

    /**
     * Promotes the parked call when the call slot is empty and mNoRestoreOnRelease is off. Its
     * audio is restored only if both TD tokens report 0; otherwise it is promoted without
     * notification.
     */
    private void checkForIsolatedHijackedCall() {
        AudioCallInfo call = mTokenHub.getCallTokenUser();
        AudioCallInfo hijack = mHijackedCallTokenUser;
        if (call == null && !mNoRestoreOnRelease && hijack != null) {
            MyLog.i(TAG, "restore the isolated hijacked call");
            mTokenHub.updateCallTokenUser(hijack);
            mHijackedCallTokenUser = null;
            if (mTdConflictManager.queryRingToken() == 0
                    && mTdConflictManager.queryCallToken() == 0) {
                mCallback.onAudioRestored(hijack.sid);
            }
        }

    }

    /**
     * Returns 12 when the request is null, the phone is neither ringing nor off-hook, or the type
     * is not video upload. Only an incoming request with confirmMode 1 can take the ring slot
     * (11): the ring slot must be empty and the call slot empty, or held by PoC with nothing
     * parked. Everything else returns 1.
     */
    private int oldPubCallConflictWithNewVideoUpload(AudioCallInfo newCallInfo) {
        if (newCallInfo == null) {
            MyLog.i(TAG, ": oldCallInfo or newCallInfo is null");
            return 12;
        }

        if (mPubCallState != TelephonyManager.CALL_STATE_OFFHOOK
                && mPubCallState != TelephonyManager.CALL_STATE_RINGING) {
            MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: oldCallInfo.type is not pubcall, mPubCallState="
                    + mPubCallState);
            return 12;
        }

        if (!isVideoUpload(newCallInfo.type)) {
            MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: newCallInfo.type is not videoupload, newCallInfo.type="
                    + newCallInfo.type);
            return 12;
        }

        if (newCallInfo.confirmMode == 1
                && newCallInfo.direction == 0) {
            AudioCallInfo ringTokenUser = mTokenHub.getRingTokenUser();
            if (null != ringTokenUser) {
                MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: ringTokenUser in use");
                return 1;
            } else {
                AudioCallInfo callTokenUser = mTokenHub.getCallTokenUser();
                if (null == callTokenUser) {
                    MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: none calltoken user exist");
                    mTokenHub.updateRingTokenUser(newCallInfo);
                    return 11;
                } else {
                    if (isPoc(callTokenUser.type)) {
                        MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: poc exist");
                        if (null == mHijackedCallTokenUser) {
                            mTokenHub.updateRingTokenUser(newCallInfo);
                            return 11;
                        }

                        return 1;
                    } else if (isVideoMonitor(callTokenUser.type)) {
                        MyLog.i(TAG, "oldPubCallConflictWithNewVideoUpload: videoMonintor exists");

                        return 1;
                    } else {
                        MyLog.i(TAG,
                                "oldPubCallConflictWithNewVideoUpload: Something is wrong if it goes to here");

                        return 1;
                    }
                }
            }
        } else {
            MyLog.i(TAG,
                    "oldPubCallConflictWithNewVideoUpload: not CALL_AUTO_CONFIRM nor INCOMING_CALL");

            return 1;
        }
    }

    /**
     * Retargets the shared proxy at the call being acquired; forRing picks which no-restore flag
     * setNoRestoreOnRelease sets.
     */
    private ManagerProxy getManagerProxy(AudioCallInfo info, boolean forRing) {
        if ( mManagerProxy == null) {
            mManagerProxy = new ManagerProxy();
        }
        mManagerProxy.mAcquiringCall = info;
        mManagerProxy.mForRing = forRing;
        return mManagerProxy;
    }

    /**
     * The two token slots, each holding at most one session. It has no locking of its own; most
     * users synchronize on the manager, but the release methods and the phone listener read or
     * write it without that lock.
     */
    private final class InnerTokenManager {
        private AudioCallInfo mCallTokenUser;
        private AudioCallInfo mRingTokenUser;

        /**
         * get the call token user.
         * 
         * @return the call token user.
         * */
        final AudioCallInfo getCallTokenUser() {
            return mCallTokenUser;
        }

        /**
         * get the ring token user.
         * 
         * @return the ring token user.
         * */
        final AudioCallInfo getRingTokenUser() {
            return mRingTokenUser;
        }

        /**
         * update the call token user.
         * 
         * @param callInfo
         *            the call token user.
         * */
        void updateCallTokenUser(AudioCallInfo callInfo) {
            mCallTokenUser = callInfo;
        }

        /**
         * update the ring token user.
         * 
         * @param callInfo
         *            the ring token user.
         * */
        void updateRingTokenUser(AudioCallInfo callInfo) {
            mRingTokenUser = callInfo;
        }

        void clearCallTokenUser() {
            mCallTokenUser = null;
        }

        void clearRingTokenUser() {
            mRingTokenUser = null;
        }
    }
}
