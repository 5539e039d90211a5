/*
 * Describes the device named exactly "EV751". It lists seven feature keys, including KDC
 * encryption, resolution exchange and degree rotation, and uses the ITdDevice lookups as they
 * stand.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceEV751 extends ITdDevice {
    static final String DEVICE_NAME = "EV751";

    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.resolutionExchange",
            "tapp.platform.degreeRotate",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing",
            "tapp.platform.support.kdcEncrypt",
            "tapp.platform.support.indUpgrade"
    };

    public static boolean isDeviceMatched(String curDeviceName) {
        // Only the exact name "EV751" matches; null or any other name falls through to false.
        if (DEVICE_NAME.equals(curDeviceName)) {
            return true;
        }

        return false;
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
