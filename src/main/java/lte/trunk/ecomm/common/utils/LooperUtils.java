/*
 * Lazily creates three named HandlerThreads, one each for operations, time-consuming work and SIP
 * sending, and hands out their Loopers so callers can build Handlers on them. Each getter starts
 * its thread on first use and returns the same Looper after that.
 */
package lte.trunk.ecomm.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 自管理线程Looper管理类
 *
 */
public class LooperUtils {
    private static HandlerThread sOpHandlerThread;
    private static HandlerThread sTimeConsumingThread;
    private static HandlerThread sSipSendThread;

    /**
     * 获取操作线程
     * @return 操作线程
     */
    public static Looper getOpThreadLooper() {
        // The thread is started before getLooper is called, which waits until the thread has
        // prepared its Looper; none of these threads is quit here.
        if (sOpHandlerThread == null) {
            sOpHandlerThread = new HandlerThread("operation thread");
            sOpHandlerThread.start();
        }
        return sOpHandlerThread.getLooper();
    }

    /**
     * 获取耗时线程
     * @return 耗时线程
     */
    public static Looper getTimeConsumingThreadLooper() {
        if (sTimeConsumingThread == null) {
            sTimeConsumingThread = new HandlerThread("time consuming thread");
            sTimeConsumingThread.start();
        }
        return sTimeConsumingThread.getLooper();
    }

    /**
     * 获取SIP发送线程
     * @return SIP发送线程
     */
    public static Looper getSipSendThreadLooper() {
        if (sSipSendThread == null) {
            sSipSendThread = new HandlerThread("sipsned thread");
            sSipSendThread.start();
        }
        return sSipSendThread.getLooper();
    }
}
