/*
 * Holds the attributes of one group as filled in by GroupAttrListParser: DN, name, an attribute
 * operation ID, three int flags, and the owner's person ID and name. The constructor sets the DN
 * and name to empty strings and the ID and two flags to 0. The release-session flag stays 0 and
 * the owner fields stay null until they are set.
 */
package lte.trunk.terminal.contacts.netUtils.client.group;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 群组详细信息对象。
 */
public class GroupDetailInfo {
    private String groupDN;
    private String groupName;
    private int groupAttrOPId;
    private int isImplicitGroup;
    private int IsBanEdit;
    private int isReleaseSessionPermission;
    private String mGroupOwnerPersonID;
    private String mGroupOwnerPersonName;

    public GroupDetailInfo() {
        setGroupDN("");
        setGroupName("");
        setGroupAttrOPId(0);
        setIsImplicitGroup(0);
        setIsBanEdit(0);
    }

    public String getGroupDN() {
        return groupDN;
    }

    public void setGroupDN(String groupDN) {
        this.groupDN = groupDN;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupAttrOPId() {
        return groupAttrOPId;
    }

    public void setGroupAttrOPId(int groupAttrOPId) {
        this.groupAttrOPId = groupAttrOPId;
    }

    @Override
    public String toString() {
        // groupDN goes through String.valueOf, so a null DN is masked as the text "null", while
        // groupName is passed as it is. The flags and owner fields are left out.
        return "GroupDN: " + IoUtils.getConfusedText(String.valueOf(groupDN)) + ", GroupName: "
                + IoUtils.getConfusedText(groupName) + ", GroupAttrOPId: " + groupAttrOPId;
    }

    public int getIsImplicitGroup() {
        return isImplicitGroup;
    }

    public void setIsImplicitGroup(int isImplicitGroup) {
        this.isImplicitGroup = isImplicitGroup;
    }

    public int getIsBanEdit() {
        return IsBanEdit;
    }

    public void setIsBanEdit(int IsBanEdit) {
        this.IsBanEdit = IsBanEdit;
    }

    public void setIsReleaseSessionPermission(int isReleaseSessionPermission) {
        this.isReleaseSessionPermission = isReleaseSessionPermission;
    }

    public int getIsReleaseSessionPermission() {
        return this.isReleaseSessionPermission;
    }

    public String getGroupOwnerPersonID() {
        return this.mGroupOwnerPersonID;
    }

    public void setGroupOwnerPersonID(String personID) {
        this.mGroupOwnerPersonID = personID;
    }

    public String getGroupOwnerPersonName() {
        return this.mGroupOwnerPersonName;
    }

    public void setGroupOwnerPersonName(String personName) {
        this.mGroupOwnerPersonName = personName;
    }
}
