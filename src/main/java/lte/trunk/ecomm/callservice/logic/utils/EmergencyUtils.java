/*
 * Broadcasts emergency start and stop to receivers holding the TAPP broadcast permission, with
 * "stat" set to 1 or 0. Group-call notifications are deduplicated through one static flag, while
 * individual-call notifications are always sent.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.content.Intent;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class EmergencyUtils {

    private static final String TAG = "EmergencyUtils";

    /**
     * Last state broadcast for group calls; it starts false, so a first group "stop" is
     * suppressed.
     */
    private static boolean mGroupCallAlreadySendStatusToGis = false;

    public static void notifyEmergencyStatusChangedToGis(boolean forGroupCall, boolean start) {
        if (forGroupCall) {
            // 组呼状态未变化时不重复通知
            if (mGroupCallAlreadySendStatusToGis == start) {
                MyLog.i(TAG, "notifyEmergencyStatusChangedToGis, groupcall no need notify");
                return;
            }
            mGroupCallAlreadySendStatusToGis = start;
        }

        int isStart = (start ? 1 : 0);
        Intent intent = new Intent("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED");
        intent.putExtra("stat", isStart);
        // Only individual-call broadcasts carry needToSendEMGSMS=false; group-call broadcasts omit
        // the extra.
        if(!forGroupCall) {
            intent.putExtra("needToSendEMGSMS",false);
        }
        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

        MyLog.i(TAG, "notifyEmergencyStatusChangedToGis, isStart=" + isStart);
    }
}
