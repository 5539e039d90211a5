/*
 * Parcelable batch of ELbsMsg items that is itself an ELbsMsg. The superclass fields travel first
 * and then the list. The parcel constructor reads the superclass part through super(parcel) and
 * then the list using ELbsMsg's class loader, matching the order writeToParcel uses.
 */
package lte.trunk.tapp.sdk.lbs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BatchElbsMsg extends ELbsMsg implements Parcelable
{
    private ArrayList<ELbsMsg> eLbsMsgArrayList = new ArrayList<ELbsMsg>();
    
    public BatchElbsMsg()
    {
    }
    
    public BatchElbsMsg(Parcel parcel)
    {
        super(parcel);
        // The list read from the parcel replaces the field's initial empty list.
        eLbsMsgArrayList = parcel.readArrayList(ELbsMsg.class.getClassLoader());
    }
    
    public static final Creator<BatchElbsMsg> CREATOR =
            new Creator<BatchElbsMsg>()
            {
                @Override
                public BatchElbsMsg createFromParcel(Parcel source)
                {
                    return new BatchElbsMsg(source);
                }
                
                /**
                 * 数组生成
                 */
                @Override
                public BatchElbsMsg[] newArray(int size)
                {
                    return new BatchElbsMsg[size];
                }
            };
    
    /**
     * Returns the live list, so changes through it alter the batch.
     */
    public ArrayList<ELbsMsg> geteLbsMsgArrayList()
    {
        return eLbsMsgArrayList;
    }
    
    public void addElbsMsg(ELbsMsg eLbsMsg)
    {
        this.eLbsMsgArrayList.add(eLbsMsg);
    }
    
    public void rmvElbsMsg(ELbsMsg eLbsMsg)
    {
        // Uses equals and removes only the first matching item; nothing happens if there is no
        // match.
        this.eLbsMsgArrayList.remove(eLbsMsg);
    }
    
    public void clearElbsMsgs()
    {
        this.eLbsMsgArrayList.clear();
    }
    
    public void addElbsMsgs(List<ELbsMsg> eLbsMsgs)
    {
        // A null list makes addAll throw NullPointerException.
        this.eLbsMsgArrayList.addAll(eLbsMsgs);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        
        // Written after the superclass fields, so the parcel constructor's super(parcel) consumes
        // those fields first.
        dest.writeList(eLbsMsgArrayList);
    }
    
}
