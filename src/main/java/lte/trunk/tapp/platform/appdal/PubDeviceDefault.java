/*
 * Describes the device named exactly "PUB_DEFAULT". Its feature list adds
 * "tapp.platform.playMuteFrame" to the set of keys that PubDeviceAtexPhone has.
 */
package lte.trunk.tapp.platform.appdal;

public class PubDeviceDefault extends IPubDevice {
    static final String DEVICE_NAME = "PUB_DEFAULT";
    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.playMuteFrame",
            "tapp.platform.volume.boost",
            "tapp.platform.group.call",
            "tapp.platform.support.indUpgrade"
                                                      };

    public static boolean isDeviceMatched(String curDeviceName) {
        // A null name gives false because equals is called on the constant.
        return (DEVICE_NAME.equals(curDeviceName));
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
