/*
 * Carries one modem activity report and renders it as text; the fields are set once in the
 * constructor and only toString reads them.
 */
package lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout;

/**
 * Modem activity report: time stamp, sleep, idle, transmit (per power level) and receive times,
 * and energy used.
 */
public class ModemActivityInfo {

    private final long mTimestamp;

    private final int mSleepTimeMs;

    private final int mIdleTimeMs;

    /**
     * One entry per transmit power level; the array passed in is kept as given, not copied.
     */
    private final int[] mTxTimeMs;

    private final int mRxTimeMs;

    private final int mEnergyUsed;

    public ModemActivityInfo(long timestamp, int sleepTimeMs, int idleTimeMs, int[] txTimeMs, int rxTimeMs,
            int energyUsed) {
        mTimestamp = timestamp;
        mSleepTimeMs = sleepTimeMs;
        mIdleTimeMs = idleTimeMs;
        mTxTimeMs = txTimeMs;
        mRxTimeMs = rxTimeMs;
        mEnergyUsed = energyUsed;
    }

    @Override
    public String toString() {
        // The transmit times print through Arrays.toString, so a null array shows as null.
        return "ModemActivityInfo{timestamp=" + mTimestamp + ", sleep=" + mSleepTimeMs + ", idle=" + mIdleTimeMs
                + ", tx=" + java.util.Arrays.toString(mTxTimeMs) + ", rx=" + mRxTimeMs + ", energy=" + mEnergyUsed
                + "}";
    }
}
