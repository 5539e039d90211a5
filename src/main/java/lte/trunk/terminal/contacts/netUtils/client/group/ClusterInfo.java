/*
 * Holds one temporary cloud group. ClusterInfoParser fills its DN, name, modification id and sort
 * flag. The current group, current cluster id and implicit flag are not set by that parser and
 * keep their constructor defaults until a caller sets them.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 此类为临时云组，包含临时云组的DN、名字和修改版本号
 */
public class ClusterInfo
{

    // 临时云组DN

    private String clusterDN = null;

    // 临时云组名称
    private String clusterName = null;

    // 当前群组号码
    private String currentGroup;

    // 当前云组ID
    private int currentEcluster;

    // 当前版本号
    private long modfiyId;

    // 是否隐式建组
    private boolean isImplicit;

    // 对应群组的排序标识
    private Long sortFlag = 0L;

    /**
     * @return 返回currentGroup
     */
    public String getCurrentGroup()
    {
        return currentGroup;
    }

    /**
     * @param currentGroup 设置 currentGroup
     */
    public void setCurrentGroup(String currentGroup)
    {
        this.currentGroup = currentGroup;
    }

    /**
     * @return 返回currentEcluster
     */
    public int getCurrentEcluster()
    {
        return currentEcluster;
    }

    /**
     * @param currentEcluster 设置 currentEcluster
     */
    public void setCurrentEcluster(int currentEcluster)
    {
        this.currentEcluster = currentEcluster;
    }

    /**
     * Defaults are not implicit, an empty current group and cluster id 0; the DN and name stay
     * null, and modfiyId and sortFlag stay 0 until they are set.
     */
    public ClusterInfo()
    {
        this.setImplicit(false);
        this.currentGroup = "";
        this.currentEcluster = 0;
    }

    /**
     * @return 返回clusterDN
     */
    public String getClusterDN()
    {
        return clusterDN;
    }

    /**
     * @param clusterDN 设置 clusterDN
     */
    public void setClusterDN(String clusterDN)
    {
        this.clusterDN = clusterDN;
    }

    /**
     * @return 返回clusterName
     */
    public String getClusterName()
    {
        return clusterName;
    }

    /**
     * @param clusterName 设置 clusterName
     */
    public void setClusterName(String clusterName)
    {
        this.clusterName = clusterName;
    }

    /**
     * @return 返回modfiyId
     */
    public long getModfiyId()
    {
        return modfiyId;
    }

    /**
     * @param modfiyId 设置 modfiyId
     */
    public void setModfiyId(long modfiyId)
    {
        this.modfiyId = modfiyId;
    }

    @Override
    public String toString()
    {
        // Every field except modfiyId and isImplicit passes through IoUtils.getConfusedText.
        // Numbers are first converted with String.valueOf, so a null currentGroup is passed as the
        // text null.
        return "ClusterDN:" + IoUtils.getConfusedText(clusterDN) + " , ClusterName:"
                + IoUtils.getConfusedText(clusterName) + " , modfiyId: " + modfiyId + " , isImplicit: " + isImplicit
                + " , sortFlag: " + IoUtils.getConfusedText(String.valueOf(sortFlag)) + " , currentEcluster: "
                + IoUtils.getConfusedText(String.valueOf(currentEcluster)) + " , currentGroup: "
                + IoUtils.getConfusedText(String.valueOf(currentGroup));
    }

    /**
     * @return 返回isImplicit
     */
    public boolean isImplicit()
    {
        return isImplicit;
    }

    /**
     * @param isImplicit 设置 isImplicit
     */
    public void setImplicit(boolean isImplicit)
    {
        this.isImplicit = isImplicit;
    }

    /**
     * Boxed Long: it starts at 0, but setSortFlag accepts null, so callers that unbox it must
     * check for null first.
     */
    public Long getSortFlag()
    {
        return sortFlag;
    }

    public void setSortFlag(Long sortFlag)
    {
        this.sortFlag = sortFlag;
    }

}
