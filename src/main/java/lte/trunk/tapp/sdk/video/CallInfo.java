/*
 * Holds the full description of one media call and carries it between processes as an Android
 * Parcelable: local and remote addresses and RTP/RTCP ports, audio and video codec settings,
 * retransmission and SSRC data, group flags and session-timer values. The object is built in one
 * of three ways: empty with defaults, copied from a CallInfoUi, or rebuilt from a Parcel through
 * CREATOR. writeToParcel and the Parcel constructor must handle exactly the same fields in exactly
 * the same order, each after the superclass's own data. toString gives a one-line dump in which
 * several values pass through Utils helpers before they are appended.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * Extends CallInfoUi, so every superclass field comes first in the parcel and first in the
 * toString output.
 */
public class CallInfo extends CallInfoUi {
    public String callId = null;
    public String witenNumber = null;
    public String localIp = null;
    public int localVideoRtpPort = 0;
    public int localVideoRtcpPort = 0;
    public int localAudioRtpPort = 0;
    public int localAudioRtcpPort = 0;
    public String remoteIp = null;
    public int remoteVideoRtpPort = 0;
    public int remoteVideoRtcpPort = 0;
    public int remoteAudioRtpPort = 0;
    public int remoteAudioRtcpPort = 0;
    /**
     * These initial values stay in place unless a setter, the CallInfoUi constructor or the Parcel
     * constructor overwrites them. For example, a default-built object reports priority 1, reason
     * 1000, videoPayLoad 102 and videoPayLoadRtx 103.
     */
    public int priority = 1;
    public String supportFmt = null;
    public int reason = 1000;
    public int direction = 0;
    public String audioCodec = null;
    public int audioPayLoad = -1;
    public int audioSampleRate = 0;
    public int audioModeSet = -1;
    public int videoPayLoad = 102;
    public String videoCodec = null;
    public int videoSampleRate = 0;

    public String videoBandWidth = "1024";
    public long audioBdcp = -1;
    public long videoBdcp = -1;

    public String fmtpVideo = null;

    /**
     * This field hides any firStatus inherited from CallInfoUi. That is why the CallInfoUi
     * constructor copies the value over explicitly.
     */
    public int firStatus = -1;

    public int avpfEnableRemote = -1;
    public int avpfEnableLocal = -1;
    public String ssrcNormalRemote = null;
    public String ssrcRtxRemote = null;
    public String ssrcNormalLocal = null;
    public String ssrcRtxLocal = null;
    public int videoPayLoadRtx = 103;
    public int timeRtxRemote = 1000;
    public int timeRtxLocal = 1000;
    public int sessionType = 0;

    public boolean isDealingWithEmergencyCallUpgrade = false;
    public String audiodirection = "";
    public String videodirection = "";
    public String videoGroupSource = "";
    public String broadcast_ind = null;
    /**
     * These two group markers are private ints rather than booleans. They are reached only through
     * their getters and setters, and they are parcelled with writeInt and readInt.
     */
    private int isTemporaryGroup = 0;
    private int isBroadcastGroup = 0;
    
    public int responseforinfo = 0;
    
    public int mMcpttSessionType = 0;
    public String mMcpttSessionID = "";
    
    public boolean isSupportTimerUpdate = false;
    public int timeOfSessionUpdate = 2100;
    public int minTimeOfSessionUpdate = 2100;
    public String refresher = "";
    
    public int referCsq = -1;
    public int hasGrabSuccess = -1;
    
    /**
     * This is the one field that writeToParcel does not write. A copy rebuilt from a parcel
     * therefore always has false here, whatever the sender held.
     */
    public boolean isPreEstablishCall = false;
        
    /**
     * Leaves every field at its declared default. Callers fill in addresses and codecs afterwards,
     * for example through setLocalAddress and setRemoteAddress.
     */
    public CallInfo() {
        super();
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them, after super(in) has consumed
     * the superclass data. Adding, removing or reordering a read without the matching change in
     * writeToParcel shifts every later value onto the wrong field.
     */
    protected CallInfo(final Parcel in) {
        super(in);

        this.callId = in.readString();
        this.witenNumber = in.readString();
        this.localIp = in.readString();
        this.localVideoRtpPort = in.readInt();
        this.localVideoRtcpPort = in.readInt();
        this.localAudioRtpPort = in.readInt();
        this.localAudioRtcpPort = in.readInt();
        this.remoteIp = in.readString();
        this.remoteVideoRtpPort = in.readInt();
        this.remoteVideoRtcpPort = in.readInt();
        this.remoteAudioRtpPort = in.readInt();
        this.remoteAudioRtcpPort = in.readInt();
        this.priority = in.readInt();
        this.supportFmt = in.readString();
        this.reason = in.readInt();
        this.direction = in.readInt();
        this.audioCodec = in.readString();
        this.audioPayLoad = in.readInt();
        this.audioSampleRate = in.readInt();
        this.audioModeSet = in.readInt();
        this.videoPayLoad = in.readInt();
        this.videoCodec = in.readString();
        this.videoSampleRate = in.readInt();
        this.audioBdcp = in.readLong();
        this.videoBdcp = in.readLong();
        this.fmtpVideo = in.readString();
        this.videoBandWidth = in.readString();
        this.firStatus = in.readInt();
        this.avpfEnableRemote = in.readInt();
        this.avpfEnableLocal = in.readInt();
        // The SSRC values are read as normal-remote, normal-local, rtx-remote, rtx-local, which
        // differs from the order they are declared in. Only agreement with writeToParcel matters,
        // and writeToParcel uses this same order.
        this.ssrcNormalRemote = in.readString();
        this.ssrcNormalLocal = in.readString();
        this.ssrcRtxRemote = in.readString();
        this.ssrcRtxLocal = in.readString();
        this.videoPayLoadRtx = in.readInt();
        this.timeRtxRemote = in.readInt();
        this.timeRtxLocal = in.readInt();
        this.sessionType = in.readInt();
        // Booleans cross the parcel as a single byte, so any non-zero byte means true.
        this.isDealingWithEmergencyCallUpgrade = in.readByte() != 0;     //isDealingWithEmergencyCallUpgrade == true if byte != 0
        this.audiodirection = in.readString();
        this.videodirection = in.readString();
        this.videoGroupSource = in.readString();
        this.broadcast_ind = in.readString();
        this.isTemporaryGroup = in.readInt();
        this.isBroadcastGroup = in.readInt();
        this.mMcpttSessionType = in.readInt();
        this.mMcpttSessionID = in.readString();
        
        this.isSupportTimerUpdate = in.readByte() != 0;   //isSupportTimerUpdate == true if byte != 0
        this.timeOfSessionUpdate = in.readInt();
        this.minTimeOfSessionUpdate = in.readInt();
        this.refresher = in.readString();
        
        this.responseforinfo = in.readInt();
        
        this.referCsq = in.readInt();
        this.hasGrabSuccess = in.readInt();
    }
    /**
     * Copies only the UI-side video settings: payload, fmtp, bandwidth, FIR status, remote AVPF
     * flag, RTX payload, remote SSRCs and remote RTX time. Everything else, including all
     * addresses, ports, local SSRCs and audio settings, keeps this class's defaults.
     */
    public  CallInfo( final CallInfoUi uiCallInfo) {
        super(uiCallInfo);
        this.videoPayLoad = uiCallInfo.videoPayLoadUI;
        this.fmtpVideo = uiCallInfo.fmtpVideoUI;
        this.videoBandWidth = uiCallInfo.videoBandWidthUI;
        this.firStatus = uiCallInfo.firStatus;
        this.avpfEnableRemote = uiCallInfo.avpfEnableRemoteUI;
        this.videoPayLoadRtx = uiCallInfo.videoPayLoadRtxUI;
        this.ssrcNormalRemote = uiCallInfo.ssrcNormalRemoteUI;
        this.ssrcRtxRemote = uiCallInfo.ssrcRtxRemoteUI;
        this.timeRtxRemote = uiCallInfo.timeRtxRemoteUI;
    }


    /**
     * Sets the local IP and all four local ports together so they are never left partly updated.
     * No range or null checks are made, and the values are stored as given.
     */
    public void setLocalAddress(String ip, int videoRtpPort, int videoRtcpPort,
            int audioRtpPort, int audioRtcpPort) {
        localIp = ip;
        localVideoRtpPort = videoRtpPort;
        localVideoRtcpPort = videoRtcpPort;
        localAudioRtpPort = audioRtpPort;
        localAudioRtcpPort = audioRtcpPort;
    }

    /**
     * This is the remote-side counterpart of setLocalAddress. The same five values are assigned in
     * one call with no validation.
     */
    public void setRemoteAddress(String ip, int videoRtpPort,
            int videoRtcpPort, int audioRtpPort, int audioRtcpPort) {
        remoteIp = ip;
        remoteVideoRtpPort = videoRtpPort;
        remoteVideoRtcpPort = videoRtcpPort;
        remoteAudioRtpPort = audioRtpPort;
        remoteAudioRtcpPort = audioRtcpPort;
    }

    @Override
    public String toString() {
        // Appends the superclass's text first, then this class's fields in a fixed order, each as
        // a ",name:value" pair.
        StringBuffer str = new StringBuffer();

        str.append(super.toString());
        str.append(",callId:");
        str.append(Utils.toSafeText(callId));
        str.append(",witenNumber:");
        // Appending an empty string turns a null witenNumber into the text "null" before it
        // reaches Utils.toSafeText. callId and localIp, by contrast, are passed to toSafeText as
        // they are.
        str.append(Utils.toSafeText(witenNumber + ""));
        str.append(",localIp:");
        str.append(Utils.toSafeText(localIp));
        str.append(",localVideoRtpPort:");
        // Port numbers are converted to strings with + "" so they can go through Utils.toSafeText,
        // which is called here with String arguments.
        str.append(Utils.toSafeText(localVideoRtpPort + ""));
        str.append(",localVideoRtcpPort:");
        str.append(Utils.toSafeText(localVideoRtcpPort + ""));
        str.append(",localAudioRtpPort:");
        str.append(Utils.toSafeText(localAudioRtpPort + ""));
        str.append(",localAudioRtcpPort:");
        str.append(Utils.toSafeText(localAudioRtcpPort + ""));
        str.append(",remoteIp:");
        str.append(Utils.toSafeText(remoteIp));
        str.append(",remoteVideoRtpPort:");
        str.append(Utils.toSafeText(remoteVideoRtpPort + ""));
        str.append(",remoteVideoRtcpPort:");
        str.append(Utils.toSafeText(remoteVideoRtcpPort + ""));
        str.append(",remoteAudioRtpPort:");
        str.append(Utils.toSafeText(remoteAudioRtpPort + ""));
        str.append(",remoteAudioRtcpPort:");
        str.append(Utils.toSafeText(remoteAudioRtcpPort + ""));
        // From here on, most numeric and codec fields are appended directly, without going through
        // Utils. Only the SSRC values, videoGroupSource, the session ID and the KDC key and
        // request values are passed through a Utils helper.
        str.append(",priority:");
        str.append(priority);
        str.append(",supportFmt:");
        str.append(supportFmt);
        str.append(",reason:");
        str.append(reason);
        str.append(",direction:");
        str.append(direction);
        str.append(", audioCodec:");
        str.append(audioCodec);
        str.append(", audioPayLoad:");
        str.append(audioPayLoad);
        str.append(", audioSampleRate:");
        str.append(audioSampleRate);
        str.append(", audioModeSet:");
        str.append(audioModeSet);
        str.append(", videoPayLoad:");
        str.append(videoPayLoad);
        str.append(", videoCodec:");
        str.append(videoCodec);
        str.append(", videoSampleRate:");
        str.append(videoSampleRate);
        str.append(", audioBdcp:");
        str.append(audioBdcp);
        str.append(", videoBdcp:");
        str.append(videoBdcp);
        str.append(", fmtpVideo:");
        str.append(fmtpVideo);
        str.append(", videobandWidth:");
        str.append(videoBandWidth);
        str.append(", firStatus:");
        str.append(firStatus);
        str.append(", avpfEnableRemote:");
        str.append(avpfEnableRemote);
        str.append(", avpfEnableLocal:");
        str.append(avpfEnableLocal);
        str.append(", ssrcNormalRemote:");
        str.append(Utils.toSafeText(ssrcNormalRemote));
        str.append(", ssrcRtxRemote:");
        str.append(Utils.toSafeText(ssrcRtxRemote));
        str.append(", ssrcNormalLocal:");
        str.append(Utils.toSafeText(ssrcNormalLocal));
        str.append(", ssrcRtxLocal:");
        str.append(Utils.toSafeText(ssrcRtxLocal));
        str.append(", videoPayLoadRtx:");
        str.append(videoPayLoadRtx);
        str.append(", timeRtxRemote:");
        str.append(timeRtxRemote);
        str.append(", timeRtxLocal:");
        str.append(timeRtxLocal);
        str.append(", sessionType:");
        str.append(sessionType);
        str.append(", isDealingWithEmergencyCallUpgrade:");
        str.append(isDealingWithEmergencyCallUpgrade);
        str.append(", audiodirection:");
        str.append(audiodirection);
        str.append(", videodirection:");
        str.append(videodirection);
        str.append(", videoGroupSource:");
        str.append(Utils.toSafeText(videoGroupSource));
        str.append(", broadcast-ind :");
        str.append(broadcast_ind);
        str.append(", isTemporaryGroup:");
        str.append(isTemporaryGroup);
        str.append(", isBroadcastGroup:");
        str.append(isBroadcastGroup);
        str.append(", mMcpttSessionType:");
        str.append(mMcpttSessionType);
        str.append(", mMcpttSessionID:");
        // Only the session ID goes through Utils.toSafeId; every other wrapped value in this
        // method uses toSafeText.
        str.append(Utils.toSafeId(mMcpttSessionID));
        str.append(", isSupportTimerUpdate:");
        str.append(isSupportTimerUpdate);
        str.append(", timeOfSessionUpdate:");
        str.append(timeOfSessionUpdate);
        str.append(", minTimeOfSessionUpdate:");
        str.append(minTimeOfSessionUpdate);
        str.append(", refresher:");
        str.append(refresher);
        str.append(", responseforinfo:");
        str.append(responseforinfo);
        str.append(", referCsq:");
        str.append(referCsq);
        str.append(", hasGrabSuccess:");
        str.append(hasGrabSuccess);
        // These closing entries print state inherited from CallInfoUi: two fields read directly
        // and three values read through getters. isPreEstablishCall does not appear anywhere in
        // this output.
        str.append(", isEncryptCall:");
        str.append(isEncryptCall);
        str.append(", resolutionMode:");
        str.append(resolutionMode);
        str.append(", mKdcEncryptCallMode:");
        str.append(getKdcEncryptCallMode());
        str.append(", mKdcEncryptKey:");
        str.append(Utils.toSafeText(getKdcEncryptKey()));
        str.append(", mKdcEncryptRequest:");
        str.append(Utils.toSafeText(getKdcEncryptRequest()));
        return str.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(callId);
        dest.writeString(witenNumber);
        dest.writeString(localIp);
        dest.writeInt(localVideoRtpPort);
        dest.writeInt(localVideoRtcpPort);
        dest.writeInt(localAudioRtpPort);
        dest.writeInt(localAudioRtcpPort);
        dest.writeString(remoteIp);
        dest.writeInt(remoteVideoRtpPort);
        dest.writeInt(remoteVideoRtcpPort);
        dest.writeInt(remoteAudioRtpPort);
        dest.writeInt(remoteAudioRtcpPort);
        dest.writeInt(priority);
        dest.writeString(supportFmt);
        dest.writeInt(reason);
        dest.writeInt(direction);
        dest.writeString(audioCodec);
        dest.writeInt(audioPayLoad);
        dest.writeInt(audioSampleRate);
        dest.writeInt(audioModeSet);
        dest.writeInt(videoPayLoad);
        dest.writeString(videoCodec);
        dest.writeInt(videoSampleRate);
        dest.writeLong(audioBdcp);
        dest.writeLong(videoBdcp);
        dest.writeString(fmtpVideo);
        dest.writeString(videoBandWidth);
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
        dest.writeInt(sessionType);
        // Writes the flag as 1 or 0. The reading side accepts any non-zero byte as true.
        dest.writeByte((byte) (isDealingWithEmergencyCallUpgrade ? 1 : 0));

        dest.writeString(audiodirection);
        dest.writeString(videodirection);
        dest.writeString(videoGroupSource);
        dest.writeString(broadcast_ind);
        dest.writeInt(isTemporaryGroup);
        dest.writeInt(isBroadcastGroup);
        dest.writeInt(mMcpttSessionType);
        dest.writeString(mMcpttSessionID);
        
        // Written before timeOfSessionUpdate to match the read order, in which the flag byte comes
        // first and the two int timer values follow.
        dest.writeByte((byte) (isSupportTimerUpdate ? 1 : 0));
        dest.writeInt(timeOfSessionUpdate);
        dest.writeInt(minTimeOfSessionUpdate);
        dest.writeString(refresher);
        dest.writeInt(responseforinfo);
        dest.writeInt(referCsq);
        dest.writeInt(hasGrabSuccess);
    }

    /**
     * Android uses this static CREATOR to unmarshal CallInfo objects. createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    /**
     * Returns the int exactly as stored. The getter makes no yes/no conversion, so callers compare
     * the value themselves.
     */
    public int getIsTemporaryGroup() {
        return this.isTemporaryGroup;
    }

    /**
     * Stores any int given, with no range check. The value then travels through the parcel
     * unchanged.
     */
    public void setIsTemporaryGroup(int isTemporaryGroup) {
        this.isTemporaryGroup = isTemporaryGroup;
    }

    public int getIsBroadcastGroup() {
        return this.isBroadcastGroup;
    }

    public void setIsBroadcastGroup(int isBroadcastGroup) {
        this.isBroadcastGroup = isBroadcastGroup;
    }
    
    /**
     * Writes the public priority field, which starts at 1. Callers may also assign the field
     * directly, since it is public.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    public int getPriority() {
        return this.priority;
    }
    
    /**
     * Returns the direction field, which starts at 0. It is set through setDirection, by direct
     * assignment to the public field, or from a parcel.
     */
    public int getDirection() {
        return this.direction;
    }
    
    public void setDirection(int direction) {
        this.direction = direction;
    }
    
    /**
     * Returns the same public callId that toString passes through Utils.toSafeText. The value is
     * null until it is set.
     */
    public String getCallId() {
        return this.callId;
    }
    
    /**
     * Stores the identifier as given, including null.
     */
    public void setCallId(String callid) {
        this.callId = callid;
    }
}
