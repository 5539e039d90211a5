/*
 * Holds public static debug flags and the methods that gate them. isRelease acts as a master
 * switch: while it is true, every query method returns false. Once it is false, only isDebugLog()
 * and isDebugMonitorResolutionSupport() pass through their matching field.
 */
package lte.trunk.ecomm.common.constants;

public class DebugSwitch
{
    /**
     * Public and non-final, so any caller can change it at runtime, and every query method reads
     * it again on each call.
     */
    public static boolean isRelease = true; /* 发布 true 调试 false */

    /****************************** 调试日志开关 **************************************/
    public static boolean isDebugLog = false;
    /**
     * isDebugMonitorResolutionSupport() returns this value only while isRelease is false.
     */
    public static boolean isDebugMonitorResolutionSupport = false;

    /**
     * Btrunc 工程日志开关
     */
    public static boolean isDebugWorkInBtrunc()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * 媒体参数 在线调节 开关
     */
    public static boolean isDebugParaConsult()
    {
        if (isRelease == true)
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * The field and this method share the name isDebugLog, and Java tells them apart by the call
     * parentheses; with isRelease false this returns the field.
     */
    public static boolean isDebugLog()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return isDebugLog;
        }

    }

    /**
     * Both branches return false, so the result does not depend on isRelease.
     */
    public static boolean isDebugMediaRending()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isDebugMonitorEntry()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isDebugGroup()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    public static boolean isDebugMonitorResolutionSupport()
    {
        if (isRelease)
        {
            return false;
        }
        else
        {
            return isDebugMonitorResolutionSupport;
        }
    }
}
