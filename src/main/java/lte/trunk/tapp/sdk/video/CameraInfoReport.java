/*
 * Carries one page of camera entries across a Parcel, together with total, current and offset
 * counters. Senders fill it through the setters, writeToParcel flattens it, and CREATOR rebuilds
 * it through the Parcel constructor, which delegates to readFromParcel.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable holder of a camera info list together with its total count, current count and offset.
 *
 */
public class CameraInfoReport implements Parcelable {
    /**
     * Replaced wholesale when the report is built from a Parcel.
     */
    private ArrayList<CameraInfo> mCameraInfoList = null;
    /**
     * The three counters hold -1 until a setter or readFromParcel assigns them.
     */
    private int mTotalCount = -1;
    private int mCurCount = -1;
    private int mOffset = -1;

    /**
     * The read order must mirror writeToParcel: total, current, offset, then the list. The
     * CameraInfo class loader lets the list's elements be rebuilt as CameraInfo.
     */
    public void readFromParcel(Parcel in) {
        this.mTotalCount = in.readInt();
        this.mCurCount = in.readInt();
        this.mOffset = in.readInt();
        this.mCameraInfoList = in.readArrayList(CameraInfo.class.getClassLoader());
    }

    public CameraInfoReport() {
        mCameraInfoList = new ArrayList<CameraInfo>();
    }

    public ArrayList<CameraInfo> getCameraInfoList() {
        return mCameraInfoList;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getCurCount() {
        return mCurCount;
    }

    public int getOffset() {
        return mOffset;
    }

    public void SetTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public void SetCurCount(int curCount) {
        mCurCount = curCount;
    }

    public void SetOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Appends copies of each entry without clearing earlier ones, so later edits to the caller's
     * objects do not reach this report; a null argument throws NullPointerException in the loop.
     */
    public void SetEcontactInfoList(ArrayList<CameraInfo> ecinfos) {
        for (CameraInfo src : ecinfos) {
            CameraInfo dest = new CameraInfo();
            dest.copyFromCameraInfo(src);
            mCameraInfoList.add(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTotalCount);
        out.writeInt(mCurCount);
        out.writeInt(mOffset);
        out.writeList(mCameraInfoList);
    }

    protected CameraInfoReport(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CameraInfoReport> CREATOR = new Creator<CameraInfoReport>() {
        @Override
        public CameraInfoReport createFromParcel(Parcel source) {
            return new CameraInfoReport(source);
        }

        @Override
        public CameraInfoReport[] newArray(int size) {
            return new CameraInfoReport[size];
        }
    };
}
