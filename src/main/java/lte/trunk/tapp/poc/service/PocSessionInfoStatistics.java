/*
 * Collects per-call group-call statistics and folds them into running totals. callingStart marks a
 * call as created or received and starts its clock; speakingStart/speakingStop and
 * listeningStart/listeningStop add counts and elapsed seconds during the call. callingStop closes
 * any open speak or listen interval, adds the call's figures to the totals, logs the totals and
 * clears the per-call values for the next call.
 */
package lte.trunk.tapp.poc.service;

import android.os.SystemClock;

import java.text.DecimalFormat;

import lte.trunk.tapp.sdk.log.MyLog;

public class PocSessionInfoStatistics
{
    static final String TAG = "PocSessionInfoStatistics";
    /**
     * Three fixed decimals with an optional integer part: 2.5 prints as 2.500 and 0.25 as .250.
     */
    DecimalFormat decimalFormat = null;

    public PocSessionInfoStatistics()
    {
        decimalFormat = new DecimalFormat("#.000");
    }

    private long callStartTime = 0;

    private long speakStartTime = 0;

    private long listenStartTime = 0;

    private boolean isSpeaking = false;

    private boolean isListening = false;

    private boolean isCalling = false;

    private int speakCount = 0;

    private int listenCount = 0;

    private int createCount = 0;

    private int receiveCount = 0;

    private double speakTimeS = 0.0;

    private double listenTimeS = 0.0;

    private double callTimeS = 0.0;

    // 累计的组呼统计数据
    private int totalSpeakCounts = 0;

    private int totalListenCounts = 0;

    private int totalCreateCounts = 0;

    private int totalReceiveCounts = 0;

    private double totalCallTimeS = 0.0;

    private double totalSpeakTimeS = 0.0;

    private double totalListenTimeS = 0.0;

    /*
     * 重置组呼过程中的发言次数，收听次数，呼叫时间，发言时间，收听时间
     */
    private void resetCallStatistics()
    {
        speakCount = 0;
        listenCount = 0;
        createCount = 0;
        receiveCount = 0;
        speakTimeS = 0.0;
        listenTimeS = 0.0;
        callTimeS = 0.0;
    }

    /*
     * 每次组呼结束后，重新计算并累计组呼统计信息
     */
    private void accumulateCallStatistics()
    {
        totalSpeakCounts += speakCount;
        totalListenCounts += listenCount;
        totalCreateCounts += createCount;
        totalReceiveCounts += receiveCount;
        totalSpeakTimeS += speakTimeS;
        totalListenTimeS += listenTimeS;
        totalCallTimeS += callTimeS;
    }

    public void callingStart(int act)
    {
        // Exactly one of the two counts becomes 1: act 0 marks the call as received, and any other
        // value marks it as created.
        if (act == 0)
        {
            receiveCount = 1;
            createCount = 0;
        }
        else
        {
            createCount = 1;
            receiveCount = 0;
        }
        // elapsedRealtime is monotonic, so wall-clock changes during a call do not distort the
        // durations.
        callStartTime = SystemClock.elapsedRealtime();
        isCalling = true;
    }

    /*
     * 组呼结束,累计并输出统计信息
     */
    public void callingStop()
    {
        // A stop without a matching start is ignored, so the totals cannot be accumulated twice
        // for one call.
        if (!isCalling)
        {
            return;
        }
        // Milliseconds become seconds: 12345 ms gives 12.345.
        callTimeS = (Math.abs(SystemClock.elapsedRealtime() - callStartTime)) / 1000d;
        // Open intervals are closed first so their time is included before the per-call values are
        // accumulated.
        if (isSpeaking)
        {
            speakingStop();
        }
        if (isListening)
        {
            listeningStop();
        }
        isCalling = false;
        // Order matters: accumulate, log the updated totals, then reset; resetting earlier would
        // add zeros to the totals.
        accumulateCallStatistics();

        logStatistics();

        resetCallStatistics();
    }

    public void speakingStart()
    {
        speakStartTime = SystemClock.elapsedRealtime();
        speakCount++;
        isSpeaking = true;
    }

    public void speakingStop()
    {
        // Adds to the call's running speaking time, so several talk bursts in one call add up, for
        // example 1.5 s and 2.0 s give 3.5 s.
        speakTimeS += (Math.abs(SystemClock.elapsedRealtime() - speakStartTime)) / 1000d;
        isSpeaking = false;
    }

    public void listeningStart()
    {
        listenStartTime = SystemClock.elapsedRealtime();
        listenCount++;
        isListening = true;
    }

    public void listeningStop()
    {
        listenTimeS += (Math.abs(SystemClock.elapsedRealtime() - listenStartTime)) / 1000d;
        isListening = false;
    }

    private void logStatistics()
    {
        // Only the running totals are logged, not the figures of the call that just ended.
        MyLog.i(TAG, "groupcall statistics: mTotalCreateCounts=" + totalCreateCounts
                + "; mTotalReceiveCounts=" + totalReceiveCounts
                + "; mTotalSpeakCounts=" + totalSpeakCounts
                + "; mTotalListenCounts=" + totalListenCounts
                + "; mTotalSpeakTimeS=" + decimalFormat.format(totalSpeakTimeS)
                + "s; mTotalLstenTmeS=" + decimalFormat.format(totalListenTimeS)
                + "s; mToalCallTimeS=" + decimalFormat.format(totalCallTimeS) + "s");
    }

}
