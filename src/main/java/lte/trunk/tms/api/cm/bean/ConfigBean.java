/*
 * Holds the root of a configuration XML document as XStream reads or writes it. The config element
 * carries type and version attributes, and its directly nested item elements become ConfigL1Item
 * objects in document order. The annotations take effect only when XStream processes them, through
 * processAnnotations on this class or annotation autodetection.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("config")
public class ConfigBean implements Serializable {
    @XStreamAlias("type")
    @XStreamAsAttribute
    private String configType;

    @XStreamAlias("version")
    @XStreamAsAttribute
    private String version;

    /**
     * Implicit collection: each item child of config is added here with no wrapping list element,
     * so an empty list writes no item elements at all.
     */
    @XStreamImplicit(itemFieldName = "item")
    private List<ConfigL1Item> ConfigL1Items = new ArrayList<ConfigL1Item>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public List<ConfigL1Item> getConfigL1Items() {
        return ConfigL1Items;
    }

    public void setConfigL1Items(List<ConfigL1Item> configL1Items) {
        ConfigL1Items = configL1Items;
    }

    @Override
    public String toString() {
        return "ConfigBean{" + "version='" + version + '\''
                + ", configType='" + configType + '\''
                + ", ConfigL1Items=" + ConfigL1Items + '}';
    }
}
