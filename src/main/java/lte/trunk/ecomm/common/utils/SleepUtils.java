package lte.trunk.ecomm.common.utils;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Sleeps the calling thread; an interrupt ends the sleep early and is logged.
 */
public class SleepUtils
{
    private static final String TAG = "SleepUtils";

    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "sleep interrupted");
        }
    }
}
