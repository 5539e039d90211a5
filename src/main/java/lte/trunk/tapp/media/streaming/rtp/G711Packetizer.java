/*
 * Sends G.711 audio from a worker thread as RTP packets of 160 payload bytes each. The constructor
 * picks the payload type from the codec type, and setSamplingRate must supply the RTP clock before
 * run computes timestamps. start and stop manage the socket, the thread and the input stream. Each
 * loop iteration fills one frame after the 12-byte header, advances the timestamp by 160 samples
 * and sends.
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;

import lte.trunk.tapp.media.streaming.codec.G711Encoder;
import lte.trunk.tapp.media.utils.MediaLog;

/***
 * G711Packetizer, G711 packetizer
 *
 */
public class G711Packetizer extends AbstractPacketizer implements Runnable
{
    /**
     * Log tag
     */
    private static final String TAG = "G711Packetizer";

    /**
     * Thread object
     */
    private Thread mThread = null;

    /**
     * Sampling rate
     */
    private int mSamplingRate = -1;

    /**
     * Constructor
     */
    public G711Packetizer(G711Encoder.CodecType codecType)
    {
        // A-law and unknown types use payload type 136; mu-law uses 128.
        if (G711Encoder.CodecType.ALAW == codecType)
        {
            setPayload(136);
        }
        else if (G711Encoder.CodecType.ULAW == codecType)
        {
            setPayload(128);
        }
        else
        {
            MediaLog.e(TAG, "G711Packetizer, unknown codecType:" + codecType);
            setPayload(136);
        }

        setThreadTag("thread-G711RtpSocket");
        socket.setCacheSize(0);
        socket.setSRFirstlySent(false);
        socket.setHeartBeatSwitch(true);
        socket.setIsAudio(1);
    }

    /**
     * Start
     */
    public void start()
    {
        MediaLog.i(TAG, "start");
        mIsRunning = true;
        socket.start();
        // The worker thread is created once per start/stop cycle; stop nulls it so a later start
        // creates a new one.
        if (null == mThread)
        {
            mThread = new Thread(this, "thread-G711Packetizer");
            mThread.start();
        }
    }

    public void stop()
    {
        MediaLog.i(TAG, "stop");
        mIsRunning = false;
        if (mThread != null)
        {
            mThread.interrupt();
            mThread = null;
        }
        socket.stop();

        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                MediaLog.d(TAG, "stop ex: " + "IOException");
            }
        }
    }

    /**
     * The rate is also the divisor for the per-packet timestamp step in run, so it must be set to
     * a positive value before start.
     */
    public void setSamplingRate(int samplingRate)
    {
        mSamplingRate = samplingRate;
        socket.setClockFrequency(samplingRate);
    }

    public void run()
    {
        MediaLog.i(TAG, "G711 packetizer start");
        int headerLen = 12;
        // frame len
        int mFrameLength = 160;
        try
        {
            while (mIsRunning && !Thread.interrupted())
            {
                buffer = socket.requestBuffer();
                fill(buffer, headerLen, mFrameLength); // Read one G711 frame after the RTP header
                // duration of 160 samples in ns
                ts += 160000000000L / mSamplingRate;
                // mark this packet if requested
                if(isNeedMarkNextPacket())
                {
                    socket.markNextPacket();
                    setMarkerSwitch(false);
                }
                // Wall-clock time comes from System.nanoTime at send, not from encoder timing; at
                // 8000 Hz the preceding step is 160000000000 / 8000 = 20000000 ns.
                socket.updateTimestamp(ts, System.nanoTime());
                // Packet length is fixed at 12 + 160 = 172 bytes, because fill only returns once
                // the frame is complete.
                send(mFrameLength + headerLen);
            }
        }
        catch (Exception e)
        {
            // Any failure, including the end-of-stream exception fill throws once the input is
            // closed, ends the thread.
            MediaLog.e(TAG, "G711 packetizer ex: " + "Exception");
        }

        MediaLog.i(TAG, "G711 packetizer stopped");
    }

    private int fill(byte[] buffer, final int offset, final int length) throws IOException
    {
        int sum = 0, len;
        // Loops over short reads; a negative count, which G711InputStream returns once closed or
        // interrupted, becomes an exception.
        while (sum < length)
        {
            len = is.read(buffer, offset + sum, length - sum);
            if (len < 0)
            {
                throw new IOException("End of stream");
            }
            else
            {
                sum += len;
            }
        }
        return sum;
    }
}
