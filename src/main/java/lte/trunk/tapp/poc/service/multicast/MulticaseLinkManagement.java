/*
 * Tracks RTP link status in two copies. The real status changes only through setRtpStatus. The
 * "fake" status also records when a non-zero (bad) status was last set, and it is reset to 0 once
 * the recovery window has passed. isNeedReportAudioNotlistening returns true only while the fake
 * status is non-zero and that bad record is younger than the recovery time.
 * isAllowedReportAudioListening reads the real status. All public methods are synchronized on the
 * instance, so the private accessors run under that lock.
 */
package lte.trunk.tapp.poc.service.multicast;

import android.os.SystemClock;

import lte.trunk.tapp.sdk.log.MyLog;

public class MulticaseLinkManagement {
    private static final String TAG = "MulticaseLinkManagement";

    /**
     * Real status starts at 1 (not good), so audioListening is not allowed until a 0 arrives. Fake
     * status starts at 0, so nothing is reported yet.
     */
    private int realRtpStatus = 1;
    private int fakeRtpStatus = 0;
    /**
     * -1 marks that no bad record exists.
     */
    private long badRecordLastTime = -1;
    private long rtpBadStatusRecoverTime = 0;

    public MulticaseLinkManagement() {
        MyLog.i(TAG, "constructor");
    }

    private int getRealRtpStatus() {
        return realRtpStatus;
    }

    private void setRealRtpStatus(int rtpStatusReal) {
        realRtpStatus = rtpStatusReal;
    }

    private int getFakeRtpStatus() {
        return fakeRtpStatus;
    }

    private void setFakeRtpStatus(int rtpStatusFake) {
        fakeRtpStatus = rtpStatusFake;

        if (0 == fakeRtpStatus){
            setBadRecordLastTime(-1);
        }
        else{
            // Every non-zero status restarts the recovery window, even when the status was already
            // bad.
            setBadRecordLastTime(SystemClock.elapsedRealtime());
        }
    }

    public synchronized void setRtpStatus(int rtpStatus) {
        MyLog.i(TAG, "setRtpStatus, new:" + rtpStatus
                + ", old real:" + getRealRtpStatus() + ", old fake:" + getFakeRtpStatus());

        setRealRtpStatus(rtpStatus);
        setFakeRtpStatus(rtpStatus);
    }

    private long getBadRecordLastTime() {
        return badRecordLastTime;
    }

    private void setBadRecordLastTime(long rtpBadRecordLastTime) {
        badRecordLastTime = rtpBadRecordLastTime;
    }

    private long getRtpBadStatusRecoverTime()
    {
        return rtpBadStatusRecoverTime;
    }

    /**
     * The value is in seconds and is later multiplied by 1000 to compare with elapsedRealtime
     * milliseconds. A value of 0 or less turns audioNotlistening reporting off.
     */
    public synchronized void setRtpBadStatusRecoverTimeS(long rtpBadStatusRecoverTime)
    {
        MyLog.i(TAG, "setRtpBadStatusRecoverTime(s): " + rtpBadStatusRecoverTime);

        this.rtpBadStatusRecoverTime = rtpBadStatusRecoverTime;
    }

    public synchronized boolean isNeedReportAudioNotlistening(){
        //恢复时间间隔为0表示开关为off
        if (getRtpBadStatusRecoverTime() <= 0){
            MyLog.i(TAG, "isNeedReportAudioNotlistening: false, switch off.");
            return false;
        }

        boolean ret = false;
        boolean isTimeout = false;
        //收到正常RTP，不需要上报 audioNotlistening
        if (getFakeRtpStatus() == 0)
        {
            ret = false;
        }
        else
        {
            //如果距离上次坏的记录到现在超过了恢复时间，则不上报 audioNotlistening
            long currentTime = SystemClock.elapsedRealtime();
            // Example with a recovery time of 5: if the bad record is at 100000 ms and now is
            // 103000, then 3000 < 5000 and the result is true. At 106000, 6000 >= 5000, so the
            // record times out.
            if (Math.abs(currentTime - getBadRecordLastTime()) < getRtpBadStatusRecoverTime() * 1000){
                ret = true;
            }
            else {
                //超时后，重置坏的记录为无坏的状态
                ret = false;
                isTimeout = true;
                // This also resets the bad record time to -1 through setFakeRtpStatus. Later calls
                // return false until setRtpStatus brings a new non-zero value. The real status is
                // left unchanged.
                setFakeRtpStatus(0);
            }
        }

        MyLog.i(TAG, "isNeedReportAudioNotlistening: " + ret + ", isTimeout:" + isTimeout);
        return ret;
    }

    /**
     * 返回是否允许继续上报audioListening
     */
    public synchronized boolean isAllowedReportAudioListening() {
        //如果实际状态不好，则不上报audioListening
        return getRealRtpStatus() == 0;
    }
}
