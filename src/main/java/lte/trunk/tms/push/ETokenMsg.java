/*
 * Holds one token request that travels between processes as a Parcelable and is turned into an
 * XMPP IQ packet by toEappToken just before sending. The constructor stamps a packet ID, the
 * parcel methods copy every field in one fixed order, and the JID helpers build addresses from the
 * stored sender and server strings. mSentCount goes through the parcel too, so a send-attempt
 * count carried by increaseSentCount is kept when the message is handed to another component.
 */
package lte.trunk.tms.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DeviceHelper;

import org.jivesoftware.smack.packet.IQ;

public class ETokenMsg  implements Parcelable {

    private static final String TAG = "PUSH";

    /**
     * Server part, used both for the packet's recipient and as the domain of the sender JID built
     * in generateToJidByNum.
     */
    private String mTo = null;

    private String mFrom = null;

    private String mTimestamp = null;

    private String mProtoversion = null;

    private String mCmdname = null;

    private String mDevid = null;

    private String mAppid = null;

    private String mToken = null;

    private String mExterns = null;

    /**
     * Number of send attempts so far; it is written to the parcel, so it survives a hand-off
     * between components.
     */
    private int mSentCount = 0;
    
    /**
     * Filled from DeviceHelper on each generateToJidByNum call and never parcelled, so it is read
     * again after unparcelling.
     */
    private String uid = null;

    /**
     * CREATOR is required.
     */
    public static final Creator<ETokenMsg> CREATOR = new Creator<ETokenMsg>() {
        @Override
        public ETokenMsg createFromParcel(Parcel source) {
            return new ETokenMsg(source);
        }

        @Override
        public ETokenMsg[] newArray(int size) {
            return new ETokenMsg[size];
        }
    };

    public ETokenMsg(String to, String from, String protoversion, String cmdname, String devid, String appid,
                     String token, String externs) {
        this.mTo = to;
        this.mFrom = from;
        /* 全局唯一ID */
        this.mTimestamp = System.currentTimeMillis() + appid;
        // The ID is the current time in milliseconds with the appid appended; for example, time
        // 1000 and appid "app" give "1000app".
        MyLog.i(TAG, "this.mTimestamp =  "+mTimestamp);
        this.mProtoversion = protoversion;
        this.mCmdname = cmdname;
        this.mDevid = devid;
        this.mAppid = appid;
        // An empty token or externs leaves the field null, so the IQ later omits that element.
        if (!TextUtils.isEmpty(token)) {
            this.mToken = token;
        }

        if (!TextUtils.isEmpty(externs)) {
            this.mExterns = externs;
        }
    }

    public ETokenMsg(Parcel p) {
        readFromParcel(p);
    }

    public EappToken toEappToken() {
        EappToken eappToken = new EappToken();
        // The recipient becomes "PushServer@" plus mTo; for example, mTo "srv" gives
        // "PushServer@srv".
        eappToken.setTo(generateServerJidByNum(this.mTo));
        // The sender becomes mFrom@mTo/uid, for example "1001@srv/" followed by the device UID.
        // The same string is reused as devid below, so mDevid itself is not sent.
        eappToken.setFrom(generateToJidByNum(this.mFrom));
        eappToken.setType(IQ.Type.get);
        // The packet ID equals mTimestamp, which getPacketID also returns, so a caller can match a
        // reply to this message.
        eappToken.setPacketID(String.valueOf(this.mTimestamp));
        // The packet always carries the literal "4.0", the same value as
        // PushConstants.REPORT_PROTOVERSION; mProtoversion is not read here.
        eappToken.setProtoversion("4.0");
        eappToken.setCmdname(this.mCmdname);
        eappToken.setDevid(generateToJidByNum(this.mFrom));
        eappToken.setAppid(this.mAppid);
        if (!TextUtils.isEmpty(this.mToken)) {
            eappToken.setToken(this.mToken);
        }

        if (!TextUtils.isEmpty(this.mExterns)) {
            eappToken.setExterns(this.mExterns);
        }

        return eappToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mTo);
        parcel.writeString(this.mFrom);
        parcel.writeString(this.mTimestamp);
        parcel.writeString(this.mProtoversion);
        parcel.writeString(this.mCmdname);
        parcel.writeString(this.mDevid);
        parcel.writeString(this.mAppid);

        // A null token or externs is written as an empty string, so after a parcel round trip it
        // reads back as "" and not null. toEappToken treats both alike through TextUtils.isEmpty.
        if (this.mToken != null) {
            parcel.writeString(this.mToken);
        } else {
            parcel.writeString("");
        }

        if (this.mExterns != null) {
            parcel.writeString(this.mExterns);
        } else {
            parcel.writeString("");
        }

        parcel.writeInt(mSentCount);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later field shifts.
     */
    private void readFromParcel(Parcel in) {

        mTo = in.readString();
        mFrom = in.readString();
        mTimestamp = in.readString();
        mProtoversion = in.readString();
        mCmdname = in.readString();
        mDevid = in.readString();
        mAppid = in.readString();
        mToken = in.readString();
        mExterns = in.readString();
        mSentCount = in.readInt();
    }
    
    /**
     * Returns null for null or empty input, and returns an account that already holds "@"
     * unchanged. Otherwise it appends "@", the server and "/" plus the device UID. It also
     * refreshes the uid field as a side effect.
     */
    public  String generateToJidByNum(String account) {
        if (account == null || account.length() == 0) {
            return null;
        }
        StringBuffer jidStringBuffer = new StringBuffer(account);
        uid = DeviceHelper.getUID();
        if (account.indexOf("@") < 0) {
            jidStringBuffer.append("@");
            jidStringBuffer.append(mTo);
            jidStringBuffer.append("/");
            jidStringBuffer = jidStringBuffer.append(uid);
        }
        return jidStringBuffer.toString();
    }
    
    /**
     * Puts "PushServer@" in front of a bare server name; null or empty input yields null.
     */
    public  String generateServerJidByNum(String server) {
        if (server == null || server.length() == 0) {
            return null;
        }
        StringBuffer jidStringBuffer = new StringBuffer();
        if (server.indexOf("@") < 0) {
            jidStringBuffer.append("PushServer@");
            jidStringBuffer = jidStringBuffer.append(server);
        }
        return jidStringBuffer.toString();
    }

    public String getProtoversion() {
        return mProtoversion;
    }

    public void setProtoversion(String protoversion) {
        this.mProtoversion = protoversion;
    }

    public String getCmdname() {
        return mCmdname;
    }

    public void setCmdname(String cmdname) {
        this.mCmdname = cmdname;
    }

    public String getDevid() {
        return mDevid;
    }

    public void setDevid(String devid) {
        this.mDevid = devid;
    }

    public String getAppid() {
        return mAppid;
    }

    public void setAppid(String appid) {
        this.mAppid = appid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getExterns() {
        return mExterns;
    }

    public void setExterns(String externs) {
        this.mExterns = externs;
    }

    public String getPacketID() {
        return mTimestamp;
    }

    public int getSentCount() {
        return mSentCount;
    }

    public void increaseSentCount() {
        mSentCount++;
    }

}
