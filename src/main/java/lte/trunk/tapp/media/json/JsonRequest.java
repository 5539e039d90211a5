/*
 * Holds a message id, a token and an optional argument map, and renders them in toString as
 * brace-wrapped text with single-quoted keys. msg_id and token come first, then each argument in
 * the map's iteration order.
 */
package lte.trunk.tapp.media.json;

import java.util.Iterator;
import java.util.Map;

/**
 * json请求类
 *
 */
public class JsonRequest {
    /**
     * The -1 defaults are always overwritten, because the only constructor sets all three fields.
     */
    private int msg_id = -1;
    private int token = -1;
    private Map<String, Object> args = null;

    /**
     * JsonRequest
     *
     * @param id 消息ID
     * @param requestToken token
     * @param arguments map
     *
     */
    public JsonRequest(final int id, final int requestToken, final Map<String, Object> arguments) {
        msg_id = id;
        token = requestToken;
        args = arguments;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ 'msg_id': ");
        sb.append(msg_id);

        sb.append(", 'token': ");
        sb.append(token);

        // A null map yields only msg_id and token, for example { 'msg_id': 3, 'token': 1}.
        if (args != null) {
            Iterator<Map.Entry<String, Object>> itr = args.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Object> next = itr.next();

                sb.append(", '");
                sb.append(next.getKey());
                sb.append("': ");
                // Values are appended in their string form with no quoting or escaping, so a
                // string argument appears bare.
                sb.append(next.getValue());
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
