/*
 * Derives a video encoder bitrate from reported packet-loss fractions. The configuration and the
 * original resolution are each stored by the first call that finds them unset. Either of those
 * first calls then runs setCurBitrate(-1), which seeds the current bitrate and the ceiling from
 * the original resolution's maximum rate once both are present. getExpectedBitrate(loss) steps the
 * rate down on high loss, steps it up after a run of low-loss calls, or holds it, then clamps the
 * result to 0 and the ceiling. getFinalBitrate bounds that result by the current resolution's
 * minimum and the original resolution's maximum. The current bitrate is never changed by these
 * calculations, only by setCurBitrate. Shared fields are guarded by synchronized(this), and each
 * accessor takes the lock on its own.
 */
package lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork;

import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.VideoBitrateParas;

/**
 * 视频码流自适应算法实现
 * 本类被多个线程调用的地方较多，因此各个参数变量都进行了同步。
 *
 */
public class AdaptiveBitrateAlgorithm {
    private static final String TAG = "AdaptiveBitAlgm";

    /** 连续上升周期门限 */
    private int mCurUpPeriodThreshold = 5;

    /** 连续上升周期计数器 */
    private int mCurUpPeriodCount = 0;

    /** 视频参数配置 */
    private VideoRecordingParasOTA mAlgorithmParas = null;

    /** 原分辨率 */
    private String mOriginalResolution = null;

    /** 当前分辨率 */
    private String mCurrentResolution = null;

    /** 当前码率 */
    private int mCurBitrate = 0;

    /** 预期码率 */
    private int mExpectedBitrate = 0;

    /**
     * Stays 0 until a positive value arrives, and while it is 0 getExpectedBitrate clamps every
     * result to 0.
     */
    private int mCurMaxLimitBitrate = 0;

    private String getOriginalResolution(){
        synchronized(this){
            return mOriginalResolution;
        }
    }
    public String getCurrentResolution(){
        synchronized(this){
            return mCurrentResolution;
        }
    }

    public int getExpectedBitrate(){
        synchronized(this){
            return mExpectedBitrate;
        }
    }

    public void setExpectedBitrate(int expectedBitrate){
        synchronized(this){
            mExpectedBitrate = expectedBitrate;
        }
    }

    /**
     * Only the first call records the original resolution and seeds the bitrate; later calls
     * change only the current resolution.
     */
    public void setCurrentResolution(String pixelId){
        boolean isUpdate = false;

        synchronized(this){
            mCurrentResolution = pixelId;
            if (null == this.mOriginalResolution){
                MediaLog.i(TAG, "setCurrentResolution, original pixelId:" + pixelId );
                this.mOriginalResolution = pixelId;
                isUpdate = true;
            }
        }
        // This runs after the lock is released; setCurBitrate reads its inputs through its own
        // locked getters.
        if(true == isUpdate) {
            setCurBitrate(-1);
        }
    }

    private VideoRecordingParasOTA getAlgorithmParas(){
        synchronized(this){
            return mAlgorithmParas;
        }
    }

    public void setAlgorithmParas(VideoRecordingParasOTA paras){
        boolean isUpdate = false;

        synchronized(this){
            // While a configuration is held, later calls are ignored; if a null is passed, the
            // field stays unset and the next call can still store one.
            if (null == this.mAlgorithmParas){
                this.mAlgorithmParas = paras;
                isUpdate = true;
            }
        }

        if(true == isUpdate) {
            setCurBitrate(-1);
        }

    }

    public int getCurBitrate(){
        synchronized(this){
            return mCurBitrate;
        }
    }

    public void setCurMaxLimitBitrate(int maxBitrate){
        synchronized(this){
            // Zero or negative values are ignored, so the ceiling can only be replaced by another
            // positive value.
            if(maxBitrate > 0){
                mCurMaxLimitBitrate = maxBitrate;
            }
        }
    }

    private int getCurMaxLimitBitrate(){
        synchronized(this){
            return mCurMaxLimitBitrate;
        }
    }

    /**
     * 设置当前码率
     * 1，newBitrate大于0时，该码率值立马生效
     * 2，否则若当前码率尚未设置，则使用原分辨率的最大码率作为当前码率和最大限制码率
     */
    public void setCurBitrate(int newBitrate)
    {
        // These are read before taking the lock, each under its own short lock.
        String origRes = getOriginalResolution();
        VideoRecordingParasOTA parasOTA = getAlgorithmParas();

        synchronized(this){
            if (newBitrate <= 0) {
                //设置为最大码率
                if (null != origRes
                        && null != parasOTA) {

                    // Seeding happens only while no positive rate is set, so a repeated -1 call
                    // never overwrites a rate that is already in use.
                    if (mCurBitrate <= 0) {
                        VideoBitrateParas pixelInfo = parasOTA.getPixelFormatInfo(origRes);
                        if (null != pixelInfo) {
                            mCurBitrate = pixelInfo.getMaxCodeRate();
                            // This nested call takes the same monitor again, which Java allows
                            // because the lock is reentrant. It makes the ceiling equal to the
                            // original resolution's maximum.
                            setCurMaxLimitBitrate(mCurBitrate);
                        }
                    }
                }
            } else {
                //准确设定当前码率
                mCurBitrate = newBitrate;
            }
        }
    }

    /**
     * 期望码率计算入口接口
     * 规则：
     * 1,预期丢包率高于下调域下限，则单调下降
     * 2,预期丢包率处于不升不降域（不升不降域大于0），则单调保持
     * 3,预期丢包率低于升调域上限，并持续超过门限，则以单调上升速率上升
     * 4,预期丢包率在升调域（升调域大于0）与下调域之间，则单调保持
     */
    public int getExpectedBitrate(int lossFraction){

        int expectedBitRate;
        int curBitrate;
        String curRes;
        VideoRecordingParasOTA parasOTA;

        curBitrate = getCurBitrate();
        expectedBitRate = curBitrate;
        curRes = getCurrentResolution();
        parasOTA = getAlgorithmParas();

        // The stored expectation is reset to the current rate first, so every early return leaves
        // it equal to the current bitrate.
        setExpectedBitrate(expectedBitRate);

        if(null == curRes
                || null == parasOTA
                || lossFraction < 0){
            MediaLog.e(TAG, "getExpectedBitrate, ERR, curFormat or parasOTA is null, lossFraction:" + lossFraction);
            // These early returns leave the up-period counter untouched.
            return curBitrate;
        }

        VideoBitrateParas pixelInfo = parasOTA.getPixelFormatInfo(curRes);
        if(null == pixelInfo){
            MediaLog.e(TAG, "getExpectedBitrate, get pixelInfo ERR, pixelId:" + curRes);
            return curBitrate;
        }

        /*
         * 自适应开关关闭或以下配置不合法时，认为不支持自适应
         */
        /* 1，该格式码率范围设置的不合法，小于0 */
        if(parasOTA.bitrateAdjustSwitch == false
                || pixelInfo.getMaxCodeRate() < 0
                || pixelInfo.getMinCodeRate() < 0
                 /* 2，下降丢包率门限设置的不合法，小于0 */
                || pixelInfo.getDownThdOfLoss() < 0
                 /* 3，上升丢包率门限设置的不合法，小于0 */
                || pixelInfo.getUpThdOfLoss() < 0){
            // When the switch is off or the configuration is invalid, the current rate is held and
            // the counters are not touched.
            return curBitrate;
        }

        // Example: with a down threshold of 20, a loss of 30 takes this branch. The counter is
        // reset and the threshold is reloaded from evaluatePeriod.
        if(lossFraction > pixelInfo.getDownThdOfLoss()){
            //大于下调域的丢包率，则立马采用下调算法
            //连续上升周期计数器清零
            synchronized (this) {
                mCurUpPeriodCount = 0;
                mCurUpPeriodThreshold = parasOTA.evaluatePeriod;
            }

            //下调空域的丢包率处理
            expectedBitRate = calcBitrateDown(lossFraction, pixelInfo, parasOTA);
        }else if(lossFraction <= pixelInfo.getUpThdOfLoss()){
            //小于等于上调域的丢包率，连续上升周期计数器加一
            //如果连续上升周期计数器大于上升周期门限，则上升周期计数器清零
            //并开始计算该码率对应分辨率下的新码率值

            boolean isNeedCalcNewBitrate = false;
            synchronized (this) {
                mCurUpPeriodCount++;
                // A step-up needs the counter to exceed the threshold. Starting from 5, the first
                // step comes on the 6th consecutive low-loss call, the next after 4 more
                // (threshold 3), and then every 2 calls (threshold 1).
                if (mCurUpPeriodCount > mCurUpPeriodThreshold) {
                    isNeedCalcNewBitrate = true;
                    mCurUpPeriodCount = 0;

                    // Thresholds of 1 or 2 become 1, so the threshold never falls below 1.
                    if (mCurUpPeriodThreshold < 3) {
                        mCurUpPeriodThreshold = 1;
                    }else{
                        mCurUpPeriodThreshold -= 2;
                    }
                }
            }

            if(isNeedCalcNewBitrate) {
                //上调域的丢包率处理
                expectedBitRate = calcBitrateUp(pixelInfo, parasOTA);
            }
        }else{
            //大于上调域上限小于等于下调域下限，则立马对上升周期计数器清零
            synchronized (this) {
                // Loss between the two thresholds holds the rate but breaks the low-loss run.
                mCurUpPeriodCount = 0;
                mCurUpPeriodThreshold = parasOTA.evaluatePeriod;
            }
        }

        //期望码率计算结果容错处理
        if (expectedBitRate < 0){
            MediaLog.e(TAG, "getExpectedBitrate: illegal expectedBitRate:"+expectedBitRate+", set to 0.");
            expectedBitRate = 0;
        }

        //期望码率不超过当前设置的最大码率值
        if (expectedBitRate > getCurMaxLimitBitrate()){
            expectedBitRate = getCurMaxLimitBitrate();
        }

        setExpectedBitrate(expectedBitRate);

        MediaLog.i(TAG, "getExpectedBitrate, lossFraction:" + lossFraction + ", curBitrate:"+curBitrate +", expectedBitRate:"+expectedBitRate);
        return expectedBitRate;
    }

    /**
     * 计算最终创建编码器时所需传入的码率值
     * 原则：取expectedBitrate和minBitrate中较大值，但不能超过最大码率值
     * @param expectedBitrate 期望码率值，小于0时使用上次计算的期望码率
     * @return 最终采用的码率值
     */
    public int getFinalBitrate(int expectedBitrate){
        int finalBitrate;
        int curBitrate = getCurBitrate();

        String curRes = getCurrentResolution();
        String origRes = getOriginalResolution();
        VideoRecordingParasOTA parasOTA = getAlgorithmParas();

        if (null == curRes
                || null == origRes
                || null == parasOTA){
            MediaLog.e(TAG, "getFinalBitrate, ERR, para is null");
            return curBitrate;
        }

        //期望码率值无效时使用上次计算的期望码率
        MediaLog.i(TAG, "expectedBitrate :"+expectedBitrate +", current mExpectedBitrate:"+ getExpectedBitrate());
        // A negative argument falls back to the value last stored by getExpectedBitrate.
        int lastExpectedBitrate = expectedBitrate;
        if(lastExpectedBitrate < 0) {
            synchronized (this) {
                lastExpectedBitrate = getExpectedBitrate();
            }
        }

        // The maximum comes from the original resolution and the minimum from the current one.
        // Example: with an original maximum of 2000 and a current minimum of 300, an expectation
        // of 0 gives 300 and one of 2500 gives 2000. If the minimum exceeds the maximum, the
        // maximum wins.
        VideoBitrateParas originalPara = parasOTA.getPixelFormatInfo(origRes);
        VideoBitrateParas curPara = parasOTA.getPixelFormatInfo(curRes);
        if(null == originalPara || null == curPara){
            MediaLog.i(TAG, "getFinalBitrate, ERR, Ota para is null");
            return curBitrate;
        }

        int maxBitrate = originalPara.getMaxCodeRate();
        int minBitrate = curPara.getMinCodeRate();

        //取期望码率值和最小码率中较大值，但不允许超过原格式的最大码率值
        finalBitrate = Math.min(maxBitrate, Math.max(minBitrate, lastExpectedBitrate));
        MediaLog.i(TAG, "getFinalBitrate, curBitrate:" + curBitrate
                + ", finalBitRate:" + finalBitrate + ", minBitrate:"+ minBitrate
                +", origRes:"+origRes
                +", curRes:"+curRes);
        return finalBitrate;
    }

    /**
     * 计算下调域时的码率值
     *
     * @param lossFraction      最新丢包率（以256为基数的定点值）
     * @param pixelInfo         当前格式的码率配置信息
     * @param parasOTA          码率自适应算法配置信息
     * @return            新的期望码率值
     */
    private int calcBitrateDown(int lossFraction,
                                     VideoBitrateParas pixelInfo,
                                     VideoRecordingParasOTA parasOTA){

        int curBitrate = getCurBitrate();

        if(null == pixelInfo
                || null == parasOTA) {
            return curBitrate;
        }

        /*
            1. 原码率按当前丢包率乘上一个权重因子的比例下降
            2. （最大码率 - 最小码率）按上升分层系数均分一份，再乘以下降分层系数，作为最小下降步长
            3. 取1中计算出的值 与 (原码率 - 2中步长) 两者中的较小值
         */
        float bitrateExpected = curBitrate * ((float) (1 - lossFraction / 256.0 * parasOTA.packetLossrateMarginFactor));
        float bitrateDownStepMin = (pixelInfo.getMaxCodeRate() - pixelInfo.getMinCodeRate()) / parasOTA.upFactorOfCodeRate * parasOTA.downFactorOfCodeRate;
        float bitrateAtMost = curBitrate - bitrateDownStepMin;
        /*
         防止期望码率值小于0，一旦出现则取0，到getFinalBitrate时会被提升为最小码率
          */
        float bitrateInfact = Math.min(Math.max(bitrateExpected, 0.0f), Math.max(bitrateAtMost, 0.0f));
        int bitrateRound = Math.round(bitrateInfact);

        return bitrateRound;
    }

    /**
     * 计算连续上升周期计数大于门限的期望值码率
     *
     * @param pixelInfo         当前格式的码率配置信息
     * @param parasOTA          自适应算法配置信息
     * @return            预期码率值
     */
    private int calcBitrateUp( VideoBitrateParas pixelInfo,
                          VideoRecordingParasOTA parasOTA){

        int curBitrate = getCurBitrate();

        if(null == pixelInfo
                || null == parasOTA) {
            return curBitrate;
        }

        /*
            1. 原码率加（最大码率 - 最小码率）按上升步长码率的分层系数均分一份
         */
        float bitrateExpected = curBitrate + ((pixelInfo.getMaxCodeRate() - pixelInfo.getMinCodeRate()) / parasOTA.upFactorOfCodeRate);

        int bitrateRound = Math.round(bitrateExpected);

        return bitrateRound;
    }

}
