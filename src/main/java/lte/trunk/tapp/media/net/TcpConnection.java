/*
 * Runs a reader thread over a TcpSocket. The constructor wraps the socket's streams in buffered
 * streams. run reads chunks of up to 65535 bytes and hands each one to the listener until end of
 * stream, an exception, listener absence, or halt and interrupt. It then closes both streams and
 * reports termination once, with any caught exception. send writes and flushes on the caller's
 * thread through the same output stream, and silently drops data once the connection has stopped
 * or its stream is gone.
 */
package lte.trunk.tapp.media.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * TcpConnection
 *
 */
public class TcpConnection extends Thread {
    private static final String TAG = "TcpConnection";

    /**
     * Receives every chunk and the final termination call. It is cleared at the end of run, so no
     * callbacks follow termination.
     */
    private TcpConnectionListener mListener = null;

    private TcpSocket mSocket = null;

    private InputStream mInputStream = null;

    private OutputStream mOutputStream = null;

    /**
     * Set by run's catch blocks and passed to onConnectionTerminated. It is null when the stream
     * simply ended or the loop was stopped.
     */
    private Exception error = null;
    /**
     * Starts true, so send is accepted as soon as the object is built, even before the thread
     * starts. halt and the end of run set it false.
     */
    private boolean mIsRunning = true;

    private static final int BUFFER_SIZE = 65535;

    /**
     * TcpConnection
     *
     * @param socket TcpSocket
     * @param listener TcpConnectionListener
     * @throws IOException IOException
     */
    public TcpConnection(final TcpSocket socket, final TcpConnectionListener listener)
            throws IOException {
        MediaLog.i(TAG, "TcpConnection()");
        // An IOException from obtaining the socket's streams propagates, and the object is not
        // constructed.
        init(socket, listener);
    }

    /**
     * init
     *
     * @param socket TcpSocket
     * @param listener TcpConnectionListener
     * @return void
     * @throws IOException IOException
     */
    private void init(final TcpSocket socket, final TcpConnectionListener listener)
            throws IOException {
        mListener = listener;

        mSocket = socket;
        // Cleared first, so if getting a stream throws, neither stream field holds a leftover
        // value.
        mInputStream = null;
        mOutputStream = null;
        error = null;

        mInputStream = new BufferedInputStream(socket.getInputStream());
        mOutputStream = new BufferedOutputStream(socket.getOutputStream());
    }

    /**
     * isRunning
     *
     * @return boolean
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    public TcpSocket getSocket() {
        return mSocket;
    }

    /**
     * getRemoteAddress
     *
     * @return InetAddress
     */
    public InetAddress getRemoteAddress() {
        // Delegates to the socket.
        return mSocket.getAddress();
    }

    /**
     * getRemotePort
     *
     * @return int
     */
    public int getRemotePort() {
        return mSocket.getPort();
    }

    /**
     * halt
     */
    public void halt() {
        // The loop checks both the flag and the interrupt status only at the top of each pass. A
        // read that is already blocked must return or throw InterruptedIOException before the
        // thread exits.
        mIsRunning = false;
        interrupt();
    }

    /**
     * send
     *
     * @param buff byte[]
     * @param offset int
     * @param len int
     * @return void
     * @throws IOException IOException
     */
    public void send(final byte[] buff, final int offset, final int len) throws IOException {

        // Dropped data is only logged, not reported to the caller. After run ends, every send
        // returns here.
        if (!mIsRunning) {
            MediaLog.e(TAG, "send, not running discard");
            return;
        }

        if (mOutputStream == null) {
            MediaLog.e(TAG, "send, os null discard");
            return;
        }

        // Flushing right after the write pushes the bytes out at once instead of leaving them in
        // the buffer.
        mOutputStream.write(buff, offset, len);
        mOutputStream.flush();
    }

    /**
     * send
     *
     * @param buff byte[]
     * @return void
     * @throws IOException IOException
     */
    public void send(final byte[] buff) throws IOException {
        // A null buff throws NullPointerException from buff.length.
        send(buff, 0, buff.length);
    }

    /**
     * read
     *
     * @return void
     */
    @Override
    public void run() {
        MediaLog.i(TAG, "read start");

        // Set again when the thread starts. From here on, only halt or the end of this method
        // clears it.
        mIsRunning = true;

        if (error != null) {
            MediaLog.i(TAG, "read, err");
            return;
        }

        // One buffer is reused for every read, so a listener must copy the bytes before returning
        // or the next read overwrites them.
        byte[] buff = new byte[TcpConnection.BUFFER_SIZE];
        int bytes = 0;
        try {

            while (mIsRunning && !Thread.interrupted()) {
                if (mInputStream != null) {
                    bytes = mInputStream.read(buff);
                }

                if (bytes > 0) {
                    // Each callback gets whatever one read returned, which need not match the
                    // sender's message boundaries. With no listener, the loop stops.
                    if (mListener != null) {
                        // 把接收到的一帧TCP包，整包发走
                        mListener.onReceivedData(this, buff, bytes);
                    } else {
                        MediaLog.i(TAG, "read, listener null");
                        break;
                    }
                } else if (bytes < 0) {
                    MediaLog.i(TAG, "read, closed len:" + bytes);
                    break;
                }
            }
        } catch (InterruptedIOException ie) {
            MediaLog.i(TAG, "read,InterruptedIOException");
            error = ie;
        } catch (Exception e) {
            MediaLog.i(TAG, "read, Exception");
            // Any other exception ends the loop, including one thrown from inside onReceivedData.
            error = e;
        }

        MediaLog.i(TAG, "read, end");

        // Cleared before the streams close, so later send calls are discarded instead of writing
        // to a closed or null stream.
        mIsRunning = false;

        // Close failures are only logged, so the listener is still notified below.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                MediaLog.e(TAG, "read, close is ex");
            }
            mInputStream = null;
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                MediaLog.e(TAG, "read, close os ex");
            }
            mOutputStream = null;
        }

        // Called once, after both streams are closed and set to null.
        if (mListener != null) {
            mListener.onConnectionTerminated(this, error);
        }
        mListener = null;
    }

    @Override
    public String toString() {
        // Constant text with no address or port.
        return "tcp:";
    }
}
