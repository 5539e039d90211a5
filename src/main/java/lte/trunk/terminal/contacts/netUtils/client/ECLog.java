package lte.trunk.terminal.contacts.netUtils.client;

import android.util.Log;

/**
 * The contacts log, by the name its callers use: the same log as LogUtil (TappContacts.log).
 */
public class ECLog extends LogUtil
{
    private static final String TAG = "ECLog";

    /**
     * Output log with the stack trace of tr, the log level is E
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        e(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /**
     * Output log with the stack trace of tr, the log level is E
     */
    public static void e(String tag, Throwable tr)
    {
        e(tag, Log.getStackTraceString(tr));
    }

    /**
     * Output log without a tag of its own, the log level is I
     */
    public static void i(String msg)
    {
        i(TAG, msg);
    }

    /**
     * Output log without a tag of its own, written at info level
     */
    public static void d(String msg)
    {
        d(TAG, msg);
    }

    /**
     * Output log without a tag of its own, the log level is E
     */
    public static void e(String msg)
    {
        e(TAG, msg);
    }
}
