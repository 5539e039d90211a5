/*
 * Holds one SMS/MMS message record as a mutable bean that can cross process boundaries either
 * through an Android Parcel or through Java serialization. The public constants give the coded
 * values that the direction, read, status, download, upload and thumbnail fields hold.
 * writeToParcel and readFromParcel must stay in lockstep, because readFromParcel is reached
 * through CREATOR and the Parcel constructor and reads fields back in exactly the order they were
 * written. A few methods derive answers instead of returning a field: isOnlyThumb, isVoice,
 * hasPubMmsAttach and isPubMmsTextOnly.
 */
package lte.trunk.ecomm.api.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import lte.trunk.tapp.sdk.sms.MmsAttachInfo;

/**
 * 该类与DB的smsmms表一一对应
 *
 */
public class MessageInfo implements Serializable, Parcelable
{

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR. createFromParcel hands the whole parcel to the Parcel constructor, which reads
     * every field in writeToParcel's order.
     */
    public static final Parcelable.Creator<MessageInfo> CREATOR = new Parcelable.Creator<MessageInfo>()
    {
        
        @Override
        public MessageInfo createFromParcel(Parcel source)
        {
            
            return new MessageInfo(source);
        }
        
        @Override
        public MessageInfo[] newArray(int size)
        {
            // The platform uses this to size typed arrays of this class; every slot starts out
            // null.
            return new MessageInfo[size];
        }
    };
    
    /**
     * Fixed so Java serialization keeps accepting instances written earlier; changing it makes
     * those streams fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 3854768061644715105L;
    
    /**
     * 收件
     */
    public static final int SMSMMS_RECIEVE_DIRECTION = 0;
    
    /**
     * 发件
     */
    public static final int SMSMMS_SEND_DIRECTION = 1;
    
    /**
     * SMS,MMS默认值
     */
    public static final int SMSMMS_DEFAULT_DIRECTION = -1;
    
    /**
     * 已读
     */
    public static final int SMSMMS_READ = 1;
    
    /**
     * 未读
     */
    public static final int SMSMMS_UNREAD = 0;
    
    /**
     * 已读，未读默认值
     */
    public static final int SMSMMS_DEFAULT_READ = -1;
    
    /**
     * 默认会话ID
     */
    public static final int SMSMMS_DEFAULT_TID = -1;

    /**
     * 默认message的状态
     */
    public static final int SMSMMS_STATUS_DEFAULT = -1;
    /**
     * 草稿
     */
    public static final int SMSMMS_STATUS_DRAFT = 0;
    /**
     * 普通
     */
    public static final int SMSMMS_STATUS_GENERAL = 1;
    /**
     * sending
     */
    public static final int SMSMMS_STATUS_SEND_ING = 2;
    /**
     * send_fail
     */
    public static final int SMSMMS_STATUS_SEND_FAIL = 3;
    /**
     * send_partsuccess
     */
    public static final int SMSMMS_STATUS_SEND_PART = 4;
    
    /**
     * 本地加密发送失败时会话消息的状态
     */
    public static final int SMSMMS_STATUS_LOCALENCRYPT_FAIL = 5;
    
    /**
     * 上传文件失败时,message的状态
     */
    public static final int SMSMMS_STATUS_CAMERA_UPLOAD_FAIL = 6;

    /**
     * 会话不存在
     */
    public static final int SMSMMS_STATUS_RETURNCODE_NO_SUPPORT = 101;
    
    /**
     * 会话权限不足
     */
    public static final int SMSMMS_STATUS_RETURNCODE_INVALID_VPN_PERMISSION = 102;
    
    /**
     * 号码无效
     */
    public static final int SMSMMS_STATUS_RETURNCODE_INVALID_PHONENUM = 103;
    

    /**
     * 不存在加密状态
     */
    private static final int SMSMMS_ENCRYPTSTATUS_IDLE = -1;
    
    /**
     * message下载状态-未下载或等待下载
     */
    public static final int DOWNSTATUS_UNSTART = 0;
    /**
     * message下载状态-下载成功
     */
    public static final int DOWNSTATUS_SUCC = 1;
    /**
     * message下载状态-下载中
     */
    public static final int DOWNSTATUS_DOWNING = 2;
    /**
     * message下载状态-下载失败
     */
    public static final int DOWNSTATUS_FAIL = -1;
    
    /**
     * message上传状态-上传失败
     */
    public static final int UPSTATUS_FAIL = -1;
    /**
     * message上传状态-上传成功
     */
    public static final int UPSTATUS_SUCC = 1;
    /**
     * message上传状态-上传中
     */
    public static final int UPSTATUS_ING = 2;
    
    /**
     * 需要下载正文和缩略图
     */
    public static final int SMSMMS_ONLYTHUMB_DEFAULT = -1;
    
    /**
     * 暂停下载
     */
    public static final int DOWNSTATUS_PAUSE = 3;
    
    /**
     * id
     */
    private int id = -1;
    
    /**
     * thread id
     */
    private int threadid = -1;
    
    /**
     * 联系人地址
     */
    private String address = "";
    
    /**
     * 是否第三方接收者
     */
    private boolean isThirdPartyReceiver = false;
    
    /**
     * 联系人名字是否已诊断查过
     */
    private boolean isNameSearched = false;
    
    /**
     * 方向(input/outbox/sent)
     */
    private int direction = -1;
    
    /**
     * 发送,保存时间
     */
    private long time = 0;
    
    /**
     * 信息的关键信息，CDS返回，用于手动取消下载
     */
    private String msgkey = "";
    
    /**
     * 是否阅读，0未读，1已读
     */
    private int read = -1;
    
    /**
     * 发送状态，0:草稿 1:已发送，2:发送中
     */
    private int status = -1;
    
    /**
     * 消息大小
     */
    private long msgsize = 0;
    
    /**
     * 是否为mms
     */
    private String type = "";
    
    /**
     * 彩信标题
     */
    private String subject = "";
    
    /**
     * 内容
     */
    private String body = "";
    
    /**
     * 群组键
     */
    private String group = null;
    
    /**
     * 附件CDS key
     */
    private String attachthumb = "";
    
    /**
     * 附件加密密钥，接收时由CDS推送
     */
    private String attachenc = "";
    
    /**
     * 附件CDS key
     */
    private String attach = "";
    
    /**
     * message下载状态,未下载/等待下载/下载中/下载失败/下载成功
     */
    private int downloadstatus = 0;
    
    /**
     * message上传状态
     */
    private int uploadstatus = -1;
    
    /**
     * 是否只需要下载thumb
     */
    private int onlyThumb = -1;
    
    /**
     * 消息下载地址
     */
    private String sdsip = "";
    
    /**
     * 语音短信时长
     */
    private long audioinfo = 0;
    
    /**
     * seen标志
     */
    private int seen = -1;
    
    /**
     * 消息发送时间
     */
    private long attatch_time = 0;
    
    /**
     * 消息加密状态
     */
    private int encryptstatus = -1;
    
    /**
     * Public, and carried through the parcel by the static Uri helpers, which accept a null Uri
     * and give null back on read.
     */
    public Uri mMessageUri;
    
    /**
     * Read back by isPubMms and set directly on this public field. It is written to the parcel as
     * 1 or 0 and restored as true for any non-zero int.
     */
    public boolean mIsPubMms = false;

    /**
     * Parcelled the same way as mIsPubMms, immediately after it.
     */
    public boolean mIsPubMmsload = false;

    /**
     * Written after the Uri rather than with the other booleans, so readFromParcel must read it
     * only after rebuilding mMessageUri.
     */
    public boolean mIsPubMmsNotificationInd = false;
    
    /** PDU文件的消息大小 */
    public int mPubMmsMessageSize = 0;
    
    /** PDU文件的过期时间 */
    public long mPubMmsExpiryTime = 0L;
    
    /** 联系人*/
    public String userName = null;
    
    /** 标识是否显示时间*/
    public boolean mIsShowTime = false;
    
    /** 附件列表相关信息，包括mime，messageid，name，path */
    private ArrayList<MmsAttachInfo> mAttachList;

	/**
	 * Leaves every field at its initializer. Ids and most codes start at -1, downloadstatus at 0,
	 * and strings empty except group and userName, which are null. There is no attachment list, so
	 * hasPubMmsAttach is false and isPubMmsTextOnly is true.
	 */
	public MessageInfo()
    {
    }
    
    /**
     * Rebuilds the instance entirely from the parcel; fields that writeToParcel does not carry
     * keep their initial values.
     */
    public MessageInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order is a contract with readFromParcel: each write here has a read of the same
        // type at the same position there. Adding, removing or reordering a field means changing
        // both methods together, or every later field is read misaligned.
        parcel.writeInt(this.id);
        parcel.writeInt(this.threadid);
        // writeString accepts null, so a null string such as group round-trips as null rather than
        // empty.
        parcel.writeString(this.address);
        parcel.writeInt(this.direction);
        parcel.writeLong(this.time);
        parcel.writeInt(this.read);
        parcel.writeInt(this.status);
        parcel.writeString(this.type);
        parcel.writeString(this.subject);
        parcel.writeString(this.body);
        parcel.writeString(this.group);
        parcel.writeString(this.attach);
        parcel.writeString(this.attachthumb);
        parcel.writeString(this.attachenc);
        parcel.writeString(this.msgkey);
        parcel.writeLong(this.attatch_time);
        parcel.writeInt(this.encryptstatus);
        // Booleans go in as ints 1 or 0 because they are read back with readInt() != 0.
        parcel.writeInt(this.mIsPubMms ? 1 : 0);
        parcel.writeInt(this.mIsPubMmsload ? 1: 0);
        parcel.writeInt(this.mIsShowTime ? 1 : 0);
        // The static Uri helper writes a type marker before the Uri data, so a null mMessageUri is
        // legal and Uri.CREATOR reads it back as null.
        Uri.writeToParcel(parcel, this.mMessageUri);
        
        parcel.writeInt(this.mIsPubMmsNotificationInd ? 1 : 0);
        parcel.writeInt(this.mPubMmsMessageSize);
        parcel.writeLong(this.mPubMmsExpiryTime);
        parcel.writeInt(this.downloadstatus);
        parcel.writeInt(this.uploadstatus);
        parcel.writeLong(this.msgsize);
        parcel.writeInt(this.onlyThumb);
        parcel.writeString(this.sdsip);
        parcel.writeLong(this.audioinfo);
        parcel.writeInt(this.seen);
        // writeList records each MmsAttachInfo entry. isNameSearched, isThirdPartyReceiver and
        // userName are never written, so a copy made through a parcel has false, false and null
        // for them.
        parcel.writeList(this.mAttachList);
    }
    
    /**
     * Must mirror writeToParcel field for field; a mismatch in type or order shifts every
     * following read.
     */
    private void readFromParcel(Parcel in)
    {
        this.id = in.readInt();
        this.threadid = in.readInt();
        this.address = in.readString();
        this.direction = in.readInt();
        this.time = in.readLong();
        this.read = in.readInt();
        this.status = in.readInt();
        this.type = in.readString();
        this.subject = in.readString();
        this.body = in.readString();
        this.group = in.readString();
        this.attach = in.readString();
        this.attachthumb = in.readString();
        this.attachenc = in.readString();
        this.msgkey = in.readString();
        this.attatch_time = in.readLong();
        this.encryptstatus = in.readInt();
        this.mIsPubMms = in.readInt() != 0;
        this.mIsPubMmsload = in.readInt() != 0;
        this.mIsShowTime = in.readInt() != 0;
        // Consumes the marker and Uri data written by Uri.writeToParcel and yields null if a null
        // Uri was written.
        this.mMessageUri = Uri.CREATOR.createFromParcel(in);
        
        this.mIsPubMmsNotificationInd = in.readInt() != 0;
        this.mPubMmsMessageSize = in.readInt();
        this.mPubMmsExpiryTime = in.readLong();
        this.downloadstatus = in.readInt();
        this.uploadstatus = in.readInt();
        this.msgsize = in.readLong();
        this.onlyThumb = in.readInt();
        this.sdsip = in.readString();
        this.audioinfo = in.readLong();
        this.seen = in.readInt();
        // A fresh list is created before readList, so after unparceling mAttachList is never null,
        // even if it was null when written. hasPubMmsAttach and isPubMmsTextOnly give the same
        // answers for null and empty, so their results do not change.
        this.mAttachList = new ArrayList<MmsAttachInfo>();
        // Supplies the MmsAttachInfo class loader so the parcel can instantiate the attachment
        // entries it reads.
        in.readList(this.mAttachList, 
                MmsAttachInfo.class.getClassLoader());
        
    }
    
    /**
     * Not parcelled; it starts false on every new or unparceled instance.
     */
    public boolean getIsNameSearched()
    {
        return this.isNameSearched;
    }
    
    public void setIsNameSearched()
    {
        // One-way: nothing in this class clears the flag, so once set it stays true for this
        // instance.
        this.isNameSearched = true;
    }

    /**
     * get id
     * @return int
     */
	public int getId()
	{
		return id;
	}
	
	/**
	 * set id
	 * @param id 消息ID
	 */
	public void setId(int id)
	{
		this.id = id;
	}

    /**
     * get threadid
     * @return int
     */
	public int getThreadid()
	{
		return threadid;
	}
	
	/**
	 * set threadid
	 * @param threadid 会话ID
	 */
	public void setThreadid(int threadid)
	{
		this.threadid = threadid;
	}

    /**
     * get address
     * @return String
     */
	public String getAddress()
	{
		return address;
	}
	
	/**
	 * set address
	 * @param address 接收号码
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

    /**
     * get direction
     * @return int
     */
	public int getDirection()
	{
		return direction;
	}
	
	/**
	 * set direction
	 * @param direction SMSMMS_SEND_DIRECTION/SMSMMS_RECIEVE_DIRECTION
	 */
	public void setDirection(int direction)
	{
		this.direction = direction;
	}


    /**
     * get time
     * @return long
     */
	public long getTime()
	{
		return time;
	}
	
	/**
	 * set time
	 * @param time 发送/接收时间
	 */
	public void setTime(long time)
	{
		this.time = time;
	}

    /**
     * get read
     * @return int
     */
	public int getRead()
	{
		return read;
	}

	/**
	 * set read
	 * @param read 已读/未读
	 */
	public void setRead(int read)
	{
		this.read = read;
	}

	/**
     * get onlyThumb
     * @return onlyThumb
     */
    public boolean isOnlyThumb()
    {
        // Only the stored value 1 counts as thumbnail-only. The default -1
        // (SMSMMS_ONLYTHUMB_DEFAULT), 0 or any other number returns false; for example,
        // setOnlyThumb(2) makes this false.
        return onlyThumb == 1;
    }
    
    /**
     * set onlyThumb
     * @param onlyThumb 接收时是否需要只下载thumb
     */
    public void setOnlyThumb(int onlyThumb)
    {
        // Stores the raw int without checking it; isOnlyThumb compares it with 1.
        this.onlyThumb = onlyThumb;
    }
    
    /**
     * get status
     * @return int
     */
	public int getStatus()
	{
		// Holds one of the SMSMMS_STATUS_* codes: 0 to 6 for local states, 101 to 103 for return
		// codes, or -1 when unset.
		return status;
	}

	/**
	 * set status
	 * @param status 发送状态
	 */
	public void setStatus(int status)
	{
		// Any int is accepted; the range of SMSMMS_STATUS_* codes is not enforced here.
		this.status = status;
	}

    /**
     * get msgsize
     * @return long
     */
	public long getMsgsize()
	{
		return msgsize;
	}

	/**
	 * set msgsize
	 * @param msgsize 消息大小
	 */
	public void setMsgsize(long msgsize)
	{
		this.msgsize = msgsize;
	}

    /**
     * get type
     * @return String
     */
	public String getType()
	{
		return type;
	}

	/**
	 * set type
	 * @param type sms/mms
	 */
	public void setType(String type)
	{
		// Stored as given with no check. isPubMms reads the separate mIsPubMms flag, not this
		// string.
		this.type = type;
	}

    /**
     * get subject
     * @return String
     */
	public String getSubject()
	{
		return subject;
	}
	
	/**
	 * set subject 
	 * @param subject 主题
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

    /**
     * get body
     * @return String
     */
	public String getBody()
	{
		return body;
	}

	/**
	 * set body
	 * @param body 内容
	 */
	public void setBody(String body)
	{
		this.body = body;
	}

    /**
     * get group
     * @return String
     */
	public String getGroup()
	{
		return group;
	}

	/**
	 * set group
	 * @param group 群组名
	 */
	public void setGroup(String group)
	{
		// Unlike most string fields, group starts out null rather than empty, so callers testing
		// it should handle null.
		this.group = group;
	}
	

    /**
     * get attach
     * @return String
     */
	public String getAttach()
	{
		return attach;
	}
	
	/**
	 * set attach
	 * @param attach 附件url
	 */
	public void setAttach(String attach)
	{
		this.attach = attach;
	}
	
	/**
     * get attachthumb
     * @return String
     */
    public String getAttachThumb()
    {
        return attachthumb;
    }
    
    /**
     * set attachthumb
     * @param attachthumb 文件缩略图key 
     */
    public void setAttachThumb(String attachthumb)
    {
        this.attachthumb = attachthumb;
    }

    /**
     * get sdsip
     * @return String
     */
    public String getSdsIp()
    {
        return sdsip;
    }
    
    /**
     * set sdsip
     * @param sdsip 群上传，接收群发者的ip和端口号，ip:port
     */
    public void setSdsip(String sdsip)
    {
        this.sdsip = sdsip;
    }
    
    /**
     * set attachenc
     * @param attachenc 加密密钥
     */
    public void setAttachEnc(String attachenc)
    {
        this.attachenc = attachenc;
    }
    
    /**
     * get attachenc
     * @return String
     */
    public String getAttachEnc()
    {
        return attachenc;
    }
    
    /**
     * set msgkey
     * @param msgkey 信息的关键信息，CDS返回，用于手动取消下载
     */
    public void setMsgKey(String msgkey)
    {
        this.msgkey = msgkey;
    }
    
    /**
     * get msgkey
     * @return String
     */
    public String getMsgKey()
    {
        return msgkey;
    }
    
    /**
     * get downloadstatus
     * @return int
     */
    public int getDownloadStatus()
    {
        // Starts at 0, which equals DOWNSTATUS_UNSTART. The DOWNSTATUS_* codes are -1 fail, 0 not
        // started, 1 success, 2 downloading and 3 paused.
        return downloadstatus;
    }
    
    /**
     * set downloadstatus
     * @param downloadstatus DOWNSTATUS_FAIL/DOWNSTATUS_SUCC
     */
    public void setDownloadStatus(int downloadstatus)
    {
        this.downloadstatus = downloadstatus;
    }
    
    /**
     * get uploadstatus
     * @return int
     */
    public int getUploadStatus()
    {
        return uploadstatus;
    }
    
    /**
     * set uploadstatus
     * @param uploadstatus UPSTATUS_FAIL/UPSTATUS_ING/UPSTATUS_SUCC
     */
    public void setUploadStatus(int uploadstatus)
    {
        // Any int is accepted; the UPSTATUS_* codes are -1 fail, 1 success and 2 in progress.
        this.uploadstatus = uploadstatus;
    }

	public long getAttatch_time() 
	{
		// Parcelled as a long right after msgkey, and printed as attachtime by toString.
		return attatch_time;
	}

	public void setAttatch_time(long attatch_time) 
	{
		this.attatch_time = attatch_time;
	}

	/**
	 * get encryptstatus
	 * @return int
	 */
    public int getEncryptstatus()
    {
        return encryptstatus;
    }
    
    /**
     * set encryptstatus
     * @param encryptstatus 消息加密状态
     */
    public void setEncryptstatus(int encryptstatus)
    {
        this.encryptstatus = encryptstatus;
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    public String getUserName()
    {
        return this.userName;
    }
    
    public int getPubMmsMessageSize()
    {
        return this.mPubMmsMessageSize;
    }
    
    public void setPubMmsMessageSize(int size)
    {
        this.mPubMmsMessageSize = size;
    }
    
    public long getPubMmsExpiryTime()
    {
        return this.mPubMmsExpiryTime;
    }
    
    public void setPubMmsExpiryTime(long expiryTime)
    {
        this.mPubMmsExpiryTime = expiryTime;
    }
    
    public boolean isThirdPartyReceiver()
    {
        return this.isThirdPartyReceiver;
    }
    
    public void setIsThirdPartyReceiver(boolean isThirdPartyReceiver)
    {
        this.isThirdPartyReceiver = isThirdPartyReceiver;
    }
    
    public boolean getIsShowTime()
    {
        return this.mIsShowTime;
    }
    
    public void setIsShowTime(boolean isShowTime)
    {
        this.mIsShowTime = isShowTime;
    }
    
    public long getAudioinfo()
    {
        // A value above 0 makes isVoice return true.
        return audioinfo;
    }

    /**
     * set audioinfo
     * @param audioinfo 语音短信时长
     */
    public void setAudioinfo(long audioinfo)
    {
        this.audioinfo = audioinfo;
    }
    
    public boolean hasPubMmsAttach()
    {
        // True only for a non-null list with at least one entry, whether the list came from
        // setAttachList or was created by readFromParcel.
        return mAttachList != null && mAttachList.size() != 0;
    }
    
    /**
     * get seen flag
     * @return int
     */
    public int getSeen()
    {
        return seen;
    }
    
    /**
     * set seen flag
     * @param seen
     */
    public void setSeen(int seen)
    {
        this.seen = seen;
    }
    
    /**
     * 附件是否全部为文本类型
     * @return boolean
     */
    public boolean isPubMmsTextOnly()
    {
        // A null or empty list counts as text-only, so a message with no attachments returns true.
        if(mAttachList == null || mAttachList.size() == 0) return true;
        for(MmsAttachInfo info : mAttachList)
        {
            // Stops at the first entry whose content type lacks the case-sensitive prefix "text/".
            // For example, [text/plain, image/jpeg] returns false on the second entry, while
            // [text/plain, text/html] returns true.
            if(!info.mContentType.startsWith("text/")) return false;
        }
        return true;
    }

    public void setAttachList(ArrayList<MmsAttachInfo> attachlist)
    {
        // Stores the caller's list itself, so later changes the caller makes to it show here too.
        this.mAttachList = attachlist;
    }

    public ArrayList<MmsAttachInfo> getAttachList()
    {
        // Returns the stored list, not a copy. It is null on an instance that was never given one
        // and never unparceled.
        return mAttachList;
    }
    
    public boolean isPubMms()
    {
        // Reads only the public mIsPubMms flag, as set directly or restored from a parcel.
        return (this.mIsPubMms);
    }

    /**
     * 根据是否有audioinfo来判断是文字还是语音
     * @return boolean
     */
    public boolean isVoice()
    {
        // Any positive audioinfo, such as 3, means voice; 0 or a negative value means text.
        if (audioinfo > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public String toString()
    {
        // Includes only ids, direction, read, status, type, audioinfo and attachment time, so
        // address, body, subject and keys stay out of the result.
        StringBuffer SBMsgData = new StringBuffer();
        SBMsgData.append("id=").append(id).append(",");
        SBMsgData.append("threadid=").append(threadid).append(",");
        SBMsgData.append("direction=").append(direction).append(",");
        SBMsgData.append("read=").append(read).append(",");
        SBMsgData.append("status=").append(status).append(",");
        SBMsgData.append("type=").append(type).append(",");
        SBMsgData.append("audioinfo=").append(audioinfo).append(",");
        // The last pair ends with a period instead of a comma, e.g.
        // "id=5,threadid=2,direction=1,read=1,status=1,type=mms,audioinfo=0,attachtime=0."
        SBMsgData.append("attachtime=").append(attatch_time).append(".");
        
        return SBMsgData.toString();
    }

}
