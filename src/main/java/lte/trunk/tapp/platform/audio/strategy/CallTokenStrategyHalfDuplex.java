/*
 * Policy for a half-duplex call. A held ring token, or any onstage call routed to
 * conflictCallDefault, rejects it. An onstage video monitor or upload is hijacked, and an onstage
 * poc or group video is judged by emergency, direction and priority. TD is requested with code 256
 * and no listener.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 
 * 半双工电话的令牌冲突策略
 * 
 */

public class CallTokenStrategyHalfDuplex extends CallTokenStrategy
{

    @Override
    protected int conflictRingDefault(final AudioService.AudioCallInfo onstageRing)
    {
        MyLog.i(TAG, "mRingTokenUser is not null, reject half duplex call request ");
        return RESULT_REJECTED;
    }

    @Override
    protected int conflictCallDefault(final AudioService.AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "the type is half duplex call and token reject");
        return RESULT_REJECTED;
    }




    /**
     * Video upload (type 3) also lands here through the base dispatch.
     */
    @Override
    protected int conflictCallVideoMonitor(final AudioService.AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "half duplex hijack video monitor");

        return RESULT_HIJACK_ONSTAGE_CALL;
    }


    @Override
    protected int conflictCallWithPoc(final AudioService.AudioCallInfo onstageCall)
    {

        final IAudioConflictStrategyContractor manager = getManager();

        // A poc plus an already hijacked call gives RESULT_REJECTED_MULTILINE, which the base flow
        // reports as TOKEN_REJECT_MULTILINE.
        if (null != manager && null != manager.getHijackedCallTokenInfo())
        {
            MyLog.i(TAG, "half call reject as poc and other onstage call");

            return RESULT_REJECTED_MULTILINE;
        }

        if(null == onstageCall)
        {
            MyLog.e(TAG, "conflictCallWithPoc error: onstageCall is null");
            // super here is CallTokenStrategy's default, so a null onstage call yields RESULT_NONE
            // rather than this class's rejection.
            return super.conflictCallDefault(null);
        }

        // emergency 1: emergency
        if (1 == onstageCall.getEmergency())
        {
            MyLog.i(TAG, "half call refused by emergent poc");
            return RESULT_REJECTED;
        }

        final AudioService.AudioCallInfo newInfo = getNewInfo();
        if(null == newInfo)
        {
            MyLog.e(TAG, "conflictCallWithPoc error: newInfo is null");
            return super.conflictCallDefault(null);
        }

        // direction 1: outgoing, 0: incoming
        final int newCallDirection = newInfo.getDirection();
        // An outgoing half-duplex call hijacks an incoming poc (direction 0) and is rejected by
        // any other onstage direction.
        if (1 == newCallDirection)
        {
            if (0 == onstageCall
                    .getDirection())
            {
                MyLog.i(TAG, "half call outgoing call hijack poc");
                return RESULT_HIJACK_ONSTAGE_CALL;
            } else
            {
                MyLog.i(TAG, "half call outgoing call reject for outgoing poc");
                return RESULT_REJECTED;
            }
        } else if (0 == newCallDirection)
        {
            // For an incoming call with priority interruption on, a lower number wins: new 3
            // against poc 5 hijacks, while 5 against 5 or 6 against 5 is rejected. With
            // interruption off, every incoming half-duplex call is rejected.
            if (isInterruptedByPriority())
            {
                final int newCallPriority = newInfo.getPriority();
                final int onstageCallPriority = onstageCall.getPriority();
                if (newCallPriority >= onstageCallPriority)
                {
                    MyLog
                            .i(TAG, "conflictCallWithPoc half call refused by priority:"
                                    + newCallPriority + " VS poc:" + onstageCallPriority);
                    return RESULT_REJECTED;
                } else
                {
                    MyLog
                            .i(TAG, "conflictCallWithPoc half call hijacked. priority:"
                                    + newCallPriority + " VS poc:" + onstageCallPriority);
                    return RESULT_HIJACK_ONSTAGE_CALL;
                }
            } else
            {
                // if not check priority. Reject incoming call.
                MyLog.i(TAG, "conflictCallWithPoc not check priority. reject incoming half D-call!");


                return RESULT_REJECTED;
            }
        } else
        {
            // Reached only when the new call's direction is neither 0 nor 1.
            MyLog.i(TAG, "conflictCallWithPoc half-duplex call release poc.");
            return RESULT_RELEASE_ONSTAGE_CALL;
        }

    }

    @Override
    protected int checkConflictWithTd()
    {
        return mManager.requestTdCall(256, mNewInfo, null);
    }



}
