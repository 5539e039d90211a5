package lte.trunk.tapp.media.streaming.rtcp;

import lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent;

/**
 * network statistics information, include jitter, packet loss
 */
public class NetworkStatisticsInfo implements Cloneable {
    /**
     * loss fraction of last RR process, value from RRInfo.fractionLost
     */
    public int lossFraction = 0;

    /**
     * Maximum loss fraction, since mark/reset of statics
     */
    public int lossFractionMax = 0;

    /**
     * Minimum loss fraction, since mark/reset of statics
     */
    public int lossFractionMin = 0;

    /**
     * Average loss fraction, since mark/reset of statics, in float
     */
    public float lossFractionAvg = 0;

    /**
     * jitter of last RR process, RRInfo.interarrivalJitter, in timestamp units
     */
    public int jitter = 0;

    /**
     * Maximum jitter, since mark/reset of statics
     */
    public int jitterMax = 0;

    /**
     * Minimum jitter, since mark/reset of statics
     */
    public int jitterMin = 0;

    /**
     * Average jitter, since mark/reset of statics, in float
     */
    public float jitterAvg = 0;

    /**
     * convert to percent format (jitter in ms at 90 kHz), for external use
     */
    public NetworkStatisticsInfoInPercent toPercent() {
        NetworkStatisticsInfoInPercent info = new NetworkStatisticsInfoInPercent();

        info.lossFractionInPercent = convertLossFractionToPercent(lossFraction);
        info.lossFractionMaxInPercent = convertLossFractionToPercent(lossFractionMax);
        info.lossFractionMinInPercent = convertLossFractionToPercent(lossFractionMin);
        // The average is cut to an int first, so 25.9 is converted as 25.
        info.lossFractionAvgInPercent = convertLossFractionToPercent((int)lossFractionAvg);

        // Jitter is converted with a fixed 90000 Hz clock, and the result is cut to whole ms.
        info.jitter = (int)RtcpManager.convertJitterInMs(jitter, 90000);
        info.jitterMax = (int)RtcpManager.convertJitterInMs(jitterMax, 90000);
        info.jitterMin = (int)RtcpManager.convertJitterInMs(jitterMin, 90000);
        info.jitterAvg = (int)RtcpManager.convertJitterInMs((int)jitterAvg, 90000);

        return info;
    }

    private static float convertLossFractionToPercent(int val) {
        Integer valtmp = val;
        // Scales the 0 to 255 loss fraction to percent, e.g. 64 gives 25.098.
        float valInPercent = ((valtmp.floatValue()) * 100 / 255);
        // Rounds to one decimal: 25.098 + 0.05 = 25.148, times 10 is 251.48, cut to 251, giving
        // 25.1.
        valInPercent = (int)((valInPercent + 0.05) * 10) / ((float)10);
        return valInPercent;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // All fields are primitives, so the shallow copy is an independent snapshot.
        return super.clone();
    }

    @Override
    public String toString() {
        return "lossFraction:" + this.lossFraction + ",lossFractionMax" + this.lossFractionMax + ",lossFractionMin" + this.lossFractionMin + ",lossFractionAvg" + this.lossFractionAvg + "jitter:" + this.jitter + ",jitterMax" + this.jitterMax + ",jitterMin" + this.jitterMin + ",jitterAvg"
                + this.jitterAvg;
    }
}
