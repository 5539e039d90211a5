/*
 * Splits the H.263 stream read from the input stream into RTP packets, on a thread of its own. run
 * reads one byte at a time into a buffer taken from the RtpSocket and ends the packet where the
 * next picture start code begins, or at 1400 bytes, then sends it. The byte after the two zero
 * bytes of a start code is kept and opens the next packet. start begins the socket and the thread;
 * stop ends the thread, the socket and the input stream.
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * Packetizes the H.263 stream MediaRecorder writes (RFC 4629). A packet that starts a picture
 * leaves out the two zero bytes of the picture start code and sets the P bit of the 2-byte payload
 * header; the packet that ends a picture carries the marker bit.
 */
public class H263Packetizer extends AbstractPacketizer implements Runnable
{
    private static final String TAG = "H263Packetizer";

    /**
     * Upper bound on pos, so a packet is at most 1400 bytes, counting the 12-byte RTP header and
     * the 2-byte payload header.
     */
    private static final int MAX_PACKET_SIZE = 1400;

    private static final int HEADER_LENGTH = 14;

    private Thread mThread = null;

    public H263Packetizer()
    {
        super();
        setThreadTag("thread-H263RtpSocket");
        // 90 kHz is the RTP clock rate for video.
        socket.setClockFrequency(90000);
        socket.setIsAudio(0);
    }

    @Override
    public void start()
    {
        mIsRunning = true;
        socket.start();
        // A second start while the thread runs makes no second thread; stop clears mThread, so a
        // later start makes a new one.
        if (mThread == null)
        {
            mThread = new Thread(this, "thread-h263packetizer");
            mThread.start();
        }
    }

    @Override
    public void stop()
    {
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
                MediaLog.d(TAG, "stop ex: IOException");
            }
        }
    }

    @Override
    public void run()
    {
        boolean pictureStart = false;
        int pictureByte = 0;
        ts = System.nanoTime();
        try
        {
            while (mIsRunning && !Thread.interrupted())
            {
                buffer = socket.requestBuffer();
                int pos = HEADER_LENGTH;
                // The P bit (0x04 of the first payload header byte) is set only on a packet that
                // opens a picture; the rest of the header stays zero.
                buffer[12] = (byte) (pictureStart ? 0x04 : 0x00);
                buffer[13] = 0;
                if (pictureStart)
                {
                    buffer[pos++] = (byte) pictureByte;
                }
                // The search starts after the kept picture byte, so pos - 3 never reaches back
                // into the header or that byte.
                int payloadStart = pos;
                pictureStart = false;
                while (pos < MAX_PACKET_SIZE)
                {
                    int b = is.read();
                    if (b < 0)
                    {
                        throw new IOException("End of stream");
                    }
                    buffer[pos++] = (byte) b;
                    // A start code is 0x00 0x00 followed by a byte whose top six bits are 100000.
                    // All three bytes are taken back off this packet, and the third is kept for
                    // the next one.
                    if (pos - 3 >= payloadStart && buffer[pos - 3] == 0 && buffer[pos - 2] == 0 && (b & 0xFC) == 0x80)
                    {
                        pos -= 3;
                        pictureStart = true;
                        pictureByte = b;
                        break;
                    }
                }
                // This happens when the stream begins with a start code: the empty packet is
                // dropped, and the next one opens the picture.
                if (pos == HEADER_LENGTH)
                {
                    socket.discardBuffer();
                    continue;
                }
                // Every packet of a picture carries the same ts. The packet that ends the picture
                // gets the marker, and ts moves to now for the next picture.
                socket.updateTimestamp(ts, ts);
                if (pictureStart)
                {
                    socket.markNextPacket();
                    ts = System.nanoTime();
                }
                send(pos);
            }
        }
        catch (IOException | InterruptedException e)
        {
            MediaLog.e(TAG, "H263 packetizer ex: " + e.getMessage());
        }
        MediaLog.i(TAG, "H263 packetizer stopped");
    }
}
