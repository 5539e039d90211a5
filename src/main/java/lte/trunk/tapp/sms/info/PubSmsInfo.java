/*
 * Plain holder for a text message's fields: body, address, subject, read flag, type, a send time
 * and a second long named data. There is no constructor logic, so the strings start null and the
 * numbers start at zero until they are set. toString builds a comma-separated line. The three text
 * fields go through Utils.toSafeText there, and read and type are printed as they are.
 */
package lte.trunk.tapp.sms.info;

import lte.trunk.tapp.sdk.common.Utils;

public class PubSmsInfo
{

    private String body;
    private String address;
    private String subject;
    
    private int read;
    private int type;
    
    /**
     * date_send and data are only stored and returned; toString omits both.
     */
    private long date_send;
    
    private long data;

    public int getRead()
    {
        return read;
    }
    public void setRead(int read)
    {
        this.read = read;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int mType)
    {
        this.type = mType;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String mBody)
    {
        this.body = mBody;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String mAddress)
    {
        this.address = mAddress;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }
    

    public long getDate_send()
    {
        return date_send;
    }
    public void setDate_send(long date_send)
    {
        this.date_send = date_send;
    }

    public long getData()
    {
        return data;
    }

    public void setData(long data)
    {
        this.data = data;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Every field, the last included, is followed by a comma, e.g.
        // "address=…,body=…,subject=…,read=0,type=1," ends in ','.
        buf.append("address=");
        buf.append(Utils.toSafeText(address));
        buf.append(",");

        buf.append("body=");
        buf.append(Utils.toSafeText(body));
        buf.append(",");

        buf.append("subject=");
        buf.append(Utils.toSafeText(subject));
        buf.append(",");
        
        buf.append("read=");
        buf.append(read);
        buf.append(",");
        
        buf.append("type=");
        buf.append(type);
        buf.append(",");
        
        return buf.toString();
    }
}
