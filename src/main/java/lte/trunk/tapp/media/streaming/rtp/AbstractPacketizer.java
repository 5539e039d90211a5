package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Base of the packetizers: reads encoded data from an input stream and hands RTP packets to its
 * RtpSocket. Subclasses request a buffer from the socket, write the payload after the 12-byte
 * RTP header, set the timestamp and call send.
 */
public abstract class AbstractPacketizer
{
    protected RtpSocket socket = null;

    protected InputStream is = null;

    protected byte[] buffer;

    /** Timestamp of the packet being built, in nanoseconds. */
    protected long ts = 0;

    protected volatile boolean mIsRunning = false;

    private volatile boolean mMarkerSwitch = false;

    public AbstractPacketizer()
    {
        socket = new RtpSocket();
    }

    public RtpSocket getRtpSocket()
    {
        return socket;
    }

    public void setSSRC(long ssrc)
    {
        socket.setSSRC(ssrc);
    }

    public long getSSRC()
    {
        return socket.getSSRC();
    }

    public void setInputStream(InputStream is)
    {
        this.is = is;
    }

    public void setDestination(InetAddress dest, int rtpPort, int rtcpPort)
    {
        socket.setDestination(dest, rtpPort, rtcpPort);
    }

    public void setPayload(int payload)
    {
        socket.setPayload(payload);
    }

    public void setThreadTag(String tag)
    {
        socket.setThreadTag(tag);
    }

    public void setEnhancedRtpPort(int enhancedPort)
    {
        socket.setEnhancedRtpPort(enhancedPort);
    }

    public void setPacketSendMinInterval(long minIntervalMs)
    {
        socket.setPacketSendMinInterval(minIntervalMs);
    }

    public void setRtpRtxPayload(int payload)
    {
        socket.setRtpRtxPayload(payload);
    }

    public void setRtpRtxSsrc(long ssrc)
    {
        socket.setRtpRtxSsrc(ssrc);
    }

    public void setRtxHistoryTimeMs(int timeMs)
    {
        socket.setRtpHistroyTimeMs(timeMs);
    }

    /** Asks for the marker bit on the next packet sent (for example after an SSRC change). */
    public void setMarkerSwitch(boolean on)
    {
        mMarkerSwitch = on;
    }

    public boolean isNeedMarkNextPacket()
    {
        return mMarkerSwitch;
    }

    public void setRunningFlag(boolean running)
    {
        mIsRunning = running;
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    /** Sends the buffer last requested from the socket, length bytes including the RTP header. */
    protected void send(int length) throws IOException
    {
        socket.commitBuffer(length);
    }

    public abstract void start();

    public abstract void stop();
}
