// Stand-in for the terminal's lte.trunk.content.power.PowerManagerEx: whether the terminal was
// started in emergency boot mode. This machine always starts normally.
package lte.trunk.content.power;

import android.content.Context;

public class PowerManagerEx {
    public PowerManagerEx(Context context) {
    }

    public boolean isEmergencyBoot() {
        return false;
    }
}
