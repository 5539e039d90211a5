package lte.trunk.tapp.sdk.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the log lines and of the rotated log file names.
 */
public class LogDateFormat
{
    /**
     * The time stamp of a log line, for example "2024-01-31 13:05:09.123".
     */
    public static String formatYYYYMMDD(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    /**
     * The day of the month, for example "31": a rotated log keeps the day it was rotated on.
     */
    public static String formatDD(Date date)
    {
        return new SimpleDateFormat("dd", Locale.US).format(date);
    }
}
