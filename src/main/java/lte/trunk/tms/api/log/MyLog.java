/*
 * Routes every log call to one of three sinks, chosen by the runtime environment type that is read
 * once when the class loads. Types 3, 4 and 6 go to a file logger writing tmscore.log, types 1 and
 * 2 go to TDLog, and any other value goes to android.util.Log. The file logger is built in the
 * static initializer for those types and can be rebuilt by init(). Its directory depends on
 * whether the device is a TD terminal. Each level method writes a message to exactly one sink.
 */
package lte.trunk.tms.api.log;

import android.util.Log;
import android.util.TDLog;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;

/**
 * Log封装，基于开放封装
 */
public class MyLog {
    /**
     * Read once at class load; later changes to the environment type are not seen by this class.
     */
    private static int mRunType = TMSCore.getInstance().getRuntimeEnvType();
    private static final String TAG = "MyLog";
    private static lte.trunk.tapp.sdk.log.MyLog mTmsLog = null;

    static {
        // runtime types 3, 4 and 6 write to the tmscore.log file
        if (3 == mRunType
                || 4 == mRunType
                || 6 == mRunType) {
            // Created only for the types that use it; for every other type it stays null and the
            // level methods never touch it.
            mTmsLog = lte.trunk.tapp.sdk.log.MyLog.newInstance(
                    getLogPath(), "tmscore.log");
            mTmsLog.setStackLevel(6);
        }
    }
  
    /**
     * Replaces the file logger for any run type, for example to pick up a real log path once a
     * context exists; the level methods still use it only for types 3, 4 and 6.
     */
    public static void init() {
        mTmsLog = lte.trunk.tapp.sdk.log.MyLog.newInstance(
                getLogPath(), "tmscore.log");
        mTmsLog.setStackLevel(6);
    }

    private static String getLogPath() {
        // Without a context the path is an empty string, which is passed to the file logger as is.
        if (TMSCore.getInstance().getContext() == null) {
            return "";
        }

        if (TmsUtils.isTDTerminal()) {
            return TmsUtils.getTappDataPath(TMSCore.getInstance()
                    .getContext(), "log");
        } else {
            return TmsUtils.getTAppPublicPath(TMSCore.getInstance()
                    .getContext(), "log");
        }
    }

    /**
     * Every level method repeats the routing shown here; only the level called on each sink
     * differs (ver, inf, dbg, err, war).
     */
    public static void v(String tag, String message) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.ver(tag, message);
                break;
            case 1:
            case 2:
                TDLog.v(tag, message);
                break;
            case 6:
                mTmsLog.ver(tag, message);
                break;
            default:
                Log.v(tag, message);
    
        }
    }
  
    public static void i(String tag, String message) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.inf(tag, message);
                break;
            case 1:
            case 2:
                TDLog.i(tag, message);
                break;
            case 6:
                mTmsLog.inf(tag, message);
                break;
            default:
                Log.i(tag, message);
        }
    }
  
    public static void d(String tag, String message) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.dbg(tag, message);
                break;
            case 1:
            case 2:
                TDLog.d(tag, message);
                break;
            case 6:
                mTmsLog.dbg(tag, message);
                break;
            default:
                Log.d(tag, message);
        }
    }
  
    public static void e(String tag, String message) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.err(tag, message);
                break;
            case 1:
            case 2:
                TDLog.e(tag, message);
                break;
            case 6:
                mTmsLog.err(tag, message);
                break;
            default:
                Log.e(tag, message);
        }
    }
  
    public static void w(String tag, String message) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.war(tag, message);
                break;
            case 1:
            case 2:
                TDLog.w(tag, message);
                break;
            case 6:
                mTmsLog.war(tag, message);
                break;
            default:
                Log.w(tag, message);
        }
    }
  
    public static void w(String tag, String message, Throwable tr) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.war(tag, message, tr);
                break;
            case 1:
            case 2:
                TDLog.w(tag, message, tr);
                break;
            case 6:
                mTmsLog.war(tag, message, tr);
                break;
            default:
                Log.w(tag, message, tr);
        }
    }
  
    public static void e(String tag, String message, Throwable tr) {
        switch (mRunType) {
            case 3:
            case 4:
                mTmsLog.err(tag, message, tr);
                break;
            case 1:
            case 2:
                TDLog.e(tag, message, tr);
                break;
            case 6:
                mTmsLog.err(tag, message, tr);
                break;
            default:
                Log.e(tag, message, tr);
        }
    }

}
