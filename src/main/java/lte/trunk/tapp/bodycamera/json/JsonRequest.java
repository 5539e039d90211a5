/*
 * Formats a request for the camera as text: msg_id, then token, then every entry of the argument
 * map in the map's iteration order. Keys are wrapped in single quotes, but values are appended
 * with their own toString, so a String argument appears without quotes unless it already contains
 * them. For example, id 257, token 3 and {type: x} give { 'msg_id': 257, 'token': 3, 'type': x}.
 */
package lte.trunk.tapp.bodycamera.json;

import java.util.Iterator;
import java.util.Map;

public class JsonRequest {
    
    private int msg_id = -1;
    
    private int token = -1;
    
    private Map<String, Object> args = null;
    
    public JsonRequest(int id, int tokn, Map<String, Object> arguments) {
        msg_id = id;
        token = tokn;
        args = arguments;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("{ 'msg_id': ");
        sb.append(msg_id);
        sb.append(", 'token': ");
        sb.append(token);

        if (args != null) {
            Iterator<Map.Entry<String, Object>> itr = args.entrySet().iterator();
        
            while (itr.hasNext()) {
                Map.Entry<String, Object> next = itr.next();
                
                sb.append(", '");
                sb.append(next.getKey());
                sb.append("': ");
                sb.append(next.getValue());
            }
        }
        
        sb.append("}");
        
        return sb.toString();
    }
}
