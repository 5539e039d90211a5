/*
 * Models one chat message that can travel between Android components as a Parcelable. It holds
 * addresses, a string type code, plain and encrypted text, subject, attachment paths and assorted
 * metadata. The constructors normalize the destination address and stamp the creation time into
 * both the timestamp and curentTime. createEMsgs splits one SmsmmsInfo into several messages: text
 * parts become SMS-type messages, and other parts are copied through writeToFile into a
 * per-message data directory and wrapped as MMS-type messages. writeToParcel and readFromParcel
 * must keep the same field order, and equality and hashing depend only on the timestamp.
 */
package lte.trunk.ecomm.message;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.MmsAttachInfo;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsStringUtil;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;

/**
 * 聊天消息
 */
@SuppressWarnings("PMD")
public class EMsg implements Parcelable {
    private static final String TAG = "EMsg";

    /* 消息类型 */
    public static final String MSG_TYPE_SMS = "0001";
    public static final String MSG_TYPE_EMERGENCYGIS = "0003";
    public static final String MSG_TYPE_STATUS = "0002";
    public static final String MSG_TYPE_MMS = "0004";
    public static final String MSG_TYPE_GIS = "0006";

    /**
     * isEMsgType accepts the plain SMS, status, MMS, GIS and emergency GIS codes, the fail and ack
     * codes, and the encrypted SMS, MMS and GIS codes; MSG_TYPE_EMERGENCYGIS_ENC,
     * MSG_TYPE_EMG_GIS_ENC and MSG_TYPE_MEMBERCHANGE are not part of that check.
     */
    public static final String MSG_TYPE_SMS_ENC = "0101";
    public static final String MSG_TYPE_EMERGENCYGIS_ENC = "0103";
    public static final String MSG_TYPE_MMS_ENC = "0104";
    public static final String MSG_TYPE_GIS_ENC = "0106";
    public static final String MSG_TYPE_EMG_GIS_ENC = "0206";
    public static final String MSG_TYPE_FAIL = "0011";
    public static final String MSG_TYPE_ACK = "0010";
    // 群成员更改 消息类型加以区分
    public static final String MSG_TYPE_MEMBERCHANGE = "1007";
    public static final int ONLYTHUMB_TRUE = 1;
    public static final int ONLYTHUMB_FALSE = 0;

    public static final String TO_STATUS_ADDRESS = "statusServer";


    /* 消息发送方向 */
    public static final int MSG_DIRECTION_RECIEVE = 0;
    public static final int MSG_DIRECTION_SEND = 1;
    /**
     * Has the same value as the default of the direction field, so a message built with the
     * no-argument constructor reads as idle until setDirection is called.
     */
    public static final int MSG_DIRECTION_IDLE = -1; // 没有上报给用户的消息(可能是被组机过滤了)

    /*返回码定义*/
    public static final int RETURNCODE_POS = 100;

    /* mstyle的地址类型 */
    public static final int ADDRESS_TYPE_TMO = 1;
    public static final int ADDRESS_TYPE_PUBLIC = 0;
    public static final int ADDRESS_TYPE_NULL = -1;
    public static final int ADDRESS_TYPE_UNKNOWN = 2;

    /* 消息发送失败的类型 */
    public static final String MSG_FAIL_VPN_ERROR = "2";
    public static final String MSG_FAIL_NOT_ALLOWED = "1";
    public static final String MSG_FAIL_WRONG_NUM = "3";

    public static final int THREAD_TYPE_PERSONAL = 0;
    public static final int THREAD_TYPE_GROUP = 1;
    public static final int TYPE_NORMAL = 100;
    public static final int TYPE_CHAT = 200;
    public static final int TYPE_GROUP_CHAT = 300;
    public static final int TYPE_ERROR = 400;
    public static final int TYPE_INFO = 500;

    /**
     * Integer category written first to the parcel, separate from the string code held in msgType;
     * it defaults to TYPE_CHAT whichever constructor runs.
     */
    private int mType = TYPE_CHAT;
    private String mSubject = null;
    private byte[] encSubject = null;
    private String mTo = null;
    private String mFrom = null;
    private String mThread;
    /**
     * Serves as the message identity: equals and hashCode read only this value, and toString
     * labels it packageId.
     */
    private long mTimestamp = 0;
    private String msgType = null;
    private String msgText = null;
    private byte[] msgKey = null;
    private String msgGroup = null;
    /**
     * Crosses the parcel as a String and comes back through getBytes, so a null value returns as a
     * zero-length array rather than null.
     */
    private byte[] encBytes = null;

    private String attach = null;
    private String encAttach = null;
    private String encAttachThumb = null;
    private String attachThumb = null;

    private int encryptstatus = -1;
    private long msgsize = -1;
    private int direction = -1;
    /**
     * Set to construction time here, but the main constructor overwrites it with the timestamp;
     * curentTime is not parceled, so a message read from a parcel keeps the time it was rebuilt.
     */
    private long curentTime = System.currentTimeMillis();
    public int sendedCount = 0;
    private int returnCode = 0;
    /**
     * Default -1 matches neither ONLYTHUMB_TRUE nor ONLYTHUMB_FALSE, which marks the value as
     * unset.
     */
    private int onlyThumb = -1;

    /**
     * Null until set, but readFromParcel always replaces it with a non-null list.
     */
    private ArrayList<MmsAttachInfo> mAttachList = null;

    //图像方向
    private String orientation = null;

    //GPS信息扩展
    private String gpsExtendInfo = null;

    /**
     * Not written to the parcel, so this flag is false again on the receiving side.
     */
    private boolean isThirdPartyReceiver = false;

    //文件对应的ip地址
    private String sdsip = null;

    // 音频的长度
    private long audioinfo = 0;

    /**
     * 消息
     *
     * @param to          消息发送 对端地址，可以是群地址
     * @param from        消息来源地址
     * @param type        消息的类型
     * @param text        消息文本内容
     * @param encMsgText  加密文本内容
     * @param group       消息的群组,明文
     * @param subject     消息的主题 ,明文
     * @param encSubject  消息的主题 ,密文
     * @param attach      消息的附录 ,明文
     * @param msgSendType 消息发送的方向
     */
    public EMsg(String to, String from, String type, String text,
                byte[] encMsgText, String group, String subject,
                byte[] encSubject, String attach, int msgSendType) {
        // setTo applies crrectAddress as well, so the destination passes through that
        // normalization twice.
        String newTo = SmsStringUtil.crrectAddress(to);
        setTo(newTo);
        setFrom(from);
        // Two messages created within the same millisecond get equal timestamps and therefore
        // compare equal.
        setTimestamp(System.currentTimeMillis());
        msgType = type;
        msgText = text;
        // Null byte arrays and empty strings leave the field defaults null, so later code cannot
        // tell "not given" apart from "given empty".
        if (encMsgText != null) {
            encBytes = encMsgText;
        }
        if (!TextUtils.isEmpty(group)) {
            setMsgGroup(group);
        }
        if (!TextUtils.isEmpty(subject)) {
            setSubject(subject);
        }
        if (encSubject != null) {
            this.encSubject = encSubject;
        }
        if (!TextUtils.isEmpty(attach)) {
            this.attach = attach;
        }
        this.direction = msgSendType;
        // Copies the timestamp set above so that curentTime and mTimestamp start out identical.
        setCurentTime(getTimestamp());
    }

    public EMsg(String to, String from, String type, String text,
                byte[] encMsgText, String subject, byte[] encSubject,
                String attach, int msgSendType) {
        // Same as the main constructor with no group.
        this(to, from, type, text, encMsgText, null, subject, encSubject,
                attach, msgSendType);
    }

    /**
     * 判断当前消息类型是不是EMSG消息的标准
     *
     * @param type 消息类型
     * @return 是否为EMSG消息类型
     */
    public static boolean isEMsgType(String type) {
        // Null and empty codes are rejected before the comparisons.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return MSG_TYPE_SMS.equals(type) || MSG_TYPE_EMERGENCYGIS.equals(type)
                || MSG_TYPE_SMS_ENC.equals(type)
                || MSG_TYPE_STATUS.equals(type) || MSG_TYPE_MMS.equals(type)
                || MSG_TYPE_MMS_ENC.equals(type) || MSG_TYPE_GIS.equals(type)
                || MSG_TYPE_GIS_ENC.equals(type)
                || MSG_TYPE_FAIL.equals(type)
                || MSG_TYPE_ACK.equals(type);
    }

    /**
     * Outgoing plain SMS with no sender, group, encryption or attachment; the sender is left for
     * the caller to fill in.
     */
    public static EMsg createSmsEMsg(String to, String text, String subject) {
        return new EMsg(to, null, MSG_TYPE_SMS, text, null, null, subject,
                null, null, MSG_DIRECTION_SEND);
    }

    public static EMsg createMmsEMsg(String to, String text, String subject,
                                     String attach) {
        return new EMsg(to, null, MSG_TYPE_MMS, text, null, null, subject,
                null, attach, MSG_DIRECTION_SEND);
    }

    /**
     * Returns null if the info is null, if its id is not positive, or if any attachment path
     * resolves outside the message directory. Otherwise it returns one message per usable part, in
     * the order of the attachment list.
     */
    public static ArrayList<EMsg> createEMsgs(String to,
                                              SmsmmsInfo pubMmsInfo, Context context) {

        if (pubMmsInfo == null) {
            MyLog.e(TAG, "args err. pubMmsInfo=null.");
            return null;
        }
        ArrayList<EMsg> EMsgs = new ArrayList<EMsg>();
        long msgId = pubMmsInfo.getId();
        // Ids of zero or below are rejected before any path is built or file is written.
        if (0 >= msgId) {
            MyLog.e(TAG, "err, msgId=" + msgId);
            return null;
        }

        // For msgId 42, relativePath is SMS_DIR followed by "42" and the platform separator, and
        // RuntimeEnv turns it into an absolute directory that every attachment of this message
        // shares.
        String relativePath = SmsManager.SMS_DIR + String.valueOf(msgId)
                + File.separator;
        String absolutePath = RuntimeEnv.getDataAbsolutePath(relativePath);
        ArrayList<MmsAttachInfo> attachInfos = pubMmsInfo.getAttachList();
        Iterator<MmsAttachInfo> iterator = attachInfos.iterator();
        while (iterator.hasNext()) {
            MmsAttachInfo mmsAttachInfo = iterator.next();
            // A part with text becomes a separate SMS-type message that carries the MMS subject;
            // no file is written for it.
            if (!TextUtils.isEmpty(mmsAttachInfo.getText())) {
                EMsg mmsEMsg = createSmsEMsg(to, mmsAttachInfo.getText(),
                        pubMmsInfo.getSubject());
                EMsgs.add(mmsEMsg);
            } else {
                String fileString = mmsAttachInfo.getSrc();
                // The extension is whatever follows the first '/' in the content type:
                // "image/jpeg" gives ".jpeg". A type without a slash is used whole, because
                // indexOf returns -1 and the substring starts at 0. "photo" becomes "photo.jpeg",
                // while "photo.jpeg" is left as it is.
                String expand = "."
                        + mmsAttachInfo.getContentType().substring(
                        mmsAttachInfo.getContentType().indexOf("/") + 1);
                if (!fileString.endsWith(expand)) {
                    fileString = fileString + expand;
                }
                String attachString = absolutePath + fileString;
                //check file
                Uri uri = mmsAttachInfo.getUri();
                try {
                    // Both paths are resolved to canonical form, so a src such as "../x" that
                    // escapes the message directory fails the prefix test. The whole call then
                    // returns null and drops any messages already built.
                    File attachFile = new File(attachString);
                    String canonicalPath = attachFile.getCanonicalPath();
                    File attachDir = new File(absolutePath);
                    String canonicalID = attachDir.getCanonicalPath();
                    if (!canonicalPath.startsWith(canonicalID)) {
                        MyLog.e(TAG, "Create files with appropriate access permissions in multiuser system");
                        return null;
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "file create fail");
                    return null;
                }
                // A failed copy only skips this attachment; the remaining parts are still
                // processed.
                boolean writeSucc = writeToFile(attachString, uri, context);
                if (writeSucc) {
                    EMsg mmsEMsg = createMmsEMsg(to, null, null, attachString);
                    EMsgs.add(mmsEMsg);
                }
            }
        }
        // An empty result is reported as null, the same value that error cases return.
        if (EMsgs.size() > 0) {
            return EMsgs;
        } else {
            return null;
        }
    }

    /**
     * Copies the content behind srcUri into destFilename through the ContentResolver in 10 KB
     * chunks and returns true only when the whole stream was written. destFilename is trimmed
     * before the emptiness check, so callers pass a non-null path, as createEMsgs does.
     */
    private static boolean writeToFile(String destFilename, Uri srcUri,
                                       Context context) {
        if (TextUtils.isEmpty(destFilename.trim()) || (srcUri == null)
                || (context == null)) {
            MyLog.e(TAG, "args err, srcUri maybe null,destFilename="
                    + Utils.toSafeText(destFilename) + ",context=" + context);
            return false;
        }
        OutputStream os = null;
        InputStream is = null;

        ContentResolver resolver = context.getContentResolver();

        File file = new File(destFilename);
        try {
            byte[] buffer = new byte[1024 * 10];
            // The destination file is opened, which creates or truncates it, before the source
            // stream is opened.
            os = new BufferedOutputStream(new FileOutputStream(file));
            is = resolver.openInputStream(srcUri);
            // openInputStream can return null for some providers; that case is treated as a failed
            // copy.
            if (is == null) {
                MyLog.e(TAG, "writeToFile failed");
                return false;
            }
            // read returns -1 at end of stream; each chunk writes only the len bytes actually
            // read.
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            // Streams are closed here on success, and the finally block closes them again through
            // the helpers, which log instead of throwing any IOException.
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "invalid file");
            return false;
        } catch (IOException e) {
            MyLog.e(TAG, "IOException", e);
            return false;
        } finally {
            if (os != null) {
                safeCloseOutputStream(os);
            }
            if (is != null) {
                safeCloseInputStream(is);
            }
        }
    }

    /**
     * Null-tolerant close that logs and swallows IOException so cleanup in finally blocks cannot
     * throw.
     */
    public static void safeCloseOutputStream(OutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                MyLog.e(TAG, "IOException", e);
            }
        }
    }

    public static void safeCloseInputStream(InputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                MyLog.e(TAG, "IOException", e);
            }
        }
    }

    /**
     * Implement the Parcelable interface
     */
    public static final Creator<EMsg> CREATOR = new Creator<EMsg>() {

        @Override
        public EMsg createFromParcel(Parcel source) {
            // Delegates to EMsg(Parcel), which reads the fields back in the order writeToParcel
            // wrote them.
            return new EMsg(source);
        }

        @Override
        public EMsg[] newArray(int size) {
            return new EMsg[size];
        }
    };

    /**
     * The constructor used by the CREATOR
     */
    public EMsg(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of writes below is the wire format that readFromParcel mirrors one for one; a
        // new field must be added at the same position in both methods.
        parcel.writeInt(getType());

        parcel.writeString(getTo());
        // A null subject is written as "", so after a round trip it reads back as "" rather than
        // null; group, attachment paths and sdsip behave the same way. To, thread, from, msgType,
        // msgText, orientation and gpsExtendInfo are written as they are and may stay null.
        if (getSubject() != null) {
            parcel.writeString(getSubject());
        } else {
            parcel.writeString("");
        }

        parcel.writeString(getThread());
        parcel.writeString(getFrom());
        parcel.writeLong(getTimestamp());

        parcel.writeString(msgType);
        parcel.writeString(msgText);

        if (getMsgGroup() != null) {
            parcel.writeString(getMsgGroup());
        } else {
            parcel.writeString("");
        }
        // The byte arrays are written as Strings built with the platform default charset;
        // readFromParcel turns them back into bytes with getBytes.
        if (encBytes != null) {
            parcel.writeString(new String(encBytes));
        } else {
            parcel.writeString("");
        }

        if (msgKey != null) {
            parcel.writeString(new String(msgKey));
        } else {
            parcel.writeString("");
        }

        if (!TextUtils.isEmpty(attach)) {
            parcel.writeString(attach);
        } else {
            parcel.writeString("");
        }
        if (!TextUtils.isEmpty(encAttach)) {
            parcel.writeString(encAttach);
        } else {
            parcel.writeString("");
        }
        if (!TextUtils.isEmpty(attachThumb)) {
            parcel.writeString(attachThumb);
        } else {
            parcel.writeString("");
        }
        if (!TextUtils.isEmpty(encAttachThumb)) {
            parcel.writeString(encAttachThumb);
        } else {
            parcel.writeString("");
        }
        if (!TextUtils.isEmpty(sdsip)) {
            parcel.writeString(sdsip);
        } else {
            parcel.writeString("");
        }
        // curentTime, returnCode, encSubject and isThirdPartyReceiver are not written, so they
        // keep their defaults on the receiving side.
        parcel.writeLong(audioinfo);
        parcel.writeInt(direction);
        parcel.writeLong(msgsize);
        parcel.writeInt(encryptstatus);
        parcel.writeInt(sendedCount);
        parcel.writeInt(onlyThumb);
        parcel.writeString(orientation);
        parcel.writeString(gpsExtendInfo);

        // Each MmsAttachInfo goes through writeList, so readFromParcel needs that class's loader
        // to rebuild the entries.
        parcel.writeList(mAttachList);

    }

    private final void readFromParcel(Parcel in) {
        // setTo reapplies crrectAddress to the destination that was already normalized on the
        // writing side.
        setType(in.readInt());

        setTo(in.readString());
        setSubject(in.readString());
        setThread(in.readString());
        setFrom(in.readString());
        setTimestamp(in.readLong());

        msgType = in.readString();
        msgText = in.readString();
        setMsgGroup(in.readString());

        // The writer never puts null in these two slots, which lets getBytes be called directly.
        // An empty string yields a zero-length array here.
        encBytes = in.readString().getBytes();
        msgKey = in.readString().getBytes();
        attach = in.readString();
        encAttach = in.readString();
        attachThumb = in.readString();
        encAttachThumb = in.readString();
        sdsip = in.readString();
        audioinfo = in.readLong();

        direction = in.readInt();
        msgsize = in.readLong();
        encryptstatus = in.readInt();
        sendedCount = in.readInt();
        onlyThumb = in.readInt();
        orientation = in.readString();
        gpsExtendInfo = in.readString();

        mAttachList = new ArrayList<MmsAttachInfo>();
        in.readList(mAttachList, MmsAttachInfo.class.getClassLoader());
    }

    /**
     * Leaves every field at its default; the timestamp stays 0, so all such messages are equal to
     * one another until setTimestamp is called.
     */
    public EMsg() {
    }

    @Override
    public String toString() {
        // Addresses, timestamp and group go through Utils.toSafeText before being appended;
        // message text, keys and attachment paths are not included.
        StringBuffer sb = new StringBuffer();
        sb.append("mTo=");
        sb.append(Utils.toSafeText(getTo()));
        sb.append(",");
        sb.append("mFrom=");
        sb.append(Utils.toSafeText(getFrom()));
        sb.append(",");
        sb.append("mTimestamp(packageId)=");
        sb.append(Utils.toSafeText(String.valueOf(getTimestamp())));
        sb.append(",");
        sb.append("curentTime=");
        sb.append(getCurentTime());
        sb.append(",");
        sb.append("msgType=");
        sb.append(msgType);
        sb.append(",");
        sb.append("msgGroup=");
        sb.append(Utils.toSafeText(msgGroup));
        sb.append(",");
        sb.append("direction=");
        sb.append(direction);
        sb.append(",");
        sb.append("voice_len=");
        sb.append(audioinfo);
        sb.append(".");
        return sb.toString();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * 设置消息类型
     *
     * @param msgType 消息类型
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * 获取消息文本内容
     *
     * @return 消息文本内容
     */
    public String getMsgText() {
        return msgText;
    }

    /**
     * 设置消息文本内容
     */
    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    /**
     * 获取消息群组
     *
     * @return 消息群组
     */
    public String getMsgGroup() {
        return msgGroup;
    }

    /**
     * 设置消息群组
     *
     * @param msggroup 群组id
     */
    public void setMsgGroup(String msggroup) {
        msgGroup = msggroup;
    }

    /**
     * 获取图构方向
     *
     * @return 图构方向
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * 设置图构方向
     *
     * @param orientation 图象方向
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * 获取GPS信息扩展
     *
     * @return GPS信息扩展
     */
    public String getGpsExtendInfo() {
        return gpsExtendInfo;
    }

    /**
     * 设置GPS信息扩展
     *
     * @param gpsExtendInfo GPS信息扩展
     */
    public void setGpsExtendInfo(String gpsExtendInfo) {
        this.gpsExtendInfo = gpsExtendInfo;
    }


    /**
     * 是否是第三方用户发送给我的
     */
    public boolean isThirdPartyReceiver() {
        return isThirdPartyReceiver;
    }

    /**
     * 第三方用户标识
     */
    public void setIsThirdPartyReceiver(boolean isThirdPartyReceiver) {
        this.isThirdPartyReceiver = isThirdPartyReceiver;
    }

    /**
     * 获取附录
     */
    public String getAttach() {
        return attach;
    }

    /**
     * 设置附录
     */
    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * 设置加密附录
     */
    public void setEncAttach(String attach) {
        this.encAttach = attach;
    }

    /**
     * 获取加密附录
     */
    public String getEncAttach() {
        return encAttach;
    }

    /**
     * 设置加密附录的预览图路径
     * 
     * @param encAttachThumb 加密附录的预览图路径
     */
    public void setEncAttachThumb(String encAttachThumb) {
        this.encAttachThumb = encAttachThumb;
    }

    /**
     * 获取加密附录的预览图路径
     * 
     * @return 加密附录的预览图路径
     */
    public String getEncAttachThumb() {
        return encAttachThumb;
    }

    /**
     * 设置文件所在服务的ip
     * 
     * @param sdsip 服务器ip
     */
    public void setSdsIp(String sdsip) {
        this.sdsip = sdsip;
    }

    /**
     * 获取文件所在的服务器
     * 
     * @return 服务器ip
     */
    public String getSdsIp() {
        return sdsip;
    }

    /**
     * 设置预览图路径
     *
     * @param attachThumb 预览图路径
     */
    public void setAttachThumb(String attachThumb) {
        this.attachThumb = attachThumb;
    }

    /**
     * 获取预览图路径
     *
     * @return 预览图路径
     */
    public String getAttachThumb() {
        return attachThumb;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show in this message.
     */
    public void setAttachList(ArrayList<MmsAttachInfo> attachlist) {
        mAttachList = attachlist;

    }

    public ArrayList<MmsAttachInfo> getAttachList() {
        return mAttachList;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getOnlyThumb() {
        return onlyThumb;
    }

    public void setOnlyThumb(int onlyThumb) {
        this.onlyThumb = onlyThumb;
    }

    /*
     * 附件大小
     */
    public long getMsgsize() {
        return msgsize;
    }

    public void setMsgsize(long msgsize) {
        this.msgsize = msgsize;
    }

    public int getEncryptstatus() {
        return encryptstatus;
    }

    public void setEncryptstatus(int encryptstatus) {
        this.encryptstatus = encryptstatus;
    }

    /**
     * 获取消息的主题
     *
     * @return 消息的主题
     */
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    /**
     * 获取加密主题
     */
    public byte[] getEncSubject() {
        return encSubject;
    }

    public void setEncSubject(byte[] encSubject) {
        this.encSubject = encSubject;
    }

    /**
     * 获取消息发送 对端地址，可以是群地址
     *
     * @return 发送 对端地址，可以是群地址
     */
    public String getTo() {
        return mTo;
    }

    /**
     * Every assignment, including the one during parcel reading, goes through crrectAddress.
     */
    public void setTo(String to) {
        String newTo = SmsStringUtil.crrectAddress(to);
        mTo = newTo;

    }

    /**
     * 设置消息来源地址
     *
     * @param from 消息来源地址
     */
    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * 获取消息来源地址
     *
     * @return 消息来源地址
     */
    public String getFrom() {
        return mFrom;
    }

    public String getThread() {
        return mThread;
    }

    public void setThread(String thread) {
        mThread = thread;
    }

    public void setTimestamp(long date) {
        mTimestamp = date;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * 获取消息文本加密内容
     *
     * @return 消息文本加密内容
     */
    public byte[] getEncBytes() {
        return encBytes;
    }

    /**
     * Keeps the caller's array by reference without copying it.
     */
    public void setEncBytes(byte[] encBytes) {
        this.encBytes = encBytes;
    }

    /**
     * 获取消息的随机key
     *
     * @return 消息的随机key
     */
    public byte[] getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(byte[] msgKey) {
        this.msgKey = msgKey;
    }

    public long getCurentTime() {
        return curentTime;
    }

    /**
     * Reduces a '|'-separated list of paths to bare file names joined by '|', without touching any
     * field. Example: "/a/b/x.jpg|/c/y.png" gives "x.jpg|y.png".
     */
    public String getPacketAttachment(String attachments) {
        StringBuilder sb = new StringBuilder();

        // 这里针对多个附录文件名位置的处理
        String[] result = attachments.split("\\|");
        // split drops trailing empty pieces, so "a/x|" yields only "x".
        int size = result.length;
        for (int i = 0; i < size; i++) {
            String url = result[i];
            // An entry without '/' is kept whole, because lastIndexOf returns -1 and the substring
            // starts at 0.
            String filename = url.substring(url.lastIndexOf('/') + 1);
            if (i != size - 1) {
                sb.append(filename).append("|");
            } else {
                sb.append(filename);
            }
        }

        return sb.toString();
    }

    public int getReturnCode() {

        return returnCode;
    }

    public void setReturnCode(int returnCode) {

        this.returnCode = returnCode;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the timestamp; equal timestamps always give equal hashes,
        // which keeps this consistent with equals.
        return (int) getTimestamp();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o == null) && o instanceof EMsg) {
            EMsg messageObject = (EMsg) o;
            // Two messages with different text or addresses still compare equal when their
            // timestamps match.
            return (messageObject.getTimestamp() == getTimestamp());
        }
        return false;
    }

    /**
     * 设置消息时戳
     */
    public void setCurentTime(long curentTime) {
        // Overrides the value the constructor copied from the timestamp; toString prints it.
        this.curentTime = curentTime;
    }

    public long getAudioinfo() {
        return audioinfo;
    }

    /**
     * Parceled with the other numbers and printed by toString as voice_len.
     */
    public void setAudioinfo(long audioinfo) {
        this.audioinfo = audioinfo;
    }
}
