/*
 * String helpers for media logs: a resolution label from a pixel count and a space-separated
 * rendering of a string list.
 */
package lte.trunk.tapp.media.utils;

import java.util.List;

public class CommonMethods {
    private static final String TAG = "CommonMethods";

    /**
     * 获取格式 "QCIF"/"CIF"/"D1"/"720P"/"1080P"
     */
    public static String convertSizeToFormat(int width, int height) {
        // Thresholds are exclusive lower bounds: 1280x720 gives 921600, not above the first bound,
        // so 720P; a zero or negative product logs an error and keeps CIF.
        int pixelSize = width * height;
        String rtnStr = "CIF";

        if (pixelSize <= 0) {
            MediaLog.e(TAG, "convertSizeToFormat, ERR, w*h <= 0!");
        } else if (pixelSize > 921600) {
            rtnStr = "1080P";
        } else if (pixelSize > 414720) {
            rtnStr = "720P";
        } else if (pixelSize > 101376) {
            rtnStr = "D1";
        } else if (pixelSize > 25344) {
            rtnStr = "CIF";
        } else {
            rtnStr = "QCIF";
        }

        return rtnStr;
    }

    public static String convertListToString(List<String> list) {
        String buffer = "null";
        int index = 0;

        // Null and empty both yield the text null; otherwise [a, b] becomes " a b " with leading
        // and trailing spaces.
        if (list == null || list.isEmpty()) {
            return buffer;
        }

        StringBuilder sb = new StringBuilder(" ");
        while (index < list.size()) {
            sb.append(list.get(index));
            sb.append(" ");
            index++;
        }

        return sb.toString();
    }
}
