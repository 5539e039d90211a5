/*
 * Streams AAC audio captured by MediaRecorder as RTP. The constructor installs an ADTS packetizer
 * and selects the AAC encoder with ADTS output. configure() forces MediaRecorder mode and passes
 * the sampling rate to the packetizer, and start() configures and starts only when not already
 * streaming. The packetizer thread scans the recorder's byte stream for ADTS frames and strips
 * each header and optional CRC. It then prefixes one AU header, sends one frame per packet and
 * advances the timestamp by one 1024-sample frame each time. getSessionDescription() emits the
 * matching SDP lines.
 */
package lte.trunk.tapp.media.streaming.audio;

import android.media.MediaRecorder;

import java.io.IOException;

import lte.trunk.tapp.media.streaming.rtp.AbstractPacketizer;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * AAC audio: MediaRecorder writes AAC in ADTS frames, which are sent as RTP packets in the
 * AAC-hbr mode of RFC 3640 (one access unit a packet, a 16-bit AU header after the AU-headers
 * length).
 */
public class AACStream extends AudioStream
{
    private static final String TAG = "AACStream";

    /**
     * Dynamic RTP payload type; the packets and the SDP lines use the same value, so receivers map
     * it to mpeg4-generic.
     */
    private static final int PAYLOAD_TYPE = 96;

    public AACStream()
    {
        super();
        // mPacketizer must exist before any MediaStream pass-through is called, so it is created
        // first.
        mPacketizer = new AdtsPacketizer();
        setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
    }

    @Override
    public void configure() throws IllegalStateException, IOException
    {
        super.configure();
        // Overrides the mode that super.configure() copied, so this stream always records with
        // MediaRecorder. The sampling rate set below also becomes the RTP clock rate.
        mMode = MODE_MEDIARECORDER_API;
        ((AdtsPacketizer) mPacketizer).setSamplingRate(mQuality.samplingRate);
    }

    @Override
    public void start() throws IllegalStateException, IOException
    {
        // A second start while streaming is ignored rather than rejected by configure.
        if (!mStreaming)
        {
            configure();
            super.start();
        }
    }

    @Override
    protected void encodeWithMediaCodec() throws IOException
    {
        // Falls back to MediaRecorder; configure already forces that mode, so this path runs only
        // if mMode is changed after configure.
        MediaLog.e(TAG, "encodeWithMediaCodec, not supported, MediaRecorder is used");
        encodeWithMediaRecorder();
    }

    @Override
    public String getSessionDescription()
    {
        // The rtpmap clock is the sampling rate, and sizelength 13 plus indexlength 3 match the
        // 16-bit AU header built in run().
        return "m=audio " + getDestinationPorts()[0] + " RTP/AVP " + PAYLOAD_TYPE + "\r\n"
                + "a=rtpmap:" + PAYLOAD_TYPE + " mpeg4-generic/" + mQuality.samplingRate + "\r\n"
                + "a=fmtp:" + PAYLOAD_TYPE + " streamtype=5; mode=AAC-hbr; sizelength=13; indexlength=3; "
                + "indexdeltalength=3;\r\n";
    }

    /**
     * Reads ADTS frames and sends each raw frame after the AU headers.
     */
    private static class AdtsPacketizer extends AbstractPacketizer implements Runnable
    {
        private static final int ADTS_HEADER_LENGTH = 7;

        private Thread mThread = null;

        /**
         * Default until configure supplies mQuality.samplingRate; it also divides the per-frame
         * timestamp step.
         */
        private int mSamplingRate = 8000;

        AdtsPacketizer()
        {
            super();
            setPayload(PAYLOAD_TYPE);
            setThreadTag("thread-AACRtpSocket");
            socket.setIsAudio(1);
        }

        void setSamplingRate(int samplingRate)
        {
            mSamplingRate = samplingRate;
            socket.setClockFrequency(samplingRate);
        }

        @Override
        public void start()
        {
            // The flag is set before the thread starts, so run's loop condition holds on its first
            // check; a thread that already exists is not started again.
            mIsRunning = true;
            socket.start();
            if (mThread == null)
            {
                mThread = new Thread(this, "thread-AACPacketizer");
                mThread.start();
            }
        }

        @Override
        public void stop()
        {
            mIsRunning = false;
            if (mThread != null)
            {
                // run checks both mIsRunning and the interrupt status at each frame, so either of
                // them ends the loop.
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
            byte[] header = new byte[ADTS_HEADER_LENGTH];
            try
            {
                while (mIsRunning && !Thread.interrupted())
                {
                    // sync word 0xFFF
                    int b = 0;
                    // Scans byte pairs for the 12-bit ADTS sync word: 0xFF followed by a byte
                    // whose high nibble is 0xF, as in FF F1. prev starts at 0, so the first byte
                    // cannot complete a match.
                    while (true)
                    {
                        int prev = b;
                        b = is.read();
                        if (b < 0)
                        {
                            throw new IOException("End of stream");
                        }
                        if (prev == 0xFF && (b & 0xF0) == 0xF0)
                        {
                            header[0] = (byte) prev;
                            header[1] = (byte) b;
                            break;
                        }
                    }
                    // Reads the 5 header bytes that follow the two sync bytes.
                    fill(header, 2, ADTS_HEADER_LENGTH - 2);
                    // protection_absent is the lowest bit of byte 1; when it is 0, a 2-byte CRC
                    // follows the header and is not part of the payload.
                    boolean protection = (header[1] & 0x01) == 0;
                    // The 13-bit frame length spans bytes 3 to 5 and includes the header. With
                    // header[3]&3 = 0, header[4] = 0x30 and header[5]>>5 = 0, it is 0x30<<3 = 384,
                    // which leaves a 377-byte payload without a CRC or 375 with one.
                    int frameLength = ((header[3] & 0x03) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xFF) >> 5);
                    int payloadLength = frameLength - ADTS_HEADER_LENGTH - (protection ? 2 : 0);
                    if (protection)
                    {
                        // The CRC is read into header[0..1] only to skip it; the header is not
                        // used after this.
                        fill(header, 0, 2);
                    }
                    // Frames with no payload or more than 1200 bytes are not sent; their bytes
                    // stay in the stream and the next sync search passes over them.
                    if (payloadLength <= 0 || payloadLength > 1200)
                    {
                        continue;
                    }
                    buffer = socket.requestBuffer();
                    // The raw frame goes from byte 16 on: bytes 12 to 15 hold the AU headers, and
                    // bytes before 12 are left for the fixed RTP header.
                    fill(buffer, 16, payloadLength);
                    // AU-headers-length in bits, then AU-size (13 bits) and AU-index (3 bits)
                    buffer[12] = 0;
                    // AU-headers-length 0x0010 is 16 bits, one header. The AU header is
                    // payloadLength shifted left 3 with AU-index 0: for 377 bytes, 377>>5 = 0x0B
                    // and (377<<3)&0xFF = 0xC8, giving 0x0BC8 = 3016 = 377*8; the 1200 limit keeps
                    // the size within 13 bits.
                    buffer[13] = 0x10;
                    buffer[14] = (byte) (payloadLength >> 5);
                    buffer[15] = (byte) (payloadLength << 3);
                    // Each AAC frame holds 1024 samples, so ts advances by that duration in
                    // nanoseconds: 1024000000000/8000 = 128000000 (128 ms) at 8 kHz, and 23219954
                    // at 44.1 kHz after integer division.
                    ts += 1024000000000L / mSamplingRate;
                    socket.updateTimestamp(ts, System.nanoTime());
                    socket.markNextPacket();
                    // 16 bytes of RTP and AU headers, plus the frame.
                    send(16 + payloadLength);
                }
            }
            catch (IOException | InterruptedException e)
            {
                MediaLog.e(TAG, "AAC packetizer ex: " + e.getMessage());
            }
        }

        /**
         * Loops until exactly length bytes are in buf from offset on, since one read may return
         * fewer; end of stream mid-frame throws and ends run.
         */
        private void fill(byte[] buf, int offset, int length) throws IOException
        {
            int sum = 0;
            while (sum < length)
            {
                int len = is.read(buf, offset + sum, length - sum);
                if (len < 0)
                {
                    throw new IOException("End of stream");
                }
                sum += len;
            }
        }
    }
}
