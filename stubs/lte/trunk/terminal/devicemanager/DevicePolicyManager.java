// Stand-in for the terminal's lte.trunk.terminal.devicemanager.DevicePolicyManager (device
// management policy).
package lte.trunk.terminal.devicemanager;

import android.content.ComponentName;

/**
 * No management policy is installed, so the internal camera is allowed, the device is not rooted,
 * and no policy change is ever reported to a registered listener.
 */
public class DevicePolicyManager {
    private static final DevicePolicyManager sInstance = new DevicePolicyManager();

    public static DevicePolicyManager getInstance() {
        return sInstance;
    }

    public boolean getInternalCameraDisabled(ComponentName admin) {
        return false;
    }

    public boolean isRooted(ComponentName admin) {
        return false;
    }

    public void registerMdmStateChangeListener(MdmStateChangeListener listener, int events) {
    }
}
