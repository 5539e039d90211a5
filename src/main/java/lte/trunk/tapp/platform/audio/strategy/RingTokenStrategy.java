/*
 * Decides whether a new call may take the ring token and turns conflict codes into manager
 * callbacks. checkOnstageRingToken and checkOnstageCallToken switch on the onstage call's type and
 * call protected hooks that subclasses override. Per their logs, -1 rejects, 2048 releases the
 * onstage call, and 4 is passed on to the final check. processPromptResult maps a local code, and
 * processFinalResult maps the TD answer together with local codes, to onRingAllowed,
 * onRingHijacked or 1. The TD check here always returns 0.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class RingTokenStrategy extends AbstractAudioConflictStrategy {

    @Override
    protected int checkConflictWithTd() {
        return 0;
    }

    /**
     * Only 2 and 8 reach a manager callback; every other code, including 0 and -1, gives 1 with a
     * reject log.
     */
    @Override
    protected int processPromptResult(int result){

        final IAudioConflictStrategyContractor manager = mManager;
        switch(result){
            case 2:
                MyLog.i("TAppAudioService", "check ring allow");
                return manager.onRingAllowed();
            case 8:
            	MyLog.i("TAppAudioService", "check ring hijacked");
                return manager.onRingHijacked();
            default:
                MyLog.i("TAppAudioService", "check ring default reject. ret=" + result);
                return 1;
        }
    }

    /**
     * The TD answer decides first. A value of -1 or any unlisted value gives 1, and 4 hijacks. A
     * value of 1 allows only if neither local result has the 4 bit set. Example: resultCall 2048
     * with resultRing 0 gives 2048 & 4 = 0, so the ring is allowed. resultRing 1028 gives 1028 & 4
     * = 4, so it is hijacked.
     */
    @Override
    protected int processFinalResult(int resultRing, int resultCall, int tdRet){
        final IAudioConflictStrategyContractor manager = mManager;

        switch(tdRet){
            case -1:
                MyLog.i("TAppAudioService", "check final ring abnormal reject");
                return 1;
            case 1:
                if(0 == ((4
                                & (resultCall
                                | resultRing)))){
                    MyLog.i("TAppAudioService", "check final ring td local allow");
                    return manager.onRingAllowed();
                }else{
                    MyLog.i("TAppAudioService", "check final ring td allow, local hijack");
                    return manager.onRingHijacked();
                }
            case 4:
                MyLog.i("TAppAudioService", "check final ring td hijacked");
                return manager.onRingHijacked();
            default:
                MyLog.i("TAppAudioService", "check final ring default reject");
                return 1;
        }
    }

    /**
     * For a ring this hook only calls notifyHijackedByRing on the manager.
     */
    @Override
    protected void hijackTheOnstageCall(){
        mManager.notifyHijackedByRing();
    }

    /**
     * Types 1 to 4 all go to conflictRingAll; any other type is logged and leaves result at 0.
     */
    @Override
    protected int checkOnstageRingToken(AudioCallInfo onstageRing) {
        int result = 0;
        switch (onstageRing.type) {
            case 1:
            case 2:
                result = conflictRingAll(onstageRing);
                break;
            case 3:
                result = conflictRingAll(onstageRing);
                break;
            case 4:
                result = conflictRingAll(onstageRing);
                break;
            default:
                MyLog.e("TAppAudioService", "onstage ring type abnormal:" + onstageRing.type);
                break;
        }
        return result;
    }

    /**
     * Only an emergency request over a non-emergency ring releases it with 2048; every other
     * combination is refused.
     */
    protected int conflictRingAll(AudioCallInfo onstageRing){
        if(1 == mNewInfo.emergency){
            if(1 != onstageRing.emergency){
                MyLog.i("TAppAudioService", "acquireRingToken release onstage ring by emergency");
                return 2048;
            }
        }
        MyLog.i("TAppAudioService", "acquireRingToken reject,ring token is already used");
        return -1;
    }

    /**
     * Any type without its own case, such as 0 or 6, goes to conflictCallDefault. Unless
     * overridden, the type 9 and 10 hooks forward to the poc and default hooks.
     */
    @Override
    protected int checkOnstageCallToken(AudioCallInfo onstageCall) {
        int result;

        switch (onstageCall.type) {
            case 1:
                result = conflictCallVideoCall(onstageCall);
                break;
            case 4:
                result = conflictCallAudioCall(onstageCall);
                break;
            case 2:
            case 3:
                result = conflictCallVideoMonitor(onstageCall);
                break;
            case 5:
                result = conflictCallPoc(onstageCall);
                break;
            case 9:
                result = conflictCallGroupVideo(onstageCall);
                break;
            case 10:
                result = conflictCallHalfDuplex(onstageCall);
                break;
            case 11:
                result = conflictCallAmbientCall(onstageCall);
                break;
            default:
                result = conflictCallDefault(onstageCall);
                break;
        }

        return result;
    }
    protected int conflictCallGroupVideo(AudioCallInfo onstageCall){
        return conflictCallPoc(onstageCall);
    }
    protected int conflictCallHalfDuplex(AudioCallInfo onstageCall){
        return conflictCallDefault(onstageCall);
    }
    protected int conflictCallAmbientCall(AudioCallInfo onstageCall){
        MyLog.i("TAppAudioService", "<Old CallToken :>" + onstageCall.type + "<New Call TYPE :>" + mNewInfo.type + "<Result: Release Old Call>");
        return 2048;
    }
    /**
     * Returns 0 without reading either call; subclasses may override it.
     */
    protected int conflictCallPoc(AudioCallInfo onstagePoc) {
        return 0;
    }
    protected int conflictCallAudioCall(AudioCallInfo onstageAudioCall){
        return conflictCallDefault(onstageAudioCall);
    }
    /**
     * Only outgoing requests are restricted here. A non-emergency one is refused, and an emergency
     * one releases a non-emergency monitor. Incoming requests, and an emergency outgoing request
     * over an emergency monitor, return 0.
     */
    protected int conflictCallVideoMonitor(AudioCallInfo onstageVideoMonitor){
        if(1 == mNewInfo.direction){
            if(1 != mNewInfo.emergency){
                MyLog.i("TAppAudioService", "acquireRingToken for outgoing call refused");
                return -1;
            }
            if(1 != onstageVideoMonitor.emergency){
                MyLog.i("TAppAudioService", "acquireRingToken release monitor by emergency");
                return 2048;
            }
        }
        return 0;
    }
    protected int conflictCallVideoCall(AudioCallInfo onstageVideoCall){
        return conflictCallDefault(onstageVideoCall);
    }
    /**
     * Outgoing requests: an emergency over a non-emergency onstage call gives 2048, anything else
     * gives -1. Incoming requests return 4 whatever their emergency flag. Video call, audio call
     * and half-duplex hooks reach here unless overridden.
     */
    protected int conflictCallDefault(AudioCallInfo onstageCall){
        if(1 == mNewInfo.direction) {
            if((1 == mNewInfo.emergency)
                    && (1 != onstageCall.emergency)){
                MyLog.i("TAppAudioService", "acquireRingToken outgoing emergence call hangup onstage call");
                return 2048;
            }
            MyLog.i("TAppAudioService", "acquireRingToken for outgoing call refused as not prior");
            return -1;
        }else{
            return 4;
        }
    }
}
