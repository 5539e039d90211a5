package lte.trunk.terminal.contacts.netUtils.client;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Log management class
 *
 */
public class LogUtil 
{
	private static volatile MyLog mMdmLog = null;
    
    private static final Object mMdmLogLock = new Object();  
	/**
	 *  Initialize mMdmLog
	 */
	public static void init()
	{
		// Double-checked locking. The volatile field makes a logger built by one thread visible to
		// the others, and the lock makes sure only one is created.
		if(mMdmLog == null)
		{
			synchronized (mMdmLogLock)
			{                   
                if(mMdmLog == null)
                {
				    mMdmLog = MyLog.newInstance(RuntimeEnv.getLogPath(), "TappContacts.log");
                }
			}
		}
	}
	
	/**
	 * Output a V level log, written at info level
	 */
	public static void v(String tag, String msg)
	{
		// Each method calls init first, so logging works even if init was never called.
		init();
		mMdmLog.inf(tag,msg);
	}
	
	/**
	 * Output a D level log, written at info level
	 */
	public static void d(String tag, String msg)
	{
		init();
		mMdmLog.inf(tag,msg);
	}
	
	/**
	 * Output log, the log level is I
	 */
	public static void i(String tag, String msg)
	{
		init();
		mMdmLog.inf(tag,msg);
	}
	
	/**
	 * Output log, the log level is W
	 */
	public static void w(String tag, String msg)
	{
		init();
		mMdmLog.war(tag,msg);
	}
	
	/**
	 * Output log, the log level is E
	 */
	public static void e(String tag, String msg)
	{
		init();
		mMdmLog.err(tag,msg);
	}
}
