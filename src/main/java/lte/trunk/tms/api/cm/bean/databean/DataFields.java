/*
 * Maps one fields element inside data, reading each field child into a TableField and keeping them
 * in document order. This gives a two-level structure: data holds groups of fields, and each group
 * holds field entries.
 */
package lte.trunk.tms.api.cm.bean.databean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("fields")
public class DataFields implements Serializable {
    /**
     * Shares the name dataFieldsList with the field in ConfigData, but here it holds TableField
     * entries, not DataFields.
     */
    @XStreamImplicit(itemFieldName = "field")
    private List<TableField> dataFieldsList = new ArrayList<TableField>();

    public List<TableField> getDataFieldsList() {
        return dataFieldsList;
    }

    public void setDataFieldsList(List<TableField> dataFieldsList) {
        this.dataFieldsList = dataFieldsList;
    }

    @Override
    public String toString() {
        return "DataFields{" + "dataFieldsList=" + dataFieldsList + '}';
    }
}
