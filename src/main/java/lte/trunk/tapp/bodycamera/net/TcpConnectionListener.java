/*
 * Callbacks a TcpConnection makes from its reader thread for data and termination.
 */
package lte.trunk.tapp.bodycamera.net;

public interface TcpConnectionListener {

    public void onReceivedData(TcpConnection connection, byte[] buff, int len);

    public void onConnectionTerminated(TcpConnection connection, Exception error);
}
