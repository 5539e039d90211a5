// Stand-in for the terminal's lte.trunk.terminal.encryptservice.KeyReqInfo: a call-key request made by the
// encryption card (result 0 = made).
package lte.trunk.terminal.encryptservice;

public class KeyReqInfo {
    public int result;
    public String keyReqMsg;
}
