/*
 * Holds one group's summary: identity, type, update counters, owner, permission and service
 * settings as strings, data version tags, an operation type and two lists of cluster entries. All
 * state sits in private fields behind getters and setters that do no validation. The no-argument
 * constructor fixes the defaults that any field keeps until it is set. The two lists start empty
 * and are recreated on read if a caller has set them to null, so the getters never return a null
 * list. toString gives a log line in which most values pass through IoUtils.getConfusedText.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 群组基本信息。
 */
public class GroupBasicInfo {
    private String groupDN;
    private String groupName;
    // 群组类型
    private int groupType;

    // GroupAttrUpdateId
    private int groupAttrUpdateId;

    // GroupMemberUpdateID
    private int groupMemberUpdateId;
    // 是否为隐式组
    private int IsImplicitGroup;
    // 群组的拥有者
    private String groupOwner;

    /**
     * Read and written through getIsBanScanEdit and setIsBanScanEdit, and starts at 0.
     */
    private int IsBanEdit;

    // 组紧急呼叫权限
    private String allowMCPTTEmergencyCall;
    // 成员列表权限
    private String allowGettingMemberList;
    // 所属部门
    private String groupDepartment;
    // 媒体面加密开关
    private String protectMedia;
    // 信令面加密开关
    private String protectFloorControlSignalling;
    // 支持的通讯模式
    // 语音
    private String supportedServiceMCPPT;
    // 文本、图片、地理位置
    private String supportedServiceMCDATA;
    // 视频
    private String supportedServiceMCVIDEO;

    // 该组数据版本
    private String groupETag;

    /**
     * Initialised empty. setIncrementClusterDnList can replace it with any list, including null,
     * and the getter then swaps a null for a fresh empty list.
     */
    private List<String> incrementClusterDnList;

    /**
     * Follows the same lifecycle as incrementClusterDnList. The two lists are held independently,
     * and nothing here keeps their lengths in step.
     */
    private List<String> incrementClusterSortList;

    // 组数据版本
    private String mGMEtag;

    // 操作类型
    private String mOpType;

    /**
     * 群组的释放会话权限。
     */
    private int isReleaseSessionPermission;

    /**
     * 群组是否能够被扫描。
     */
    private int scannable;

    /**
     * 群组的优先级。
     */
    private int groupPriority;

    public int getGroupAttrUpdateId() {
        return groupAttrUpdateId;
    }

    public void setGroupAttrUpdateId(int groupAttrUpdateId) {
        this.groupAttrUpdateId = groupAttrUpdateId;
    }

    public int getGroupMemberUpdateId() {
        return groupMemberUpdateId;
    }

    public void setGroupMemberUpdateId(int groupMemberUpdateId) {
        this.groupMemberUpdateId = groupMemberUpdateId;
    }

    public String getGroupDN() {
        return groupDN;
    }

    public void setGroupDN(String id) {
        this.groupDN = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * Every int starts at 0 except groupPriority, which starts at 1. Every String starts at null,
     * and only the two lists begin non-null.
     */
    public GroupBasicInfo() {
        groupDN = null;
        groupName = null;

        groupOwner = null;
        groupAttrUpdateId = 0;
        groupMemberUpdateId = 0;
        groupType = 0;
        IsImplicitGroup = 0;
        IsBanEdit = 0;

        isReleaseSessionPermission = 0;

        scannable = 0;

        groupPriority = 1;
        allowMCPTTEmergencyCall = null;
        allowGettingMemberList = null;
        groupDepartment = null;
        protectMedia = null;
        protectFloorControlSignalling = null;

        supportedServiceMCPPT = null;
        supportedServiceMCDATA = null;
        supportedServiceMCVIDEO = null;
        groupETag = null;
        mGMEtag = null;
        mOpType = null;
        incrementClusterDnList = new ArrayList<>();
        incrementClusterSortList = new ArrayList<>();
    }

    /**
     * Chains to the default constructor first, so all defaults and both lists are set before the
     * DN is stored.
     */
    public GroupBasicInfo(String groupId) {
        this();
        setGroupDN(groupId);
    }

    @Override
    public String toString() {
        // The two update IDs and GMEtag are printed as they are, and the other values are passed
        // through getConfusedText, with numbers turned into strings first. The permission,
        // service, department and priority fields are not included.
        return "GroupDN:" + IoUtils.getConfusedText(groupDN) + ", GroupName:"
                + IoUtils.getConfusedText(groupName) + ", GroupType:"
                + IoUtils.getConfusedText(String.valueOf(groupType)) + ", GroupAttrOPId:"
                + groupAttrUpdateId + ", groupMemberOPId:" + groupMemberUpdateId
                + ", IsImplicitGroup:" + IoUtils.getConfusedText(String.valueOf(IsImplicitGroup))
                + ", GroupOwner:" + IoUtils.getConfusedText(groupOwner) + ", GMEtag:" + mGMEtag
                + ", OpType:" + IoUtils.getConfusedText(mOpType) + ", IsBanEdit:"
                + IoUtils.getConfusedText(String.valueOf(IsBanEdit));
    }

    /**
     * Reads the IsImplicitGroup field. This accessor pair uses a lowercase g, unlike the matching
     * getIsImplicitGroup on GroupDetailInfo.
     */
    public int getIsImplicitgroup() {
        return IsImplicitGroup;
    }

    public void setIsImplicitgroup(int isImplicitgroup) {
        this.IsImplicitGroup = isImplicitgroup;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    /**
     * set group owner
     *
     * @param groupOwner
     *            group owner
     */
    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    /**
     * Returns the IsBanEdit field, and no separate scan value stands behind this name.
     */
    public int getIsBanScanEdit() {
        return IsBanEdit;
    }

    public void setIsBanScanEdit(int IsBanEdit) {
        this.IsBanEdit = IsBanEdit;
    }

    /**
     * Stored as given with no range check, and the constructor default is 0.
     */
    public void setIsReleaseSessionPermission(int isReleaseSessionPermission) {
        this.isReleaseSessionPermission = isReleaseSessionPermission;
    }

    public int getIsReleaseSessionPermission() {
        return this.isReleaseSessionPermission;
    }

    public void setScannable(int scannable) {
        this.scannable = scannable;
    }

    public int getScannable() {
        return this.scannable;
    }

    /**
     * Defaults to 1 rather than 0, so an object whose priority is never set reports 1.
     */
    public int getGroupPriority() {
        return groupPriority;
    }

    public void setGroupPriority(int groupPriority) {
        this.groupPriority = groupPriority;
    }

    public String getAllowGettingMemberList() {
        return allowGettingMemberList;
    }

    public void setAllowGettingMemberList(String allowGettingMemberList) {
        this.allowGettingMemberList = allowGettingMemberList;
    }

    public String getAllowMCPTTEmergencyCall() {
        return allowMCPTTEmergencyCall;
    }

    public void setAllowMCPTTEmergencyCall(String allowMCPTTEmergencyCall) {
        this.allowMCPTTEmergencyCall = allowMCPTTEmergencyCall;
    }

    public String getGroupDepartment() {
        return groupDepartment;
    }

    public void setGroupDepartment(String groupDepartment) {
        this.groupDepartment = groupDepartment;
    }

    public String getProtectFloorControlSignalling() {
        return protectFloorControlSignalling;
    }

    public void setProtectFloorControlSignalling(String protectFloorControlSignalling) {
        this.protectFloorControlSignalling = protectFloorControlSignalling;
    }

    public String getProtectMedia() {
        return protectMedia;
    }

    public void setProtectMedia(String protectMedia) {
        this.protectMedia = protectMedia;
    }

    public String getSupportedServiceMCDATA() {
        return supportedServiceMCDATA;
    }

    public void setSupportedServiceMCDATA(String supportedServiceMCDATA) {
        this.supportedServiceMCDATA = supportedServiceMCDATA;
    }

    public String getSupportedServiceMCPPT() {
        return supportedServiceMCPPT;
    }

    public void setSupportedServiceMCPPT(String supportedServiceMCPPT) {
        this.supportedServiceMCPPT = supportedServiceMCPPT;
    }

    public String getSupportedServiceMCVIDEO() {
        return supportedServiceMCVIDEO;
    }

    public void setSupportedServiceMCVIDEO(String supportedServiceMCVIDEO) {
        this.supportedServiceMCVIDEO = supportedServiceMCVIDEO;
    }

    public String getGroupETag() {
        return groupETag;
    }

    public void setGroupETag(String groupETag) {
        this.groupETag = groupETag;
    }

    /**
     * This tag is independent of groupETag, and toString prints this tag but not groupETag.
     */
    public String getGMEtag() {
        return mGMEtag;
    }

    public void setGMEtag(String GMEtag) {
        this.mGMEtag = GMEtag;
    }

    public String getOpType() {
        return mOpType;
    }

    public void setOpType(String opType) {
        this.mOpType = opType;
    }

    public List<String> getIncrementClusterDnList() {
        // Recreates the list only when it is null, so callers may add to the returned list
        // directly and the additions stay in this object.
        if(null == incrementClusterDnList){
            incrementClusterDnList = new ArrayList<>();
        }
        return incrementClusterDnList;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list are seen
     * here.
     */
    public void setIncrementClusterDnList(List<String> incrementClusterDnList) {
        this.incrementClusterDnList = incrementClusterDnList;
    }

    public List<String> getIncrementClusterSortList() {
        // Uses the same null guard as getIncrementClusterDnList.
        if(null == incrementClusterSortList){
            incrementClusterSortList = new ArrayList<>();
        }
        return incrementClusterSortList;
    }

    public void setIncrementClusterSortList(List<String> incrementClusterSortList) {
        this.incrementClusterSortList = incrementClusterSortList;
    }
}
