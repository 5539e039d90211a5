/*
 * Describes the device named exactly "EP631S". It keeps the stream and lookups of ITdDevice and
 * lists five feature keys, including independent upgrade.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceEP631S extends ITdDevice {
    static final String DEVICE_NAME = "EP631S";
    private final String[] featureList = new String[]{"tapp.platform.resolutionExchange", "tapp.platform.degreeRotate",
            "tapp.platform.tdPocRing",
            "tapp.platform.hifiRingTone",
            "tapp.platform.support.indUpgrade"
    };

    public static boolean isDeviceMatched(String curDeviceName) {
        // An exact match, so "EP631" does not match; null gives false.
        return DEVICE_NAME.equals(curDeviceName);
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
