/*
 * Keeps a user-action log on its own MyLog instance, created lazily from the configured path and
 * name, with each line tagged by the stored user DN. u writes only while bIsUserPlanOpen is true.
 */
package lte.trunk.tapp.sdk.log;

import android.text.TextUtils;
import android.util.Log;

public class UILog {
    private static final String TAG = "UILog";
    private static volatile MyLog sMyLog = null;
    private static String sUserdn = "none";
    private static String sFilePath = "./";
    private static String sFileName = "UIClick.log";
    private static boolean bIsUserPlanOpen = false;

    /**
     * Path and name are read only on first creation, so setFilePathAndName has no effect
     * afterwards. Creating the instance also sets MyLog's static level to info and turns file
     * output on for all callers.
     */
    public static MyLog getInstance() {
        if (sMyLog == null) {
            synchronized (UILog.class) {
                if (sMyLog == null) {
                    sMyLog = MyLog.newInstance(sFilePath, sFileName);
                }
            }
        }
        return sMyLog;
    }

    public static void u(String tag, String msg) {
        if (bIsUserPlanOpen) {
            getInstance().u(tag, msg, sUserdn);
        }
    }

    /**
     * Each argument is applied only if non-empty, so one can change without the other.
     */
    public static void setFilePathAndName(String filePath, String fileName) {
        if (!TextUtils.isEmpty(filePath)) {
            sFilePath = filePath;
            Log.i(TAG, "filePath is " + filePath);
        } else {
            Log.e(TAG, "filePath null!");
        }
        if (!TextUtils.isEmpty(fileName)) {
            sFileName = fileName;
            Log.i(TAG, "fileName is " + fileName);
            return;
        }
        Log.e(TAG, "fileName null!");
    }

    public static void setLocalUserdn(String userDn) {
        if (!TextUtils.isEmpty(userDn)) {
            sUserdn = userDn;
            Log.i(TAG, "userdn is " + userDn);
            return;
        }
        Log.e(TAG, "userdn null!");
    }
}
