/*
 * Parcelable holder for an HTTP response: the status code as a string, a header map, a string body
 * and a file path. Its CREATOR always builds a plain HttpResponseInfo and reads status code,
 * headers, body and file path in the order writeToParcel wrote them; no class name is written.
 * HttpUtil reads the status code and headers from it to judge success and to pull the session
 * cookie.
 */
package lte.trunk.tapp.sdk.https.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP响应信息<BR>
 * 
 */
public class HttpResponseInfo implements Parcelable
{
    /** HTTP响应消息头信息 */
    protected Map<String, String> head = new HashMap<String, String>();
    
    /** 消息体 */
    protected String body;
    
    /** 文件路径 */
    protected String filePath;
    
    /** HTTP相应状态 */
    protected String statusCode;
    
    /**
     * 构造函数
     */
    public HttpResponseInfo()
    {
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public static final Creator<HttpResponseInfo> CREATOR =
            new Creator<HttpResponseInfo>()
            {
                @Override
                public HttpResponseInfo createFromParcel(Parcel source)
                {
                    // Always builds the base type, so anything sent through this creator arrives
                    // as HttpResponseInfo with only these four fields.
                    HttpResponseInfo httpResponseInfo = new HttpResponseInfo();
                    httpResponseInfo.readFromParcel(source);
                    return httpResponseInfo;
                }
                
                @Override
                public HttpResponseInfo[] newArray(int size)
                {
                    return new HttpResponseInfo[size];
                }
            };
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is status code, headers, body, file path, and readFromParcel must read in the
        // same order.
        dest.writeString(statusCode);
        dest.writeMap(head);
        dest.writeString(body);
        dest.writeString(filePath);
    }
    
    public void readFromParcel(Parcel source)
    {
        statusCode = source.readString();
        // readHashMap returns a new map that replaces the field. The request side instead merges
        // entries into its existing map.
        head = source.readHashMap(HashMap.class.getClassLoader());
        body = source.readString();
        filePath = source.readString();
    }
    
    /**
     * 获取HTTP状态码
     * 
     * @return HTTP状态码
     */
    public String getStatusCode()
    {
        return statusCode;
    }
    
    /**
     * 设置HTTP状态码
     * 
     * @param url HTTP状态码
     */
    public void setStatusCode(String url)
    {
        // Whatever is passed here is stored as the status code, for example "206", which HttpUtil
        // compares as text.
        statusCode = url;
    }
    
    /**
     * 获取要设置的HEAD值
     * 
     * @return 要设置的HEAD值
     */
    public Map<String, String> getHead()
    {
        return head;
    }
    
    /**
     * 设置HEAD值
     * 
     * @param head HEAD值
     */
    public void setHead(Map<String, String> head)
    {
        // A null map is ignored so head stays non-null for getHeadValue, setHeadValue and
        // toString.
        if (head != null)
        {
            this.head = head;
        }
    }
    
    /**
     * 获取要设置的HEAD值
     * 
     * @param key 键值
     * 
     * @return 获取要设置的HEAD值
     */
    public String getHeadValue(String key)
    {
        return head.get(key);
    }
    
    /**
     * 设置要设置的HEAD值
     * 
     * @param key 键值
     * 
     * @param value 要设置的HEAD值
     */
    public void setHeadValue(String key, String value)
    {
        head.put(key, value);
    }
    
    /**
     * 设置消息体
     * 
     * @param body 消息体
     */
    public void setBody(String body)
    {
        this.body = body;
    }
    
    /**
     * 获取消息体
     * 
     * @return 消息体
     */
    public String getBody()
    {
        return body;
    }
    
    /**
     * 设置文件路径
     * 
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    /**
     * 获取文件路径
     * 
     * @return 文件路径
     */
    public String getFilePath()
    {
        return filePath;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("statusCode=").append(statusCode);
        // Relies on head being non-null, which the null check in setHead preserves.
        builder.append(",head=").append(head.toString());
        builder.append(",body=").append(body);
        builder.append(", filePath=").append(filePath);
        return builder.toString();
    }
    
}
