/*
 * Carries one affiliated-group notification across Android process boundaries as a Parcelable: a
 * client id, a call id, an optional scan switch string and a string-to-string group map.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order: client
 * id, call id, scan switch, then the map. A field added to one must be added to the other at the
 * same position. Neither public value constructor sets callId, so it stays null until setCallId is
 * called.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 监听Dialog 通知回调实体，包括callId,mcptt id和group id
 */
public class AffiliatedGroupInfo implements Parcelable
{
    /**
     * Parcel readers look up CREATOR to rebuild instances, and createFromParcel hands the Parcel
     * to the protected constructor.
     */
    public static final Creator<AffiliatedGroupInfo> CREATOR = new Creator<AffiliatedGroupInfo>()
    {
        public AffiliatedGroupInfo createFromParcel( final Parcel source )
        {
            return new AffiliatedGroupInfo( source );
        }

        public AffiliatedGroupInfo[] newArray( final int size )
        {
            return new AffiliatedGroupInfo[size];
        }
    };

    private String callId;

    /**
     * mcptt_id
     */
    private String mMcpttClientId;

    private String mScanSwitch = null;

    /**
     * Affiliated group
     */
    private HashMap<String, String> mAffiliatedGroup;

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel( final Parcel dest, final int flags )
    {
        dest.writeString( mMcpttClientId );
        dest.writeString( callId );
        dest.writeString( mScanSwitch );
        // The map goes out through writeSerializable, so it travels as a serialized HashMap, and a
        // null map comes back as null.
        dest.writeSerializable( mAffiliatedGroup );
    }

    public AffiliatedGroupInfo()
    {

    }

    protected AffiliatedGroupInfo( final Parcel in )
    {
        mMcpttClientId = in.readString();
        callId = in.readString();
        mScanSwitch= in.readString();
        // The unchecked cast assumes writeToParcel wrote a HashMap in this slot; reading fields
        // out of order would break it.
        mAffiliatedGroup = (HashMap<String, String>)in.readSerializable();
    }

    /**
     * Leaves both callId and the scan switch null.
     */
    public AffiliatedGroupInfo( final String mcpttClientId, final HashMap<String, String> affiliatedGroup )
    {
        mMcpttClientId = mcpttClientId;
        mAffiliatedGroup = affiliatedGroup;
        mScanSwitch = null;
    }

    public AffiliatedGroupInfo( final String mcpttClientId, final HashMap<String, String> affiliatedGroup, final String scanSwitch)
    {
        mMcpttClientId = mcpttClientId;
        mAffiliatedGroup = affiliatedGroup;
        mScanSwitch = scanSwitch;
    }

    public String getmMcpttClientId()
    {
        return mMcpttClientId;
    }

    public void setmMcpttClientId( String mMcpttClientId )
    {
        this.mMcpttClientId = mMcpttClientId;
    }

    public HashMap<String, String> getmAffiliatedGroup()
    {
        // Returns the held map itself, so changes the caller makes to it are seen by this object.
        return mAffiliatedGroup;
    }

    public void setmAffiliatedGroup( HashMap<String, String> mAffiliatedGroup )
    {
        this.mAffiliatedGroup = mAffiliatedGroup;
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId( String callId )
    {
        this.callId = callId;
    }

    public String getmScanSwitch()
    {
        return mScanSwitch;
    }

    public void setmScanSwitch(String scanSwitch)
    {
        this.mScanSwitch =  scanSwitch;
    }
}
