/*
 * Carries the parameters of one SIP call session (call identity, local and remote media ports,
 * codecs, SSRC and RTX values, session-timer settings, SDP crypto and KDC key strings) so they can
 * be passed between Android components as a Parcelable. The no-arg constructor fills in defaults.
 * writeToParcel flattens the object field by field, and the Parcel constructor, reached through
 * CREATOR, reads the values back in exactly the same order and with the same types. Any change to
 * one side's sequence has to be mirrored on the other, or every later value is read into the wrong
 * field.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mixes public fields, which callers set directly, with private fields reached through getter and
 * setter pairs; both kinds go through the same parcel sequence.
 */
public class SipInfo implements Parcelable{
    public String callId;
    public String customHead;
    public int reason;
    public String fmt;
    /**
     * The no-arg constructor starts this at -1, not 0, so a fresh object can be told apart from
     * one where a sequence number was assigned.
     */
    public int cseq;
    /**
     * Not set by the no-arg constructor, so it stays null until assigned; writeString and
     * readString carry the null across the parcel.
     */
    public String mFmtChangeParameter;

    public int localVideoRtpPort;
    public int localVideoRtcpPort;
    public int localAudioRtpPort;
    public int localAudioRtcpPort;

    public int callType;
    public String remoteNum;
    public String remoteIp;
    public int remoteVideoRtpPort;
    public int remoteVideoRtcpPort;
    public int remoteAudioRtpPort;
    public int remoteAudioRtcpPort;

    public String audioCodec;
    public int audioModeSet;
    public int audioPayLoad;
    public int audioSampleRate;

    public int videoPayLoad;
    public String videoCodec;
    public int videoSampleRate;
    public String fmtpVideo;

    public int firStatus;
    public int avpfEnableRemote;
    public int avpfEnableLocal;

    public String ssrcNormalRemote;
    public String ssrcNormalLocal;
    public String ssrcRtxRemote;
    public String ssrcRtxLocal;
    public int videoPayLoadRtx;
    public int timeRtxRemote;
    public int timeRtxLocal;

    public int usercategory;
    /**
     * Sent with writeLong and readLong, so both methods must keep treating this field and
     * videoBdcp as long.
     */
    public long audioBdcp;
    public long videoBdcp;
    public int priority;
    public int expires;
    public String contentType;
    public String body;
    public String closeReason;
    public int ptzinfo;
    public int sessionType;
    public int isGroupCall;
    public String videodirection;
    public String audiodirection;
    public int uePtzInfo;
    public String broadcast_ind;//发起的紧急广播message类型
    /**
     * Private, unlike its neighbours; it is read and written through getIsAmbientCall and
     * setIsAmbientCall, and it is parceled right after isMcpttCall.
     */
    private int isAmbientCall;//是否环境侦听

    /**
     * The no-arg constructor does not set this, so it stays null until assigned.
     */
    public String mPrivacyId; //流水号

    public int mMcpttSessionType;
    public String mMcpttSessionID;

    //是否支持session-timer
    public boolean isSupportTimerUpdate;

    //当前session-timer有效期
    public int timeOfSessionUpdate;
    //当前最小session-timer有效期
    public int minTimeOfSessionUpdate;
    //指示会话刷新方
    public String refresher;

    public int responseforinfo;

    /**
     * Neither written nor read by the parcel methods, so an object rebuilt from a Parcel always
     * has false here, whatever the sender held.
     */
    public boolean isPreEstablishCall;

    /**
     * sdp加密信息
     */
    // 0:表示非加密呼叫，1:加密呼叫
    public int isEncryptCall;
    // 本方crypto信息，为加密呼叫时使用
    public String localCryptoSuite;
    // 对端crypto信息，为加密呼叫时使用
    public String remoteCryptoSuite;
    // local audio crypto info：为加密呼叫时使用
    public String localAudioCryptoInfo;
    // local video crypto info：为加密呼叫时使用
    public String localVideoCryptoInfo;
    // remote audio crypto info：为加密呼叫时使用
    public String remoteAudioCryptoInfo;
    // remote video crypto info:为加密呼叫时使用
    public String  remoteVideoCryptoInfo;

    // 分辨率模式 Landscape:横屏 Portrait:竖屏（默认设置为竖屏）
    public String resolutionMode;

    /**
     * Its initializer runs before the constructor body, and it crosses the parcel as a single byte
     * (1 for true, 0 for false).
     */
    public boolean isCloudLogin = false;

    //编排组呼的资源优先级
    private int resourcePriority;
    /**
     * Has no initializer and is not set by the no-arg constructor, so a new object holds 0 until
     * setHasGrabSuccess is called.
     */
    private int hasGrabSuccess;

    private int mIsKdcEncryptCall;
    private String mKdcKeyInfo;
    private String mKdcKeyRequst;

    /**
     * Sets the starting values. Several ints begin at -1 or at fixed numbers rather than 0, and
     * the SDP and crypto strings begin as empty rather than null. Fields it does not list, such as
     * optionCallInfoType or isTemporaryGroup, keep Java's defaults of null or 0.
     */
    public SipInfo(){
        callId = null;
        customHead = null;
        reason = 0;
        fmt = null;
        cseq = -1;

        localVideoRtpPort = 0;
        localVideoRtcpPort = 0;
        localAudioRtpPort = 0;
        localAudioRtcpPort = 0;

        callType = 0;
        remoteNum = null;
        remoteIp = null;
        remoteVideoRtpPort = 0;
        remoteVideoRtcpPort = 0;
        remoteAudioRtpPort = 0;
        remoteAudioRtcpPort = 0;

        audioCodec = null;
        audioModeSet = -1;
        audioPayLoad = 0;
        audioSampleRate = 0;

        // Default payload numbers: 102 for video here and 103 for videoPayLoadRtx below. Both are
        // replaced when the caller assigns the fields or when the object is built from a Parcel.
        videoPayLoad = 102;
        videoCodec = null;
        videoSampleRate = 0;
        // A fixed default string, carried unchanged through the parcel unless a caller replaces
        // it.
        fmtpVideo = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1";

        firStatus = -1;
        avpfEnableRemote = -1;
        avpfEnableLocal = -1;

        ssrcNormalRemote = null;
        ssrcRtxRemote = null;
        ssrcNormalLocal = null;
        ssrcRtxLocal = null;
        videoPayLoadRtx = 103;
        timeRtxRemote = 1000;
        timeRtxLocal = 1000;

        usercategory = 0;
        audioBdcp = -1;
        videoBdcp = -1;
        priority = -1;
        expires = 0;
        contentType = null;
        body = null;
        closeReason = null;
        ptzinfo = 0;
        sessionType = 0;
        isGroupCall = 0;
        videodirection = "";
        audiodirection = "";
        uePtzInfo = 1;
        broadcast_ind = null;
        isAmbientCall = 0;

        mMcpttSessionID = "";
        mMcpttSessionType = 0;

        isSupportTimerUpdate = false;
        // The session-timer period and its minimum both start at 2100, so a new object satisfies
        // minimum <= current until a caller changes one of them.
        timeOfSessionUpdate = 2100;
        minTimeOfSessionUpdate = 2100;
        refresher = "";
        // Set to 1 here, while every other private int flag starts at 0.
        resourcePriority = 1;

        responseforinfo = 0;
        isPreEstablishCall = false;
        //音视频加密信息初始化
        isEncryptCall = 0;

        localCryptoSuite = "";
        remoteCryptoSuite = "";
        localAudioCryptoInfo = "";
        localVideoCryptoInfo = "";
        remoteAudioCryptoInfo = "";
        remoteVideoCryptoInfo = "";
        resolutionMode = "Portrait";

        mIsKdcEncryptCall = 0;
        mKdcKeyInfo = "";
        mKdcKeyRequst = "";
    }

    /**
     * Reads values in the order writeToParcel wrote them. A Parcel has no field names, so position
     * and type alone decide which value lands in which field. Used by CREATOR.createFromParcel.
     */
    protected SipInfo(Parcel in){
        callId = in.readString();
        customHead = in.readString();
        reason = in.readInt();
        fmt = in.readString();
        cseq = in.readInt();

        localVideoRtpPort = in.readInt();
        localVideoRtcpPort = in.readInt();
        localAudioRtpPort = in.readInt();
        localAudioRtcpPort = in.readInt();

        callType = in.readInt();
        remoteNum = in.readString();
        remoteIp = in.readString();
        remoteVideoRtpPort = in.readInt();
        remoteVideoRtcpPort = in.readInt();
        remoteAudioRtpPort = in.readInt();
        remoteAudioRtcpPort = in.readInt();

        audioCodec = in.readString();
        audioModeSet = in.readInt();
        audioPayLoad = in.readInt();
        audioSampleRate = in.readInt();

        videoPayLoad = in.readInt();
        videoCodec = in.readString();
        videoSampleRate = in.readInt();
        fmtpVideo = in.readString();

        firStatus = in.readInt();
        avpfEnableRemote = in.readInt();
        avpfEnableLocal = in.readInt();

        ssrcNormalRemote = in.readString();
        ssrcNormalLocal = in.readString();
        ssrcRtxRemote = in.readString();
        ssrcRtxLocal = in.readString();
        videoPayLoadRtx = in.readInt();
        timeRtxRemote = in.readInt();
        timeRtxLocal = in.readInt();

        usercategory = in.readInt();
        audioBdcp = in.readLong();
        videoBdcp = in.readLong();
        priority = in.readInt();
        expires = in.readInt();
        contentType = in.readString();
        body = in.readString();
        closeReason = in.readString();
        ptzinfo = in.readInt();
        sessionType = in.readInt();
        isGroupCall = in.readInt();
        videodirection = in.readString();
        audiodirection = in.readString();
        uePtzInfo = in.readInt();
        broadcast_ind = in.readString();
        // The private fields declared further down the class are read here, in the middle of the
        // sequence; their position has to match the writes that follow broadcast_ind in
        // writeToParcel.
        optionCallInfoType = in.readString();
        isTemporaryGroup = in.readInt();
        isBroadcastGroup = in.readInt();
        confirmMode = in.readInt();
        isMcpttCall = in.readInt();  // mcptt call flag
        isAmbientCall = in.readInt(); //ambient call flag
        ambientSessionType = in.readString();
        callSessionType = in.readString();
        hasApplicationInfo = in.readInt();
        hasGrabSuccess = in.readInt();
        mMcpttSessionID = in.readString();
        mMcpttSessionType = in.readInt();
        // The boolean arrives as the byte written by writeToParcel; any non-zero value becomes
        // true.
        isSupportTimerUpdate = in.readByte() != 0;;
        timeOfSessionUpdate = in.readInt();
        minTimeOfSessionUpdate = in.readInt();
        refresher = in.readString();
        resourcePriority = in.readInt();
        responseforinfo = in.readInt();
        //音视频加密信息的保存
        isEncryptCall = in.readInt();
        localCryptoSuite = in.readString();
        remoteCryptoSuite = in.readString();
        localAudioCryptoInfo = in.readString();
        localVideoCryptoInfo = in.readString();
        remoteAudioCryptoInfo = in.readString();
        remoteVideoCryptoInfo = in.readString();
        // fmt change the parameter
        mFmtChangeParameter = in.readString();
        resolutionMode = in.readString();
        mPrivacyId = in.readString();
        // isCloudLogin uses the same byte encoding as isSupportTimerUpdate.
        isCloudLogin = in.readByte() != 0;
        /** ****************** KDC加密信息 *********************************/
        setKdcEncryptCall(in.readInt());
        setKdcKeyInfo(in.readString());
        setKdcKeyRequst(in.readString());
    }

    /**
     * Returns 0, so the parcel is marked as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(customHead);
        dest.writeInt(reason);
        dest.writeString(fmt);
        dest.writeInt(cseq);

        dest.writeInt(localVideoRtpPort);
        dest.writeInt(localVideoRtcpPort);
        dest.writeInt(localAudioRtpPort);
        dest.writeInt(localAudioRtcpPort);

        dest.writeInt(callType);
        dest.writeString(remoteNum);
        dest.writeString(remoteIp);
        dest.writeInt(remoteVideoRtpPort);
        dest.writeInt(remoteVideoRtcpPort);
        dest.writeInt(remoteAudioRtpPort);
        dest.writeInt(remoteAudioRtcpPort);

        dest.writeString(audioCodec);
        dest.writeInt(audioModeSet);
        dest.writeInt(audioPayLoad);
        dest.writeInt(audioSampleRate);

        dest.writeInt(videoPayLoad);
        dest.writeString(videoCodec);
        dest.writeInt(videoSampleRate);
        dest.writeString(fmtpVideo);

        dest.writeInt(firStatus);
        dest.writeInt(avpfEnableRemote);
        dest.writeInt(avpfEnableLocal);

        dest.writeString(ssrcNormalRemote);
        dest.writeString(ssrcNormalLocal);
        dest.writeString(ssrcRtxRemote);
        dest.writeString(ssrcRtxLocal);
        dest.writeInt(videoPayLoadRtx);
        dest.writeInt(timeRtxRemote);
        dest.writeInt(timeRtxLocal);

        dest.writeInt(usercategory);
        // writeLong for audioBdcp and videoBdcp pairs with readLong on the reading side; an int
        // write here would shift every later read.
        dest.writeLong(audioBdcp);
        dest.writeLong(videoBdcp);
        dest.writeInt(priority);
        dest.writeInt(expires);
        dest.writeString(contentType);
        dest.writeString(body);
        dest.writeString(closeReason);
        dest.writeInt(ptzinfo);
        dest.writeInt(sessionType);
        dest.writeInt(isGroupCall);

        dest.writeString(videodirection);
        dest.writeString(audiodirection);

        dest.writeInt(uePtzInfo);
        dest.writeString(broadcast_ind);

        dest.writeString(optionCallInfoType);
        dest.writeInt(isTemporaryGroup);
        dest.writeInt(isBroadcastGroup);
        dest.writeInt(confirmMode);
        dest.writeInt(isMcpttCall); // mcptt call flag
        dest.writeInt(isAmbientCall); // ambient call flag

        dest.writeString(ambientSessionType);
        dest.writeString(callSessionType);
        dest.writeInt(hasApplicationInfo);
        dest.writeInt(hasGrabSuccess);
        dest.writeString(mMcpttSessionID);
        dest.writeInt(mMcpttSessionType);
        // Encodes the boolean as 1 or 0 in one byte, because the reader compares a single byte
        // with 0.
        dest.writeByte((byte) (isSupportTimerUpdate ? 1 : 0));;
        dest.writeInt(timeOfSessionUpdate);
        dest.writeInt(minTimeOfSessionUpdate);
        dest.writeString(refresher);
        dest.writeInt(resourcePriority);
        dest.writeInt(responseforinfo);

        //音视频加密信息的写入
        dest.writeInt(isEncryptCall);
        dest.writeString(localCryptoSuite);
        dest.writeString(remoteCryptoSuite);
        dest.writeString(localAudioCryptoInfo);
        dest.writeString(localVideoCryptoInfo);
        dest.writeString(remoteAudioCryptoInfo);
        dest.writeString(remoteVideoCryptoInfo);
        // fmt change parameter
        dest.writeString(mFmtChangeParameter);
        dest.writeString(resolutionMode);
        dest.writeString(mPrivacyId);
        dest.writeByte((byte) (isCloudLogin ? 1 : 0));

        /*************** KDC加密信息 ********************/
        dest.writeInt(isKdcEncryptCall());
        dest.writeString(getKdcKeyInfo());
        dest.writeString(getKdcKeyRequst());
    }

    /**
     * The Parcelable framework looks for this public static CREATOR to rebuild objects.
     * createFromParcel hands the whole Parcel to the protected constructor. newArray returns an
     * array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<SipInfo> CREATOR = new Parcelable.Creator<SipInfo>() {
        @Override
        public SipInfo createFromParcel(Parcel in) {
            return new SipInfo(in);
        }

        @Override
        public SipInfo[] newArray(int size) {
            return new SipInfo[size];
        }
    };

    /**
     * Sets the remote IP and all four remote ports in one call, leaving the local ports unchanged.
     * It stores the values as given, without any checks.
     */
    public void setRemoteAddress(String ip, int videoRtpPort, int videoRtcpPort,
            int audioRtpPort, int audioRtcpPort) {
        remoteIp = ip;
        remoteVideoRtpPort = videoRtpPort;
        remoteVideoRtcpPort = videoRtcpPort;
        remoteAudioRtpPort = audioRtpPort;
        remoteAudioRtcpPort = audioRtcpPort;
    }

    /**
     * Has no initializer, so it is null until set or read from a Parcel.
     */
    private String optionCallInfoType;      //CCF下发的组呼信息类型 value= "Prearranged"  or "Chat"

    private int isTemporaryGroup;   //是否是临时组

    private int isBroadcastGroup;   //是否是广播组

    private int confirmMode;    //组呼建立确认模式：0 自动应答，1手动应答

    private int isMcpttCall; // mcptt call flag

    public String getOptionCallInfoType() {
        return optionCallInfoType;
    }

    public void setOptionCallInfoType(String type) {
        this.optionCallInfoType = type;
    }

    public void setIsTemporaryGroup(int isTemp){
        isTemporaryGroup = isTemp;
    }

    public int getIsTemporaryGroup(){
        return isTemporaryGroup;
    }

    public void setIsBroadcastGroup(int isBroadcast){
        isBroadcastGroup = isBroadcast;
    }

    public int getIsBroadcastGroup(){
        return isBroadcastGroup;
    }

    public void setConfirmMode(int confirm){
        confirmMode = confirm;
    }

    public int getConfirmMode(){
        return confirmMode;
    }

    public void setIsMcpttCall(int flag) {
        isMcpttCall = flag;
    }

    public int getIsMcpttCall() {
        return isMcpttCall;
    }

    public int getIsAmbientCall() {
        return isAmbientCall;
    }

    public void setIsAmbientCall(int ambientFlag) {
        isAmbientCall = ambientFlag;
    }


    private String ambientSessionType; //环境听

    public String getAmbientSessionType() {
        return ambientSessionType;
    }

    public void setAmbientSessionType(String type) {
        this.ambientSessionType = type;
    }

    private String callSessionType; //呼叫会话类型如：私密呼语音呼叫（“VoiceCall Private”)，组呼

    public void setCallSessionType(String type) {
        this.callSessionType = type;
    }

    public String getCallSessionType() {
        return callSessionType;
    }

    /**
     * An int flag with no initializer, so 0 on a new object; it is parceled right after
     * callSessionType.
     */
    private int hasApplicationInfo;
    public void setHasApplicationInfo(int hasInfo){
        hasApplicationInfo = hasInfo;
    }

    public int getHasApplicationInfo(){
        return hasApplicationInfo;
    }

    /**
     * The parameter name matches the public field priority but shadows it here, so only
     * resourcePriority changes and priority stays as it was.
     */
    public void setResourcePriority(int priority){
        resourcePriority = priority;
    }

    public int getResourcePriority(){
        return resourcePriority;
    }


    public int getHasGrabSuccess() {
        return hasGrabSuccess;
    }

    /**
     * 设置是否从关闭后才能抢麦成功。
     * @param hasGrabSuccess 0表示不支持，1表示支持
     */
    public void setHasGrabSuccess(int hasGrabSuccess) {
        this.hasGrabSuccess = hasGrabSuccess;
    }

    /**
     * Returns the raw int flag rather than a boolean, because the parcel carries it with writeInt
     * and readInt.
     */
    public int isKdcEncryptCall() {
        return mIsKdcEncryptCall;
    }

    public void setKdcEncryptCall(int val) {
        mIsKdcEncryptCall = val;
    }

    public String getKdcKeyInfo() {
        return mKdcKeyInfo;
    }

    public void setKdcKeyInfo(String val) {
        mKdcKeyInfo = val;
    }

    /**
     * Only stores the value given, null included; the no-arg constructor starts this field as an
     * empty string.
     */
    public void setKdcKeyRequst(String val) {
        mKdcKeyRequst = val;
    }

    public String getKdcKeyRequst() {
        return mKdcKeyRequst;
    }
}
