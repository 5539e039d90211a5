/*
 * Holds the five int values of a table's cm_schema row through plain accessors. Each is 0 until
 * set, and any int, negative included, is stored without a range check.
 */
package lte.trunk.tms.platform.dc.bean;

/**
 * The cm_schema row of a created table.
 */
public class Schema {
    private int owner;

    private int category;

    private int display;

    private int tableType;

    private int version;

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
