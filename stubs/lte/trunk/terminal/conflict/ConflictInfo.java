// Stand-in for the terminal's lte.trunk.terminal.conflict.ConflictInfo: who holds the call token
// (mForegroundCall) and the ring token (mRingingCall); null when free.
package lte.trunk.terminal.conflict;

public class ConflictInfo {
    public CallInfo mForegroundCall;
    public CallInfo mRingingCall;
}
