/*
 * Mutable holder for one cluster member record, linking groupDn and clusterDn to an eclusterId,
 * with plain getters and setters and no checks.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync.bean;

/**
 * group members info
 *
 */
public class ClusterMembers {
    private Integer id;
    private Integer eclusterId;
    private String groupDn;
    private String clusterDn;
    private String eclusterMemberSortFlag;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEclusterId() {
        return eclusterId;
    }

    /**
     * Set independently of clusterDn; nothing here keeps the two consistent, and either may be
     * null.
     */
    public void setEclusterId(Integer eclusterId) {
        this.eclusterId = eclusterId;
    }

    public String getGroupDn() {
        return groupDn;
    }

    public void setGroupDn(String groupDn) {
        this.groupDn = groupDn;
    }

    public String getClusterDn() {
        return clusterDn;
    }

    public void setClusterDn(String clusterDn) {
        this.clusterDn = clusterDn;
    }

    public String getEclusterMemberSortFlag() {
        return eclusterMemberSortFlag;
    }

    public void setEclusterMemberSortFlag(String eclusterMemberSortFlag) {
        this.eclusterMemberSortFlag = eclusterMemberSortFlag;
    }
}
