/*
 * Carries a message id, a text description and a payload between processes through Parcel.
 * writeToParcel and readFromParcel must keep the same order: id, description, then the payload as
 * a typed value. CREATOR rebuilds instances through the Parcel constructor.
 */
package lte.trunk.tapp.sdk.server;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该类用于模块内部,进程间消息传递
 *
 */
public class EMessage implements Parcelable
{

    /** 消息id */
    protected int msgid = -1;
    
    /** 消息描述信息 */
    protected String description = null;
    
    /**
     * Payload: writeValue accepts only types that Parcel can marshal, and it is read back with the
     * runtime class's loader.
     */
    protected Object obj = null;
        
    /**
     * 构造方法
     * @param msgid 消息id
     * @param description 消息描述信息
     * @param obj 消息对象
     */
    public EMessage(int msgid, String description, Object obj)
    {
        this.msgid = msgid;
        this.description = description;
        this.obj = obj;
    }
    
    /**
     * 从Parcel对象构造消息对象
     * @param in Parcel对象
     */
    protected EMessage(Parcel in)
    {
        readFromParcel(in);
    }
    
    /**
     * 取消息id
     */
    public int getMsgId()
    {
        return msgid;
    }
     
    /**
     * 取消息描述信息 
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * 取消息内容对象
     */
    public Object getObj()
    {
        return obj;
    }
    
    /**
     * 返回消息信息的字符串表示形式(包含消息对象)
     */
    public String toString()
    {
        return "msgid:"+msgid+",desc:"+description+",obj:"+obj;
    }
    
    /**
     * 返回消息信息的字符串表示形式(只需要基本的消息描述)
     */
    public String toShortString()
    {
        return "msgid:"+msgid+",desc:"+description;
    }

    @Override
    public int describeContents()
    {
        // 0 declares that the marshalled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(msgid);
        dest.writeString(description);
        try
        {
        	// A ClassCastException here is rethrown as a RuntimeException with a fixed message,
        	// without the original exception attached as cause.
        	dest.writeValue(obj);
        }
        catch(ClassCastException e)
        {
        	throw new RuntimeException("Can't marshal non-Parcelable objects across processes.");
        }
        
    }
    
    private final void readFromParcel(Parcel in)
    {
        msgid= in.readInt();
        description = in.readString();
        // getClass() gives the runtime class, so a subclass built through the Parcel constructor
        // resolves the payload with its own loader.
        obj = in.readValue(getClass().getClassLoader());
    }
    
    /**
     * 用于aidl的Parcelable接口实现
     */
    public static final Creator<EMessage> CREATOR = new Creator<EMessage>()
    {
        @Override
        public EMessage createFromParcel(Parcel in)
        {
            // Always builds a plain EMessage, whatever subclass wrote the parcel.
            return new EMessage(in);
        }
        
        @Override
        public EMessage[] newArray(int size)
        {
            return new EMessage[size];
        }
    };
}
