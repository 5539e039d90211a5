/*
 * Bundles a list of AnnounceMentData entries and a list of AudioCodeFormat entries into one
 * Parcelable, which is the argument of ISipCallback.onMessageAnnouncementInfo. Both lists are
 * written with writeTypedList and rebuilt with createTypedArrayList using each element type's
 * CREATOR. The announcement list comes first, then the codec list. The one-argument constructor
 * leaves the codec list null.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 用来封装两种信息 1：频点承载服务信息：p-announcetype(频点信息，是PTT为多播组选择的SAI值列表和相应信元中FREQ列表的交集) 2：申请到的编码格式信息
 *
 */
public class AnnouncementInfo implements Parcelable
{
    public static final Creator<AnnouncementInfo> CREATOR = new Creator<AnnouncementInfo>()
    {
        public AnnouncementInfo createFromParcel( final Parcel source )
        {
            return new AnnouncementInfo( source );
        }

        public AnnouncementInfo[] newArray( final int size )
        {
            return new AnnouncementInfo[size];
        }
    };

    /**
     * p-announcetype(频点信息)
     */
    private ArrayList<AnnounceMentData> announceMentDatas;

    /**
     * 编码格式信息
     */
    private ArrayList<AudioCodeFormat> mAudioCodeFormatInfo;

    public ArrayList<AudioCodeFormat> getAudioCodeFormatInfo()
    {
        return mAudioCodeFormatInfo;
    }

    /**
     * 构造器
     * 
     * @param announceMentDatas
     * @param audioCodeFormatInfo
     */
    public AnnouncementInfo( ArrayList<AnnounceMentData> announceMentDatas,
            ArrayList<AudioCodeFormat> audioCodeFormatInfo )
    {
        mAudioCodeFormatInfo = audioCodeFormatInfo;
        this.announceMentDatas = announceMentDatas;
    }

    /**
     * mAudioCodeFormatInfo stays null here, so getAudioCodeFormatInfo returns null for objects
     * built this way, and still does after a round trip through a Parcel.
     */
    public AnnouncementInfo( ArrayList<AnnounceMentData> announceMentDatas )
    {
        this.announceMentDatas = announceMentDatas;

    }

    public ArrayList<AnnounceMentData> getAnnounceMentDatas()
    {
        return announceMentDatas;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // writeTypedList calls each element's own writeToParcel. The two lists must be written in
        // the same order the Parcel constructor reads them.
        dest.writeTypedList( announceMentDatas );
        dest.writeTypedList( mAudioCodeFormatInfo );

    }

    protected AnnouncementInfo( final Parcel in )
    {
        // createTypedArrayList builds each element through that type's CREATOR and returns null if
        // a null list was written.
        this.announceMentDatas = in.createTypedArrayList( AnnounceMentData.CREATOR );
        this.mAudioCodeFormatInfo = in.createTypedArrayList( AudioCodeFormat.CREATOR );
    }

}
