/*
 * Carries video and audio RTP and RTCP port numbers across Binder as a Parcelable. Each port
 * starts at -1 until it is set or read. The Parcel constructor, readFromParcel and writeToParcel
 * move the same four ints in one fixed order, so any change must be made to all three.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPortsInfo implements Parcelable
{

    @Deprecated
    public static final int TYPE_ONLY_VIDEO = 0;

    @Deprecated
    public static final int TYPE_ONLY_AUDIO = 1;

    @Deprecated
    public static final int TYPE_VIDEO_AND_AUDIO = 2;

    @Deprecated
    public int videoRtpPort = -1;

    @Deprecated
    public int videoRtcpPort = -1;

    @Deprecated
    public int audioRtpPort = -1;

    @Deprecated
    public int audioRtcpPort = -1;

    public MediaPortsInfo()
    {
        //nothing to do
    }

    /**
     * Called by CREATOR; it reads in the order writeToParcel writes: video RTP, video RTCP, audio
     * RTP, audio RTCP.
     */
    protected MediaPortsInfo(Parcel in)
    {
        videoRtpPort = in.readInt();
        videoRtcpPort = in.readInt();
        audioRtpPort = in.readInt();
        audioRtcpPort = in.readInt();
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeInt(videoRtpPort);
        dest.writeInt(videoRtcpPort);
        dest.writeInt(audioRtpPort);
        dest.writeInt(audioRtcpPort);
    }

    public void readFromParcel(Parcel in)
    {
        videoRtpPort = in.readInt();
        videoRtcpPort = in.readInt();
        audioRtpPort = in.readInt();
        audioRtcpPort = in.readInt();
    }

    /**
     * newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<MediaPortsInfo> CREATOR =
        new Parcelable.Creator<MediaPortsInfo>()
        {
            public MediaPortsInfo createFromParcel(Parcel source)
            {
                return new MediaPortsInfo(source);
            }

            public MediaPortsInfo[] newArray(int size)
            {
                return new MediaPortsInfo[size];
            }
        };

}
