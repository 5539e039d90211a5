// Stand-in for the terminal's lte.trunk.terminal.pttkeymanager.PttKeyManager, which hands the side
// push-to-talk key to a registered listener.
package lte.trunk.terminal.pttkeymanager;

/**
 * There is no PTT key on this machine, so no listener is ever called.
 */
public class PttKeyManager {
    private static final PttKeyManager sInstance = new PttKeyManager();

    public static PttKeyManager getDefault() {
        return sInstance;
    }

    public void registForPttKey(pttKeyListener listener) {
    }
}
