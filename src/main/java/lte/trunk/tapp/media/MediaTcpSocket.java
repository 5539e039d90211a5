/*
 * Carries media packets over one TCP connection while offering the same IMediaSocket calls as a
 * datagram port. The caller binds a local port, sets buffer sizes and the timeout, connects, and
 * then sends and receives DatagramPackets. send and receive wrap each packet in a length-prefixed
 * frame on the stream and unwrap it again, so every frame must be consumed whole for the reader to
 * stay aligned. The streams exist only after connect, and until then both I/O methods throw. The
 * multicast calls only log.
 */
package lte.trunk.tapp.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * A media port over TCP. It binds its local port like the UDP one and connects to the remote
 * port when the media handler calls connect. Each packet is framed by a 2-byte length (RFC 4571).
 */
public class MediaTcpSocket implements IMediaSocket
{
    private static final String TAG = "MediaTcpSocket";

    /**
     * Created unbound and unconnected, and bind and connect act on this one instance; a
     * java.net.Socket cannot be reconnected once closed, so reuse after close needs a new
     * MediaTcpSocket.
     */
    private final Socket mSocket = new Socket();

    /**
     * Null until connect succeeds; send and receive copy it into a local and treat null as not
     * connected.
     */
    private DataInputStream mInput = null;

    private OutputStream mOutput = null;

    private long mLastSentTime = -1;

    private boolean mIsActive = false;

    public MediaTcpSocket()
    {
    }

    public void bind(SocketAddress bindPoint) throws IOException
    {
        // SO_REUSEADDR only takes effect if set before bind, and it lets the local port be rebound
        // soon after an earlier socket on it closed.
        mSocket.setReuseAddress(true);
        mSocket.bind(bindPoint);
    }

    public void setReceiveBufferSize(int size) throws SocketException
    {
        mSocket.setReceiveBufferSize(size);
    }

    public void setSendBufferSize(int size) throws SocketException
    {
        mSocket.setSendBufferSize(size);
    }

    @Override
    public void setLastSentTime(long time)
    {
        mLastSentTime = time;
    }

    @Override
    public long getLastSentTime()
    {
        return mLastSentTime;
    }

    @Override
    public boolean isActive()
    {
        return mIsActive;
    }

    @Override
    public void setActive(boolean flag)
    {
        mIsActive = flag;
    }

    /** Connects once; later calls keep the existing connection. */
    @Override
    public synchronized void connect(int destPort, String destHost) throws IOException
    {
        // The method is synchronized, so two concurrent callers cannot both pass this check and
        // connect twice.
        if (mSocket.isConnected())
        {
            return;
        }
        // The read timeout doubles as the connect timeout; with the default of 0 the connect waits
        // without limit.
        mSocket.connect(new InetSocketAddress(destHost, destPort), mSocket.getSoTimeout());
        mInput = new DataInputStream(mSocket.getInputStream());
        mOutput = mSocket.getOutputStream();
    }

    @Override
    public void send(DatagramPacket pkt) throws IOException
    {
        OutputStream out = mOutput;
        if (out == null)
        {
            throw new IOException("tcp socket not connected");
        }
        int len = pkt.getLength();
        // The frame is the high length byte, the low length byte, then the payload; a 300-byte
        // packet starts 0x01 0x2C, and only the low 16 bits of the length are written.
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) (len >> 8);
        frame[1] = (byte) len;
        System.arraycopy(pkt.getData(), pkt.getOffset(), frame, 2, len);
        // Locking on the stream stops frames from concurrent senders interleaving, and writing the
        // whole frame at once keeps header and payload together.
        synchronized (out)
        {
            out.write(frame);
            out.flush();
        }
    }

    @Override
    public void receive(DatagramPacket pkt) throws IOException
    {
        DataInputStream in = mInput;
        if (in == null)
        {
            throw new SocketException("tcp socket not connected");
        }
        // Blocks until the 2-byte big-endian length is read; end of stream here throws
        // EOFException.
        int len = in.readUnsignedShort();
        byte[] data = pkt.getData();
        // Keeps what fits after the packet's offset and skips the rest so the next read starts on
        // a length; a 1500-byte frame into a 1000-byte buffer at offset 0 keeps 1000 and skips
        // 500.
        int keep = Math.min(len, data.length - pkt.getOffset());
        in.readFully(data, pkt.getOffset(), keep);
        in.skipBytes(len - keep);
        pkt.setLength(keep);
        // The connected peer is reported as the source, as a datagram receive would report it.
        pkt.setSocketAddress(mSocket.getRemoteSocketAddress());
    }

    @Override
    public void close()
    {
        try
        {
            mSocket.close();
        }
        catch (IOException e)
        {
            // A close failure is only logged and never reaches the caller.
            MediaLog.e(TAG, "close ex: IOException");
        }
    }

    @Override
    public boolean isClosed()
    {
        return mSocket.isClosed();
    }

    @Override
    public int getLocalPort()
    {
        return mSocket.getLocalPort();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException
    {
        mSocket.setSoTimeout(timeout);
    }

    @Override
    public int getSoTimeout() throws SocketException
    {
        return mSocket.getSoTimeout();
    }

    /** TTL applies to multicast only. */
    @Override
    public void setTimeToLive(int ttl)
    {
        MediaLog.i(TAG, "setTimeToLive, not used for tcp");
    }

    @Override
    public void joinGroup(InetAddress groupIp)
    {
        MediaLog.i(TAG, "joinGroup, not used for tcp");
    }

    @Override
    public void leaveGroup(InetAddress groupIp)
    {
        MediaLog.i(TAG, "leaveGroup, not used for tcp");
    }
}
