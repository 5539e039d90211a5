/*
 * Describes devices whose reported name starts with "ALP". The feature list also includes the
 * front camera 720p and mute frame keys.
 */
package lte.trunk.tapp.platform.appdal;

public class PubDeviceMate10 extends IPubDevice {
    static final String DEVICE_NAME = "ALP";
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
        // Prefix match, so "ALP-L29" matches but "XALP" does not; the null check is needed because
        // startsWith on null would throw.
        return (curDeviceName != null) && (curDeviceName.startsWith(DEVICE_NAME));
    }
}
