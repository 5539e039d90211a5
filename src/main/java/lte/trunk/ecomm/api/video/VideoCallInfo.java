/*
 * Carries the ringing, background and foreground video call sessions as one Parcelable, so all
 * three can pass between processes through an Android Parcel. writeToParcel and the Parcel
 * constructor move the three sessions in one fixed order, and CREATOR rebuilds an instance from
 * that stream. equals and hashCode look at all three sessions and treat a null session as equal
 * only to another null one.
 */
package lte.trunk.ecomm.api.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频 call 信息
 */
public class VideoCallInfo implements Parcelable {
    /**
     * Android uses this to unmarshal instances: createFromParcel hands the Parcel to the protected
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<VideoCallInfo> CREATOR = new Creator<VideoCallInfo>() {
        @Override
        public VideoCallInfo createFromParcel(Parcel source) {
            return new VideoCallInfo(source);
        }

        @Override
        public VideoCallInfo[] newArray(int size) {
            return new VideoCallInfo[size];
        }
    };

    //响铃会话
    private VideoCallSessionInfo mRingingCall;

    //后台会话
    private VideoCallSessionInfo mBackgroundCall;

    //前台会话
    private VideoCallSessionInfo mForegroundCall;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is ringing, background, foreground, and the Parcel constructor reads in
        // that same order; changing one side and not the other would swap sessions on the
        // receiving end.
        dest.writeParcelable(this.mRingingCall, flags);
        dest.writeParcelable(this.mBackgroundCall, flags);
        dest.writeParcelable(this.mForegroundCall, flags);
    }

    public VideoCallInfo() {
    }

    protected VideoCallInfo(Parcel in) {
        // Each read passes VideoCallSessionInfo's class loader so the nested Parcelable class can
        // be found; a session written as null comes back as null.
        this.mRingingCall = in.readParcelable(VideoCallSessionInfo.class.getClassLoader());
        this.mBackgroundCall = in.readParcelable(VideoCallSessionInfo.class.getClassLoader());
        this.mForegroundCall = in.readParcelable(VideoCallSessionInfo.class.getClassLoader());
    }

    public VideoCallSessionInfo getRingingCall() {
        return mRingingCall;
    }

    public void setRingingCall(VideoCallSessionInfo ringingCall) {
        mRingingCall = ringingCall;
    }

    public VideoCallSessionInfo getForegroundCall() {
        return mForegroundCall;
    }

    public void setForegroundCall(VideoCallSessionInfo foregroundCall) {
        mForegroundCall = foregroundCall;
    }

    public VideoCallSessionInfo getBackgroundCall() {
        return mBackgroundCall;
    }

    public void setBackgroundCall(VideoCallSessionInfo backgroundCall) {
        mBackgroundCall = backgroundCall;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoCallInfo that = (VideoCallInfo) o;

        // For each field, a null matches only null; otherwise the comparison goes to
        // VideoCallSessionInfo.equals.
        if (mRingingCall != null ? !mRingingCall.equals(that.mRingingCall) : that.mRingingCall != null)
            return false;
        if (mBackgroundCall != null ? !mBackgroundCall.equals(that.mBackgroundCall) : that.mBackgroundCall != null)
            return false;
        return mForegroundCall != null ? mForegroundCall.equals(that.mForegroundCall) : that.mForegroundCall == null;

    }

    @Override
    public int hashCode() {
        // A null session adds 0: with all three null the result is 0, and with only a foreground
        // session of hash h it is 31*(31*0+0)+h = h.
        int result = mRingingCall != null ? mRingingCall.hashCode() : 0;
        result = 31 * result + (mBackgroundCall != null ? mBackgroundCall.hashCode() : 0);
        result = 31 * result + (mForegroundCall != null ? mForegroundCall.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoCallInfo{" +
                "mRingingCall=" + mRingingCall +
                ", mBackgroundCall=" + mBackgroundCall +
                ", mForegroundCall=" + mForegroundCall +
                '}';
    }
}
