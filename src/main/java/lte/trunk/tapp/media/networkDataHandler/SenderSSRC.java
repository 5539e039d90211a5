/*
 * Tracks the SSRC used for sending. The first value passed to setCurSsrc is kept as the base.
 * updateCurSsrc then steps the current value through a cycle of four values in the base's low
 * byte, counting down when that byte is above 0x80 and up otherwise. Every method that reads or
 * writes the two fields locks the instance, and setCurSsrc must be called before updateCurSsrc for
 * the cycle to be built from a real base.
 */
package lte.trunk.tapp.media.networkDataHandler;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * 用于维护发送的Ssrc
 *
 */
public class SenderSSRC {
    private static final String TAG = "SenderSSRC";

    /**
     * 出现重叠Ssrc使用的起始值
     */
    private long mOriSsrc = -1;

    /**
     * 发送的ssrc
     */
    private long mCurSsrc = -1;

    /**
     * SenderSSRC
     *
     */
    public SenderSSRC() {
        MediaLog.i(TAG, "SenderSSRC");
    }

    /**
     * 获取发送的ssrc
     *
     * @return long
     */
    public synchronized long getCurSsrc() {
        return mCurSsrc;
    }

    /**
     * 发送的ssrc发生变化，将发送ssrc值，更新为最新的ssrc
     *
     * @param ssrc ssrc
     */
    public void setCurSsrc(final long ssrc) {
        MediaLog.i(TAG, "setCurSsrc, ssrc:" + Utils.toSafeText("" + ssrc)
                + ", mOriSsrc:" + Utils.toSafeText("" + getOriSsrc())
                + ", mCurSsrc:" + Utils.toSafeText("" + getCurSsrc()));
        // The lock covers the unset check and both writes, so two first calls cannot each set a
        // different base.
        synchronized (this) {
            // 如果mOriSrrc没有被初始化
            if (0 > mOriSsrc) {
                mOriSsrc = ssrc;
            }

            mCurSsrc = ssrc;
        }
    }

    /**
     * 随着包的发生，ssrc值发生变化，该函数返回变化后的值.
     *
     * @return long
     */
    public synchronized long updateCurSsrc() {
        long ssrcOld = getCurSsrc();
        long ssrcNew = 0L;
        long ssrcOri = getOriSsrc();
        //每次新的ssrc重叠部分以4为基数
        final long range = 4L;

        // Only the low 8 bits of the base and the current value take part in stepping.
        long ssrcOriByteval = getOriSsrc() & 0x000000FF;
        long ssrcByieval = ssrcOld & 0x000000FF;

        if (ssrcOriByteval > 0x80) {
            // Counting down, with base byte 0x90: current 0x90 gives loopLen 1 and new byte 0x8F,
            // then 0x8E, then 0x8D. From 0x8D, (0x90-0x8D+1)%4 is 0, so the value returns to 0x90.
            long loopLen = (ssrcOriByteval - ssrcByieval + 1) % range;
            // The int mask sign-extends to a long, so every bit of the base above its low byte is
            // kept.
            ssrcNew = (ssrcOri & 0xFFFFFF00) | (ssrcOriByteval - loopLen);
        } else {
            // Counting up, with base byte 0x02: current 0x02 gives (2+1-2)%4 = 1 and byte 0x03,
            // then 0x04 and 0x05. From 0x05, (5+1-2)%4 is 0, so the value returns to 0x02.
            long loopLen = (ssrcByieval + 1 - ssrcOriByteval) % range;
            ssrcNew = (ssrcOri & 0xFFFFFF00) | (ssrcOriByteval + loopLen);
        }

        // Any result four or more away from the base is replaced by the base itself, which keeps
        // the cycle within four values.
        if (Math.abs(ssrcNew - ssrcOri) >= range) {
            ssrcNew = ssrcOri;
            MediaLog.i(TAG,
                    "updateCurSsrc, overflow, old: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcOld))
                            + ", new: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcNew))
                            + ", original: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcOri)));
        } else {
            MediaLog.i(TAG,
                    "updateCurSsrc, old: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcOld))
                            + ", new: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcNew))
                            + ", original: 0x"
                            + Utils.toSafeText(Long.toHexString(ssrcOri)));
        }

        // The call re-enters the lock it already holds and only changes the current value, because
        // the base is already set.
        setCurSsrc(ssrcNew);
        return ssrcNew;
    }

    /**
     * 获取发送的重叠Ssrc使用的起始值
     *
     * @return long
     */
    public synchronized long getOriSsrc() {
        return mOriSsrc;
    }
}
