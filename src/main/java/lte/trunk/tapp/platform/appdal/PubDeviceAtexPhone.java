/*
 * Describes the device whose reported name is exactly "PTE300": a caller tests a name with
 * isDeviceMatched, then reads its fixed list of supported platform feature keys.
 */
package lte.trunk.tapp.platform.appdal;

public class PubDeviceAtexPhone extends IPubDevice {
    static final String DEVICE_NAME = "PTE300";
    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.volume.boost",
            "tapp.platform.group.call",
            "tapp.platform.support.indUpgrade"};

    public static boolean isDeviceMatched(String curDeviceName) {
        // equals is called on the constant, so a null name gives false instead of throwing.
        return (DEVICE_NAME.equals(curDeviceName));
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
