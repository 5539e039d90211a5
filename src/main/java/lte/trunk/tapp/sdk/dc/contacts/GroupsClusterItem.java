/*
 * Plain data holder for one groups cluster, with string ID, name, number and current-group values
 * plus a flag marking it the current cluster. Accessors assign and return fields directly.
 */
package lte.trunk.tapp.sdk.dc.contacts;

public class GroupsClusterItem {
    /**
     * A String, unlike the int ID in GroupItem, so cluster IDs are compared as text.
     */
    private String ID;
    private String GroupsClusterName;
    private String GroupsClusterNumber;
    /**
     * Holds a text value, while CurrentGroupsCluster below is a boolean flag.
     */
    private String CurrentGroup;
    private boolean CurrentGroupsCluster;
    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public String getGroupsClusterName() {
        return GroupsClusterName;
    }
    public void setGroupsClusterName(String groupsClusterName) {
        GroupsClusterName = groupsClusterName;
    }
    public String getGroupsClusterNumber() {
        return GroupsClusterNumber;
    }
    public void setGroupsClusterNumber(String groupsClusterNumber) {
        GroupsClusterNumber = groupsClusterNumber;
    }
    public String getCurrentGroup() {
        return CurrentGroup;
    }
    public void setCurrentGroup(String currentGroup) {
        CurrentGroup = currentGroup;
    }
    public boolean getCurrentGroupsCluster() {
        return CurrentGroupsCluster;
    }
    public void setCurrentGroupsCluster(boolean currentGroupsCluster) {
        CurrentGroupsCluster = currentGroupsCluster;
    }
   
   
}
