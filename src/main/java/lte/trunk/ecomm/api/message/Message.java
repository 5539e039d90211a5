/*
 * A Parcelable message record for trunk SMS, MMS, GIS and status traffic. Its constructors and
 * factories build outgoing messages and pass the recipient through SmsStringUtil.crrectAddress.
 * createEMsgs turns one SmsmmsInfo into a list of Message objects. Each text attachment becomes an
 * SMS message; every other attachment is copied by writeToFile into a per-message data directory
 * and becomes an MMS message that points at the copy. writeToParcel and readFromParcel must use
 * the same field order, because CREATOR rebuilds instances through the Parcel constructor. equals
 * and hashCode depend only on the timestamp.
 */
package lte.trunk.ecomm.api.message;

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
 * Message用于表示一个消息对象：
 * <li>One2One之间的消息，即普通消息即时消息{@link TYPE_CHAT}</li>
 * <li>One2Many之间的消息，即电子公告牌{@link TYPE_GROUP_CHAT}</li>
 * <li>系统级消息,一般用来显示错误消息{@link TYPE_ERROR} 和其它系统通知信息{@link TYPE_INFO} </li>
 * <br>模块应用方通过{@link TYPE_NORMAL}表明是普通的消息
 * <br>另外电子公告牌{@link TYPE_GROUP_CHAT}的存在一个成员代码的区别，必须设置{@link msggroup}
 *
 */

public class Message implements Parcelable{
	/**
	 * Log tag passed to every MyLog call in this class.
	 */
	private static final String TAG = "Message";
	/**
	 * The TYPE_ values are stored in mType, which defaults to TYPE_CHAT and is carried through the
	 * Parcel as an int.
	 */
	public static final int TYPE_NORMAL = 100;
    public static final int TYPE_CHAT = 200;
    public static final int TYPE_GROUP_CHAT = 300;
    public static final int TYPE_ERROR = 400;
    public static final int TYPE_INFO = 500;

    // message failed message type
    public static final String MSG_FAIL_NOT_ALLOWED = "1";
    /**
     * Failure reasons are kept as short strings, not ints.
     */
    public static final String MSG_FAIL_VPN_ERROR = "2";
    public static final String MSG_FAIL_WRONG_NUM = "3";

    /**
     * Separator for the attachment list handled by getPacketAttachment; it is escaped there
     * because String.split takes a regular expression and a bare "|" would match the empty string.
     */
    private static final String COM_SPLITMTAG = "|";
    /**
     * msgType codes are four-digit strings compared with equals, so "1" and "0001" are different
     * codes.
     */
    public static final String MSG_TYPE_SMS = "0001";
    public static final String MSG_TYPE_EMERGENCYGIS = "0003";
    public static final String MSG_TYPE_SMS_ENC = "0101";
    public static final String MSG_TYPE_EMERGENCYGIS_ENC = "0103";


    public static final String MSG_TYPE_STATUS = "0002";
    public static final String MSG_TYPE_MMS = "0004";
    public static final String MSG_TYPE_MMS_ENC = "0104";
    public static final String MSG_TYPE_GIS = "0006";
    public static final String MSG_TYPE_GIS_ENC = "0106";
    public static final String MSG_TYPE_FAIL = "0011"; //短信消息发送失败;
    /**
     * isEMsgType does not list this code, MSG_TYPE_EMERGENCYGIS_ENC or MSG_TYPE_MEMBERCHANGE, so
     * it returns false for them.
     */
    public static final String MSG_TYPE_EMG_GIS_ENC = "0206";
    public static final String MSG_TYPE_ACK = "0010";


    public static final String TO_STATUS_ADDRESS = "statusServer";
    public static final String MSG_TYPE_MEMBERCHANGE = "1007";



    /**
     * Values for onlyThumb; the field itself starts at -1, which matches neither value.
     */
    public final static int ONLYTHUMB_FALSE = 0;
    /** 消息查询结果只显示缩略图. */
    public final static int ONLYTHUMB_TRUE = 1;

    //短信是one2group还是one2one
    public static final int THREAD_TYPE_PERSONAL = 0;
    public static final int THREAD_TYPE_GROUP = 1;
    
    /** 消息的流向标志. */
    public static final int MSG_DIRECTION_IDLE = -1;
    /**
     * Values for direction; a new Message is IDLE until a constructor or setDirection changes it.
     */
    public static final int MSG_DIRECTION_RECIEVE = 0;
    public static final int MSG_DIRECTION_SEND = 1;

    /** 消息错误码定义. */
    public final static int RETURNCODE_POS = 100;

    private String mThread;
    private int mType = TYPE_CHAT;
    private String mSubject = null;
    /**
     * encSubject is not written by writeToParcel, so a copy rebuilt through CREATOR has it null.
     */
    private byte[] encSubject = null;
    private String mTo = null;
    private String mFrom = null;
    /**
     * The timestamp is the identity of a Message: equals and hashCode use nothing else, and
     * toString labels it packageId.
     */
    private long mTimestamp = 0;
    private String msgType = null;
    private String msgText = null;
    private byte[] msgKey = null;
    private String msgGroup = null;
    /**
     * After a Parcel round trip, a null encBytes or msgKey comes back as an empty array, because
     * "" is written and then read back with getBytes().
     */
    private byte[] encBytes = null;
    /**
     * attach holds a file path; for messages built by createEMsgs it is the absolute path of the
     * copied attachment.
     */
    private String attach = null;
    private String encAttach = null;
    private String encAttachThumb = null;
    private String attachThumb = null;
    private int encryptstatus = -1;
    private long msgsize = -1;
    private int direction = MSG_DIRECTION_IDLE;
    /**
     * Set to the creation time. The full constructor overwrites it with the timestamp, and it is
     * not parcelled, so an unparcelled copy gets the time it was rebuilt.
     */
    private long curentTime = System.currentTimeMillis();
    /**
     * Public and parcelled, unlike returnCode and isThirdPartyReceiver, which are lost when the
     * object passes through a Parcel.
     */
    public int sendedCount = 0;
    private int returnCode = 0;

    private int onlyThumb = -1;
    /**
     * Null for new objects; readFromParcel always replaces it with a non-null list, which may be
     * empty.
     */
    private ArrayList<MmsAttachInfo> mAttachList = null;
    private String orientation = null;
    private String gpsExtendInfo = null;
    private boolean isThirdPartyReceiver = false;

    private String sdsip = null;
    /**
     * toString prints this value as voice_len.
     */
    private long audioinfo = 0;

    /**
     * Leaves every field at its declared default, such as TYPE_CHAT, IDLE direction and a zero
     * timestamp.
     */
    public Message(){
    }

    /**
     * Used by CREATOR; it reads fields in the exact order writeToParcel wrote them.
     */
    public Message(Parcel in) {
    	readFromParcel(in);
	}
    
	//SMS EMERGENCY
    public Message(String to, String from, String type, String message,byte[] encmessage,
            String group, String subject,byte[] encsubject, String alarmpos, int dir) {
        // The address is normalized here, and setTo runs crrectAddress again on the result.
        String newTo = SmsStringUtil.crrectAddress(to);
        setTo(newTo);
        setFrom(from);
        setTimestamp(System.currentTimeMillis());
        msgType = type;
        msgText = message;
        if(encmessage != null){
        	encBytes = encmessage;
        }

        // An empty group or subject is skipped, so "" is stored as null rather than as an empty
        // string.
        if (!TextUtils.isEmpty(group)) {
            setMsgGroup(group);
        }
        if (!TextUtils.isEmpty(subject)) {
            setSubject(subject);
        }
        if (encsubject != null){
        	encSubject = encsubject;
        }
        // alarmpos is stored as the attachment path; createMmsEMsg passes the copied file path
        // through this argument.
        if (!TextUtils.isEmpty(alarmpos)) {
            attach = alarmpos;
        }
        direction = dir;

        // Makes curentTime equal to the timestamp taken just above, so both describe the same
        // instant.
        setCurentTime(getTimestamp());
    }

    public Message(String to, String from, String type, String message,byte[] encmessage,
    		String subject,byte[] encsubject, String alarmpos, int dir) {
        // Same as the full constructor with no group.
        this(to, from, type, message,encmessage, null, subject,encsubject, alarmpos, dir);
    }

    //check is TgCSC emessage type
    public static boolean isEMsgType(String type) {
       // Null or empty codes are rejected before the equals chain.
       if (TextUtils.isEmpty(type)) {
          return false;
       }
       return MSG_TYPE_SMS.equals(type)||MSG_TYPE_EMERGENCYGIS.equals(type)||MSG_TYPE_SMS_ENC.equals(type)
                ||MSG_TYPE_STATUS.equals(type)||MSG_TYPE_MMS.equals(type)||MSG_TYPE_MMS_ENC.equals(type)
                ||MSG_TYPE_GIS.equals(type)||MSG_TYPE_GIS_ENC.equals(type)||MSG_TYPE_FAIL.equals(type)
                ||MSG_TYPE_ACK.equals(type) ;
    }

    public static Message createSmsEMsg(String to, String textMsg,String subject){
        // An outgoing plain SMS: the sender, group, encrypted bodies and attachment are all null.
        return new Message(to,null, MSG_TYPE_SMS,textMsg,null,null,subject,null,null,MSG_DIRECTION_SEND);
    }

    public static Message createMmsEMsg(String to, String textMsg,String subject, String alarmPos){
        // An outgoing MMS whose only payload is the attachment path in alarmPos.
        return new Message(to,null, MSG_TYPE_MMS ,textMsg,null,null,subject,null,alarmPos,MSG_DIRECTION_SEND);
    }

    /*将msg对象转换成Emessage，返回EMessage的列表*/
    public static ArrayList<Message> createEMsgs(String to, SmsmmsInfo pubMmsInfo, Context context) {
        // Returns null on several failures: a null info, an id of zero or less, an attachment path
        // outside the message directory, or a list that ends up empty.
        if (pubMmsInfo == null ) {
            MyLog.e(TAG, "args err. pubMmsInfo=null." );
            return null;
        }

        ArrayList<Message> EMsgs = new ArrayList<Message>();
        long msgId = pubMmsInfo.getId();
        if (0 >= msgId) {
            MyLog.e(TAG, "err, msgId=" + msgId);
            return null;
        }

        // One directory per message id; for an id of 42 the relative path is SMS_DIR + "42" +
        // separator.
        String relativePath = SmsManager.SMS_DIR + msgId + File.separator;
        String absolutePath = RuntimeEnv.getDataAbsolutePath(relativePath);

        ArrayList<MmsAttachInfo> attachInfos = pubMmsInfo.getAttachList();
        // getAttachList must return a non-null list; each attachment adds at most one Message.
        Iterator<MmsAttachInfo> iterator = attachInfos.iterator();

        while (iterator.hasNext()) {
            MmsAttachInfo mmsAttachInfo=  iterator.next();
            Message mmsEMsg;
            // A text attachment becomes an SMS message that keeps the MMS subject, and no file is
            // written for it.
            if (!TextUtils.isEmpty(mmsAttachInfo.getText())) {
                mmsEMsg = createSmsEMsg(to,mmsAttachInfo.getText(),pubMmsInfo.getSubject());
                EMsgs.add(mmsEMsg);
            }
            else {
                String fileString = mmsAttachInfo.getSrc();
                // The extension is the content type after the slash: "image/jpeg" gives ".jpeg",
                // so src "photo" becomes "photo.jpeg" and "photo.jpeg" stays as it is. With no
                // slash, indexOf returns -1 and the whole type is used.
                String expand = "." + mmsAttachInfo.getContentType().substring(mmsAttachInfo.getContentType().indexOf("/") + 1);
                if (!fileString.endsWith(expand)) {
                    fileString += expand;
                }
                String attachString = absolutePath + fileString;
                Uri uri = mmsAttachInfo.getUri();

                /*
                 * In multuuser OS environment, the file system should create files
                 * with appropriate access permissions.
                 */
                try {
                    // Canonical paths resolve ".." and links, so a src such as "../x" lands
                    // outside absolutePath and aborts the whole list, not just this attachment.
                    File attachFile = new File(attachString);
                    String canonicalPath = attachFile.getCanonicalPath();
                    File absoluteDir = new File(absolutePath);
                    String canonicalID = absoluteDir.getCanonicalPath();
                    if (!canonicalPath.startsWith(canonicalID))
                    {
                        MyLog.e(TAG, "Create files with appropriate access permissions in multiuser system");
                        return null;
                    }
                }
                catch (Exception e) {
                    MyLog.e(TAG, "file create fail");
                    return null;
                }

	            // If the copy fails, only this attachment is dropped and the loop goes on.
	            boolean writeSucc = writeToFile(attachString, uri, context);
	            if(writeSucc){
	                mmsEMsg = createMmsEMsg(to,null,null,attachString);
		            EMsgs.add(mmsEMsg);
	            }
            }
        }

        // Callers get null rather than an empty list when nothing was produced.
        if(EMsgs.size() > 0){
            return EMsgs;
        }
		return null;
    }

    /**
     * 把附件内存写到临时文件
     * @param destFilename   目标文件名
     * @param srcUri         附件的Uri
     */
    private  static boolean writeToFile(String destFilename, Uri srcUri, Context context) {

        // destFilename must not be null because trim() runs on it first; an empty or blank name, a
        // null Uri or a null context returns false.
        if (!TextUtils.isEmpty(destFilename.trim()) && srcUri != null && context != null ) {
            // success
        }
        else {
            MyLog.e(TAG, "args err, srcUri maybe null,destFilename=" + Utils.toSafeText(destFilename) + ",context=" + context);
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        OutputStream os = null;
        InputStream is = null;

        File file = new File(destFilename);
        try {
            // The copy goes through a 10 KB buffer.
            byte buffer[] = new byte[10 * 1024];

            // The destination is opened, and so created or truncated, before the source, so a null
            // source stream leaves an empty file at destFilename.
            os = new BufferedOutputStream(new FileOutputStream(file));

            is = cr.openInputStream(srcUri);
            if (is == null) {
                MyLog.e(TAG, "writeToFile failed");
                return false;
            }

            // read returns -1 only at end of stream; each chunk writes exactly len bytes, so a
            // short last read is not padded.
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }

                os.write(buffer, 0, len);
            }

            // Flushing and closing here lets an error from either reach the IOException handler
            // and return false. The finally block then closes again, which has no effect on a
            // stream that is already closed.
            os.flush();

            os.close();
            is.close();

            return true;
        } catch (FileNotFoundException fnfe) {
            MyLog.e(TAG, "invalid file");
            return false;
        } catch (IOException ioe) {
            MyLog.e(TAG, "IOException", ioe);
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
     * Accepts null, and logs close errors instead of throwing them, so it can be called from a
     * finally block.
     */
    public static void safeCloseOutputStream(OutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ioe) {
                MyLog.e(TAG, "IOException", ioe);
            }
        }
    }

    public static void safeCloseInputStream(InputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException ioe) {
                MyLog.e(TAG, "IOException", ioe);
            }
        }
    }

    /**
     * Rebuilds a Message from a Parcel through the Parcel constructor.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here must match readFromParcel field for field; adding a field means
		// adding it at the same position in both.
		parcel.writeInt(getType());
		parcel.writeString(getTo());
        // A null subject is written as "", so after reading it is "" and no longer null; the group
        // and attachment strings below work the same way.
        if (getSubject() != null) {
            parcel.writeString(getSubject());
        } else {
            parcel.writeString("");
        }
		// Thread, sender, msgType and msgText are written as they are and may come back null.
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
        if (encBytes != null) {
        	// Bytes are turned into a String with the platform default charset and turned back in
        	// readFromParcel, so the bytes survive only if that charset maps them one to one.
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

        // Primitive fields follow the strings and must keep this int and long order.
        parcel.writeLong(audioinfo);
        parcel.writeInt(direction);
        parcel.writeLong(msgsize);
        parcel.writeInt(encryptstatus);
        parcel.writeInt(sendedCount);
        parcel.writeInt(onlyThumb);
        parcel.writeString(orientation);
        parcel.writeString(gpsExtendInfo);
        // A null list is written as a negative count, which readList treats as no elements, so it
        // comes back as an empty list.
        parcel.writeList(mAttachList);
	}

    private final void readFromParcel(Parcel in) {
    	/*
		 * Read the same type with writeToParcel if any one of the following
		 * conditions is violated, Parcel will fail when reading.
		 */
        setType(in.readInt());
        // setTo normalizes the address again on the way in.
        setTo(in.readString());
        setSubject(in.readString());
        setThread(in.readString());
        setFrom(in.readString());
        setTimestamp(in.readLong());
        msgType = in.readString();
        msgText = in.readString();
        setMsgGroup(in.readString());
        // Never null after reading, because writeToParcel writes "" for null.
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
        // A fresh list is needed because readList appends into the list it is given.
        mAttachList = new ArrayList<MmsAttachInfo>();
        in.readList(mAttachList, MmsAttachInfo.class.getClassLoader());

	}

    @Override
    public String toString() {
        // Addresses, timestamp and group are masked by Utils.toSafeText; msgType, direction and
        // audioinfo are printed raw.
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

    /**
     * The value is not checked against the TYPE_ constants.
     */
    public void setType(int type) {
        mType = type;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgtype) {
        msgType = msgtype;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String text) {
        msgText = text;
    }

    public String getMsgGroup() {
        return msgGroup;
    }

    public void setMsgGroup(String msggroup) {
        msgGroup = msggroup;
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

    public void setEncAttach(String thumb) {
        this.encAttach = thumb;
    }

    public String getEncAttach() {
        return encAttach;
    }

    public void setEncAttachThumb(String encThumb) {
        this.encAttachThumb = encThumb;
    }

    public String getEncAttachThumb() {
        return encAttachThumb;
    }

    public void setSdsIp(String ip) {
        this.sdsip = ip;
    }

    public String getSdsIp() {
        return sdsip;
    }

    public void setAttachThumb(String thumb) {
        this.attachThumb = thumb;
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
    
    public void setEncSubject(byte[] encsubject) {
        encSubject = encsubject;
    }

	public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        // The stored value is the normalized address, so getTo may not equal the value that was
        // passed in.
        String newTo = SmsStringUtil.crrectAddress(to);

        this.mTo = newTo;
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

	/**
	 * See curentTime: this is the creation time, or the timestamp when the full constructor was
	 * used.
	 */
	public long getCurentTime() {
		return curentTime;
	}

	/**
	 * Keeps only the file name of each path and does not read or change this object. For example,
	 * "a/b/x.jpg|c/y.png" gives "x.jpg|y.png", a path with no slash is kept whole, and split drops
	 * trailing empty pieces.
	 */
	public String getPacketAttachment(String attachments){
        StringBuilder sb = new StringBuilder();
        String[] result = attachments.split("\\" + COM_SPLITMTAG);
        int size = result.length;
        for (int i = 0; i < size; i++) {
            String url = result[i];
            String filename = url.substring(url.lastIndexOf('/') + 1);
            // The separator goes only between items, so there is no trailing "|".
            if (i != size - 1) {
                sb.append(filename);
                sb.append(COM_SPLITMTAG);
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
        // Keeps the low 32 bits of the timestamp, which stays consistent with equals.
        return (int) getTimestamp();
    }

    @Override
    public boolean equals(Object o) {
    	// instanceof is already false for null; the explicit null check only makes that clear.
    	if (o == null || !(o instanceof Message)) {
    		return false;
    	}
    	Message messageObject = (Message) o;
        // Two messages stamped in the same millisecond are equal even if every other field
        // differs.
        return messageObject.getTimestamp() == getTimestamp() ;
    }

    public void setCurentTime(long curentTime) {
        this.curentTime = curentTime;
    }
	
	public long getAudioinfo() {
		return audioinfo;
	}

	public void setAudioinfo(long audioinfo) {
		this.audioinfo = audioinfo;
	}
}
