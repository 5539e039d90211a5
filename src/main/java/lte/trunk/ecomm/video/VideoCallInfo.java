/*
 * Parcelable holder for a video call's type and remote number, so the pair can be passed between
 * components. The constructor starts them as -1 and an empty string until the setters replace
 * them.
 */
package lte.trunk.ecomm.video;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCallInfo implements Parcelable {

    private int mVideoType;
    private String mRemoteNumber;
    public static final Parcelable.Creator<VideoCallInfo> CREATOR = new Parcelable.Creator<VideoCallInfo>() {

        @Override
        public VideoCallInfo createFromParcel(Parcel source) {
            VideoCallInfo privateCallInfo = new VideoCallInfo();
            // Reads must follow the order that writeToParcel writes: the int first, then the
            // string. Changing the order on either side would misread the parcel.
            privateCallInfo.mVideoType = source.readInt();
            privateCallInfo.mRemoteNumber = source.readString();
            return privateCallInfo;
        }

        @Override
        public VideoCallInfo[] newArray(int size) {
            return new VideoCallInfo[size];
        }

    };

    public VideoCallInfo() {
        this.mVideoType = -1;
        this.mRemoteNumber = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVideoType);
        dest.writeString(mRemoteNumber);
    }

    public int getCallType() {
        return mVideoType;
    }

    /**
     * Stored in the same field that is written as the parcel's first value.
     */
    public void setCallType(int mVideoType) {
        this.mVideoType = mVideoType;
    }

    public String getNumber() {
        return mRemoteNumber;
    }

    public void setNumber(String remoteNumber) {
        this.mRemoteNumber = remoteNumber;
    }

}
