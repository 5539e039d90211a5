/*
 * Turns a Volley response into an XmlPullParser for the listener. parseNetworkResponse runs on
 * Volley's network thread and calls the hooks in this order: status code, each cookie header,
 * Last-Modified, and then the raw body, before it builds the parser. deliverResponse then passes
 * the result to the listener. Subclasses override the empty hooks to take these values.
 */
package lte.trunk.tms.common.volley;

import android.text.TextUtils;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is handed on as an XmlPullParser over the body, with the same hooks
 * as StringXmlRequest.
 */
public class XmlRequest extends Request<XmlPullParser> {

    private final Response.Listener<XmlPullParser> mListener;

    public XmlRequest(int method, String url, Response.Listener<XmlPullParser> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public XmlRequest(String url, Response.Listener<XmlPullParser> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        int retCode = response.statusCode;
        onRetCodeObtained(retCode);
        for (String key : response.headers.keySet()) {
            // Header names are matched by case-sensitive substring, so any name containing
            // Set-Cookie counts. Empty values are skipped.
            if (key.contains("Set-Cookie")) {
                String cookie = response.headers.get(key);
                if (!TextUtils.isEmpty(cookie)) {
                    onCookieObtained(cookie);
                }
            }
        }
        String timeStamp = response.headers.get("Last-Modified");
        if (!TextUtils.isEmpty(timeStamp)) {
            onTimestampObtained(timeStamp);
        }
        // A 304 or 503, or a missing body, ends as success with a null parser and no cache entry.
        // The listener then receives null, and onXmlResponseDataObtained is not called.
        if (retCode == 304 || retCode == 503 || response.data == null) {
            return Response.success(null, null);
        }
        onXmlResponseDataObtained(response.data);
        try {
            // The charset comes from Content-Type, with UTF-8 when none is given. An unsupported
            // charset becomes a ParseError.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            XmlPullParser parser = Xml.newPullParser();
            // The parser is returned unread, positioned before its first event.
            parser.setInput(new StringReader(xml));
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    protected void onRetCodeObtained(int retCode) {
    }

    protected void onCookieObtained(String sessionId) {
    }

    protected void onTimestampObtained(String timestamp) {
    }

    protected void onXmlResponseDataObtained(byte[] data) {
    }
}
