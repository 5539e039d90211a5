/*
 * Wraps one client Socket. connect opens it with a five-second timeout and keeps it only on
 * success, and the stream, address and port getters then use it. Before a successful connect, the
 * stream getters throw IOException, and getAddress and getPort return null and -1.
 */
package lte.trunk.tapp.bodycamera.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * The client socket of the camera's JSON and RTSP connections.
 */
public class TcpSocket
{
    private static final String TAG = "TcpSocket";

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private Socket mSocket = null;

    /**
     * Connects to ip:port; false when it cannot be reached within the timeout.
     */
    public boolean connect(String ip, int port)
    {
        // A fresh socket is made for each attempt and is closed again when connecting fails, so no
        // half-open socket is left behind.
        Socket socket = new Socket();
        try
        {
            // IllegalArgumentException is caught as well, since InetSocketAddress rejects a port
            // outside 0 to 65535.
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        }
        catch (IOException | IllegalArgumentException e)
        {
            MyLog.e(TAG, "connect fail, " + e.getMessage());
            try
            {
                socket.close();
            }
            catch (IOException ex)
            {
                MyLog.e(TAG, "connect, close fail");
            }
            return false;
        }
        mSocket = socket;
        return true;
    }

    public void close() throws IOException
    {
        // Reads the field once into a local; mSocket is not cleared, so the getters still return
        // the closed socket's streams and address afterwards.
        Socket socket = mSocket;
        if (null != socket)
        {
            socket.close();
        }
    }

    public InputStream getInputStream() throws IOException
    {
        if (null == mSocket)
        {
            throw new IOException("not connected");
        }
        return mSocket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        if (null == mSocket)
        {
            throw new IOException("not connected");
        }
        return mSocket.getOutputStream();
    }

    public InetAddress getAddress()
    {
        return null == mSocket ? null : mSocket.getInetAddress();
    }

    public int getPort()
    {
        return null == mSocket ? -1 : mSocket.getPort();
    }
}
