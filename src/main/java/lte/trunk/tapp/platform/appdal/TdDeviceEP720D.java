/*
 * Describes the device named exactly "EP720D". It has five feature keys, without the KDC
 * encryption and independent upgrade keys that EP720 lists.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceEP720D extends ITdDevice {
    static final String DEVICE_NAME = "EP720D";

    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.tdPocRing",
            "tapp.platform.group.call",
            "tapp.platform.camera.front.720p",
            "tapp.platform.hifiRingTone"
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
