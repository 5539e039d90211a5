/*
 * Gives out one shared ICommonTerminals: the first getCommonTerminals call creates a
 * CommonTerminals, and later calls return that same stored object. The constructor only logs.
 */
package lte.trunk.tapp.media.Terminals;

import lte.trunk.tapp.media.utils.MediaLog;

public class TerminalManager {
    private static final String TAG = TerminalManager.class.getSimpleName();
    private static volatile ICommonTerminals mCommonTerminals = null;

    public TerminalManager() {
        MediaLog.i(TAG, "TerminalManager constructor!");
    }

    public static ICommonTerminals getCommonTerminals() {
        if (null == mCommonTerminals) {
            MediaLog.i(TAG, "getCommonTerminals, new CommonTerminals");
            mCommonTerminals = new CommonTerminals();
        }
        return mCommonTerminals;
    }

}
