/*
 * Settles a poc call request against the TD side and against whatever call already holds the call
 * token, and returns an int code to the inherited strategy flow. checkConflictWithTd runs against
 * TD first. It refuses or hijacks a normal poc when either TD token reads 8, and otherwise asks
 * the manager for a TD call with origin 128 and itself as listener. The per-type hooks compare
 * mNewInfo with the onstage call. Audio call, video call and ring-with-call conflicts all go
 * through conflictVoipAndExtraCall, which inspects a held extra call before conflictWithVoip and
 * the priority rule decide. Emergency flag, direction and priority value (lower wins) drive most
 * outcomes.
 */
package lte.trunk.tapp.platform.audio.strategy;

import lte.trunk.tapp.platform.audio.AbstractAudioTokenManager;
import lte.trunk.tapp.platform.audio.AudioService.AudioCallInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDConflictManager;

public class CallTokenStrategyPoc extends CallTokenStrategy{

    @Override
    protected int checkConflictWithTd() {
        final IAudioConflictStrategyContractor manager = mManager;
        final TDConflictManager td = manager.getTDConflictManager();
        final AudioCallInfo info = mNewInfo;


        final int ringToken = td.queryRingToken();
        final int callToken = td.queryCallToken();
        // Either TD token equal to 8 blocks a non-emergency poc: an outgoing request (direction 1)
        // gets -1 and an incoming one gets 4, matching the logged reject and hijack. An emergency
        // poc only logs here and falls through to request the TD call token.
        if((8 == ringToken)
                || (8 == callToken)){
            if(1 != info.emergency){
                if(1 == info.direction){
                    MyLog.i("TAppAudioService", "tdPubCall with outgoing normal poc call, return rejected");
                    return -1;
                }else{
                    MyLog.i("TAppAudioService", "tdPubCall with incoming normal poc call, return hijacked");
                    return 4;
                }
            }else{
                MyLog.i("TAppAudioService", "tdPubCall with emergency poc call, will request pocToken to hangup pubcall");
            }
        }
        // ask the TD side for the poc call token
        return manager.requestTdCall(
                128,
                info,this);
    }

    /**
     * Returns 2048 unconditionally, without reading the onstage ring or the new call.
     */
    @Override
    protected int conflictRingDefault(AudioCallInfo onstageRing) {
        return 2048;
    }

    /**
     * Passes the current call-token holder as the extra-call argument, so this ring case follows
     * the same rules as audio and video call conflicts but reads getCallTokenInfo where those read
     * getHijackedCallTokenInfo.
     */
    @Override
    protected int conflictRingWithCall(AudioCallInfo onstageCall){
        return conflictVoipAndExtraCall(onstageCall, mManager.getCallTokenInfo());
    }

    /**
     * Only a poc video request is rejected by an onstage video monitor ring; every other poc type
     * gets 1024.
     */
    @Override
    protected int conflictRingWithVideoMonitor(AudioCallInfo onstageVideoMonitor){
        if (AbstractAudioTokenManager.isPocVideo(mNewInfo.type)) {
            return -1;
        }else{
            return 1024;
        }
    }

    /**
     * Group video is judged exactly like an onstage poc call.
     */
    @Override
    protected int conflictCallGroupVideo(AudioCallInfo onstageCall)
    {
        return conflictCallWithPoc(onstageCall);
    }

    /**
     * Same-sid requests are settled first. A non-emergency onstage call followed by an emergency
     * request returns 1, and a type 9 request over a type 5 onstage call returns 2. Every other
     * case logs a duplicate poc and returns 2 when the TD call token reads 128, the same value
     * passed as origin to requestTdCall, and 1 otherwise. Example: sids 7 and 9, TD call token 128
     * gives 2; TD call token 0 gives 1.
     */
    @Override
    protected int conflictCallWithPoc(AudioCallInfo onstageCall) {
        final AudioCallInfo info = mNewInfo;
        final IAudioConflictStrategyContractor manager = mManager;

        // same sid: an emergency call only upgrades the onstage call token
        if(info.sid == onstageCall.sid){
            if((1 != onstageCall.emergency) &&
                    (1 == info.emergency))
            {

                MyLog.i("TAppAudioService","POC_EMERGENCY_CALL just call token upgrade");
                return 1;
            }

            // same sid, group video over onstage poc: drop the held call and hijack
            if(onstageCall.type == 5 && info.type == 9){
                // Reads the call-token holder rather than the hijacked slot and releases only when
                // it is non-null; 2 is returned either way.
                final AudioCallInfo hijackedCall = mManager.getCallTokenInfo();
                if(null != hijackedCall){
                    manager.releaseHijackedCall();
                }
                return 2;
            }
        }

        MyLog.w("TAppAudioService", "duplicated poc. allow new clear old as we should trust poc");
        if(128 == manager.getTDConflictManager().queryCallToken())
        {
            return 2;
        }
        return 1;

    }

    /**
     * Non-video poc and incoming video poc both get 1024; only an outgoing video poc (direction 1)
     * is refused.
     */
    @Override
    protected int conflictCallVideoMonitor(AudioCallInfo onstageCall) {
        if(!AbstractAudioTokenManager.isPocVideo(mNewInfo.type))
        {
            MyLog.i("TAppAudioService", "mCallTokenUser used by Video Monitor");
            return 1024;
        }else
        {
            if(1 == mNewInfo.direction){
                MyLog.i("TAppAudioService", "reject out video poc by Video Monitor");
                return -1;
            }
            MyLog.i("TAppAudioService", "video poc hijack Video Monitor");
            return 1024;
        }
    }

    /**
     * Any onstage type routed here rejects the new poc outright.
     */
    @Override
    protected int conflictCallDefault(AudioCallInfo onstageCall) {
        MyLog.i("TAppAudioService", "mCallTokenUser is not null and mCallTokenUser.type=" + onstageCall.type);
        return -1;
    }

    /**
     * The checks run in order. A held hijacked call wins first, with setNoRestoreOnRelease and
     * then 2049. A null new or onstage info uses the inherited default. An emergency request
     * returns 2048, and an outgoing one is refused. An incoming one is refused when priority
     * interruption is off or its priority value is larger. Everything else, including equal
     * priority or an unknown direction, returns 2048. Example: incoming with new priority 3 over
     * onstage 5 gives 2048; new 5 over onstage 3 gives -1.
     */
    @Override
    protected int conflictCallWithHalfDuplex(AudioCallInfo onstageCall) {
        // with a hijacked call present, the half duplex call is released without restoring
        final IAudioConflictStrategyContractor manager = getManager();

        if(null != manager) {
            final AudioCallInfo hijackedCall = manager.getHijackedCallTokenInfo();
            if(null != hijackedCall){
                MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex poc release half duplex with hijacked call");
                manager.setNoRestoreOnRelease();
                return 2049;
            }
        }

        final AudioCallInfo newInfo = getNewInfo();
        if(null == newInfo){
            MyLog.e("TAppAudioService", "conflictCallWithHalfDuplex error: newInfo is null");
            // Uses the inherited default rather than this class's conflictCallDefault, which reads
            // onstageCall.type.
            return super.conflictCallDefault(null);
        }

        if (null == onstageCall) {
            MyLog.e("TAppAudioService", "conflictCallWithHalfDuplex error: onstageCall is null");
            return super.conflictCallDefault(null);
        }


        final int emergency = newInfo.getEmergency();
        // An emergency poc releases the half-duplex call without the direction or priority checks
        // below.
        if (1 == emergency) {
            MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex cant call un emergent poc when half duplex");
            return 2048;
        }

        switch (newInfo.getDirection()) {
            case 1:
                MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex cant call un emergent poc when calling half duplex");
                return -1;
            case 0:// only incoming calls are checked by priority
                if(!isInterruptedByPriority())
                {
                    MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex cant call poc: isInterruptedByPriority is false");
                    return -1;
                }

                int newPriority = newInfo.getPriority();
                int priority = onstageCall.getPriority();

                MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex newPriority = " + newPriority + ", priority = " + priority);

                // A larger value means lower priority, so only a strictly larger new value is
                // refused; equal values fall through to release.
                if(newPriority > priority){
                    MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex poc refused by priority");
                    return -1;
                }
                break;
            default:
                break;
        }
        MyLog.i("TAppAudioService", "conflictCallWithHalfDuplex poc release half-duplex call.");
        return 2048;
    }

    /**
     * Video and audio call conflicts both take the hijacked-call slot as the extra call.
     */
    @Override
    protected int conflictCallVideoCall(AudioCallInfo onstageCall) {
        return conflictVoipAndExtraCall(onstageCall, mManager.getHijackedCallTokenInfo());
    }

    @Override
    protected int conflictCallAudioCall(AudioCallInfo onstageCall) {
        return conflictVoipAndExtraCall(onstageCall, mManager.getHijackedCallTokenInfo());
    }

    /**
     * With no extra call the answer is conflictWithVoip alone. A poc extra call with the same sid
     * either flags an emergency upgrade or returns 8 at once. A poc extra call with another sid
     * only logs. A non-poc extra call refuses outgoing requests. Any non -1 voip result is then
     * reshaped. With the upgrade flag it becomes 2049 when hasFlagRelease accepts it and 8
     * otherwise. Without the flag it becomes 2049 with setNoRestoreOnRelease when hasFlagRelease
     * accepts it, and otherwise 8 for a poc extra call or -1 for a non-poc one.
     */
    private int conflictVoipAndExtraCall(AudioCallInfo onstageCall, AudioCallInfo hijackedCall) {
        boolean emergencyUpSecondPoc = false;

        if(null != hijackedCall)
        {
            if (AbstractAudioTokenManager.isPoc(hijackedCall.type))
            {
                if(hijackedCall.sid == mNewInfo.sid){
                    if((1 != hijackedCall.emergency) &&
                            (1 == mNewInfo.emergency))
                    {
                        MyLog.i("TAppAudioService", "emergency level up for the hijacked poc!!!");
                        emergencyUpSecondPoc = true;
                    }else{
                        MyLog.i("TAppAudioService", "hijack poc is The same poc. keep hijacked promptly");
                        return 8;
                    }
                }else
                {
                    MyLog.e("TAppAudioService", "duplicated poc as VOIP on!!! Poc should be replaced");
                }
            }
            else // like video call, audio call
            {
                if(1 == mNewInfo.direction){
                    MyLog.i("TAppAudioService", "reject out poc as has extra calls");
                    return -1;
                }
            }
        }
        else
        {
            return conflictWithVoip(onstageCall);
        }

                // Reached only with a non-null extra call that did not return early, so the
                // hijackedCall.type check below never sees null.
                int result = conflictWithVoip(onstageCall);

                if(-1 != result){
                    if(emergencyUpSecondPoc){
                        if(hasFlagRelease(result)){
                            MyLog.i("TAppAudioService", "return allow POC_EMERGENCY_CALL call token upgrade");
                            return 2049;
                        }
                        MyLog.i("TAppAudioService", "hijack emergency poc as pre poc already hijacked.");
                        return 8;
                    }
                    if(hasFlagRelease(result)){
                        MyLog.i("TAppAudioService", "release onstage call and keep hijack the other.");
                        mManager.setNoRestoreOnRelease();
                        return 2049;
                    }else{
                        if(AbstractAudioTokenManager.isPoc(hijackedCall.type)){
                            MyLog.i("TAppAudioService", "hijack poc as pre poc already hijacked.");
                            return 8;
                        }
                        MyLog.i("TAppAudioService", "income Poc cannot interrupt VOIP in 3rd conflict. so reject.");
                        return -1;
                    }
                }

                return result;
    }

    /**
     * Normal incoming requests go to the priority rule, and normal outgoing ones are refused.
     * Emergency outgoing requests release the old call. Emergency incoming ones release a
     * non-emergency old call, or use the priority rule when both are emergencies. An emergency or
     * direction value other than 0 or 1 leaves result at 0.
     */
    private int conflictWithVoip(AudioCallInfo oldCallInfo)
    {
        AudioCallInfo newInfo = mNewInfo;
        int result = 0;
        if (newInfo.emergency == 0)
        {
            if (newInfo.direction == 0)
            {
                result = handleVoipAndPocConflictByPriorityOrNot(oldCallInfo, newInfo);
            }
            else if (newInfo.direction == 1)
            {
                // the old call is kept
                MyLog.i("TAppAudioService", "oldVoipConflictWithNewPoc for outgoing call refused,call token is already used by "
                        + oldCallInfo);
                return -1;
            }
        }
        else if (newInfo.emergency == 1)
        {
            if (newInfo.direction == 0)
            {
                if(oldCallInfo.emergency != 1)
                {
                    // an emergency incoming call interrupts a non-emergency old call
                    MyLog.i("TAppAudioService","oldVoipConflictWithNewPoc: new incoming call is CALL_EMERGENT_MODE,release old call");
                    return 2048;
                }
                else
                {
                    result = handleVoipAndPocConflictByPriorityOrNot(oldCallInfo, newInfo);
                }
            }
            else if (newInfo.direction == 1)
            {
                // an emergency outgoing call interrupts the old call
                MyLog.i("TAppAudioService", "oldVoipConflictWithNewPoc: new outgoing call is CALL_EMERGENT_MODE,release old call");
                return 2048;
            }
        }

        return result;
    }

    private int handleVoipAndPocConflictByPriorityOrNot(AudioCallInfo oldCallInfo, AudioCallInfo newCall)
    {
        // with priority policy, an equal or higher priority (lower value) releases the old call;
        // otherwise the new call is hijacked
        if (isInterruptedByPriority())
        {
            // Example: new priority 2 against old 2 gives 2048; new 3 against old 2 falls through
            // to 8.
            if(newCall.priority <= oldCallInfo.priority)
            {
                MyLog.i("TAppAudioService", "oldVoipConflictWithNewPoc: newCallInfo.priority <= oldCallInfo.priority, new priority=" + newCall.priority
                        + " release oldCallInfo.sid=" + oldCallInfo.sid + " priotrity=" + oldCallInfo.priority);
                return 2048;
            }
            MyLog.i("TAppAudioService", "oldVoipConflictWithNewPoc: new priority " + newCall.priority + " > old " + oldCallInfo.priority
                    + " , new call hijacked");
        }else
        {
            MyLog.i("TAppAudioService", "oldVoipConflictWithNewPoc: isInterruptedByPriority return false, new call hijacked");
        }

        return 8;
    }

}
