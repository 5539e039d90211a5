/*
 * Holds one SQL operation of an upgrade through plain accessors, with no checks. The lists and the
 * schema are stored and returned as given, not copied, so changes made to a list taken from a
 * getter reach this bean. Every field stays null until set.
 */
package lte.trunk.tms.platform.dc.bean;

import java.util.List;

/**
 * One SQL method of an upgrade (create, insert, update, delete, drop) with its where column, key and data.
 */
public class Method {
    private String sqlMethod;

    private String primary;

    private String where;

    private String key;

    /**
     * Column definitions, as Field beans.
     */
    private List<Field> fields;

    /**
     * Rows, each a Data holding its Item values.
     */
    private List<Data> dataList;

    /**
     * The cm_schema values that go with the table.
     */
    private Schema schema;

    public String getSqlMethod() {
        return sqlMethod;
    }

    public void setSqlMethod(String sqlMethod) {
        this.sqlMethod = sqlMethod;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }
}
