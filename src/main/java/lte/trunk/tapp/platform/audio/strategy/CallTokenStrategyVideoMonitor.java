/*
 * Settles a video monitor request for the call token. The TD check allows with 1 only when both TD
 * ring and call tokens read 0, and otherwise returns 4 with a log naming PTT/PTP use. Against an
 * onstage call, poc and half-duplex holders give 8, group video gives -1, and an audio call gives
 * 4. The default hook refuses outgoing requests and returns 2048 for incoming ones.
 * checkOnstageCallToken adds a pass over any hijacked call after the inherited check.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

public class CallTokenStrategyVideoMonitor extends CallTokenStrategy {

    @Override
    protected int checkConflictWithTd() {
        final int sid = mNewInfo.sid;
        final IAudioConflictStrategyContractor manager = mManager;
        final TDConflictManager td = manager.getTDConflictManager();
        if(0 == td.queryRingToken()
                && 0 ==  td.queryCallToken()){
            MyLog.i("TAppAudioService", "acquireCallToken allow for video(NPTP)," +
                    "sid=" + sid);
            return 1;
        }else{
            MyLog.i("TAppAudioService", "acquireCallToken hijacked," +
                    "because call token in use by PTT/PTP," +
                    "sid=" + sid);
            return 4;
        }
    }

    @Override
    protected int conflictCallWithPoc(AudioCallInfo onstageCall) {
        MyLog.i("TAppAudioService", "acquireCallToken hijacked," +
                "because call token in use by POC," +
                "sid=" + mNewInfo.sid);
        return 8;
    }

    @Override
    protected int conflictCallGroupVideo(AudioCallInfo onstageCall) {
        MyLog.i("TAppAudioService", "conflictCallGroupVideo");

        return  -1;
    }
    @Override
    protected int conflictCallWithHalfDuplex(AudioCallInfo onstageCall) {
        MyLog.i("TAppAudioService", "acquireCallToken hijacked " +
                "call token in use by half duplex," +
                "sid=" + mNewInfo.sid);
        return 8;
    }

    @Override
    protected int conflictCallAudioCall(AudioCallInfo onstageCall) {
        return 4;
    }

    /**
     * Outgoing requests (direction 1) are refused whatever the onstage call is. Any other
     * direction returns 2048, which the log reports as hanging up the first call.
     */
    @Override
    protected int conflictCallDefault(AudioCallInfo onstageCall) {
        if(1 == mNewInfo.direction){
            MyLog.i("TAppAudioService", "acquireCallToken for outgoing call refused,call token is already used by "
                    + onstageCall);
            return -1;
        }
        MyLog.i("TAppAudioService", "hangup first call by conflict," + onstageCall);
        return 2048;
    }

    /**
     * The inherited check runs first, and its -1 is returned unchanged. A hijacked call of type 2
     * or 3 is then judged with conflictCallVideoMonitor. A -1 from that rejects the request;
     * otherwise notifyReleased is sent for its sid and the inherited result is kept. A hijacked
     * call of any other type rejects the request. With no hijacked call the inherited result
     * passes through.
     */
    @Override
    protected int checkOnstageCallToken(AudioCallInfo onstageCall) {
        final int result = super.checkOnstageCallToken(onstageCall);
        if(-1 == result){
            return result;
        }

        final IAudioConflictStrategyContractor manager = mManager;
        final AudioCallInfo hijackedCall = manager.getHijackedCallTokenInfo();
        if(null != hijackedCall){
            boolean canRelease = true;
            switch(hijackedCall.type){
                case 2:
                case 3:
                    final int hijackedCheck =
                            conflictCallVideoMonitor(hijackedCall);
                    if (hijackedCheck == -1)
                    {
                        MyLog.i("TAppAudioService", "reject by hijacked video monitor");
                        return -1;
                    }
                    MyLog.i("TAppAudioService", "release hijacked video monitor by conflict result");
                    manager.notifyReleased(hijackedCall.sid);
                    break;
                default:
                    MyLog.i("TAppAudioService", "reject as already has hijacked call");
                    canRelease = false;
                    break;
            }

            if(!canRelease){
                return -1;
            }
        }
        return result;
    }

}
