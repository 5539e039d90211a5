/*
 * Turns a flat JSON reply into a JsonResponse without a full JSON parser. The text is split on
 * braces and commas, each piece with a colon becomes a key/value pair, and rval and msg_id are
 * then pulled out of the map. Nested objects, arrays or commas inside strings are split into
 * separate pieces rather than parsed.
 */
package lte.trunk.tapp.bodycamera.json;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.log.MyLog;

public class JsonParser {

    private static final String RVAL = "rval";
    private static final String MSG_ID = "msg_id";
    private static final String TAG = "JsonParser";
    
    public static JsonResponse parseResponse(String response) {
        if (response == null) {
            return null;
        }
        
        Map<String, Object> keyVals = new HashMap<String, Object>(4);
        
        StringTokenizer st = new StringTokenizer(response, "{,}");
        
        while (st.hasMoreTokens()) {
            String section = st.nextToken();
            
            int index = section.indexOf(":");
            
            // The key must be non-empty and the split is at the first colon, so
            // {"rval":0,"msg_id":257,"x":"a:b"} gives rval 0, msg_id 257 and x with value "a:b",
            // its quotes kept.
            if (index > 0) {
                String key = section.substring(0, index).trim();
                
                key = deleteDoubleQuotation(key);
                
                String val = section.substring(index + 1).trim();
                
                keyVals.put(key, val);
            }
        }

        if (keyVals.isEmpty()) {
            return null;
        }
        
        int rval = -1;
        
        Object val = keyVals.remove(RVAL);
        if (val != null) {
            rval = str2int(String.valueOf(val));
        }
        
        val = keyVals.remove(MSG_ID);
        // A reply without msg_id is rejected with null, while a missing rval just leaves -1.
        if (val == null) {
            MyLog.i(TAG, "parseResponse, MSG_ID null");
            
            return null;
        }
        
        int msg_id = str2int(String.valueOf(val));
        
        return new JsonResponse(rval, msg_id, keyVals);
    }
    
    private static String deleteDoubleQuotation(String val) {
        // Returns the first run of non-quote characters, so "rval" in quotes gives rval; a string
        // made only of quotes comes back unchanged.
        StringTokenizer st = new StringTokenizer(val, "\"");
        
        if (st.hasMoreTokens()) {
            return st.nextToken();
        }
        else {
            return val;
        }
    }
    
    private static int str2int(String str) {
        try {
            return Integer.valueOf(str);
        }
        catch (NumberFormatException exp) {
            return -1;
        }
    }
}
