/*
 * Describes the device named exactly "TELO_TE580" and returns the same four feature keys that
 * PubDeviceRG730 returns.
 */
package lte.trunk.tapp.platform.appdal;

public class PubDeviceTel580 extends IPubDevice {
    static final String DEVICE_NAME = "TELO_TE580";
    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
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
