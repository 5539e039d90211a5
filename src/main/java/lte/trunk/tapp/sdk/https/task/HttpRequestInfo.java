/*
 * Abstract parcelable description of an HTTP request: URL, header map, string body and a flag for
 * using a shared client. writeToParcel puts the runtime class name first. The shared CREATOR reads
 * that name back, loads the class, creates it through its no-argument constructor and lets its
 * readFromParcel consume the rest. One CREATOR therefore rebuilds a subclass that has a public
 * no-argument constructor. Subclasses extend both parcel methods by calling super first and
 * appending their own fields in matching order.
 */
package lte.trunk.tapp.sdk.https.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * HTTP请求信息<BR>
 * 
 */
public abstract class HttpRequestInfo implements Parcelable
{
    /** 日志标志  */
    private static final String TAG = "HTTP";
    
    /** 请求消息头 */
    protected Map<String, String> head = new HashMap<String, String>();
    
    /** 请求URL */
    protected String url;
    
    /** 消息体 */
    protected String body;
    
    /** 是否使用共享的 HttpsClient */
    protected boolean isShareHttpClient = false;
    
    /**
     * 构造函数
     */
    public HttpRequestInfo()
    {
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * A single creator serves every subclass. On any exception (unknown or null class name, no
     * usable constructor, read error) or a class outside this hierarchy, it logs and returns null
     * instead of throwing.
     */
    public static final Creator<HttpRequestInfo> CREATOR =
            new Creator<HttpRequestInfo>()
            {
                
                @Override
                public HttpRequestInfo createFromParcel(Parcel source)
                {
                    
                    // 先获取真实的类属性，然后再判断是否是子类
                    String className = source.readString();
                    try
                    {
                        // Passing false loads the class without running its static initializers.
                        // The class loader of this type is used to resolve the name.
                        Class<?> clazz = Class.forName(className,
                                false,
                                HttpRequestInfo.class.getClassLoader());
                        // 判断是否是子类
                        if (HttpRequestInfo.class.isAssignableFrom(clazz))
                        {
                            // The assignability check above guards this cast. newInstance needs a
                            // public no-argument constructor, which both subclasses in this
                            // package declare.
                            HttpRequestInfo taskinfo =
                                    (HttpRequestInfo)clazz.newInstance();
                            // The class name was already consumed, so readFromParcel starts at the
                            // url.
                            taskinfo.readFromParcel(source);
                            return taskinfo;
                        }
                        else
                        {
                            MyLog.e(TAG,
                                    className
                                            + " is not a sub class of HttpTaskInfo");
                        }
                    }
                    catch (Exception e)
                    {
                        MyLog.e(TAG, "Create HttpTaskInfo exception", e);
                    }
                    
                    return null;
                }
                
                @Override
                public HttpRequestInfo[] newArray(int size)
                {
                    return new HttpRequestInfo[size];
                }
            };
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The class name must come first, because CREATOR reads it before anything else to pick
        // the concrete type.
        dest.writeString(getClass().getName());
        dest.writeString(url);
        dest.writeMap(head);
        dest.writeString(body);
        // The boolean travels as an int, 1 or 0; readFromParcel treats any non-zero value as true.
        dest.writeInt(isShareHttpClient ? 1 : 0);
    }
    
    public void readFromParcel(Parcel source)
    {
        url = source.readString();
        // Entries are merged into the existing head map rather than replacing it. A fresh instance
        // from CREATOR starts with an empty map, so it ends up holding exactly the sent headers.
        source.readMap(head, ClassLoader.getSystemClassLoader());
        body = source.readString();
        isShareHttpClient = source.readInt() != 0;
    }
    
    /**
     * 设置HTTP URl
     * 
     * @param url HTTP URl
     */
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    /**
     * 获取HTTP URl
     * 
     * @return HTTP URl
     */
    public String getUrl()
    {
        return url;
    }
    
    /**
     * 设置是否使用共享的 HttpsClient
     * 
     * @param isShare 是否使用共享的 HttpsClient
     */
    public void setShareHttpsClient(boolean isShare)
    {
        isShareHttpClient = isShare;
    }
    
    /**
     * 获取是否使用共享的 HttpsClient
     * 
     * @return 是否使用共享的 HttpsClient
     */
    public boolean isShareHttpsClient()
    {
        return isShareHttpClient;
    }
    
    /**
     * 获取要设置的HEAD值
     * 
     * @return 要设置的HEAD值
     */
    public Map<String, String> getHead()
    {
        // Returns the live map, not a copy, so edits through it change this request's headers.
        return head;
    }
    
    /**
     * 设置HEAD值
     * 
     * @param head HEAD值
     */
    public void setHead(Map<String, String> head)
    {
        // A null map is ignored so head never becomes null, which getHeadValue and setHeadValue
        // rely on. A non-null map is kept by reference, so later changes by the caller show up
        // here.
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
        // A repeated key replaces the earlier value. With a HashMap the keys are case-sensitive,
        // so "cookie" and "Cookie" become two separate entries.
        head.put(key, value);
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
     * 设置消息体
     * 
     * @param body 消息体
     */
    public void setBody(String body)
    {
        this.body = body;
    }
}
