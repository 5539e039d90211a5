// Stand-in for the terminal's lte.trunk.terminal.encryptservice.EncryptRslt: the result of an encryption on the
// card, with the message key it made.
package lte.trunk.terminal.encryptservice;

public class EncryptRslt {
    public int reslut;
    public int transId;
    public int mediaType;
    public byte[] decryptKey;
    public int keyLen;
}
