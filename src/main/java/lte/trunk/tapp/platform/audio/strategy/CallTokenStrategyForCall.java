/*
 * General policy for full calls. An outgoing call that meets an onstage call is rejected, while an
 * incoming one releases the onstage call. A poc is hijacked unless another call is already
 * hijacked, and TD is requested with this strategy as listener.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AbstractAudioTokenManager;
import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;

public class CallTokenStrategyForCall extends CallTokenStrategy
{

    @Override
    protected int checkConflictWithTd()
    {
        return mManager.requestTdCall(1, mNewInfo, this);
    }


    @Override
    protected int conflictCallWithPoc(final AudioService.AudioCallInfo onstageCall)
    {
        if(null != mManager.getHijackedCallTokenInfo())
		{
    		//两方都有，直接拒绝
            MyLog.i(TAG, "reject as call exist beside poc");
 
			return RESULT_REJECTED ;
		}
    	
        MyLog.i(TAG, "hijack poc for VOIP");

        return RESULT_HIJACK_ONSTAGE_CALL;
    }

    @Override
    protected int conflictCallDefault(final AudioService.AudioCallInfo onstageCall)
    {
 
		
    	// direction 1: outgoing
    	if(mNewInfo.direction == 1)
    	{

    		//外呼直接拒绝
            MyLog.i(TAG, "acquireCallToken for outgoing call refused,"
                    + "call token is already used by "+ onstageCall);

    		return RESULT_REJECTED ;
    	}else
    	{
            MyLog.i(TAG, "hangup first call by conflict,"+ onstageCall);
    		//incoming call
    		//TOKEN 被占用时，新VOIP 直接抢占，旧VOIP挂机, 无论新老电话等级多少
            return RESULT_RELEASE_ONSTAGE_CALL ;

    	}

    }

    /**
     * When a hijacked call already exists, a non-rejecting result without the release flag becomes
     * RESULT_REJECTED. One with the flag becomes 2049 (release plus allowed), after
     * setNoRestoreOnRelease is called.
     */
    @Override
    protected int checkOnstageCallToken(final AudioService.AudioCallInfo onstageCall)
    {
        final int result = super.checkOnstageCallToken(onstageCall);
        if(result != RESULT_REJECTED)
        {
			if(null != mManager.getHijackedCallTokenInfo())
			{
				//两方都有，直接拒绝
				if(!hasFlagRelease(result))
				{

					MyLog.i(TAG, "reject as has extra call");
	                return RESULT_REJECTED ;
				}
				else
                {
                    MyLog.i(TAG, "release onstage call and hijack the other call.");
                    mManager.setNoRestoreOnRelease();
                    return RESULT_RELEASE_ONSTAGE_CALL | RESULT_ALLOWED;
                }
			}
        }
        return result;
    }

    /**
     * When TD rejects, the TD ring is released, and an onstage poc or group video asks TD again
     * with code 128. If that is not RESULT_ALLOWED, the onstage call is released too. The method
     * always returns RESULT_REJECTED.
     */
    @Override
    public int onRejected()
    {
        final IAudioConflictStrategyContractor manager = mManager;
        manager.getTDConflictManager().releaseRing(1);
        final AudioService.AudioCallInfo onStageCall = manager.getCallTokenInfo();

        if (null != onStageCall && AbstractAudioTokenManager.isPoc(onStageCall.type))
        {

        	final int result = manager.requestTdCall(
					128, onStageCall, null);
            MyLog.i(TAG,
					(result == RESULT_ALLOWED) ? "regain pocToken allowed"
							: "regain pocToken failed, release poc");
			if (result != RESULT_ALLOWED)
			{
				manager.releaseTheOnstageCall();

			}
		}

        MyLog.i(TAG, "request td call failed");

        return RESULT_REJECTED;
    }
}
