/*
 * Holds one chat thread's summary as a Parcelable: thread id, peer address, last message snippet,
 * time, message count and read state. The private Parcel constructor and writeToParcel move the
 * six fields in the same order. Other code builds instances with the no-argument constructor and
 * the setters.
 */
package lte.trunk.ecomm.api.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会话信息：一个会话（thread）的对端号码、最后一条消息、时间、消息数和已读状态
 */
public class ChatInfo implements Parcelable
{
    public static final Parcelable.Creator<ChatInfo> CREATOR = new Parcelable.Creator<ChatInfo>()
    {
        @Override
        public ChatInfo createFromParcel(Parcel source)
        {
            return new ChatInfo(source);
        }

        @Override
        public ChatInfo[] newArray(int size)
        {
            return new ChatInfo[size];
        }
    };

    /**
     * The fields have no initialisers: the strings stay null and the numbers zero until set or
     * unparcelled.
     */
    private int threadId;

    private String address;

    private String snippet;

    private long time;

    private int msgCount;

    /**
     * The read state is kept as an int exactly as given; no values are checked here.
     */
    private int read;

    public ChatInfo()
    {
    }

    /**
     * The constructor is private, so unparcelling goes only through CREATOR.
     */
    private ChatInfo(Parcel source)
    {
        threadId = source.readInt();
        address = source.readString();
        snippet = source.readString();
        time = source.readLong();
        msgCount = source.readInt();
        read = source.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order must match the Parcel constructor.
        dest.writeInt(threadId);
        // writeString accepts null, so an unset address or snippet travels as null.
        dest.writeString(address);
        dest.writeString(snippet);
        dest.writeLong(time);
        dest.writeInt(msgCount);
        dest.writeInt(read);
    }

    public int getThreadId()
    {
        return threadId;
    }

    public void setThreadId(int threadId)
    {
        this.threadId = threadId;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getSnippet()
    {
        return snippet;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getMsgCount()
    {
        return msgCount;
    }

    public void setMsgCount(int msgCount)
    {
        this.msgCount = msgCount;
    }

    public int getRead()
    {
        return read;
    }

    public void setRead(int read)
    {
        this.read = read;
    }
}
