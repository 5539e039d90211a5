/*
 * Group video policy, built on the poc policy, for meeting a video monitor or upload in either
 * token. An outgoing group video call is rejected, while an incoming one, or one whose info is
 * null, gets the release flag.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService;
import lte.trunk.tapp.sdk.log.MyLog;

//GroupVideo 作为 poc 类的 call，额外处理与视频监控的冲突
 
public class CallTokenStrategyGroupVideo extends CallTokenStrategyPoc
{

    @Override
    protected int conflictRingWithVideoMonitor(final AudioService.AudioCallInfo onstageCall)
    {
        if (isOutGoingCall(getNewInfo()))
        {
            MyLog.i(TAG, "conflictRingWithVideoMonitor reject out going video group call by video monitor");
            return RESULT_REJECTED;
        } else
        {
            MyLog.i(TAG, "conflictRingWithVideoMonitor release video monitor by incoming video group call");
            // Coming from the ring step, this flag makes the base flow release the onstage ring.
            return RESULT_RELEASE_ONSTAGE_CALL;
        }
    }
    @Override
    protected int conflictCallVideoMonitor(final AudioService.AudioCallInfo onstageCall)
    {
        if (isOutGoingCall(getNewInfo()))
        {
            MyLog.i(TAG, "conflictRingWithVideoMonitor reject out going video group call");
            return RESULT_REJECTED;
        } else
        {
            MyLog.i(TAG, "conflictRingWithVideoMonitor release video monitor by incoming video group call");
            return RESULT_RELEASE_ONSTAGE_CALL;
        }
    }
 


}
