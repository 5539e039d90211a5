// Stand-in for the terminal's lte.trunk.terminal.devicemanager.MdmStateChangeListener: device
// management (MDM) policy callbacks that callers override; does nothing by default.
package lte.trunk.terminal.devicemanager;

public class MdmStateChangeListener {
    public void onStateChanged_camera(boolean disabled) {
    }
}
