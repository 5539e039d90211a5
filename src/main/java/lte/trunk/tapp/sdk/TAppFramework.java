/*
 * Sets up the SDK inside an app process and makes sure the framework service, looked up under the
 * name "tappsvc", is running. initSdk only initialises RuntimeEnv and checks that the framework
 * package and service are present. initApplication also sets up file logging, installs the crash
 * handler and creates the single static instance that start() depends on. start() therefore does
 * nothing but log an error until initApplication has succeeded once. The crash handler's restart
 * callback asks ServiceManager for a restart only when the running package is the framework
 * package itself.
 */
package lte.trunk.tapp.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.log.UILog;
import lte.trunk.tapp.sdk.server.CrashHandler;
import lte.trunk.tapp.sdk.server.ServiceManager;

public class TAppFramework {
    private static final String TAG = "TAppFramework";
    /**
     * Set once by a successful initApplication and never cleared, so a later initApplication call
     * returns false.
     */
    private static TAppFramework sFramework = null;
    private Context mContext = null;
    /**
     * Handed to CrashHandler in initApplication(boolean). After a crash it restarts the service
     * only from the framework's own process; other apps get no restart.
     */
    private CrashHandler.IRestartCallback mRestartor = new CrashHandler.IRestartCallback() {
        public void restart() {
            if (TAppFramework.this.isFramework()) {
                MyLog.i(TAG, "Try to restart TAppFramework in 10 seconds!");
                // The 10 passed here is the delay the log line above reports as seconds.
                ServiceManager.restartTAppService(TAppFramework.this.mContext, 10);
            }

        }
    };

    private TAppFramework(Context context) {
        this.mContext = context;
    }

    /**
     * A false from RuntimeEnv.init only logs a warning and setup goes on. The result is true only
     * when the framework package is known and the service is alive. No instance is created here,
     * so start() still needs initApplication.
     */
    public static boolean initSdk(Context context) {
        if (!RuntimeEnv.init(context)) {
            MyLog.w(TAG, "Application is already inited!");
        }

        if (!checkFrameworkInstalled(context)) {
            MyLog.e(TAG, "TAppFramework isn't installed!");
            return false;
        } else {
            // Unlike startTAppService, this only reports a stopped service and never tries to
            // start it.
            if (!ServiceManager.isAlive("tappsvc")) {
                MyLog.w(TAG, "TAppService isn't start!");
                return false;
            }

            return true;
        }
    }

    public static boolean initApplication(Context context) {
        return initApplication(context, true);
    }

    /**
     * startService is passed on to the instance initialiser, which decides whether the service is
     * started right away.
     */
    public static boolean initApplication(Context context, boolean startService) {
        if (!RuntimeEnv.init(context)) {
            MyLog.w(TAG, "Application is already inited!");
        }

        if (!checkFrameworkInstalled(context)) {
            MyLog.e(TAG, "TAppFramework isn't installed!");
            return false;
        } else if (sFramework != null) {
            MyLog.e(TAG, "Application is already inited!");
            return false;
        } else {
            // File logging is set up before the instance exists, so the start banner and crash
            // handler logs can go to the log file.
            initMylogStaticParam();
            sFramework = new TAppFramework(context);
            sFramework.initApplication(startService);
            return true;
        }
    }

    /**
     * Reads the static field into a local once, so the null check and the call use the same
     * instance.
     */
    public static void start() {
        TAppFramework framework = sFramework;
        if (framework == null) {
            MyLog.e(TAG, "initApplication is need to call first!");
        } else {
            framework.startTAppService();
        }
    }

    /**
     * The context argument is not used; the check rests only on RuntimeEnv having resolved a
     * framework package name.
     */
    private static boolean checkFrameworkInstalled(Context context) {
        return null != RuntimeEnv.frameworkPackageName;
    }

    private void initApplication(boolean start) {
        StringBuffer buffer = new StringBuffer("********** Process Start [");
        buffer.append(RuntimeEnv.procName)
                .append(",pid:")
                .append(RuntimeEnv.pid)
                .append("][")
                .append(VersionUtil.getApkVersionName())
                .append("]************");
        MyLog.i(TAG, buffer.toString());
        // The crash handler is installed before the optional service start, so a crash during that
        // start is already handled.
        CrashHandler.getInstance().init(this.mContext, this.mRestartor);
        if (start) {
            this.startTAppService();
        }

    }

    private void startTAppService() {
        // Starts the service only when it is not alive, so repeated calls are harmless while it
        // runs.
        if (!ServiceManager.isAlive("tappsvc")) {
            MyLog.w(TAG, "TAppService isn't start,try to start now!");
            ServiceManager.startTAppService(this.mContext);
        }

    }

    private boolean isFramework() {
        // A null own package name counts as not being the framework.
        return null == RuntimeEnv.myPackageName ? false : RuntimeEnv.myPackageName.equals(RuntimeEnv.frameworkPackageName);
    }

    private static void initMylogStaticParam() {
        String modulePath = RuntimeEnv.getLogPath();
        String fileName = RuntimeEnv.procDisplayName + ".log";
        int numBack = 2;
        // When there is no app context or the directory cannot be made, neither MyLog nor UILog
        // gets a file path.
        if (null != RuntimeEnv.appContext && createLogDirs(fileName)) {
            MyLog.getInstance().init(true, numBack, modulePath, fileName);
            UILog.setFilePathAndName(modulePath, "UIClick.log");
        }

    }

    /**
     * Runs before MyLog.init in its caller, so it logs through android.util.Log. An empty path
     * gives false, an existing directory gives true, and a failed mkdirs gives false.
     */
    private static boolean createLogDirs(String fileName) {
        String mLogPath = RuntimeEnv.getLogPath();
        if (TextUtils.isEmpty(mLogPath)) {
            Log.i(TAG, "mLogPath is null");
            return false;
        } else {
            Log.i(TAG, "init,mLogFileName:" + mLogPath + "/" + fileName);
            File fDir = new File(mLogPath);
            if (!fDir.exists() && !fDir.mkdirs()) {
                Log.i(TAG, "mkdirs failed:" + mLogPath);
                return false;
            } else {
                return true;
            }
        }
    }
}
