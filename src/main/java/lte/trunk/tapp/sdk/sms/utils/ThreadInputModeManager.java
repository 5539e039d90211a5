/*
 * Keeps an in-memory, per-address record of whether a conversation's input area is in normal mode
 * or real-time message mode. A double-checked singleton holds a map from a normalized address to a
 * mode value. The setters and getMode all pass the address through formatAddress, so that a number
 * written with or without a country code or tel URI maps to the same key. An address with no entry
 * reads as NORMAL_MODE.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.tapp.sdk.dc.contacts.ContactCompatibilityManagement;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tms.utils.CCUtils;

/**
 * 会话输入区模式的缓存，用于普通模式与实时短信息模式的切换
 * 
 */
public class ThreadInputModeManager
{
    private HashMap<String, Integer> map = new HashMap<String, Integer>();
    
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private volatile static ThreadInputModeManager mInstance = null;
    
    private ThreadInputModeManager()
    {
        
    }
    
    public static ThreadInputModeManager getInstance()
    {
        if (null == mInstance)
        {
            synchronized (ThreadInputModeManager.class)
            {
                if (null == mInstance)
                {
                    mInstance = new ThreadInputModeManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 普通点对多或点对点模式
     */
    public void setNormalMode(String address)
    {
    	// Empty or null addresses are ignored here. getMode still answers for them, because a
    	// missing entry yields NORMAL_MODE.
    	if (TextUtils.isEmpty(address))
    	{
    		return;
    	}
    	
    	String keyAddress = formatAddress(address);
        map.put(keyAddress, NORMAL_MODE);
    }
    
    /**
     * 实时短信息模式
     */
    public void setRealtimeMsgMode(String address)
    {
    	if (TextUtils.isEmpty(address))
    	{
    		return;
    	}
    	
        String keyAddress = formatAddress(address);
        map.put(keyAddress, REALTIME_MSG_MODE);
    }
    
    public int getMode(String address)
    {
    	String keyAddress = formatAddress(address);
        Integer mode = map.get(keyAddress);
        // Example: after setRealtimeMsgMode("123") this returns 1; for an address that was never
        // set, it returns 0.
        if (null == mode)
        {
            return NORMAL_MODE;
        }
        
        return mode;
    }
    
    public void remove(long threadId)
    {
        map.remove(threadId);
    }
    
    /**
     * 获取格式化后的地址，用于key值。
     */
    private String formatAddress(String address)
    {
    	String formatAddr = address;
    	
        if (!TextUtils.isEmpty(address))
        {
        	// Both conditions are read again on every call. The B-trunking check takes precedence,
        	// so tel-URI stripping applies only when that mode is off.
        	boolean isBtruncMode = PlatformOperator.isBtruncMode();
            ContactCompatibilityManagement mContactCompatibilityManagement = new ContactCompatibilityManagement();
            boolean is3GppSupportTel = mContactCompatibilityManagement.isSuprotTelUriFormat();
        	// B方式，去掉国家码
            if (isBtruncMode)
            {
            	formatAddr = CCUtils.getNumberWithoutCountryCode(address);
            }
            else if (is3GppSupportTel)
            {
            	formatAddr = mContactCompatibilityManagement.removeTelUri(address);
            }
        }
        
        return formatAddr;
    }
    
    public static final int NORMAL_MODE = 0; // 普通短信模式:点对多,点对点
    public static final int REALTIME_MSG_MODE = 1; // 实时短信息

}
