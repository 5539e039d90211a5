/*
 * Sends SIP log text to a MyLog file under the runtime log path instead of the PrintStream used by
 * Log. Inherited println and printException call the overridden print, so every line passes the
 * level check, the static print switch, and gains a date and a process/thread header.
 */
package lte.trunk.tapp.sip.tools;

import java.util.Date;

import android.os.Process;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * This is the sub-class of Log kit using unified log interface.
 */
public class LogMine extends Log
{

    private String TAG = "SIP";

    private MyLog myLog = null;
    
    private static boolean mPrintSwitchOff = false;

    public LogMine(String filename)
    {
        // Level 0 with no file leaves outStream null, so inherited flush and close do nothing and
        // any verbose of 0 or more passes the check.
        super(null, null, 0, 0);
        myLog = MyLog.newInstance(RuntimeEnv.getLogPath(), filename);
        myLog.setStackLevel(6);
    }

    /**
     * Print log messages.
     * 
     * @param message
     *            messages need print.
     * @param verbose
     *            verbose level.
     * 
     * @return Log object.
     */
    @Override
    public Log print(String message, int verbose)
    {
        // 当且仅当日志级别不小于设定阈值才可以输出
        if (verbose >= verboseLevel) {
            // Unlike Log.print, the message is not masked here; only callers such as
            // printPacketTimestamp or printlnToEncryption mask it first.
            if (myLog != null
                    && message != null && !message.trim().isEmpty()) {
                if(!mPrintSwitchOff){
                    
                // For pid 1234 and tid 1240 the text becomes "(1234|1240), " followed by the
                // message.
                String tempMessage = getLogHeader() + ", " + message;

                myLog.p(TAG, DateFormat.formatYYYYMMDD(new Date()) + " " + tempMessage);
               }
            }
        }
        return this;
    }

    /**
     * get the Log head.
     */
    private String getLogHeader()
    {
        StringBuffer headerBuffer = new StringBuffer();

        headerBuffer.append("(");
        headerBuffer.append(Process.myPid());
        headerBuffer.append("|");
        headerBuffer.append(Process.myTid());
        headerBuffer.append(")");

        return headerBuffer.toString();
    }

    /**
     * set the PrintSwitch.
     */
    public static void setSwitch(boolean printSwitch)
    {
        MyLog.i("LogMine","setSwitch mPrintSwitchOff:"+mPrintSwitchOff);
        // The flag is shared by all instances; true suppresses output, and the value logged above
        // is the one before this change.
        mPrintSwitchOff =  printSwitch;
    }
}
