/*
 * Describes devices whose reported name starts with "SHT". It returns the same six feature keys as
 * PubDeviceMate10.
 */
package lte.trunk.tapp.platform.appdal;

public class PubDeviceSHTAL09 extends IPubDevice {
    static final String DEVICE_NAME = "SHT";
    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.volume.boost",
            "tapp.platform.playMuteFrame",
            "tapp.platform.group.call",
            "tapp.platform.camera.front.720p",
            "tapp.platform.support.indUpgrade"
    };

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }

    public static boolean isDeviceMatched(String curDeviceName) {
        // Prefix match: "SHT-AL09" matches and null returns false; without the null check,
        // startsWith would throw.
        return (curDeviceName != null) && curDeviceName.startsWith(DEVICE_NAME);
    }
}
