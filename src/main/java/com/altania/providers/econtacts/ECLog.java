package com.altania.providers.econtacts;

import android.util.Log;

/**
 * The provider log, by the name its callers use: the same log as LogUtil (TappContactsProvider.log).
 */
public class ECLog extends LogUtil
{
    private static final String TAG = "ECLog";

    /**
     * Output log without a tag of its own, the log level is I
     */
    public static void i(String msg)
    {
        i(TAG, msg);
    }

    /**
     * Output log with the stack trace of tr, the log level is E
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        e(tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
