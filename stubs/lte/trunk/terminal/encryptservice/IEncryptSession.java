// Stand-in for the terminal's lte.trunk.terminal.encryptservice.IEncryptSession: a media
// encryption session on the card (call key request, key setting, encode/decode requests).
package lte.trunk.terminal.encryptservice;

import android.os.RemoteException;

public interface IEncryptSession {
    KeyReqInfo getCallKeyReq(String tun) throws RemoteException;

    int setKey(String tun, String keyRspMsg) throws RemoteException;

    int setErrKey(String err) throws RemoteException;

    int EncodeReq(byte[] data, int len) throws RemoteException;

    int DecodeReq(byte[] data, int len) throws RemoteException;
}
