/*
 * Maps one second-level item element, a single configuration parameter, onto plain fields. Every
 * attribute except platform is kept as a String, so this class does no parsing or checking of
 * lengths, flags or values such as readonly or stringTypeAllowEmpty. An optional valuerange child
 * and an optional valuelist child are read into ConfigValueRange and ConfigValueList.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;

import java.io.Serializable;

@XStreamAlias("item")
public class ConfigL2Item implements Serializable {
    @XStreamAlias("cn")
    @XStreamAsAttribute
    private String cn;// 中文名

    @XStreamAlias("en")
    @XStreamAsAttribute
    private String en;// 英文名

    @XStreamAlias("key")
    @XStreamAsAttribute
    private String key;// 对应的key.name

    /**
     * The XML attribute is spelled lengh, as the alias gives it, so this field is filled only from
     * an attribute of that exact name.
     */
    @XStreamAlias("lengh")
    @XStreamAsAttribute
    private String length;

    @XStreamAlias("license")
    @XStreamAsAttribute
    private String license;

    @XStreamAlias("showMode")
    @XStreamAsAttribute
    private String showMode;

    @XStreamAlias("supportNet")
    @XStreamAsAttribute
    private String supportNet;

    @XStreamAlias("readonly")
    @XStreamAsAttribute
    private String readonly;

    @XStreamAlias("type")
    @XStreamAsAttribute
    private String type;

    @XStreamAlias("value")
    @XStreamAsAttribute
    private String value;

    /**
     * Filled from the name attribute, not from an attribute called coloumName.
     */
    @XStreamAlias("name")
    @XStreamAsAttribute
    private String coloumName;

    /**
     * Both this and configValueList are child elements, not attributes; each stays null when its
     * element is absent.
     */
    @XStreamAlias("valuerange")
    private ConfigValueRange configValueRange;

    @XStreamAlias("valuelist")
    private ConfigValueList configValueList;

    @XStreamAlias("remarkcn")
    @XStreamAsAttribute
    private String remarkCN;
    @XStreamAlias("remarken")
    @XStreamAsAttribute
    private String remarkEN;

    @XStreamAlias("stringTypeAllowEmpty")
    @XStreamAsAttribute
    private String stringTypeAllowEmpty;

    /**
     * The booleans and strings arrays fill the converter's constructor arguments in order, giving
     * positive text true, negative text false and case-insensitive matching. So platform set to
     * TRUE or true reads as true, any other text reads as false, and writing emits true or false.
     * When the attribute is missing the field keeps the default false.
     */
    @XStreamAlias("platform")
    @XStreamAsAttribute
    @XStreamConverter(value = BooleanConverter.class, booleans = { false }, strings = { "true", "false" })
    private boolean isPlatformParam;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public String getSupportNet() {
        return supportNet;
    }

    public void setSupportNet(String supportNet) {
        this.supportNet = supportNet;
    }

    public String getReadonly() {
        return readonly;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColoumName() {
        return coloumName;
    }

    public void setColoumName(String coloumName) {
        this.coloumName = coloumName;
    }

    /**
     * The boolean getter form isPlatformParam, paired with setPlatformParam, makes bean tools see
     * a property named platformParam.
     */
    public boolean isPlatformParam() {
        return isPlatformParam;
    }

    public void setPlatformParam(boolean platformParam) {
        isPlatformParam = platformParam;
    }

    public ConfigValueList getConfigValueList() {
        return configValueList;
    }

    /**
     * Same effect as setConfigValueList below; both assign configValueList.
     */
    public void setConfigValueLists(ConfigValueList configValueList) {
        this.configValueList = configValueList;
    }

    public ConfigValueRange getConfigValueRange() {
        return configValueRange;
    }

    /**
     * Same effect as setConfigValueRange below; both assign configValueRange.
     */
    public void setConfigValueRanges(ConfigValueRange configValueRange) {
        this.configValueRange = configValueRange;
    }

    public void setConfigValueList(final ConfigValueList configValueList) {
        this.configValueList = configValueList;
    }

    public void setConfigValueRange(final ConfigValueRange configValueRange) {
        this.configValueRange = configValueRange;
    }

    public String getRemarkEN() {
        return remarkEN;
    }

    public void setRemarkEN(final String remarkEN) {
        this.remarkEN = remarkEN;
    }

    public String getRemarkCN() {
        return remarkCN;
    }

    public void setRemarkCN(final String remarkCN) {
        this.remarkCN = remarkCN;
    }

    public String getStringTypeAllowEmpty() {
        return stringTypeAllowEmpty;
    }

    public void setStringTypeAllowEmpty(final String stringTypeAllowEmpty) {
        this.stringTypeAllowEmpty = stringTypeAllowEmpty;
    }

    /**
     * Prints every field, including the nested valuelist and valuerange objects through their own
     * toString; the two remark fields are labelled remarken and remarkcn.
     */
    @Override
    public String toString() {
        return "ConfigL2Item{" + "cn='" + cn + '\'' + ", en='" + en + '\''
                + ", key='" + key + '\'' + ", length='" + length + '\''
                + ", license='" + license + '\'' + ", showMode='" + showMode
                + '\'' + ", supportNet='" + supportNet + '\''
                + ", readonly='" + readonly + '\'' + ", type='" + type + '\''
                + ", value='" + value + '\'' + ", coloumName='" + coloumName
                + '\'' + ", isPlatformParam=" + isPlatformParam
                + ", configValueList=" + configValueList
                + ", configValueRange=" + configValueRange + ", remarken='"
                + remarkEN + '\'' + ", remarkcn='" + remarkCN + '\''
                + ", stringTypeAllowEmpty='" + stringTypeAllowEmpty + '\'' + '}';
    }
}
