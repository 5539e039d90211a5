/*
 * Maps the data element under a first-level item. Each fields child becomes a DataFields entry,
 * kept in document order, and the element has no attributes of its own.
 */
package lte.trunk.tms.api.cm.bean.databean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("data")
public class ConfigData implements Serializable {

    /**
     * The list itself writes no element; only its fields entries do.
     */
    @XStreamImplicit(itemFieldName = "fields")
    private List<DataFields> dataFieldsList = new ArrayList<DataFields>();

    public List<DataFields> getDataFieldsList() {
        return dataFieldsList;
    }

    public void setDataFieldsList(List<DataFields> dataFieldsList) {
        this.dataFieldsList = dataFieldsList;
    }

    @Override
    public String toString() {
        return "ConfigData{" + "dataFieldsList=" + dataFieldsList + '}';
    }
}
