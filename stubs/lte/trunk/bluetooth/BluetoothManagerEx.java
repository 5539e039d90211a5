// Stand-in for the terminal's lte.trunk.bluetooth.BluetoothManagerEx, which routes call audio to a
// Bluetooth headset and tells it the trunking call state.
package lte.trunk.bluetooth;

/**
 * No headset is connected, so there is no audio link to open or close and no one to tell.
 */
public class BluetoothManagerEx {
    private static final BluetoothManagerEx sInstance = new BluetoothManagerEx();

    public static BluetoothManagerEx getDefault() {
        return sInstance;
    }

    public void connectAudio() {
    }

    public void disconnectAudio() {
    }

    public void phoneStateChanged(int numActive, int numHeld, int callState, String number, int type) {
    }
}
