/*
 * Accumulates response times for one request id: addTimeTaken updates count, minimum, maximum and
 * running total, the copy constructor snapshots those values, and toString derives the average.
 */
package lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout;

/**
 * Response time statistics of one RIL request code: sample count, minimum, maximum and average in
 * milliseconds.
 */
public class TelephonyHistogram {

    private final int mCategory;

    private final int mId;

    private final int mBucketCount;

    private int mSampleCount;

    private int mMinTimeMs;

    private int mMaxTimeMs;

    /**
     * Kept as a long; the printed average is this total divided by the sample count.
     */
    private long mTotalTimeMs;

    public TelephonyHistogram(int category, int id, int bucketCount) {
        mCategory = category;
        mId = id;
        mBucketCount = bucketCount;
    }

    public TelephonyHistogram(TelephonyHistogram other) {
        mCategory = other.mCategory;
        mId = other.mId;
        mBucketCount = other.mBucketCount;
        mSampleCount = other.mSampleCount;
        mMinTimeMs = other.mMinTimeMs;
        mMaxTimeMs = other.mMaxTimeMs;
        mTotalTimeMs = other.mTotalTimeMs;
    }

    public synchronized void addTimeTaken(int time) {
        // The first sample sets both bounds, whatever the zero-initialized fields hold; for
        // example, samples 40 then 25 give min 25 and max 40.
        if (mSampleCount == 0 || time < mMinTimeMs) {
            mMinTimeMs = time;
        }
        if (mSampleCount == 0 || time > mMaxTimeMs) {
            mMaxTimeMs = time;
        }
        mTotalTimeMs += time;
        mSampleCount++;
    }

    @Override
    public String toString() {
        // Integer division: a total of 65 over 2 samples prints avg 32, and with no samples it
        // prints 0 instead of dividing by zero.
        return "TelephonyHistogram{category=" + mCategory + ", id=" + mId + ", buckets=" + mBucketCount
                + ", samples=" + mSampleCount + ", min=" + mMinTimeMs + ", max=" + mMaxTimeMs + ", avg="
                + (mSampleCount == 0 ? 0 : mTotalTimeMs / mSampleCount) + "}";
    }
}
