package lte.trunk.tapp.sms.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Helpers for date text and for looking up files by name.
 */
public class DateUitls {

    private final static String TAG = "DateUitls";

    /**
     * <pre>
     * Convert date.
     * </pre>
     *
     * @param ldate
     *            long
     * @return String yyyyMMdd
     */
    public static String convertDate(long ldate) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        Date date = new Date(ldate); //处理毫秒级别的时间戳
        // Uses the device's default time zone. The same instant can therefore fall on a different
        // day on another device; for example, 0 gives 19700101 only in UTC.
        String result = new SimpleDateFormat("yyyyMMdd").format(date);
        return result;
    }

    /**
     * <pre>
     * Find the direct children of a directory whose name equals key_search.
     * </pre>
     *
     * @param file
     *            File
     * @param key_search
     *            String
     * @return List<File>
     */
    public static List<File> findFile(File file, String key_search) {
        List<File> list = new ArrayList<File>();
        // Only the direct children are searched, and a name must match exactly. A plain file, or a
        // directory whose listFiles returns null, gives an empty list.
        if (file.isDirectory()) {
            File[] all_file = file.listFiles();
            if (all_file != null) {
                for (File tempf : all_file) {
                    if (tempf.getName().equals(key_search)) {
                        list.add(tempf);
                    }
                }
            }

        }
        MyLog.i(TAG, "FindFile list size = " + list.size() + "list = " + Utils.toSafeText(list.toString()));
        return list;
    }

}
