/*
 * Carries one call log entry as ten private fields behind getter and setter pairs. Each setter
 * stores its argument as given, and each getter returns it. Callers fill an item field by field
 * and read it back with no conversion and no shared state.
 */
package lte.trunk.tapp.sdk.dc.contacts;

/**
 * Plain holder for one call log row with no checks. Unset strings stay null and numbers 0.
 */
public class CallLogItem {
    /**
     * Not checked for uniqueness, so two items may carry the same ID.
     */
    private int ID;
    private String name;
    private String number;
    private int type;
    /**
     * The only long field, while every other number here is an int; copying it into an int field
     * would drop its high 32 bits.
     */
    private long data;
    private int duration;
    /**
     * Held as an int rather than a boolean, so a value other than 0 or 1 is kept exactly as set.
     */
    private int is_read;
    private String cloudName;
    private int cloudNumberType;
    private int emergency;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public int getCloudNumberType() {
        return cloudNumberType;
    }

    public void setCloudNumberType(int cloudNumberType) {
        this.cloudNumberType = cloudNumberType;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }
}
