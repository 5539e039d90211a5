// Stand-in for the terminal's lte.trunk.terminal.conflict.TokenStateListener: token callbacks of
// the conflict manager.
package lte.trunk.terminal.conflict;

public interface TokenStateListener {
    void onStateChanged(CallInfo ringService, CallInfo voiceService);

    void onRingAllowed(CallInfo info);

    void onReleaseRing(CallInfo info);

    void onReleaseCall(CallInfo info);

    void onCallAllowd(CallInfo info);
}
