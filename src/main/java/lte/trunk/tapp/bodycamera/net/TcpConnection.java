/*
 * Runs one TCP connection on its own thread. The constructor wraps the socket's streams in
 * buffered streams, and start() runs run(), which reads chunks of up to 65535 bytes and hands each
 * to the listener. Reading stops at end of stream, after halt() or an interrupt, or on an
 * exception. Other threads may call send() meanwhile; it is dropped once the connection stops
 * running. When reading ends, both streams are closed and the listener is told with the caught
 * exception or null.
 */
package lte.trunk.tapp.bodycamera.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;

import lte.trunk.tapp.sdk.log.MyLog;

public class TcpConnection extends Thread {
    private static final String TAG = "TcpConnection";
    private static final int BUFFER_SIZE = 65535;
    private TcpConnectionListener mListener = null;
    private TcpSocket mSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private Exception error = null;
    private boolean mIsRunning = true;

    /**
     * Errors from getting the socket's streams are thrown to the caller, so no connection is built
     * unless both buffered streams exist.
     */
    public TcpConnection(TcpSocket socket, TcpConnectionListener listener) throws IOException {
        MyLog.i(TAG, "TcpConnection()");
        init(socket, listener);
    }

    private void init(TcpSocket socket, TcpConnectionListener listener) throws IOException {
        mListener = listener;
        mSocket = socket;
        mInputStream = null;
        mOutputStream = null;
        error = null;
        mInputStream = new BufferedInputStream(socket.getInputStream());
        mOutputStream = new BufferedOutputStream(socket.getOutputStream());
    }

    //判断连接是否运行中
    public boolean isRunning() {
        return mIsRunning;
    }

    //获取当前连接的Socket对象
    public TcpSocket getSocket() {
        return mSocket;
    }

    //获取远程地址
    public InetAddress getRemoteAddress() {
        return mSocket.getAddress();
    }

    //获取远程端口号
    public int getRemotePort() {
        return mSocket.getPort();
    }

    //通过interrupt的方法来停止线程的读取
    public void halt() {
        // Clearing the flag makes the read loop exit at its next check, and the interrupt sets the
        // interrupted status that the loop also tests.
        mIsRunning = false;
        interrupt();
    }

    //发送数据
    public void send(byte[] buff, int offset, int len) throws IOException {
        if (!mIsRunning) {
            MyLog.e(TAG, "send, not running discard");
            return;
        }

        if (mOutputStream == null) {
            MyLog.e(TAG, "send, os null discard");
            return;
        }

        // Write and flush errors are thrown to the caller and do not stop the reader thread.
        mOutputStream.write(buff, offset, len);
        // Flushing sends the bytes now instead of holding them in the buffered stream until it
        // fills.
        mOutputStream.flush();

    }

    public void send(byte[] buff) throws IOException {
        send(buff, 0, buff.length);
    }

    //线程的运行 读取Socket的数据流 通知onReceivedData 和onConnectionTerminated方法
    public void run() {
        MyLog.i(TAG, "read start");

        mIsRunning = true;

        if (error != null) {
            MyLog.i(TAG, "read, err");
            return;
        }
        int readLen;
        // One buffer is reused for every read, so a listener must copy the first len bytes before
        // it returns.
        byte[] buff = new byte[BUFFER_SIZE];
        readLen = 0;

        try {
            while (mIsRunning && !interrupted()) {

                if (mInputStream != null) {
                    readLen = mInputStream.read(buff);
                }
                // A read of zero bytes matches neither branch, so the loop reads again.
                if (readLen > 0) {
                    if (mListener != null) {
                        mListener.onReceivedData(this, buff, readLen);
                    } else {
                        MyLog.i(TAG, "read, listener null");
                        break;
                    }
                } else if (readLen < 0) {
                    MyLog.i(TAG, "read, closed len:" + readLen);
                    break;
                }
            }
        } catch (InterruptedIOException ie) {
            MyLog.i(TAG, "read,InterruptedIOException");
            error = ie;
        } catch (Exception e) {
            MyLog.i(TAG, "read, Exception");
            error = e;
        }
        MyLog.i(TAG, "read, end");
        // Cleared before the streams are closed, so send calls from here on are discarded instead
        // of writing to a closed stream.
        mIsRunning = false;

        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                MyLog.e(TAG, "read, close is ex");
            }
            mInputStream = null;
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                MyLog.e(TAG, "read, close os ex");
            }
            mOutputStream = null;
        }

        if (mListener != null) {
            // error is null when reading ended by end of stream, halt or a missing listener.
            mListener.onConnectionTerminated(this, error);
        }

        mListener = null;
    }


    public String toString() {
        return "tcp:";
    }
}
