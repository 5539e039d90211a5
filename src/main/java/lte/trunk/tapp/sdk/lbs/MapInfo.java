/*
 * Mutable record for one map package: its server file name, area, server version and size, plus
 * local install state, downloaded size and progress. It is Parcelable so it can cross process
 * boundaries. writeToParcel and readFromParcel must list the same fields in the same order.
 * isUpdate compares the server version with the local one.
 */
package lte.trunk.tapp.sdk.lbs;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

public class MapInfo implements Parcelable
{
    private String mFileName;
    private String mFullFileName;
    private String mAreacode;
    private String mAreaDescription;
    private String mFileversion;
    private long mFileSize;
    private int mStatus;
    private String mLocalFileversion;
    private long mCurrentSize;
    private int mInstallType;
    private int mLogId;
    
    /** 当前的下载进度 */
    private int mProgress;
    
    public MapInfo(Parcel source)
    {
        readFromParcel(source);
    }
    
    /**
     * Describes a package known only from the server: no full path or local version, status 4, and
     * zero current size, install type and log id.
     */
    public MapInfo(String fileName, String areacode, String areaDescription, String fileversion,
            long fileSize)
    {
        mFileName = fileName;
        mFullFileName = null;
        mAreacode = areacode;
        mAreaDescription = areaDescription;
        mFileversion = fileversion;
        mFileSize = fileSize;
        mStatus = 4;
        mLocalFileversion = null;
        mCurrentSize = 0;
        mInstallType = 0;
        mLogId = 0;
    }
    
    public void setFileName(String fileName)
    {
        this.mFileName = fileName;
    }
    
    public String getFileName()
    {
        return mFileName;
    }
    
    public String getAreacode()
    {
        return mAreacode;
    }
    
    public String getAreaDescription()
    {
        return mAreaDescription;
    }
    
    public void setFileversion(String fileversion)
    {
        this.mFileversion = fileversion;
    }
    
    public String getFileversion()
    {
        return mFileversion;
    }
    
    public void setFileSize(long filesize)
    {
        this.mFileSize = filesize;
    }
    
    public long getFileSize()
    {
        return mFileSize;
    }
    
    public void setFullFileName(String fullFileName)
    {
        this.mFullFileName = fullFileName;
    }
    
    public String getFullFileName()
    {
        return mFullFileName;
    }
    
    public void setStatus(int status)
    {
        this.mStatus = status;
    }
    
    public int getStatus()
    {
        return mStatus;
    }
    
    public void setLocalFileversion(String localFileversion)
    {
        this.mLocalFileversion = localFileversion;
    }
    
    public String getLocalFileversion()
    {
        return mLocalFileversion;
    }
    
    public void setCurrentSize(long currentSize)
    {
        this.mCurrentSize = currentSize;
    }
    
    public long getCurrentSize()
    {
        return mCurrentSize;
    }
    
    /**
     * 设置当前下载的进度
     * 
     * @param progress 当前的下载进度
     */
    public void setProgress(int progress)
    {
        mProgress = progress;
    }
    
    public int getProgress()
    {
        return mProgress;
    }
    
    /**
     * Install type 1 never counts as an update, and neither does a missing server version.
     * Otherwise any difference from the local version does, including a null local one. Server
     * "2.0" with local "1.0" gives true; both "2.0" gives false.
     */
    public boolean isUpdate()
    {
        if (getmInstallType() == 1)
        {
            return false;
        }
        
        if (mFileversion == null)
        {
            return false;
        }
        
        return !mFileversion.equals(mLocalFileversion);
    }
    
    public int getmInstallType()
    {
        return mInstallType;
    }
    
    public void setmInstallType(int mInstallType)
    {
        this.mInstallType = mInstallType;
    }
    
    public int getmLogId()
    {
        return mLogId;
    }
    
    public void setmLogId(int mLogId)
    {
        this.mLogId = mLogId;
    }
    
    @Override
    public String toString()
    {
        // Only the file name, full file name and area description go through Utils.toSafeText.
        // Status, current size, local version, log id and progress are not printed.
        return "mFileName:" + Utils.toSafeText(mFileName) + ", mFullFileName:"
                + Utils.toSafeText(mFullFileName) + ", mAreaCode:" + mAreacode
                + ", mAreaDescription: " + Utils.toSafeText(mAreaDescription) + "， mInstallType: "
                + mInstallType + ", mFileversion: " + mFileversion + ", mFileSize: " + mFileSize;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // This order is the parcel layout. Adding or moving a field needs the same change in
        // readFromParcel, or every later value is read into the wrong field.
        parcel.writeString(mFileName);
        parcel.writeString(mFullFileName);
        parcel.writeString(mAreacode);
        parcel.writeString(mAreaDescription);
        parcel.writeString(mFileversion);
        parcel.writeLong(mFileSize);
        parcel.writeInt(mStatus);
        parcel.writeString(mLocalFileversion);
        parcel.writeLong(mCurrentSize);
        parcel.writeInt(mInstallType);
        parcel.writeInt(mLogId);
    }
    
    /**
     * Reads in exactly the order writeToParcel writes; mProgress is not read and keeps its default
     * 0.
     */
    private final void readFromParcel(Parcel in)
    {
        mFileName = in.readString();
        mFullFileName = in.readString();
        mAreacode = in.readString();
        mAreaDescription = in.readString();
        mFileversion = in.readString();
        mFileSize = in.readLong();
        mStatus = in.readInt();
        mLocalFileversion = in.readString();
        mCurrentSize = in.readLong();
        mInstallType = in.readInt();
        mLogId = in.readInt();
    }
    
    /**
     * Parcelable requires this static field by name; Android uses it to rebuild MapInfo objects
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MapInfo> CREATOR = new Parcelable.Creator<MapInfo>()
    {
        @Override
        public MapInfo createFromParcel(Parcel source)
        {
            return new MapInfo(source);
        }
        
        @Override
        public MapInfo[] newArray(int size)
        {
            return new MapInfo[size];
        }
    };
    
}
