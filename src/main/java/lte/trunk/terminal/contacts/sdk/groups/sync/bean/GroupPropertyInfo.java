/*
 * Mutable holder for group properties: a generic key and value pair, plus separate string fields
 * for capabilities, getag and the UIS address. Every member is a plain getter or setter. Values
 * are stored exactly as given, with no parsing, validation or defaults, so an unset field is null.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync.bean;

/**
 * group property
 *
 */
public class GroupPropertyInfo {
    /**
     * property key
     */
    private String gpropertyKey;
    /**
     * property value
     */
    private String gpropertyValue;
    /**
     * ecluster scanning switch capability
     */
    private String gpropertyScanningSwitchCapability;
    /**
     * dynamic group auth capability
     */
    private String gpropertyDynamicgroupAuthCapability;
    /**
     * push opid capability
     */
    private String gpropertyPushopidCapability;
    /**
     * group delta capability
     */
    private String gpropertyGroupDeltaCapability;
    /**
     * group member delta capability
     */
    private String gpropertyGroupMemberDeltaCapability;
    /**
     * getag
     */
    private String gpropertyGetag;
    /**
     * uis ip
     */
    private String gpropertyUisIp;
    /**
     * current group upload capability
     */
    private String gpropertyCurrentGroupUploadCapability;

    /**
     * Key and value are independent of the named fields below; setting a pair such as key and
     * value does not fill any capability field.
     */
    public String getGpropertyKey() {
        return gpropertyKey;
    }

    public void setGpropertyKey(String gpropertyKey) {
        this.gpropertyKey = gpropertyKey;
    }

    public String getGpropertyValue() {
        return gpropertyValue;
    }

    public void setGpropertyValue(String gpropertyValue) {
        this.gpropertyValue = gpropertyValue;
    }

    /**
     * Capabilities are kept as raw strings, so any text or null is accepted and callers decide how
     * to read them.
     */
    public String getGpropertyScanningSwitchCapability() {
        return gpropertyScanningSwitchCapability;
    }

    public void setGpropertyScanningSwitchCapability(String gpropertyScanningSwitchCapability) {
        this.gpropertyScanningSwitchCapability = gpropertyScanningSwitchCapability;
    }

    public String getGpropertyDynamicgroupAuthCapability() {
        return gpropertyDynamicgroupAuthCapability;
    }

    public void setGpropertyDynamicgroupAuthCapability(String gpropertyDynamicgroupAuthCapability) {
        this.gpropertyDynamicgroupAuthCapability = gpropertyDynamicgroupAuthCapability;
    }

    /**
     * Like the other capability setters and getters, this neither trims nor normalizes the string
     * it receives.
     */
    public String getGpropertyPushopidCapability() {
        return gpropertyPushopidCapability;
    }

    public void setGpropertyPushopidCapability(String gpropertyPushopidCapability) {
        this.gpropertyPushopidCapability = gpropertyPushopidCapability;
    }

    public String getGpropertyGroupDeltaCapability() {
        return gpropertyGroupDeltaCapability;
    }

    public void setGpropertyGroupDeltaCapability(String gpropertyGroupDeltaCapability) {
        this.gpropertyGroupDeltaCapability = gpropertyGroupDeltaCapability;
    }

    public String getGpropertyGroupMemberDeltaCapability() {
        return gpropertyGroupMemberDeltaCapability;
    }

    public void setGpropertyGroupMemberDeltaCapability(String gpropertyGroupMemberDeltaCapability) {
        this.gpropertyGroupMemberDeltaCapability = gpropertyGroupMemberDeltaCapability;
    }

    /**
     * Returns exactly what setGpropertyGetag stored, or null if it was never called.
     */
    public String getGpropertyGetag() {
        return gpropertyGetag;
    }

    public void setGpropertyGetag(String gpropertyGetag) {
        this.gpropertyGetag = gpropertyGetag;
    }

    /**
     * The address is held as an unvalidated string; the class does not check its format.
     */
    public String getGpropertyUisIp() {
        return gpropertyUisIp;
    }

    public void setGpropertyUisIp(String gpropertyUisIp) {
        this.gpropertyUisIp = gpropertyUisIp;
    }

    public String getGpropertyCurrentGroupUploadCapability() {
        return gpropertyCurrentGroupUploadCapability;
    }

    /**
     * The last setter behaves like the others: it overwrites the previous value, and null is
     * allowed.
     */
    public void setGpropertyCurrentGroupUploadCapability(String gpropertyCurrentGroupUploadCapability) {
        this.gpropertyCurrentGroupUploadCapability = gpropertyCurrentGroupUploadCapability;
    }
}
