/*
 * Serializable receipt record keyed by address, group and packet id, with a status taken from the
 * RECEIPT_STATUS constants. The four-argument constructor sets everything except id, which keeps
 * -1. The no-argument constructor leaves address and group null, packetId -1 and status at
 * RECEIPT_STATUS_DEFAULT. Field declarations are scattered through the class, but Java runs all
 * their initializers before either constructor body. So the constructor's assignments win over the
 * declared defaults.
 */
package lte.trunk.tapp.sms.info;

import java.io.Serializable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * Class for receipt information.
 */
public class ReceiptInfo implements Serializable
{
    /**
     * id.
     */
    private static final long serialVersionUID = -2714722899721667358L;
    
    /**
     * Auto incrementation id.
     */
    private int id = -1;
    
    /**
     * address.
     */
    private String address;
    
    /**
     * group.
     */
    private String group;
    
    /**
     * set id
     * 
     * @param mId
     *            mId
     */
    public void setId(int mId)
    {
        this.id = mId;
    }
    
    /**
     * get id
     * 
     * @return id
     */
    public int getId()
    {
        return this.id;
    }
    
    /**
     * set address
     * 
     * @param mAddress
     *            mAddress
     */
    public void setAddress(String mAddress)
    {
        this.address = mAddress;
    }
    
    /**
     * Leaves every field at its declared default, with status at -1 and packetId at -1.
     */
    public ReceiptInfo()
    {        
    }
    
    /**
     * An instance built here has no id until setId is called, because id is not a parameter.
     */
    public ReceiptInfo(String address, String group, long packetId, int status)
    {
        this.address = address;
        this.group = group;
        this.packetId = packetId;
        this.status = status;
    }
    
    /**
     * get address
     * 
     * @return address
     */
    public String getAddress()
    {
        return this.address;
    }
    
    /**
     * get group
     * 
     * @return group
     */
    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }
    
    /**
     * Packet id.
     */
    private long packetId = -1;
    
    public long getPacketId()
    {
        return packetId;
    }
    
    public void setPacketId(long packetId)
    {
        this.packetId = packetId;
    }

    /*
     * Default status.
     */
    public static final int RECEIPT_STATUS_DEFAULT = -1;

    /*
     * Normal XW status.
     */
    public static final int RECEIPT_STATUS_GENERAL = 1;

    /*
     * XW sending.
     */
    public static final int RECEIPT_STATUS_SEND_ING = 2;

    /*
     * XW send failed.
     */
    public static final int RECEIPT_STATUS_SEND_FAIL = 3;
    
    /**
     * Starts at RECEIPT_STATUS_DEFAULT (-1), and setStatus accepts any int, not just the four
     * constants.
     */
    private int status = RECEIPT_STATUS_DEFAULT;

    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // The string starts with a comma and omits id and packetId; address and group pass through
        // Utils.toSafeText, while status prints raw.
        buffer.append(",address=").append(Utils.toSafeText(address))
            .append(",group=").append(Utils.toSafeText(group))
            .append(",status=").append(status);
        return buffer.toString();
    }

}
