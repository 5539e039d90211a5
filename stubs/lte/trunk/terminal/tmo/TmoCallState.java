// Stand-in for the call state that the terminal's TmoManager.getCurrentCallState() reports.
package lte.trunk.terminal.tmo;

public class TmoCallState {
    private final int mState;

    public TmoCallState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
