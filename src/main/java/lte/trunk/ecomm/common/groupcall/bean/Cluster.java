package lte.trunk.ecomm.common.groupcall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lte.trunk.ecomm.common.utils.SecurityUtils;

/**
 * Parcelable bean. A Parcel carries no field names, so writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order.
 */
public class Cluster implements Parcelable {
    //the cluster name;
    private String mClusterName;
    //the cluster num;
    private String mClusterNum;
    //the group num of this cluster;
    private String mCurrentGroup;
    //the group linked to cluster;
    private List<String> mClusterGroups;

    //whehter the cluster is on the current controller, default is true;
    private boolean mIsCurrentCluster = true;

    //the mark cluster status no any visible group, default is true;
    private boolean mIsAllInvisiableGroups = true;


    /**
     * A new Cluster starts with both flags true, and with the strings and the group list null.
     */
    public Cluster() {
    }

    /**
     * Reads in the order writeToParcel writes: name, number, current group, group list, then the
     * two flag bytes. A new field must be added at the same position in both methods.
     */
    protected Cluster(Parcel in) {
        mClusterName = in.readString();
        mClusterNum = in.readString();
        mCurrentGroup = in.readString();
        // Returns null when a null list was written, so mClusterGroups can come back null.
        mClusterGroups = in.createStringArrayList();
        // Each boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads as
        // true.
        mIsCurrentCluster = in.readByte() != 0;
        mIsAllInvisiableGroups = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<Cluster> CREATOR = new Creator<Cluster>() {
        @Override
        public Cluster createFromParcel(Parcel in) {
            return new Cluster(in);
        }

        @Override
        public Cluster[] newArray(int size) {
            return new Cluster[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClusterName);
        dest.writeString(mClusterNum);
        dest.writeString(mCurrentGroup);
        dest.writeStringList(mClusterGroups);
        dest.writeByte((byte)(mIsCurrentCluster ? 1 : 0));
        dest.writeByte((byte)(mIsAllInvisiableGroups ? 1 : 0));
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Set the cluster name.
     *
     * @param clusterName
     *            : The cluster name.
     */
    public void setClusterName(String clusterName) {
        mClusterName = clusterName;
    }

    /**
     * get cluster name.
     *
     * @return the cluster name.
     */
    public String getClusterName() {
        return mClusterName;
    }

    /**
     * Set cluster num.
     *
     * @param num
     *            : the cluster num.
     */
    public void setClusterNum(String num) {
        mClusterNum = num;
    }

    /**
     * Get the cluster num.
     *
     * @return cluster num.
     */
    public String getClusterNum() {
        return mClusterNum;
    }

    /**
     * To set the single group num for a cluster.
     *
     * @param groupnum
     *            : the group num in the cluster.
     */
    public void setCurrentGroup(String groupnum) {
        mCurrentGroup = groupnum;
    }

    /**
     * Get the group number of this cluster.
     *
     * @return the group number
     */
    public String getCurrentGroup() {
        return mCurrentGroup;
    }

    /**
     * Set current cluster or not.
     *
     * @param isCurrentCluster
     *            : true -> current, or false.
     */
    public void setIsCurrentCluster(boolean isCurrentCluster) {
        mIsCurrentCluster = isCurrentCluster;
    }

    /**
     * Check if the cluster on current network or not.
     *
     * @return true : current cluster, or false.
     */
    public boolean isCurrentCluster() {
        return mIsCurrentCluster;
    }

    /**
     * Set groups in the cluster.
     *
     * @param list
     *            : groups.
     */
    public void setClusterGroups(List<String> list) {
        // Keeps the given list itself, not a copy.
        mClusterGroups = list;
    }

    /**
     * Get groups in the cluster.
     *
     * @return the groups.
     */
    public List<String> getClusterGroups() {
        // Returns the stored list itself, so changes made through it alter this Cluster.
        return mClusterGroups;
    }

    /**
     * set if all groups in cluster is not visiable.
     *
     * @param status
     *            : true if all groups are not visiable.
     */
    public void setIsAllInvisiableGroups(boolean status) {
        mIsAllInvisiableGroups = status;
    }

    /**
     * if all groups in cluster is not visiable.
     *
     * return false : visiable.
     */
    public boolean isAllInvisiableGroups() {
        return mIsAllInvisiableGroups;
    }

    /**
     * The text fields are passed through SecurityUtils.toSafeText. The flags are printed as they
     * are.
     */
    @Override
    public String toString() {
        return "Cluster{" +
                "mClusterName='" + SecurityUtils.toSafeText(mClusterName) + '\'' +
                ", mClusterNum='" + SecurityUtils.toSafeText(mClusterNum) + '\'' +
                ", mCurrentGroup='" + SecurityUtils.toSafeText(mCurrentGroup) + '\'' +
                ", mClusterGroups=" + SecurityUtils.toSafeText(mClusterGroups.toString()) +
                ", mIsCurrentCluster=" + mIsCurrentCluster +
                ", mIsAllInvisiableGroups=" + mIsAllInvisiableGroups +
                '}';
    }
}
