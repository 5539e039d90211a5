/*
 * Holds one short or multimedia message as a Parcelable value passed between Android components,
 * with static factories that build outgoing messages and copy attachments to local storage. The
 * constructors send each recipient string through setTo, which normalizes addresses with
 * SmsStringUtil.crrectAddress, and stamp the message with the current time. writeToParcel and
 * readFromParcel share one fixed field order, so a change to one must be matched in the other.
 * createESmsMsgs turns a SmsmmsInfo into a list of messages, copying each non-text part to a file
 * through writeToFile after checking that the path stays inside the message directory. Identity in
 * equals and hashCode rests on the timestamp alone.
 */
package lte.trunk.tapp.sdk.sms;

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

public class ESmsMsg implements Parcelable, Cloneable {

    /**
     * 提示类短信
     */
    public static final String MSG_TYPE_STATUS = "0002";

    /**
     * 评论短信
     */
    public static final String MSG_TYPE_SMS = "0001";

    /**
     * 评论短信，NAS消息
     */
    public static final String MSG_TYPE_SMS_NAS = "0X14";

    /**
     * 彩信
     */
    public static final String MSG_TYPE_MMS = "0004";

    /**
     * 欧标彩信
     */
    public static final String MSG_TYPE_MMS_ENC = "0104";

    /**
     * 提示类短信，NAS消息
     */
    public static final String MSG_TYPE_STATUS_NAS = "0X15";

    /**
     * 提示类短信反馈确认，NAS消息
     */
    public static final String MSG_TYPE_STATUS_ACK_NAS = "0X17";

    /**
     * 群回执，NAS消息
     */
    public static final String MSG_TYPE_RECEIPT_NAS = "0X16";

    /**
     * 通用的错误信息类型，如部分群发失败的短信，是本地生成的
     */
    public static final String MSG_TYPE_FAIL = "0011";

    /**
     * 提示类短信反馈确认
     */
    public static final String MSG_TYPE_ACK = "0010";

    /**
     * 群回执
     */
    public static final String MSG_TYPE_RECIPT = "0013";

    /**
     * emergency GIS short msg 防误报警
     */
    public static final String MSG_TYPE_EMERGENCYGIS = "0003";

    /**
     * key gen ack 防误报警反馈
     */
    public static final String MSG_TYPE_ALERT_ON_GROUD = "0005";

    /**
     * gps short msg GIS定位
     */
    public static final String MSG_TYPE_GIS = "0006";

    /**
     * 位置共享
     */
    public static final String MSG_TYPE_LOCATION_SHARE = "0X18";

    /**
     * 联动短信
     */
    public static final String MSG_TYPE_LIANDONG = "0009";

    /**
     * 荧光棒
     */
    public static final String MSG_TYPE_LUCE = "0015";

    /**
     * 请加入讨论组/同意加入讨论组,移除讨论组，同意移除讨论组
     */
    public static final String MSG_TYPE_MEMBERCHANGE = "1007";

    /**
     * 紧急告警短信
     */
    public static final String MSG_TYPE_EMG_GIS_ENC = "0206";

    /**
     * 欧标GIS短信(统一了紧急和普通GIS)
     */
    public static final String MSG_TYPE_GIS_ENC = "0106";

    /**
     * 欧标紧急GIS短信
     */
    public static final String MSG_TYPE_EMERGENCYGIS_ENC = "0103";

    /**
     * 欧标通用短信
     */
    public static final String MSG_TYPE_SMS_ENC = "0101";

    /**
     * Log tag passed to every MyLog call in this class.
     */
    private static final String TAG = "ESmsMsg";

    public static final String MSG_FAIL_NOT_ALLOWED = "1";
    public static final String MSG_FAIL_VPN_ERROR = "2";
    public static final String MSG_FAIL_WRONG_NUM = "3";

    /**
     * 短信类型
     */
    public static final int TYPE_NORMAL = 100;

    /**
     * 个人对话短信类型
     */
    public static final int TYPE_CHAT = 200;

    /**
     * 群聊对话短信类型
     */
    public static final int TYPE_GROUP_CHAT = 300;

    /**
     * 普通提示类错误信息
     */
    public static final int TYPE_ERROR = 400;

    /**
     * 一般提示信息类型
     */
    public static final int TYPE_INFO = 500;

    /**
     * 会话类型，个人
     */
    public static final int THREAD_TYPE_PERSONAL = 0;

    /**
     * 会话类型，群组
     */
    public static final int THREAD_TYPE_GROUP = 1;

    /**
     * 推送一条短信提醒已读存在的号码
     */
    public static final String TO_STATUS_ADDRESS = "statusServer";

    /**
     * 会话
     */
    private String mThread;

    /**
     * short message type field.
     */
    private int mType = ESmsMsg.TYPE_CHAT;

    /**
     * 短消息主题.
     */
    private String mSubject = null;

    /**
     * 压缩包，短消息主题
     */
    private byte[] encSubject = null;

    /**
     * 发送/接收方列表，格式为：号码1;号码2;...
     */
    private String mTo = null;

    /**
     * 发送/接收方列表中的一个
     */
    private String mFrom = null;

    /**
     * 更新时间，packageId
     */
    private long mTimestamp = 0;

    /**
     * 短信报文类型
     */
    private String msgType = null;

    /**
     * 短信内容
     */
    private String msgText = null;

    /**
     * 短信key
     */
    private byte[] msgKey = null;

    /**
     * 群组通知类型，确定是那种群通知,主要有修改群讨论组名称(0x0001),扩充讨论组成员(0x0002),删除讨论组成员(0x0003),确认加入讨论组(0x0004)
     */
    private String msgGroup = null;

    /**
     * 普通短信压缩包
     */
    private byte[] encBytes = null;

    /**
     * 彩信附件,UUID
     */
    private String attach = null;

    /**
     * 彩信附件
     */
    private String encAttach = null;

    /**
     * 彩信缩略图地址，UUID
     */
    private String encAttachThumb = null;

    /**
     * 彩信缩略图地址
     */
    private String attachThumb = null;

    /**
     * 加密状态 为1加密为0未加密
     */
    private int encryptstatus = -1;

    /**
     * Stays at -1 until setMsgSize is called; it is carried through the parcel as is.
     */
    private long msgsize = -1;

    /**
     * 收取/发送状态
     * 
     * @see getDirection
     * @see setDirection
     */
    private int direction = -1;

    /**
     * 当前时间
     */
    private long curentTime = System.currentTimeMillis();

    /**
     * 收发成功失败状态
     */
    public int sendedCount = 0;

    /**
     * 返回码
     */
    private int returnCode = 0;

    /**
     * 是否只有缩略图,-1就是初使值，不鉴别是否只有缩略图
     */
    private int onlyThumb = -1;

    /**
     * 彩信附件列表
     */
    private ArrayList<MmsAttachInfo> mAttachList = null;

    /**
     * 照片方向
     */
    private String orientation = null;

    /**
     * GPS扩展参数
     */
    private String gpsExtendInfo = null;

    /**
     * 第三方接收方
     */
    private boolean isThirdPartyReceiver = false;

    /**
     * sds IP
     * 
     * @see getSdsIp
     * @see setSdsIp
     */
    private String sdsip = null;

    /**
     * 语音时长，单位毫秒
     * 
     * @see getAudioinfo
     * @see setAudioinfo
     */
    private long audioinfo = 0;

    /**
     * 当前小区ID
     */
    private String cellID = "NULL";

    /**
     * 当前PLMN ID
     */
    private String plmn = "NULL";

    /**
     * NAS 业务消息标识
     */
    private int nasTid = NAS_TID_DEFAULT;

    /**
     * 消息发送吧失败的失败原因值
     */
    private int causeCode = CAUSE_DEFAULT;

    /**
     * Default for nasTid; because it is negative, isLegalNasType rejects any message whose NAS
     * transaction id was never set.
     */
    public static final int NAS_TID_DEFAULT = -1;

    /**
     * cause code default.
     */
    public static final int CAUSE_DEFAULT = -1;

    /**
     * 消息为发送状态
     */
    public static final int MSG_DIRECTION_SEND = 1;

    /**
     * 消息为收取状态
     */
    public static final int MSG_DIRECTION_RECIEVE = 0;

    /**
     * 消息空闲状态
     */
    public static final int MSG_DIRECTION_IDLE = -1;

    /**
     * 只有缩略图
     */
    public static final int ONLYTHUMB_TRUE = 1;

    /**
     * 不是只有缩略图
     */
    public static final int ONLYTHUMB_FALSE = 0;

    /**
     * 正常返回值位置
     */
    public static final int RETURNCODE_POS = 100;

    /**
     * 手机，未知
     */
    public static final int ADDRESS_TYPE_UNKNOWN = 2;

    /**
     * TMO手机
     */
    public static final int ADDRESS_TYPE_TMO = 1;

    /**
     * 集团公网手机
     */
    public static final int ADDRESS_TYPE_PUBLIC = 0;

    /**
     * 地址类型为空
     */
    public static final int ADDRESS_TYPE_NULL = -1;

    /**
     * 存放地理位置分享的经度信息
     */
    private String locationShareGpsX = "";

    /**
     * 存放地理位置分享的纬度信息
     */
    private String locationShareGpsY = "";

    /**
     * 存放地理位置分享的海拔信息
     */
    private String locationShareAltitude = "";

    /**
     * 存放地理位置分享的位置描述
     */
    private String locationShareAddressNote = "";

    /**
     * 是否为重发状态消息
     */
    private boolean mIsResendMsg = false;

    private static final int RESEND_MSG_TRUE = 1;
    private static final int RESEND_MSG_FALSE = 0;

    /**
     * 是否为重发状态消息
     */
    public boolean isResendMsg() {
        return mIsResendMsg;
    }

    public void setResendMsg(boolean isResendMsg) {
        this.mIsResendMsg = isResendMsg;
    }

    /**
     * 获取地理位置分享的经度信息
     */
    public String getLocationShareGpsX() {
        return locationShareGpsX;
    }

    /**
     * 描述：设置地理位置分享中的经度
     */
    public void setLocationShareGpsX(String gpsX) {
        this.locationShareGpsX = gpsX;
    }

    /**
     * 获取地理位置分享的纬度信息
     */
    public String getLocationShareGpsY() {
        return locationShareGpsY;
    }

    /**
     * 描述：设置地理位置分享中的纬度
     */
    public void setLocationShareGpsY(String gpsY) {
        this.locationShareGpsY = gpsY;
    }

    /**
     * 获取地理位置分享的海拔信息
     */
    public String getLocationShareAltitude() {
        return locationShareAltitude;
    }

    /**
     * 设置地理位置分享中的海拔信息
     */
    public void setLocationShareAltitude(String altitude) {
        this.locationShareAltitude = altitude;
    }

    /**
     * 获取地理位置分享的位置描述信息
     */
    public String getLocationShareAddressNote() {
        return locationShareAddressNote;
    }

    /**
     * 设置地理位置分享的位置描述信息
     */
    public void setLocationShareAddressNote(String addressNote) {
        this.locationShareAddressNote = addressNote;
    }

    /**
     * Rebuilds a message from a parcel; field initializers run first, so curentTime ends up as the
     * time of unparceling, not the sender's value, since it is not in the parcel.
     */
    public ESmsMsg(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Main constructor; the recipient is normalized here and then again inside setTo, and the
     * timestamp doubles as the packet id used by equals and hashCode.
     */
    public ESmsMsg(String to, String from, String msgType, String msgText, byte[] encMsgText,
            String msgGroup, String subject, byte[] encSubject, String attach, int direction) {
    	// Corrects the raw address before setTo applies its own per-part correction of a
    	// "person;group" string.
    	String newTo = SmsStringUtil.crrectAddress(to);//获取真实的号码
    	
        setTo(newTo);
        setFrom(from);
        setTimestamp(System.currentTimeMillis());
        this.msgType = msgType;
        this.msgText = msgText;
        // A null argument leaves the field at its null default rather than overwriting a value,
        // which matters only for symmetry with the other optional fields below.
        if (encMsgText != null) {
            this.encBytes = encMsgText;
        }

        // Empty strings are treated like null, so msgGroup, subject and attach stay null instead
        // of becoming empty strings.
        if (!TextUtils.isEmpty(msgGroup)) {
            setMsgGroup(msgGroup);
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

        this.direction = direction;
        // Copies the timestamp so curentTime and mTimestamp start out equal for a freshly built
        // message.
        setCurentTime(getTimestamp());

    }

    public ESmsMsg() {
    }

    /**
     * Convenience overload that passes a null msgGroup, which the main constructor then leaves
     * unset.
     */
    public ESmsMsg(String to, String from, String msgType, String msgText, byte[] encMsgText,
            String subject, byte[] encSubject, String attach, int direction) {
        this(to, from, msgType, msgText, encMsgText, null, subject, encSubject, attach, direction);
    }

    /**
     * Returns true only for the twelve listed type codes; the NAS codes, member change, linked and
     * glow-stick types all return false, as do null and empty input.
     */
    public static boolean isESmsMsgType(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            return false;
        }

        if (ESmsMsg.MSG_TYPE_SMS.equals(msgType) || ESmsMsg.MSG_TYPE_EMERGENCYGIS.equals(msgType)
                || ESmsMsg.MSG_TYPE_SMS_ENC.equals(msgType)
                || ESmsMsg.MSG_TYPE_STATUS.equals(msgType)
                || ESmsMsg.MSG_TYPE_MMS.equals(msgType) || ESmsMsg.MSG_TYPE_MMS_ENC.equals(msgType)
                || ESmsMsg.MSG_TYPE_GIS.equals(msgType) || ESmsMsg.MSG_TYPE_GIS_ENC.equals(msgType)
                || ESmsMsg.MSG_TYPE_FAIL.equals(msgType)
                || ESmsMsg.MSG_TYPE_ACK.equals(msgType) || ESmsMsg.MSG_TYPE_RECIPT.equals(msgType)
                || ESmsMsg.MSG_TYPE_LOCATION_SHARE.equals(msgType)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A message passes only when its nasTid is zero or more and its type is one of the four NAS
     * codes or the plain ACK code; with the default nasTid of -1 the type is never checked.
     */
    public static boolean isLegalNasType(ESmsMsg msg) {
        if (msg.getNasTid() < 0) {
            return false;
        }

        String msgType = msg.getMsgType();
        if (ESmsMsg.MSG_TYPE_STATUS_NAS.equals(msgType)
                || ESmsMsg.MSG_TYPE_STATUS_ACK_NAS.equals(msgType)
                || ESmsMsg.MSG_TYPE_SMS_NAS.equals(msgType)
                || ESmsMsg.MSG_TYPE_RECEIPT_NAS.equals(msgType)
                || ESmsMsg.MSG_TYPE_ACK.equals(msgType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 新建发送普通短信实例，默认为单呼，user不用再次处理地址
     */
    public static ESmsMsg createSmsESmsMsg(String to, String body, String subject) {
        // Passes a null from address and null encoded bytes, group, encoded subject and
        // attachment, marking the message as outgoing.
        return new ESmsMsg(to, null, ESmsMsg.MSG_TYPE_SMS, body, null, null, subject, null, null,
                MSG_DIRECTION_SEND);
    }

    /**
     * 新建发送彩信实例，默认为单呼，user不用再次处理地址
     */
    public static ESmsMsg createMmsESmsMsg(String to, String body, String subject, String attach) {
        // The attach argument is a local file path; createESmsMsgs passes the absolute path of the
        // copied attachment here.
        return new ESmsMsg(to, null, ESmsMsg.MSG_TYPE_MMS, body, null, null, subject, null, attach,
                MSG_DIRECTION_SEND);
    }

    /**
     * Builds one outgoing message per part of pubMmsInfo: text parts become plain SMS messages
     * carrying the shared subject, other parts are copied to disk and become MMS messages with no
     * body or subject; returns null on bad input, on a path that escapes the directory, or when no
     * message was built.
     */
    public static ArrayList<ESmsMsg> createESmsMsgs(String to, SmsmmsInfo pubMmsInfo,
            Context context) {
        if (null == pubMmsInfo) {
            MyLog.e(TAG, "args err. pubMmsInfo=null.");
            return null;
        }

        ArrayList<ESmsMsg> eSmsMsgs = new ArrayList<ESmsMsg>();

        long msgId = pubMmsInfo.getId();

        // An id of zero or less is rejected because it names the per-message directory under
        // SmsManager.SMS_DIR.
        if (0 >= msgId) {
            MyLog.e(TAG, "err, msgId=" + msgId);
            return null;
        }
        // create filepath

        String relativePath = SmsManager.SMS_DIR + msgId + File.separator;

        String absolutePath = RuntimeEnv.getDataAbsolutePath(relativePath);

        ESmsMsg mmsESmsMsg = null;
        ArrayList<MmsAttachInfo> attachInfos = pubMmsInfo.getAttachList();
        // The attachment list is iterated directly, so pubMmsInfo must supply a non-null list.
        Iterator<MmsAttachInfo> iterator = attachInfos.iterator();

        while (iterator.hasNext()) {
            MmsAttachInfo mmsAttachInfo = iterator.next();
            if (!TextUtils.isEmpty(mmsAttachInfo.getText())) {
                mmsESmsMsg = createSmsESmsMsg(to, mmsAttachInfo.getText(),
                        pubMmsInfo.getSubject());
                eSmsMsgs.add(mmsESmsMsg);

            } else {
                String fileString = mmsAttachInfo.getSrc();
                // Derives the file extension from the MIME subtype, for example "image/jpeg" gives
                // ".jpeg"; a source name "photo" becomes "photo.jpeg" while "photo.jpeg" is kept
                // as is.
                String expand = "."
                        + mmsAttachInfo.getContentType().substring(
                                mmsAttachInfo.getContentType().indexOf("/") + 1);
                if (!fileString.endsWith(expand)) {
                    fileString = fileString + expand;
                }
                String attachString = absolutePath + fileString;
                Uri uri = mmsAttachInfo.getUri();
               // the attachment must stay inside the message directory
               try {
            	   File f = new File(attachString);     
                   String canonicalPath = f.getCanonicalPath();
                   File f1 = new File(absolutePath);     
                   String canonicalID = f1.getCanonicalPath();
                   // Appending the separator stops a sibling directory whose name merely starts
                   // with the same prefix from passing the check.
                   if(!canonicalPath.startsWith(canonicalID + File.separator)) {
                   	MyLog.e(TAG, "Create files with appropriate access permissions in multiuser system");
                   	// Returning here drops every message already collected for earlier parts, so
                   	// one bad attachment fails the whole batch.
                   	return null;
                   }
               } catch (Exception e) {     
               	MyLog.e(TAG, "file create fail");
               	return null; 
               }
                // A failed copy only skips this part; the loop continues with the remaining
                // attachments.
                boolean writeSucc = writeToFile(attachString, uri, context);
                if (writeSucc) {
                    mmsESmsMsg = createMmsESmsMsg(to, null, null, attachString);
                    eSmsMsgs.add(mmsESmsMsg);
                }
            }
        }

        // An empty result is reported as null, so callers see the same value for no parts as for
        // an error.
        if (eSmsMsgs.size() > 0) {
            return eSmsMsgs;
        } else {
            return null;
        }
    }

    /**
     * 拷贝文件
     * 
     * @param destFilename 目标文件
     * @param srcUri 源文件
     * @param context context
     * @return true 成功/false 失败
     */
    private static boolean writeToFile(String destFilename, Uri srcUri, Context context) {
        // destFilename is trimmed before the check, so a null name throws instead of returning
        // false.
        if (TextUtils.isEmpty(destFilename.trim()) || null == srcUri || null == context) {
            MyLog.e(TAG, "args err, srcUri maybe null," + "destFilename="
                    + Utils.toSafeText(destFilename) + ",context=" + context);
            return false;
        }

        InputStream is = null;
        OutputStream os = null;
        ContentResolver cr = context.getContentResolver();

        final File file = new File(destFilename);

        try {
            final int BUFF_SIZE = 10240;
            byte[] buffer = new byte[BUFF_SIZE];
            // The destination file is opened before the source, so it is created even when the
            // source stream cannot be opened.
            os = new BufferedOutputStream(new FileOutputStream(file));
            is = cr.openInputStream(srcUri);

            if (null == is) {
                MyLog.e(TAG, "writeToFile failed");
                return false;
            }

            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            os.close();
            is.close();
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "invalid file");
            return false;
        } catch (IOException e) {
            MyLog.e(TAG, "IOException", e);
            return false;
        } finally {
            if (null != os) {
                ESmsMsg.safeCloseOutputStream(os);
            }

            if (null != is) {
                ESmsMsg.safeCloseInputStream(is);
            }
        }

        return true;
    }

    /**
     * Closes an output stream, ignoring null and logging rather than propagating an IOException.
     */
    public static void safeCloseOutputStream(OutputStream fos) {

        try {

            if (null != fos) {

                fos.close();

            }

        } catch (IOException ioex) {

            MyLog.e(TAG, "IOException", ioex);

        }

    }

    /**
     * Input-stream counterpart of safeCloseOutputStream with the same null and error handling.
     */
    public static void safeCloseInputStream(InputStream fis) {

        try {

            if (null != fis) {

                fis.close();

            }

        } catch (IOException ioex) {

            MyLog.e(TAG, "IOException", ioex);

        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readFromParcel reads back one for one;
     * isThirdPartyReceiver, returnCode and curentTime are not written at all.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getType());
        parcel.writeString(getTo());

        // A null subject is written as an empty string, so after a round trip getSubject returns
        // "" rather than null; msgGroup and the attachment strings below follow the same rule.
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

        // The byte arrays travel as strings built with the platform default charset; a null array
        // is written as "" and comes back as an empty array, not null.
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

        parcel.writeLong(audioinfo);

        parcel.writeInt(direction);
        parcel.writeLong(msgsize);
        parcel.writeInt(encryptstatus);

        parcel.writeInt(sendedCount);
        parcel.writeInt(onlyThumb);

        parcel.writeString(orientation);
        parcel.writeString(gpsExtendInfo);

        // writeList lets each MmsAttachInfo be written by the parcel; readFromParcel needs that
        // class's loader to read them back.
        parcel.writeList(mAttachList);

         parcel.writeString(cellID);

         parcel.writeString(plmn);

        parcel.writeInt(nasTid);

        parcel.writeInt(causeCode);
        // mIsResendMsg
        if (mIsResendMsg) {
            parcel.writeInt(RESEND_MSG_TRUE);
        } else {
            parcel.writeInt(RESEND_MSG_FALSE);
        }
        
        //地理位置分享
        parcel.writeString(locationShareGpsX);
        parcel.writeString(locationShareGpsY);
        parcel.writeString(locationShareAltitude);
        parcel.writeString(locationShareAddressNote);

    }

    /**
     * Must read exactly the sequence writeToParcel writes; adding, removing or reordering a field
     * on one side shifts every later value on the other.
     */
    private final void readFromParcel(Parcel in) {

        setType(in.readInt());
        // Goes through setTo, so the address is normalized again on arrival rather than copied
        // verbatim.
        setTo(in.readString());
        setSubject(in.readString());
        setThread(in.readString());
        setFrom(in.readString());

        setTimestamp(in.readLong());

        msgType = in.readString();
        msgText = in.readString();

        setMsgGroup(in.readString());

        // Calls getBytes on the read string, which relies on the writer never writing null here;
        // writeToParcel substitutes "" for a null array.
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

        // The attach list is always non-null after unparceling, even when the sender's list was
        // null or empty.
        mAttachList = new ArrayList<MmsAttachInfo>();

        in.readList(mAttachList, MmsAttachInfo.class.getClassLoader());

         cellID = in.readString();
         plmn = in.readString();

        nasTid = in.readInt();

        causeCode = in.readInt();

        // mIsResendMsg
        switch (in.readInt()) {
            case RESEND_MSG_TRUE:
                setResendMsg(true);
                break;
            case RESEND_MSG_FALSE:
            default:
                setResendMsg(false);
                break;
        }
        //地理位置分享
        locationShareGpsX = in.readString();
        locationShareGpsY = in.readString();
        locationShareAltitude = in.readString();
        locationShareAddressNote = in.readString();

    }
    
    /**
     * 日志
     */
    @Override
    public String toString() {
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
        sb.append("nasTid=");
        sb.append(nasTid);
        sb.append(",");
        sb.append("voice_len=");
        sb.append(audioinfo);
        sb.append(",");
        sb.append("gpsX=");
        sb.append(Utils.toSafeText(locationShareGpsX));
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
     * 获取报文类型
     */
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgGroup() {
        return msgGroup;
    }

    public void setMsgGroup(String msggroup) {
        this.msgGroup = msggroup;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getGpsExtendInfo() {
        return gpsExtendInfo;
    }

    public void setGpsExtendInfo(String gpsExtendInfo) {
        this.gpsExtendInfo = gpsExtendInfo;
    }

    public boolean isThirdPartyReceiver() {
        return isThirdPartyReceiver;
    }

    public void setIsThirdPartyReceiver(boolean isThirdPartyReceiver) {
        this.isThirdPartyReceiver = isThirdPartyReceiver;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setEncAttach(String encAttach) {
        this.encAttach = encAttach;
    }

    public String getEncAttach() {
        return encAttach;
    }

    public void setEncAttachThumb(String encAttachThumb) {
        this.encAttachThumb = encAttachThumb;
    }

    public String getEncAttachThumb() {
        return encAttachThumb;
    }

    public void setSdsIp(String sdsip) {
        this.sdsip = sdsip;
    }

    public String getSdsIp() {
        return sdsip;
    }

    public void setAttachThumb(String attachThumb) {
        this.attachThumb = attachThumb;
    }

    public String getAttachThumb() {
        return attachThumb;
    }

    public void setAttachList(ArrayList<MmsAttachInfo> attachlist) {
        this.mAttachList = attachlist;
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

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {

        mSubject = subject;
    }

    public byte[] getEncSubject() {
        return encSubject;
    }

    public void setEncSubject(byte[] encSubject) {
        this.encSubject = encSubject;
    }

    public String getTo() {
        return mTo;
    }

    /**
     * Stores null for empty input; a string holding ";" with more than one character is split into
     * person and group parts, each normalized on its own, for example "a;b" becomes corrected(a) +
     * ";" + corrected(b).
     */
    public void setTo(String to) {
        if (TextUtils.isEmpty(to)) {
            mTo = null;
            return;
        }
        String newTo;
        // The lone string ";" has trimmed length one, so it skips the split and is passed whole to
        // crrectAddress.
        if (to.contains(";") && to.trim().length() > 1) {
            String addresss[] = to.split(";");
            String person = addresss[0];
            String groups = "";
            // Only the first two parts are kept, so "a;b;c" drops "c"; "a;" splits into one
            // element because trailing empty strings are discarded, leaving the group part empty.
            if (addresss.length > 1) {
                groups = addresss[1];
            }
            String personNums = SmsStringUtil.crrectAddress(person);
            String groupNums = SmsStringUtil.crrectAddress(groups);
            // An empty corrected part becomes "", so the result always keeps its single ";"
            // separator, for example "123;" ends up as the corrected person followed by ";".
            if (TextUtils.isEmpty(personNums)) {
                personNums = "";
            }
            if (TextUtils.isEmpty(groupNums)) {
                groupNums = "";
            }
            newTo = personNums + ";" + groupNums;
        } else {
            newTo = SmsStringUtil.crrectAddress(to);
        }
        mTo = newTo;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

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

    public byte[] getEncBytes() {
        return encBytes;
    }

    public void setEncBytes(byte[] encBytes) {
        this.encBytes = encBytes;

    }

    public byte[] getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(byte[] msgKey) {
        this.msgKey = msgKey;
    }

    public long getCurentTime() {
        return curentTime;
    }

    public int getNasTid() {
        return nasTid;
    }

    public void setNasTid(int nasTid) {
        this.nasTid = nasTid;
    }

    /**
     * Parcelable factory that Android uses to rebuild messages and arrays of messages on the
     * receiving side.
     */
    public static final Creator<ESmsMsg> CREATOR = new Creator<ESmsMsg>() {
        @Override
        public ESmsMsg createFromParcel(Parcel in) {
            return new ESmsMsg(in);
        }

        @Override
        public ESmsMsg[] newArray(int size) {
            return new ESmsMsg[size];
        }
    };

    /**
     * Strips directories from each "|"-separated path and rejoins the names, for example
     * "a/b/c.jpg|d/e.png" gives "c.jpg|e.png"; a part without "/" is kept whole because
     * lastIndexOf returns -1 and the substring starts at 0.
     */
    public String getPacketAttachment(String attachString) {
        StringBuilder builder = new StringBuilder();
        String attachs[] = attachString.split("\\|");
        int len = attachs.length;
        for (int i = 0; i < len; i++) {
            String temp = attachs[i];
            String result = temp.substring(temp.lastIndexOf('/') + 1);
            if (i != len - 1) {
                builder.append(result);
                builder.append("|");
            } else {
                builder.append(result);
            }

        }
        return builder.toString();
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Casts the long timestamp to int, keeping only its low 32 bits; messages equal under equals
     * share a timestamp, so they always get the same hash.
     */
    @Override
    public int hashCode() {
        return (int) getTimestamp();
    }

    /**
     * Two messages are equal when their timestamps match, whatever their content; since the
     * timestamp serves as packet id, collections treat it as the identity.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (o instanceof ESmsMsg) {
            ESmsMsg message = (ESmsMsg) o;
            return message.getTimestamp() == getTimestamp();
        } else {
            return false;
        }
    }

    public void setCurentTime(long curentTime) {
        this.curentTime = curentTime;
    }

    /**
     * 获取影音消息的时长
     */
    public long getAudioinfo() {
        return audioinfo;
    }

    /**
     * 添加影音消息的时长
     */
    public void setAudioinfo(long audioinfo) {
        this.audioinfo = audioinfo;
    }

    public void setCellID(String id) {
        this.cellID = id;
    }

    public String getCellID() {
        return cellID;
    }

    /**
     * Shallow copy except for the attachment list, which gets a new list holding the same
     * MmsAttachInfo objects; byte arrays and other references stay shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ESmsMsg newMsg = (ESmsMsg)super.clone();
        if (null != this.mAttachList) {
            newMsg.mAttachList = new ArrayList<MmsAttachInfo>();
            newMsg.mAttachList.addAll(this.mAttachList);
        }
        return newMsg;
    }
    /**
     * 获取信息中PLMN ID
     */
    public String getPlmn() {
        return plmn;
    }
    /**
     * 设置信息PLMN ID
     */
    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }
    

    /**
     * 获取消息发送失败的原因字
     */
    public int getCauseCode() {
        return causeCode;
    }

    /**
     * 添加消息发送失败的原因字
     */
    public void setCauseCode(int causeCode) {
        this.causeCode = causeCode;
    }

}
