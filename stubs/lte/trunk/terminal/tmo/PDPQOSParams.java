// Stand-in for the terminal's lte.trunk.terminal.tmo.PDPQOSParams: the QoS of a dedicated PDP
// context (QCI and guaranteed/maximum bit rates), as the callers fill it in.
package lte.trunk.terminal.tmo;

public class PDPQOSParams {
    public int qCI;
    public int dL_GBR;
    public int dL_MBR;
    public int uL_GBR;
    public int uL_MBR;
}
