/*
 * Describes the device named exactly "EP630". It lists four feature keys and plays ringtones on a
 * different audio stream.
 */
package lte.trunk.tapp.platform.appdal;

import android.media.AudioManager;

public class TdDeviceEP630 extends ITdDevice {
    static final String DEVICE_NAME = "EP630";
    private final String[] featureList = new String[]{"tapp.platform.resolutionExchange", "tapp.platform.degreeRotate",
            "tapp.platform.hifiRingTone",
            "tapp.platform.tdPocRing"
    };

    public static boolean isDeviceMatched(String curDeviceName) {
        return (DEVICE_NAME.equals(curDeviceName));
    }

    @Override
    public String[] getAvailableFeatureNames() {
        return featureList;
    }

    @Override
    public int requestRingtoneStream() {
        // Ringtones for this device go through the notification stream, so the notification volume
        // controls them.
        return AudioManager.STREAM_NOTIFICATION;
    }
}
