package lte.trunk.tapp.sip.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * This class is used to print log to a file or standard output.
 */
public class Log
{
    /**
     * Default maximum size of a log file.
     */
    public static final long MAX_LOG_FILE_SIZE = (long)(3 * 1024 * 1024);

    /**
     * Tag for this class's own error reports through MyLog, such as a log file that cannot be
     * opened.
     */
    private static final String TAG = "Log";
 
    /**
     * A counter.
     */
    long mCounter;

    /**
     * Log printing tool.
     */
    PrintStream outStream;

    /**
     * Log tag.
     */
    String logTag;

    /**
     * Verbose level of the log.
     */
    int verboseLevel;

    /**
     * Tag length plus two, or TAG_TIME_STAMP_SIZE when there is no tag. For example, tag "SIP"
     * gives 5.
     */
    int tagSize;
    
    public static final int TAG_TIME_STAMP_SIZE = 23;

    /**
     * Constructor.
     * 
     * @param outStream
     *            Tool of printing log.
     * @param logTag
     *            Tag of log info.
     * @param verboseLevel
     *            Verbose level of this log.
     */
    public Log(PrintStream outStream, String logTag, int verboseLevel)
    {
        // The stream is used as given and no file is opened.
        init(outStream, logTag, verboseLevel, -1);
    }

    public Log(String fileName, String logTag, int verboseLevel)
    {
        PrintStream outstream = null;

        // At level 0 or below init is never called, so every field keeps its default: null stream,
        // null tag, level 0 and tagSize 0. Nothing is ever written.
        if (verboseLevel > 0) {
            try {
                outstream = new PrintStream(new FileOutputStream(fileName));
            } catch (IOException exp) {
                // If the file cannot be opened, outstream stays null. init still runs, so print
                // and flush quietly write nothing instead of failing.
                MyLog.e(TAG, "", exp);
            }

            init(outstream, logTag, verboseLevel, MAX_LOG_FILE_SIZE);
        }
    }

    /**
     * Constructor.
     * 
     * @param fileName
     *            Full path of log file.
     * @param logTag
     *            tag of log info.
     * @param verboseLevel
     *            Verbose level of this log.
     * @param maxSize
     *            Max file size.
     */
    public Log(String fileName, String logTag, int verboseLevel,
            long maxSize)
    {
        PrintStream outstream = null;

        if (verboseLevel > 0) {
            try {
                outstream = new PrintStream(new FileOutputStream(fileName));
            } catch (IOException exp) {
                MyLog.e(TAG, "", exp);
            }

            init(outstream, logTag, verboseLevel, maxSize);
        }
        else {
            // A disabled log has no stream and level 0, so print and flush write nothing.
            init(null, logTag, 0, 0);
        }
    }

    /**
     * Constructor.
     * 
     * @param fileName
     *            Full path of log file.
     * @param logTag
     *            tag of log info.
     * @param verboseLevel
     *            Verbose level of this log.
     * @param maxSize
     *            Max file size.
     * @param append
     *            Whether to append info to log file.
     */
    public Log(String fileName, String logTag,
            int verboseLevel, long maxSize, boolean append)
    {
        PrintStream outstream = null;
        
        if (verboseLevel > 0) {
            try {
                // With append false an existing file is truncated. With true, new lines go after
                // its old content.
                outstream = new PrintStream(new FileOutputStream(fileName, append));
            } catch (IOException exp) {
                MyLog.e(TAG, "", exp);
            }

            init(outstream, logTag, verboseLevel, maxSize);
        }
        else {
            init(null, logTag, 0, 0);
        }
    }

    /**
     * Initialize log parameters.
     * 
     * @param outStream
     *            Tool of printing log.
     * @param logTag
     *            Tag of log info.
     * @param verboseLevel
     *            Verbose level of this log.
     */
    protected void init(PrintStream outStream, String logTag, int verboseLevel,
            long maxSize)
    {
        this.outStream = outStream;
        this.logTag = logTag;
        this.verboseLevel = verboseLevel;

        if (logTag != null) {
            this.tagSize = logTag.length() + 2;
        } else {
            this.tagSize = TAG_TIME_STAMP_SIZE;
        }
        
        // The counter restarts at zero on every init.
        this.mCounter = 0;
    }

    /**
     * Flush out stream.
     * 
     * @return Log object.
     */
    protected Log flush()
    {
        // A disabled log (level 0 or no stream) skips flushing.
        if (verboseLevel > 0 && outStream != null) {
            outStream.flush();
        }

        return this;
    }

    /**
     * Close output stream and wirte file.
     */
    public void close()
    {
        if (outStream != null) {
            outStream.close();
        }
    }

    /**
     * Print exception to log.
     * 
     * @param exp
     *            Exception to be printed.
     * @param verbose
     *            Verbose level of log.
     * 
     * @return Log object.
     */
    public Log printException(Exception exp, int verbose)
    {
        return this.println("Exception: " + ExceptionPrinter.getStackTrace(exp), verbose);
    }

    /**
     * Print exception to log.
     * 
     * @param exp
     *            Exception to be printed.
     * 
     * @return Log object.
     */
    public Log printException(Exception exp)
    {
        // Exceptions default to level 1.
        return printException(exp, 1);
    }

    /**
     * Print information of packet received or sent with timestamp information.
     * 
     * @param proto
     *            Protocol of data parset.
     * @param remoteAddr
     *            Remote network address of packet received or to be sent.
     * @param remotePort
     *            Network port of remote side.
     * @param length
     *            Data length.
     * @param msg
     *            Content of data packet.
     * @param verbose
     *            Verbose level of log.
     * 
     * @return Log object.
     */
    public Log printPacketTimestamp(String proto, String remoteAddr,
                                    int remotePort, int length, String msg,
                                    int verbose)
    {

        // For example, "UDP", 120 and "INVITE" give "UDP (120 bytes): INVITE". A null msg leaves
        // only the prefix.
        String logText = proto + " (" + length + " bytes)";

        if (msg != null) {
            logText += (": " + msg);
        }

        // 增加日志加密
        logText = filterSipLog(logText);

        this.println(logText, verbose);

        return this;
    }

    /**
     * Rules run in order, each on the output of the previous one, so a later pattern sees the
     * masks left by earlier ones.
     */
    private String filterSipLog(String logText)
    {
        // 加密sip账号
        logText = logText.replaceAll("sip:([^0-9]*)([0-9]*)@", "sip:****@");
        // 加密IP
        logText = logText.replaceAll("(\\d+\\.\\d+\\.\\d+\\.\\d+:\\w)\\w*(\\w)", "$1**$2");
        logText = logText.replaceAll("(?<=\\d\\.)\\d{1,3}\\.\\d{1,3}(?=\\.\\d)", "***.***");
        // 加密用户名及密码
        logText = logText.replaceAll("username=\"[0-9a-zA-Z]+(.*)\",", "username=****$1,");
        // Keeps the first and last three word characters, so nonce="abcdef123456" becomes
        // nonce="abc*************456".
        logText = logText.replaceAll("(nonce=\"\\w{3})\\w*(\\w{3})", "$1*************$2");
        logText = logText.replaceAll("(response=\"\\w{3})\\w*(\\w{3})", "$1*************$2");
        // 加密群组标识/用户标识/会话标识/广播组标识/广播区域/源端口/媒体端口号/SP在SDP中分配的LPM媒体流标识/CC在SDP中分配的LPM媒体流标识/
        // 广播域ID/传输模式/A方的地址/B方的地址/SDES码流标识的CNAME /COM标识/电话号码/基站逻辑ID/请求ID/Dialog/TransactionID
        logText = logText.replaceAll("<witen:[0-9a-zA-Z]*>", "<witen:****>");
        logText = logText.replaceAll("o=[0-9a-zA-Z]*", "o=****");
        logText = logText.replaceAll("id1=[0-9a-zA-Z]*", "id1=****");
        logText = logText.replaceAll("transport=[0-9][0-9]", "transport=****");
        logText = logText.replaceAll("rport=[0-9][0-9]", "rport=****");
        logText = logText.replaceAll("m=audio [0-9][0-9][0-9]", "m=audio *****");
        logText = logText.replaceAll("m=video [0-9][0-9][0-9]", "m=video *****");
        logText = logText.replaceAll("a=crypto:[0-9][\\s][\\S]*", "a=crypto:* ***************");
        logText = logText.replaceAll("inline:[\\S]*", "inline:****************************");
        logText = logText.replaceAll("cname:[0-9][0-9]", "cname:****");
        logText = logText.replaceAll("videosource=[0-9][0-9]", "videosource=****");
        logText = logText.replaceAll("tel:[0-9][0-9]", "tel:****");
        logText = logText.replaceAll("cellid=[0-9a-fA-F]*", "cellid=****");
        // 请求ID
        logText = logText.replaceAll("(Call-ID: \\w{3})\\w*(\\w{3})", "$1*************$2");
        // Dialog
        logText = logText.replaceAll("(tag=\\w{3})\\w*(\\w{3})", "$1*************$2");
        // TransactionID
        logText = logText.replaceAll("(<mcpttString>.{3})[^<]+([^<]{3}</)", "$1*************$2");
        logText = logText.replaceAll("Call-Info: <[0-9]*>", "Call-Info: <****>");
        // 加密UUID
        logText = logText.replaceAll("([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-"
                + "([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{12})", "$1-****-****-****-$5");
        logText = logText.replaceAll("(algorithm=)[0-9A-Za-z-]*", "$1****");
        // Target-Dialog
        logText = logText.replaceAll("(Target-Dialog: \\w{3})\\w*(\\w{3})", "$1*************$2");
        // mcptt-access-token
        logText = logText.replaceAll("(<mcptt-access-token>.{3})[^<]+([^<]{3}</)", "$1****$2");
        // mnc/mcc
        logText = logText.replaceAll("(mnc)\\d+", "$1**");
        logText = logText.replaceAll("(mcc)\\d+", "$1**");
        // cmmsg
        logText = logText.replaceAll("cmmsg=(\\S{3})[\\w]*(\\S{3})", "cmmsg=****");
        // XXX-id
        logText = logText.replaceAll("(-id>)[^0-9]*[0-9]*", "$1**");
        return logText;
    }

    /**
     * Print a line of log to output stream.
     * 
     * @param msg
     *            Message to be printed.
     * @param verbose
     *            Verbose level to be set.
     * 
     * @return Log object.
     */
    public Log println(String msg, int verbose)
    {
        // "\r\n" is added before filtering, and every line is flushed at once.
        return this.print(msg + "\r\n", verbose).flush();
    }

    public Log printlnToEncryption(String msg, int verbose)
    {
        // The text is masked here and masked again inside print.
        return this.print(filterSipLog(msg) + "\r\n", verbose).flush();
    }

    /**
     * Print a line of log to output stream.
     * 
     * @param msg
     *            Message to be printed.
     * 
     * @return Log object.
     */
    public Log println(String msg)
    {
        return println(msg, 1);
    }

    /**
     * Output log message to stream with default verbose level set.
     * 
     * @param msg
     *            Message to be output.
     * 
     * @return Log object.
     */
    public Log print(String msg)
    {
        return print(msg, 1);
    }

    /**
     * Print log message to target output stream.
     * 
     * @param msg
     *            Message to be printed.
     * @param verbose
     *            Verbose level of log.
     * 
     * @return Log object.
     */
    public Log print(String msg, int verbose)
    {
        String infoText = msg;
        
        // 增加日志加密
        infoText = filterSipLog(infoText);

        // Writes only when the message level is at least the configured threshold. A level-0 log
        // accepts every non-negative level.
        if (verbose >= verboseLevel) {
            if (logTag != null && outStream != null) {
                outStream.print(DateFormat.formatYYYYMMDD(new Date()) + ", " + logTag + ": " + infoText);
            } else if (outStream != null) {
                // With no tag, blank text is written without a timestamp. For example, println("")
                // writes a bare "\r\n".
                if(infoText == null || infoText.trim().isEmpty())
                {
                    outStream.print(infoText);
                }
                else
                {
                    outStream.print(DateFormat.formatYYYYMMDD(new Date()) + ", " + infoText);
                }
            }
        }

        return this;
    } 
}
