package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提供返回组信息的接口
 * 
 */
public interface GroupInfoDbInterface
{
    /**
     * 将通过组变更通知获取到的动态组成员列表信息添加到动态组成员数据库表
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param groupMemberChangedMessage
     *            动态组成员变化信息
     * @return 提交成功标志
     */
    public boolean addMemberListToDb(ContentResolver contentResolver, DynamicGroupMembers groupMemberChangedMessage);
    
    /**
     * 将通过组变更通知删除的动态组成员列表信息从数据库删除
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param groupMemberChangedMessage
     *            动态组成员变化信息
     * @return 提交成功标志
     */
    public boolean deleteMemberListFromDb(ContentResolver contentResolver,
            DynamicGroupMembers groupMemberChangedMessage);
    
    /**
     * 通过组DN查询该组是否存在
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param groupDnList
     *            组的DN列表
     * @param groupVersionList
     *            组的版本号列表
     * @return 是否存在的标志
     */
    public abstract boolean getHasMemberGrpDNandMemberVersion(ContentResolver contentResolver,
            ArrayList<String> groupDnList, ArrayList<Integer> groupVersionList);
    
    /**
     * 通过组DN查询动态组成员及组名，如果对应的组成员数据不存在，就创建新的成员信息，然后更新版本信息 如果对应的组成员数据存在，但成员列表版本号为空，
     * 就更新组成员信息，同时将成员列表版本号设置为当前版本号
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param groupDn
     *            组的DN
     * @param groupNewName
     *            新组名称
     * @param groupMemberList
     *            动态组成员列表
     */
    public boolean saveGroupAndMemberListToDb(ContentResolver contentResolver, String groupDn, String groupNewName,
            DynamicGroupMembers groupMemberList);
    
    /**
     * 通过组DN删除该组组信息和成员列表信息
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param groupDn
     *            组的DN
     */
    public boolean deleteGroupAndMemberListFromDb(ContentResolver contentResolver, String groupDn);
    
    /**
     * 保存取得的组基本信息列表
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param set
     *            组基本信息列表
     */
    public abstract boolean saveGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> set);
    
    /**
     * 保存取得的组基本信息及增量组信息
     * 
     * @param set
     *            组基本信息列表
     * @param incrementSet
     *            增量组信息列表
     */
    public boolean saveIncrementGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> set, ArrayList<GroupBasicInfo> incrementSet);
    
    /**
     * 保存伴随POC重登录取得的组信息
     * 
     * @param set
     *            组基本信息列表
     * @param incrementSet
     *            增量组信息列表
     */
    public boolean saveBtruncPocIncrementGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> set, ArrayList<GroupBasicInfo> incrementSet);
    
    /**
     * 保存取得的完整组成员列表
     * 
     * @param groupMembersSet
     *            组成员列表
     * @param updateAllLevelGmeTag
     */
    public boolean saveGroupMemberListToDb(ContentResolver contentResolver,
            ArrayList<GroupMembersInfo> groupMembersSet, boolean updateAllLevelGmeTag);
    
    /**
     * 保存取得的增量组成员列表
     * 
     * @param groupMembersSet
     *            组成员列表
     */
    public boolean saveGroupMemberListIncrementToDb(ContentResolver contentResolver,
            ArrayList<GroupMembersInfo> groupMembersSet);
    
    /**
     * 通过组DN查询动态组成员是否存在，以判断是取组的完整信息还是增量信息
     * 
     * @param contentResolver
     *            数据库连接对象
     * @param grpDnList
     *            组的DN列表
     * @param grpVerList
     *            组的版本号列表
     * @param opTypeList
     * @return 是否存在的标志
     */
    public boolean getHasMemberGrpDNandMemberVersion(ContentResolver contentResolver,
            ArrayList<String> grpDnList, ArrayList<Integer> grpVerList, ArrayList<String> opTypeList);
    
    /**
     * 查询用户组的选择签约状态
     * 
     * @param contentResolver
     * @return
     */
    public boolean getScanSwitchFromDb(ContentResolver contentResolver);
    
    /**
     * 保存用户组的选择签约状态
     * 
     * @param contentResolver
     * @param GroupDN
     *            : 用户组的DN
     */
    public boolean saveScanGroupSwitchToDb(ContentResolver contentResolver, String GroupDN);
    
    /**
     * 批量保存用户组的GMEtag
     * 
     * @param contentResolver
     * @param groupDnList
     *            : 组DN
     * @param gmEtagList
     *            : 组gmeTag
     */
    public boolean saveGroupMemberGmetagsToDb(ContentResolver contentResolver,
            ArrayList<String> groupDnList, ArrayList<String> gmEtagList);
    
    /**
     * 将OP展开到组内各个成员
     * 
     * @param contentResolver
     * @param groupDnList
     * @param opIdList
     * @return
     */
    public boolean saveGroupMemberOPIdToDb(ContentResolver contentResolver,
            ArrayList<String> groupDnList, ArrayList<Integer> opIdList);
    
    /**
     * 将增量下来的以及未加载入界面的组添加/删除update
     * 
     * @param contentResolver
     * @param groupList
     *            更新的组地址
     * @param etagList
     */
    public boolean saveGroupGMEtagVersionsToDb(ContentResolver contentResolver,
            ArrayList<String> groupList, ArrayList<String> etagList);
    
    /**
     * 获取用户组的选择签约功能
     * 
     * @param contentResolver
     * @param listAppIdAndVersion
     */
    public int getScanGroupListFromDb(ContentResolver contentResolver,
            ArrayList<Integer> listAppIdAndVersion);
    
    /**
     * 获取本地签约组的dns
     * 
     * @param contentResolver
     */
    public ArrayList<String> getGrpdnFromDb(ContentResolver contentResolver);
    
    /**
     * Get the community grp dns
     * 
     * @param contentResolver
     * @return
     */
    public ArrayList<String> getScanGrpdnFromDb(ContentResolver contentResolver);
    
    /**
     * 保存扫描签约组的dns
     * 
     * @param contentResolver
     * @param listOfGroupsName
     */
    public void saveScanGroupListToDb(ContentResolver contentResolver,
            ArrayList<String> listOfGroupsName);
    
    /**
     * 更新扫描签约的状态
     */
    public void updateScanGroupSwitchToDb(ContentResolver contentResolver);
    
    /**
     * 获取扫描签约的脏数据
     */
    public boolean getScanGroupDirtyFlagFromDb(ContentResolver contentResolver);
    
    /**
     * 保存组的最新属性
     * 
     * @param contentResolver
     * @param listGroupsDetailInfo
     * @param updateFlagList
     */
    public void saveGroupDetailInfoToDb(ContentResolver contentResolver,
            ArrayList<GroupDetailInfo> listGroupsDetailInfo, ArrayList<Integer> updateFlagList);
    
    /**
     * get the group detail info update flag from DB
     * 
     * @param contentResolver
     * @return
     */
    public ArrayList<Integer> getGrpDetailInfoUpdateFlagsFromDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> listGroupBasicInfo);
    
    /**
     * get the group member update flag from DB
     * 
     * @param contentResolver
     * @return
     */
    public ArrayList<Integer> getGrpMemberUpdateFlagsFromDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> listGroupBasicInfo);
    
    /**
     * get the information of account has scan permission or not
     * 
     * @param contentResolver
     * @return
     */
    public boolean getServerCapForScanSwitchFromDb(ContentResolver contentResolver);
    
    /**
     * 获取所有权限组的group dn
     * 
     * @param contentResolver
     * @return
     */
    public ArrayList<String> getHasMemberGrpDnList(ContentResolver contentResolver);
    
    /**
     * get current selected Cluster and Group DN
     * 
     * @param contentResolver
     * @return
     */
    public HashMap<String, String> getCurrentClusterAndGroup(ContentResolver contentResolver);
    
    /**
     * set current selected Cluster and Group DN
     * 
     * @param contentResolver
     */
    public void setCurrentClusterAndGroup(ContentResolver contentResolver, String clusterDN,
            String grpDn);
    
    /**
     * 更新Cluster到新的Cluster列表
     * 
     * @param contentResolver
     */
    public void insertDefaultEClusterWithoutCurGrp(ContentResolver contentResolver);
    
    /**
     * This returns a long, while insertDefaultEClusterWithoutCurGrp returns nothing.
     */
    public long insertDefaultECluster(ContentResolver contentResolver);
    
    /**
     * 将已访问其终端侧没有的组和默认Cluster相关联
     * 
     * @param contentResolver
     * @param addedGroupDnList
     * @return
     */
    public boolean insertGroupToDefaultCluster(ContentResolver contentResolver,
            ArrayList<String> addedGroupDnList);
    
    /**
     * 更新组的成员版本号和gmetag为空
     * 
     * @param contentResolver
     * @return
     */
    public boolean resetGroupMemberVersionAndEtagVerionToDb(ContentResolver contentResolver,
            String groupDn);
    
    /**
     * groupDn selects the group whose name is written. The boolean reports the result, as with the
     * other writers here.
     */
    public boolean updateGroupNameToDb(ContentResolver contentResolver, String groupDn,
            String groupName);
    
    /**
     * The Btrunc counterpart, getBtruncGroupDnListExistInClusterMemberDb, is described as
     * returning the DNs that have member lists.
     */
    public ArrayList<String> getGroupDnListExistInClusterMemberDb(ContentResolver contentResolver);
    
    /**
     * Each group's ban-scan-edit flag is filled by GroupListParser from ExtendInfo.
     */
    public ArrayList<String> getBanScanEditGroupList(ContentResolver contentResolver);
    
    /** 广播Cluster **/
    
    /**
     * 设置组跳转目标
     * 
     * @param groupDN
     * @param btruncGroupName
     */
    void setBtruncCurrentClusterAndGroup(ContentResolver contentResolver, String groupDN,
            String btruncGroupName);
    
    /**
     * 取得组跳转目标
     * 
     * @param contentResolver
     * @return
     */
    public HashMap<String, String> getBtruncCurrentClusterAndGroup(
            ContentResolver contentResolver);
    
    /**
     * 将其他Cluster下的但不在btrunc表里的组添加到btrunc表中并建立关联
     */
    public boolean insertGroupToBtruncDefaultCluster(ContentResolver contentResolver,
            ArrayList<String> grpDnList);
    
    /**
     * This is the Btrunc-named counterpart of insertDefaultEClusterWithoutCurGrp, with the same
     * single argument.
     */
    public void insertBtruncDefaultEClusterWithoutCurGrp(ContentResolver contentResolver);
    
    /**
     * This is the Btrunc-named counterpart of insertDefaultECluster and also returns a long.
     */
    public long insertBtruncDefaultECluster(ContentResolver contentResolver);
    
    /**
     * This is a yes/no check with no group argument, like isNeedtoMvGrpInfo.
     */
    public boolean isNeedMvCurGrpToBtruncDbInfo(ContentResolver contentResolver);
    
    /**
     * This is paired with getEclusterUpdateStatus. The status is a plain int whose values are not
     * defined in this interface.
     */
    public void setEclusterUpdateStatus(ContentResolver contentResolver, int status);
    
    public int getEclusterUpdateStatus(ContentResolver contentResolver);
    
    public boolean isNeedtoMvGrpInfo(ContentResolver contentResolver);
    
    /**
     * This is the Btrunc counterpart of setEclusterUpdateStatus, paired with
     * getBtruncEclusterUpdateStatus.
     */
    public void setBtruncEclusterUpdateStatus(ContentResolver contentResolver, int status);
    
    public int getBtruncEclusterUpdateStatus(ContentResolver contentResolver);
    
    /**
     * GroupListParser sets the implicit-group flag from bit 0 of ExtendInfo.
     */
    public void processImplicitBtruncECluster(ContentResolver contentResolver);
    
    /**
     * This is the non-Btrunc counterpart of processImplicitBtruncECluster. It returns nothing, so
     * the caller gets no success flag.
     */
    public void processImplicitECluster(ContentResolver contentResolver);
    
    /**
     * This returns nothing, so a failed move is not reported to the caller.
     */
    public void moveGroupInfoToECluster(ContentResolver contentResolver);
    
    /**
     * 保存组基本信息到btrunc表
     * 
     * @param infoList
     */
    public boolean saveBtruncGroupBasicInfoListToDb(ContentResolver contentResolver,
            ArrayList<GroupBasicInfo> infoList);
    
    /**
     * 更新组detail信息到Btrunc表
     * 
     * @param infoList
     * @param updateFlagList
     */
    public void saveBtruncGroupDetailInfoToDb(ContentResolver contentResolver,
            ArrayList<GroupDetailInfo> infoList, ArrayList<Integer> updateFlagList);
    
    /**
     * 保存取得的完整成员列表到btrunc表
     * 
     * @param bTruncGroupMemberList
     * @return
     */
    public boolean saveBtruncClusterMembersListToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> bTruncGroupMemberList);
    
    /**
     * 从数据库获取groupdn列表
     * 
     * @return
     */
    public ArrayList<String> getBtruncGrpdnFromDb(ContentResolver contentResolver);
    
    /**
     * This is the Btrunc-named counterpart of getScanGrpdnFromDb.
     */
    public ArrayList<String> getBtruncScanGrpdnFromDb(ContentResolver contentResolver);
    
    /**
     * 获取有成员列表的grpdn列表
     * 
     * @return
     */
    public ArrayList<String> getBtruncGroupDnListExistInClusterMemberDb(
            ContentResolver contentResolver);
    
    /**
     * 根据groupdn查询btrunc表激活标志，成员列表版本号等信息
     * 
     * @return
     */
    public GroupBasicInfo getGroupDetailInfoUpdateFlagFromDb(ContentResolver contentResolver,
            String groupDN);
    
    /**
     * This returns an int flag for one DN. getGroupDetailInfoUpdateFlagFromDb instead returns a
     * whole GroupBasicInfo.
     */
    public int getGroupMemberListUpdateFlagFromDb(ContentResolver contentResolver,
            String groupDN);
    
    /**
     * The group property comes back as a String keyed by DN.
     */
    public String getGroupPropertyFromDb(ContentResolver contentResolver, String groupDN);
    
    /**
     * This is the Btrunc-named counterpart of resetGroupMemberVersionAndEtagVerionToDb, taking a
     * single DN.
     */
    public boolean resetBtruncGroupMemberVersionAndEtagVerionToDb(
            ContentResolver contentResolver, String groupDN);
    
    /**
     * This maps a DN to an int id. The signature fixes no value for an unknown DN.
     */
    public int getGroupIdByGroupDn(ContentResolver contentResolver, String groupDN);
    
    /**
     * This takes no DN, so it is not limited to one group, unlike deleteGroupMembersInDb. It
     * returns an int rather than a flag.
     */
    public int clearGroupMembers(ContentResolver contentResolver);
    
    /**
     * 保存取得的组分簇信息到数据库
     * 
     * @param clusterInfoList
     * @return
     */
    public boolean saveClusterInfoListToDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList);
    
    /**
     * This takes the same list type as saveClusterInfoListToDb, under the Btrunc name.
     */
    public boolean saveBtruncClusterInfoListToDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList);
    
    /**
     * 保存取得的完整成员列表
     * 
     * @param clusterMembersList
     * @return
     */
    public boolean saveClusterMembersListToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersList);
    
    /**
     * This takes the same list as saveClusterMembersListToDb, whose comment describes a complete
     * list. This one is named as an add.
     */
    public boolean addClusterMembersListToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersList);
    
    /**
     * 获取所有cluster dn的列表
     * 
     * @param contentResolver
     * @return
     */
    public ArrayList<String> getClusterDnListFromDb(ContentResolver contentResolver);
    
    /**
     * This is the Btrunc-named counterpart of getClusterDnListFromDb.
     */
    public ArrayList<String> getBtruncClusterDnListFromDb(ContentResolver contentResolver);
    
    /**
     * 删除Cluster表中的指定记录
     * 
     * @param contentResolver
     * @param deletedBTruncDnList
     * @return
     */
    public boolean deleteClusterFromDb(ContentResolver contentResolver,
            ArrayList<String> deletedBTruncDnList);
    
    /**
     * This is the Btrunc-named counterpart of deleteClusterFromDb and takes the same DN list.
     */
    public boolean deleteBtruncClusterFromDb(ContentResolver contentResolver,
            ArrayList<String> deletedBTruncDnList);
    
    /**
     * 更新组分簇信息到数据库
     * 
     * @param contentResolver
     * @param clusterInfoList
     * @return
     */
    public boolean updateClusterDetailListToDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList);
    
    /**
     * This is the Btrunc-named counterpart of updateClusterDetailListToDb.
     */
    public boolean updateBtruncClusterDetailListToDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList);
    
    /**
     * 更新EClusterinfo表
     * 
     * @param contentResolver
     * @param clusterInfoList
     * @param changedBtruncClusterDnList
     */
    public boolean updatetGroupClusterToDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<String> changedBtruncClusterDnList);
    
    /**
     * This is the Btrunc-named counterpart of updatetGroupClusterToDb, with the same two lists.
     */
    public boolean updatetGroupClusterToBtruncDb(ContentResolver contentResolver,
            ArrayList<ClusterInfo> clusterInfoList,
            ArrayList<String> changedBtruncClusterDnList);
    
    /**
     * 更新EClusterMembers表
     * 
     * @param contentResolver
     * @param clusterMembersList
     */
    public boolean updatetGroupClusterMembersToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersList);
    
    /**
     * This is the Btrunc-named counterpart of updatetGroupClusterMembersToDb.
     */
    public boolean updatetGroupClusterMembersToBtruncDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersList);
    
    /**
     * 批量添加指定groupDN到默认cluster中
     * 
     * @param contentResolver
     * @param addedGroupDnList
     * @return
     */
    public boolean addGroupToDefaultCluster(ContentResolver contentResolver,
            ArrayList<String> addedGroupDnList);
    
    /**
     * This is the Btrunc-named counterpart of addGroupToDefaultCluster.
     */
    public boolean addBtruncGroupToDefaultCluster(ContentResolver contentResolver,
            ArrayList<String> addedGroupDnList);
    
    /**
     * This is the Btrunc-named counterpart of addClusterMembersListToDb.
     */
    public boolean addBtruncClusterMembersListToDb(ContentResolver contentResolver,
            ArrayList<ClusterMembersInfo> clusterMembersList);
    
    /**
     * btrunc表中上报server去重
     * 
     * @param contentResolver
     */
    public void btruncGroupDeduplication(ContentResolver contentResolver);
    
    /**
     * This is the Btrunc-named counterpart of saveScanGroupListToDb, with the same name list.
     */
    public void saveScanGroupListToBtruncDb(ContentResolver contentResolver,
            ArrayList<String> listOfGroupsName);
    
    /**
     * isDeleteAll chooses between two delete scopes for groupDn. The boolean reports the result.
     */
    public boolean deleteGroupMembersInDb(ContentResolver contentResolver, String groupDn,
            boolean isDeleteAll);
}
