/*
 * Holds the per-conversation settings for one thread: whether it is a one-to-one or group chat,
 * its address, a do-not-disturb flag and a record id. The constants name the codes, but the
 * setters take any int. A new instance has disturb 0, which equals DISTURB_ON, and id -1 until
 * setId is called.
 */
package lte.trunk.tapp.sms.info;

import lte.trunk.tapp.sdk.common.Utils;

public class InterestInfo
{
    // 家族类型的值，表示为单聊
    public static final int THREADTYPE_PERSON = 0;
    
    // 组聊
    public static final int THREADTYPE_GROUP = 1;
    
    // 免打扰
    public static final int DISTURB_ON = 0;
    
    // 关闭免打扰
    public static final int DISTURB_OFF = 1;
    
    // 家族类型
    // 0单聊，1组聊
    private int threadType = 0;
    
    // address
    private String address = "";
    
    /**
     * 免打扰状态
     */
    private int disturb = 0;
    
    // 记录id
    private int id = -1;
    
    public int getThreadType()
    {
        return threadType;
    }
    
    public void setThreadType(int threadType)
    {
        this.threadType = threadType;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    public int getDisturb()
    {
        return disturb;
    }
    
    public void setDisturb(int disturb)
    {
        this.disturb = disturb;
    }

    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // The address passes through Utils.toSafeText while the ints print raw, and id is not part
        // of the output.
        buffer.append(",address=").append(Utils.toSafeText(address)).append(",threadType=").append(threadType).append(",disturb=").append(disturb);
        return buffer.toString();
    }
    
}
