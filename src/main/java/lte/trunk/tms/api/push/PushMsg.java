/*
 * Holds one push message built from an already parsed key/value map, copying the well-known keys
 * into fields and keeping the whole map for getProperty lookups. Instances travel between
 * processes as Parcelables. writeToParcel emits eight header strings, then the return code, then
 * the map as a count followed by key/value string pairs. The Parcel constructor must read the same
 * fields in exactly that order, so adding a field means changing both sides together.
 */
package lte.trunk.tms.api.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * push消息实体
 */
public class PushMsg implements Parcelable {
    //返回码
    /**
     * 处理成功
     */
    public static final String REPORT_ACK_SUCC_RETURNCODE = "000";
    /**
     * 命令无法识别
     */
    public static final String REPORT_ACK_NOT_IDENTIFY_CMD_RETURNCODE = "030";
    /**
     * 参数无法识别
     */
    public static final String REPORT_ACK_NOT_IDENTIFY_PARA_RETURNCODE = "031";

    // 消息各属性的名称
    public static final String REPORT_PROPERTY_PACKETID = "id";
    public static final String REPORT_PROPERTY_TO = "to";
    public static final String REPORT_PROPERTY_FROM = "from";
    public static final String REPORT_PROPERTY_MSGTYPE = "msgtype";
    public static final String REPORT_PROPERTY_ID = "notifyid";
    public static final String REPORT_PROPERTY_TOKENID = "token";
    public static final String REPORT_PROPERTY_ACK = "ack";
    public static final String REPORT_PROPERTY_PROTOVERSION = "protoversion";
    public static final String REPORT_PROPERTY_RETURNCODE = "returncode";

    private String mId = null;
    private String mTo = null;
    private String mFrom = null;
    private String mMsgtype = null;
    private String mNotifyid = null;
    private String mTokenid = null;
    private String mProtoversion = null;
    private String mAck = null;
    /**
     * The map constructor never sets this, so messages built from a map carry "000", the same
     * value as REPORT_ACK_SUCC_RETURNCODE; only the Parcel constructor replaces it.
     */
    private String mReturncode = "000";

    /**
     * Keeps the very map passed in, not a copy, so later changes to that map show through
     * getProperty while the cached fields keep their values.
     */
    private Map<String, Object> mProperties;

    public String getAck() {
        return this.mAck;
    }

    public String getTokenId() {
        return this.mTokenid;
    }

    public String getMsgType() {
        return this.mMsgtype;
    }

    /**
     * Method: PushMsg
     * Description:构造方法
     * @param parsedpushmsg map类型的消息
     */
    public PushMsg(Map<String, Object> parsedpushmsg) {
        // A missing key leaves the field null, while a non-String value under one of these keys
        // throws ClassCastException at the cast.
        this.mId = (String) parsedpushmsg.get(REPORT_PROPERTY_PACKETID);
        this.mTo = (String) parsedpushmsg.get(REPORT_PROPERTY_TO);
        this.mFrom = (String) parsedpushmsg.get(REPORT_PROPERTY_FROM);
        this.mMsgtype = (String) parsedpushmsg.get(REPORT_PROPERTY_MSGTYPE);
        this.mNotifyid = (String) parsedpushmsg.get(REPORT_PROPERTY_ID);
        this.mTokenid = (String) parsedpushmsg.get(REPORT_PROPERTY_TOKENID);
        this.mAck = (String) parsedpushmsg.get(REPORT_PROPERTY_ACK);
        this.mProtoversion = (String) parsedpushmsg.get(REPORT_PROPERTY_PROTOVERSION);
        this.mProperties = parsedpushmsg;

    }

    /**
     * The copy shares the source's map object, and its return code goes back to "000" because only
     * the map is passed on.
     */
    public PushMsg(PushMsg that) {
        this(that.mProperties);
    }

    /**
     * The read order must match writeToParcel field for field; any mismatch shifts every value
     * that follows.
     */
    private PushMsg(Parcel source) {

        this.mId = source.readString();
        this.mTo = source.readString();
        this.mFrom = source.readString();
        this.mMsgtype = source.readString();
        this.mNotifyid = source.readString();
        this.mTokenid = source.readString();
        this.mAck = source.readString();
        this.mProtoversion = source.readString();
        // A sender whose code was null wrote "" (see writeToParcel), so this reads back as "" and
        // not null.
        this.mReturncode = source.readString();
        this.mProperties = readHashMap(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("static-access")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mTo);
        dest.writeString(this.mFrom);
        dest.writeString(this.mMsgtype);
        dest.writeString(this.mNotifyid);
        dest.writeString(this.mTokenid);
        dest.writeString(this.mAck);
        dest.writeString(this.mProtoversion);
        // A null return code is sent as "", so the receiving side never gets null for this field.
        if (this.mReturncode != null) {
            dest.writeString(this.mReturncode);
        } else {
            dest.writeString("");
        }

        if (this.mProperties != null) {
            this.writeHashMap(this.mProperties, dest, flags);
        }
    }

    /**
     * Writes the entry count, then each key and value as strings, using -1 as the marker for a
     * null map. For example {"id":"5","to":"a"} becomes 2, "id", "5", "to", "a", with pairs in the
     * map's iteration order; a non-String value throws ClassCastException at the cast.
     */
    public static void writeHashMap(Map<String, Object> map, Parcel dest, int flags) {
        if (null != map) {
            dest.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString((String) entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }

    /**
     * Reverses writeHashMap: a null source or a count of -1 gives null, a count of 0 gives an
     * empty map, and otherwise it builds a new HashMap whose values are all Strings. A repeated
     * key keeps the last value read.
     */
    public static Map<String, Object> readHashMap(Parcel source) {
        Map<String, Object> map = null;

        if (null == source) {
            return map;
        }

        int size = source.readInt();
        if (-1 == size) {
            return map;
        }

        map = new HashMap<String, Object>();
        for (int i = 0; i < size; i++) {
            String key = source.readString();
            String value = source.readString();
            map.put(key, value);
        }
        return map;
    }

    /**
     * Lets the platform rebuild a PushMsg on the receiving side through the private Parcel
     * constructor.
     */
    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {

        @Override
        public PushMsg createFromParcel(Parcel source) {
            return new PushMsg(source);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }

    };

    /**
     * Looks the name up in the full property map, so it can return keys that have no field; the
     * map must not be null, which can happen for a message read from a Parcel whose map count was
     * -1.
     */
    public Object getProperty(String name) {
        Object returnval = this.mProperties.get(name);
        return returnval;
    }

}
