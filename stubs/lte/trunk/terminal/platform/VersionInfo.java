// Stand-in for the terminal's lte.trunk.terminal.platform.VersionInfo, the version of the
// terminal's platform software.
package lte.trunk.terminal.platform;

import android.os.Build;

/**
 * This machine carries no terminal platform, so the version code is 0 and the description is the
 * Android build's display id.
 */
public class VersionInfo {
    public int getVersionCode() {
        return 0;
    }

    public String getVersionDesc() {
        return Build.DISPLAY;
    }
}
