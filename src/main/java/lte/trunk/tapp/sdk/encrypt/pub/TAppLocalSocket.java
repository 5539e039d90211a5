/*
 * Wraps one Android LocalSocket so callers can connect to a named local address, write raw byte
 * arrays, read into a caller buffer and close. The socket is held in a field shared by all four
 * methods, so createConnect must run first. The send, receive and close calls check that the
 * socket exists and is connected, and otherwise only log. Every IOException is logged and
 * swallowed, so callers learn of a failure only through the count returned by rcvPackets.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;

import lte.trunk.tapp.sdk.log.MyLog;

public class TAppLocalSocket
{
    private final  static String TAG = "TAPP_ENCRYPT";
    
    /**
     * Null until createConnect runs, and null again after a close of a connected socket; each
     * createConnect call replaces it with a new socket.
     */
    LocalSocket mLocalSocket = null;
    
    public void createConnect(String address)
    {
        LocalSocketAddress socket_address;
        mLocalSocket = new LocalSocket();
        // The one-argument LocalSocketAddress constructor uses the abstract namespace. If connect
        // then fails, the unconnected socket stays in the field, so later calls see isConnected
        // false and only log.
        socket_address = new LocalSocketAddress(address);
        try
        {
            mLocalSocket.connect(socket_address);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "createConnect occurs an exception:", e);
        }
    }
    
    public void sendPackets(byte[] sendBytes)
    {
        if (null != mLocalSocket && mLocalSocket.isConnected())
        {
            try
            {
                mLocalSocket.getOutputStream().write(sendBytes);
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "occur an exception:", e);
            }
        }
        else
        {
            MyLog.w(TAG, "sendPackets mLocalSocket.isConnected()=false");
        }
    }
    
    public int rcvPackets(byte[] rcvBytes)
    {
        // Stays -1 when there is no connected socket or the read throws; read itself also returns
        // -1 at end of stream. Otherwise it is the number of bytes placed at the start of
        // rcvBytes, at most its length.
        int readBytesCount = -1;
        if (null != mLocalSocket && mLocalSocket.isConnected())
        {
            try
            {
                readBytesCount = mLocalSocket.getInputStream().read(rcvBytes);
                MyLog.i(TAG, "TAppLocalSocket rcvPackets readBytesCount:" + readBytesCount);
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "rcvPackets occur an exception:", e);
            }
        }
        else
        {
            MyLog.w(TAG, "rcvPackets mLocalSocket.isConnected()=false");
        }
        return readBytesCount;
    }
    
    public void closeConnection()
    {
        if (null != mLocalSocket && mLocalSocket.isConnected())
        {
            try
            {
                mLocalSocket.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "closeConnection occur an exception:", e);
            }
            // Cleared only inside the connected branch, so a socket left by a failed connect is
            // not cleared here.
            mLocalSocket = null;
        }
    }
    
}
