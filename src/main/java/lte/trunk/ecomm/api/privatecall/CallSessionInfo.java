/*
 * Holds the state of one call session (contact name and number, call type, call state, mute and
 * emergency flags, accept time, cause, refresh flag, a resolution string and a nested half-duplex
 * floor-control object) and moves it between processes as an Android Parcelable. Callers fill it
 * through plain setters. writeToParcel and the Parcel constructor must walk the eleven fields in
 * the same order, with the nested floor control written and read by its own Parcelable code
 * partway through. equals and hashCode cover the same eleven fields, so equal instances hash
 * alike.
 */
package lte.trunk.ecomm.api.privatecall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：    会话的描述类
 */

public class CallSessionInfo implements Parcelable {

    /**
     * Free-form resolution string with no default, so it stays null until setResolutionRatio is
     * called; equals, hashCode and the Parcel code all tolerate null.
     */
    private String       mResolutionRatio;
    private boolean      mIsEmergency;// 是否为紧急呼叫
    /**
     * Name and number start as empty strings rather than null, but their setters accept null,
     * which is why equals and hashCode still check for it.
     */
    private String       mContactName = "";
    private String       mContactNumber = "";
    /**
     * Holds one of the CALL_TYPE_ constants by convention; setCallType stores any int unchecked.
     */
    private int callType;
    /**
     * Normally one of IDLE through DISCONNECTED below; setState stores the value without checking
     * it.
     */
    private int          mState;
    private boolean      isMute;  // 是否静音
    private long         mAcceptTime;
    private int          mCause;
    /**
     * Both constructors start this at true; a Parcel-built instance then takes whatever byte the
     * sender wrote.
     */
    private boolean      mIsRefresh;
    /**
     * Non-null after the default constructor, but setFloorControl and the Parcel constructor can
     * leave it null, so readers should check before use.
     */
    private HalfDuplexCallFloorControl mFloorControl;


    //CallType
    public static final int CALL_TYPE_VIDEO_CALL         = 0x01; //视频呼叫
    public static final int CALL_TYPE_VOICE_CALL         = 0x04; //语音呼叫
    public static final int CALL_TYPE_AMBIENT            = 0x0B; //环境侦听
    public static final int CALL_TYPE_HALT_DUPLEX        = 0x0A; //半双工呼叫

    /**
     * Values for mState as plain ints; 5 and 6 are not defined here and nothing rejects them.
     */
    public static final int IDLE = 0;
    public static final int DIALING = 1;
    public static final int RINGING = 2;
    public static final int OFFHOOK = 3;
    public static final int ACCEPTING = 4; // 接受呼叫正在建立中
    public static final int DISCONNECTED = 7;

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    public void setIsEmergency(boolean isEmergency) {
        this.mIsEmergency = isEmergency;
    }
    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String contact) {
        this.mContactName = contact;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.mContactNumber = contactNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getState() {
        return this.mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public void setAcceptTime(long time) {
        this.mAcceptTime = time;
    }

    public long getAcceptTime() {
        return mAcceptTime;
    }

    public void setCause(int cause) {
        this.mCause = cause;
    }

    public int getCause() {
        return mCause;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.mIsRefresh = isRefresh;
    }

    @Override
    public String toString() {
        // Lists every field, including the nested floor control through its own toString.
        return "CallSessionInfo{" +
                "mResolutionRatio='" + mResolutionRatio + '\'' +
                ", mIsEmergency=" + mIsEmergency +
                ", mContactName='" + mContactName + '\'' +
                ", mContactNumber='" + mContactNumber + '\'' +
                ", callType=" + callType +
                ", mState=" + mState +
                ", isMute=" + isMute +
                ", mAcceptTime=" + mAcceptTime +
                ", mCause=" + mCause +
                ", mIsRefresh=" + mIsRefresh +
                ", mFloorControl=" + mFloorControl +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a plain CallSessionInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CallSessionInfo that = (CallSessionInfo) o;

        // Primitive fields are compared first as cheap early exits; the null-safe object
        // comparisons follow.
        if (mIsEmergency != that.mIsEmergency) {
            return false;
        }
        if (callType != that.callType) {
            return false;
        }
        if (mState != that.mState) {
            return false;
        }
        if (isMute != that.isMute) {
            return false;
        }
        if (mAcceptTime != that.mAcceptTime) {
            return false;
        }
        if (mCause != that.mCause) {
            return false;
        }
        if (mIsRefresh != that.mIsRefresh) {
            return false;
        }
        if (mResolutionRatio != null ?
                !mResolutionRatio.equals(that.mResolutionRatio) :
                that.mResolutionRatio != null){
            return false;
        }
        if (mContactName != null ?
                !mContactName.equals(that.mContactName) :
                that.mContactName != null){
            return false;
        }
        if (mContactNumber != null ?
                !mContactNumber.equals(that.mContactNumber) :
                that.mContactNumber != null){
            return false;
        }
        // Delegates to HalfDuplexCallFloorControl.equals, which compares talker name, talker
        // number and floor state.
        return mFloorControl != null ?
                mFloorControl.equals(that.mFloorControl) :
                that.mFloorControl == null;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier hash over exactly the fields equals compares, with null strings
        // and a null floor control counting as 0.
        int result = mResolutionRatio != null ? mResolutionRatio.hashCode() : 0;
        result = 31 * result + (mIsEmergency ? 1 : 0);
        result = 31 * result + (mContactName != null ? mContactName.hashCode() : 0);
        result = 31 * result + (mContactNumber != null ? mContactNumber.hashCode() : 0);
        result = 31 * result + callType;
        result = 31 * result + mState;
        result = 31 * result + (isMute ? 1 : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its halves; for example 0x100000002 XOR 1
        // gives 0x100000003, which truncates to 3.
        result = 31 * result + (int) (mAcceptTime ^ (mAcceptTime >>> 32));
        result = 31 * result + mCause;
        result = 31 * result + (mIsRefresh ? 1 : 0);
        result = 31 * result + (mFloorControl != null ? mFloorControl.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * 用来将类数据信息序列化
     *
     * @param dest 存放的目标
     * @param flags 写入标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes, 1 or 0, and are read back as nonzero-means-true. The
        // order of these eleven writes is the wire format and must match the reads in
        // CallSessionInfo(Parcel) exactly.
        dest.writeByte(mIsEmergency ? (byte) 1 : (byte) 0);
        dest.writeString(mContactName);
        dest.writeString(mContactNumber);
        dest.writeInt(callType);
        dest.writeInt(mState);
        dest.writeByte(isMute ? (byte) 1 : (byte) 0);
        dest.writeLong(mAcceptTime);
        dest.writeInt(mCause);
        // The floor control is nested in the middle of the stream, so its own write and read must
        // stay balanced; otherwise the resolution string and refresh byte read after it come out
        // misaligned.
        dest.writeParcelable(mFloorControl, flags);
        dest.writeString(mResolutionRatio);
        dest.writeByte(mIsRefresh ? (byte) 1 : (byte) 0);
    }

    /**
     * 用来反序列化类数据信息
     */
    public static final Creator<CallSessionInfo> CREATOR = new Creator<CallSessionInfo>() {
        /**
         * 数据进行反序列化，产生数据的实例
         */
        @Override
        public CallSessionInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in write order.
            return new CallSessionInfo(source);
        }

        /**
         * 生成对应的数组
         * @return  对应的数据
         */
        @Override
        public CallSessionInfo[] newArray(int size) {
            return new CallSessionInfo[size];
        }
    };

    /**
     * 默认的构造函数
     */
    public CallSessionInfo() {
        // Fresh sessions get a refresh flag of true and a non-null, empty floor control.
        mIsRefresh = true;
        mFloorControl = new HalfDuplexCallFloorControl();
    }

    /**
     * 反序列化中产生的构造函数
     */
    protected CallSessionInfo(Parcel in) {
        // These defaults are replaced by the parcel reads below, including the floor control,
        // which comes back null if the sender wrote a null one.
        mIsRefresh = true;
        mFloorControl = new HalfDuplexCallFloorControl();
        this.mIsEmergency = in.readByte() != 0;
        this.mContactName = in.readString();
        this.mContactNumber = in.readString();
        this.callType = in.readInt();
        this.mState = in.readInt();
        this.isMute = in.readByte() != 0;
        this.mAcceptTime = in.readLong();
        this.mCause = in.readInt();
        // Passes the floor control class's loader so the nested CREATOR can be found while
        // unmarshalling.
        this.mFloorControl = in.readParcelable(HalfDuplexCallFloorControl.class.getClassLoader());
        this.mResolutionRatio = in.readString();
        this.mIsRefresh = in.readByte() != 0;
    }

    public HalfDuplexCallFloorControl getFloorControl() {
        return mFloorControl;
    }

    /**
     * Accepts null; equals, hashCode and toString tolerate a null floor control, and
     * writeParcelable records a null marker for it.
     */
    public void setFloorControl(HalfDuplexCallFloorControl floorControl) {
        this.mFloorControl = floorControl;
    }

    public void setResolutionRatio(String resolutionRatio) {
        this.mResolutionRatio = resolutionRatio;
    }

    public String getResolutionRatio() {
        return mResolutionRatio;
    }
}
