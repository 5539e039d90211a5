/*
 * Holds the shared state of an outgoing RTP media stream and drives its life cycle. Setters store
 * the destination address, the port pair, the output stream and the SSRC. configure() pushes them
 * into the packetizer that a subclass creates and fixes the encoding mode; start() checks the
 * destination and hands off to the subclass encoder for that mode; stop() stops the packetizer
 * before tearing down the recorder and local sockets, or the MediaCodec. Calls go configure,
 * start, stop, and configure throws while streaming. Most accessors go straight through
 * mPacketizer and its RTP socket, so a subclass must assign mPacketizer before they are used.
 */
package lte.trunk.tapp.media.streaming;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import lte.trunk.tapp.media.IMediaHandlerRecorderListener;
import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.networkDataHandler.SenderSSRC;
import lte.trunk.tapp.media.streaming.rtp.AbstractPacketizer;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * Base of the audio and video streams: the destination, the packetizer and its RTP socket, and
 * the two ways of encoding. Mode 1 records with MediaRecorder into a local socket pair whose
 * reading end feeds the packetizer; mode 2 (the default) encodes with MediaCodec.
 */
public abstract class MediaStream implements Stream
{
    private static final String TAG = "MediaStream";

    /** Mode 1: MediaRecorder writes into mSender, the packetizer reads mReceiver. */
    protected static final int MODE_MEDIARECORDER_API = 1;

    /** Mode 2: MediaCodec output is read by the packetizer. */
    protected static final int MODE_MEDIACODEC_API = 2;

    /**
     * Prefix of the local socket names; createSockets appends a random number so that several
     * streams bind different names.
     */
    private static final String LOCAL_ADDR = "lte.trunk.tapp.media.streaming-";

    protected AbstractPacketizer mPacketizer = null;

    protected boolean mStreaming = false;

    /**
     * start and stop branch on this mode. It changes only in configure, from mRequestedMode, or in
     * a subclass, so setting mRequestedMode has no effect until configure runs.
     */
    protected int mMode = MODE_MEDIACODEC_API;

    protected int mRequestedMode = MODE_MEDIACODEC_API;

    protected LocalSocket mReceiver = null;

    protected LocalSocket mSender = null;

    protected MediaRecorder mMediaRecorder = null;

    protected MediaCodec mMediaCodec = null;

    /**
     * Guards mMediaCodec and isMediacodecRunning, so the codec is not stopped and released while
     * another holder of the lock is using it.
     */
    protected final ReentrantLock mMediaCodecLock = new ReentrantLock();

    protected boolean isMediacodecRunning = false;

    protected InetAddress mDestination = null;

    protected int mRtpPort = 0;

    protected int mRtcpPort = 0;

    protected OutputStream mOutputStream = null;

    protected byte mChannelIdentifier = 0;

    protected long mSsrc = 0;

    private SenderSSRC mSenderSsrcInfo = new SenderSSRC();

    /**
     * Server end of the local pair, whose accept yields mSender. closeSockets resets it to null,
     * and createSockets needs that to bind a new name.
     */
    private LocalServerSocket mLss = null;

    public MediaStream()
    {
    }

    public void setDestinationAddress(InetAddress address)
    {
        mDestination = address;
    }

    /** An even port is the RTP port and the next one the RTCP port. */
    public void setDestinationPorts(int port)
    {
        // An odd port is taken as the RTCP port: 5005 gives RTP 5004 and RTCP 5005, and 5004 gives
        // the same pair. Zero or negative input yields an RTP port that start rejects.
        if (port % 2 == 1)
        {
            mRtpPort = port - 1;
            mRtcpPort = port;
        }
        else
        {
            mRtpPort = port;
            mRtcpPort = port + 1;
        }
    }

    public void setDestinationPorts(int rtpPort, int rtcpPort)
    {
        // No parity or adjacency check is made here; the pair is used exactly as given.
        mRtpPort = rtpPort;
        mRtcpPort = rtcpPort;
    }

    public int[] getDestinationPorts()
    {
        return new int[] {mRtpPort, mRtcpPort};
    }

    public void setOutputStream(OutputStream outStream, byte channelIdentifier)
    {
        mOutputStream = outStream;
        mChannelIdentifier = channelIdentifier;
    }

    public void setTimeToLive(int ttl) throws IOException
    {
        // These pass-throughs need mPacketizer, which only a subclass assigns; on a stream without
        // one they throw NullPointerException.
        mPacketizer.getRtpSocket().setTimeToLive(ttl);
    }

    public long getSSRC()
    {
        return mPacketizer.getSSRC();
    }

    public long getBitrate()
    {
        // Reports 0 whenever the stream is not streaming, rather than the socket's last measured
        // value.
        return mStreaming ? mPacketizer.getRtpSocket().getBitrate() : 0;
    }

    public boolean isStreaming()
    {
        return mStreaming;
    }

    /** The sockets come from MediaPorts; null detaches the stream from them. */
    public void setSockets(IMediaSocket rtpSocket)
    {
        mPacketizer.getRtpSocket().setSockets(rtpSocket);
    }

    public void setSendReportListener(IMediaHandlerRecorderListener listener)
    {
        mPacketizer.getRtpSocket().setSendReportListener(listener);
    }

    /** The first SSRC set is kept as the origin that later SSRC changes step around. */
    public void setSsrc(long ssrc)
    {
        // The SSRC is always recorded here, but it reaches the packetizer only if one exists.
        mSsrc = ssrc;
        mSenderSsrcInfo.setCurSsrc(ssrc);
        if (mPacketizer != null)
        {
            mPacketizer.setSSRC(ssrc);
        }
    }

    public long getCurSsrc()
    {
        return mPacketizer.getSSRC();
    }

    protected SenderSSRC getSenderSsrcInfo()
    {
        return mSenderSsrcInfo;
    }

    /** Sends again the packet with this sequence number from the RTP history (NACK). */
    public void reSendRtpPacket(int seq) throws InterruptedException
    {
        mPacketizer.getRtpSocket().sendRtpRtxPacket(seq);
    }

    public void configure() throws IllegalStateException, IOException
    {
        // Reconfiguring a live stream is refused, because the destination and the mode must not
        // change under a running packetizer.
        if (mStreaming)
        {
            throw new IllegalStateException("Can't be called while streaming.");
        }
        // Copies the stored destination, ports and output stream into the packetizer. Values set
        // after this call are not seen until configure runs again, except the destination and
        // ports, which start pushes too.
        if (mPacketizer != null)
        {
            mPacketizer.setDestination(mDestination, mRtpPort, mRtcpPort);
            mPacketizer.getRtpSocket().setOutputStream(mOutputStream, mChannelIdentifier);
        }
        // start and stop branch on the mode fixed here; subclasses may override it after
        // super.configure(), as AACStream does.
        mMode = mRequestedMode;
    }

    public void start() throws IllegalStateException, IOException
    {
        if (mDestination == null)
        {
            throw new IllegalStateException("No destination ip address set for the stream");
        }
        // Both ports must be positive, so a stream whose ports were never set (both 0) fails here
        // before any encoder is created.
        if (mRtpPort <= 0 || mRtcpPort <= 0)
        {
            throw new IllegalStateException("No destination ports set for the stream");
        }
        // Pushed again so that a destination or port changed since configure is used.
        mPacketizer.setDestination(mDestination, mRtpPort, mRtcpPort);
        if (mMode == MODE_MEDIARECORDER_API)
        {
            encodeWithMediaRecorder();
        }
        else
        {
            encodeWithMediaCodec();
        }
    }

    public void stop()
    {
        // start does not set mStreaming itself; unless a subclass encoder has set it, stop returns
        // here and releases nothing.
        if (!mStreaming)
        {
            return;
        }
        try
        {
            // The packetizer is stopped first, so its reading thread no longer pulls from the
            // local socket or the codec that are torn down next.
            mPacketizer.stop();
            if (mMode == MODE_MEDIARECORDER_API)
            {
                if (mMediaRecorder != null)
                {
                    mMediaRecorder.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                closeSockets();
            }
            else
            {
                stopEncoding();
            }
        }
        catch (RuntimeException e)
        {
            // A RuntimeException is only logged, for example MediaRecorder.stop failing when
            // nothing was recorded; mStreaming is still cleared so the stream can start again.
            MediaLog.e(TAG, "stop ex: " + e.getMessage());
        }
        mStreaming = false;
    }

    /** Stops and releases the encoder; the packetizer must be stopped first. */
    protected void stopEncoding()
    {
        mMediaCodecLock.lock();
        try
        {
            // Cleared under the lock before the codec goes away, so code that checks the flag
            // while holding the lock sees false first.
            isMediacodecRunning = false;
            if (mMediaCodec != null)
            {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "stopEncoding ex: " + e.getMessage());
            // The reference is dropped even when stop or release throws, so a later call does not
            // try to release it again.
            mMediaCodec = null;
        }
        finally
        {
            mMediaCodecLock.unlock();
        }
    }

    protected abstract void encodeWithMediaRecorder() throws IOException;

    protected abstract void encodeWithMediaCodec() throws IOException;

    public abstract String getSessionDescription() throws IllegalStateException;

    /** A connected pair of local sockets: MediaRecorder writes mSender, the packetizer reads mReceiver. */
    protected void createSockets() throws IOException
    {
        // Makes up to 10 attempts, each with a new random suffix in 0..Integer.MAX_VALUE-1; a name
        // already in use makes the constructor throw, and the next attempt follows.
        int socketId = 0;
        for (int i = 0; i < 10 && mLss == null; i++)
        {
            socketId = new Random().nextInt(Integer.MAX_VALUE);
            try
            {
                mLss = new LocalServerSocket(LOCAL_ADDR + socketId);
            }
            catch (IOException e)
            {
                MediaLog.e(TAG, "createSockets, address in use, retry");
            }
        }
        if (mLss == null)
        {
            throw new IOException("createSockets, no local address");
        }
        mReceiver = new LocalSocket();
        // The client connects before accept is called; accept then returns the server end of this
        // same connection as mSender.
        mReceiver.connect(new LocalSocketAddress(LOCAL_ADDR + socketId));
        mReceiver.setReceiveBufferSize(500000);
        // Reads on mReceiver fail after 3000 ms without data instead of blocking without end; both
        // ends get 500000-byte buffers.
        mReceiver.setSoTimeout(3000);
        mSender = mLss.accept();
        mSender.setSendBufferSize(500000);
    }

    protected void closeSockets()
    {
        try
        {
            if (mReceiver != null)
            {
                mReceiver.close();
            }
            if (mSender != null)
            {
                mSender.close();
            }
            if (mLss != null)
            {
                mLss.close();
            }
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "closeSockets ex: " + e.getMessage());
        }
        // The fields are set to null even if a close threw, so the next createSockets binds a new
        // server socket.
        mReceiver = null;
        mSender = null;
        mLss = null;
    }
}
