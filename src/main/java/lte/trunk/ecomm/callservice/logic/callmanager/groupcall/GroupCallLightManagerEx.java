/*
 * Turns a device light on or off on TD terminals to show whether a group call session has active
 * voice or video. processGroupCallLight works out the on or off state from the voice floor state,
 * the session state and the talker number. For call types other than 5 it also checks the video
 * floor state. notify sends only changes, tracked in one static flag shared by all sessions.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import android.text.TextUtils;

import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.light.LightManagerEx;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallLightManagerEx
{
    private static final String TAG = "GroupCallLightManagerEx";

    /**
     * The last state that was sent. It changes only when LightManagerEx is obtained, so a failed
     * lookup leaves it as it was and the next call tries again.
     */
    private static boolean isGroupCallLightOn = false;

    private static void notify(boolean isStarted) {
        // Nothing is sent when the requested state equals the last one sent, so repeated calls are
        // cheap.
        if (isGroupCallLightOn != isStarted) {
            LightManagerEx lightManagerEx = null;
            try {
                // An exception from getInstance is caught and logged, and the light is simply not
                // changed this time.
                lightManagerEx = LightManagerEx.getInstance();
            } catch (Exception e) {
                MyLog.e(TAG, "exception, lightManagerEx is null");
            }
            if (lightManagerEx != null) {
                lightManagerEx.notify(0, isStarted);
                MyLog.i(TAG,
                        "group call change light status(true is on, false is off): "
                                + isGroupCallLightOn + " > " + isStarted);
                isGroupCallLightOn = isStarted;
            }
        }
    }

    public static void processGroupCallLight(GroupCallSession groupcallSession) {
        // On other terminals, or with a null session or voice floor, the light keeps its previous
        // state.
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        if (groupcallSession == null || groupcallSession.getVoiceFloorCtl() == null) {
            return;
        }

        // The session counts as active while the voice floor state is 2, or while the session
        // state is 2 and a talker number is present.
        boolean isTalking = (2 == groupcallSession.getVoiceFloorCtl()
                .getState());
        boolean isListening = ((2 == groupcallSession.getState())
                && (!TextUtils.isEmpty(groupcallSession.getVoiceFloorCtl().getTalkerNumber())));

        boolean isExistVideoGroupCall = false;
        // Video floor states are checked only for a session in state 2 whose call type is not 5.
        // For example, a type 5 call in state 2 with no talker and a voice floor not in state 2
        // turns the light off.
        if ((2 == groupcallSession.getState())
                && (groupcallSession.getCallType() != 5)) {
            boolean isVideoTalking = (2 == groupcallSession
                    .getVideoFloorCtl().getState());
            boolean isVideoListening = (1 == groupcallSession
                    .getVideoFloorCtl().getState());
            if (isVideoListening || isVideoTalking) {
                isExistVideoGroupCall = true;
            }
        }

        if (isTalking || isListening || isExistVideoGroupCall) {
            notify(true);
        } else {
            notify(false);
        }
    }
}
