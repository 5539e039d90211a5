/*
 * Refines ring-token decisions for an audio call request and compares numbers with
 * UserNumberUtil.isSameUser. Against a video monitor it returns 1025 when outgoing and 1028
 * otherwise, both logged as hijacks. Against an onstage audio call, an outgoing emergency request
 * releases it unless that call is also an emergency with the same user. Against an onstage ring,
 * non-emergency requests are refused.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class RingTokenStrategyAudioCall extends RingTokenStrategyForCall {

	@Override
    protected int conflictCallVideoMonitor(AudioCallInfo onstageVideoMonitor) {
    	if(1 == mNewInfo.direction){
            MyLog.i("TAppAudioService", "audio call outgoing ring conflict with monitor, hijack it.");
        	return 1025;
    	}else{
            MyLog.i("TAppAudioService", "audio call ring conflict with monitor, hijack both");
            return 1028;
    	}
    }

	/**
	 * Example: an outgoing emergency request to the same user whose onstage call is an emergency
	 * gives -1; to a different user it gives 2048. Incoming requests get 4 whatever their flags.
	 */
	@Override
    protected int conflictCallAudioCall(AudioCallInfo onstageAudioCall) {
        if(1 == mNewInfo.direction) {
            if((1 == mNewInfo.emergency)){
            	// an emergency call to the same user already in an emergency call is refused instead of releasing it
                if(1 != onstageAudioCall.emergency ||
                		!UserNumberUtil.isSameUser(mNewInfo.number, onstageAudioCall.number)){
                    MyLog.i("TAppAudioService", "acquireRingToken outgoing emergence call hangup onstage call");
                	return 2048;
    			}
            }
            MyLog.i("TAppAudioService", "acquireRingToken for outgoing call refused as not prior");
            return -1;
        }
        return 4;
    }

	/**
	 * Example: an outgoing emergency request over an emergency ring from the same user gives -1,
	 * while a different user gives 2048. An incoming emergency request gives 2048 only over a
	 * non-emergency ring.
	 */
	@Override
    protected int conflictRingAll(AudioCallInfo onstageAudioRingCall) {

		// 1st: an emergency call releases the onstage ring except for an emergency ring it may not replace
		if (1 == mNewInfo.emergency) {
			switch (mNewInfo.direction) {
                case 0: {
                    if(1 != onstageAudioRingCall.emergency){
                        MyLog.i("TAppAudioService", "acquireRingToken release onstage ring by emergency");
                        return 2048;
                    }
                    MyLog.i("TAppAudioService", "acquireRingToken reject, ring token is already used by emergency");
                    return -1;
                }
                case 1: {
                	if (1 == onstageAudioRingCall.emergency
                			&& UserNumberUtil.isSameUser(mNewInfo.number, onstageAudioRingCall.number)) {
                		MyLog.i("TAppAudioService", "acquireRingToken reject,ring token is already used");
                		return -1;
                	} else {
                        MyLog.i("TAppAudioService", "acquireRingToken release onstage ring by emergency");
                		return 2048;
                	}
                }
                // An emergency request whose direction is neither 0 nor 1 also releases the
                // onstage ring.
                default: {
                	return 2048;
                }
			}
		}
		// 2nd: ringing is priority to all other non-emergency calls
		MyLog.i("TAppAudioService", "acquireRingToken reject,ring token is already used");
		return -1;
    }
}
