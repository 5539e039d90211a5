/*
 * Plain holder of one group's fields, using boxed Integer and Boolean so that a field never set
 * reads back as null instead of 0 or false; setters and getters pass values through unchanged.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync.bean;

/**
 * group info, one row of the groups table in the group file
 */
public class GroupInfo {
    /**
     * Boxed id: null means no id was assigned, which callers can tell apart from an id of 0.
     */
    private Integer id;
    private String groupNumber;
    private String groupName;
    private Integer groupType;
    /**
     * scannable and currentGroup are Boolean objects, so unboxing them with if
     * (info.getScannable()) throws NullPointerException when unset.
     */
    private Boolean scannable;
    private Boolean currentGroup;
    /**
     * Stored as given; nothing here restricts its range or meaning.
     */
    private Integer dataset1;
    private String groupOwner;
    /**
     * Kept as a String rather than a Boolean, so it holds whatever text was set, including null.
     */
    private String banScanEdit;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Boolean getScannable() {
        return scannable;
    }

    public void setScannable(Boolean scannable) {
        this.scannable = scannable;
    }

    public Boolean getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(Boolean currentGroup) {
        this.currentGroup = currentGroup;
    }

    public Integer getDataset1() {
        return dataset1;
    }

    public void setDataset1(Integer dataset1) {
        this.dataset1 = dataset1;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getBanScanEdit() {
        return banScanEdit;
    }

    public void setBanScanEdit(String banScanEdit) {
        this.banScanEdit = banScanEdit;
    }
}
