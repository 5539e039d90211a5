/*
 * Holds multicast detection parameters with defaults: detection on, abnormal time 12 * 1000 =
 * 12000, recovery time 15 * 1000 = 15000, and recovery threshold 5. The setters overwrite each
 * value without range checks. isEquals compares all four values against supplied ones, and
 * toString formats them for logging. The class also reports whether the eApp version reaches 510.
 */
package lte.trunk.tapp.poc.service.multicast;

import lte.trunk.tapp.sdk.common.VersionUtil;

public class MtchOtaInfo {
    private boolean supportMulticastDetect = true;
    private int multicastAbnormalTime = 12 * 1000;
    private int multicastRecoveryTime = 15 * 1000;
    private int multicastRecoveryThreshold = 5;

    public boolean isSuportMulticastDetect() {
        return supportMulticastDetect;
    }

    public int getMulticastAbnormalTime() {
        return multicastAbnormalTime;
    }

    public int getMulticastRecoveryTime() {
        return multicastRecoveryTime;
    }

    public int getMulticastRecoveryThreshold() {
        return multicastRecoveryThreshold;
    }

    public void setIsSuportMulticastDetect(boolean mIsSuportMulticastDetect) {
        this.supportMulticastDetect = mIsSuportMulticastDetect;
    }

    public void setMulticastAbnormalTime(int mMulticastAbnormalTime) {
        this.multicastAbnormalTime = mMulticastAbnormalTime;
    }

    public void setMulticastRecoveryTime(int mMulticastRecoveryTime) {
        this.multicastRecoveryTime = mMulticastRecoveryTime;
    }

    public void setMulticastRecoveryThreshold(int mMulticastRecoveryThreshold) {
        this.multicastRecoveryThreshold = mMulticastRecoveryThreshold;
    }

    @Override
    public String toString() {
        return "MtchOtaInfo{"
                + "mIsSuportMulticastDetect="
                + supportMulticastDetect
                + ", mMulticastAbnormalTime="
                + multicastAbnormalTime
                + ", mMulticastRecoveryTime="
                + multicastRecoveryTime
                + ", mMulticastRecoveryThreshold="
                + multicastRecoveryThreshold
                + "}";
    }

    /**
     * Returns true only when all four supplied values match the stored ones exactly. A single
     * difference, such as threshold 6 against 5, gives false.
     */
    public boolean isEquals(boolean mIsSuportMulticastDetect, int mMulticastAbnormalTime, int mMulticastRecoveryTime, int mMulticastRecoveryThreshold){
        return ((mIsSuportMulticastDetect == supportMulticastDetect)
                && (mMulticastAbnormalTime == multicastAbnormalTime)
                && (mMulticastRecoveryTime == multicastRecoveryTime)
                && (mMulticastRecoveryThreshold == multicastRecoveryThreshold));
    }

    public boolean isEappVersionBiggerThan510()
    {
        final VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        // When no version is available, the method answers false.
        if (mEAppVer == null) {
            return false;
        }
        // compareVersion returning 0 also passes, so version 510 itself yields true.
        return mEAppVer.compareVersion(510) >= 0;
    }
}
