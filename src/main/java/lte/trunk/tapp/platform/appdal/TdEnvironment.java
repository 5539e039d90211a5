/*
 * Picks the root directory for app data by the Android version of the running system.
 */
package lte.trunk.tapp.platform.appdal;

import android.os.Build;

public class TdEnvironment {
    private static final String DIR_DATA_VERSION_O = "/data/user_de/0";
    private static final String DIR_DATA_VERSION_BELOW_O = "/data/data";
    public static String getDataDirectoryPath() {

        String dataDir;
        // API 26 (O) and later returns "/data/user_de/0"; anything earlier returns "/data/data".
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            dataDir = DIR_DATA_VERSION_O;
        } else {
            dataDir = DIR_DATA_VERSION_BELOW_O;
        }
        return dataDir;
    }
}
