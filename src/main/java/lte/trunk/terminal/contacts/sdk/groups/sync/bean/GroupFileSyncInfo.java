/*
 * Bundles four independent lists behind plain getters and setters; each list is stored and
 * returned by reference, so a caller that changes a returned list changes the one held here, and
 * any list is null until set.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync.bean;

import java.util.List;

/**
 * the whole group file: groups, group properties, clusters and cluster members
 */
public class GroupFileSyncInfo {
    /**
     * Nothing links these lists to each other: no check that a member entry's cluster appears in
     * clusters, or that a property belongs to a listed group.
     */
    private List<GroupInfo> groups;
    private List<GroupPropertyInfo> groupPropertys;
    private List<ClusterInfo> clusters;
    private List<ClusterMembers> clusterMembers;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public List<GroupPropertyInfo> getGroupPropertys() {
        return groupPropertys;
    }

    public void setGroupPropertys(List<GroupPropertyInfo> groupPropertys) {
        this.groupPropertys = groupPropertys;
    }

    public List<ClusterInfo> getClusters() {
        return clusters;
    }

    public void setClusters(List<ClusterInfo> clusters) {
        this.clusters = clusters;
    }

    public List<ClusterMembers> getClusterMembers() {
        return clusterMembers;
    }

    public void setClusterMembers(List<ClusterMembers> clusterMembers) {
        this.clusterMembers = clusterMembers;
    }
}
