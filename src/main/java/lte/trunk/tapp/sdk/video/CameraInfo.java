package lte.trunk.tapp.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera information object for all camera servers. <br>
 *
 */
public class CameraInfo implements Parcelable {
    /**
     * All four fields may be null; Parcel.writeString and readString carry null through unchanged.
     */
    private String mCameraDn = null;
    private String mCameraName = null;
    private String mDepartment = null;
    private String mPTZControl = null;

    /**
     * Leaves every field null.
     */
    public CameraInfo() {
    }

    /**
     * Constructor with all fields.
     *
     * @param dn         dn for camera.
     * @param name       name for camera.
     * @param depart     camera department info.
     * @param controller PTZ control type.
     */
    public CameraInfo(String dn, String name, String depart, String controller) {
        mCameraDn = dn;
        mCameraName = name;
        mDepartment = depart;
        mPTZControl = controller;
    }

    /**
     * Set dn info for camera.
     *
     * @param dn dn value
     */
    public void setCameraDn(String dn) {
        mCameraDn = dn;
    }

    /**
     * Obtain dn for camera.
     *
     * @return dn info.
     */
    public String getCameraDn() {
        return mCameraDn;
    }

    /**
     * Set name for camera.
     *
     * @param name name value.
     */
    public void setCameraName(String name) {
        mCameraName = name;
    }

    /**
     * Obtain name for camera.
     *
     * @return name info.
     */
    public String getCameraName() {
        return mCameraName;
    }

    /**
     * set PTZ type for camera.
     *
     * @param type PTZControl value
     */
    public void setPTZControl(String type) {
        mPTZControl = type;
    }

    /**
     * Obtain PTZ type for camera.
     *
     * @return PTZControl type
     */
    public String getPTZControl() {
        return mPTZControl;
    }

    /**
     * Set camera department.
     *
     * @param department camera department info.
     */
    public void setDepartment(String department) {
        mDepartment = department;
    }

    /**
     * Obtain camera department info.
     *
     * @return camera department.
     */
    public String getDepartment() {
        return mDepartment;
    }

    /**
     * Copy all fields of one CameraInfo object.
     *
     * @param src Input CameraInfo object.
     */
    public void copyFromCameraInfo(CameraInfo src) {
        // Copies all four fields from src, which must not be null. Strings are immutable, so later
        // changes to src cannot reach this copy.
        setCameraDn(src.getCameraDn());
        setCameraName(src.getCameraName());
        setPTZControl(src.getPTZControl());
        setDepartment(src.getDepartment());
    }

    /**
     * toString function for CameraInfo
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Equality uses only dn and name; department and PTZ control are ignored, so entries that
     * differ only there are equal. A null field equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CameraInfo))
            return false;
        CameraInfo that = (CameraInfo) o;
        if (mCameraDn != null ? !mCameraDn.equals(that.mCameraDn) : that.mCameraDn != null)
            return false;
        return mCameraName != null ? mCameraName.equals(that.mCameraName) : that.mCameraName == null;
    }

    /**
     * Must hash exactly the fields equals compares. Example: dn null and name "A" give 31 * 0 + 65
     * = 65.
     */
    @Override
    public int hashCode() {
        int result = mCameraDn != null ? mCameraDn.hashCode() : 0;
        result = 31 * result + (mCameraName != null ? mCameraName.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is dn, name, department, PTZ. It must match the Parcel constructor. All fields
     * are strings, so a mismatch silently swaps values instead of failing.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCameraDn);
        out.writeString(mCameraName);
        out.writeString(mDepartment);
        out.writeString(mPTZControl);
    }

    protected CameraInfo(Parcel in) {
        this.mCameraDn = in.readString();
        this.mCameraName = in.readString();
        this.mDepartment = in.readString();
        this.mPTZControl = in.readString();
    }

    /**
     * Parcel finds CREATOR by reflection, so it must stay public, static and named CREATOR.
     */
    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel source) {
            return new CameraInfo(source);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
