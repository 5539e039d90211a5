/*
 * Carries one XCAP request (method code, URI, headers, body and content type) across an Android
 * Parcel. The constructor copies the caller's header map into its own ContentValues, and
 * getHeaders builds a new String map from it on each call. writeToParcel and readFromParcel must
 * keep the same field order: method, uri, requestBody, contentType, then headers. CREATOR rebuilds
 * an instance through the private Parcel constructor, which calls readFromParcel.
 */
package lte.trunk.tms.api.cmc.xcap;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类用于传递XCAP请求参数使用
 */
public class IXCAPRequest implements Parcelable
{

    /** Parcelable.Creator 必须，用于解析序列化对象 **/
    public static final Parcelable.Creator<IXCAPRequest> CREATOR = new Parcelable.Creator<IXCAPRequest>()
    {

        @Override
        public IXCAPRequest[] newArray(int size)
        {
            return new IXCAPRequest[size];
        }

        @Override
        public IXCAPRequest createFromParcel(Parcel src)
        {
            // Fields are read back in the order writeToParcel wrote them.
            return new IXCAPRequest(src);
        }
    };

    private int method; // xcap方法

    private String uri; // 请求的uri

    /**
     * Starts as an empty instance so that getHeader and getHeaders work when the constructor got
     * no map; readFromParcel replaces it with the unparcelled one.
     */
    private ContentValues headers = new ContentValues(); // 请求头

    private String requestBody; // 请求体

    private String contentType; // ContentType

    public IXCAPRequest()
    {

    }

    /**
     * @param method xcap方法
     * @param uri 请求的uri
     * @param headers 请求头
     * @param requestBody 请求体
     * @param contentType ContentType
     */
    public IXCAPRequest(int method, String uri, Map<String, String> headers, String requestBody,
            String contentType)
    {
        this.method = method;
        this.uri = uri;
        this.requestBody = requestBody;
        this.contentType = contentType;
        // A null map leaves the request with no headers instead of failing.
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                // Each entry is copied, so later changes to the caller's map do not reach this
                // request.
                this.headers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private IXCAPRequest(Parcel src)
    {
        readFromParcel(src);
    }

    public static Parcelable.Creator<IXCAPRequest> getCreator()
    {
        return CREATOR;
    }

    public int getMethod()
    {
        return method;
    }

    public String getUri()
    {
        return uri;
    }

    public String getHeader(String name)
    {
        // Gives null for a name that was never set; a non-String value would be converted with
        // toString.
        return headers.getAsString(name);
    }

    public String getRequestBody()
    {
        return requestBody;
    }

    public String getContentType()
    {
        return contentType;
    }

    public Map<String, String> getHeaders()
    {
        // 将ContentValues中的value转为String类型
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : headers.valueSet())
        {
            // A null value stays null in the result instead of becoming the text "null".
            String value = entry.getValue() == null ? null : entry.getValue().toString();
            map.put(entry.getKey(), value);
        }
        return map;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(method);
        dest.writeString(uri);
        dest.writeString(requestBody);
        dest.writeString(contentType);
        // Headers go last here and must also be read last in readFromParcel, or every later field
        // would be read from the wrong position.
        dest.writeParcelable(headers, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    protected void readFromParcel(Parcel src)
    {
        method = src.readInt();
        uri = src.readString();
        requestBody = src.readString();
        contentType = src.readString();
        // Uses this class's loader to rebuild the ContentValues written by writeToParcel.
        headers = (ContentValues) src.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String toString()
    {
        // The full body and every header value appear in the output.
        return "IXCAPRequest{" + "method=" + method + ", uri='" + uri + '\'' + ", headers="
                + headers + ", requestBody='" + requestBody + '\'' + ", contentType='"
                + contentType + '\'' + '}';
    }
}
