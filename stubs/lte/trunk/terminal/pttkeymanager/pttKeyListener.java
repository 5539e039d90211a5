// Stand-in for the terminal's lte.trunk.terminal.pttkeymanager.pttKeyListener: the push-to-talk
// key callbacks that callers override; each does nothing by default.
package lte.trunk.terminal.pttkeymanager;

public class pttKeyListener {
    public void onPttKeyDown(int key) {
    }

    public void onPttKeyUp(int key) {
    }
}
