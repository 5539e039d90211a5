/*
 * Sends each media control to one of two backends, chosen by the isAmrOverPdcpMode flag from the
 * caller. When the flag is true the call goes to PdcpMediaOperation, and otherwise to
 * MediaOperation. Each method logs its arguments before dispatching.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside;

import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.tapp.sdk.log.MyLog;

public class UserSideOperation {
    
    private static final String TAG = "MediaHandler";
    
    public static void setRecorderDiscardMute(int callType, boolean isDiscard, boolean isAmrOverPdcpMode) {
        MyLog.i(TAG,
                        "setRecorderDiscardMute"
                                        + " callType = " + callType
                                        + ", isDiscard = " + isDiscard
                                        + ", isAmrOverPdcpMode = " + isAmrOverPdcpMode);
        // The flag alone chooses the backend. callType and isDiscard are passed through unchanged,
        // and PdcpMediaOperation then ignores callType.
        if (isAmrOverPdcpMode) {
            PdcpMediaOperation.setRecorderDiscardMute(callType, isDiscard);
        } else {
            MediaOperation.setRecorderDiscardMute(callType, isDiscard);
        }
    }
    
    public static void setPlayerAudioMute(int callType, boolean isDiscard, boolean isAmrOverPdcpMode) {
        MyLog.i(TAG,
                "setPlayerAudioMute"
                        + " callType = " + callType
                        + ", isDiscard = " + isDiscard
                        + ", isAmrOverPdcpMode = " + isAmrOverPdcpMode);
        // The same flag-based choice as setRecorderDiscardMute, here applied to the player side.
        if (isAmrOverPdcpMode) {
            PdcpMediaOperation.setPlayerAudioMute(callType, isDiscard);
        } else {
            MediaOperation.setPlayerAudioMute(callType, isDiscard);
        }
    }

    public static void setRecorderMute(int callType, boolean isMute, boolean isAmrOverPdcpMode) {
        MyLog.i(TAG,
                "setRecorderMute"
                        + " callType = " + callType
                        + ", isMute = " + isMute
                        + ", isAmrOverPdcpMode = " + isAmrOverPdcpMode);
        // The same flag-based choice, with isMute passed through unchanged to the chosen backend.
        if (isAmrOverPdcpMode) {
            PdcpMediaOperation.setRecorderMute(callType, isMute);
        } else {
            MediaOperation.setRecorderMute(callType, isMute);
        }
    }
}
