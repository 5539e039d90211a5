/*
 * Carries the header map, extra text fields and body of an HTTP upload, and turns them into a byte
 * array and back with Java object serialization. The constructor sets the transfer type to 1 on
 * TransferInfo and starts with empty maps and an empty body. serialize writes head, then
 * extraText, then body as modified UTF-8. deserialize reads them back in exactly that order, so
 * the two methods must change together. Both methods log I/O errors instead of throwing them.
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

public class HttpUploadTransInfo extends TransferInfo
{
    /**
     * Named text fields added through addText; a later addText with the same name replaces the
     * earlier value.
     */
    private Map<String, String> extraText;

    private Map<String, String> head = new HashMap<String, String>();

    private String body;

    public HttpUploadTransInfo()
    {
        this.extraText = new HashMap<String, String>();
        this.body = "";
        super.setType(1);
    }

    public Map<String, String> getHead()
    {
        return head;
    }

    /**
     * A null argument is ignored, so head is never set to null here; a non-null map is stored as
     * given, so setHeadValue later writes into the caller's map.
     */
    public void setHead(Map<String, String> head)
    {
        if (null != head)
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
        this.body = body;
    }

    public Map<String, String> getExtraText()
    {
        return extraText;
    }

    public void addText(String name, String value)
    {
        extraText.put(name, value);
    }

    @Override
    public byte[] serialize()
    {
        ByteArrayOutputStream mem_out = null;
        ObjectOutputStream out = null;
        byte[] byte_out = null;
        try
        {
            mem_out = new ByteArrayOutputStream();
            out = new ObjectOutputStream(mem_out);
            out.writeObject(head);
            out.writeObject(extraText);
            // writeUTF rejects a string whose modified UTF-8 form is over 65535 bytes with an
            // IOException; byte_out then stays null and serialize returns null.
            out.writeUTF(body);
            out.flush();
            byte_out = mem_out.toByteArray();
        }
        catch (IOException e)
        {
            MyLog.e("HTTP", "HttpUploadTransInfo", e);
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
                    MyLog.e("HTTP", "HttpUploadTransInfo", e);
                }
            }
            try
            {
                mem_out.close();
            }
            catch (IOException e)
            {
                MyLog.e("HTTP", "HttpUploadTransInfo", e);
            }
        }
        return byte_out;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deserialize(byte[] input)
    {
        // A null input leaves every field unchanged.
        if (null == input)
        {
            return;
        }
        ByteArrayInputStream mem_in = null;
        ObjectInputStream in = null;
        try
        {
            mem_in = new ByteArrayInputStream(input);
            in = new TransferInfo.SecureObjectInputStream(mem_in, HashMap.class.getCanonicalName());
            // Fields are assigned one by one, so if a later read fails, the fields read before it
            // already hold the new values while the rest keep their old ones.
            head = (Map<String, String>) in.readObject();
            extraText = (Map<String, String>) in.readObject();
            body = in.readUTF();
        }
        catch (StreamCorruptedException e)
        {
            MyLog.e("HTTP", "HttpUploadTransInfo", e);
        }
        catch (ClassNotFoundException e)
        {
            MyLog.e("HTTP", "HttpUploadTransInfo", e);
        }
        catch (IOException e)
        {
            MyLog.e("HTTP", "HttpUploadTransInfo", e);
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
