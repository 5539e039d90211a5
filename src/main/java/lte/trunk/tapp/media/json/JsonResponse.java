/*
 * Carries what JsonParser extracted: a return value, a message id and the remaining raw key/value
 * strings. The typed getters read the map and convert on each call, answering -1 or null when the
 * map or key is absent. Two toString variants format the contents for logs. The safe one passes
 * rval and any value stored under the permission key through Utils.toSafeText.
 */
package lte.trunk.tapp.media.json;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * JsonResponse
 *
 */
public class JsonResponse {

    /**
     * Return value meaning success. JsonParser stores -1 when rval is absent or not an integer.
     */
    public static final int SUCCESS = 0;

    private int rval = -1;
    private int msg_id = -1;
    /**
     * May be null. Both getters and both string methods check for that before use.
     */
    private Map<String, Object> args = null;

    /**
     * JsonResponse
     *
     * @param returnVal 返回值
     * @param id 消息ID
     * @param arguments map
     *
     */
    public JsonResponse(final int returnVal, final int id, final Map<String, Object> arguments) {
        rval = returnVal;
        msg_id = id;
        args = arguments;
    }

    /**
     * getReturnVal
     *
     * @return int
     */
    public int getReturnVal() {
        return rval;
    }

    /**
     * getMsgId
     *
     * @return int
     */
    public int getMsgId() {
        return msg_id;
    }

    /**
     * getIntVal
     *
     * @param key 名字
     * @return int
     */
    public int getIntVal(final String key) {
        // Gives -1 for a null map, a missing key or a value that does not parse, so a stored -1
        // cannot be told apart from these cases.
        if (args == null) {
            return -1;
        }
        Object val = args.get(key);
        if (val == null) {
            return -1;
        }
        // Stored values are raw strings, so "42" gives 42, but a quoted value such as "\"42\""
        // gives -1 because quotes are not removed here.
        return str2int(String.valueOf(val));
    }

    /**
     * getStringVal
     *
     * @param key 名字
     * @return String
     */
    public String getStringVal(final String key) {
        if (args == null) {
            return null;
        }
        Object val = args.get(key);
        if (val == null) {
            return null;
        }
        // Strips quotes on read: a stored "\"abc\"" returns abc. The parser has already cut any
        // value at its first comma or brace.
        return deleteDoubleQuotation(String.valueOf(val));
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("rval:");
        sb.append(rval);

        sb.append(", msg_id:");
        sb.append(msg_id);

        // Unlike JsonRequest, the output has no braces and no quotes around keys, for example
        // rval:0, msg_id:257, type:1.
        if (args != null) {
            Iterator<Map.Entry<String, Object>> itr = args.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> next = itr.next();

                sb.append(", ");
                sb.append(next.getKey());
                sb.append(": ");
                sb.append(next.getValue());
            }
        }

        return sb.toString();
    }

    /**
     * toSafeString
     *
     * @return String
     */
    public String toSafeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("rval:");
        // rval is masked but msg_id is left in plain text.
        sb.append(Utils.toSafeText(rval + ""));

        sb.append(", msg_id:");
        sb.append(msg_id);

        if (args != null) {
            Iterator<Map.Entry<String, Object>> itr = args.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> next = itr.next();

                // Only the exact key permission is masked. Every other value is printed as stored.
                if ("permission".equals(next.getKey())) {
                    sb.append(", ");
                    sb.append(next.getKey());
                    sb.append(": ");
                    sb.append(Utils.toSafeText(next.getValue() + ""));
                } else {
                    sb.append(", ");
                    sb.append(next.getKey());
                    sb.append(": ");
                    sb.append(next.getValue());
                }
            }
        }

        return sb.toString();
    }

    /**
     * deleteDoubleQuotation
     *
     * @param name String
     * @return String
     */
    private static String deleteDoubleQuotation(final String name) {
        // Same quote stripping as in JsonParser: it returns the first run of characters between
        // quote marks, or the input itself if there is none.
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
        // Non-numeric or quoted text gives -1.
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
