/*
 * Carries one member of a group as two ints and three strings behind getter and setter pairs, each
 * storing or returning its value unchanged.
 */
package lte.trunk.tapp.sdk.dc.contacts;

/**
 * Plain holder for one group member row with no checks.
 */
public class GroupMemBerItem {
    private int ID;
    /**
     * A plain int: nothing here ties it to a group object or checks that such a group exists.
     */
    private int groupID;
    private String groupMemBerName;
    private String groupMemBerNumber;
    /**
     * Stored apart from groupMemBerName, so either may be null without affecting the other.
     */
    private String groupMemBerNoteName;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroupMemBerName() {
        return groupMemBerName;
    }

    public void setGroupMemBerName(String groupMemBerName) {
        this.groupMemBerName = groupMemBerName;
    }

    public String getGroupMemBerNumber() {
        return groupMemBerNumber;
    }

    public void setGroupMemBerNumber(String groupMemBerNumber) {
        this.groupMemBerNumber = groupMemBerNumber;
    }

    public String getGroupMemBerNoteName() {
        return groupMemBerNoteName;
    }

    public void setGroupMemBerNoteName(String groupMemBerNoteName) {
        this.groupMemBerNoteName = groupMemBerNoteName;
    }
}
