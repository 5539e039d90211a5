/*
 * Decides whether a video-monitor ring request (factory types 2 and 3) may take the ring token.
 * onGetInfoArgument derives mAutoConfirmIncome once per request, and many later hooks branch on
 * it, hijacking or releasing what is on stage instead of rejecting. checkConflictWithTd examines
 * the TD ring and call tokens first. conflictRingAll and checkOnstageCallToken then test any
 * on-stage or hijacked call through checkForHijackedCall before applying their own rules. The
 * per-type conflictCall overrides mostly answer 4, reject with -1, or return the release codes
 * 2048, 2050 or 2052.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

/**
 * 申请Ring令牌策略（视频监控）
 */
public class RingTokenStrategyVideoMonitor extends RingTokenStrategy {
    /**
     * True only for a request with confirmMode 1 and direction 0; it stays false until
     * onGetInfoArgument has run, so hooks that read it depend on that call coming first.
     */
    private boolean mAutoConfirmIncome;

    @Override
    protected void onGetInfoArgument(AudioService.AudioCallInfo info, IAudioConflictStrategyContractor manager) {
        super.onGetInfoArgument(info, manager);
        // Computed after the base call, from mNewInfo rather than the info argument.
        mAutoConfirmIncome = mNewInfo.confirmMode == 1 && mNewInfo.direction == 0;
    }

    @Override
    protected int checkConflictWithTd() {
        final IAudioConflictStrategyContractor manager = mManager;
        final TDConflictManager tdConflictManager = manager.getTDConflictManager();
        // Any nonzero TD ring token ends in -1 unless the exceptions below match.
        int tdRingToken = tdConflictManager.queryRingToken();

        if (0 != tdRingToken) {
            // Exceptions apply only while this service holds no ring token: token 8 with direction
            // 1 always hijacks, token 8 with direction 0 hijacks only when auto-confirming, and
            // token 2 hijacks only when auto-confirming, whatever its direction.
            if (manager.getRingTokenInfo() == null) {
                int tdRingDirection = tdConflictManager.queryRingTokenDirection();
                MyLog.i("TAppAudioService", "the tdRingToken: " + tdRingToken + ", tdRingDirection " + tdRingDirection);
                if (8 == tdRingToken
                    && 1 == tdRingDirection) {
                    MyLog.i("TAppAudioService", "pub outgoing call, mRingTokenUser is null, return hijackded");
                    return 4;
                }
                else if (8 == tdRingToken
                         && 0 == tdRingDirection
                         && this.mAutoConfirmIncome) {
                    MyLog.i("TAppAudioService", "pub incoming call and auto confirm video monitor incoming, mRingTokenUser is null, return hijackded");
                    return 4;
                }
                else if (2 == tdRingToken
                         && this.mAutoConfirmIncome) {
                    MyLog.i("TAppAudioService", "PTP incoming/outgoing call and auto confirm video monitor incoming, mRingTokenUser is null, return hijacked");
                    return 4;
                }
            }
            MyLog.i("TAppAudioService", "acquireRingToken reject,ring token is used by PTT/PTP");
            return -1;
        } else if (tdConflictManager.queryCallToken()
            != 0) {
            return 4;
        }

        return 1;
    }

    @Override
    protected int conflictRingAll(AudioService.AudioCallInfo onstageRing) {
        AudioService.AudioCallInfo onstageCall = mManager.getCallTokenInfo();
        // An on-stage call must pass checkForHijackedCall before the ring is examined, and both
        // its -1 and -2 are reported here as -1.
        boolean checkHijackedCall = (onstageCall != null);
        if (checkHijackedCall) {
            MyLog.i("TAppAudioService", "conflict ring check hijacked call");
            int ret = checkForHijackedCall(onstageCall);
            if (ret == -1
                || ret == -2) {
                return -1;
            }
        }

        // An emergency on-stage ring wins over everything, including an emergency new request.
        if (onstageRing.emergency == 1) {
            MyLog.i("TAppAudioService", "reject onstage ring is emergency");
            return -1;
        }

        // 新呼叫为紧急呼叫时，释放当前铃音（及通话）
        if (1 == mNewInfo.emergency) {
            // The on-stage call is released only when one exists, but 2048 is returned either way.
            if (checkHijackedCall) {
                MyLog.i("TAppAudioService", "acquireRingToken release onstage ring and call by emergency");
                mManager.notifyReleased(onstageCall.sid);
            } else {
                MyLog.i("TAppAudioService", "acquireRingToken release onstage ring by emergency");
            }
            return 2048;
        }

        // 自动确认接听时，释放当前铃音（及通话）
        if (mAutoConfirmIncome) {
            // Auto-confirm follows the same release pattern as the emergency branch but returns
            // 2050.
            if (checkHijackedCall) {
                MyLog.i("TAppAudioService", "allowed release onstage ring call is not emergency");
                mManager.notifyReleased(onstageCall.sid);
            } else {
                MyLog.i("TAppAudioService", "allowed release onstage ring is not emergency");
            }
            return 2050;
        }

        MyLog.i("TAppAudioService", "reject as ring is busy");

        return -1;
    }

    @Override
    protected int checkOnstageCallToken(AudioService.AudioCallInfo onstageCall) {
        // 存在挂起通话时，先检测挂起通话是否与新业务冲突
        AudioService.AudioCallInfo hijackCall = mManager.getHijackedCallTokenInfo();
        // The hijacked call is tested before the on-stage call, and unlike conflictRingAll its -1
        // or -2 is returned unchanged.
        if (hijackCall != null) {
            MyLog.i("TAppAudioService", "check conflict hijacked call");
            int ret = checkForHijackedCall(hijackCall);
            if (ret == -1
                || ret == -2) {
                MyLog.i("TAppAudioService", "reject by conflict hijacked call");
                return ret;
            }
        }

        int ret = super.checkOnstageCallToken(onstageCall);
        int hadOnstage = simpleResult(ret);
        // Any base result whose simple value is not -1, 2 or 8 and that is not a release becomes 4
        // with its flags kept; e.g. a simple result of 1 becomes 4 | flags, while a release result
        // passes through.
        if (hadOnstage != -1
            && hadOnstage != 2
            && hadOnstage != 8
            && !hasFlagRelease(ret)) {
            // 挂起原通话，保留结果标志
            return 4 | getResultFlags(ret);
        }

        return ret;
    }

    @Override
    protected int conflictCallGroupVideo(AudioService.AudioCallInfo onstageCall) {
        // Unconditional: no direction, emergency or auto-confirm case lets a request in over group
        // video.
        MyLog.i("TAppAudioService", "conflictCallGroupVideo");
        // 组呼视频不允许进入
        return -1;
    }

    @Override
    protected int conflictCallPoc(AudioService.AudioCallInfo onstagePoc) {
        // 挂起组呼
        return 4;
    }

    @Override
    protected int conflictCallHalfDuplex(AudioService.AudioCallInfo onstageCall) {
        MyLog.i("TAppAudioService", "hijack monitor as has half duplex call");
        return 4;
    }

    @Override
    protected int conflictCallDefault(AudioService.AudioCallInfo onstageCall) {
        // 自动确认接听时，释放当前通话
        if (mAutoConfirmIncome) {
            // Auto-confirm releases with 2050 before the base rule is consulted at all.
            MyLog.i("TAppAudioService", "is AutoConfirmIncoming, release onstage call");
            return 2050;
        }
        // 其他的业务走基类逻辑
        if (super.conflictCallDefault(onstageCall) == -1) {
            return -1;
        }
        return 4;
    }

    @Override
    protected int conflictCallVideoCall(AudioService.AudioCallInfo onstageVideoCall) {
        // An outgoing non-emergency request is refused; an outgoing emergency request releases a
        // non-emergency video call with 2048; every other case, including all incoming requests,
        // hijacks with 4.
        if (mNewInfo.direction == 1) {
            if (1 != mNewInfo.emergency) {
                MyLog.i("TAppAudioService", "acquireRingToken for outgoing refused,callToken is video call");
                return -1;
            } else if (1 != onstageVideoCall.emergency) {
                MyLog.i("TAppAudioService", "for outgoing, release onstage call");
                return 2048;
            }
        }
        return 4;
    }

    @Override
    protected int conflictCallAudioCall(AudioService.AudioCallInfo onstageAudioCall) {
        // 自动确认接听时，挂起通话
        if (this.mAutoConfirmIncome) {
            // Auto-confirm is checked first, so even an emergency auto-confirmed request only
            // hijacks.
            return 4;
        } else if (mNewInfo.direction != 1) {
            // Only a non-outgoing emergency request against a non-emergency audio call releases it
            // with 2052; outgoing requests always end in 4.
            if (1 == mNewInfo.emergency && 1 != onstageAudioCall.emergency) {
                MyLog.i("TAppAudioService", "acquireRingToken for emergence call and release old no emergence call ");
                return 2052;
            }
        }

        return 4;
    }

    /**
     * Only types 2 and 3, the same types the factory maps to this class, may share the stage; an
     * outgoing request is refused with -1, an incoming one goes to conflictCallVideoMonitor, and
     * any other type gives -2.
     */
    private int checkForHijackedCall(AudioService.AudioCallInfo hijackedCall) {
        // 挂起的是视频监控时只允许呼入，呼入时走视频监控冲突逻辑
        switch (hijackedCall.type) {
            case 2:
            case 3: {
                if (mNewInfo.direction == 1) {
                    MyLog.i("TAppAudioService", "reject outgoing video monitor as has hijacked call");
                    return -1;
                }

                return conflictCallVideoMonitor(hijackedCall);
            }
            default: {
                MyLog.i("TAppAudioService", "reject multi-line as already has hijacked call");
                return -2;
            }
        }
    }
}
