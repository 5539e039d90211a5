// Stand-in for the terminal's lte.trunk.terminal.tmo.PDPTFTParams: one packet filter (traffic flow
// template) of a dedicated PDP context, as the callers fill it in.
package lte.trunk.terminal.tmo;

public class PDPTFTParams {
    public int packetFilterIdentifier;
    public int evaluatioPrecedenceIndex;
    public String address;
    public String subnetMask;
    public int protocolNumber;
    public int lowDestPort;
    public int highDestPort;
    public int lowSourcePort;
    public int highSourcePort;
    public int direction;
}
