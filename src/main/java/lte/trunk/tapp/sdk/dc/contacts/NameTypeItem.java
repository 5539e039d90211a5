/*
 * Pairs two strings through plain accessors; type is free text, never checked against a fixed set
 * of values.
 */
package lte.trunk.tapp.sdk.dc.contacts;

/**
 * A contact name with its contact type.
 */
public class NameTypeItem {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
