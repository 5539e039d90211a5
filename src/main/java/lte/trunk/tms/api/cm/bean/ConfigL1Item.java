/*
 * Maps one first-level item element of the configuration XML: the cn, en and tablename attributes,
 * an optional data child read into ConfigData, and nested item children read into ConfigL2Item.
 * ConfigBean collects these objects and each one owns its second-level items, so in the XML an
 * item sits inside an item.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tms.api.cm.bean.databean.ConfigData;

@XStreamAlias("item")
public class ConfigL1Item implements Serializable {
    @XStreamAlias("cn")
    @XStreamAsAttribute
    private String cn;

    @XStreamAlias("en")
    @XStreamAsAttribute
    private String en;

    /**
     * Filled from the lower-case attribute tablename; the Java field name never appears in the
     * XML.
     */
    @XStreamAlias("tablename")
    @XStreamAsAttribute
    private String tableName;

    @XStreamAlias("data")
    private ConfigData configData;

    /**
     * Uses the same element name, item, as this class's own alias. The declared element type of
     * each implicit list decides which class an item becomes: ConfigL1Item directly under config,
     * ConfigL2Item here.
     */
    @XStreamImplicit(itemFieldName = "item")
    private List<ConfigL2Item> configL2Items = new ArrayList<ConfigL2Item>();

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<ConfigL2Item> getConfigL2Items() {
        return configL2Items;
    }

    public void setConfigL2Items(List<ConfigL2Item> configL2Items) {
        this.configL2Items = configL2Items;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
    }

    @Override
    public String toString() {
        return "ConfigL1Item{" + "cn='" + cn + '\''
                + ", en='" + en + '\'' + ", tableName='" + tableName + '\''
                + ", configL2Items=" + configL2Items + ", configData="
                + configData + '}';
    }
}
