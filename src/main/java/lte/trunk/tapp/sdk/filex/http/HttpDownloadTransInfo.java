/*
 * Holds the extra request head map and body text for an HTTP download, and converts them to and
 * from a byte array. serialize writes the head map as a Java object followed by the body as a UTF
 * string, and deserialize reads them back in that same order, so the two methods must change
 * together. Failures in either direction are logged rather than thrown.
 */
package lte.trunk.tapp.sdk.filex.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 文件下载传输信息
 */
public class HttpDownloadTransInfo extends TransferInfo
{
    
    private Map<String, String> head = new HashMap<String, String>();
    
    private String body = "";
    
    /**
     * 构造函数
     */
    public HttpDownloadTransInfo()
    {
        // Marks the transfer as type 0, which HttpAdapter treats as a download.
        super.setType(0);
    }
    
    public Map<String, String> getHead()
    {
        return head;
    }
    
    /**
     * A null map is ignored and the current one kept; a non-null map is stored by reference, so
     * later setHeadValue calls also change the caller's map.
     */
    public void setHead(Map<String, String> head)
    {
        if (head != null)
        {
            this.head = head;
        }
    }
    
    public void setHeadValue(String key, String value)
    {
        this.head.put(key, value);
    }
    
    public String getBody()
    {
        return body;
    }
    
    public void setBody(String body)
    {
        // Unlike setHead, a null body is stored as given.
        this.body = body;
    }
    
    @Override
    public byte[] serialize()
    {
        byte[] objBytes = null;
        ByteArrayOutputStream mem_out = null;
        ObjectOutputStream out = null;
        
        try
        {
            mem_out = new ByteArrayOutputStream();
            out = new ObjectOutputStream(mem_out);
            out.writeObject(head);
            out.writeUTF(this.body);
            out.flush();
            // Taken after flush so the object stream's buffered bytes are included; on an
            // IOException objBytes stays null, and null is returned.
            objBytes = mem_out.toByteArray();
        }
        catch (IOException e)
        {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    MyLog.e("HTTP", "occur exception:", e);
                }
            }
            if (null != mem_out)
            {
                try
                {
                    mem_out.close();
                }
                catch (IOException e)
                {
                    MyLog.e("HTTP", "occur exception:", e);
                }
            }
        }
        return objBytes;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void deserialize(byte[] bytes)
    {
        // A null array leaves head and body unchanged.
        if (null == bytes)
        {
            return;
        }
        ByteArrayInputStream mem_in = null;
        ObjectInputStream in = null;
        
        try
        {
            mem_in = new ByteArrayInputStream(bytes);
            
            in =
                new SecureObjectInputStream(mem_in,
                    HashMap.class.getCanonicalName());
            // Reads in the order serialize wrote: the head map first, then the body. If reading
            // fails after the map is read, head has already been replaced while body keeps its
            // previous value.
            head = (HashMap<String, String>)in.readObject();
            this.body = in.readUTF();
        }
        catch (StreamCorruptedException e)
        {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        }
        catch (ClassNotFoundException e)
        {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        }
        catch (IOException e)
        {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        }
        finally
        {
            if (null != in)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    MyLog.e("HTTP", "HttpUploadTransInfo", e);
                }
            }
            if (null != mem_in)
            {
                try
                {
                    mem_in.close();
                }
                catch (IOException e)
                {
                    MyLog.e("HTTP", "HttpUploadTransInfo", e);
                }
            }
        }
    }
    
}
