/*
 * Describes one group member as a user id and a status; it can be passed through an Android Parcel
 * or Java serialization, and sorted by user id.
 */
package lte.trunk.tapp.sdk.groupmem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lte.trunk.tapp.sdk.common.Utils;

public class GroupMemberStatusInfo implements Serializable, Parcelable,
        Comparable<GroupMemberStatusInfo>
{
    
    /**
     * Java serialization checks this value when reading, so changing it makes objects serialized
     * earlier unreadable.
     */
    private static final long serialVersionUID = -7545383368202517792L;

    /** 用户在线状态  OnLine */
    public final static int GROUP_MEMBER_ONLINE = 1;
    
    /** 用户离线状态 OffLine */
    public final static int GROUP_MEMBER_OFFLINE = 0;
    
    private String userId;
    
    private int status;

    /**
     * Parcel readers use CREATOR to rebuild objects; newArray returns an array of the requested
     * length filled with null.
     */
    public final static Parcelable.Creator<GroupMemberStatusInfo> CREATOR = new Creator<GroupMemberStatusInfo>()
    {

        @Override
        public GroupMemberStatusInfo createFromParcel(Parcel paramParcel)
        {
            return new GroupMemberStatusInfo(paramParcel);
        }

        @Override
        public GroupMemberStatusInfo[] newArray(int paramInt)
        {
            return new GroupMemberStatusInfo[paramInt];
        }

    };
    public GroupMemberStatusInfo()
    {
    }

    public GroupMemberStatusInfo(Parcel paramParcel)
    {
        readFromParcel(paramParcel);
    }
    
    public GroupMemberStatusInfo(String userId, int status)
    {
        this.userId = userId;
        this.status = status;
    }
    /**
     * Zero because the parcel holds only a string and an int, and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Reads in the same order writeToParcel writes, string then int; changing one side without the
     * other mixes up the fields.
     */
    private void readFromParcel(Parcel paramParcel)
    {
        userId = paramParcel.readString();
        status = paramParcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeString(userId);
        paramParcel.writeInt(status);
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("userId = " + Utils.toSafeText(userId));
        sb.append("status = " + status);
        return sb.toString();
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Orders by the natural String order of userId, so ids 10 and 9 sort as 10 before 9; a null
     * other gives -1, which places this object first.
     */
    @Override
    public int compareTo(GroupMemberStatusInfo other)
    {
        int ret = -1;
        if(other!= null  && (other instanceof GroupMemberStatusInfo))
        {
            return this.userId.compareTo(((GroupMemberStatusInfo)other).getUserId());
        }
        return ret;
    }

}
