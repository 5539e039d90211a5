/*
 * Parcelable push message with fixed header fields and a map of all properties. It is built either
 * from a parsed property map, with header fields picked out by the REPORT_PROPERTY keys, or from a
 * Parcel. writeToParcel writes nine strings and then the map. The private Parcel constructor reads
 * them back in the same order, so the two must change together. Map values must be Strings when
 * the message is parceled.
 */
package lte.trunk.tapp.sdk.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PushMsg implements Parcelable {
    /** Push消息 */
    public static final String REPORT_PROPERTY_ID = "notifyid";

    public static final String REPORT_PROPERTY_MSGTYPE = "msgtype";

    public final static String REPORT_PROPERTY_PACKETID = "id";

    public final static String REPORT_PROPERTY_TO = "to";

    public final static String REPORT_PROPERTY_FROM = "from";

    public final static String REPORT_PROPERTY_TOKENID = "token";

    public final static String REPORT_PROPERTY_ACK = "ack";

    public static final String REPORT_PROPERTY_PROTOVERSION = "protoversion";

    public static final String REPORT_PROPERTY_RETURNCODE = "returncode";

    /** 回复Push服务器错误码 */
    public static final String REPORT_ACK_SUCC_RETURNCODE = "000"; // 收到Push消息，发送Ack给Push服务器

    public static final String REPORT_ACK_NOT_IDENTIFY_CMD_RETURNCODE = "030"; // 无法识别的命令

    public static final String REPORT_ACK_NOT_IDENTIFY_PARA_RETURNCODE = "031"; // 命令对应的参数错误

    /**
     * 内部属性定义
     */
    // 组装协议头,mId是消息包的标志
    private String mId = null;

    private String mTo = null;

    private String mFrom = null;

    private String mMsgtype = null;

    private String mNotifyid = null;

    private String mTokenid = null;

    private String mProtoversion = null;

    private String mAck = null;

    /**
     * The map constructor does not set this field, so a message built from a map keeps "000", the
     * same value as REPORT_ACK_SUCC_RETURNCODE.
     */
    private String mReturncode = "000";// 默认成功

    // 保存所有的属性，包括非标准的属性值
    private Map<String, Object> mProperties;

    @Override
    public int describeContents() {
        return 0;
    }

    /** Save the object to a Parcel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, field by
        // field.
        dest.writeString(mId);
        dest.writeString(mTo);
        dest.writeString(mFrom);
        dest.writeString(mMsgtype);
        dest.writeString(mNotifyid);
        dest.writeString(mTokenid);
        dest.writeString(mAck);
        dest.writeString(mProtoversion);

        // A null return code is written as "", so the receiver gets an empty string rather than
        // null.
        if (mReturncode != null) {
            dest.writeString(mReturncode);
        } else {
            dest.writeString("");
        }

        // 构造一个自定义的hashmap，这里不用parcelale的方式实现了。
        if (mProperties != null) {
            PushMsg.writeHashMap(mProperties, dest, flags);
        }
    }

    public static void writeHashMap(Map<String, Object> map, Parcel dest, int flags) {

        if (map != null) {

            // The layout is a count followed by key and value string pairs, with -1 marking a null
            // map. For example, {"to":"a"} becomes 1, "to", "a".
            dest.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {

                dest.writeString(entry.getKey());
                // Each value is cast to String, so a non-String value throws ClassCastException
                // while parceling.
                dest.writeString((String) entry.getValue());
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public static Map<String, Object> readHashMap(Parcel in) {

        if (in == null) {
            return null;
        }

        // A count of -1 gives null, and 0 gives an empty map.
        int size = in.readInt();
        if (-1 == size) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < size; i++) {

            String key = in.readString();
            // Values come back as Strings, whatever type they had before parceling.
            map.put(key, in.readString());
        }

        return map;
    }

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
     * Reads the nine header strings in the order writeToParcel wrote them, then the property map.
     */
    private PushMsg(Parcel in) {

        mId = in.readString();
        mTo = in.readString();
        mFrom = in.readString();
        mMsgtype = in.readString();
        mNotifyid = in.readString();
        mTokenid = in.readString();
        mAck = in.readString();
        mProtoversion = in.readString();
        mReturncode = in.readString();

        mProperties = PushMsg.readHashMap(in);
    }

    // 入参类型，其中key是字符串
    // value 是任意对象类型
    public PushMsg(Map<String, Object> parsedpushmsg) {

        // A missing key leaves that field null, and a non-String value under these keys throws
        // ClassCastException. The map itself is stored, not copied, so later changes made by the
        // caller show up in getProperty.
        mId = (String) parsedpushmsg.get(REPORT_PROPERTY_PACKETID);
        mTo = (String) parsedpushmsg.get(REPORT_PROPERTY_TO);
        mFrom = (String) parsedpushmsg.get(REPORT_PROPERTY_FROM);
        mMsgtype = (String) parsedpushmsg.get(REPORT_PROPERTY_MSGTYPE);
        mNotifyid = (String) parsedpushmsg.get(REPORT_PROPERTY_ID);
        mTokenid = (String) parsedpushmsg.get(REPORT_PROPERTY_TOKENID);
        mAck = (String) parsedpushmsg.get(REPORT_PROPERTY_ACK);
        mProtoversion = (String) parsedpushmsg.get(REPORT_PROPERTY_PROTOVERSION);
        mProperties = parsedpushmsg;
    }

    /**
     * Header fields are taken again from the other message's property map, so mReturncode is back
     * at "000". Both messages share the same map object.
     */
    public PushMsg(PushMsg msg) {

        this(msg.mProperties);

    }

    /**
     * Looks the name up in the full property map, so keys outside the header fields can be read
     * here. A name that is not present gives null.
     */
    public Object getProperty(String name) {
        Object property = mProperties.get(name);
        return property;
    }

    public String getAck() {
        return mAck;
    }

    public String getTokenId() {
        return mTokenid;
    }

    public String getMsgType() {
        return mMsgtype;
    }
}
