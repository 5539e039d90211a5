/*
 * Turns RTCP feedback into a target video bitrate and keeps running loss and jitter statistics for
 * both ends of the link. setVideoBitrateAdjustParas must run first: it copies the rate limits,
 * factors and loss thresholds and starts the target at the maximum. Remote report data stored by
 * updateRemoteNetworkStatisticsInfo drives adjustBitrate, which calls adjustBitrateDown or
 * adjustBitrateUp and then returns the target. mRemoteNetworkInfo also serves as the lock for
 * configuration and adjustment. The target itself has a separate lock so getLastBitrate can read
 * it cheaply. Separately, consecutive sender-report byte counts and timestamps yield the measured
 * send rate.
 */
package lte.trunk.tapp.media.streaming.rtcp;

import lte.trunk.tapp.media.utils.MediaLog;

public class VideoBitrateAdjuster
{
    private static final String TAG = "VidBitAdj";

    /**
     * Both limits stay -1 until setVideoBitrateAdjustParas copies them, and adjustBitrate returns
     * -1 while either is unset.
     */
    private int bitRateMax = -1;

    private int bitRateMin = -1;

    // 评估周期数
    private int evaluatePeriod = 5;

    // 调整码率,降低的速度
    private float downFactorOfCodeRate = 1.2f;
    
    /**
     * Divides the max-min span into the linear raise step, and also sets the size of the smallest
     * allowed drop.
     */
    private float upFactorOfCodeRate = 8f;
    
    // 丢包率阈值
    private float downThdOfLoss = 0f;
    
    /**
     * A loss fraction at or below upThdOfLoss counts as a good report, and one above downThdOfLoss
     * lowers the rate. With both left at 0, any loss lowers the rate and zero loss counts as good.
     */
    private float upThdOfLoss = 0f;
    
    /**
     * Current target rate, read and written under mLockOfBitrateAdjustLast; -1 means no parameters
     * have been applied yet.
     */
    private int bitrateAdjustLast = -1;
    
    // 调整码率的锁
    private Object mLockOfBitrateAdjustLast = new Object();
    // 当前采集编码后的码率,每个SR更新一次
    private int statisticsSentBitrate = 0;

    // 码率较好了,计数器
    private int improvedCounter = 0;
    
    // 码率较好了,逐渐改小这个期数,到最小期数后,再升高码率后,要逐渐改小,后续又不好了,往最大期数调整
    private int curEvaluatePeriod = 5;
    
    // OTA: 本地上一次的统计
    private NetworkStatisticsInfo mLocalNetworkInfo = null;
    
    // OTA: 远端上一次的统计
    private NetworkStatisticsInfo mRemoteNetworkInfo = null;
    
    // OTA: 收到RR的个数
    private int numberOfReceivedRRPacket = 0;
    
    // OTA: 发送RR的个数
    private int numberOfSentRRPacket = 0;
    
    // OTA: 发送SR的个数
    private int numberOfSentSRPacket = 0;
    
    // OTA: 上一个SR里sendOctetCount,
    private long senderOctetCountLast = 0;
    
    // OTA: 上一个SR里timestampMSWLast
    private long senderTimestampMSWLast = 0;
    
    // OTA: 上一个SR里timestamp
    private long senderTimestampLSWLast = 0;
    
    /**
     * Both statistics objects double as monitors, so they are created once here and never
     * reassigned.
     */
    public VideoBitrateAdjuster()
    {
        mLocalNetworkInfo = new NetworkStatisticsInfo();
        mRemoteNetworkInfo = new NetworkStatisticsInfo();
    }
    
    public void setVideoBitrateAdjustParas(VideoRecordingParasOTA paras)
    {
        if (null == paras)
        {
            MediaLog.e(TAG, "setVideoBitrateAdjustParas, paras NULL");
            return;
        }
        
        // Taking the same monitor that adjustBitrate holds stops a reconfiguration from
        // interleaving with an adjustment step.
        synchronized(mRemoteNetworkInfo)
        {
            MediaLog.i(TAG, "setVideoBitrateAdjustParas: " + paras.toString());
            this.bitRateMax = paras.maxCodeRate;
            this.bitRateMin = paras.minCodeRate;
            this.evaluatePeriod = paras.evaluatePeriod;
            this.downFactorOfCodeRate = paras.downFactorOfCodeRate;
            this.upFactorOfCodeRate = paras.upFactorOfCodeRate;
            // 丢包率阈值
            this.downThdOfLoss = paras.downThdOfLoss;
            this.upThdOfLoss = paras.upThdOfLoss;
            // 一开始默认最大码率送
            bitrateAdjustLast = bitRateMax;
            
            // Clamped to 1 so that a raise always needs at least two consecutive good reports.
            if (1 > evaluatePeriod)
            {
                MediaLog.i(TAG, "setVideoBitrateAdjustParas: wrong para, just set evaluatePeriod:" + evaluatePeriod);
                evaluatePeriod = 1;
            }
            
            curEvaluatePeriod = evaluatePeriod;            
        }
    }
    
    /**
     * Copies under the lock so the caller gets a consistent snapshot; returns null if cloning
     * throws.
     */
    public NetworkStatisticsInfo getLocalNetworkStatisticsInfo()
    {
        NetworkStatisticsInfo info = null;
        synchronized(mLocalNetworkInfo)
        {
            try
            {
                info = (NetworkStatisticsInfo)mLocalNetworkInfo.clone();
            }
            catch (CloneNotSupportedException e)
            {
                MediaLog.i(TAG, "getLocalNetworkStatisticsInfo: CloneNotSupportedException");
            }
        }
        
        return info;
    }
    
    public int getLastBitrate()
    {

        int curBitrate = -1;
        
        synchronized(mLockOfBitrateAdjustLast)
        {
            curBitrate = bitrateAdjustLast;
        }
        
        return curBitrate;
    }
    
    private void setLastBitrate(int newBitrate)
    {
        // 更新下一次bitrate
        synchronized(mLockOfBitrateAdjustLast)
        {
            bitrateAdjustLast = newBitrate;
        }
    }
    
    /**
     * Makes one step per call. The counter must exceed curEvaluatePeriod before a raise happens,
     * and the period then shrinks by 2 down to 1. With evaluatePeriod 5, the first raise comes on
     * the 6th consecutive good report, the next after 4 more, then after every 2. A bad report or
     * one between the thresholds resets the counter and restores the full period.
     */
    public int adjustBitrate()
    {
        if ((-1 == bitRateMin) || (-1 == bitRateMax)
            || (-1 == bitrateAdjustLast))
        {
            MediaLog.e(TAG, "adjustBitrate, paras invalid min:" + bitRateMin
                + ", max:" + bitRateMax + ", last:" + bitrateAdjustLast);
            return -1;
        }
        
        synchronized(mRemoteNetworkInfo)
        {
            try
            {
                NetworkStatisticsInfo remoteNetworkInfo = (NetworkStatisticsInfo)mRemoteNetworkInfo.clone();
                MediaLog.i(TAG, "adjustBitrate, lossFraction:" + remoteNetworkInfo.lossFraction
                    + ", improvedCounter:" + improvedCounter
                    + ", curEvaluatePeriod:" + curEvaluatePeriod
                    + ", downThdOfLoss:" + downThdOfLoss
                    + ", upThdOfLoss:" + upThdOfLoss);
                
                // 根据丢包率调整码率
                    if (downThdOfLoss < remoteNetworkInfo.lossFraction)
                    {
                        // Works on the clone, so the step sees one fixed loss value even if a new
                        // report arrives meanwhile.
                        adjustBitrateDown(remoteNetworkInfo);
                        
                        // 丢包严重,清计数器,评估周期恢复最大
                        improvedCounter = 0;
                        curEvaluatePeriod = evaluatePeriod;
                    }
                    else if (upThdOfLoss >= remoteNetworkInfo.lossFraction)
                    {
                        // 丢包较少,累计改善次数
                        improvedCounter++;

                        // 连续超过curEvaluatePeriod个周期都是ok的,这个时候,再改大码率
                        if (curEvaluatePeriod < improvedCounter)
                        {
                            adjustBitrateUp();
                            improvedCounter = 0;
                            // Example: from 3, 3-2 gives 1; from 1 or 2 the period stays at 1.
                            if (curEvaluatePeriod < 3)
                            {
                                curEvaluatePeriod = 1;
                            }
                            else
                            {
                                // 缩短评估周期
                                curEvaluatePeriod -= 2;
                            }
                        }
                    }
                    else
                    {
                        // 丢包率在两个阈值之间,清计数器,维持码率
                        improvedCounter = 0;
                        curEvaluatePeriod = evaluatePeriod;
                    }
            }
            catch(CloneNotSupportedException e)
            {
                // If cloning fails, the rate and counters are left unchanged and the previous
                // target is returned.
                MediaLog.e(TAG, "adjustBitrate: CloneNotSupportedException");
            }
        }
        
        // 返回新码率
        int newBitrate = getLastBitrate();
        
        return newBitrate;
    }
    
    /**
     * The new rate is the smaller of a loss-proportional cut and a forced minimum drop, floored at
     * bitRateMin. Example with max 1000, min 300, factors 1.2 and 8, last 1000 and loss fraction
     * 64: the cut gives 1000*(1-64/256*1.2)=700. The minimum drop is 700/8*1.2=105, so the rate
     * can be at most 895. The result is min(700,895)=700.
     */
    private void adjustBitrateDown(NetworkStatisticsInfo info)
    {
        // 调低码率
        int bitrateLast = getLastBitrate();
        if (bitrateLast <= bitRateMin)
        {
            MediaLog.i(TAG, "adjustBitrateDown, ALREADY adjusted to MinValue:" + bitrateLast);
            return;
        }
        
        // 用lossFraction/256来估算丢包率
        double lossFractionValue = (double)info.lossFraction;
        // The loss fraction is read as a count out of 256; with loss fraction 10 the expected rate
        // is about 953, so the 895 ceiling wins instead.
        float bitrateExpected = bitrateLast 
            * (float)(1.0 - (lossFractionValue / 256) * downFactorOfCodeRate);
        
        // 每次至少降低(max-min)/upFactorOfCodeRate*downFactorOfCodeRate
        float bitrateDownStepMin = ((float)(bitRateMax - bitRateMin) / (float)upFactorOfCodeRate) * downFactorOfCodeRate;
        float bitrateAtMost = bitrateLast - bitrateDownStepMin;
        
        // 得出实际bitRate
        float bitrateInfact = Math.max(Math.min(bitrateExpected, bitrateAtMost), bitRateMin);
        // The max with bitRateMin guarantees the target never falls below the minimum, however
        // large the loss.
        int bitrateRound = Math.round(bitrateInfact);
        
        MediaLog.i(TAG, "adjustBitrateDown, bitrateExpected:" + bitrateExpected
            + ", bitrateDownStepMin:" + bitrateDownStepMin
            + ", bitrateAtMost:" + bitrateAtMost
            + ", oldBitrate:" + bitrateLast + ", newBitrate:" + bitrateRound);
        
        setLastBitrate(bitrateRound);   
    }
    
    /**
     * Raises by a fixed step of (max-min)/upFactorOfCodeRate, capped at bitRateMax. Example with
     * max 1000 and min 300: 700+87.5 gives 787.5, which Math.round turns into 788.
     */
    private void adjustBitrateUp()
    {
        int bitrateLast = getLastBitrate();
        
        if (bitrateLast >= bitRateMax)
        {
            MediaLog.i(TAG, "adjustBitrateUp, ALREADY adjusted to MaxValue:" + bitrateLast);
            return;
        }
        
        // 码率改大采用线性策略,每次增量是 (maxCoderate - minCoderate)/upFactorOfCodeRate
        // 每次码率调整之间要间隔一个evaluatePeriod的时间
        float bitrateExpected = bitrateLast + (float)(bitRateMax - bitRateMin) / (float)upFactorOfCodeRate;
        float bitrateInfact = Math.min(bitrateExpected, bitRateMax);
        // 修改码率
        int bitrateRound = Math.round(bitrateInfact);
        MediaLog.i(TAG, "adjustBitrateUp, bitrateExpected:" + bitrateExpected
            + ", oldBitrate:" + bitrateLast + ", newBitrate:" + bitrateRound);
        
        setLastBitrate(bitrateRound);
    }
    
    /**
     * These counters are only advanced by the increace methods. Their values serve as the sample
     * counts for the running averages, so each should be bumped before the matching statistics
     * update.
     */
    public void increaceNumberOfReceivedRRPacket()
    {
        ++numberOfReceivedRRPacket;
    }

    public void increaceNumberOfSentRRPacket()
    {
        ++numberOfSentRRPacket;
    }
    
    /**
     * The SR count gates updateStatisticsSentBitrate, which only records values until the count
     * reaches 2.
     */
    public void increaceNumberOfSentSRPacket()
    {
        ++numberOfSentSRPacket;
    }
    
    /**
     * Rate = byte delta * 8 * 1e9 / nanosecond delta. Example: 125000 bytes over 1,000,000,000 ns
     * gives 1,000,000 bit/s.
     */
    public void updateStatisticsSentBitrate(long newSenderOctetCount,
        long newTimestampMSW,
        long newTimestampLSW)
    {
        // 少于两个SR时无法统计码率,只记录本次SR
        if (2 > numberOfSentSRPacket)
        {
            MediaLog.i(TAG, "updateStatisticsSentBitrate, first SR can NOT statistic bitrate");
            senderOctetCountLast = newSenderOctetCount;
            senderTimestampMSWLast = newTimestampMSW;
            senderTimestampLSWLast = newTimestampLSW;
            return;
        }
        
        long subOctCount = newSenderOctetCount - senderOctetCountLast;
        if (0 > subOctCount)
        {
            subOctCount = (-1L) + subOctCount;
        }
        
        // Converts the NTP pair to nanoseconds: MSW is whole seconds and LSW is a fraction of
        // 2^32, so an LSW of 0x80000000 adds 500,000,000 ns.
        long newNanotime = newTimestampMSW * 1000000000L + (newTimestampLSW * 1000000000L) / (long)0x100000000L;
        long lastNanotime = senderTimestampMSWLast * 1000000000L + (senderTimestampLSWLast * 1000000000L) / (long)0x100000000L;
        long subNanotime = newNanotime - lastNanotime;
        // A zero interval would divide by zero, so a repeated SR is skipped before the rate is
        // computed.
        if (0L == subNanotime)
        {
            MediaLog.i(TAG, "updateStatisticsSentBitrate, same SR ignore");
            
            return;
        }
        
        // 字节/纳秒换算成bit/s
        statisticsSentBitrate = (int)(((subOctCount * 1000) * 1000000) * 8 / subNanotime);
        MediaLog.i(TAG, "updateStatisticsSentBitrate, subOctCount:" + subOctCount
            + ", subNanotime:" + subNanotime
            + ", statisticsSentBitrate:" + statisticsSentBitrate);
        
        // The stored values advance only after a rate was computed, so the next SR is measured
        // against this one.
        senderOctetCountLast = newSenderOctetCount;
        senderTimestampMSWLast = newTimestampMSW;
        senderTimestampLSWLast = newTimestampLSW;
    }
    
    public int getStatisticsSentBitrate()
    {
        return statisticsSentBitrate;
    }
    
    /**
     * Holding the remote monitor keeps this update from landing midway through adjustBitrate's
     * clone.
     */
    public void updateRemoteNetworkStatisticsInfo(int newLossFraction,
        int newJitterInMs)
    {
        synchronized(mRemoteNetworkInfo)
        {
            updateNetworkStatisticsInfo(mRemoteNetworkInfo, newLossFraction, newJitterInMs, numberOfReceivedRRPacket);
        }
    }
    
    public void updateLocalNetworkStatisticsInfo(int newLossFraction,
        int newJitter)
    {
        synchronized(mLocalNetworkInfo)
        {
            updateNetworkStatisticsInfo(mLocalNetworkInfo, newLossFraction, newJitter, numberOfSentRRPacket);
        }
    }
    
    /**
     * Overwrites the latest loss and jitter, widens the max and min, and folds both values into
     * running means. The number of reports comes from the caller's counter.
     */
    private void updateNetworkStatisticsInfo(NetworkStatisticsInfo info,
        int newLossFraction,
        int newJitter,
        int number)
    {
        info.lossFraction = newLossFraction;
        info.lossFractionMax = Math.max(info.lossFractionMax, newLossFraction);
        info.lossFractionMin = Math.min(info.lossFractionMin, newLossFraction);
        info.lossFractionAvg = calculateAvg(info.lossFractionAvg, newLossFraction, number);
        info.jitter = newJitter;
        info.jitterMax = Math.max(info.jitterMax, newJitter);
        info.jitterMin = Math.min(info.jitterMin, newJitter);
        info.jitterAvg = calculateAvg(info.jitterAvg, newJitter, number);
    }
    
    /**
     * Running mean: the old average is weighted by (n-1)/n and the new value by 1/n. Example: n=3,
     * last 4, new 10 gives 4/3*2+10/3=6.
     */
    private float calculateAvg(float lastAvg, int curValue, int packetNum)
    {
        float newAvg = 0.0f;
        // With fewer than two samples, the current value is the whole average.
        if (packetNum < 2)
        {
            newAvg = (float)curValue;
        }
        else
        {
            newAvg = lastAvg / packetNum * (packetNum - 1.0f) + (float)curValue / packetNum;
        }
        
        return newAvg;
    }
}
