/*
 * UserSideOperation calls this class for the AMR-over-PDCP path. Here a recorder discard becomes a
 * platform microphone mute through AudioAdapter, and callType is not used.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside;

import lte.trunk.ecomm.common.video.adapter.platform.AudioAdapter;

public class PdcpMediaOperation {
    public static void setRecorderDiscardMute(int callType, boolean isDiscard) {
        AudioAdapter.getInstance().setMicrophoneMute(isDiscard);
    }
    
    public static void setRecorderMute(int callType, boolean isMute) {
    }
    
    public static void setPlayerAudioMute(int callType, boolean isDiscard) {
    }
}
