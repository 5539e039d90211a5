package lte.trunk.tapp.sdk.dc.contacts;

public class GroupConstants {

    //非集群模式的表名称后缀
    final static String GROUPS_NORMAL_SUFFIX = "groups";
    //非集群模式的成员表名称后缀
    final static String GROUPS_NORMAL_MEMBER_SUFFIX = "groupsmembers";
    //btrunc非集群模式表名称后缀
    final static String GROUPS_BTRUNC_SUFFIX = "btruncgroups";
    //btrunc非集群模式成员表名称后缀
    final static String GROUPS_BTRUNC_MEMBER_SUFFIX = "groupsmembers";
    
    //集群模式更新状态表后缀
    final static String GROUP_CLUSTER_UPDATE_STATUS_SUFFIX = "updatestatus";

    //集群模式更更新状态表权限前缀
    final static String GROUP_CLUSTER_UPDATE_STATUS_AUTHORITY = "com.altania.ecluster.status";

    //集群模式更同步状态表后缀
    final static String GROUP_CLUSTER_SYNC_STATUS_SUFFIX = "syncstatus";

    //btrunc系统内部模式更新状态表后缀
    final static String GROUP_CLUSTER_BTRUNC_UPDATE_STATUS_SUFFIX = "updatestatus";

    //btrunc内部系统更新状态表权限前缀
    final static String GROUP_CLUSTER_BTRUNC_UPDATE_STATUS_AUTHORITY = "com.altania.ecluster.btrunc.status";

    //btrunc系统表同步状态后缀
    final static String GROUP_CLUSTER_BTRUNC_SYSNC_STATUS_SUFFIX = "btruncsyncstatus";

    //集群模式同步状态表权限前缀
    final static String GROUP_CLUSTER_SYNC_STATUS_AUTHORITY = "com.altania.ecluster.syncstatus";
    
    //nbi模式数据根目录
    final static String GROUP_CLUSTER_BTRUNC_SUFFIX = "btruncecluster";

    //集群模式数据根目录
    final static String GROUP_CLUSTER_SUFFIX = "ecluster";
    
    //nbi模式的成员表名称后缀
    final static String GROUP_CLUSTER_MEMBER_BTRUNC_SUFFIX = "btrunceclustermembers";
    
    //集群模式的成员表名称后缀
    final static String GROUP_CLUSTER_MEMBER_SUFFIXE = "eclustermembers";
    
    //数据库名称
    final static String GROUP_AUTHORITY = "com.altania.egroups";
    /**
     * Same value as GroupDataManager.Authorities_BTRUNC, which is what that class uses with the
     * btruncecluster suffix.
     */
    final static String GROUP_CLUSTER_AUTHORITY = "com.altania.ecluster";
}
