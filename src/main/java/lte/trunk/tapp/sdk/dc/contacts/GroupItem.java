/*
 * Plain data holder for one talk group: its ID, name, number, type, flags for current, invisible,
 * scan and default-scan state, and an optional member list. Accessors store and return values
 * directly without checks; booleans use get* names rather than is*, except isSessionReleasable.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import java.util.List;

public class GroupItem {
    private int ID;
    private String GroupName;
    private String GroupNumber;
    private boolean CurrentGroup;
    private boolean Invisiable;
    private int GroupType;
    /**
     * The explicit false matches Java's default; the field is only changed through
     * setSessionReleasable.
     */
    private boolean sessionReleasable = false;
    //扫描组
    private boolean GroupScan;
    private boolean defaultGroupScan  = false;
    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        this.GroupName = groupName;
    }

    public String getGroupNumber() {
        return GroupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.GroupNumber = groupNumber;
    }

    public boolean getCurrentGroup() {
        return CurrentGroup;
    }

    public void setCurrentGroup(boolean currentGroup) {
        this.CurrentGroup = currentGroup;
    }
    
    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int groupType) {
        this.GroupType = groupType;
    }

    /**
     * Returns the same list object held in mlist, which may be null when no members were set.
     */
    public List<GroupMemBerItem> getList() {
        return mlist;
    }

    public void setList(List<GroupMemBerItem> mlist) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list show
        // up through getList.
        this.mlist = mlist;
    }

    /**
     * Public as well as reachable through getList and setList, so code can assign it directly,
     * bypassing the setter.
     */
    public List<GroupMemBerItem> mlist = null;

    public void setInvisiable(boolean invisiable) {
        this.Invisiable = invisiable;
    }

    public boolean getInvisiable() {
        return Invisiable;
    }

    public boolean isSessionReleasable() {
        return sessionReleasable;
    }

    public void setSessionReleasable(boolean sessionReleasable) {
        this.sessionReleasable = sessionReleasable;
    }

    public void setGroupScan(boolean groupScan) {
        this.GroupScan = groupScan;
    }

    public boolean getGroupScan() {
        return GroupScan;
    }

    public void setDefaultGroupScan(boolean defaultGroupScan) {
        this.defaultGroupScan = defaultGroupScan;
    }

    public boolean getDefaultGroupScan() {
        return defaultGroupScan;
    }

  
}
