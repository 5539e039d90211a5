/*
 * Provides the shared bookkeeping for frame callbacks: a weak link to the target VideoStream,
 * frame thinning and timing statistics. Thinning uses a one-second arrival window and starts once
 * more than 27 frames arrived in the last second. Subclasses call isNeedDropThisFrame for each
 * frame, then logStatistic with the time that frame took to handle. All counters, the window and
 * the stream reference are read and changed under mLock.
 */
package lte.trunk.tapp.media.streaming.video.source;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.streaming.video.VideoStream;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 描述: DataCallbackBase
 */
public abstract class DataCallbackBase {

    private static final long LOG_INTERVAL_MS = 3000;

    private final Object mLock = new Object();

    private long mCurPeriodCbCount = 0;

    private long mCurPeriodCbTimeMs = 0;

    private long mAllCbCount = 0;

    /**
     * Starting at -1 keeps fps at -1 in the first printed line, because fps needs a positive
     * last-log time.
     */
    private long mLastLogTimeMs = -1;

    // 以下参数用来解决帧率过高抽帧处理
    private List<Long> mLatestRcvTimeList = new ArrayList<Long>();

    /**
     * Counts frames seen while over the rate limit and is never reset, so the drop pattern carries
     * on across bursts.
     */
    private long mContinounsNum = 0;

    private long mDropDataNum = 0;

    private WeakReference<VideoStream> mVideoStream = null;

    protected abstract String getTag();

    /**
     * deltaTimeMs is how long one callback took. A forced call counts no frame; it only prints and
     * starts a new period.
     */
    protected void logStatistic(long deltaTimeMs, boolean force) {
        int listNum = -1;
        // The queue size is read outside the lock.
        VideoStream vStream = getVideoStream();
        if (null != vStream) {
            listNum = vStream.getPreviewInfoSize();
        }

        synchronized (mLock) {
            if (!force) {
                mAllCbCount++;
                mCurPeriodCbCount++;
                mCurPeriodCbTimeMs = mCurPeriodCbTimeMs + deltaTimeMs;

                // 1000 / 40 is integer 25, so any frame taking 25 ms or more is logged as an
                // error.
                if (deltaTimeMs >= (1000 / 40)) {
                    MediaLog.e(getTag(), "logStatistic, " + "current frame cost deltaTimeMs(ms):"
                            + deltaTimeMs);
                }
            }

            long timeTagMs = SystemClock.elapsedRealtime();
            long periodTimeMs = Math.abs(timeTagMs - mLastLogTimeMs);
            // A line is printed once the period reaches 3 s, on the very first counted callback,
            // or when forced.
            if ((periodTimeMs >= LOG_INTERVAL_MS) || (1 == mAllCbCount) || force) {
                long costTimeAverage = 0;
                if (0 != mCurPeriodCbCount) {
                    costTimeAverage = mCurPeriodCbTimeMs / mCurPeriodCbCount;
                }

                long fpsTmp = -1;
                if ((0 < mLastLogTimeMs) && (0 < periodTimeMs)) {
                    // Rounded frames per second over the period. For example, 76 callbacks in 3000
                    // ms give (76000 + 1500) / 3000 = 25.
                    fpsTmp = ((mCurPeriodCbCount * 1000) + (periodTimeMs / 2)) / periodTimeMs;
                }

                MediaLog.dd(getTag(), "logStatistic: FPS:" + fpsTmp + ", all/drop Count:"
                        + mAllCbCount + "/" + mDropDataNum + ", " + "cost average:"
                        + mCurPeriodCbTimeMs + "(ms)/" + mCurPeriodCbCount + " = " + costTimeAverage
                        + "(ms), " + "curListNum:" + listNum + ", " + "force:" + force);

                mCurPeriodCbCount = 0;
                mCurPeriodCbTimeMs = 0;

                mLastLogTimeMs = timeTagMs;
            }
        }
    }

    protected boolean isNeedDropThisFrame() {
        boolean needToDrop = false;

        // 要更新的公共参数放在此处加锁
        synchronized (mLock) {
            long nowFrameTimeMs = SystemClock.elapsedRealtime();
            // The time is added before the check, so dropped frames still count toward the window
            // and thinning continues while input stays fast.
            mLatestRcvTimeList.add(Long.valueOf(nowFrameTimeMs));

            // 移除算法上超过1s的旧数据
            while (!mLatestRcvTimeList.isEmpty()) {
                // The list is in arrival order, so entries older than 1000 ms are removed from the
                // front and the first newer one ends the scan.
                if (Math.abs(nowFrameTimeMs - mLatestRcvTimeList.get(0).longValue()) > 1000) {
                    mLatestRcvTimeList.remove(0);
                } else {
                    break;
                }
            }

            // 最近1s内帧数超过27帧时抽帧
            if (mLatestRcvTimeList.size() > 27) {
                // mContinounsNum为连续的帧数，每6帧丢弃1帧，抽掉的帧均匀分布。
                if (0 == (mContinounsNum % 6)) {
                    // The counter starts at 0, so the first frame over the limit is dropped, then
                    // every sixth after it. At 30 fps, about 5 of 30 frames go, leaving about 25.
                    needToDrop = true;
                    mDropDataNum++;
                }
                mContinounsNum++;
            }
        }

        return needToDrop;
    }

    protected VideoStream getVideoStream() {
        synchronized (mLock) {
            if (mVideoStream == null) {
                return null;
            } else {
                // Returns null when no stream was set or the stream has been garbage collected.
                return mVideoStream.get();
            }
        }
    }

    protected void setVideoStream(WeakReference<VideoStream> wrStream) {
        synchronized (mLock) {
            mVideoStream = wrStream;
        }
    }

    /**
     * 描述: force log statistic.
     */
    public void forceLogStatistic() {
        logStatistic(0, true);
    }
}
