package lte.trunk.tms.platform.dc.bean;

import java.util.List;

/**
 * A table of the upgrade description: its name, version and the SQL methods applied to it.
 */
public class Table {
    private String tableName;

    private int version;

    private List<Method> methods;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public void setMethods(List<Method> methods) {
        this.methods = methods;
    }
}
