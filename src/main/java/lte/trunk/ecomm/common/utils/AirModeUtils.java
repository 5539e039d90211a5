/*
 * Reports whether the system airplane-mode setting equals 1, treating a missing setting as 0,
 * meaning off.
 */
package lte.trunk.ecomm.common.utils;

import android.provider.Settings;

import lte.trunk.tapp.sdk.common.RuntimeEnv;

public class AirModeUtils {
    public static boolean isAirPlaneMode() {
        int isAirplaneMode = Settings.System.getInt(RuntimeEnv.appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

        return isAirplaneMode == 1;
    }
}
