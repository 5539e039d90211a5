package lte.trunk.tapp.platform.sip.ua;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * 业务使用的结构体
 * 
 * 
 */
public class SipTransInfo
{
    // 当前支持的扩容版本
    private String eappVersion = null;

    /**
     * Setters without "public" are package-private, so only this package changes those fields.
     * These include the session-timer values, refresher, reasonCode, userCategory, ptzInfo,
     * ueLimits, broadCastValue, resourcePriority and the MCPTT session fields.
     */
    private int expireTime = 0;

    // 当前Via地址
    private String viaAddr = null;

    private String callId = null;

    // 注册CESQ
    private Long registerCesq = -1L;

    // 是否在SDP offer中支持POC标志位
    private boolean isSupportPoc = false;

    // 是否在SDP offer中支持摄像头状态消息标记
    private boolean isSupportCameraStatus = false;

    // 是否在SDP offer中支持MCPTT标志位
    private boolean isSupportMCPTT = false;

    // 是否在SDP offer中支持MS ISDN扩展头字段携带UEIP标志位
    private boolean isSuportIsdnExpand = false;

    // 是否携带会话一致性检测标示
    private boolean isSupportSessionCheck = false;

    // 是否在SDP offer中支持媒体面加密标志位
    private boolean isSupportSrtp = false;

    // 地市预置支持媒体面加密标志位
    private boolean isSupportPreSetupSrtp = false;

    // 是否支持速率响应标记
    private boolean isSupportRraAbility = false;

    // 分辨率模式，默认竖屏
    private String resolutionMode = "Portrait";

    // MCPTT业务呼叫是否有文本字段
    private int mcpttSessionType = 0;

    /**
     * Starts as "" rather than null, so getMcpttSessionId returns "" until it is set.
     */
    private String mcpttSessionId = "";

    // KDC加密呼叫是否有这个fmt字段
    private int isKdcEncryptCall = 0;

    // KDC增强密钥
    private String kdcSecKeyInfo;

    /**
     * @return the mcpttSessionType
     */
    public int getMcpttSessionType()
    {
        return mcpttSessionType;
    }

    /**
     * @param mcpttSessionType
     *            the mcpttSessionType to set
     */
    void setMcpttSessionType(int mcpttSessionType)
    {
        this.mcpttSessionType = mcpttSessionType;
    }

    /** MCPTT session id */
    public String getMcpttSessionId()
    {
        return mcpttSessionId;
    }

    /**
     * @param mcpttSessionId
     *            the mcpttSessionId to set
     */
    void setMcpttSessionId(String mcpttSessionId)
    {
        this.mcpttSessionId = mcpttSessionId;
    }

    // 是否支持SessionTimer机制
    private boolean isSupportTimerUpdate = false;

    // SessionTimer机制中刷新的协商值
    private int timeOfSessionUpdate = 2100;

    // SessionTimer机制中刷新最小值
    private int minTimeOfSessionUpdate = 2100;

    // SessionTimer机制中刷新方
    private String refresher = "";

    // Update消息中421响应中的m行的原因值
    private int reasonCode = 200;

    // MCPTT业务呼叫是否有文本字段
    private String fmt = "";

    /**
     * Fields keep these defaults until set: timeOfSessionUpdate and minTimeOfSessionUpdate 2100,
     * reasonCode 200, ueLimits 1, broadCastValue "off", resourcePriority 15 and resolutionMode
     * "Portrait".
     */
    private int userCategory = 0;

    // MCPTT业务优先级
    private int priority = 0;

    // 是否支持PTZ业务
    private int ptzInfo = 0;

    // 位置信息上报时UE最大能力值携带
    private int ueLimits = 1;

    // MCPTT ONLINE标记
    private String broadCastValue = "off";

    // 是否支持POS优先级
    private int resourcePriority = 15;

    /**
     * @return the userCategory
     */
    public int getUserCategory()
    {
        return userCategory;
    }

    /**
     * @param userCategory
     *            the userCategory to set
     */
    void setUserCategory(int userCategory)
    {
        this.userCategory = userCategory;
    }

    /**
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    public void setPriority(int priority)
    {
        // Public, while setUserCategory and most other MCPTT setters are package-private.
        this.priority = priority;
    }

    /**
     * @return the ptzInfo
     */
    public int getPtzInfo()
    {
        return ptzInfo;
    }

    /**
     * @param ptzInfo
     *            the ptzInfo to set
     */
    void setPtzInfo(int ptzInfo)
    {
        this.ptzInfo = ptzInfo;
    }

    /**
     * @return the ueLimits
     */
    public int getUeLimits()
    {
        return ueLimits;
    }

    /**
     * @param ueLimits
     *            the ueLimits to set
     */
    void setUeLimits(int ueLimits)
    {
        this.ueLimits = ueLimits;
    }

    /**
     * @return the broadCastValue
     */
    public String getBroadCastValue()
    {
        return broadCastValue;
    }

    /**
     * @param broadCastValue
     *            the broadCastValue to set
     */
    void setBroadCastValue(String broadCastValue)
    {
        this.broadCastValue = broadCastValue;
    }

    /**
     * @return the isSupportTimerUpdate
     */
    public boolean isSupportTimerUpdate()
    {
        return isSupportTimerUpdate;
    }

    /**
     * @param isSupportTimerUpdate
     *            the isSupportTimerUpdate to set
     */
    void setSupportTimerUpdate(boolean isSupportTimerUpdate)
    {
        this.isSupportTimerUpdate = isSupportTimerUpdate;
    }

    /**
     * @return the timeOfSessionUpdate
     */
    public int getTimeOfSessionUpdate()
    {
        return timeOfSessionUpdate;
    }

    /**
     * @param timeOfSessionUpdate
     *            the timeOfSessionUpdate to set
     */
    void setTimeOfSessionUpdate(int timeOfSessionUpdate)
    {
        this.timeOfSessionUpdate = timeOfSessionUpdate;
    }

    /**
     * @return the minTimeOfSessionUpdate
     */
    public int getMinTimeOfSessionUpdate()
    {
        return minTimeOfSessionUpdate;
    }

    /**
     * @param minTimeOfSessionUpdate
     *            the minTimeOfSessionUpdate to set
     */
    public void setMinTimeOfSessionUpdate(int minTimeOfSessionUpdate)
    {
        // Public, while setTimeOfSessionUpdate is package-private, so code outside this package
        // can change only the minimum.
        this.minTimeOfSessionUpdate = minTimeOfSessionUpdate;
    }

    /**
     * @return the refresher
     */
    public String getRefresher()
    {
        return refresher;
    }

    /**
     * @param refresher
     *            the refresher to set
     */
    void setRefresher(String refresher)
    {
        this.refresher = refresher;
    }

    /**
     * @return the reasonCode
     */
    public int getReasonCode()
    {
        return reasonCode;
    }

    /**
     * @param reasonCode
     *            the reasonCode to set
     */
    void setReasonCode(int reasonCode)
    {
        this.reasonCode = reasonCode;
    }

    /**
     * @return the fmt
     */
    public String getFormat()
    {
        // Returns the fmt field; the accessor name differs from the field name.
        return fmt;
    }

    /**
     * @param aFmt
     *            the fmt to set
     */
    public void setFormat(String aFmt)
    {
        this.fmt = aFmt;
    }

    /**
     * @return the resourcePriority
     */
    public int getResourcePriority()
    {
        return resourcePriority;
    }

    /**
     * @param resourcePriority
     *            the resourcePriority to set
     */
    void setResourcePriority(int resourcePriority)
    {
        this.resourcePriority = resourcePriority;
    }

    /**
     * @return the expireTime
     */
    public int getExpireTime()
    {
        return expireTime;
    }

    /**
     * @param expireTime
     *            the expireTime to set
     */
    public void setExpireTime(int expireTime)
    {
        this.expireTime = expireTime;
    }

    /**
     * @return the viaAddr
     */
    public String getViaAddr()
    {
        // Null until set; toString masks it with Utils.toSafeText.
        return viaAddr;
    }

    /**
     * @param viaAddr
     *            the viaAddr to set
     */
    public void setViaAddr(String viaAddr)
    {
        this.viaAddr = viaAddr;
    }

    /**
     * @return the callId
     */
    public String getCallId()
    {
        return callId;
    }

    /**
     * @param callId
     *            the callId to set
     */
    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    /**
     * @return the registerCesq
     */
    public Long getRegisterCesq()
    {
        // Boxed Long, so setRegisterCesq accepts null. Until it is set the value is -1L.
        return registerCesq;
    }

    /**
     * @param registerCesq
     *            the registerCesq to set
     */
    public void setRegisterCesq(Long registerCesq)
    {
        this.registerCesq = registerCesq;
    }

    /**
     * @return the isSupportPoc
     */
    public boolean isSupportPoc()
    {
        return isSupportPoc;
    }

    /**
     * @param isSupportPoc
     *            the isSupportPoc to set
     */
    public void setSupportPoc(boolean isSupportPoc)
    {
        this.isSupportPoc = isSupportPoc;
    }

    /**
     * @return the isSupportCameraStatus
     */
    public boolean isSupportCameraStatus()
    {
        return isSupportCameraStatus;
    }

    /**
     * @param isSupportCameraStatus
     *            the isSupportCameraStatus to set
     */
    public void setSupportCameraStatus(boolean isSupportCameraStatus)
    {
        this.isSupportCameraStatus = isSupportCameraStatus;
    }

    /**
     * @return the isSupportMCPTT
     */
    public boolean isSupportMCPTT()
    {
        return isSupportMCPTT;
    }

    /**
     * @param isSupportMCPTT
     *            the isSupportMCPTT to set
     */
    public void setSupportMCPTT(boolean isSupportMCPTT)
    {
        this.isSupportMCPTT = isSupportMCPTT;
    }

    /**
     * @return the isSuportIsdnExpand
     */
    public boolean isSuportIsdnExpand()
    {
        return isSuportIsdnExpand;
    }

    /**
     * @param isSuportIsdnExpand
     *            the isSuportIsdnExpand to set
     */
    public void setSuportIsdnExpand(boolean isSuportIsdnExpand)
    {
        this.isSuportIsdnExpand = isSuportIsdnExpand;
    }

    /**
     * @return the isSupportSessionCheck
     */
    public boolean isSupportSessionCheck()
    {
        return isSupportSessionCheck;
    }

    /**
     * @param isSupportSessionCheck
     *            the isSupportSessionCheck to set
     */
    public void setSupportSessionCheck(boolean isSupportSessionCheck)
    {
        this.isSupportSessionCheck = isSupportSessionCheck;
    }

    /**
     * @return the isSupportSrtp
     */
    public boolean isSupportSrtp()
    {
        return isSupportSrtp;
    }

    /**
     * @param isSupportSrtp
     *            the isSupportSrtp to set
     */
    public void setSupportSrtp(boolean isSupportSrtp)
    {
        this.isSupportSrtp = isSupportSrtp;
    }

    /**
     * @return the isSupportPreSetupSrtp
     */
    public boolean isSupportPreSetupSrtp()
    {
        return isSupportPreSetupSrtp;
    }

    /**
     * @param isSupportPreSetupSrtp
     *            the isSupportPreSetupSrtp to set
     */
    public void setSupportPreSetupSrtp(boolean isSupportPreSetupSrtp)
    {
        this.isSupportPreSetupSrtp = isSupportPreSetupSrtp;
    }

    /**
     * @return the isSupportRraAbility
     */
    public boolean isSupportRraAbility()
    {
        return isSupportRraAbility;
    }

    /**
     * @param isSupportRraAbility
     *            the isSupportRraAbility to set
     */
    public void setSupportRraAbility(boolean isSupportRraAbility)
    {
        this.isSupportRraAbility = isSupportRraAbility;
    }

    public String getResolutionMode()
    {
        return resolutionMode;
    }

    public void setResolutionMode(String resolutionMode)
    {
        this.resolutionMode = resolutionMode;
    }

    /**
     * @return the eappVersion
     */
    public String getEappVersion()
    {
        return eappVersion;
    }

    /**
     * @param aEappVersion
     *            the aEappVersion to set
     */
    public void setEappVersion(String aEappVersion)
    {
        this.eappVersion = aEappVersion;
    }

    /**
     * Despite the "is" prefix this returns an int flag, 0 by default. setIsKdcEncryptCall stores
     * any int without checking it.
     */
    public int isKdcEncryptCall()
    {
        return isKdcEncryptCall;
    }

    public void setIsKdcEncryptCall(int isKdcEncrypt)
    {
        this.isKdcEncryptCall = isKdcEncrypt;
    }

    /**
     * @return the kdcSecKeyInfo
     */
    public String getKdcSecKeyInfo()
    {
        // Null until set; toString passes it through Utils.toSafeText.
        return kdcSecKeyInfo;
    }

    /**
     * @param aKdcSecKeyInfo
     *            the kdcSecKeyInfo to set
     */
    public void setKdcSecKeyInfo(String aKdcSecKeyInfo)
    {
        this.kdcSecKeyInfo = aKdcSecKeyInfo;
    }

    /**
     * Fields are written as name:value pairs separated by ';'. viaAddr, callId, mcpttSessionId and
     * kdcSecKeyInfo are masked with Utils.toSafeText. Left out of the output are priority, fmt,
     * userCategory, ptzInfo, ueLimits, broadCastValue, resourcePriority, resolutionMode,
     * isSupportRraAbility and isSupportPreSetupSrtp.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("eappVersion:");
        sb.append(eappVersion);

        sb.append(";expireTime:");
        sb.append(expireTime);

        sb.append(";viaAddr:");
        sb.append(Utils.toSafeText(viaAddr));

        sb.append(";callId:");
        sb.append(Utils.toSafeText(callId));

        sb.append(";registerCesq:");
        sb.append(registerCesq);

        sb.append(";isSupportPoc:");
        sb.append(isSupportPoc);

        sb.append(";isSupportCameraStatus:");
        sb.append(isSupportCameraStatus);

        sb.append(";isSupportMCPTT:");
        sb.append(isSupportMCPTT);

        sb.append(";isSuportIsdnExpand:");
        sb.append(isSuportIsdnExpand);

        sb.append(";isSupportSessionCheck:");
        sb.append(isSupportSessionCheck);

        sb.append(";isSupportSrtp:");
        sb.append(isSupportSrtp);

        sb.append(";mcpttSessionType:");
        sb.append(mcpttSessionType);

        sb.append(";mcpttSessionId:");
        sb.append(Utils.toSafeText(mcpttSessionId));

        sb.append(";isSupportTimerUpdate:");
        sb.append(isSupportTimerUpdate);

        sb.append(";timeOfSessionUpdate:");
        sb.append(timeOfSessionUpdate);

        sb.append(";minTimeOfSessionUpdate:");
        sb.append(minTimeOfSessionUpdate);

        sb.append(";refresher:");
        sb.append(refresher);

        sb.append(";reasonCode:");
        sb.append(reasonCode);

        sb.append(";isKdcEncryptCall");
        sb.append(isKdcEncryptCall());

        sb.append("kdcSecKeyInfo");
        sb.append(Utils.toSafeText(getKdcSecKeyInfo()));

        return sb.toString();
    }
}
