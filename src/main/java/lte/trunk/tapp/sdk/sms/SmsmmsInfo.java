/*
 * Holds one message record: ids, address, text, attachment paths, transfer and encryption states,
 * public-MMS flags and shared location. It can cross process boundaries as a Parcelable and also
 * implements Serializable. writeToParcel and readFromParcel handle the same fields in the same
 * order, so the Parcel constructor and CREATOR rebuild an instance field by field. Fields left out
 * of that sequence come back at their initializer defaults. Equality and hashing use only the
 * integer id, while compare orders records by attatch_time. A few helpers derive answers from the
 * attachment list and from audioinfo.
 */
package lte.trunk.tapp.sdk.sms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import lte.trunk.tapp.sdk.common.Utils;

public class SmsmmsInfo implements Cloneable, Serializable, Parcelable,
        Comparator<SmsmmsInfo> {

    /**
     * Macro define
     */
    public static final int        SMSMMS_DEFAULT_TID          = -1;
    /**
     * Direction values: -1 until set, then 0 for received or 1 for sent; the direction field
     * starts at the default.
     */
    public static final int        SMSMMS_DEFAULT_DIRECTION    = -1;
    public static final int        SMSMMS_RECIEVE_DIRECTION    = 0;
    public static final int        SMSMMS_SEND_DIRECTION       = 1;
    /**
     * Read-state values for the read field; SMSMMS_DEFAULT_READ has the same -1 value that the
     * field's initializer takes from SMSMMS_DEFAULT_DIRECTION.
     */
    public static final int        SMSMMS_UNREAD               = 0;
    public static final int        SMSMMS_READ                 = 1;
    public static final int        SMSMMS_DEFAULT_READ         = -1;
    /**
     * Receipt read states use 10 and 11, so they cannot be confused with the plain 0/1 read values
     * when stored in the same int.
     */
    public static final int        SMSMMS_RECEIPT_UNREAD       = 10;
    public static final int        SMSMMS_RECEIPT_READ         = 11;
    /**
     * Message status codes: 0 to 9 describe draft, sending and delivery progress, and the 101 to
     * 103 range is kept apart for return codes, so a status check can tell the two groups apart by
     * range.
     */
    public static final int        SMSMMS_STATUS_DEFAULT       = -1;
    public static final int        SMSMMS_STATUS_DRAFT         = 0;
    public static final int        SMSMMS_STATUS_GENERAL       = 1;
    public static final int        SMSMMS_STATUS_SEND_ING      = 2;
    public static final int        SMSMMS_STATUS_SEND_FAIL     = 3;
    public static final int        SMSMMS_STATUS_SEND_PART     = 4;
    public static final int        SMSMMS_STATUS_LOCALENCRYPT_FAIL  = 5;
    public static final int        SMSMMS_STATUS_CAMERA_UPLOAD_FAIL = 6;
    public static final int        SMSMMS_STATUS_SEND_NOT_DELIVERD_REALTIME = 7;
    public static final int        SMSMMS_STATUS_SEND_RECEIVED_REALTIME = 8;
    public static final int        SMSMMS_STATUS_SEND_SEENED = 9;
    public static final int        SMSMMS_STATUS_RETURNCODE_NO_SUPPORT     = 101;
    public static final int        SMSMMS_STATUS_RETURNCODE_INVALID_VPN_PERMISSION = 102;
    public static final int        SMSMMS_STATUS_RETURNCODE_INVALID_PHONENUM = 103;

    /**
     * Value of onlyThumb before anything sets it.
     */
    public static final int        SMSMMS_ONLYTHUMB_DEFAULT    = -1;

    private static final long      serialVersionUID            = 3854768061644715105L;

    /**
     * Upload states; a new record starts at UPSTATUS_FAIL, not at an idle value.
     */
    public static final int        UPSTATUS_FAIL  = -1;

    public static final int        UPSTATUS_SUCC  = 1;

    public static final int        UPSTATUS_ING   = 2;

    /**
     * Download states; a new record starts at DOWNSTATUS_UNSTART (0).
     */
    public static final int        DOWNSTATUS_FAIL  = -1;

    public static final int        DOWNSTATUS_SUCC  = 1;

    public static final int        DOWNSTATUS_DOWNING   = 2;

    public static final int        DOWNSTATUS_PAUSE   = 3;

    public static final int        DOWNSTATUS_UNSTART   = 0;

    /**
     * Encryption states stored in encryptstatus; a new record starts at SMSMMS_ENCRYPTSTATUS_IDLE
     * (-1), and LOCALDECRYPT_WAIT sits at 101, outside the 0 to 13 run.
     */
    public static final int        SMSMMS_ENCRYPTSTATUS_ENCRYPT_NONE = 0;

    public static final int        SMSMMS_ENCRYPTSTATUS_ENCRYPT_SUBJECT_BODY = 1;

    public static final int        SMSMMS_ENCRYPTSTATUS_IDLE = -1;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPT_FAIL = 2;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPT_ING = 3;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPTFILE_FAIL = 4;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPTTEXT_FAIL = 5;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALENCRYPT_SUC = 6;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALENCRYPT_FAIL = 7;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALDECRYPT_SUC = 8;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALDECRYPT_FAIL = 9;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALENCRYPT_ING = 10;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALDECRYPT_ING = 11;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPTTEXT_OUTTIME = 12;

    public static final int        SMSMMS_ENCRYPTSTATUS_DECRYPTFILE_OUTTIME = 13;

    public static final int        SMSMMS_ENCRYPTSTATUS_LOCALDECRYPT_WAIT = 101;

    /**
     * Starts at -1 via SMSMMS_DEFAULT_DIRECTION, the same value as SMSMMS_DEFAULT_TID; equals and
     * hashCode use only this field, so two records that were never given ids are equal.
     */
    private int                    id             = SMSMMS_DEFAULT_DIRECTION;

    private int                    threadid       = SMSMMS_DEFAULT_TID;

    private String                 address        = "";

    private int                    direction      = SMSMMS_DEFAULT_DIRECTION;

    private long                   time           = 0;

    private String                 msgkey         = "";

    /**
     * Starts at -1, which matches SMSMMS_DEFAULT_READ in value.
     */
    private int                    read           = SMSMMS_DEFAULT_DIRECTION;

    private int                    status = SMSMMS_DEFAULT_DIRECTION;

    private long                   msgsize        = 0;

    private String                 type           = "";

    private String                 subject        = "";

    private String                 body           = "";

    /**
     * The only string field that starts as null rather than ""; Parcel.writeString accepts null,
     * so it can be parcelled unchanged.
     */
    private String                 group          = null;

    private String                 attachthumb           = "";

    private String                 attachenc           = "";

    private String                 attach           = "";

    private int                    downloadstatus     = DOWNSTATUS_UNSTART;

    private int                    uploadstatus    = UPSTATUS_FAIL;

    private int                    onlyThumb = SMSMMS_ONLYTHUMB_DEFAULT;

    /**
     * The sort key for compare; records without a set value keep 0 and sort before any positive
     * time.
     */
    private long                   attatch_time = 0;

    private String                 sdsip      = "";

    /**
     * isVoice treats any positive value as a voice message, so the default 0 and negative values
     * both mean not voice.
     */
    private long                   audioinfo         =  0;

    private int                    seen = SMSMMS_DEFAULT_DIRECTION;

    /**
     * Null on a record built with the no-arg constructor until setAttachList runs; hasPubMmsAttach
     * and isPubMmsTextOnly treat null and empty the same way.
     */
    private ArrayList<MmsAttachInfo>  mAttachList;

    private int                    nasTid = SMSMMS_DEFAULT_TID;

    private int                    encryptstatus = SMSMMS_ENCRYPTSTATUS_IDLE;

    /**
     * These public flags can be set directly or through setters, and each is carried through the
     * parcel as an int 0 or 1.
     */
    public boolean mIsPubMms              = false;

    public boolean mIsPubMmsload              = false;

    public boolean mIsPubMmsNotificationInd = false;

    public int mPubMmsMessageSize         = 0;

    public long mPubMmsExpiryTime         = 0;

    /**
     * Not written to the parcel, so a record rebuilt by CREATOR has userName null whatever the
     * sender held.
     */
    public String userName = null;

    public boolean mIsShowTime = false;

    public Uri mMessageUri;

    /**
     * This flag, isNameSearched and mContentSpannableString are not written to the parcel either,
     * so after unparcelling they hold false, false and null.
     */
    private boolean isThirdPartyReceiver = false;

    /**
     * Only setIsNameSearched changes it, and only to true; no method sets it back to false.
     */
    private boolean isNameSearched = false;

    private CharSequence mContentSpannableString = null;
    
    // 位置共享属性
    private String locationShareGpsX   = "";

    /**
     * The four location-share strings are the last values written to and read from the parcel, so
     * new fields placed after them must be added at the end of both methods.
     */
    private String locationShareGpsY   = "";

    private String locationShareAltitude   = "";

    private String locationShareAddressNote   = "";

    /**
     * Field initializers run before this body, then readFromParcel overwrites every field it
     * reads; fields it skips keep those defaults.
     */
    public SmsmmsInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances. newArray returns an array of
     * nulls that the framework fills in.
     */
    public static final Parcelable.Creator<SmsmmsInfo> CREATOR
    = new Parcelable.Creator<SmsmmsInfo>() {
        public SmsmmsInfo createFromParcel(Parcel in) {
            return new SmsmmsInfo(in);
        }

        public SmsmmsInfo[] newArray(int size) {
            return new SmsmmsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * The write order here is a contract with readFromParcel. Each value must be read back with
     * the matching type at the same position, or every later field is read out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.threadid);
        dest.writeString(this.address);
        dest.writeInt(this.direction);
        dest.writeLong(this.time);
        dest.writeInt(this.read);
        dest.writeInt(this.status);
        dest.writeString(this.type);
        dest.writeString(this.subject);
        dest.writeString(this.body);
        dest.writeString(this.group);
        dest.writeString(this.attach);
        dest.writeString(this.attachthumb);
        dest.writeString(this.attachenc);
        dest.writeString(this.msgkey);
        dest.writeLong(this.attatch_time);
        dest.writeInt(this.encryptstatus);
        // Booleans go out as ints 1 or 0, matching the != 0 tests on the reading side.
        dest.writeInt(this.mIsPubMms ? 1 : 0);
        dest.writeInt(this.mIsPubMmsload ? 1 : 0);
        dest.writeInt(this.mIsShowTime ? 1 : 0);
        // The static Uri.writeToParcel also handles a null mMessageUri, and Uri.CREATOR on the
        // reading side returns null for it.
        Uri.writeToParcel(dest, mMessageUri);
        dest.writeInt(this.mIsPubMmsNotificationInd ? 1 : 0);
        dest.writeInt(this.mPubMmsMessageSize);
        dest.writeLong(this.mPubMmsExpiryTime);
        dest.writeInt(this.downloadstatus);
        dest.writeInt(this.uploadstatus);
        dest.writeLong(this.msgsize);
        dest.writeInt(this.onlyThumb);
        dest.writeString(this.sdsip);
        dest.writeLong(this.audioinfo);
        dest.writeInt(this.seen);
        // The list elements are written by Parcel.writeList and must be types it can write, such
        // as MmsAttachInfo records that are themselves parcelable.
        dest.writeList(this.mAttachList);
        dest.writeInt(this.nasTid);
        dest.writeString(this.locationShareGpsX);
        dest.writeString(this.locationShareGpsY);
        dest.writeString(this.locationShareAltitude);
        dest.writeString(this.locationShareAddressNote);
    }

    /**
     * Mirrors writeToParcel step for step; adding, removing or reordering a field in only one of
     * the two methods breaks decoding of every field after it.
     */
    private void readFromParcel(Parcel in) {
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
        // Any non-zero int reads as true, so a writer sending 1 or another non-zero value gives
        // the same result.
        this.mIsPubMms = (in.readInt() != 0);
        this.mIsPubMmsload = (in.readInt() != 0);
        this.mIsShowTime = (in.readInt() != 0);
        this.mMessageUri = Uri.CREATOR.createFromParcel(in);
        this.mIsPubMmsNotificationInd = (in.readInt() != 0);
        this.mPubMmsMessageSize = in.readInt();
        this.mPubMmsExpiryTime = in.readLong();
        this.downloadstatus = in.readInt();
        this.uploadstatus = in.readInt();
        this.msgsize = in.readLong();
        this.onlyThumb = in.readInt();
        this.sdsip = in.readString();
        this.audioinfo = in.readLong();
        this.seen = in.readInt();
        // A fresh list is created first because readList fills the list it is given. The
        // MmsAttachInfo class loader lets the elements be rebuilt in the receiving process.
        this.mAttachList = new ArrayList<MmsAttachInfo>();
        in.readList(this.mAttachList, MmsAttachInfo.class.getClassLoader());
        this.nasTid = in.readInt();
        this.locationShareGpsX = in.readString();
        this.locationShareGpsY = in.readString();
        this.locationShareAltitude = in.readString();
        this.locationShareAddressNote = in.readString();
    }

    /**
     * Leaves every field at its initializer default: ids and most states at -1, strings at "",
     * group and mAttachList at null.
     */
    public SmsmmsInfo() {
        super();
    }

    public boolean getIsNameSearched() {
        return this.isNameSearched;
    }

    public void setIsNameSearched() {
        this.isNameSearched = true;
    }

    /**
     * Holds display text with smileys already applied; it lives only in this instance and is not
     * parcelled.
     */
    public void setContentWithSmiley(CharSequence c) {
        mContentSpannableString = c;
    }

    public CharSequence getContentWithSmiley() {
        return mContentSpannableString;
    }

    public String getLocationShareGpsX() {
        return locationShareGpsX;
    }

    public void setLocationShareGpsX(String locationShareGpsX) {
        this.locationShareGpsX = locationShareGpsX;
    }

    public String getLocationShareGpsY() {
        return locationShareGpsY;
    }

    public void setLocationShareGpsY(String locationShareGpsY) {
        this.locationShareGpsY = locationShareGpsY;
    }

    public String getLocationShareAltitude() {
        return locationShareAltitude;
    }

    public void setLocationShareAltitude(String locationShareAltitude) {
        this.locationShareAltitude = locationShareAltitude;
    }

    public String getLocationShareAddressNote() {
        return locationShareAddressNote;
    }

    public void setLocationShareAddressNote(String locationShareAddressNote) {
        this.locationShareAddressNote = locationShareAddressNote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThreadid() {
        return threadid;
    }

    public void setThreadid(int threadid) {
        this.threadid = threadid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getOnlyThumb() {
        return onlyThumb;
    }

    public void setOnlyThumb(int onlyThumb) {
        this.onlyThumb = onlyThumb;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMsgsize() {
        return msgsize;
    }

    public void setMsgsize(long msgsize) {
        this.msgsize = msgsize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAttachThumb() {
        return attachthumb;
    }

    public void setAttachThumb(String attachthumb) {
        this.attachthumb = attachthumb;
    }

    public String getSdsIp() {
        return sdsip;
    }

    public void setSdsip(String sdsip) {
        this.sdsip = sdsip;
    }

    public void setAttachEnc(String attachenc) {
        this.attachenc = attachenc;
    }

    public String getAttachEnc() {
        return attachenc;
    }

    public void setMsgKey(String msgkey) {
        this.msgkey = msgkey;
    }

    public String getMsgKey() {
        return msgkey;
    }

    public int getDownloadStatus() {
        return downloadstatus;
    }

    public void setDownloadStatus(int downloadstatus) {
        this.downloadstatus = downloadstatus;
    }

    public int getUploadStatus() {
        return uploadstatus;
    }

    public void setUploadStatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public long getAttatch_time() {
        return attatch_time;
    }

    public void setAttatch_time(long attatch_time) {
        this.attatch_time = attatch_time;
    }

    public int getEncryptstatus() {
        return encryptstatus;
    }

    public void setEncryptstatus(int encryptstatus) {
        this.encryptstatus = encryptstatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getPubMmsMessageSize() {
        return this.mPubMmsMessageSize;
    }

    public void setPubMmsMessageSize(int size) {
        this.mPubMmsMessageSize = size;
    }

    public long getPubMmsExpiryTime() {
        return this.mPubMmsExpiryTime;
    }

    public void setPubMmsExpiryTime(long expiryTime) {
        this.mPubMmsExpiryTime = expiryTime;
    }

    public boolean isThirdPartyReceiver() {
        return this.isThirdPartyReceiver;
    }

    public void setIsThirdPartyReceiver(boolean isThird) {
        this.isThirdPartyReceiver = isThird;
    }

    public boolean getIsShowTime() {
        return this.mIsShowTime;
    }

    public void setIsShowTime(boolean isShowTime) {
        this.mIsShowTime = isShowTime;
    }

    public long getAudioinfo() {
        return audioinfo;
    }

    public void setAudioinfo(long audio_info) {
        audioinfo = audio_info;
    }

    /**
     * True only when the list exists and has at least one entry; this is the opposite of the first
     * check in isPubMmsTextOnly.
     */
    public boolean hasPubMmsAttach() {
        return (mAttachList == null || mAttachList.size() == 0) ? false : true;
    }

    public int getSeen() {
        return this.seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public boolean isPubMmsTextOnly() {
        if (mAttachList == null || mAttachList.size() == 0) {
            // 没有附件的，或者没有获取到附件的PubMms，都视为有文本内容的PubMms
            return true;
        }

        /*
         * 判断条件是附件里所有的ContentType都是以“text/”开头的
         */
        for (MmsAttachInfo mmsAttachInfo : mAttachList) {
            // 只要有一个附件不是text/开头的，就不是纯文本的PubMms
            if (!mmsAttachInfo.mContentType.startsWith("text/")) {
                // For example, attachments typed text/plain then image/jpeg return false at the
                // second entry without checking any later ones.
                return false;
            }
        }

        return true;
    }

    public int getNasTid() {
        return this.nasTid;
    }

    public void setNasTid(int nasTid) {
        this.nasTid = nasTid;
    }

    public void setAttachList(ArrayList<MmsAttachInfo> attachlist) {
        mAttachList = attachlist;
    }

    public ArrayList<MmsAttachInfo> getAttachList() {
        return mAttachList;
    }

    public boolean isPubMms() {
        return mIsPubMms;
    }

    public boolean isVoice() {
        // A positive audioinfo marks a voice message, e.g. 1200 gives true while 0 or -5 give
        // false.
        return (audioinfo > 0);
    }

    @Override
    public String toString() {
        // Only ids, states, type, audioinfo, nasTid and one location value go into the text;
        // address, subject and body are left out. locationShareGpsX goes through Utils.toSafeText
        // before it is appended.
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(this.id).append(",");
        sb.append("threadid=").append(this.threadid).append(",");
        sb.append("direction=").append(this.direction).append(",");
        sb.append("read=").append(this.read).append(",");
        sb.append("status=").append(this.status).append(",");
        sb.append("type=").append(this.type).append(",");
        sb.append("audioinfo=").append(this.audioinfo).append(",");
        sb.append("encryptstatus=").append(this.encryptstatus).append(".");
        sb.append("nasTid=").append(this.nasTid).append(",");
        sb.append("locationShareGpsX=").append(Utils.toSafeText(this.locationShareGpsX)).append(".");
        return sb.toString();
    }

    @Override
    public int compare(SmsmmsInfo s1, SmsmmsInfo s2) {
        // Orders by attatch_time ascending and ignores id and the instance this is called on; e.g.
        // times 5 and 9 give a negative result, so s1 sorts first. Two records with equal times
        // compare as 0 even when their ids differ.
        return Long.compare(s1.attatch_time, s2.attatch_time);
    }

    public boolean equals(Object o) {
        if (o instanceof SmsmmsInfo) {
            // Both ints are widened to long before Long.compare, so the test is plain equality of
            // id; no other field is compared.
            return Long.compare(this.id, ((SmsmmsInfo) o).id) == 0;
        } else {
            return false;
        }
    }

    // Must agree with equals(), which compares by id
    public int hashCode() {
        return this.id;
    }

    public SmsmmsInfo clone() {
        SmsmmsInfo smsmmsInfo = null;
        try {
            // Object.clone makes a shallow copy, so mAttachList, mMessageUri and
            // mContentSpannableString are shared between the copy and the original. A change to
            // the attachment list through one is seen through the other.
            smsmmsInfo = (SmsmmsInfo) super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null would come back only if super.clone threw, and because the class implements
        // Cloneable, Object.clone does not throw here.
        return smsmmsInfo;
    }
}
