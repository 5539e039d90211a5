/*
 * Upload request built on HttpRequestInfo. It adds a starting offset, a map of file entries and a
 * map of text entries; each map is filled by key/value puts or replaced wholesale. Parcel order is
 * the base fields, then offset, file map and text map. readFromParcel reads them back in that
 * order after the superclass.
 */
package lte.trunk.tapp.sdk.https.task;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP上传信息<BR>
 * 
 */
public class HttpUploadInfo extends HttpRequestInfo
{
    /** 文件实体开始位置 */
    private long offset = 0;
    
    /** 文件列表 */
    private Map<String, String> filelist = new HashMap<String, String>();
    
    /** 文本列表 */
    private Map<String, String> textlist = new HashMap<String, String>();
    
    /**
     * 构造函数
     */
    public HttpUploadInfo()
    {
        super();
    }
    
    /**
     * 获取文件列表
     * 
     * @return 文件列表
     */
    public Map<String, String> getFilelist()
    {
        return filelist;
    }
    
    /**
     * 设置文件列表
     * 
     * @param filelist 文件列表
     */
    public void setFilelist(Map<String, String> filelist)
    {
    	// A null map is ignored so filelist stays non-null for putFile and writeToParcel. A
    	// non-null map is kept by reference.
    	if(filelist == null)
    		return;
        this.filelist = filelist;
    }
    
    /**
     * 设置文件数据
     * 
     * @param key 键值
     * @param value 值
     */
    public void putFile(String key, String value)
    {
        // A repeated key replaces the earlier file entry.
        filelist.put(key, value);
    }
    
    /**
     * 获取文本列表
     * 
     * @return 文本列表
     */
    public Map<String, String> getTextlist()
    {
        return textlist;
    }
    
    /**
     * 设置文本列表
     * 
     * @param textlist 文本列表
     */
    public void setTextlist(Map<String, String> textlist)
    {
        if(textlist == null)
            return;
        
        this.textlist = textlist;
    }
    
    /**
     * 设置text数据
     * 
     * @param key 键值
     * @param value 值
     */
    public void putText(String key, String value)
    {
        // A repeated key replaces the earlier text entry.
        textlist.put(key, value);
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
    
    /**
     * 设置文件实体开始位置
     * 
     * @param offset 文件实体开始位置
     */
    public void setOffset(long offset)
    {
        this.offset = offset;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(offset);
        dest.writeMap(filelist);
        dest.writeMap(textlist);
    }
    
    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        offset = source.readLong();
        // Entries merge into the existing maps. On an instance from the base CREATOR these start
        // empty, so the result equals what was written.
        source.readMap(filelist, ClassLoader.getSystemClassLoader());
        source.readMap(textlist, ClassLoader.getSystemClassLoader());
    }
}
