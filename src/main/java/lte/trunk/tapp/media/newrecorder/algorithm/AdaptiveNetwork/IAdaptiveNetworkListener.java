/*
 * Callback contract with three methods: a bitrate adjustment, a combined bitrate, frame-rate and
 * resolution adjustment, and a resolution change request carrying a Bundle.
 */
package lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork;

import android.os.Bundle;

import java.util.List;

public interface IAdaptiveNetworkListener{

    @Deprecated
    boolean onBitrateAdjust(int curBitrate, int targetBitrate);

    boolean onAdjust(int newBitrate, boolean isNeedAdjustFrameRate, String newResolution);

    boolean onResolutionAdjustRequest(List<String> newResolutions, Bundle bundle);
}
