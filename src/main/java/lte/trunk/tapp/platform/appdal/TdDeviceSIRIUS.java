/*
 * Describes a device that reports either "SIRIUS" or "EP821". It lists the same seven feature keys
 * as EP720 and uses the identity and PLMN lookups of ITdDevice unchanged.
 */
package lte.trunk.tapp.platform.appdal;

public class TdDeviceSIRIUS extends ITdDevice {

    static final String DEVICE_NAME = "SIRIUS";
    static final String DEVICE_NAME1 = "EP821";

    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing",
            "tapp.platform.group.call",
            "tapp.platform.camera.front.720p",
            "tapp.platform.support.kdcEncrypt",
            "tapp.platform.support.indUpgrade"
    };

    /**
     * Both names are compared exactly with equals on the constants, so a null name gives false at
     * each check.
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
