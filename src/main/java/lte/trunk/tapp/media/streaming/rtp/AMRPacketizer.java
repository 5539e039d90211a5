/*
 * Reads encoded AMR frames from a MediaCodec-backed input stream on its own thread and sends each
 * successful read as one RTP packet through the inherited socket. The constructor fixes the
 * payload type and RTP clock for narrow-band or wide-band. start launches the worker thread. stop
 * clears the running flag, interrupts the thread, stops the socket and closes the stream. Each
 * loop iteration requests a socket buffer and writes the AMR payload after the 12-byte RTP header,
 * in octet-aligned or bandwidth-efficient form. It then advances the RTP timestamp by 20 ms,
 * derives a wall-clock time from the codec's presentation time, and sends.
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.utils.BitArrayCopyUtils;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * Packetizes AMR frames into RTP payloads, in octet-aligned or
 * bandwidth-efficient mode.
 *
 */
public class AMRPacketizer extends AbstractPacketizer implements Runnable
{
    public static final String TAG = "AMRPacketizer";

    /**
     * Used to trace event.
     */
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Values of the packMode constructor argument; any other value makes the send loop return its
     * buffer and stop at the first successful read.
     */
    private static final int AMR_PACK_MODE_BANDWIDTH_EFFICIENT = 0;
    private static final int AMR_PACK_MODE_OCTET_ALIGN = 1;



    /**
     * FRAME_SIZE_AMR_NB / FRAME_SIZE_AMR_WB: frame size in bits, indexed by frame type
     */
    private static final int[] FRAME_SIZE_AMR_NB = {95, 103, 118, 134, 148, 159, 204, 244, 39};
    /**
     * Both tables are indexed by the 4-bit frame type taken from each TOC byte; the narrow-band
     * table covers types 0 to 8 and this one 0 to 9, matching the bounds checked before indexing.
     */
    private static final int[] FRAME_SIZE_AMR_WB = {132, 177, 253, 285, 317, 365, 397, 461, 477, 40};

    private Thread mThread = null;

    /**
     * Wall-clock time in nanoseconds of the previous packet, kept across loop iterations so a
     * repeated presentation time can be extrapolated from it.
     */
    private long oldNtpTime = 0L;
    private long ntpTime = 0L;
    private long sysTime = 0L;

    /**
     * Guards a log line written only once, for the first packet sent.
     */
    private boolean mFirstDataSent = false;
    private long mSendAmrPacketsNum = 0L;


    /**
     * Selects the wide-band frame table and frame-type bound; set only in the constructor.
     */
    private boolean mIsAmrWB = false;

    private int mPacketizerMode = AMR_PACK_MODE_OCTET_ALIGN;

    public AMRPacketizer(final int audioEncoder, final int packMode)
    {
        MediaLog.i(TAG, "audioEncoder(1-nb, 2-wb):" + audioEncoder + ", packMode:" + packMode);
        // Any audioEncoder other than 2 keeps narrow-band, with payload type 114 at an 8000 Hz
        // clock; 2 switches to payload type 116 at 16000 Hz.
        int payload = 114;
        int samplingRate = 8000;
        if (2 == audioEncoder)
        {
            samplingRate = 16000;
            payload = 116;
            mIsAmrWB = true;
        }

        mPacketizerMode = packMode;
        setPayload(payload);
        setThreadTag("thread-AMRRtpSocket");
        socket.setClockFrequency(samplingRate);
        socket.setCacheSize(0);
        socket.setSRFirstlySent(true);
        socket.setHeartBeatSwitch(true);
        socket.setIsAudio(1);
    }

    public void start()
    {
        MediaLog.i(TAG, "start");
        setRunningFlag(true);
        socket.start();
        // The worker thread is created once per start/stop cycle; stop nulls it so a later start
        // creates a new one.
        if (null == mThread)
        {
            mThread = new Thread(this, "thread-AMRPacketizer");
            mThread.start();
        }
    }

    public void stop()
    {
        MediaLog.i(TAG, "stop");
        setRunningFlag(false);
        if (mThread != null)
        {
            // The send loop checks the interrupt status on each iteration, so interrupting ends it
            // at the next check.
            mThread.interrupt();
            mThread = null;
        }

        socket.stop();

        if (is != null)
        {
            try
            {
                // The stream is closed after the socket stops, then nulled so a second stop skips
                // it.
                is.close();
            }
            catch (IOException e)
            {
                MediaLog.e(TAG, "stop, is close ex:" + e.getMessage());
            }
            is = null;
        }
    }

    /**
     * Inherits Runnable
     */
    public void run()
    {
        // MediaCodec mode
        if (is instanceof MediaCodecInputStream)
        {
            // Change RTP socket:
            socket.setStreamType(true);
            // Only a MediaCodecInputStream source is handled; any other source makes run return
            // after logging, with no packets sent.
            sendInMediaCodecMode();
        }
        else
        {
            MediaLog.i(TAG, "ERR, method has been del");
        }
        MediaLog.d(TAG, "AMR packetizer stopped");
    }

    /**
     * run for MediaCodec Mode
     */
    private void sendInMediaCodecMode()
    {
        MediaLog.i(TAG, "sendInMediaCodecMode");
        MediaCodecInputStream mediaCodecInputStream = (MediaCodecInputStream) is;
        int packetLen = 0;
        int len = 0;
        // Size of the fixed RTP header; payload bytes start at buffer index 12.
        int headerLen = 12;
        // 20ms for each frame
        long interBandNs = 20000000L;
        long presentationTimeUs = 0L;
        long oldPresentationTimeUs = 0L;
        byte[] amrArray = new byte[1210];
        try
        {
            while (isRunning() && !Thread.interrupted())
            {
                // max need 1169 byte
                len = mediaCodecInputStream.read(amrArray, 0, 1169);
                // A zero or negative read sends nothing and retries before any buffer is
                // requested.
                if (1 > len)
                {
                    MediaLog.i(TAG, "sendInMediaCodecMode len:" + len);
                    continue;
                }

                buffer = socket.requestBuffer();
                if (AMR_PACK_MODE_OCTET_ALIGN == mPacketizerMode)
                {
                    // Octet-aligned payload: one 0xF0 header byte, then the encoder output copied
                    // unchanged; a 32-byte read gives 12 + 1 + 32 = 45 bytes.
                    buffer[headerLen] = (byte) 0xf0;
                    System.arraycopy(amrArray, 0, buffer, headerLen + 1, len);
                    packetLen = len + headerLen + 1;
                }
                else if (AMR_PACK_MODE_BANDWIDTH_EFFICIENT == mPacketizerMode)
                {
                    // The returned length counts from buffer index 0, header included; a negative
                    // value means the data could not be packed, so the buffer goes back to the
                    // socket and this read is dropped.
                    packetLen = packAmrInBandwidthEfficientMode(amrArray, 0, buffer, headerLen);
                    if (0 > packetLen)
                    {
                        socket.discardBuffer();
                        MediaLog.e(TAG, "sendInMediaCodecMode pack BW err:" + packetLen);
                        continue;
                    }
                }
                else
                {
                    // Unknown mode: the buffer is returned and the loop ends, which ends the
                    // thread.
                    socket.discardBuffer();
                    MediaLog.e(TAG, "sendInMediaCodecMode, unSupport octetAlign:"
                            + mPacketizerMode);
                    break;
                }

                // RTP time advances a fixed 20 ms in nanoseconds per packet, whatever the codec's
                // presentation times are.
                ts += interBandNs;
                presentationTimeUs = mediaCodecInputStream.getLastBufferInfo().presentationTimeUs;
                // A new presentation time in microseconds becomes ntpTime in nanoseconds, while a
                // repeated one adds 20 ms to the previous value; two reads both at 1000000 us give
                // 1000000000 and then 1020000000 ns.
                if (presentationTimeUs != oldPresentationTimeUs)
                {
                    oldPresentationTimeUs = presentationTimeUs;
                    ntpTime = presentationTimeUs * 1000;
                    oldNtpTime = ntpTime;
                }
                else
                {
                    ntpTime = oldNtpTime + interBandNs;
                    oldNtpTime = ntpTime;
                }

                socket.updateTimestamp(ts, ntpTime);
                long rtpTimestamp = socket.getTimeStamp();

                MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_ENCODER_OUT], ntpTimeUs:" + presentationTimeUs);
                // mark this packet if requested
                if(isNeedMarkNextPacket())
                {
                    socket.markNextPacket();
                    setMarkerSwitch(false);
                }
                send(packetLen);

                MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_SEND_PACKET], ntpTimeUs:"
                        + presentationTimeUs + ", rtpTimestamp:" + rtpTimestamp);
                if (!mFirstDataSent)
                {
                    mFirstDataSent = true;
                    MediaLog.dd(SP_KPI_TAG, "[Media][SEND_FIRST_PACKET]: send first AMR packet");
                }

                // Logs the first packet and then every hundredth one.
                if (0 == mSendAmrPacketsNum % 100)
                {
                    MediaLog.i(TAG, "sendInMediaCodecMode AMR, current mSendAmrPacketsNum:"
                            + mSendAmrPacketsNum
                            + ", presentationTimeUs(ms):" + presentationTimeUs / 1000
                            + ", ts(ms):" + ts / 1000000);
                }
                ++mSendAmrPacketsNum;
                // Past Long.MAX_VALUE the increment wraps to a negative value, so the counter
                // restarts at 0.
                if (mSendAmrPacketsNum < 0L)
                {
                    MediaLog.i(TAG, "sendInMediaCodecMode, overflow, set mSendAmrPacketsNum = 0");
                    mSendAmrPacketsNum = 0;
                }
            }
        }
        catch (IOException e)
        {
            // An I/O or interrupt failure leaves the loop for good, and the thread ends after the
            // finally log.
            MediaLog.e(TAG, "thread-AMRPacketizer ex:" + e.getMessage());
        }
        catch (InterruptedException e)
        {
            MediaLog.e(TAG, "thread-AMRPacketizer ex:" + e.getMessage());
        }
        finally
        {
            MediaLog.i(TAG, "sendInMediaCodecMode, AMRPackNum:" + mSendAmrPacketsNum);
        }
    }

    /**
     * if result < 0, Illegal AMR packet
     * @param amrData
     * @param amrStartBytePos: AMR data start byte position
     * @param packetData
     * @param packetStartBytePos: RTP packet start byte position
     * @return packet byte size, including packetStartBytePos
     */
    private int packAmrInBandwidthEfficientMode(final byte[] amrData,
            final int amrStartBytePos,
            byte[] packetData, final int packetStartBytePos)
    {
        // parse AMR data
        int i = 0;
        // Scans TOC bytes from amrData index 0 while the F bit 0x80 is set; frameCount is the
        // index of the first TOC with F clear, plus one. A single TOC 0x3C has F clear, FT (bits 6
        // to 3) equal to 7, Q set and two zero low bits, so frameCount is 1.
        int frameCount = 0;
        int totalByteSize = 0;
        int totalFrameBitSize = 0;
        List<Integer> arrFrameBitSize = new ArrayList<Integer>(2);
        for (i = 0; i < amrData.length; ++i)
        {
            // The two lowest TOC bits must be zero padding, otherwise the data is rejected.
            if (0 != (amrData[i] & 0x03))
            {
                MediaLog.i(TAG, "packAmrInBandwidthEfficientMode, err, Illegal TOC");
                return -1;
            }
            // FT is accepted up to 8 for narrow-band and up to 9 for wide-band, plus the value 15.
            int ft = (amrData[i] >> 3) & 0x0F;
            if ((!mIsAmrWB && ft > 8 && ft != 15) ||
                (mIsAmrWB && ft > 9 && ft != 15))
            {
                MediaLog.i(TAG, "packAmrInBandwidthEfficientMode, illegal parameters mIsAmrWB:"
                        + mIsAmrWB + ", ft:" + ft);
                return -1;
            }

            totalByteSize += getFrameSize(mIsAmrWB, ft, false);
            totalFrameBitSize += mIsAmrWB ? FRAME_SIZE_AMR_WB[ft] : FRAME_SIZE_AMR_NB[ft];
            // Per-frame bit sizes are kept in TOC order for the body copy below.
            arrFrameBitSize.add((mIsAmrWB ? FRAME_SIZE_AMR_WB[ft] : FRAME_SIZE_AMR_NB[ft]));
            if ((amrData[i] & 0x80) == 0)
            {
                frameCount = i + 1;    // calc frame Count
                break;
            }
        }

        // check 1: AMR frame
        if (amrData.length < totalByteSize)
        {
            MediaLog.i(TAG, "packAmrInBandwidthEfficientMode, err, amrData not enough needSize:"
                    + totalByteSize + ", len:" + amrData.length);
            return -1;
        }

        // check 2: RTP total data
        int needSize = (4 + totalFrameBitSize + frameCount * 6 + 7) / 8; // payloadHeader and payloadBody
        // needSize is in bytes: 4 header bits, 6 bits per TOC and all frame bits, rounded up; one
        // 244-bit frame needs (4 + 244 + 6 + 7) / 8 = 32 bytes after packetStartBytePos.
        if (packetData.length - packetStartBytePos < needSize)
        {
            MediaLog.i(TAG, "packAmrInBandwidthEfficientMode, err, packetData not enough needSize:"
                    + needSize + ", len:" + (packetData.length - packetStartBytePos));
            return -1;
        }

        // pack RTP data
        int amrArrayBitIndex = amrStartBytePos * 8;
        // Both cursors count bits, the source from amrStartBytePos and the destination from the
        // end of the RTP header.
        int bitTotalCount = packetStartBytePos * 8;

        // header byte
        packetData[packetStartBytePos] = (byte) 0xF0;
        // Only the high four bits of 0xF0 are payload header; the low nibble is overwritten by the
        // first TOC bits copied next.
        bitTotalCount += 4;

        // Each TOC loses its two padding bits: 6 bits are written, but the source steps a whole
        // byte.
        for (i = 0; i < frameCount; ++i)
        {
            BitArrayCopyUtils.bitArrayCopy(amrData, amrArrayBitIndex, packetData, bitTotalCount, 6);
            amrArrayBitIndex += 8;
            bitTotalCount += 6;
        }

        // Frame bodies follow all TOCs back to back with no padding, while the source data is
        // byte-aligned; the source therefore steps by the bit size rounded up to whole bytes, so
        // 244 bits advance it by 248.
        for (int bitCount : arrFrameBitSize)
        {
            BitArrayCopyUtils.bitArrayCopy(amrData, amrArrayBitIndex, packetData, bitTotalCount, bitCount);
            //Data not Octet Align
            amrArrayBitIndex += (bitCount + 7) / 8 * 8;
            bitTotalCount += bitCount;
        }

        // add padding bit
        int result = (bitTotalCount + 7) / 8;// include packetStartBytePos
        // For the single 244-bit frame after a 12-byte header: 96 + 4 + 6 + 244 = 350 bits,
        // rounded up to 44 bytes, the header included.
        return result;
    }

    /**
     * getFrameSize: frame size in bits, or in bytes plus one extra byte when isOctetAlign
     * @param isWB
     * @param ft frame type
     * @param isOctetAlign
     * @return
     */
    private static int getFrameSize(boolean isWB, int ft, boolean isOctetAlign)
    {
        // Frame type 15 returns 1 before any table lookup, in either unit.
        if (15 == ft)
        {
            // No Transmit code
            return 1;
        }
        int result = isWB ? FRAME_SIZE_AMR_WB[ft] : FRAME_SIZE_AMR_NB[ft];
        if (isOctetAlign)
        {
            // Narrow-band type 7 gives (244 + 7) / 8 + 1 = 32.
            result = (result + 7) / 8 + 1;// bytes of frame data plus one extra byte
        }

        return result;
    }
}
