/*
 * Describes the device named exactly "EP820". It lists seven feature keys, including pub MMS and
 * resolution exchange, and sends ringtones to the notification stream.
 */
package lte.trunk.tapp.platform.appdal;

import android.media.AudioManager;

public class TdDeviceEP820 extends ITdDevice {
    static final String DEVICE_NAME = "EP820";

    private final String[] featureList = new String[]{"tapp.platform.pubNetworkMsg",
            "tapp.platform.resolutionExchange",
            "tapp.platform.degreeRotate",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing",
            "tapp.platform.group.call",
            "tapp.platform.support.pub.mms"
    };

    public static boolean isDeviceMatched(String curDeviceName) {
        // A null name or any other name falls through to false.
        if (DEVICE_NAME.equals(curDeviceName)) {
            return true;
        }

        return false;
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }

    @Override
    public int requestRingtoneStream() {
        // Ringtones use the notification stream on this device, as they do on EP630 and EP681.
        return AudioManager.STREAM_NOTIFICATION;
    }
}
