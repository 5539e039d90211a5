/*
 * Carries one XCAP response (status code, session id, time stamp, headers and body) across an
 * Android Parcel. The constructor copies the caller's header map into its own ContentValues, and
 * getHeaders converts it back into a new String map on each call. The parcel order is statusCode,
 * sessionId, timeStamp, headers, then body, and writeToParcel and readFromParcel must stay in
 * step. Unlike the request class, headers come before the last String field.
 */
package lte.trunk.tms.api.cmc.xcap;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类用于传递XCAP响应参数，Body字段使用String类型
 */
public class IXCAPResponse implements Parcelable
{

    /** Parcelable.Creator 必须，用于解析序列化对象 **/
    public static final Parcelable.Creator<IXCAPResponse> CREATOR = new Creator<IXCAPResponse>()
    {
        @Override
        public IXCAPResponse createFromParcel(Parcel source)
        {
            // Delegates to the private constructor, which reads fields in the order writeToParcel
            // wrote them.
            return new IXCAPResponse(source);
        }

        @Override
        public IXCAPResponse[] newArray(int size)
        {
            return new IXCAPResponse[size];
        }
    };

    private int statusCode;// 响应状态码

    private String sessionId; // sessionId

    private String timeStamp; // 时间戳

    /**
     * Starts empty so a response built without headers still returns an empty map from getHeaders.
     */
    private ContentValues headers = new ContentValues(); // 响应头

    private String body; // 响应体

    public IXCAPResponse()
    {

    }

    /**
     * @param statusCode 响应状态码
     * @param sessionId sessionId
     * @param timeStamp 时间戳
     * @param headers 响应头
     * @param body 响应体
     */
    public IXCAPResponse(int statusCode, String sessionId, String timeStamp,
            Map<String, String> headers, String body)
    {
        this.statusCode = statusCode;
        this.sessionId = sessionId;
        this.timeStamp = timeStamp;
        this.body = body;
        // A null map leaves the response with no headers.
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                // Copying keeps later changes to the caller's map out of this response.
                this.headers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private IXCAPResponse(Parcel src)
    {
        readFromParcel(src);
    }

    public static Parcelable.Creator<IXCAPResponse> getCreator()
    {
        return CREATOR;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    public String getBody()
    {
        return body;
    }

    public Map<String, String> getHeaders()
    {
        // 将ContentValues中的value转为String类型
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : headers.valueSet())
        {
            // Null values stay null, and any non-String value is turned into text with toString.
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
        dest.writeInt(statusCode);
        dest.writeString(sessionId);
        dest.writeString(timeStamp);
        // Headers are written before body, so readFromParcel has to read the ContentValues before
        // the body string.
        dest.writeParcelable(headers, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(body);
    }

    protected void readFromParcel(Parcel src)
    {
        statusCode = src.readInt();
        sessionId = src.readString();
        timeStamp = src.readString();
        // Reads the ContentValues with this class's loader; swapping this line with the body read
        // would misalign the parcel.
        headers = (ContentValues) src.readParcelable(getClass().getClassLoader());
        body = src.readString();
    }

    @Override
    public String toString()
    {
        // The output includes the whole body and all headers.
        return "IXCAPResponse{" + "statusCode=" + statusCode + ", sessionId='" + sessionId + '\''
                + ", timeStamp='" + timeStamp + '\'' + ", headers=" + headers + ", body='" + body
                + '\'' + '}';
    }
}
