/*
 * Tracks a video recorder's resolution ceiling and bitrate from temperature readings, stepping
 * down as the device heats and back up after sustained cooling. setAlgorithmParas supplies the
 * thresholds and the per-resolution bitrate limits. setCurrentResolution records the first
 * resolution as the original, and together with setMinSupportedResolution fixes the ladder of
 * legal resolutions from the original down to the minimum. While cooling, each
 * onTemperatureChanged call may adjust the current maximum resolution and bitrate. While hot, it
 * instead publishes a target bitrate and candidate resolutions, which are read through
 * getMaxCoderateOut and getMaxResolutionsOut. Most shared state is read and written under the
 * object's monitor, and a true return means there is something new for the caller to read.
 */
package lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.VideoBitrateParas;

public class AdaptiveTemperatureAlgorithm {
    private static final String TAG = "AdaptiveTempeAlgm";

    private VideoRecordingParasOTA mAlgorithmParas = null;
    private String mMinSupportedResolution = null;
    private String mOriginalResolution = null;
    private String mCurrentResolution = null;
    /**
     * Resolutions from the original down to the minimum supported, highest first. It is rebuilt by
     * initLegalResolutions and stays empty until both ends are known.
     */
    List<String> mLegalResolutions = new ArrayList<String>();
    /**
     * Full ranking from highest to lowest, filled once by the constructor.
     */
    List<String> mRefResolutions = new ArrayList<String>();

    /**
     * Ceiling that the cooling path raises step by step; it is -1 and null until the first
     * setCurrentResolution.
     */
    private int mCurMaxCodeRate = -1;
    private String mCurMaxResolution = null;

    /**
     * Results of the last hot-path calculation, reset to -1 and an empty list at the start of
     * every calculation.
     */
    private int mOutMaxCodeRate = -1;
    private List<String> mOutResolutions = new ArrayList<String>();

    /**
     * Elapsed-realtime start of the current cooling period, or -1 when no period is running. It is
     * reset whenever the temperature reaches the upper threshold.
     */
    private long mLastUpdateTemperaThresholdTimeMs = -1;
    /**
     * Resolution picked by the last second-band step-down, used to avoid stepping down again
     * before the recorder has switched. It is cleared by the other bands and by cooling.
     */
    private String mLastThd2DownRes = null;

    public AdaptiveTemperatureAlgorithm() {
        mRefResolutions.clear();
        mRefResolutions.add("1080P");
        mRefResolutions.add("720P");
        mRefResolutions.add("D1");
        mRefResolutions.add("CIF");
        mRefResolutions.add("QCIF");
    }

    public void setAlgorithmParas(VideoRecordingParasOTA paras) {
        synchronized (this) {
            mAlgorithmParas = paras;
        }
    }

    private VideoRecordingParasOTA getAlgorithmParas() {
        synchronized (this) {
            return mAlgorithmParas;
        }
    }

    private String getOriginalResolution() {
        synchronized (this) {
            return mOriginalResolution;
        }
    }

    /**
     * Looks up the per-resolution limits in the parameters and returns the max or min code rate.
     * Returns -1 when the parameters are unset or the resolution has no entry.
     */
    private int getSpecificBitrateByRes(String dstRes, boolean isNeedMax) {
        VideoRecordingParasOTA parasOTA = getAlgorithmParas();
        if (null == parasOTA) {
            MediaLog.e(TAG, "getSpecificBitrateByRes, parasOTA is null");
            return -1;

        }

        VideoBitrateParas pixelInfo = parasOTA.getPixelFormatInfo(dstRes);
        if (null != pixelInfo) {
            return isNeedMax ? pixelInfo.getMaxCodeRate() : pixelInfo.getMinCodeRate();
        } else {
            MediaLog.e(TAG, "getSpecificBitrateByRes, dstRes is error");
            return -1;
        }
    }

    /**
     * Only the first call, made while no original is recorded, sets the original, sets the
     * starting ceiling to it with its max bitrate, and rebuilds the legal list. Later calls just
     * update the current resolution.
     */
    public void setCurrentResolution(String pixelId) {
        boolean isNeedInit = false;
        synchronized (this) {
            mCurrentResolution = pixelId;

            if (null == mOriginalResolution) {
                isNeedInit = true;
                MediaLog.i(TAG, "setCurrentResolution, original pixelId:" + pixelId);
                mOriginalResolution = pixelId;
                updateMaxResolutionAndBitrate(pixelId, getSpecificBitrateByRes(pixelId, true));
            }
        }

        if (isNeedInit) {
            initLegalResolutions();
        }
    }

    public String getCurrentResolution() {
        synchronized (this) {
            return mCurrentResolution;
        }
    }

    public String getMinSupportedResolution() {
        synchronized (this) {
            return mMinSupportedResolution;
        }
    }

    public void setMinSupportedResolution(String resolution) {
        if (null == resolution) {
            MediaLog.e(TAG, "setMinSupportedResolution, ERR, resolution is null");
            return;
        }

        boolean isNeedInit = false;
        MediaLog.i(TAG, "setMinSupportedResolution, resolution :" + resolution);
        synchronized (this) {
            // Rebuilding only on a real change keeps the legal list as it is when the same minimum
            // is reported again.
            if (!resolution.equals(mMinSupportedResolution)) {
                isNeedInit = true;
            }

            mMinSupportedResolution = resolution;
        }

        if (isNeedInit) {
            initLegalResolutions();
        }
    }

    private void updateLowTemperatureTimeMs(long timeMs) {
        synchronized (this) {
            mLastUpdateTemperaThresholdTimeMs = timeMs;
        }
    }

    private long getLowTemperatureThresholdTimeMs() {
        synchronized (this) {
            return mLastUpdateTemperaThresholdTimeMs;
        }
    }

    public String getCurMaxResolution() {
        synchronized (this) {
            return mCurMaxResolution;
        }
    }

    public int getCurMaxCoderate() {
        synchronized (this) {
            return mCurMaxCodeRate;
        }
    }

    public int getMaxCoderateOut() {
        synchronized (this) {
            return mOutMaxCodeRate;
        }
    }

    /**
     * Returns the internal list itself, so its contents change when the next calculation clears
     * and refills it.
     */
    public List<String> getMaxResolutionsOut() {
        synchronized (this) {
            return mOutResolutions;
        }
    }

    /**
     * True only when the ceiling is the original resolution at its full max bitrate, meaning
     * cooling has nothing left to restore. Returns false while either resolution is still unknown.
     */
    private boolean isOriginalResAndBitrate() {
        String curMaxRes = getCurMaxResolution();
        String curOriRes = getOriginalResolution();
        if (curMaxRes == null || curOriRes == null) {
            return false;
        }

        if (!curOriRes.equals(curMaxRes)) {
            return false;
        }

        if (getSpecificBitrateByRes(curMaxRes, true) != getCurMaxCoderate()) {
            return false;
        }

        return true;
    }

    /**
     * A null pixelId or a non-positive bitrate leaves that part unchanged, so callers pass null or
     * -1 to update just one of the two.
     */
    public void updateMaxResolutionAndBitrate(String pixelId, int bitrate) {
        synchronized (this) {
            if (null != pixelId) {
                mCurMaxResolution = pixelId;
            }
            if (bitrate > 0) {
                mCurMaxCodeRate = bitrate;
            }
        }
        MediaLog.i(TAG, "updateMaxResolutionAndBitrate, mCurMaxResolution :" + mCurMaxResolution + ","
                + "mCurMaxCodeRate" + mCurMaxCodeRate);
    }

    // 修改输出值
    public boolean onTemperatureChanged(int temperature) {
        // Returns true when new limits were set. Callers then read the ceiling getters on the
        // cooling path, or the output getters on the hot path.
        String curResolution = getCurrentResolution();
        VideoRecordingParasOTA parasOTA = getAlgorithmParas();
        if (null == curResolution || null == parasOTA) {
            MediaLog.e(TAG, "getExpectedResolutions, ERR, curFormat or parasOTA is null");
            return false;
        }

        // calculate resolutions and bitrate
        return calcMaxResolutionsAndBitrate(temperature, curResolution, parasOTA);
    }

    // 被 onTemperatureChanged 调用
    private boolean calcMaxResolutionsAndBitrate(int temperature, String curResolution, VideoRecordingParasOTA parasOTA){
        String targetRes = null;
        int targetBitrate = -1;

        synchronized (this) {
            // Outputs are cleared first, so any early return leaves -1 and an empty list rather
            // than values from an earlier call.
            setOutMaxCodeRate(-1);
            setOutMaxResolutions(null, parasOTA);
        }

        if (null == parasOTA || null == curResolution) {
            MediaLog.e(TAG, "calcMaxResolutionsAndBitrate, ERR, parasOTA/curResolution is null");
            return false;
        }

        // Below the upper threshold the device is cooling, and the ceiling is raised one stage per
        // full timer period of continuous cooling.
        if (temperature < parasOTA.upperThdOfTemperature) {
            mLastThd2DownRes = null;

            if (isOriginalResAndBitrate()) {
                // need do nothing
                return false;
            }

            // The first cool reading only starts the period timer.
            if (mLastUpdateTemperaThresholdTimeMs < 0) {
                updateLowTemperatureTimeMs(SystemClock.elapsedRealtime());
                return false;
            }

            // Number of whole timer periods since the period start; for example, a 30 s timer with
            // 65 s elapsed gives 65000 / 30000 = 2.
            long deltaLevel = (SystemClock.elapsedRealtime() - getLowTemperatureThresholdTimeMs()) / (parasOTA.upperThdOfTemperatureTimerS * 1000L);
            MediaLog.i(TAG, "Max Resolution or bitrate has been changed, need handle temperature deltaLevel : " + deltaLevel);

            // After one period, the full max bitrate of the current ceiling resolution is restored
            // before any resolution step.
            if (1 <= deltaLevel && deltaLevel < 2) {
                targetBitrate = getSpecificBitrateByRes(getCurMaxResolution(), true);
                if (targetBitrate > 0) {
                    updateMaxResolutionAndBitrate(null, targetBitrate);
                    return true;
                }
            } else if (2 <= deltaLevel) {
                // update curMaxResolution and bitrate ， update temperature threshold
                String targetRes1 = getPixelId(getCurMaxResolution(), -1);//视频格式等级对应的格式
                // Null when no higher legal resolution exists, such as when the ceiling is already
                // the original.
                if (targetRes1 == null) {
                    return false;
                }
                int targetBitrate1 = getSpecificBitrateByRes(targetRes1, true);//对应分辨率的最大码率
                updateMaxResolutionAndBitrate(targetRes1, targetBitrate1);
                // Moving the start back by exactly one period leaves deltaLevel at 1 right away,
                // so the next step up needs one more full period. With a 30 s timer, a step at 60
                // s moves the start to 30 s, and the next step comes at 90 s.
                updateLowTemperatureTimeMs(SystemClock.elapsedRealtime() - (parasOTA.upperThdOfTemperatureTimerS * 1000L));
                return true;
            }

            return false;
        }

        // At or above the upper threshold any running cooling period is abandoned, so cooling must
        // start over from a full period.
        updateLowTemperatureTimeMs(-1);

        // First band: keep the current resolution, pin the ceiling to it, and drop to that
        // resolution's min bitrate.
        if (parasOTA.lowerThd1ofTemperature <= temperature && temperature < parasOTA.lowerThd2ofTemperature) {
            updateMaxResolutionAndBitrate(curResolution, -1);
            targetBitrate = getSpecificBitrateByRes(curResolution, false);
            mLastThd2DownRes = null;
        } else if (parasOTA.lowerThd2ofTemperature <= temperature && temperature < parasOTA.lowerThd3ofTemperature) {
            String curMaxRes = getCurMaxResolution();
            // Once the recorder has reached the resolution chosen by the previous second-band step
            // (rank difference 0, e.g. D1 against D1), the step is not repeated, so staying in
            // this band drops only one level. If the current resolution is still higher, it steps
            // down again from there.
            if (null != mLastThd2DownRes) {
                if (getIntValueByResolution(mLastThd2DownRes) - getIntValueByResolution(curResolution) >= 0) {
                    return false;
                } else {
                    MediaLog.e(TAG, "Should not be here  mLastThd2DownRes :" + mLastThd2DownRes + ", curResolution :" + curResolution + ", curMaxRes" + curMaxRes);
                }
            }

            // One legal level below the current resolution, so 720P gives D1. At the bottom of the
            // legal list this is null, and only the bitrate drops.
            targetRes = getPixelId(curResolution, 1);
            if (null != targetRes) {
                targetBitrate = getSpecificBitrateByRes(targetRes, false);
            } else {
                targetBitrate = getSpecificBitrateByRes(curResolution, false);
                updateMaxResolutionAndBitrate(curResolution, -1);
            }
            mLastThd2DownRes = targetRes;

        } else if (parasOTA.lowerThd3ofTemperature <= temperature) {
            // The highest band jumps straight to the lowest legal resolution, which is the last
            // entry because the list is ordered highest first.
            if (mLegalResolutions.size() > 0) {
                targetRes = mLegalResolutions.get(mLegalResolutions.size() -1);
                targetBitrate = getSpecificBitrateByRes(targetRes, false);
            } else {
                targetBitrate = getSpecificBitrateByRes(curResolution, false);
                updateMaxResolutionAndBitrate(curResolution, -1);
            }

            mLastThd2DownRes = null;
        }

        MediaLog.i(TAG, "calcMaxResolutionsAndBitrate " + "  temperature: " + temperature + ", targetRes :" + targetRes + ", targetBitrate :" + targetBitrate);

        // If a band set neither a bitrate nor a resolution, or the temperature fell in no band,
        // the call returns false with the outputs still cleared.
        if (targetBitrate > 0 || null != targetRes) {
            setOutMaxCodeRate(targetBitrate);
            setOutMaxResolutions(targetRes, parasOTA);
            return true;
        }

        return false;
    }

    private void setOutMaxCodeRate(int bitrate) {
        synchronized (this) {
            mOutMaxCodeRate = bitrate;
        }
    }

    private void setOutMaxResolutions(String outResolution, VideoRecordingParasOTA parasOTA) {
        // A list is published only when the target differs from the current resolution. The target
        // comes first, then every legal resolution ranked above it and below the current one,
        // lowest first. With all five legal, current 1080P and target QCIF, the list is QCIF, CIF,
        // D1, 720P.
        if (null != outResolution && !(null != outResolution && outResolution.equals(getCurrentResolution()))) {
            if (null == parasOTA) {
                MediaLog.e(TAG, "setOutMaxCodeRate, ERR, parasOTA/outResolution is null");
                return;
            }

            synchronized (this) {
                mOutResolutions.clear();

                mOutResolutions.add(outResolution);

                for (int index = mLegalResolutions.size() - 1; index >= 0; index--) {
                    String pixelId = mLegalResolutions.get(index);
                    if (null == pixelId) {
                        MediaLog.e(TAG, "calcMaxResolutionsAndBitrate, ERR, pixelId is null");
                        // Returning here leaves the list partly filled.
                        return;
                    }

                    if (getIntValueByResolution(pixelId) - getIntValueByResolution(outResolution) > 0) {
                        if (getIntValueByResolution(pixelId) - getIntValueByResolution(mCurrentResolution) < 0) {
                            mOutResolutions.add(pixelId);
                        }
                    }
                }
            }
        } else {
            synchronized (this) {
                mOutResolutions.clear();
            }
        }
    }

    /**
     * Finds the legal resolution ranked deltaLevel below curRes, where 1 means one step down and
     * -1 one step up. For example, curRes 720P (4) with -1 matches 1080P (5). Returns null when no
     * legal entry matches.
     */
    private String getPixelId(String curRes, int deltaLevel) {
        if (null == curRes) {
            MediaLog.e(TAG, "getPixelId, ERR, curRes is null");
            return null;
        }

        synchronized (this) {
            for (int index = 0; index < mLegalResolutions.size(); index++) {
                String tmpStr = mLegalResolutions.get(index);
                if (deltaLevel == (getIntValueByResolution(curRes) - getIntValueByResolution(tmpStr))) {
                    return tmpStr;
                }
            }
        }

        return null;
    }

    /**
     * Ranks the five names from 5 for 1080P down to 1 for QCIF. Null or unknown names give -100,
     * so they never produce a one-step difference.
     */
    private int getIntValueByResolution(String resolution) {
        if (null == resolution) {
            MediaLog.i(TAG, "getIntValueByResolution, ERR, resolution is null");
            return -100;
        }

        if (resolution.equals("1080P")) {
            return 5;
        } else if (resolution.equals("720P")) {
            return 4;
        } else if (resolution.equals("D1")) {
            return 3;
        } else if (resolution.equals("CIF")) {
            return 2;
        } else if (resolution.equals("QCIF")) {
            return 1;
        }

        MediaLog.i(TAG, "getIntValueByResolution, ERR, illegal resolution:" + resolution);
        return -100;
    }

    /**
     * Builds the contiguous range from the original resolution down to the minimum supported. The
     * first chain clears every name above the original, and the second clears every name below the
     * minimum. Original 720P with minimum CIF gives 720P, D1, CIF; a minimum above the original,
     * or an unknown name, leaves the list empty.
     */
    private void initLegalResolutions() {
        boolean isSupport1080P = true;
        boolean isSupport720P = true;
        boolean isSupportD1 = true;
        boolean isSupportCIF = true;
        boolean isSupportQCIF = true;

        synchronized (this) {
            mLegalResolutions.clear();
            // Stays empty until both setCurrentResolution and setMinSupportedResolution have
            // supplied their values.
            if (null == mOriginalResolution || null == mMinSupportedResolution) {
                // ignore
                return;
            }

            if (!(mOriginalResolution.equals("1080P"))) {
                isSupport1080P = false;
                if (!(mOriginalResolution.equals("720P"))) {
                    isSupport720P = false;
                    if (!(mOriginalResolution.equals("D1"))) {
                        isSupportD1 = false;
                        if (!(mOriginalResolution.equals("CIF"))) {
                            isSupportCIF = false;
                            if (!(mOriginalResolution.equals("QCIF"))) {
                                isSupportQCIF = false;
                            }
                        }
                    }
                }
            }

            if (!(mMinSupportedResolution.equals("QCIF"))) {
                isSupportQCIF = false;
                if (!(mMinSupportedResolution.equals("CIF"))) {
                    isSupportCIF = false;
                    if (!(mMinSupportedResolution.equals("D1"))) {
                        isSupportD1 = false;
                        if (!(mMinSupportedResolution.equals("720P"))) {
                            isSupport720P = false;
                            if (!(mMinSupportedResolution.equals("1080P"))) {
                                isSupport1080P = false;
                            }
                        }
                    }
                }
            }
            //up to  lowest
            if (isSupport1080P) {
                mLegalResolutions.add("1080P");
            }

            if (isSupport720P) {
                mLegalResolutions.add("720P");
            }

            if (isSupportD1) {
                mLegalResolutions.add("D1");
            }

            if (isSupportCIF) {
                mLegalResolutions.add("CIF");
            }

            if (isSupportQCIF) {
                mLegalResolutions.add("QCIF");
            }

            if (mLegalResolutions.isEmpty()) {
                MediaLog.e(TAG, "initLegalFormats, ERR, mLegalResolutions is empty, mMinSupportedResolution: " + mMinSupportedResolution + ", mOriginalResolution:" + mOriginalResolution);
            }

        }

    }
}
