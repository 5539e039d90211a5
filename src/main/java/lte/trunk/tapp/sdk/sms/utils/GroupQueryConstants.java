/*
 * Package-private strings naming content-provider authorities and path suffixes for group and
 * group-cluster queries, split into normal-mode and btrunc-mode sets. GroupMemQueryUtil and
 * BtruncGroupMemQueryUtil write the same group strings directly as their own field values rather
 * than reading them here, so changing a constant alone does not change their URIs.
 */
package lte.trunk.tapp.sdk.sms.utils;

public class GroupQueryConstants
{
    //groups query for normal mode
    static final String GROUP_AUTHORITY = "com.altania.egroups";

    static final String GROUPS_NORMAL_SUFFIX = "groups";

    static final String GROUPS_NORMAL_MEMBER_SUFFIX = "groupsmembers";

    //group cluster query for normal mode
    static final String GROUP_CLUSTER_AUTHORITY = "com.altania.ecluster";

    static final String GROUP_CLUSTER_SUFFIX = "ecluster";
    
    static final String GROUP_CLUSTER_SYNC_STATUS_AUTHORITY = "com.altania.ecluster.syncstatus";
    
    static final String GROUP_CLUSTER_SYNC_STATUS_SUFFIX = "syncstatus";
    
    static final String GROUP_CLUSTER_UPDATE_STATUS_AUTHORITY = "com.altania.ecluster.status";
    
    static final String GROUP_CLUSTER_UPDATE_STATUS_SUFFIX = "updatestatus";
    
    static final String GROUP_CLUSTER_MEMBER_SUFFIXE = "eclustermembers";
    
    //group query for btrunc mode
    static final String GROUPS_BTRUNC_SUFFIX = "btruncgroups";
    
    /**
     * Same value as the normal-mode member suffix, so both modes address one member path.
     */
    static final String GROUPS_BTRUNC_MEMBER_SUFFIX = "groupsmembers";

    //group cluster query for btrunc mode
    static final String GROUP_CLUSTER_BTRUNC_SUFFIX = "btruncecluster";
    
    /**
     * Same value as the normal-mode sync status authority; only the suffix differs between the
     * modes.
     */
    static final String GROUP_CLUSTER_BTRUNC_SYNC_STATUS_AUTHORITY = "com.altania.ecluster.syncstatus";
    
    static final String GROUP_CLUSTER_BTRUNC_SYSNC_STATUS_SUFFIX= "btruncsyncstatus";
    
    static final String GROUP_CLUSTER_BTRUNC_UPDATE_STATUS_AUTHORITY = "com.altania.ecluster.btrunc.status";
    
    static final String GROUP_CLUSTER_BTRUNC_UPDATE_STATUS_SUFFIX = "updatestatus";
    
    static final String GROUP_CLUSTER_MEMBER_BTRUNC_SUFFIX = "btrunceclustermembers";
}
