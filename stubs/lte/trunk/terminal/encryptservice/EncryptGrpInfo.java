// Stand-in for the terminal's lte.trunk.terminal.encryptservice.EncryptGrpInfo: the encrypted groups held on
// the encryption card (result 0 = read).
package lte.trunk.terminal.encryptservice;

public class EncryptGrpInfo {
    public int result;
    public int num;
    public String[] grpId = new String[0];
}
