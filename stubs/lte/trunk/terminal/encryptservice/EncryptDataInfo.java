// Stand-in for the terminal's lte.trunk.terminal.encryptservice.EncryptDataInfo: an encryption request (who it is
// for and the lengths of the parts in shared memory).
package lte.trunk.terminal.encryptservice;

import android.os.Parcel;

public class EncryptDataInfo {
    public int type;
    public int transId;
    public int mediaType;
    public String tun;
    public int len1;
    public int len2;
    public int len3;

    public EncryptDataInfo(Parcel in) {
    }
}
