/*
 * Sends log lines to Android logcat or to a log file. File output goes through a native library
 * when it loaded, or otherwise through a Java PrintWriter that rotates by size. The static
 * v/d/i/w/e methods go through the getInstance singleton, while the instance methods
 * ver/dbg/inf/war/err always use the Java writer of their own instance. The level threshold and
 * the file-output switch are static, so every init call, on any instance, changes them for all
 * callers. An instance writes to a file only after init; until then messages go to logcat.
 */
package lte.trunk.tapp.sdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public final class MyLog {
    private native void cppPrint(String msg);

    private native void initCppLog(String logPath, String logFileName, int logLevel);

    private native void zipCompress(String fileName);

    private static native void setLogCfg(int logLevel, int logMaxSize, int signalMinNum);

    private static native void ziptool(String src, String dst);

    private String mLogFileName;
    private String mLogPath;
    private long mLogSize;
    private Object mLock;
    private PrintWriter mPrintWriter;
    private int mStackLevel;
    private long mTotalSize;
    /**
     * Singleton returned by getInstance; it is created without a path, so it writes to a file only
     * after init.
     */
    private static volatile MyLog mMylog = null;
    private static int sSignalMinNum = 3;
    /**
     * Default is 50 MiB (52428800); setLogConf replaces it and may lower it.
     */
    private static int sLogMaxSize = 50 * 1024 * 1024;
    /**
     * Minimum level printed: 0 verbose, 1 debug, 2 info, 3 warning, 4 error. Any value above 4
     * suppresses every level method, while kpi, k, p and u ignore this field.
     */
    private static int sLogLevel = 2;
    private static boolean sLogLock = true;
    private static boolean sSecurityLock = false;
    private static String sSecurityUrlAddress = null;
    private static boolean flag = false;
    private static boolean sIsPrintFile = false;
    /**
     * Number of MiB that setLogConf takes off any configured maximum above 10 MiB.
     */
    private static int mLogSizeReduce = 3;
    private static final String TAG = "MyLog";
    private static final boolean mUseNative;

    static {
        // mUseNative is fixed once at class load; if any of the three libraries fails to load,
        // every native call is skipped and file output uses the Java writer.
        boolean result = false;
        try {
            System.loadLibrary("log4cpp");
            System.loadLibrary("securec");
            System.loadLibrary("MyLog");
            result = true;
            Log.i(TAG, "load lib success 4.1.658.201912241543");
        } catch (Throwable e) {
            result = false;
            Log.e(TAG, "load log lib fail,native log cannot be used!", e);
        }
        mUseNative = result;
    }

    private MyLog() {
        this.mLogSize = 0;
        // Size limit for the Java writer: 10 MiB (10485760, as counted by print), after which the
        // file is rotated.
        this.mTotalSize = 10485760;
        // Frame index passed to getLogHeader to pick the caller reported in each line.
        this.mStackLevel = 5;
        this.mLock = new Object();
    }

    private MyLog(String logPath, String logName) {
        this.mLogSize = 0;
        this.mTotalSize = 10485760;
        this.mStackLevel = 5;
        this.mLock = new Object();
        // Forces file output on, level 2 and the Java writer (last argument true), so building an
        // instance this way also sets the static level and file switch for every caller.
        init(true, 2, logPath, logName, true);
    }

    public void init(boolean isPrint, int level, String path, String name) {
        init(isPrint, level, path, name, false);
    }

    /**
     * When file output is off or isUseJavaPrintCustomLog is false, the native log is initialized
     * and setLogConf pushes the static settings; the Java writer is opened only if native is
     * missing and file output is on. With file output on and the Java flag set, only the Java
     * writer is opened and setLogConf is not called.
     */
    public void init(boolean isPrint, int level, String path, String name, boolean isUseJavaPrintCustomLog) {
        sIsPrintFile = isPrint;
        sLogLevel = level;
        this.mLogPath = path;
        this.mLogFileName = name;
        String str = TAG;
        Log.i(str, "mLogPath = " + this.mLogPath + ",mLogFileName = " + this.mLogFileName + ",isUseJavaPrintCustomLog = " + isUseJavaPrintCustomLog);
        // With no usable directory the call falls back to info level and logcat only, and no
        // writer is opened.
        if (!initPathAndName()) {
            sLogLevel = 2;
            sIsPrintFile = false;
            return;
        }
        if (!sIsPrintFile || !isUseJavaPrintCustomLog) {
            initNativeLog();
            if (!mUseNative && sIsPrintFile) {
                initPrintWriter();
            }
            setLogConf();
            return;
        }
        initPrintWriter();
    }

    public static MyLog newInstance(String path, String name) {
        return new MyLog(path, name);
    }

    public static MyLog getInstance() {
        if (mMylog == null) {
            synchronized (MyLog.class) {
                if (mMylog == null) {
                    mMylog = new MyLog();
                }
            }
        }
        return mMylog;
    }

    public static void setLogConf() {
        setLogConf(sSignalMinNum, sLogMaxSize, sLogLevel);
    }

    public static void setLogConf(int signalMinNum, int maxLogSize) {
        setLogConf(signalMinNum, maxLogSize, sLogLevel);
    }

    /**
     * Example: maxLogSize 52428800 (50 MiB) is above 10485760, so 3145728 (3 MiB) is taken off and
     * sLogMaxSize becomes 49283072; 10485760 itself stays unchanged.
     */
    public static void setLogConf(int signalMinNum, int maxLogSize, int logLevel) {
        sSignalMinNum = signalMinNum;
        sLogMaxSize = maxLogSize;
        if (sLogMaxSize > 10485760) {
            sLogMaxSize -= mLogSizeReduce * 1024 * 1024;
        }
        sLogLevel = logLevel;
        String str = TAG;
        Log.i(str, "getLogConf,sSignalMinNum = " + sSignalMinNum + ",sLogMaxSize = " + sLogMaxSize + ",sLogLevel = " + sLogLevel);
        // The native side receives the arguments as passed, and only when the library loaded and
        // all three stored values are positive, so level 0 (verbose) never reaches it.
        if (mUseNative && logLevel > 0 && sLogMaxSize > 0 && sSignalMinNum > 0) {
            setLogCfg(logLevel, maxLogSize, signalMinNum);
        }
        setFlag(true);
    }

    /**
     * Fails on an empty path or when the directory neither exists nor can be created; the file
     * name is not checked here.
     */
    private boolean initPathAndName() {
        if (TextUtils.isEmpty(this.mLogPath)) {
            Log.i(TAG, "mLogPath is null");
            return false;
        }
        String str = TAG;
        Log.i(str, "init,mLogFileName:" + this.mLogPath + "/" + this.mLogFileName);
        File file = new File(this.mLogPath);
        if (file.exists() || file.mkdirs()) {
            return true;
        }
        String str2 = TAG;
        Log.i(str2, "mkdirs failed:" + this.mLogPath);
        return false;
    }

    private void initNativeLog() {
        String str;
        // Native logging starts only with a non-empty path and name and a level above 0, so level
        // 0 leaves it uninitialized. The path is passed with a trailing separator.
        if (mUseNative && !TextUtils.isEmpty(this.mLogPath) && !TextUtils.isEmpty(this.mLogFileName) && sLogLevel > 0 && (str = this.mLogPath + File.separator) != null) {
            initCppLog(str, this.mLogFileName, sLogLevel);
        }
    }

    /**
     * Appends to any existing file with auto-flush, and seeds mLogSize with the file's current
     * length so rotation counts what is already on disk. On IOException, mPrintWriter keeps its
     * previous value.
     */
    private void initPrintWriter() {
        try {
            File logfile = new File(this.mLogPath, this.mLogFileName);
            synchronized (MyLog.class) {
                this.mPrintWriter = new PrintWriter(new FileWriter(logfile, true), true);
            }
            synchronized (this) {
                this.mLogSize = logfile.length();
            }
        } catch (IOException e) {
            Log.e(TAG, "mPrintWriter exception:", e);
        }
    }

    /**
     * Each level method prints when sLogLevel is at or below its own level, to the file when
     * sIsPrintFile is set and to logcat otherwise.
     */
    public static void v(String tag, String msg) {
        if (sLogLevel <= 0) {
            if (sIsPrintFile) {
                getInstance().print("V", tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    /**
     * The instance variants skip the native path and format through wPrint on this instance
     * whatever mUseNative is.
     */
    public void ver(String tag, String msg) {
        if (sLogLevel <= 0) {
            if (sIsPrintFile) {
                wPrint("V", tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= 1) {
            if (sIsPrintFile) {
                getInstance().print("D", tag, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public void dbg(String tag, String msg) {
        if (sLogLevel <= 1) {
            if (sIsPrintFile) {
                wPrint("D", tag, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= 2) {
            if (sIsPrintFile) {
                getInstance().print("I", tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public void inf(String tag, String msg) {
        if (sLogLevel <= 2) {
            if (sIsPrintFile) {
                wPrint("I", tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= 3) {
            if (sIsPrintFile) {
                getInstance().print("W", tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    public void war(String tag, String msg) {
        if (sLogLevel <= 3) {
            if (sIsPrintFile) {
                wPrint("W", tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * The stack trace string is appended to the message after a space, since a file line has no
     * separate throwable field.
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= 3) {
            if (sIsPrintFile) {
                getInstance().print("W", tag, msg + " " + Log.getStackTraceString(tr));
            } else {
                Log.w(tag, msg, tr);
            }
        }
    }

    public void war(String tag, String msg, Throwable tr) {
        if (sLogLevel <= 3) {
            if (sIsPrintFile) {
                wPrint("W", tag, msg + " " + Log.getStackTraceString(tr));
            } else {
                Log.w(tag, msg, tr);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= 4) {
            if (sIsPrintFile) {
                getInstance().print("E", tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public void err(String tag, String msg) {
        if (sLogLevel <= 4) {
            if (sIsPrintFile) {
                wPrint("E", tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= 4) {
            if (sIsPrintFile) {
                getInstance().print("E", tag, msg + " " + Log.getStackTraceString(tr));
            } else {
                Log.e(tag, msg, tr);
            }
        }
    }

    public void err(String tag, String msg, Throwable tr) {
        if (sLogLevel <= 4) {
            if (sIsPrintFile) {
                wPrint("E", tag, msg + " " + Log.getStackTraceString(tr));
            } else {
                Log.e(tag, msg, tr);
            }
        }
    }

    private static void setFlag(boolean f) {
        flag = f;
    }

    /**
     * Ignores sLogLevel. With native loaded, the line is sent as "[tag]msg" with no date or caller
     * header. Otherwise it is date-prefixed and written by the singleton's Java writer. Without
     * file output it goes to logcat at error level.
     */
    public static void kpi(String tag, String msg) {
        if (sIsPrintFile) {
            if (mUseNative) {
                String logContent = "[" + tag + "]" + msg;
                if (logContent != null) {
                    getInstance().cppPrint(logContent);
                }
            } else {
                getInstance().print(LogDateFormat.formatYYYYMMDD(new Date()) + " [" + tag + "]" + msg);
            }
        } else {
            Log.e(tag, msg);
        }
    }

    public void k(String tag, String msg) {
        if (sIsPrintFile) {
            print(LogDateFormat.formatYYYYMMDD(new Date()) + " [" + tag + "]" + msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public void p(String tag, String msg) {
        if (sIsPrintFile) {
            print("[" + tag + "]" + msg);
        } else {
            Log.d(tag, msg);
        }
    }

    /**
     * Line format is "<date> [userDN]tag,msg", with no caller header; UILog calls this on its own
     * instance.
     */
    void u(String tag, String msg, String userDN) {
        if (sIsPrintFile) {
            print(LogDateFormat.formatYYYYMMDD(new Date()) + " [" + userDN + "]" + tag + "," + msg);
            return;
        }
        Log.d(tag, msg);
    }

    /**
     * stackLevel indexes the array from getStackTrace(). Adding or removing a wrapper frame
     * between the public method and here shifts which caller is reported; on a shorter stack the
     * outermost frame is reported.
     */
    private String getLogHeader(String head, int stackLevel) {
        StringBuffer buffer = new StringBuffer();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        stackLevel = Math.min(stackLevel, stack.length - 1);
        buffer.append(head);
        buffer.append("[");
        buffer.append(stack[stackLevel].getFileName());
        buffer.append(":");
        buffer.append(stack[stackLevel].getLineNumber());
        buffer.append("](");
        buffer.append(android.os.Process.myPid());
        buffer.append("|");
        buffer.append(android.os.Process.myTid());
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Changing the level shifts which stack frame getLogHeader reports; wPrint adds one to it.
     */
    public void setStackLevel(int level) {
        this.mStackLevel = level;
    }

    /**
     * With native loaded, the line is "<head>[File:line](pid|tid)[tag]msg", for example
     * "I[Foo.java:42](1234|1240)[net]up"; otherwise wPrint formats it for the Java writer.
     */
    private void print(String head, String tag, String msg) {
        if (mUseNative) {
            String logContent = getLogHeader(head, this.mStackLevel) + "[" + tag + "]" + msg;
            if (logContent != null) {
                cppPrint(logContent);
                return;
            }
            return;
        }
        wPrint(head, tag, msg);
    }

    private void wPrint(String head, String tag, String msg) {
        // The +1 accounts for the extra wPrint frame on the stack compared with the native branch
        // of print.
        print(LogDateFormat.formatYYYYMMDD(new Date()) + " " + getLogHeader(head, this.mStackLevel + 1) + "[" + tag + "]" + msg);
    }

    /**
     * Synchronized on this instance. It drops the line silently when no writer is open, such as
     * before init or after destory.
     */
    private synchronized void print(String msg) {
        try {
            if (this.mPrintWriter != null) {
                this.mPrintWriter.println(msg);
                // Counts characters, not bytes, and leaves out the line separator.
                this.mLogSize += (long) msg.length();
                if (this.mLogSize > this.mTotalSize) {
                    // Reset before the rename, so when renaming fails the writer keeps appending
                    // to the same file and counting restarts from 0.
                    this.mLogSize = 0;
                    // Drops the last four characters of the name, e.g. "UIClick.log" becomes
                    // "UIClick_<formatDD result>.log"; a name shorter than four characters throws
                    // here and is caught below.
                    final String rotateName = this.mLogPath + File.separator + this.mLogFileName.substring(0, this.mLogFileName.length() - 4) + "_" + LogDateFormat.formatDD(new Date()) + ".log";
                    File mLog_file = new File(this.mLogPath + File.separator + this.mLogFileName);
                    if (mLog_file.exists() && mLog_file.renameTo(new File(rotateName))) {
                        if (mUseNative) {
                            if (!TextUtils.isEmpty(rotateName)) {
                                zipCompress(rotateName);
                            }
                        } else {
                            // The Java branch gzips on a background thread into "<rotated>.gz" and
                            // then deletes the uncompressed file, so print does not wait for
                            // compression.
                            new Thread() {
                                @Override
                                public void run() {
                                    String dstZipFileName = rotateName + ".gz";
                                    LogFileUtility.compress(rotateName, dstZipFileName);
                                    new File(rotateName).delete();
                                }
                            }.start();
                        }
                        // Closing, recreating the directory and reopening gives a new empty file
                        // under the original name, and initPrintWriter sets mLogSize from its
                        // length.
                        closePrintWriter();
                        initPathAndName();
                        initPrintWriter();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "wPrint exception:", e);
        }
    }

    /**
     * Closes only the singleton's writer; later file writes through it are dropped until init
     * opens a new one.
     */
    public static void destory() {
        getInstance().closePrintWriter();
    }

    /**
     * Locks mLock rather than this, so it does not wait on a print in progress on another thread.
     */
    private void closePrintWriter() {
        Log.i(TAG, "closePrintWriter()");
        synchronized (this.mLock) {
            if (this.mPrintWriter != null) {
                this.mPrintWriter.close();
                this.mPrintWriter = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "finalize()");
        closePrintWriter();
        super.finalize();
    }

    /**
     * The native branch skips empty arguments, while the Java branch passes src and dst to
     * LogFileUtility.compress unchecked.
     */
    public static void ziptool7(String src, String dst) {
        if (mUseNative) {
            if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(dst)) {
                ziptool(src, dst);
            }
        } else {
            LogFileUtility.compress(src, dst);
        }
    }
}
