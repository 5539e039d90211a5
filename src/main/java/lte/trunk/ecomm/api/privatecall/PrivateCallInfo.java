/*
 * Groups up to three call sessions for a private call (ringing, background and foreground) and
 * marshals them as one Parcelable. Each slot is an independent CallSessionInfo that may be null.
 * The default constructor leaves all three null, and callers fill them through the setters.
 * writeToParcel and the Parcel constructor handle the slots in the fixed order ringing,
 * background, foreground. equals, hashCode and toString delegate to CallSessionInfo for each
 * non-null slot.
 */
package lte.trunk.ecomm.api.privatecall;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateCallInfo implements Parcelable {

    private CallSessionInfo mRingingCall;
    private CallSessionInfo mBackgroundCall;
    private CallSessionInfo mForegroundCall;

    public PrivateCallInfo() {

    }
    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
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
        // Each slot goes through writeParcelable, which also records a null slot, so empty slots
        // survive the trip; this order must match the reads in PrivateCallInfo(Parcel).
        dest.writeParcelable(mRingingCall,flags);
        dest.writeParcelable(mBackgroundCall,flags);
        dest.writeParcelable(mForegroundCall,flags);
    }


    protected PrivateCallInfo(Parcel in) {
        // Reads in write order using CallSessionInfo's class loader so its CREATOR is found; a
        // slot written as null comes back null.
        this.mRingingCall = in.readParcelable(CallSessionInfo.class.getClassLoader());
        this.mBackgroundCall = in.readParcelable(CallSessionInfo.class.getClassLoader());
        this.mForegroundCall = in.readParcelable(CallSessionInfo.class.getClassLoader());
    }

    /**
     *  用来生成类实例和数组
     */
    public static final Creator<PrivateCallInfo> CREATOR = new Creator<PrivateCallInfo>() {
        @Override
        public PrivateCallInfo createFromParcel(Parcel source) {
            return new PrivateCallInfo(source);
        }

        @Override
        public PrivateCallInfo[] newArray(int size) {
            return new PrivateCallInfo[size];
        }
    };

    public CallSessionInfo getRingingCall() {
        return mRingingCall;
    }

    public void setRingingCall(CallSessionInfo ringingCall) {
        this.mRingingCall = ringingCall;
    }

    public CallSessionInfo getForegroundCall() {
        return mForegroundCall;
    }

    public void setForegroundCall(CallSessionInfo foregroundCall) {
        this.mForegroundCall = foregroundCall;
    }

    public CallSessionInfo getBackgroundCall() {
        return mBackgroundCall;
    }

    public void setBackgroundCall(CallSessionInfo backgroundCall) {
        this.mBackgroundCall = backgroundCall;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PrivateCallInfo that = (PrivateCallInfo) o;

        // Compares each slot null-safely: two null slots match, one null and one set do not, and
        // otherwise CallSessionInfo.equals decides.
        if (mRingingCall != null ?
                !mRingingCall.equals(that.mRingingCall) :
                that.mRingingCall != null){
            return false;
        }
        if (mBackgroundCall != null ?
                !mBackgroundCall.equals(that.mBackgroundCall) :
                that.mBackgroundCall != null){
            return false;
        }
        return mForegroundCall != null ?
                mForegroundCall.equals(that.mForegroundCall) :
                that.mForegroundCall == null;

    }

    @Override
    public int hashCode() {
        // Combines the three slot hashes with the 31 multiplier, with null counting as 0, so
        // instances that are equal here hash alike.
        int result = mRingingCall != null ? mRingingCall.hashCode() : 0;
        result = 31 * result + (mBackgroundCall != null ? mBackgroundCall.hashCode() : 0);
        result = 31 * result + (mForegroundCall != null ? mForegroundCall.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nests each session's full toString, including its floor control, so the output can be
        // long.
        return "PrivateCallInfo{" +
                "mRingingCall=" + mRingingCall +
                ", mBackgroundCall=" + mBackgroundCall +
                ", mForegroundCall=" + mForegroundCall +
                '}';
    }
}
