/*
 * A Volley string request that sends a caller-chosen content type and text body and passes parts
 * of each response to overridable hooks. parseNetworkResponse calls onRetCodeObtained first, then
 * onCookieObtained and onTimestampObtained when those headers are non-empty, then
 * onHeadersObtained, and only afterwards decides the result. The hooks do nothing here, so
 * subclasses override the ones they need. Status 304 and 503 end as a success without decoding any
 * body.
 */
package lte.trunk.tms.common.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import lte.trunk.tms.api.log.MyLog;

public class XcapRequest extends StringRequest
{
    private static final String TAG = "Volley";

    private String contentType;

    private String requestBody;

    /**
     * The content type is returned unchanged by getBodyContentType, and the body text is encoded
     * only when Volley asks for it.
     */
    public XcapRequest(int method, String url, String pContentType, String pRequestBody,
            Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        this.contentType = pContentType;
        this.requestBody = pRequestBody;
    }

    @Override
    public String getBodyContentType()
    {
        return contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        byte[] result = null;
        if (!TextUtils.isEmpty(requestBody))
        {
            try
            {
                // The charset is whatever getParamsEncoding reports; if it is unsupported, the
                // method returns null and no body is sent.
                result = requestBody.getBytes(getParamsEncoding());
            }
            catch (UnsupportedEncodingException e)
            {
                MyLog.e(TAG, "getBody UnsupportedEncodingException: " +  e.getStackTrace());
            }
            return result;
        }
        else
        {
            // A null or empty body defers to the parent, which builds the body from getParams.
            return super.getBody();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        int retCode = response.statusCode;
        onRetCodeObtained(retCode);
        String cookie = response.headers.get("Set-Cookie");
        if (!TextUtils.isEmpty(cookie))
        {
            onCookieObtained(cookie);
        }
        String lastModifiedTimeStamp = response.headers.get("Last-Modified");
        if (!TextUtils.isEmpty(lastModifiedTimeStamp))
        {
            onTimestampObtained(lastModifiedTimeStamp);
        }
        if (response.headers != null)
        {
            onHeadersObtained(response.headers);
        }
        // 304 and 503 both give a success that carries a null string and a null cache entry, so
        // the listener receives null and nothing is cached.
        if (retCode == 304)
        {
            return Response.success(null, null);
        }
        else if (retCode == 503)
        {
            return Response.success(null, null);
        }
        else
        {
            // Any other status is decoded to a string by StringRequest.
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * To get the retCode from the NetworkResponse.
     *
     * @param retCode
     *         retCode of the response
     */
    protected void onRetCodeObtained(final int retCode)
    {
        return;
    }

    /**
     * To get the cookie from the NetworkResponse.
     *
     * @param cookie
     *         Set-Cookie header of the response
     */
    protected void onCookieObtained(String cookie)
    {
        return;
    }

    /**
     * To get the lastModifiedTimeStamp from the NetworkResponse.
     *
     * @param lastModifiedTimeStamp
     *         Last-Modified header of the response
     */
    protected void onTimestampObtained(String lastModifiedTimeStamp)
    {
        return;
    }

    /**
     * Receives the whole header map, and is called only when that map is non-null.
     */
    protected void onHeadersObtained(Map<String, String> headers)
    {
        return;
    }
}
