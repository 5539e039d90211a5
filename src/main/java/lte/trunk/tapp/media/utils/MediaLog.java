/*
 * Level-based logging that hands every message to a native library: the static block loads
 * medialog and runs its init before any method can log. Each logging method maps to a priority,
 * Android's 2 to 6 for v to e plus 8 and 9 for dd and ddExtra, and all go through println, which
 * drops null tags or messages and otherwise calls println_native on LOG_ID_MAIN. Overloads taking
 * a Throwable append its stack trace after a newline.
 */
package lte.trunk.tapp.media.utils;

import android.util.Log;

public class MediaLog {

    public static final int TYPE_DD_LOG = 0;
    public static final int TYPE_DD_EXTRA_LOG = 1;

    public static final int ASSERT = 7;

    private static final String TAG = "MediaLog";

    /**
     * These buffer IDs follow Android's log buffers; only LOG_ID_MAIN is passed by the methods
     * here.
     */
    private static final int LOG_ID_MAIN = 0;
    private static final int LOG_ID_RADIO = 1;
    private static final int LOG_ID_EVENTS = 2;
    private static final int LOG_ID_SYSTEM = 3;

    /**
     * VERBOSE to ERROR and ASSERT carry android.util.Log's priority numbers; EXPEC and EXTRA lie
     * above that range.
     */
    private static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    private static final int EXPEC = 8;
    private static final int EXTRA = 9;

    static {
        // Loading must precede init, since native methods link only after loadLibrary; if the
        // library is missing the class fails to initialize and every MediaLog call throws.
        System.loadLibrary("medialog");
        init();
    }

    private native static void init();

    private native static int println_native(int bufID, int priority, String tag, String msg);

    private native static void setLogSwitch(int sdkLogSwitch, int medialogSwitch);

    public static void v(String tag, String msg) {
        println(LOG_ID_MAIN, VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        // A null throwable drops the caller's message entirely and logs a warning under MediaLog's
        // own tag instead.
        if (tr == null) {
            e(TAG, "v2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, VERBOSE, tag, tmp);
    }

    public static void d(String tag, String msg) {
        println(LOG_ID_MAIN, DEBUG, tag, msg);

    }

    public static void d(String tag, String msg, Throwable tr) {
        if (tr == null) {
            e(TAG, "d2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, DEBUG, tag, tmp);
    }

    public static void i(String tag, String msg) {
        println(LOG_ID_MAIN, INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (tr == null) {
            e(TAG, "i2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, INFO, tag, tmp);
    }

    public static void w(String tag, String msg) {
        println(LOG_ID_MAIN, WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (tr == null) {
            e(TAG, "w2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, WARN, tag, tmp);
    }

    public static void w(String tag, Throwable tr) {
        if (tr == null) {
            e(TAG, "w3, WARNING: tr is null！");
            return;
        }

        println(LOG_ID_MAIN, WARN, tag, getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        println(LOG_ID_MAIN, ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr == null) {
            // Unlike the other Throwable overloads, a null throwable here is dropped without any
            // warning.
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, ERROR, tag, tmp);
    }

    public static void dd(String tag, String msg) {
        println(LOG_ID_MAIN, EXPEC, tag, msg);
    }

    public static void dd(String tag, String msg, Throwable tr) {
        if (tr == null) {
            e(TAG, "dd2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, EXPEC, tag, tmp);
    }

    public static void ddExtra(String tag, String msg) {
        println(LOG_ID_MAIN, EXTRA, tag, msg);
    }

    public static void ddExtra(String tag, String msg, Throwable tr) {
        if (tr == null) {
            e(TAG, "ddExtra2, WARNING: tr is null！");
            return;
        }

        String tmp = msg + '\n' + getStackTraceString(tr);
        println(LOG_ID_MAIN, EXTRA, tag, tmp);
    }

    /**
     * Utility method for converting a Throwable to a String.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            e(TAG, "getStackTraceString, WARNING: tr is null！");
            return "";
        }

        // Android formats the throwable with its causes, but returns an empty string when an
        // UnknownHostException is in the chain.
        return Log.getStackTraceString(tr);
    }

    private static void println(int bufID, int priority, String tag, String msg) {
        // The warning goes through e with a non-null tag and message, so it cannot come back here
        // a second time.
        if (tag == null || msg == null) {
            e(TAG, "println, WARNING: tag or msg is null！ tag:" + (tag == null ? "NULL" : tag) + "msg:"
                    + (msg == null ? "NULL" : msg));
            return;
        }
        // The native return value is ignored.
        println_native(bufID, priority, tag, msg);
    }

    /**
     * Passes both switch values straight to native code; what they control is decided there.
     */
    public static void setLogSwitchForMedia(int sdkLogSwitch, int medialogSwitch) {
        setLogSwitch(sdkLogSwitch, medialogSwitch);
    }
}
