/*
 * Holds one shared partial wake lock, made on the first acquire, that keeps the CPU running for a
 * call while the screen may go off. The lock is not reference counted, so any number of acquire
 * calls are undone by a single release.
 */
package lte.trunk.ecomm.callservice.basephone.utils;

import android.content.Context;
import android.os.PowerManager;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 唤醒锁工具类
 */
public class WakeLockUtils 
{
    /**
     * Static and shared by all callers; it is null until the first acquireCallLock.
     */
    public static PowerManager.WakeLock wakeLock;
    
    public static final String TAG = "GroupCallLock";
    /**
     * 获取唤醒锁
     */
    public static void acquireCallLock()
    {

        if (null == wakeLock)
        {
            PowerManager pManager = (PowerManager) (RuntimeEnv.appContext.getSystemService(Context.POWER_SERVICE));
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (wakeLock != null)
            {
                wakeLock.setReferenceCounted(false);
            }
        }
        wakeLock.acquire();
        MyLog.i(TAG, "acquire wakeLock");
    }

    /**
     * 释放唤醒锁
     */
    public static void releaseCallLock()
    {
        if (null != wakeLock)
        {
            wakeLock.release();
        }
        MyLog.i(TAG, "release wakeLock");
    }
    
    
}
