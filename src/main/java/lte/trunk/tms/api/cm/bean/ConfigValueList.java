/*
 * Wraps the item children of a valuelist element, each read into a ConfigL3Item, with no
 * attributes of its own; ConfigL2Item holds one of these when a valuelist child is present.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("valuelist")
public class ConfigValueList implements Serializable {

    @XStreamImplicit(itemFieldName = "item")
    private List<ConfigL3Item> valueList = new ArrayList<ConfigL3Item>();

    public List<ConfigL3Item> getValueList() {
        return valueList;
    }

    public void setValueList(List<ConfigL3Item> valueList) {
        this.valueList = valueList;
    }

    @Override
    public String toString() {
        return "ConfigValueList{" + "valueList=" + valueList + '}';
    }
}
