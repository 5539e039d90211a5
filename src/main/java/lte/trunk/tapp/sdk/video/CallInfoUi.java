/*
 * Holds one video call's settings: session id, remote party, video, camera and codec settings,
 * AVPF and RTX details, SRTP crypto strings and KDC encryption data. It implements Parcelable so
 * it can be passed through an Android Parcel. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order. The copy constructor duplicates most fields, including
 * the private KDC and monitor-camera fields, which it reaches through their accessors.
 * clearSrtpInfo resets the SRTP group together.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * 呼叫信息
 */
public class CallInfoUi implements Parcelable
{
    // 会话ID
    public int sid = -1;
    // 远端号码
    public String remoteNum = null;
    /**
     * Set alongside remoteNum by the seven-argument constructor, but setRemoteNum does not touch
     * it, so the two can differ after later updates; it is parcelled and copied but left out of
     * toString.
     */
    private String remoteNumReal = null;
    // 远端姓名
    public String remoteName = null;
    // 视频类型
    public int videoType = 1;
    // 相机类型
    public int cameraType = 1;
    // 静音
    public int mute = 0;
    // 自动摘挂机
    public int confirmMode = 0;
    // 是否强制发送IDR 扩展使用
    public int firStatus = -1;
    // 格式
    public String format = "CIF";
    // 辅流分辨率
    public String secondary_recorder_format = "CIF";
    /**
     * Like secondary_recorder_format, it defaults to "CIF" and is copied, parcelled and logged in
     * full.
     */
    public String secondary_player_format = "CIF";
    // 是否是紧急呼叫
    public int emergency = 0;
    // 远端设备类型
    public int remoteDeviceType = 0;
    // 是否是多方呼叫
    public int ptzinfo = 0;
    // 固定使用102
    public int videoPayLoadUI = 102;
    // 参数设置
    public String fmtpVideoUI = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1";
    // 远端 AVPF 信息 0 off 1 frr 2 AVPF
    public int avpfEnableRemoteUI = -1;
    // 本机的 是否开启AVPF 信息 0 off 1 frr 2 AVPF
    public int avpfEnableLocal = -1;
    // 视频码率
    public String videoBandWidthUI = "1024";
    // 一般流ssrc
    public String ssrcNormalRemoteUI = null;
    // 重传流ssrc 重传流存在时出现
    public String ssrcRtxRemoteUI = null;
    // 固定使用 103
    public int videoPayLoadRtxUI = 103;
    // 重传时间间隔
    public int timeRtxRemoteUI = 1000;
    // 音频通道
    public String audiodirectionUI = "";
    // 视频通道
    public String videodirectionUI = "";
    // 摄像头属性
    public int uePtzInfo = 1;
    // 渲染的组播source
    public String videoGroupSource="";
    // 是否是加密呼叫
    public int isEncryptCall=0;
    // 本地媒体加密串
    public String localCryptoSuite="";
    // 远端媒体加密串
    public String remoteCryptoSuite="";
    /**
     * The four per-media crypto strings default to empty and are emptied again by clearSrtpInfo;
     * toString leaves them out, as it does the two crypto suites.
     */
    public String localAudioCryptoInfo="";
    public String localVideoCryptoInfo = "";
    public String remoteAudioCryptoInfo = "";
    public String remoteVideoCryptoInfo = "";
    // 主辅流的方向
    public int resolutionMode=1;
    //临时mcpttid
    public String privacyId="";
    // KDC加密方式,由应用层指定 0:native加解密；1:应用加解密 ，默认native的方式
    private int mKdcEncryptCallMode = 0;

    //KDC加密请求消息字段：加密流程需要使用，呼叫信息加密请求消息字段只做内部生成，不做应用层的交互传递，但仍然需要在呼叫信息中保存
    private String mKdcEncryptKey = "";

    /**
     * Per the comment above, the KDC request is generated internally; it still travels through the
     * copy constructor and the Parcel like the other fields.
     */
    private String mKdcEncryptRequest = "";

    //是否为监听摄像头的呼叫 true 是 ，false 否
    private boolean mIsMonitorCameraCall = false;

    /**
     * 默认构造函数
     */
    public  CallInfoUi()
    {
        // Resets the fields to their initializer values, with one difference: isEncryptCall
        // becomes -1 here, while other constructors keep the initializer 0. firStatus, fmtp,
        // bandwidth, AVPF, SSRC and RTX fields are not listed and keep their initializers.
        sid = -1;
        remoteNum = null;
        remoteNumReal=null;
        remoteName = null;
        videoType = 1;
        cameraType = 1;
        mute = 0;
        confirmMode = 0;
        format = "CIF";
        secondary_recorder_format = "CIF";
        secondary_player_format = "CIF";
        emergency = 0;
        remoteDeviceType = 0;
        ptzinfo = 0;
        videoPayLoadUI = 102;
        audiodirectionUI = "";
        videodirectionUI = "";
        uePtzInfo=1;
        videoGroupSource="";
        isEncryptCall = -1;
        localCryptoSuite = "";
        remoteCryptoSuite = "";
        localAudioCryptoInfo = "";
        localVideoCryptoInfo = "";
        remoteAudioCryptoInfo = "";
        remoteVideoCryptoInfo = "";
        resolutionMode=1;
        privacyId = "";
    }

    /**
     * Accessors for remoteNumReal, the only field besides the KDC and monitor fields that the copy
     * constructor reaches through methods.
     */
    public String getRemoteNumReal() {
        return remoteNumReal;
    }

    public void setRemoteNumReal(String remoteNumReal) {
        this.remoteNumReal = remoteNumReal;
    }

    /**
     * Sets both remoteNum and remoteNumReal from ms_user. It does not call this(), so sid stays -1
     * and isEncryptCall stays 0 from the field initializers.
     */
    public CallInfoUi(final String ms_user, final int video_type, final int camera_type, final String format, final int need_confirm, final int mute, final int emergency)
    {
        remoteNum = ms_user;
        remoteNumReal = ms_user;
        videoType = video_type;
        cameraType = camera_type;
        confirmMode = need_confirm;
        this.mute = mute;
        this.format = format;
        this.emergency = emergency;
    }

	/**
	 * Field-by-field copy. String fields share the same String instances, which is harmless
	 * because strings are immutable. Fields not named here, such as firStatus and the AVPF values,
	 * keep their initializers.
	 */
	public CallInfoUi(CallInfoUi uiCallInfo) {
		sid = uiCallInfo.sid;
		remoteNum = uiCallInfo.remoteNum;
		setRemoteNumReal(uiCallInfo.getRemoteNumReal());
		remoteName = uiCallInfo.remoteName;
		videoType = uiCallInfo.videoType;
		cameraType = uiCallInfo.cameraType;
		confirmMode = uiCallInfo.confirmMode;
		mute = uiCallInfo.mute;
		format = uiCallInfo.format;
		secondary_recorder_format = uiCallInfo.secondary_recorder_format;
		secondary_player_format = uiCallInfo.secondary_player_format;
		emergency = uiCallInfo.emergency;
		remoteDeviceType = uiCallInfo.remoteDeviceType;
		ptzinfo = uiCallInfo.ptzinfo;
		videoPayLoadUI = uiCallInfo.videoPayLoadUI;
		fmtpVideoUI = uiCallInfo.fmtpVideoUI;
		videoBandWidthUI = uiCallInfo.videoBandWidthUI;
		ssrcNormalRemoteUI = uiCallInfo.ssrcNormalRemoteUI;
		ssrcRtxRemoteUI = uiCallInfo.ssrcRtxRemoteUI;
		videoPayLoadRtxUI = uiCallInfo.videoPayLoadRtxUI;
		timeRtxRemoteUI = uiCallInfo.timeRtxRemoteUI;
		audiodirectionUI = uiCallInfo.audiodirectionUI;
		videodirectionUI = uiCallInfo.videodirectionUI;
		uePtzInfo = uiCallInfo.uePtzInfo;
		videoGroupSource = uiCallInfo.videoGroupSource;
		isEncryptCall = uiCallInfo.isEncryptCall;
		localCryptoSuite = uiCallInfo.localCryptoSuite;
		remoteCryptoSuite = uiCallInfo.remoteCryptoSuite;
		localAudioCryptoInfo = uiCallInfo.localAudioCryptoInfo;
		localVideoCryptoInfo = uiCallInfo.localVideoCryptoInfo;
		remoteAudioCryptoInfo = uiCallInfo.remoteAudioCryptoInfo;
		remoteVideoCryptoInfo = uiCallInfo.remoteVideoCryptoInfo;
		resolutionMode = uiCallInfo.resolutionMode;
		privacyId = uiCallInfo.privacyId;

        // The private KDC and monitor fields are copied through their getters and setters, so any
        // logic later added to those accessors also runs here.
        setKdcEncryptCallMode(uiCallInfo.getKdcEncryptCallMode());
        setKdcEncryptKey(uiCallInfo.getKdcEncryptKey());
        setKdcEncryptRequest(uiCallInfo.getKdcEncryptRequest());
        setMonitorCameraCall(uiCallInfo.isMonitorCameraCall());
	}

    /**
     * Chains to the seven-argument constructor, then stores the ptz argument in avpfEnableLocal;
     * ptzinfo and uePtzInfo keep their defaults of 0 and 1.
     */
    public CallInfoUi(final String ms_user, final int video_type, final int camera_type, final String format, final int need_confirm, final int mute, final int emergency, final int ptz)
    {
    	this(ms_user, video_type, camera_type, format, need_confirm, mute, emergency);

        avpfEnableLocal = ptz;
    }

    /**
     * Same as the eight-argument form, with the remote name added last; entity_name may be null,
     * which is the field's default anyway.
     */
    public CallInfoUi(final String ms_user, final String entity_name, final int video_type, final int camera_type, final String format, final int need_confirm, final int mute, final int emergency, final int ptz)
    {
    	this(ms_user, video_type, camera_type, format, need_confirm, mute, emergency, ptz);

    	remoteName = entity_name;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one. Any
     * field added, removed or reordered here must be changed identically there, or every later
     * value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(sid);
        dest.writeString(remoteNum);
        dest.writeString(remoteNumReal);
        dest.writeString(remoteName);
        dest.writeInt(videoType);
        dest.writeInt(cameraType);
        dest.writeInt(confirmMode);
        dest.writeInt(mute);
        dest.writeString(format);
        dest.writeString(secondary_recorder_format);
        dest.writeString(secondary_player_format);
        dest.writeInt(emergency);
        dest.writeInt(remoteDeviceType);
        dest.writeInt(ptzinfo);
        dest.writeInt(videoPayLoadUI);
        dest.writeString(fmtpVideoUI);
        dest.writeString(videoBandWidthUI);
        dest.writeInt(avpfEnableRemoteUI);
        dest.writeInt(avpfEnableLocal);
        dest.writeString(ssrcNormalRemoteUI);
        dest.writeString(ssrcRtxRemoteUI);
        dest.writeInt(videoPayLoadRtxUI);
        dest.writeInt(timeRtxRemoteUI);
        dest.writeString(audiodirectionUI);
        dest.writeString(videodirectionUI);
        dest.writeInt(uePtzInfo);
        dest.writeString(videoGroupSource);
        dest.writeInt(isEncryptCall);
        dest.writeString(localCryptoSuite);
        dest.writeString(remoteCryptoSuite);
        dest.writeString(localAudioCryptoInfo);
        dest.writeString(localVideoCryptoInfo);
        dest.writeString(remoteAudioCryptoInfo);
        dest.writeString(remoteVideoCryptoInfo);
        dest.writeInt(resolutionMode);
        dest.writeString(privacyId);

        // The private trailing fields are written through their accessors, in the same order the
        // Parcel constructor passes them to the setters.
        dest.writeInt(getKdcEncryptCallMode());
        dest.writeString(getKdcEncryptKey());
        dest.writeString(getKdcEncryptRequest());
        // Parcel here carries the boolean as an int, 1 for true and 0 for false.
        dest.writeInt(isMonitorCameraCall() ? 1 : 0);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel; it delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CallInfoUi> CREATOR = new Parcelable.Creator<CallInfoUi>()
    {
        @Override
        public CallInfoUi createFromParcel(Parcel in)
        {
            return new CallInfoUi(in);
        }

        @Override
        public CallInfoUi[] newArray(int size)
        {
            // Returns an array of nulls sized for the caller to fill.
            return new CallInfoUi[size];
        }
    };

    /**
     * Reads the values in exactly the order writeToParcel wrote them. For example, remoteNum is
     * read second because it was written second after the int sid. Fields not written, such as
     * firStatus, keep their initializer values.
     */
    protected CallInfoUi(Parcel in)
    {
        sid = in.readInt();
        remoteNum = in.readString();
        remoteNumReal = in.readString();
        remoteName = in.readString();
        videoType = in.readInt();
        cameraType = in.readInt();
        confirmMode = in.readInt();
        mute = in.readInt();
        format = in.readString();
        secondary_recorder_format = in.readString();
        secondary_player_format = in.readString();
        emergency = in.readInt();
        remoteDeviceType = in.readInt();
        ptzinfo = in.readInt();
        videoPayLoadUI = in.readInt();
        fmtpVideoUI = in.readString();
        // Read right after fmtpVideoUI and before the two AVPF ints, matching the write order.
        videoBandWidthUI =in.readString();
        avpfEnableRemoteUI = in.readInt();
        avpfEnableLocal = in.readInt();
        ssrcNormalRemoteUI = in.readString();
        ssrcRtxRemoteUI = in.readString();
        videoPayLoadRtxUI = in.readInt();
        timeRtxRemoteUI = in.readInt();
        audiodirectionUI = in.readString();
        videodirectionUI = in.readString();
        uePtzInfo = in.readInt();
        videoGroupSource = in.readString();
        isEncryptCall = in.readInt();
        localCryptoSuite = in.readString();
        remoteCryptoSuite = in.readString();
        localAudioCryptoInfo = in.readString();
        localVideoCryptoInfo = in.readString();
        remoteAudioCryptoInfo = in.readString();
        remoteVideoCryptoInfo = in.readString();
        resolutionMode = in.readInt();
        privacyId=in.readString();

        // The trailing private fields are restored through their setters.
        setKdcEncryptCallMode(in.readInt());
        setKdcEncryptKey(in.readString());
        setKdcEncryptRequest(in.readString());
        // Only the value 1 maps to true; 0, or any other int, gives false.
        setMonitorCameraCall(in.readInt() == 1);
    }

    /**
     * Builds a one-line summary for logs. Numbers, SSRCs, the group source, the KDC key and the
     * KDC request are passed through Utils.toSafeText. privacyId and the codec fields are appended
     * as they are, and remoteNumReal, the crypto suites and the crypto info strings are not
     * included.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("sessionId:").append(sid);
        sb.append(",remoteNum:").append(Utils.toSafeText(remoteNum));
        sb.append(",remoteName:").append(Utils.toSafeText(remoteName));
        sb.append(",videoType:").append(videoType);
        sb.append(",cameraType:").append(cameraType);
        sb.append(",confirmMode:").append(confirmMode);
        sb.append(",mute:").append(mute);
        sb.append(",format:").append(format);
        sb.append(",secondary_recorder_format:").append(secondary_recorder_format);
        sb.append(",secondary_player_format:").append(secondary_player_format);
        sb.append(",emergency:").append(emergency);
        sb.append(",remoteDeviceType:").append(remoteDeviceType);
        sb.append(",video_PT:").append(videoPayLoadUI);
        sb.append(",fmtpVideoUI:").append(fmtpVideoUI);
        sb.append(",videoBandWidthUI:").append(videoBandWidthUI);
        sb.append(",ptzinfo:").append(ptzinfo);
        sb.append(",avpfEnableRemoteUI:").append(avpfEnableRemoteUI);
        sb.append(",avpfEnableLocal:").append(avpfEnableLocal);
        sb.append(",ssrcNormalRemoteUI:").append(Utils.toSafeText(ssrcNormalRemoteUI));
        sb.append(",ssrcRtxRemoteUI:").append(Utils.toSafeText(ssrcRtxRemoteUI));
        sb.append(",audiodirectionUI:").append(audiodirectionUI);
        sb.append(",videodirectionUI:").append(videodirectionUI);
        sb.append(", uePtzInfo:").append(uePtzInfo);
        sb.append(", videoGroupSource:").append(Utils.toSafeText(videoGroupSource));
        sb.append(", isEncryptCall:").append(isEncryptCall);
        sb.append(", resolutionMode:").append(resolutionMode);
        sb.append(", privacyId:").append(privacyId);
        // The KDC fields are read through their getters, the same way the parcel code reaches
        // them.
        sb.append(", mKdcEncryptCallMode:").append(getKdcEncryptCallMode());
        sb.append(", mKdcEncryptKey:").append(Utils.toSafeText(getKdcEncryptKey()));
        sb.append(", mKdcEncryptRequest:").append(Utils.toSafeText(getKdcEncryptRequest()));
        sb.append(", mIsMonitorCameraCall:").append(isMonitorCameraCall());

        return sb.toString();
    }

    /**
     * The KDC mode is 0 for native encryption and 1 for application-level encryption, per the
     * field comment; the setter does not check the range.
     */
    public int getKdcEncryptCallMode() {
        return mKdcEncryptCallMode;
    }

    public void setKdcEncryptCallMode(int mKdcEncryptCallMode) {
        this.mKdcEncryptCallMode = mKdcEncryptCallMode;
    }

    /**
     * The key and request strings default to empty, but the setters accept null as well. That null
     * would be parcelled through writeString and come back as null.
     */
    public String getKdcEncryptKey() {
        return mKdcEncryptKey;
    }

    public void setKdcEncryptKey(String mKdcEncryptKey) {
        this.mKdcEncryptKey = mKdcEncryptKey;
    }

    public String getKdcEncryptRequest() {
        return mKdcEncryptRequest;
    }

    public void setKdcEncryptRequest(String mKdcEncryptRequest) {
        this.mKdcEncryptRequest = mKdcEncryptRequest;
    }
	/**
	 * Plain accessors over the public fields. The fields can also be changed directly, so these
	 * methods are not the only way to update them.
	 */
	public int getVideoType(){
		return videoType;
	}
	public String getRemoteNum(){
		return remoteNum;
	}

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void  setRemoteNum(String remoteNum)
    {
        this.remoteNum = remoteNum;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getConfirmMode() {
        return confirmMode;
    }

    public void setConfirmMode(int confirmMode) {
        this.confirmMode = confirmMode;
    }

    /**
     * firStatus appears in no constructor, parcel method or toString, so this getter and setter
     * are its only accessors.
     */
    public int getFirStatus() {
        return firStatus;
    }

    public void setFirStatus(int firStatus) {
        this.firStatus = firStatus;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }

    public String getAudiodirectionUI() {
        return audiodirectionUI;
    }

    public String getVideodirectionUI() {
        return videodirectionUI;
    }

    public int getRemoteDeviceType()
    {
        return remoteDeviceType;
    }

    /**
     * 设置加密状态
     */
    public void setSrtpEncryptCallMode(int state) {
        this.isEncryptCall = state;
    }

    /**
     * 获取加密状态
     */
    public int getSrtpEncryptCallMode() {
        return this.isEncryptCall;
    }

    /**
     * 设置加密信息
     */
    public void setLocalCryptoSuite(String cryptoSuite) {
        this.localCryptoSuite = cryptoSuite;
    }

    /**
     * 获取加密信息
     */
    public String getLocalCryptoSuite() {
        return this.localCryptoSuite;
    }

    /**
     * 设置加密信息
     */
    public void setRemoteCryptoSuite(String remoteSuite) {
        this.remoteCryptoSuite=remoteSuite;
    }

    /**
     * 获取加密信息
     */
    public String getRemoteCryptoSuite() {
        return this.remoteCryptoSuite;
    }

    /**
     * The four per-media crypto info accessors are plain field reads and writes; clearSrtpInfo
     * calls the setters to blank them.
     */
    public void setLocalAudioCryptoInfo(String audioCryptoInfo)
    {
        this.localAudioCryptoInfo = audioCryptoInfo;
    }

    public String getLocalAudioCryptoInfo()
    {
        return this.localAudioCryptoInfo;
    }

    public String getLocalVideoCryptoInfo() {
        return localVideoCryptoInfo;
    }

    public void setLocalVideoCryptoInfo(String localVideoCryptoInfo) {
        this.localVideoCryptoInfo = localVideoCryptoInfo;
    }

    public String getRemoteAudioCryptoInfo() {
        return remoteAudioCryptoInfo;
    }

    public void setRemoteAudioCryptoInfo(String remoteAudioCryptoInfo) {
        this.remoteAudioCryptoInfo = remoteAudioCryptoInfo;
    }

    public String getRemoteVideoCryptoInfo() {
        return remoteVideoCryptoInfo;
    }

    public void setRemoteVideoCryptoInfo(String remoteVideoCryptoInfo) {
        this.remoteVideoCryptoInfo = remoteVideoCryptoInfo;
    }

    /**
     * Parcelled as an int, 1 for true and 0 for false, and restored by comparing with 1.
     */
    public boolean isMonitorCameraCall() {
        return mIsMonitorCameraCall;
    }

    public void setMonitorCameraCall(boolean monitorCameraCall) {
        this.mIsMonitorCameraCall = monitorCameraCall;
    }

    /**
     * Sets isEncryptCall to 0 and blanks the two suites and the four crypto info strings. The KDC
     * mode, key and request are not touched, so KDC data survives this call.
     */
    public void clearSrtpInfo(){
        // clear SRTP info
        setSrtpEncryptCallMode(0);
        setLocalCryptoSuite("");
        setRemoteCryptoSuite("");
        setLocalAudioCryptoInfo("");
        setLocalVideoCryptoInfo("");
        setRemoteAudioCryptoInfo("");
        setRemoteVideoCryptoInfo("");
    }
}
