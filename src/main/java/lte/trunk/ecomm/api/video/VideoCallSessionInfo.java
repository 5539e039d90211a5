/*
 * Holds the details of one video call session (contact and group identity, video source, call
 * type, state, direction, mute, accept time and camera flags) behind plain getters and setters,
 * and carries them between processes as an Android Parcelable. A Parcel holds no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types. CREATOR is what Android calls to rebuild instances from that stream. hashCode folds
 * all eighteen fields into one int, and toString passes the identity strings through
 * Utils.toSafeText before printing.
 */
package lte.trunk.ecomm.api.video;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.ecomm.common.video.utils.ObjectUtil;
import lte.trunk.tapp.sdk.common.Utils;

public class VideoCallSessionInfo implements Parcelable {

    /**
     * Direction codes held in mCallDirection; INCOMING shares the value 0 with IDLE and
     * OUT_GOINGING shares 1 with DIALING, so a bare int does not show which set it came from.
     */
    public static final int OUT_GOINGING = 1;
    public static final int INCOMING = 0;
    /**
     * 空闲
     */
    public static final int IDLE = 0;
    /**
     * 振铃中
     */
    public static final int RINGING = 2;
    /**
     * 拨号中
     */
    public static final int DIALING = 1;
    /**
     * 通话中
     */
    public static final int OFFHOOK = 3;
    /**
     * With IDLE, DIALING, RINGING and OFFHOOK, these are the state codes mState is compared
     * against; setState stores any int without checking it against them.
     */
    public static final int DISCONNECTED = 7;
    /**
     * 联系人姓名
     */
    private String mContactName;
    /**
     * 联系人号码
     */
    private String mContactNumber;
    /**
     * 组名
     */
    private String mGroupName;
    /**
     * 组号码
     */
    private String mGroupNumber;

    /**
     * 通话方向
     */
    private int mCallDirection;
    /**
     * 视频类型 2:拉取 3:推送
     */
    private int callType;
    /**
     * 当前状态
     */
    private int mState;
    /**
     * 开始通话时间
     */
    private long mAcceptTime;
    /**
     * 是否静音
     */
    private boolean isMute;

    /**
     * 是否需要确认 0:不需要，1:需要
     */
    private int mConfirmMode;

    /**
     * 视频源类型
     */
    private int mCameraType;

    /**
     * 视频源分辨率
     */
    private String mResolutionRadio;
    /**
     * true表示云台
     * false 表示球机
     */
    private boolean isPTZCapability ;
    /**
     * true表示固定考场
     * false 表示移动考场
     */
    private boolean isFixedCamera;
    /**
     * 是否需要刷新
     */
    private boolean mIsRefresh ;
    /**
     * 视频源名称
     */
    private String mVideoSourceName ;

    /**
     * 视频源ID
     */
    private String mVideoSourceId;

    /**
     * 拉取视频拉取的方式，0：默认，1：多人语音；2：多人视频
     */
    private int mCause;


    /**
     * Identity strings start as empty rather than null, direction starts outgoing and refresh
     * starts true; callType, mState and the other ints stay 0, and mResolutionRadio stays null
     * because nothing here sets it.
     */
    public VideoCallSessionInfo() {
        mContactName = "";
        mContactNumber = "";
        mGroupName = "";
        mGroupNumber = "";
        mVideoSourceName = "";
        mVideoSourceId ="";
        mCallDirection = OUT_GOINGING;
        isPTZCapability = false;
        isFixedCamera = false;
        mIsRefresh = true;
    }

    /**
     * Reads back in writeToParcel's order: six strings, callType, mState, the mute byte,
     * mAcceptTime, direction, confirm mode, camera type, resolution, cause, then three boolean
     * bytes. The defaults assigned first are each replaced by a read below. Adding or moving a
     * field here without the same change in writeToParcel shifts every later read onto the wrong
     * value.
     */
    protected VideoCallSessionInfo(Parcel in) {
        mCallDirection = OUT_GOINGING;
        isPTZCapability = false;
        isFixedCamera = false;
        mIsRefresh = true;
        mContactName = in.readString();
        mContactNumber = in.readString();
        mGroupName = in.readString();
        mGroupNumber = in.readString();
        mVideoSourceName = in.readString();
        mVideoSourceId = in.readString();
        callType = in.readInt();
        mState = in.readInt();
        // A boolean travels as one byte, and any nonzero byte reads back as true.
        isMute = in.readByte() != 0;
        mAcceptTime = in.readLong();
        mCallDirection = in.readInt();
        mConfirmMode = in.readInt();
        mCameraType = in.readInt();
        mResolutionRadio = in.readString();
        mCause = in.readInt();
        isPTZCapability = in.readByte() != 0;
        isFixedCamera = in.readByte() != 0;
        mIsRefresh = in.readByte() != 0;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String mContactName) {
        this.mContactName = mContactName;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public void setContactNumber(String mContactNumber) {
        this.mContactNumber = mContactNumber;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getGroupNumber() {
        return mGroupNumber;
    }

    public void setGroupNumber(String mGroupNumber) {
        this.mGroupNumber = mGroupNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isMute() {
        return isMute;
    }


    public void setAcceptTime(long mAcceptTime) {
        this.mAcceptTime = mAcceptTime;
    }

    public long getAcceptTime() {
        return mAcceptTime;
    }

    public void setCallDirection(int mCallDirection) {
        this.mCallDirection = mCallDirection;
    }

    public int getCallDirection() {
        return mCallDirection;
    }

    public void setConfirmMode(int mConfirmMode) {
        this.mConfirmMode = mConfirmMode;
    }

    public int getConfirmMode() {
        return mConfirmMode;
    }

    public void setCameraType(int mCameraType) {
        this.mCameraType = mCameraType;
    }

    public int getCameraType() {
        return mCameraType;
    }

    public void setResolutionRadio(String mResolutionRadio) {
        this.mResolutionRadio = mResolutionRadio;
    }

    public String getResolutionRadio() {
        return mResolutionRadio;
    }

    public void setCause(int mCause) {
        this.mCause = mCause;
    }

    public int getCause() {
        return mCause;
    }

    public boolean getIsPTZCapability() {
        return isPTZCapability;
    }
    public void setIsPTZCapability(boolean isPTZCapability) {
        this.isPTZCapability = isPTZCapability;
    }

    public boolean getIsFixedCamera() {
        return isFixedCamera;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void setIsRefresh(boolean mIsRefresh) {
        this.mIsRefresh = mIsRefresh;
    }

    public void setIsFixedCamera(boolean cameratype) {
        this.isFixedCamera = cameratype;
    }


    public String getVideoSourceName() {
        return mVideoSourceName;
    }

    public void setVideoSourceName(String mVideoSourceName) {
        this.mVideoSourceName = mVideoSourceName;
    }

    public String getVideoSourceId() {
        return mVideoSourceId;
    }

    public void setVideoSourceId(String mVideoSourceId) {
        this.mVideoSourceId = mVideoSourceId;
    }

    /**
     * Returns 0 because writeToParcel writes only strings, ints, bytes and a long, and no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format that the Parcel constructor reads; both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContactName);
        dest.writeString(mContactNumber);
        dest.writeString(mGroupName);
        dest.writeString(mGroupNumber);
        dest.writeString(mVideoSourceName);
        dest.writeString(mVideoSourceId);
        dest.writeInt(callType);
        dest.writeInt(mState);
        // true is written as 1 and false as 0, which the != 0 test on the reading side turns back
        // into the same boolean.
        dest.writeByte(isMute ? (byte) 1 : (byte) 0);
        dest.writeLong(mAcceptTime);
        dest.writeInt(mCallDirection);
        dest.writeInt(mConfirmMode);
        dest.writeInt(mCameraType);
        // mResolutionRadio can still be null when the default constructor was used; writeString
        // takes null, and readString returns it as null.
        dest.writeString(mResolutionRadio);
        dest.writeInt(mCause);
        dest.writeByte(isPTZCapability ? (byte) 1 : (byte) 0);
        dest.writeByte(isFixedCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsRefresh ? (byte) 1 : (byte) 0);
    }

    /**
     * Android calls createFromParcel when unparcelling, and it delegates to the protected
     * constructor so the read order is kept in one place; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator<VideoCallSessionInfo> CREATOR = new Creator<VideoCallSessionInfo>() {
        @Override
        public VideoCallSessionInfo createFromParcel(Parcel in) {
            return new VideoCallSessionInfo(in);
        }

        @Override
        public VideoCallSessionInfo[] newArray(int size) {
            return new VideoCallSessionInfo[size];
        }
    };


    /**
     * The two callType values named in the field comment, 2 for pull and 3 for push; setCallType
     * does not restrict callType to them.
     */
    public static final int CALL_TYPE_VIDEO_PULL = 2;

    public static final int CALL_TYPE_VIDEO_PUSH = 3;

    /**
     * The six identity strings pass through Utils.toSafeText before being appended, while
     * mResolutionRadio and the numeric and boolean fields are appended as they are.
     */
    @Override
    public String toString() {
        return "VideoCallSessionInfo{" +
                "mContactName='" + Utils.toSafeText(mContactName) + '\'' +
                ", mContactNumber='" + Utils.toSafeText(mContactNumber) + '\'' +
                ", mGroupName='" + Utils.toSafeText(mGroupName) + '\'' +
                ", mGroupNumber='" + Utils.toSafeText(mGroupNumber) + '\'' +
                ", mVideoSourceName='" + Utils.toSafeText(mVideoSourceName) +'\'' +
                ", mVideoSourceId='" + Utils.toSafeText(mVideoSourceId) +'\'' +
                ", callType=" + callType +
                ", mState=" + mState +
                ", isMute=" + isMute +
                ", mAcceptTime=" + mAcceptTime +
                ", mCallDirection=" + mCallDirection +
                ", mConfirmMode=" + mConfirmMode +
                ", mCameraType=" + mCameraType +
                ", mResolutionRadio='" + mResolutionRadio + '\'' +
                ", mCause=" + mCause +
                ", isPTZCapability=" + isPTZCapability +
                ", isFixedCamera=" + isFixedCamera +
                ", mIsRefresh=" + mIsRefresh +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared exactly, so a subclass instance is never equal to a base instance
        // even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        VideoCallSessionInfo that = (VideoCallSessionInfo) o;

        // The primitive fields are compared first, and a mismatch in any of them returns false
        // before any string is checked.
        if (callType != that.callType) return false;
        if (mState != that.mState) return false;
        if (isMute != that.isMute) return false;
        if (mAcceptTime != that.mAcceptTime) return false;
        if (mCallDirection != that.mCallDirection) return false;
        if (mConfirmMode != that.mConfirmMode) return false;
        if (mCameraType != that.mCameraType) return false;
        if (mCause != that.mCause) return false;
        if (isPTZCapability != that.isPTZCapability) return false;
        if (isFixedCamera != that.isFixedCamera) return false;
        if (mIsRefresh != that.mIsRefresh) return false;
        if (ObjectUtil.equals(mContactName, that.mContactName))
                return false;
        if (ObjectUtil.equals(mContactNumber,that.mContactNumber))
                return false;
        if (ObjectUtil.equals(mGroupName, that.mGroupName))
                return false;
        if (ObjectUtil.equals(mGroupNumber, that.mGroupNumber))
                return false;
        if (ObjectUtil.equals(mVideoSourceName, that.mVideoSourceName))
                return false;
        if (ObjectUtil.equals(mVideoSourceId, that.mVideoSourceId))
                return false;
        return !ObjectUtil.equals(mResolutionRadio, that.mResolutionRadio);
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, so both field
     * values and field order affect the result; a null string adds 0 and a boolean adds 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = mContactName != null ? mContactName.hashCode() : 0;
        result = 31 * result + (mContactNumber != null ? mContactNumber.hashCode() : 0);
        result = 31 * result + (mGroupName != null ? mGroupName.hashCode() : 0);
        result = 31 * result + (mGroupNumber != null ? mGroupNumber.hashCode() : 0);
        result = 31 * result + (mVideoSourceName != null ? mVideoSourceName.hashCode() : 0);
        result = 31 * result + (mVideoSourceId != null ? mVideoSourceId.hashCode() : 0);
        result = 31 * result + callType;
        result = 31 * result + mState;
        result = 31 * result + (isMute ? 1 : 0);
        // The long is folded into an int by XOR-ing its high half into its low half; for example,
        // 0x100000002 XOR 0x1 gives 0x100000003, whose low 32 bits cast to 3.
        result = 31 * result + (int) (mAcceptTime ^ (mAcceptTime >>> 32));
        result = 31 * result + mCallDirection;
        result = 31 * result + mConfirmMode;
        result = 31 * result + mCameraType;
        result = 31 * result + (mResolutionRadio != null ? mResolutionRadio.hashCode() : 0);
        result = 31 * result + mCause;
        result = 31 * result + (isPTZCapability ? 1 : 0);
        result = 31 * result + (isFixedCamera ? 1 : 0);
        result = 31 * result + (mIsRefresh ? 1 : 0);
        return result;
    }
}
