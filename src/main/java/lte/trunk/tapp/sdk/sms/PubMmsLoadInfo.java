/*
 * Carries a public-network MMS's body, address and attachment list across a Parcel. writeToParcel
 * and readFromParcel must keep the same order: body, address, then list.
 */
package lte.trunk.tapp.sdk.sms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PubMmsLoadInfo implements Parcelable
{
    /**
     * 日志打印TAG
     */
    public static final String TAG = "PUB_MMS";
    
    public String mBody;
    
    public String mAddress;
    
    public ArrayList<MmsAttachInfo> mAttachInfoList;
    
    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
    
    /**
     * Needed by Parcel to recreate instances; each one is built through the Parcel constructor.
     */
    public static final Parcelable.Creator<PubMmsLoadInfo> CREATOR = new Parcelable.Creator<PubMmsLoadInfo>()
    {
        public PubMmsLoadInfo createFromParcel(Parcel in)
        {
            return new PubMmsLoadInfo(in);
        }
        
        public PubMmsLoadInfo[] newArray(int size)
        {
            return new PubMmsLoadInfo[size];
        }
    };
    
    public PubMmsLoadInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
    /**
     * 无参构造方法
     */
    public PubMmsLoadInfo()
    {
        super();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(mBody);
        parcel.writeString(mAddress);
        parcel.writeList(mAttachInfoList);
    }
    
    /**
     * 读取打包数据构造对象
     * 
     * @param in
     */
    private void readFromParcel(Parcel in)
    {
        mBody = in.readString();
        mAddress = in.readString();
        // A new list is always made before reading, so mAttachInfoList is never null after
        // unparceling.
        mAttachInfoList = new ArrayList<MmsAttachInfo>();
        // MmsAttachInfo's class loader lets the list elements be recreated as that type.
        in.readList(mAttachInfoList, MmsAttachInfo.class.getClassLoader());
    }
}
