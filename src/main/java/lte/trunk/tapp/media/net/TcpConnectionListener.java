package lte.trunk.tapp.media.net;

/**
 * TcpConnection状态监听接口
 *
 */
public interface TcpConnectionListener {

    /**
     * onReceivedData
     *
     * @param conn TcpConnection
     * @param buffer byte[]
     * @param readBytes int
     */
    void onReceivedData(final TcpConnection conn, final byte[] buffer, final int readBytes);

    /**
     * onConnectionTerminated
     *
     * @param conn TcpConnection
     * @param error Exception
     */
    void onConnectionTerminated(final TcpConnection conn, final Exception error);
}
