/*
 * Holds one column of a configuration row as a name and a value, both plain strings with no
 * checks, so either may be null; toString quotes both, e.g. name id and value 7 print as
 * TableField{fieldName='id', fieldValue='7'}.
 */
package lte.trunk.tms.api.cm.bean.databean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * One named column value of a configuration row (a <field> of DataFields).
 */
@XStreamAlias("field")
public class TableField implements Serializable {
    private String fieldName;

    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    @Override
    public String toString() {
        return "TableField{" + "fieldName='" + fieldName + '\'' + ", fieldValue='" + fieldValue + '\'' + '}';
    }
}
