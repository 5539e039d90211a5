/*
 * Audio call policy built on the general call rules: it hijacks an onstage video monitor or upload
 * and lets a same-session emergency upgrade through.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;

public class CallTokenStrategyAudioCall extends CallTokenStrategyForCall
{

    @Override
    protected int conflictCallVideoMonitor(final AudioService.AudioCallInfo onstageCall)
    {
        MyLog.i(TAG, "hijack onstage video monitor");

        return RESULT_HIJACK_ONSTAGE_CALL;
    }

    @Override
    protected int conflictCallAudioCall(final AudioService.AudioCallInfo onstageCall)
    {
    	final AudioService.AudioCallInfo info = mNewInfo;
        final IAudioConflictStrategyContractor manager = mManager;
        // same session upgraded to emergency (emergency == 1)
        if(info.sid == onstageCall.sid
        		&& 1 != onstageCall.emergency
 
        		&& 1 == info.emergency)
        {
        	 
        	// For an upgrade (same sid, onstage call not emergency, new call emergency), a ringing
        	// video or audio call is released first.
        	final AudioService.AudioCallInfo ringInfo = manager.getRingTokenInfo();
    		if(null != ringInfo )
    		{
    			// video call or audio call
    			if(ringInfo.type == 1 || ringInfo.type ==  4)
    			{
    			 
                    MyLog.i(TAG, "if the onstageRing is video call or audio call , release it");
    			    manager.releaseTheOnstageRing();
    			}
    			
    		}
             MyLog.i(TAG, "upgrade to emergency call ,  return RESULT_ALLOWED");
             
        	// Plain RESULT_ALLOWED carries no release flag, so when a hijacked call also exists,
        	// the ForCall wrapper turns this into RESULT_REJECTED.
        	return RESULT_ALLOWED;
        }else
        {
            return super.conflictCallAudioCall(onstageCall);
        }
        
    }

}
