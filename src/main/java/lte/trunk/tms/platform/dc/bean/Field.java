/*
 * Holds one column definition for a table created by an upgrade: name, type, NOT NULL and UNIQUE
 * flags, and a default value. It is read and written through plain accessors with no checks.
 * Strings stay null and flags stay false until set.
 */
package lte.trunk.tms.platform.dc.bean;

/**
 * One column of a created table.
 */
public class Field {
    private String name;

    private String type;

    private boolean notnull;

    private boolean unique;

    private String defaultValue;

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

    public boolean isNotnull() {
        return notnull;
    }

    public void setNotnull(boolean notnull) {
        this.notnull = notnull;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
