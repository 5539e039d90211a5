/*
 * Process-wide static registry of runtime information. init, run once per process, records the
 * application context, pid, process name, a short display name, this app's package, and a context
 * for the framework package found through ServiceManager. getDataAbsolutePath and getDatabasePath
 * build on that framework context and return null until init has set it. Configuration keys are
 * read lazily from assets/AppConfig.properties through getTAppProperty. The checkPermission pair
 * throws SecurityException for callers from other processes that lack a permission.
 */
package lte.trunk.tapp.sdk.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tms.api.TMSCore;

/**
 * 集中管理运行环境信息类<br>
 */
public final class RuntimeEnv
{
    public static final String PKG_NAME = "lte.trunk.tapp";

    /**
     * Relative path with no leading separator; getDeviceProtectedStoragePath appends its argument
     * directly, which is why it ends with a separator.
     */
    public static final String DEVICE_PROTECTED_STORAGE_PATH = "data/user_de/0/" + PKG_NAME + "/files/";

    public static final String DEVICE_PROTECTED_STORAGE_PATH_OLD = "data/user_de/0/" + PKG_NAME + "/";


    /**
     * 框架ApplicationContext
     */
    public static Context appContext = null;

    /**
     * 当前进程ID
     */
    public static int pid = 0;

    /**
     * 当前进程名称
     */
    public static String procName = null;

    public static String procDisplayName = "tapp";

    public static String myPackageName = null;

    /**
     * Context of the framework package: appContext when this process belongs to that package,
     * otherwise a package context created in init. It stays null if that package was not found.
     */
    public static Context frmContext = null;

    public static String frameworkPackageName = null;

    /**
     * 配置项：是否支持directboot
     */
    public static final String CONFIG_SUPPORT_DIRECTBOOT = "supportDirectboot";

    /**
     * 配置项：公有终端隐私声明
     * 配置样例：privacyStatementName = "PrivacyStatement_gw_vie"
     */
    public static final String CONFIG_PRIVACY_STATEMENT_NAME = "privacyStatementName";

    /**
     * 配置项：是否为公有终端
     * 配置样例：isPublicTerminal=false(默认为false)
     */
    public static final String CONFIG_PUBLIC_TERMINAL = "isPublicTerminal";

    /**
     * 配置项：是否为arcgis定制版
     */
    public static final String CONFIG_SUPPORT_ARCGIS = "isSupportArcGIS";

    /**
     * 配置项: 是否优先使用移动网络
     */
    public static final String CONFIG_MOBILE_NETWORK_PREFERENTIALLY = "mobileNetworkPreferentially";

    /**
     * 配置项: 版本的编译时间
     * 配置样例: versionBuildTime=5-13 15:17
     */
    public static final String CONFIG_VERSION_BUILD_TIME = "versionBuildTime";

    /**
     * TApp外部存储目录路径
     */
    private static String TAPP_PATH = null;

    /**
     * OnekeyLog日志保存目录路径
     */
    private static String ONEKEY_LOG_PAHT = null;

    /**
     * 应用config信息
     */
    private static Properties mTAppConfigProperties = null;

    /**
     * Fixed package name, unlike myPackageName, which init reads from the running application.
     */
    private final static String mPackageName = PKG_NAME;

    /**
     * 日志标识
     */
    private static String TAG = "RuntimeEnv";

    public static String getPackageName()
    {
        return mPackageName;
    }

    public static String getDynamicPackageName()
    {
        return myPackageName;
    }

    /**
     * TD terminals keep logs under the framework context's internal files directory, and other
     * devices under its external files directory. Both branches create the directory.
     */
    public static String getLogPath()
    {
        if (DeviceInfo.isTDTerminal())
        {
            return getDataAbsolutePath("log");
        }
        else
        {
            return getTAppAbsolutePath("log");
        }
    }

    /**
     * The directory is created on every call; the base comes from getTAppPath, which depends on
     * frmContext.
     */
    public static String getTAppAbsolutePath(String relativePath)
    {
        String myPath = getTAppPath() + File.separator + relativePath;
        FileUtility.mkdirs(myPath);
        return myPath;
    }

    public static String getDataAbsolutePath(String relativePath)
    {
        if (frmContext == null)
        {
            return null;
        }
        String myPath = frmContext.getFilesDir() + File.separator + relativePath;
        FileUtility.mkdirs(myPath);
        return myPath;
    }

    /**
     * 初始化运行环境
     *
     * @param context 上下文环境
     * @return 运行环境初始化是否成功
     */
    public static boolean init(Context context)
    {
        // appContext is assigned before the later steps, so once it is set, every further call
        // returns false, even if that earlier call then failed.
        if (appContext != null)
        {
            Log.e(TAG, "RuntimeEnv init fail, is already inited!");
            return false;
        }

        Log.i(TAG, "RuntimeEnv init");

        try
        {
            if (context == null)
            {
                Log.e(TAG, "RuntimeEnv init fail, context is null");
                return false;
            }
            appContext = context.getApplicationContext();
            pid = Process.myPid();

            TMSCore.initInstance(appContext);

            // Finds this process's name by matching pid among the running app processes.
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null == mActivityManager.getRunningAppProcesses())
            {
                Log.e(TAG, "RuntimeEnv init exception, there is no running process.");
                // Returns true here, leaving procName, myPackageName and the framework fields
                // unset.
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
            {
                if (appProcess == null)
                {
                    continue;
                }

                if (appProcess.pid == pid)
                {
                    procName = appProcess.processName;
                }
            }

            myPackageName = context.getApplicationInfo().packageName;

            // For this package's processes the display name is the last segment after splitting on
            // '.' or ':': "lte.trunk.tapp:push" gives "push" and "lte.trunk.tapp" gives "tapp".
            // Other names keep their full form with ':' changed to '.', so "a.b:c" gives "a.b.c".
            if (procName.startsWith(getPackageName()))
            {
                String[] name = procName.split("\\.|:");
                procDisplayName = name[name.length - 1];
            }
            else
            {
                procDisplayName = procName;
                procDisplayName = procDisplayName.replace(":", ".");
            }

            ComponentName comp = ServiceManager.getTAppComponent();
            if (null != comp)
            {
                frameworkPackageName = comp.getPackageName();
                //如果当前是框架进程
                if (myPackageName.equals(frameworkPackageName))
                {
                    frmContext = appContext;
                }
                else
                {
                    try
                    {
                        // CONTEXT_INCLUDE_CODE with CONTEXT_IGNORE_SECURITY loads the framework
                        // package's code into this context. On NameNotFoundException frmContext
                        // stays null and init still returns true.
                        frmContext = context.
                                createPackageContext(frameworkPackageName,
                                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        MyLog.e(TAG, "createPackageContext for framework exception", e);
                    }
                }
            }

            Log.i(TAG, "framework package:" + frameworkPackageName + "; my package:" + myPackageName);
        }
        catch (Exception e)
        {
            // Any other exception during setup makes init return false.
            Log.e(TAG, "RuntimeEnv init exception", e);
            return false;
        }
        return true;
    }

    /**
     * 检查权限
     *
     * @param tag        日志标识
     * @param permission Permission
     * @param fun        调用的方法名
     */
    public static void checkPermission(String tag, String permission, String fun)
    {
        // Uses the context set by init; before init, appContext is null and this call always
        // throws.
        checkPermission(tag, RuntimeEnv.appContext, permission, fun);
    }

    /**
     * 判断调用者是否拥有调用权限，没有则抛出SecurityException
     *
     * @param context 上下文
     */
    public static void checkPermission(String tag, Context context, String permission, String fun)
    {
        // A null context counts as a denial and also throws, with the caller's Binder pid and uid
        // in the message.
        if (null == context)
        {
            String msg = "checkPermission fail,context is null:" + fun + "() from pid = "
                    + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                    + " requires " + permission;
            Log.e(tag, msg);
            throw new SecurityException(msg);
        }

        // The method throws instead of returning a flag, so guarded code runs only for permitted
        // callers.
        if (!checkCallingPermission(context, permission))
        {
            String msg = "Permission Denial:" + fun + "() from pid = "
                    + Binder.getCallingPid() + ", uid = " + Binder.getCallingUid()
                    + " requires " + permission;

            MyLog.e(tag, msg);
            throw new SecurityException(msg);
        }
    }

    /**
     * 判断调用者是否拥有指定权限，同进程调用视为拥有
     *
     * @param context    上下文
     * @param permission Permission String
     * @return boolean
     */
    private static boolean checkCallingPermission(Context context, String permission)
    {
        if (null == context || TextUtils.isEmpty(permission))
        {
            return false;
        }

        // Outside a Binder transaction the calling uid is this process's own, so local calls pass
        // before the permission lookup.
        if (Binder.getCallingUid() == Process.myUid())
        {
            return true;
        }

        // 检查调用方是否被授予该权限
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingPermission(permission))
        {
            return true;
        }

        return false;
    }

    /**
     * 检查当前进程是否具有对应权限
     *
     * @param context    e.g. this
     * @param permission e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @return boolean
     */
    @Deprecated
    public static boolean checkSelfPermission(Context context, String permission)
    {
        // Returns true whenever a context and a non-empty permission are given; it does not query
        // the package manager.
        return !(null == context || TextUtils.isEmpty(permission));
    }

    private static String getTAppPath()
    {
        // The path is cached only once it is non-null, so a missing external files directory is
        // looked up again on the next call.
        if (TAPP_PATH != null)
        {
            return TAPP_PATH;
        }

        if (frmContext != null)
        {
            File f = frmContext.getExternalFilesDir(null);

            if (f != null)
            {
                TAPP_PATH = f.getPath();
            }
        }

        return TAPP_PATH;
    }

    /**
     * Synchronized so that concurrent first calls share one lazy setup. The path is cached even if
     * mkdirs fails; only the failure is logged.
     */
    public static synchronized String getOnekeyLogPath()
    {
        if (ONEKEY_LOG_PAHT != null)
        {
            return ONEKEY_LOG_PAHT;
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/onekeylog";
        File dir = new File(path);
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                Log.e("LS", "failed to make directory:" + "dir" + "=" + "");
            }
        }
        ONEKEY_LOG_PAHT = path;

        return ONEKEY_LOG_PAHT;
    }

    /**
     * 初始化TApp配置信息
     */
    private static void initTAppConfig()
    {
        if (appContext == null)
        {
            Log.i(TAG, "RuntimeEnv.appContext null,pid=" + Process.myPid() + ",tid=" + Process.myTid());
            return;
        }
        InputStream in = null;
        // The Properties object is created before loading, so if the asset cannot be opened or
        // read, the cache stays empty but non-null and getTAppProperty returns defaults without
        // retrying. When appContext is null, the field stays null and the next lookup tries again.
        mTAppConfigProperties = new Properties();
        try
        {
            in = appContext.getResources().getAssets().open(APP_CONFIG_FILE_NAME);
            mTAppConfigProperties.load(in); //这里实际是把xxx.properties文件里面的键值对读到了Properties中
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, ex.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, e.getMessage());
                }
            }
        }
    }
    private static final String APP_CONFIG_FILE_NAME = "AppConfig.properties";
    /**
     * 获取应用配置项(assets/AppConfig.properties)
     *
     * @param name         属性名称
     * @param defaultValue 默认值
     * @return 属性值（未找到则为默认值）
     */
    public static synchronized String getTAppProperty(String name, String defaultValue)
    {
        // The lazy one-time load runs under this method's lock.
        if (mTAppConfigProperties == null)
        {
            initTAppConfig();
        }

        if (mTAppConfigProperties == null)
        {
            Log.w(TAG, "get getTAppProperty fail for " + LogUtils.toSafeText(name));
            return defaultValue;
        }
        // Missing keys fall back to defaultValue: getTAppProperty(CONFIG_PUBLIC_TERMINAL, "false")
        // gives "false" when the file has no isPublicTerminal entry.
        String value = mTAppConfigProperties.getProperty(name, defaultValue);
        return value;
    }

    /**
     * 返回数据库所在路径
     *
     * @param databaseName 数据库名称
     * @return String 数据库所在路径
     */
    public static String getDatabasePath(String databaseName)
    {
        // Database paths follow frmContext, so in other packages' processes they resolve inside
        // the framework package's database directory. The method returns null before init has set
        // frmContext.
        if (frmContext == null)
        {
            return null;
        }

        String path = frmContext.getDatabasePath(databaseName).getPath();
        return path;
    }

    public static String getDeviceProtectedStoragePath(String relativePath)
    {
        // Creates the directory on every call and returns the plain concatenation, so "logs" gives
        // DEVICE_PROTECTED_STORAGE_PATH + "logs".
        FileUtility.mkdirs(DEVICE_PROTECTED_STORAGE_PATH + relativePath);
        return DEVICE_PROTECTED_STORAGE_PATH + relativePath;
    }
}
