package lte.trunk.tapp.sip.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the log lines.
 */
public class DateFormat
{
    /**
     * For example "2024-01-31 13:05:09.123".
     */
    public static String formatYYYYMMDD(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }
}
