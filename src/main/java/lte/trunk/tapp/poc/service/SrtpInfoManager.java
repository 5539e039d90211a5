/*
 * Holds the SRTP state of a call: two capabilities negotiated with the MDC, the send and receive
 * key exchange info, and a separate on/off encryption switch. Callers fill these in through the
 * setters as negotiation proceeds, then ask canEncrypt whether everything needed is present.
 */
package lte.trunk.tapp.poc.service;

import lte.trunk.tapp.poc.media.PocMediaProxy;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * srtp管理器
 * 
 */
public class SrtpInfoManager
{
    private static final String TAG = "SrtpInfoManager";
    
    /**
     * 协商 SRTP 支持能力 true:支持 false:不支持
     */
    private boolean mdcSupportSrtpFeature = false;
    
    /**
     * MDC是否支持开启SRTP的预置MPIC方案
     */
    private boolean mdcSupportPreSetupSrtpFeature = false;
    
    /**
     * 是否打开加密开关true 打开加密， false 关闭加密
     */
    private boolean encrypting = false;
    
    /**
     * SRTP发送密钥交换信息
     */
    private PocMediaProxy.CryptoInfo sendCryptoInfo = null;
    
    /**
     * SRTP接收密钥交换信息
     */
    private PocMediaProxy.CryptoInfo rcvCryptoInfo  = null;  
    
    /**
     * 设置协商的SRTP能力
     * 
     * @param flag
     *            为true 协商支持SRTP能力。false：协商不支持SRTP能力
     */
    public void setMdcSupportSrtpFeature(boolean flag)
    {
        this.mdcSupportSrtpFeature = flag;
        MyLog.i(TAG, "setMdcSupportSrtpFeature = " + flag);
    }
    
    /**
     * 设置MDC是否支持开启SRTP的预置MPIC方案能力
     * 
     * @param flag
     *            为true， MDC协商并确定支持开启SRTP的预置MPIC方案能力。false：MDC协商并确定不支持开启SRTP的预置MPIC方案
     */
    public void setMdcSupportPreSetupSrtpFeature(boolean flag)
    {
        this.mdcSupportPreSetupSrtpFeature = flag;
        MyLog.i(TAG, "setMdcSupportPreSetupSrtpFeature = " + flag);
    }
    
    /**
     * 设置SRTP发送密钥交换信息
     */
    public void setSendCryptoInfo(PocMediaProxy.CryptoInfo sendCryptoInfo) {
        // Only the reference is stored, so later changes to that object are seen through
        // getSendCryptoInfo.
        this.sendCryptoInfo = sendCryptoInfo;
    }
    
    /**
     * 设置SRTP接收密钥交换信息
     */
    public void setRcvCryptoInfo(PocMediaProxy.CryptoInfo rcvCryptoInfo) {
        this.rcvCryptoInfo = rcvCryptoInfo;
    }
    
    /**
     * setEncryptingOn
     */
    public void setEncryptingOn()
    {
        // Only flips the flag; it does not check canEncrypt, and canEncrypt does not read this
        // flag.
        encrypting = true;
    }
    
    /**
     *setEncryptingOff
     */
    public void setEncryptingOff()
    {
        encrypting = false;
    }
    
    /**
     * 获取MDC支持SRTP能力状态
     * @return true：MDC能力支持MDC
     */
    public boolean isMdcSupportSrtpFeature()
    {
        return mdcSupportSrtpFeature;
    }
    
    /**
     * 获取MDC是否支持开启SRTP的预置MPIC方案能力状态
     * @return true：MDC能力支持开启SRTP的预置MPIC方案
     */
    public boolean isMdcSupportPreSetupSrtpFeature()
    {
        return mdcSupportPreSetupSrtpFeature;
    }
    
    /**
     * isEncrypting
     * @return boolean
     */
    public boolean isEncrypting()
    {
        return encrypting;
    }
    
    /**
     * 获取SRTP发送密钥交换信息
     * return PocMediaProxy.CryptoInfo or null
     */
    public PocMediaProxy.CryptoInfo getSendCryptoInfo()
    {
        return sendCryptoInfo;
    }
    
    /**
     * 获取SRTP接收密钥交换信息
     * return PocMediaProxy.CryptoInfo or null
     */
    public PocMediaProxy.CryptoInfo getRcvCryptoInfo()
    {
        return rcvCryptoInfo;
    }
    
    /**
     * 能否加密
     * @return true:可以加密， false:不可以加密
     */
    public boolean canEncrypt()
    {
        // All four conditions must hold. Because the fields start as false and null, a new
        // instance returns false until both capabilities are set to true and both crypto infos are
        // set. Passing null to either crypto setter makes it return false again.
        return mdcSupportSrtpFeature 
                && mdcSupportPreSetupSrtpFeature 
                && (null != sendCryptoInfo) 
                && (null != rcvCryptoInfo);
    }
    
    
}
