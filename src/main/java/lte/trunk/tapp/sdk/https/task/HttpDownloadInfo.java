/*
 * Holds a download request: on top of the base request's URL, headers, body and shared-client
 * flag, it keeps a local file path, a starting offset and a close flag. Parcel writing and reading
 * each call the superclass first and then append the path and the offset in the same order. The
 * two methods must stay in step.
 */
package lte.trunk.tapp.sdk.https.task;

import android.os.Parcel;

/**
 * HTTP下载信息<BR>
 * 
 */
public class HttpDownloadInfo extends HttpRequestInfo
{
    /** 下载文件存储本地路径 */
    private String filepath;
    
    /** 文件实体开始位置 */
    private long offset;
    
    private boolean isClose;
    
    /**
     * 构造函数
     */
    public HttpDownloadInfo()
    {
        super();
    }
    
    /**
     * 设置本地存储路径
     * 
     * @param filepath 本地文件存储路径
     */
    public void setFilepath(String filepath)
    {
        this.filepath = filepath;
    }
    
    /**
     * 获取本地存储路径
     * 
     * @return 本地文件存储路径
     */
    public String getFilepath()
    {
        return filepath;
    }
    
    /**
     * 设置文件实体开始位置
     * 
     * @param offset 文件实体开始位置
     */
    public void setOffset(long offset)
    {
        this.offset = offset;
    }
    
    /**
     * 获取文件实体开始位置
     * 
     * @return 文件实体开始位置
     */
    public long getOffset()
    {
        return offset;
    }
    
    public boolean getClose()
    {
        return isClose;
    }
    
    public void setClose(boolean close)
    {
        isClose = close;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Base fields go first. The base CREATOR reads the class name and then calls
        // readFromParcel, which consumes the base fields before the path and offset that follow.
        super.writeToParcel(dest, flags);
        dest.writeString(filepath);
        dest.writeLong(offset);
    }
    
    @Override
    public void readFromParcel(Parcel source)
    {
        // Reads in the exact order writeToParcel wrote: base fields, then filepath, then offset.
        super.readFromParcel(source);
        filepath = source.readString();
        offset = source.readLong();
    }
    
}
