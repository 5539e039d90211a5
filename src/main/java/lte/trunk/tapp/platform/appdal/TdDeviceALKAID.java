/*
 * Describes a device that reports either of two names. It uses the identity and PLMN lookups of
 * ITdDevice and lists its own feature keys, which include pub MMS.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceALKAID extends ITdDevice {

    static final String DEVICE_NAME = "ALKAID";
    static final String DEVICE_NAME1 = "EP682";


    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing",
            "tapp.platform.support.pub.mms",
            "tapp.platform.support.indUpgrade"
    };

    /**
     * Each name is compared exactly, so "ALKAID" and "EP682" match while null or any other
     * spelling gives false.
     */
    public static boolean isDeviceMatched(String curDeviceName) {
        if (DEVICE_NAME.equals(curDeviceName)) {
            return true;
        }

        if (DEVICE_NAME1.equals(curDeviceName)) {
            return true;
        }
        return false;
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }
}
