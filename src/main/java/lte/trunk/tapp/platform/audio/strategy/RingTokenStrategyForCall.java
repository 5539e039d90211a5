/*
 * Decides whether a call's ring request may take the ring token by overriding hooks of
 * RingTokenStrategy, whose mManager and mNewInfo it reads. The TD side is consulted first through
 * requestTdRing, with this object passed as the listener whose callbacks answer 1 or -1. Later
 * hooks refine the base checks against an on-stage group video call, an on-stage PoC and the
 * on-stage call token. The logs pair -1 with rejection and 4 with hijacking, and hijack results
 * are OR'd with getResultFlags of the earlier result so its flags are kept.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 申请Ring令牌策略（呼叫）
 */
public class RingTokenStrategyForCall extends RingTokenStrategy
        implements IAudioConflictStrategyContractor.ICallRequestListener {

    @Override
    protected int checkConflictWithTd() {
        // This strategy is passed as the listener, so requestTdRing reaches the onAllowed,
        // onRejected and onError answers at the end of this class.
        int hasWakePocRet = mManager.requestTdRing(1, mNewInfo, this);

        if (-1 == hasWakePocRet) {
            MyLog.i("TAppAudioService", "reject by td ring");
            return -1;
        }

        // TD通话令牌被占用时，挂起进入
        if (mManager.getTDConflictManager().queryCallToken() != 0) {
            MyLog.i("TAppAudioService", "hijack as td call is busy");
            // Only a TD result that was not -1 gets here, so its flags are carried into the hijack
            // value rather than dropped.
            return 4 | getResultFlags(hasWakePocRet);
        }

        // With the TD call token free (queryCallToken returns 0), the TD ring result is returned
        // unchanged.
        return hasWakePocRet;
    }

    @Override
    protected int conflictCallGroupVideo(AudioService.AudioCallInfo onstageCall) {
        // Only an on-stage call of direction 1 combined with a new request of type 1 is refused
        // here; every other pairing falls back to the base rule.
        if (onstageCall.direction == 1
            && mNewInfo.type == 1) {
            MyLog.i("TAppAudioService", "reject VIDEO_CALL ring for out going group poc");
            return -1;
        }

        return super.conflictCallGroupVideo(onstageCall);
    }

    @Override
    protected int conflictCallPoc(AudioService.AudioCallInfo onstagePoc) {
        // An existing hijacked call rejects with -2 before direction is even looked at, so neither
        // incoming nor outgoing requests can add a second hijack.
        if (mManager.getHijackedCallTokenInfo() != null) {
            MyLog.i("TAppAudioService", "acquireRingToken reject as poc and other onstage call");
            return -2;
        } else if (mNewInfo.direction == 1) {
            if (onstagePoc.emergency == 1) {
                MyLog.i("TAppAudioService", "acquireRingToken for video refused, call token used by emergency poc");
                return -1;
            } else if (onstagePoc.direction == 1) {
                // POC+VoIP，不允许
                MyLog.i("TAppAudioService", "acquireRingToken for voip refused, because of outgoing poc");
                return -1;
            } else {
                // 呼出时释放组呼
                MyLog.i("TAppAudioService", "acquireRingToken outgoing call hijack poc");
                // The PoC release is issued here as a side effect, before 1024 is returned to the
                // caller.
                mManager.getTDConflictManager()
                    .releaseCall(128);
                return 1024;
            }
        }

        // 如果组呼为紧急组呼，而新呼叫类型不为紧急呼叫，则进入新呼叫失败
        if (onstagePoc.emergency == 1
            && mNewInfo.emergency != 1) {
            MyLog.i("TAppAudioService", "incoming common ring refused by emergent poc");
            return -1;
        }

        // When priority is judged, an equal or larger new value loses: new 3 against PoC 2 is
        // rejected, while new 1 against PoC 2 hijacks with 4.
        if (isInterruptedByPriority()) {
            if (mNewInfo.priority >= onstagePoc.priority) {
                MyLog.i("TAppAudioService", "video ring refused by priority:" + mNewInfo.priority
                        + " VS poc:" + onstagePoc.priority);
                return -1;
            } else {
                MyLog.i("TAppAudioService", "video ring hijacked. priority:" + mNewInfo.priority
                        + " VS poc:" + onstagePoc.priority);
                return 4;
            }
        } else {
            MyLog.i("TAppAudioService", "income voip ring allowed as not judge priority");
            return 4;
        }
    }

    @Override
    protected int checkOnstageCallToken(AudioService.AudioCallInfo onstageCall) {
        // The base result picks the case; -1 and -2 are passed straight back without further
        // checks.
        int ret = super.checkOnstageCallToken(onstageCall);
        if (ret == -1
            || ret == -2) {
            // 拒绝或不支持时直接返回基类结果
        } else if (hasFlagRelease(ret)) {
            // A release result is returned unchanged, and the manager's no-restore flag is set
            // only when a hijacked call already exists.
            if (mManager.getHijackedCallTokenInfo() != null) {
                MyLog.i("TAppAudioService", "acquireRingToken release onstage call with hijacked call");
                mManager.setNoRestoreOnRelease();
            }
        } else {
            // An outgoing request on top of an existing hijacked call is rejected, as the log says
            // it would mean several on-stage calls.
            if (mManager.getHijackedCallTokenInfo() != null
                && mNewInfo.direction == 1) {
                MyLog.i("TAppAudioService", "acquireRingToken reject as multi onstage call");
                return -1;
            } else if (mNewInfo.direction == 0) {
                // For direction 0, any simple result other than 4 or 8 becomes 4 with the base
                // flags kept, e.g. a simple result of 1 turns into 4 | flags; other direction
                // values return ret unchanged.
                int hadOnstage = simpleResult(ret);
                if (hadOnstage != 4
                    && hadOnstage != 8) {
                    MyLog.i("TAppAudioService", "hijack as call is busy");
                    // 挂起原通话，保留结果标志
                    return 4 | getResultFlags(ret);
                }
            }
        }

        return ret;
    }

    @Override
    public int onAllowed() {
        return 1;
    }

    @Override
    public int onRejected() {
        return -1;
    }

    @Override
    public int onError() {
        return -1;
    }
}
