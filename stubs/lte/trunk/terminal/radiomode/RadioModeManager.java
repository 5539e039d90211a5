// Stand-in for the terminal's lte.trunk.terminal.radiomode.RadioModeManager: the radio mode and
// the solution type the login sets.
package lte.trunk.terminal.radiomode;

/**
 * The radio mode stays 1 (TMO, the trunking network mode). The solution type is 1 = 3GPP,
 * 2 = B-TrunC, 3 = Witen, 0 = unknown until set, from the names the device login uses.
 */
public class RadioModeManager {
    private static final int RADIO_MODE_TMO = 1;
    private static final RadioModeManager sInstance = new RadioModeManager();

    private int mSolutionType = 0;

    public static RadioModeManager getInstance() {
        return sInstance;
    }

    public int getRadioMode() {
        return RADIO_MODE_TMO;
    }

    public synchronized int getSolutionType() {
        return mSolutionType;
    }

    /** "3GPPOnly" = 1, "B-TrunCR2" = 2, "BtruncOnly" or empty = 3, any other text = 0. */
    public synchronized void setSolutionType(String solutionMode) {
        if ("3GPPOnly".equals(solutionMode)) {
            mSolutionType = 1;
        } else if ("B-TrunCR2".equals(solutionMode)) {
            mSolutionType = 2;
        } else if (solutionMode == null || solutionMode.isEmpty() || "BtruncOnly".equals(solutionMode)) {
            mSolutionType = 3;
        } else {
            mSolutionType = 0;
        }
    }
}
