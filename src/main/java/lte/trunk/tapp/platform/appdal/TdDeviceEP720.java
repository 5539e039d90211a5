/*
 * Describes the device named exactly "EP720". Its seven feature keys include KDC encryption and
 * front camera 720p.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceEP720 extends ITdDevice {
    static final String DEVICE_NAME = "EP720";

    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing",
            "tapp.platform.group.call",
            "tapp.platform.camera.front.720p",
            "tapp.platform.support.kdcEncrypt",
            "tapp.platform.support.indUpgrade"
    };

    public static boolean isDeviceMatched(String curDeviceName) {
        // An exact match, so "EP720D" does not select this class.
        return (DEVICE_NAME.equals(curDeviceName));
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
