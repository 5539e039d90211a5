/*
 * Extends the camera tree node with a camera name, DN, PTZ flag, reserved text and status for leaf
 * nodes, and makes these nodes parcelable and copyable. writeToParcel appends the five camera
 * fields after the base node's fields, and the Parcel constructor reads them back in the same
 * order, so the two must change together. deepCopy builds a fresh node through the setters instead
 * of sharing the source object.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 摄像头节点信息；终端节点，即没有下级节点的摄像头节点
 */
public class MonitorCameraEndNode extends MonitorCameraNode {

    /**
     * Rebuilds parcels as MonitorCameraEndNode, so the camera fields that writeToParcel appended
     * are read back.
     */
    public static final Parcelable.Creator<MonitorCameraEndNode> CREATOR = new Parcelable.Creator<MonitorCameraEndNode>() {

        public MonitorCameraEndNode createFromParcel(Parcel in) {

            return new MonitorCameraEndNode(in);
        }

        public MonitorCameraEndNode[] newArray(int size) {

            return new MonitorCameraEndNode[size];
        }
    };

    // 摄像头名称
    private String mCameraName;

    // 摄像头DN
    private String mCameraDN;

    // 是否支持全向摄像头控制
    private String mPTZControl;

    // 预留字段
    private String mReserved;

    // 摄像头节点状态
    private int mStatus = 0;

    public MonitorCameraEndNode() {
    }

    /**
     * super(in) must run first because the base fields precede the camera fields in the parcel.
     */
    protected MonitorCameraEndNode(Parcel in) {

        super(in);
        setCameraName(in.readString());
        setCameraDN(in.readString());
        setPTZControl(in.readString());
        setReserved(in.readString());
        setStatus(in.readInt());
    }

    public String getCameraName() {

        return mCameraName;
    }

    public void setCameraName(String cameraName) {

        mCameraName = cameraName;
    }

    public String getCameraDN() {

        return mCameraDN;
    }

    public void setCameraDN(String cameraDN) {

        mCameraDN = cameraDN;
    }

    public String getPTZControl() {

        return mPTZControl;
    }

    public void setPTZControl(String ptzControl) {

        mPTZControl = ptzControl;
    }

    public String getReserved() {

        return mReserved;
    }

    public void setReserved(String reserved) {

        mReserved = reserved;
    }

    public int getStatus() {

        return mStatus;
    }

    public void setStatus(int status) {

        mStatus = status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {

        // The base fields go first, matching the read order in the Parcel constructor.
        super.writeToParcel(parcel, flag);
        parcel.writeString(getCameraName());
        parcel.writeString(getCameraDN());
        parcel.writeString(getPTZControl());
        parcel.writeString(getReserved());
        parcel.writeInt(getStatus());
    }

    /**
     * 对摄像头节点进行深拷贝
     * @param src 原始节点
     * @return 原始节点的拷贝
     */
    public static MonitorCameraEndNode deepCopy(MonitorCameraEndNode src) {

        // A null source gives a null copy.
        if (null == src) {
            return null;
        }

        // Sets six base node fields and five camera fields one by one; a field added to either
        // class is left out of the copy unless it is also added here.
        MonitorCameraEndNode node = new MonitorCameraEndNode();
        node.setNodeId(src.getNodeId());
        node.setParentNodeId(src.getParentNodeId());
        node.setNodeName(src.getNodeName());
        node.setNodeType(src.getNodeType());
        node.setNextSectionStartId(src.getNextSectionStartId());
        node.setSubNodeCount(src.getSubNodeCount());
        node.setCameraName(src.getCameraName());
        node.setCameraDN(src.getCameraDN());
        node.setPTZControl(src.getPTZControl());
        node.setReserved(src.getReserved());
        node.setStatus(src.getStatus());

        return node;
    }
}
