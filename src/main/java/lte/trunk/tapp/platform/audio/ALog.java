/*
 * Forwards the audio module's info and error messages, with an optional throwable for errors, to
 * MyLog under whatever tag the caller passes.
 */
package lte.trunk.tapp.platform.audio;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * <p>
 * Log helper of the audio module
 * </p>
 */
public class ALog
{


    private static final String TAG = "AudioLog_";
    
    static final boolean DEBUG_LOG = false;
    
    

    public static void i(final String tag, final String alog)
    {
    	
        MyLog.i(tag, alog);
    }

    public static void e(final String tag, final String alog)
    {
       MyLog.e(tag,alog);
    }
    
    public static void d(final String tag, final String alog)
    {
    }
    
    
    /**
     * The throwable is handed on unchanged so MyLog can log it together with the message.
     */
    public static void e(final String tag, final String alog, final Throwable tr)
    {
       MyLog.e(tag, alog, tr);
    }

    

}
