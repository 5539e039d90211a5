/*
 * Holder of an app name, its eapp version and its capability string, all fixed in the constructor
 * and only read back; NasMessageReceiverImpl's processVersionMsg ignores it.
 */
package lte.trunk.eccom.service.message.bean;

public class VersionMsg {

    /**
     * app's name
     */
    private String name;

    /**
     * eapp version
     */
    private String eappVersion;

    /**
     * capbility of eapp
     */
    private String capability;

    public VersionMsg(String name, String eappVersion, String capability) {
        this.name = name;
        this.eappVersion = eappVersion;
        this.capability = capability;
    }


    public String getName() {
        return name;
    }

    public String getEappVersion() {
        return eappVersion;
    }

    public String getCapability() {
        return capability;
    }


}
