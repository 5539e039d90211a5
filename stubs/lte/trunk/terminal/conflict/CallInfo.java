// Stand-in for the terminal's lte.trunk.terminal.conflict.CallInfo: the service type, direction
// and priority (0 = emergency, higher numbers lower) of a call or ring token request.
package lte.trunk.terminal.conflict;

public class CallInfo {
    public int type;
    public int direction;
    public int priority;

    public CallInfo(int type, int direction, int priority) {
        this.type = type;
        this.direction = direction;
        this.priority = priority;
    }
}
