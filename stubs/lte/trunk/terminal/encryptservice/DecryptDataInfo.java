// Stand-in for the terminal's lte.trunk.terminal.encryptservice.DecryptDataInfo: a decryption request (the message
// key and the lengths of the parts in shared memory).
package lte.trunk.terminal.encryptservice;

import android.os.Parcel;

public class DecryptDataInfo {
    private static final int MAX_KEY_LENGTH = 64;

    public int type;
    public int transId;
    public byte[] decryptKey = new byte[MAX_KEY_LENGTH];
    public int keyLen;
    public int len1;
    public int len2;
    public int len3;

    public DecryptDataInfo(Parcel in) {
    }
}
