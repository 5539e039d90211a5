/*
 * Shared constants for the log package: file names and suffixes, command words, size limits,
 * server paths, and the numeric and one-letter log levels with their defaults. The numeric levels
 * rise with severity (V 0, D 1, I 2, W 3, E 4), so a threshold compare keeps a message whose level
 * is at or above the configured one.
 */
package lte.trunk.tapp.sdk.log;

public class LogConstants {
    public static final String UIClick = "UIClick.log";
    public static final String CMD_UPLOAD_LOG = "Upload";
    public static final String CMD_DELETE_UPLOAD_LOG = "Delete";
    public static final String ENCRYPT_LOG = "_encrypt.log";
    /**
     * Evaluated in int arithmetic as 10485760 bytes, then widened to long.
     */
    public static final long TOTALSIZE = 10 * 1024 * 1024;
    public static final int DefaultMinNum = 3;
    /**
     * 50 * 1024 * 1024 is 52428800 bytes and fits in an int.
     */
    public static final int DefaultLogSize = 50 * 1024 * 1024;
    public static final String URI_POST_CRASH_INFO = "/ueominfo/1.0/crashinfo";
    public static final String URI_UE_REPORT = "/ueReport.jsp";

    public static final String PATH_TAPP = "/TAPP";
    public static final String PATH_LOG = "log";
    public static final String POINT_LOG = ".log";

    public static final String KPINAMEHEAD = "KPI";
    public static final int VLevel = 0;
    public static final int ILevel = 2;
    public static final int DLevel = 1;
    public static final int WLevel = 3;
    public static final int ELevel = 4;

    public static final String Verbose = "V";
    public static final String Info = "I";
    public static final String Debug = "D";
    public static final String Warm = "W";
    public static final String Error = "E";

    public static final String DefaultStringLogLevel = "2";
    /**
     * Equal to ILevel; DefaultStringLogLevel holds the same value as text, so the two must be
     * changed together.
     */
    public static final int DefaultLogLevel = 2;

    public static final int STACKLEVEL = 5;
}
