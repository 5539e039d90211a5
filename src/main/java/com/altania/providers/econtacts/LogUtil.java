/*
 * A static logging front that writes to a file named TappContactsProvider.log under
 * RuntimeEnv.getLogPath() through one lazily created MyLog instance. Every level method calls init
 * first, so there is no required setup order.
 */
package com.altania.providers.econtacts;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class LogUtil
{
    /**
     * volatile makes double-checked locking work: another thread never sees a reference to a MyLog
     * that is not fully built.
     */
    private static volatile MyLog mMdmLog;

    private static final Object mMdmLogLock = new Object();

    public static void init()
    {
        if (mMdmLog == null)
        {
            synchronized (mMdmLogLock)
            {
                // This is checked again under the lock so that two threads racing past the first
                // check create only one logger.
                if (mMdmLog == null)
                {
                    mMdmLog = MyLog.newInstance(RuntimeEnv.getLogPath(), "TappContactsProvider.log");
                }
            }
        }
    }

    /**
     * v, d and i all write through inf, so verbose and debug messages land in the file at info
     * level.
     */
    public static void v(String tag, String msg)
    {
        init();
        mMdmLog.inf(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        init();
        mMdmLog.inf(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        init();
        mMdmLog.inf(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        init();
        mMdmLog.war(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        init();
        mMdmLog.err(tag, msg);
    }
}
