package lte.trunk.tapp.poc.service;

import lte.trunk.ecomm.framework.common.tbcp.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.CallInfo;

// a refer signal together with its send state
public class ReferSignal {
    private static final String TAG = "ReferSignal";

    // during this state is init and the refer has not send to ipa, wait for retry
    public static final int STATE_INIT = 1;
    // refer send to ipa and ipa return ok
    public static final int STATE_ACK_OK = 2;
    // refer send to ipa and ipa return fail
    public static final int STATE_ACK_FAIL = 3;
    // refer send to ipa and ipa return timeout
    public static final int STATE_ACK_TIMEOUT = 4;
    // the signal should be discarded
    public static final int STATE_DISCARD = 5;

    public static final int TYPE_GROUP_SWITCH = 0;
    public static final int TYPE_GROUP_JOIN = 1;
    public static final int TYPE_GROUP_BYE = 2;
    public static final int TYPE_GROUP_TOKEN_REQUEST = 3;
    public static final int TYPE_GROUP_ESTABLISH = -1;

    private static final int transTimesLimit = 3;

    /**
     * Stays -1 until sendAndGetId stores the value returned by refer. ReferSignalManager refuses
     * signals whose id is -1.
     */
    public int id = -1; // cache key
    public int transTimes = 0; // times the refer has been sent
    public int type = -1; // further detail about the signal
    public int state = STATE_INIT; // current state of the signal

    public String groupID = ""; // group id

    public ReferSignal(int newType, int newState, String newGID) {
        type = newType;
        state = newState;
        groupID = newGID;
        transTimes = 0;
    }

    /**
     * With a null thread or call info nothing is sent and transTimes is unchanged, so the previous
     * id is returned (initially -1). Each send overwrites id and counts one more transmission.
     */
    public int sendAndGetId(ThreadProcSig thdSig, CallInfo referInfo, int referType) {
        if (null != thdSig && null != referInfo) {
            // do refer
            MyLog.i(TAG, "sendAndGetId,the referInfo callid is:" + Utils.toSafeText(referInfo.callId));

            id = thdSig.refer(referInfo, referType);

            transTimes++;
        }
        return id;
    }
}
