/*
 * Callbacks for loss fraction and bitrate changes, plus current SSRC lookup.
 */
package lte.trunk.tapp.media;

public interface VideoBitrateAdjustListener {
    boolean onFractionLost(int fractionLost);
    boolean onBitrateAdjust(int isIncrement, int currentBitrate);
    long getCurSsrc(boolean videoStreaming);
}
