/*
 * Holds one name and value pair through plain accessors. Both stay null until set, and nothing is
 * checked.
 */
package lte.trunk.tms.platform.dc.bean;

/**
 * One column value of a row.
 */
public class Item {
    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
