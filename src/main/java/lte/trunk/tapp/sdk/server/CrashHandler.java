/*
 * Installs itself as the process-wide handler for uncaught exceptions. When one arrives, it
 * records the app version and the fields declared on Build into the shared infos map, appends a
 * report with that map and the stack traces to a per-process crash file, logs the exception, and
 * calls the optional restart callback. It then kills its own process after a 3-second pause. init
 * must run first: it stores the context and callback and keeps the previous default handler, which
 * is used only when the throwable is null. The infos map persists across calls, so later reports
 * reuse and overwrite the same keys.
 */
package lte.trunk.tapp.sdk.server;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.LogManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDApi;

/**
 * 未捕获异常处理器<br>
 * 1.收集设备及应用版本信息<br>
 * 2.将异常堆栈保存到文件中做备份<br>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    
    /**
     * Prefix that saveCrashInfoForLogService adds to Build.VERSION.RELEASE when the release string
     * does not already contain it.
     */
    public static final String ANDROID = "Android";
    
    public static final String TAG = "CrashHandler";
    
    /** 获取应用的主进程名 */
    public static final String MAIN_PROCESS = RuntimeEnv.getPackageName();
    
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    
    /** 实例 */
    private static CrashHandler sInstance = new CrashHandler();
    
    /**
     * Optional callback run by handleException after the report is written; when it is null no
     * restart is requested, and the process is still killed.
     */
    private IRestartCallback mRestartor = null;
    
    /**
     * Context from init, used by collectDeviceInfo to look up this package's info; it stays null
     * until init runs.
     */
    private Context mContext;
    
    //用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();
    
    /**
     * Formats the report time as year-month-day hour:minute:second in 24-hour form, using the
     * default locale.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    
    /**
     * 构造方法
     */
    private CrashHandler()
    {
    }
    
    /**
     * 取单例
     */
    public static CrashHandler getInstance()
    {
        // The instance is created eagerly when the class loads, so every caller gets the same
        // handler and the same infos map.
        return sInstance;
    }
    
    /**
     * 初始化
     * @param ctx 上下文
     * @param restartor 回调
     */
    public void init(Context ctx, IRestartCallback restartor)
    {
        // Calling init again replaces the context and callback and re-reads the default handler,
        // which by then is this instance.
        mContext = ctx;
        mRestartor = restartor;
        
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * 当UncaughtException发生时回调
     * @param thread 异常发生时的线程
     * @param ex 异常实体
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // handleException returns false only for a null throwable, and only then does a saved
        // default handler take over. Every other case, including a null throwable with no saved
        // handler, falls to the else branch and ends the process.
        if (!handleException(thread, ex) && mDefaultHandler != null)// 如果用户没有处理则让系统默认的异常处理器来处理
        {
            mDefaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            try
            {
                // Waits 3000 ms, so work started in handleException, such as the restart callback,
                // has that long before the kill; an interrupt is only logged and the kill still
                // follows.
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                MyLog.e(TAG, "error : ",e);
            }

            // killProcess ends this process by its own pid; System.exit(1) is reached only if that
            // call returns.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
    
    /**
     * 自定义错误处理,收集错误信息并保存到文件.
     * @param ex 异常实体
     * @return true：如果处理了该异常，否则返回false
     */
    private boolean handleException(Thread thread, Throwable ex)
    {
        if (ex == null)
        {
            return false;
        }
        
        // 收集设备参数信息
        collectDeviceInfo(mContext);
        
        //保存到文件中做备份
        saveCrashInfo2File(ex);
        
        // Logs the process name and the crashing thread's name and id, e.g.
        // proc[X],thread[worker,12], with the throwable attached.
        MyLog.e(TAG,
                new StringBuffer("UncaughtException in proc[").append(RuntimeEnv.procName)
                        .append("],thread[")
                        .append(thread.getName())
                        .append(",")
                        .append(thread.getId())
                        .append("]")
                        .toString(),
                ex);
        
        // The callback runs on the thread that called uncaughtException, before the pause and the
        // kill.
        if (mRestartor != null)
        {
            mRestartor.restart();
        }
        
        return true;
    }
    
    /**
     * 收集设备参数信息
     * @param ctx 上下文
     */
    private void collectDeviceInfo(Context ctx)
    {
        try
        {
            // Reads this package's versionName and versionCode; a missing package is logged, and
            // the Build scan below still runs.
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                // A null versionName is stored as the text null, so the map holds no null values
                // for this key.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = "" + pi.versionCode;
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            MyLog.e(TAG, "an error occured when collect package info", e);
        }
        
        // Each field declared on Build is read statically and stored under its own name. For
        // example, MODEL maps to the device model string, which saveCrashInfoForLogService later
        // looks up.
        Field[] fields = Build.class.getDeclaredFields();// 反射获取Build类的字段
        // The try wraps the whole loop, so one IllegalAccessException ends the scan and keeps only
        // the fields read before it.
        try
        {
            for (Field field : fields)
            {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                MyLog.d(TAG, field.getName() + " : " + field.get(null));
            }
        }
        catch (IllegalAccessException e)
        {
            MyLog.e(TAG, "RuntimeException when collect crash info", e);
        }
    }
    
    /**
     * 保存错误信息到文件中
     * @param ex 错误异常
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(Throwable ex)
    {
        // Report layout: a banner with the process display name, the date line, pid and current
        // thread, one key=value line per infos entry in HashMap order, then the stack traces.
        StringBuffer sb = new StringBuffer();
        sb.append("++++++++++++++ ");
        sb.append(RuntimeEnv.procDisplayName);
        sb.append(" crash ++++++++++++++\n");
        String time = formatter.format(new Date());
        sb.append("DateTime");
        sb.append(time);
        sb.append("\n");
        sb.append("PID:");
        sb.append(RuntimeEnv.pid);
        sb.append(",TID:");
        // When the runtime invokes the handler, the current thread is the one that threw, so these
        // ids describe the crashing thread.
        sb.append(Thread.currentThread().getId());
        sb.append(",ThreadName:");
        sb.append(Thread.currentThread().getName());
        sb.append("\n");
        for (Map.Entry<String, String> entry : infos.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        
        Writer sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the throwable's trace, then walks getCause() and prints each cause's trace after
        // it.
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        
        // Closing the PrintWriter flushes it, so the StringWriter holds the full text when it is
        // read.
        pw.close();
        String result = sw.toString();
        sb.append(result);
        String fileName = null;
        FileOutputStream fos = null;
        try
        {
            // One file per process display name, e.g. crash-phone.log in the crash directory under
            // the log path. The name is set before any I/O, so it is returned even when writing
            // fails.
            fileName = "crash-" + RuntimeEnv.procDisplayName + ".log";
            
            //生成文件
            String filePath = RuntimeEnv.getLogPath() + "/crash/";
            FileUtility.mkdirs(filePath);
            // Append mode: each crash of the process adds a report after the earlier ones.
            fos = new FileOutputStream(filePath + fileName, true);
            fos.write(sb.toString().getBytes(Charset.defaultCharset()));
            
        }
        catch (FileNotFoundException fnfe)
        {
            // Write failures are only logged, and crash handling continues.
            MyLog.e(TAG, "FileNotFoundException in saveCrashInfo2File", fnfe);
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, "IOException in saveCrashInfo2File", ioe);
        }
        finally
        {
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "saveCrashInfo2File exception", e);
                }
            }
        }
        
        // handleException does not use this return value.
        return fileName;
    }
    
    /**
     * 保存错误信息到日志服务使用的文件中
     * @param ex 错误异常
     * @return 返回文件名称,日志开关关闭时返回null
     */
    private String saveCrashInfoForLogService(Throwable ex)
    {
        // Picks the upload switch source: the terminal API on devices that DeviceInfo reports as
        // TD terminals, LogManager otherwise. When the switch is off, no file is written and null
        // is returned.
        boolean logSwitch = false;
        if (DeviceInfo.isTDTerminal())
        {
            logSwitch = TDApi.getSystemLogUploadLock(RuntimeEnv.appContext);
        }
        else
        {
            logSwitch = LogManager.getLogUploadSwitch();
        }
        MyLog.e(TAG, "logSwitch:" + logSwitch);
        //开关为关闭时，不记录错误信息
        if (!logSwitch)
        {
            MyLog.e(TAG, "crash not need record,because log switch is not open");
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        // The model comes from the MODEL entry that collectDeviceInfo put in infos; if that scan
        // has not run, it stays empty.
        String ueModel = "";
        for (Map.Entry<String, String> entry : infos.entrySet())
        {
            if("MODEL".equals(entry.getKey())){
                ueModel = entry.getValue();
                break;
            }
            
        }
        
        // Both keys are turned into data URIs and read below, with an empty string as the default
        // when no value is stored.
        String appVersionUrl = DataManager.getUriFor("storedata", "VERSION_NUM"); //应用版本号标识
        String patformVersionUrl = DataManager.getUriFor("runtime", "KEY_EAPP_VER"); //平台版本号标识
        
        String androidVersion = Build.VERSION.RELEASE; //安卓版本号信息
        // Adds the prefix only when it is absent, e.g. release 10 becomes Android 10.
        if (!androidVersion.contains(ANDROID))
        {
            androidVersion = ANDROID + " " + androidVersion;
        }
        
        // Each line is key=value. TimeStamp is in epoch milliseconds, and the stack traces start
        // on the LogInfo= line.
        sb.append("TimeStamp=");//日志产生的时间戳
        sb.append(System.currentTimeMillis());
        sb.append("\n");
        
        sb.append("AppVersion=");
        sb.append(DataManager.getDefaultManager().getString(appVersionUrl, ""));//应用版本号
        sb.append("\n");
        
        sb.append("PlatformVersion=");
        sb.append(DataManager.getDefaultManager().getString(patformVersionUrl, "")); //平台版本号
        sb.append("\n");
        
        sb.append("AndroidVersion=");
        sb.append(androidVersion);
        sb.append("\n");
        
        sb.append("UeInfo=");
        sb.append(ueModel);
        sb.append("\n");
        
        Writer sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        
        pw.close();
        String result = sw.toString();
        sb.append("LogInfo=" + result);
        sb.append("\n");
        
        // Fixed name, not tied to the process, opened in append mode below, so reports from every
        // process that writes here accumulate in one file.
        String fileName = "crashInfo.log";
        FileOutputStream fos = null;
        try
        {
            
            //生成文件
            String filePath = RuntimeEnv.getLogPath() + "/crash/";
            FileUtility.mkdirs(filePath);
            fos = new FileOutputStream(filePath + fileName, true);
            fos.write(sb.toString().getBytes(Charset.defaultCharset()));
            
        }
        catch (FileNotFoundException fnfe)
        {
            MyLog.e(TAG, "FileNotFoundException in saveCrashInfo2File", fnfe);
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, "IOException in saveCrashInfo2File", ioe);
        }
        finally
        {
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "saveCrashInfo2File exception", e);
                }
            }
        }
        return fileName;
    }
    
    /**
     * 是否是主进程
     * @return true:是，否则false
     */
    @SuppressWarnings("unused")
    private boolean checkMainProcess()
    {
        // Finds the running process whose pid equals this one and compares its name with
        // MAIN_PROCESS; returns false when no entry matches.
        ActivityManager activityManager =
            (ActivityManager) RuntimeEnv.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess != null)
            {
                if (appProcess.pid == Process.myPid())
                {
                    MyLog.i(TAG, "appProcess.processName:" + appProcess.processName);
                    if (MAIN_PROCESS.equals(appProcess.processName))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 重启回调
     */
    public interface IRestartCallback
    {
        /**
         * Called from handleException on the crashing thread, after the crash report has been
         * written and logged.
         */
        void restart();
    }
}
