package lte.trunk.terminal.contacts.netUtils.client.group;

import java.util.ArrayList;
import java.util.List;

/**
 * 组相关操作的接口列表。
 */
public interface GroupInfoClientInterface {
    /**
     * Get the group list from server
     *
     * @param clusterList
     *            null-err
     * @param clusterMembersList
     *            null-err
     * @param groupList
     *            null-err
     * @param errorCodeList
     *            null-err
     * @return result
     */
    int getGroupList(List<ClusterInfo> clusterList,
            List<ClusterMembersInfo> clusterMembersList, List<GroupBasicInfo> groupList,
            List<String> errorCodeList);

    /**
     * Get the group list increase from server
     * 
     * @param groupList
     *            out and not null
     * @param lastGroupOpID
     *            opId
     * @param errorCodeList
     *            out and not null
     * @return result
     */
    int getGroupListIncremental(List<GroupBasicInfo> groupList, String lastGroupOpID,
            List<String> errorCodeList);

    /**
     * @param groupList
     *            out and not null
     * @param memberList
     *            out and not null
     * @param errorCodeList
     *            out and not null
     * @return result
     */
    int getGroupMembersInfo(ArrayList<String> groupList,
            ArrayList<GroupMembersInfo> memberList,
            ArrayList<String> errorCodeList);

    /**
     * @param groupIDList
     *            in
     * @param groupDetailInfo
     *            out and not null
     * @return result
     */
    int getGroupDetailInfo(ArrayList<String> groupIDList,
            List<GroupDetailInfo> groupDetailInfo);

    /**
     * @param groupDN
     *            in
     * @param groupDetailInfo
     *            in and not null
     * @return result
     */
    int getGroupDetailInfo(String groupDN, GroupDetailInfo groupDetailInfo);

    /**
     * @param groupList
     *            in and not null
     * @param groupOpId
     *            in
     * @param memberList
     *            in and not null
     * @param errorCod
     *            out and not null
     * @return result
     */
    int getGroupMembersInfoIncremental(ArrayList<String> groupList,
            ArrayList<String> groupOpId,
            ArrayList<GroupMembersInfo> memberList,
            ArrayList<String> errorCod,
            ArrayList<String> allMembersList, ArrayList<String> errorListString);

    /**
     * @param groupList
     *            in and not null
     * @param memberList
     *            out and not null
     * @return result
     */
    int getGroupMembersInfo(ArrayList<String> groupList, List<GroupMembersInfo> memberList);

    /**
     * @param groupDN
     *            in
     * @param membersInfo
     *            in and not null
     * @return result
     */
    int getGroupMembersInfo(String groupDN, GroupMembersInfo membersInfo);

    /**
     * @param errCodeStr
     *            in
     * @return result
     */
    String getErrStrByErrCode(int errCodeStr);

    /**
     * @param clusterDn
     *            in
     * @param groupDn
     *            in
     * @return result
     */
    int uploadCurrentClusterAndGroup(final String clusterDn, final String groupDn);

    /**
     * @param scanGroupList
     *            in
     * @param scanType
     *            in
     * @return result
     */
    int uploadScanGroupList(final ArrayList<String> scanGroupList,final String scanType);

    /**
     * @param scanGroupList
     *            in
     * @return result
     */
    int uploadScanGroupList(final ArrayList<String> scanGroupList);

    /**
     * @param clusterIDList
     *            in
     * @param clusterList
     *            out and not null
     * @param clusterMembersList
     *            out and not null
     * @return result
     */
    int getUpdateGroupClusterList(List<String> clusterIDList,
                                  List<ClusterInfo> clusterList,
                                  List<ClusterMembersInfo> clusterMembersList);

    /**
     * @param scanDownloadProtocol
     *            in
     * @return result
     */
    int getScanGroupList(ScanGroupDownloadProtocol scanDownloadProtocol);

    /**
     * @param buildProtocol
     *            动态组建组接口
     * @return result 动态组与设备服务器交互接口--动态组建组
     */
    int getDynamicGroupBuild(DynamicGroupBuildProtocol buildProtocol);

    /**
     * @param deleteProtocol
     *            参数
     * @return result 动态组与设备服务器交互接口--动态组删除
     */
    int getDynamicGroupDelete(DynamicGroupDeleteProtocol deleteProtocol);

    /**
     * @param dynamicGroupModifyProtocol
     *            参数
     * @return result 动态组与设备服务器交互接口--动态组编辑
     */
    int getDynamicGroupModify(DynamicGroupModifyProtocol dynamicGroupModifyProtocol);

    /**
     * @param dynamicGroupQuitProtocol
     *            动态组退出协议
     * @return 动态组与设备服务器交互接口--动态组主动退出
     */
    int getDynamicGroupQuit(DynamicGroupQuitProtocol dynamicGroupQuitProtocol);
}
