/*
 * Writes debug-only logcat messages tagged with the calling class and wrapped in a banner naming
 * the caller's method, class and line. Each level method (d, e, i, w, v) returns at once unless
 * the build is a debug build. Otherwise it captures a stack trace, has getMethodMsg store the
 * caller's details in the static fields, and has createLog read those fields to build the text.
 * Because caller details pass through shared static fields, getMethodMsg must run before createLog
 * on every call.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.util.Log;

import com.zendetro.cloud.gsmanagement.BuildConfig;

public class LogUtil {

	/**
	 * These three fields are overwritten on each logging call and read back by createLog;
	 * className, the caller's fully qualified class name, also serves as the log tag.
	 */
	public static String className;//类名
    public static String methodName;//方法名

    public static int lineNum;//行数

    /**
     * Tied to the generated build flag, so release builds get no output from any level method.
     */
    public static final boolean isDEBUG()
    {
        return BuildConfig.DEBUG;
    }

    private static void getMethodMsg(StackTraceElement[] sElements)
    {
        // Index 1 is the caller of d/e/i/w/v, because index 0 is the level method where the
        // Throwable was created; calling this from any other depth would record the wrong frame.
        className =sElements[1].getClassName();
        methodName =sElements[1].getMethodName();
        lineNum =sElements[1].getLineNumber();
    }

    /**
     * 创建日志格式
     * @return 返回日志的字符串
     */
    private static String createLog( String log )
    {
        StringBuffer buffer =new StringBuffer();
        buffer.append(" \n-----------------------LOG START-----------------------\n");
        buffer.append(methodName);
        buffer.append("(");
        buffer.append(className);
        buffer.append(":");
        buffer.append(lineNum);
        buffer.append("):\n");
        buffer.append(log);
        buffer.append("\n-----------------------LOG END-----------------------");
        return buffer.toString();
    }

    public static void d( String log )
    {
        if ( !LogUtil.isDEBUG() )
        {
            return;
        }

        // The Throwable is created here rather than inside getMethodMsg so that the caller sits at
        // index 1 of the trace.
        getMethodMsg(new Throwable().getStackTrace());
        Log.d(className, createLog(log));
    }

    public static void e( String log )
    {
        if ( !LogUtil.isDEBUG() )
        {
            return;
        }
        getMethodMsg(new Throwable().getStackTrace());
        Log.e(className, createLog(log));
    }

    public static void i( String log )
    {
        if ( !LogUtil.isDEBUG() )
        {
            return;
        }
        getMethodMsg(new Throwable().getStackTrace());
        Log.i(className, createLog(log));
    }

    public static void w( String log )
    {
        if ( !LogUtil.isDEBUG() )
        {
            return;
        }

        getMethodMsg(new Throwable().getStackTrace());
        Log.w(className, createLog(log));
    }

    public static void v( String log )
    {
        if ( !LogUtil.isDEBUG() )
        {
            return;
        }

        getMethodMsg(new Throwable().getStackTrace());
        Log.v(className, createLog(log));

    }

}
