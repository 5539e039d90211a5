/*
 * Holds the parameters of one push-to-talk call: type, mode, call id, peer name, RTP/RTCP ports
 * and local crypto strings, plus KDC encryption fields. Most fields are package-private and read
 * directly by code in this package. Only the three KDC fields are private, behind getters and
 * setters. The shorter constructor leaves the KDC fields at their defaults, so such a call reads
 * as not KDC-encrypted.
 */
package lte.trunk.tapp.poc.service;

public class CallData
{
    /**
     * Value of type for a group call; PUSH_TO_TALK_SELECT (1) is the other value.
     */
    public static final int PUSH_TO_TALK_GROUP = 0;

    public static final int PUSH_TO_TALK_SELECT = 1;

    int type = PUSH_TO_TALK_GROUP; // PUSH_TO_TALK_GROUP, PUSH_TO_TALK_SELECT

    int mode = 0;

    /**
     * Either constructor may set this and the other reference fields to null, overriding their
     * initial values.
     */
    String callId = null;
    String remoteName = null;
    int localRtpPort = 0;
    int localRtcpPort = 0;
    int remoteRtpPort = 0;
    int remoteRtcpPort = 0;
    //呼叫加密标记 0 不加密 1加密
    int isEncryptCall = 0;

    // 加密信息
    String localCryptoSuite = "";
    /**
     * Both constructors overwrite these "" defaults with whatever the caller passes, including
     * null.
     */
    String localAudioCryptoInfo = "";

    private String kdcKeyInfo = "";

    /**
     * 1 marks a KDC-encrypted call, and any other value reads as unencrypted in isKdcEncryptCall.
     */
    private int kdcEncryptCallMode = 0;

    private String kdcKeyRequest = "";

    public CallData(int type, int mode, String callId,
            String remoteName, int localRtpPort, int localRtcpPort,
            int remoteRtpPort, int remoteRtcpPort , int isEncryptCall, String localCryptoSuite,
            String localAudioCryptoInfo)
    {
        this.type = type;
        this.mode = mode;
        this.callId = callId;
        this.remoteName = remoteName;
        this.localRtpPort = localRtpPort;
        this.localRtcpPort = localRtcpPort;
        this.remoteRtpPort = remoteRtpPort;
        this.remoteRtcpPort = remoteRtcpPort;
        this.isEncryptCall = isEncryptCall;
        this.localCryptoSuite = localCryptoSuite;
        this.localAudioCryptoInfo = localAudioCryptoInfo;

    }

    /**
     *
     * @param type pttType
     * @param mode pttMode
     * @param callId callId
     * @param remoteName remoteName
     * @param localRtpPort localRtpPort
     * @param localRtcpPort localRtcpPort
     * @param remoteRtpPort remoteRtpPort
     * @param remoteRtcpPort remoteRtcpPort
     * @param isEncryptCall isEncryptCall
     * @param localCryptoSuite localCryptoSuite
     * @param localAudioCryptoInfo localAudioCryptoInfo
     * @param isKdcEncryptCall isKdcEncryptCall
     * @param kdcSecKeyRequest kdcSecKeyRequest
     * @param kdcKeyInfo kdcKeyInfo
     */
    public CallData(int type, int mode, String callId,
                    String remoteName, int localRtpPort, int localRtcpPort,
                    int remoteRtpPort, int remoteRtcpPort , int isEncryptCall,
                    String localCryptoSuite, String localAudioCryptoInfo, int isKdcEncryptCall, String kdcSecKeyRequest, String kdcKeyInfo)
    {
        this.type = type;
        this.mode = mode;
        this.callId = callId;
        this.remoteName = remoteName;
        this.localRtpPort = localRtpPort;
        this.localRtcpPort = localRtcpPort;
        this.remoteRtpPort = remoteRtpPort;
        this.remoteRtcpPort = remoteRtcpPort;
        this.isEncryptCall = isEncryptCall;
        this.localCryptoSuite = localCryptoSuite;
        this.localAudioCryptoInfo = localAudioCryptoInfo;
        // The int isKdcEncryptCall argument is stored as the mode, not as a flag, so a value of 2
        // is kept as-is and later reads as not encrypted.
        this.kdcEncryptCallMode = isKdcEncryptCall;
        this.kdcKeyRequest = kdcSecKeyRequest;
        this.kdcKeyInfo = kdcKeyInfo;
    }

    public String getKdcKeyInfo()
    {
        return kdcKeyInfo;
    }

    public void setKdcKeyInfo(String kdcKeyInfo)
    {
        this.kdcKeyInfo = kdcKeyInfo;
    }

    /**
     * is kdc encrypt call
     * @return true or false
     */
    public boolean isKdcEncryptCall()
    {
        // Only the exact value 1 counts, so a mode of 0, 2 or -1 gives false.
        return kdcEncryptCallMode == 1;
    }
    /**
     * 获得kdc通话模式
     * @return kdc通话模式1 加密，0不加密
     */
    public int getKdcEncryptCallMode() {
        return kdcEncryptCallMode;
    }

    /**
     * set kdc encrypt status
     * @param mdcEncryptCall kdcEncryptCall
     */
    public void setKdcEncryptStatus(int mdcEncryptCall)
    {
        // Writes the same field read by isKdcEncryptCall and getKdcEncryptCallMode.
        this.kdcEncryptCallMode = mdcEncryptCall;
    }

    public String getKdcKeyRequest()
    {
        return kdcKeyRequest;
    }

    public void setKdcKeyRequest(String kdcKeyRequest)
    {
        this.kdcKeyRequest = kdcKeyRequest;
    }
}
