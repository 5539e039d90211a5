/*
 * Posts runnables to the main thread's Looper through one shared Handler, optionally after a
 * delay.
 */
package lte.trunk.ecomm.common.video.utils;

import android.os.Handler;
import android.os.Looper;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 主线程util
 */
public class UIThreadUtil {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static final String TAG = "UIThreadUtils";

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delayTime) {
        if (runnable == null) {
            MyLog.e(TAG, "runOnUiThread error: runnable is null");
            return;
        }
        long realDelayTime = (delayTime < 0) ? 0 : delayTime;
        // Removing first means posting the same runnable again cancels its pending run and
        // restarts the delay; negative delays become zero.
        UI_HANDLER.removeCallbacks(runnable);
        UI_HANDLER.postDelayed(runnable, realDelayTime);
    }
}
