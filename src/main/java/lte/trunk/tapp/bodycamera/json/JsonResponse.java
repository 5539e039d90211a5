/*
 * Holds the result of JsonParser.parseResponse: the return value, the message id and the remaining
 * key/value pairs. The values are still the raw trimmed text, including any quotes. Typed getters
 * convert that text on demand and return -1 or null instead of throwing. toString prints
 * everything, while toSafeString routes rval and any permission value through Utils.toSafeText
 * first.
 */
package lte.trunk.tapp.bodycamera.json;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.common.Utils;

public class JsonResponse {
    
    /**
     * The rval of a successful reply; getReturnVal gives -1 when the reply had no rval or its rval
     * was not an integer.
     */
    public static final int SUCCESS = 0;
    
    private int rval = -1;
    
    private int msg_id = -1;
    
    private Map<String, Object> args = null;
    
    public JsonResponse(int returnVal, int id, Map<String, Object> arguments) {
        rval = returnVal;
        msg_id = id;
        args = arguments;
    }
    
    public int getReturnVal() {
        return rval;
    }
    
    public int getMsgId() {
        return msg_id;
    }
    
    /**
     * Returns -1 when there is no map, no such key, or text Integer.valueOf rejects. Values are
     * not unquoted first, so 5 written in quotes gives -1 while a bare 5 gives 5.
     */
    public int getIntVal(String key) {
        if (args == null) {
            return -1;
        }
        
        Object val = args.get(key);
        
        if (val == null) {
            return -1;
        }
        
        return str2int(String.valueOf(val));
    }
    
    /**
     * Strips quotes through deleteDoubleQuotation, so a raw value of abc in quotes gives abc; null
     * means the map or the key is absent.
     */
    public String getStringVal(String key) {
        if (args == null) {
            return null;
        }
        
        Object val = args.get(key);
        
        if (val == null) {
            return null;
        }
        
        return deleteDoubleQuotation(String.valueOf(val));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("rval:");
        sb.append(rval);
        sb.append(", msg_id:");
        sb.append(msg_id);
        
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
    
    public String toSafeString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("rval:");
        sb.append(Utils.toSafeText("" + rval));
        sb.append(", msg_id:");
        sb.append(msg_id);
        
        if (args != null) {
            Iterator<Map.Entry<String, Object>> itr = args.entrySet().iterator();
            
            while (itr.hasNext()) {
                Map.Entry<String, Object> next = itr.next();
                
                // Only the permission entry is passed through Utils.toSafeText; every other value
                // is printed as it is, the same as in toString.
                if ("permission".equals(next.getKey())) {
                    sb.append(", ");
                    sb.append(next.getKey());
                    sb.append(": ");
                    sb.append(Utils.toSafeText("" + next.getValue()));
                }
                else {
                    sb.append(", ");
                    sb.append(next.getKey());
                    sb.append(": ");
                    sb.append(next.getValue());
                }
            }
        }
        
        return sb.toString();
    }
    
    private static String deleteDoubleQuotation(String val) {
        StringTokenizer st = new StringTokenizer(val, "\"");
        
        if (st.hasMoreTokens()) {
            return st.nextToken();
        }
        else {
            return val;
        }
    }
    
    /**
     * A -1 result cannot be told apart from a value that really is -1.
     */
    private static int str2int(String str) {
        try {
            return Integer.valueOf(str);
        }
        catch (NumberFormatException exp) {
            return -1;
        }
    }
}
