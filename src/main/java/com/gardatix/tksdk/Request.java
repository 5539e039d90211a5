/*
 * Builds the envelope that API.http posts, holding the operation name, a fixed timestamp, the
 * device identifier, a fixed verify string and the parameters. toJSONString encrypts and
 * Base64-encodes the parameters, then wraps the whole envelope as text under JsonText.
 */
package com.gardatix.tksdk;

import android.util.Log;

import com.gardatix.tksdk.secret.AES;
import com.gardatix.tksdk.secret.Base64;

import org.json.JSONObject;

public class Request {
    protected String method;
    protected JSONObject content;
    protected String timestamp;
    protected String phone;
    protected String verify;

    public Request(String method,JSONObject content){
        this.method   = method;
        this.content  = content;
        // The timestamp and verify values are fixed literals, not the current time; phone is read
        // once, at construction, through API.getStrIMEI.
        this.timestamp= "1346823722059";
        this.phone    = API.getStrIMEI();
        this.verify   = "YOUR_VERIFY_TOKEN";
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String toJSONString() throws Exception{
        JSONObject req = new JSONObject();
        req.put("method", this.method);
        req.put("timestamp", this.timestamp);
        req.put("phone", this.phone);
        req.put("verify", this.verify);
        // Null content, used by the parameterless calls, is sent as an empty string and skips
        // encryption.
        if ( content == null ) {
            req.put("content", "");
        } else {
            String contentString = content.toString();
            String str = Base64.encodeToString(AES.encrypt(contentString, "AES_KEY_16_BYTES"), 0);//对content对象进行加密打包
            req.put("content", str);
        }

        String s = req.toString();
        Log.e("contentString",req.toString());
        // The envelope text goes inside single quotes, so the server receives it as a string value
        // rather than a nested object.
        return "{'JsonText':'" + s +"'}";
    }
}
