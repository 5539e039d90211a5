// Stand-in for the terminal's lte.trunk.terminal.pttkeymanager.PttKeyManager, which hands the side
// push-to-talk key to a registered listener.
package lte.trunk.terminal.pttkeymanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This machine has no PTT key: the host presses and releases it (keyDown, keyUp), and each
 * registered listener is told, as the key driver does.
 */
public class PttKeyManager {
    private static final PttKeyManager sInstance = new PttKeyManager();

    private final List<pttKeyListener> mListeners = new CopyOnWriteArrayList<pttKeyListener>();

    public static PttKeyManager getDefault() {
        return sInstance;
    }

    public void registForPttKey(pttKeyListener listener) {
        mListeners.add(listener);
    }

    public void keyDown(int key) {
        for (pttKeyListener listener : mListeners) {
            listener.onPttKeyDown(key);
        }
    }

    public void keyUp(int key) {
        for (pttKeyListener listener : mListeners) {
            listener.onPttKeyUp(key);
        }
    }
}
