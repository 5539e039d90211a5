/*
 * Holds one membership of a group in a temporary cloud group: the cluster DN, the member group DN
 * and the group's sort flag. Equality and hashing use only groupDN. In a set, or when looked up in
 * a list, two entries for the same group therefore count as one even when their cluster DN or sort
 * flag differ.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 临时云组成员关系信息，包含云组DN和成员组DN
 */
public class ClusterMembersInfo
{

    // 临时云组DN
    private String clusterDN;

    // 临时云组成员组号码
    private String groupDN;

    // 临时云组成员组排序标识
    private Long groupSortFlag;

    public ClusterMembersInfo()
    {
        clusterDN = null;
        groupDN = null;
        groupSortFlag = 0L;
    }

    /**
     * Leaves clusterDN null; unlike the no-argument constructor, groupSortFlag takes whatever
     * value is passed, including null.
     */
    public ClusterMembersInfo(String groupDN, Long groupSortFlag)
    {
        super();
        this.groupDN = groupDN;
        this.groupSortFlag = groupSortFlag;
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
     * @return 返回groupDN
     */
    public String getGroupDN()
    {
        return groupDN;
    }

    /**
     * @param groupDN 设置 groupDN
     */
    public void setGroupDN(String groupDN)
    {
        this.groupDN = groupDN;
    }

    @Override
    public String toString()
    {
        return "ClusterDN:" + IoUtils.getConfusedText(clusterDN) + ", GroupDN:" + IoUtils.getConfusedText(groupDN)
                + " , groupSortFlag: " + IoUtils.getConfusedText(String.valueOf(groupSortFlag));
    }

    /**
     * @return 返回groupSortFlag
     */
    public Long getGroupSortFlag()
    {
        return groupSortFlag;
    }

    /**
     * @param groupSortFlag 设置 groupSortFlag
     */
    public void setGroupSortFlag(Long groupSortFlag)
    {
        this.groupSortFlag = groupSortFlag;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ClusterMembersInfo)
        {
            ClusterMembersInfo c = (ClusterMembersInfo) obj;
            if (null == this.groupDN)
            {
                return null == c.groupDN;
            }
            // Two null groupDNs compare equal; a null groupDN and a non-null one do not.
            return (this.groupDN.equals(c.groupDN));
        }
        // Reached only for objects of other types, where Object.equals compares identity and
        // therefore returns false.
        return super.equals(obj);// 不是云组成员信息类，则按照默认处理
    }

    @Override
    public int hashCode()
    {
        int tempHash = 0;
        if (null != groupDN)
        {
            tempHash = groupDN.hashCode();
        }
        // A null groupDN hashes to 0; otherwise the hash is groupDN.hashCode() times 31, which
        // stays consistent with equals because both depend on groupDN alone.
        return tempHash * 31;
    }

}
