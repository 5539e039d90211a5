/*
 * Turns a flat, one-level JSON-like text into a JsonResponse by splitting on braces and commas
 * rather than doing full JSON parsing. Each piece with a colon after its first character becomes
 * an unquoted key and a raw, trimmed value string. rval and msg_id are then taken out and
 * converted to ints, and every other pair is left in the map handed to the response.
 */
package lte.trunk.tapp.media.json;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * json解析类
 *
 */
public class JsonParser {
    private static final String TAG = "JsonParser";

    private static final String RVAL = "rval";
    private static final String MSG_ID = "msg_id";

    /**
     * parseResponse
     *
     * @param json String
     * @return JsonResponse
     */
    public static JsonResponse parseResponse(final String json) {
        if (null == json) {
            return null;
        }

        Map<String, Object> keyVals = new HashMap<String, Object>(4);
        // Any brace or comma is a separator, even inside quotes. For example,
        // {"msg_id":257,"rval":0} yields the pieces "msg_id":257 and "rval":0, but a quoted value
        // containing a comma is cut at that comma.
        StringTokenizer st = new StringTokenizer(json, "{,}");
        while (st.hasMoreTokens()) {
            String section = st.nextToken();
            int index = section.indexOf(":");
            // Pieces with no colon, or with a colon at position 0, are skipped. Only the first
            // colon splits, so a:b:c gives key a and value b:c.
            if (0 < index) {
                // 只支持","分隔符一层解析，不支持多层
                String key = section.substring(0, index).trim();
                key = deleteDoubleQuotation(key);
                String val = section.substring(index + 1).trim();
                // The value keeps any surrounding quotes, and a repeated key overwrites the
                // earlier value.
                keyVals.put(key, val);
            }
        }

        // Input with no usable key:value piece, such as "{}", gives null rather than an empty
        // response.
        if (keyVals.isEmpty()) {
            return null;
        }

        Object obj = keyVals.remove(RVAL);
        // A missing rval becomes -1, as does an rval that is not an integer.
        int rval = -1;
        if (obj != null) {
            rval = str2int(String.valueOf(obj));
        }

        obj = keyVals.remove(MSG_ID);
        // msg_id is required. Without it the whole text is rejected, even if other keys were
        // found.
        if (null == obj) {
            MediaLog.i(TAG, "parseResponse, MSG_ID null");
            return null;
        }
        int msg_id = str2int(String.valueOf(obj));

        return new JsonResponse(rval, msg_id, keyVals);
    }

    /**
     * deleteDoubleQuotation
     *
     * @param name String
     * @return String
     */
    private static String deleteDoubleQuotation(final String name) {
        // Returns the first run of characters between quote marks. "\"msg_id\"" becomes msg_id,
        // text with no quotes is returned whole, and text made only of quotes is returned
        // unchanged.
        StringTokenizer st = new StringTokenizer(name, "\"");

        if (st.hasMoreTokens()) {
            return st.nextToken();
        }
        return name;
    }

    /**
     * str2int
     *
     * @param str String
     * @return int
     */
    private static int str2int(final String str) {
        try {
            // Any text that is not a plain decimal int, including one with spaces or a fractional
            // part, gives -1, which looks the same as a real -1.
            return Integer.valueOf(str);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
