package lte.trunk.ecomm.callservice.logic.callmanager;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Follows the ambient (listening) call of the private call manager through ringing, offhook and
 * disconnect. Sessions of other call types pass unnoticed.
 */
public class AmbientDispatch {

    private static final String TAG = "eComm#CallSrv#AmbientDispatch";

    private final PrivateCallManager mPrivateCallManager;

    public AmbientDispatch(PrivateCallManager privateCallManager) {
        mPrivateCallManager = privateCallManager;
    }

    public void dispatchAmbientInfo(PrivateCallSession session) {
        if (session == null || session.getCallType() != PrivateCallSession.CallType.AMBIENT_CALL) {
            return;
        }
        MyLog.i(TAG, "dispatchAmbientInfo callId = " + session.getCallId() + ", state = " + session.getState()
                + ", in manager = " + (mPrivateCallManager.getPrivateCallSessionByCallId(session.getCallId()) != null));
    }
}
