/*
 * Extends Volley's string request so that subclasses can inspect raw HTTP details before the body
 * is decoded. The status code, cookies, Last-Modified, Location and body bytes each go to an
 * overridable hook that does nothing by default. parseNetworkResponse calls the hooks in that
 * order. It then ends redirect, not-modified and 503 replies with an empty success, and only
 * otherwise hands the response to the inherited string parsing.
 */
package lte.trunk.tms.common.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class StringXmlRequest extends StringRequest {

    /** The sessionId * */
    private String sessionId;

    /** The httpCode * */
    private int statusCode;

    /** The timeStamp * */
    private String timeStamp;

    public StringXmlRequest(int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringXmlRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        int retCode = response.statusCode;
        onRetCodeObtained(retCode);
        String cookie;
        // Every header whose key contains "Set-Cookie" as a case-sensitive substring fires
        // onCookieObtained with its value; empty values are skipped.
        for (String key : response.headers.keySet()) {
            if (key.contains("Set-Cookie")) {
                cookie = response.headers.get(key);
                if (!TextUtils.isEmpty(cookie)) {
                    onCookieObtained(cookie);
                }
            }
        }
        String timeStamp = response.headers.get("Last-Modified");
        if (!TextUtils.isEmpty(timeStamp)) {
            onTimestampObtained(timeStamp);
        }
        String url = response.headers.get("Location");
        if (!TextUtils.isEmpty(url)) {
            onRedirectUrlObtained(url);
        }
        // For 301, 302 and 304 the body hook is never called, and the listener receives a null
        // string with no cache entry; 503 is handled the same way.
        if (retCode == 304
                || retCode == 301
                || retCode == 302) {
            return Response.success(null, null);
        }
        if (retCode == 503) {
            return Response.success(null, null);
        }
        onXmlResponseDataObtained(response.data);

        return super.parseNetworkResponse(response);
    }

    /**
     * The hooks run inside parseNetworkResponse, on Volley's network thread rather than the main
     * thread.
     */
    protected void onRetCodeObtained(int retCode) {

    }

    protected void onCookieObtained(String sessionId) {

    }

    protected void onTimestampObtained(String timestamp) {

    }

    protected void onXmlResponseDataObtained(byte[] data) {

    }

    protected void onRedirectUrlObtained(String newUrl) {

    }
}
