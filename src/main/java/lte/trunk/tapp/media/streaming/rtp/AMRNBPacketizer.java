package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * RFC 3267 基于AMR的RTP打包
 *
 * RTP packet format:<br />
 * -------------------------------------------------------------------<br />
 * |RTP header 12bytes|amr audio payload header1byte| amr audio Load |<br />
 * -------------------------------------------------------------------<br />
 */
public class AMRNBPacketizer extends AbstractPacketizer implements Runnable
{
    // TAG
    public static final String TAG = "AMRNBPacketizer";
    
    /** tag of KPI logs */
    private static final String SP_KPI_TAG = "SP_KPI";
    
    /** 第一个amr音频帧(AMR Header)长度(前6个字节) */
    private final int AMR_HEADER_LENGTH = 6;
    
    /** 帧内文件头长度: stores complete settings for the AMR frame(the end of octet-aligned AMR File
     * header contains first table of contents field) */
    private static final int AMR_FRAME_HEADER_LENGTH = 1;
    
    /** maximum number of bits per encoding mode in AMR-NB.<br />
     * Octet-aligned mode: {12:4.75 kb/s, 13:5.15 kb/s, 15:5.90 kb/s, 17:6.70 kb/s, 19:7.40 kb/s,
     * 20:7.95 kb/s, 26:10.2 kb/s, 31:12.2 kb/s} */
    private static final int[] FRAME_BITS = {95, 103, 118, 134, 148, 159, 204, 244};
    
    /** sampling rate in samples per second.<br />
     * This variable affects the calculation of timestamps. */
    private int samplingRate = 8000;
    
    /**
     * RTP packetize thread object
     */
    private Thread mThread = null;
    
    /**
     * save previous NTP time, used to calculate NTP time
     */
    private long oldNtpTime = 0;
    
    /**
     * NTP time
     */
    private long ntpTime = 0;
    
    /**
     * system time
     */
    private long sysTime = 0;
    
    /**
     * Flag, indicates if first rtp packet has been sent.
     */
    private boolean mFirstDataSent = false;
    
    /**
     * the total number of amr packet send in the thread
     */
    private long mSendAmrPacketsNum = 0;
    
    /** 
    * Constructor.
    */
    public AMRNBPacketizer()
    {
        super();
        // rtp payload type: 114=dynamic amr-nb type
        setPayload(114);
        setThreadTag("thread-AMRRtpSocket");
        
        // The RTP clock uses the 8000 Hz sampling rate, matching the per-frame interval used for
        // timestamps.
        socket.setClockFrequency(samplingRate);
        // 设置socket缓存大小
        socket.setCacheSize(0);
        // 首次sender_report立即发送
        socket.setSRFirstlySent(true);
        // 心跳包开关
        socket.setHeartBeatSwitch(true);
        
        //音频
        socket.setIsAudio(1);
    }
    
    /**
     * start rtp packetize thread.
     * 
     */
    public void start()
    {
        // mIsRunning is set before the thread starts so the run loop does not exit at once. The
        // null check keeps a second start() from spawning another thread.
        mIsRunning = true;
        
        socket.start();
        
        if (null == mThread)
        {
            mThread = new Thread(this, "thread-AMRNBPacketizer");
            mThread.start();
        }
    }
    
    /**
     * stop rtp packetize thread.
     * 
     */
    public void stop()
    {
        // Clearing the flag and interrupting lets the send loop exit at its next check. The stream
        // is closed and cleared afterwards.
        mIsRunning = false;
        
        if (null != mThread)
        {
            mThread.interrupt();
            mThread = null;
        }
        
        socket.stop();
        
        if (null != is)
        {
            try
            {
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
     * Loop: Streams packet
     * 
     */
    public void run()
    {
        // The stream type decides the framing. Codec output is read as bare frames, while any
        // other stream must begin with the AMR file header.
        if (is instanceof MediaCodecInputStream)
        {
            //using amrnb codec
            socket.setStreamType(true);
            sendInMediaCodecMode();
        }
        else
        {
            //use MediaRecorder amr stream
            sendInMediaRecorderMode();
        }
        
        MediaLog.d(TAG, "AMR packetizer stopped");
    }
    
    /**
     * Media codec mode. <br />
     * Media encoder encode pcm to amrnb, we will track timestamp by us & set rtp header <br/>.
     * AMR audio payload struct: <br/>
     *  --------------------------------------------------<br/>
     * |RTP Header 12bytes| Amr Audio Header 1byte | Audio |<br/>
     *  --------------------------------------------------<br/>
     */
    private void sendInMediaCodecMode()
    {
        MediaLog.i(TAG, "sendInMediaCodecMode");
        
        MediaCodecInputStream codecInputStream = (MediaCodecInputStream)is;
        
        // output buffer:max amr frame len is less than 1169 bytes
        final int MAX_AMR_FRAME_LEN = 1169;
        
        /* 微妙转纳秒，1 ms = 1000 us = 1000 000 ns */
        long interval = 160000000000L / samplingRate;
        
        /* 获取codec编码输出信息 */
        long oldPresentationTimeUs = 0;
        long presentationTimeUs = 0;
        int len = 0;
        long timeStamp = 0;
        
        try
        {
            while (mIsRunning && !Thread.interrupted())
            {
                buffer = socket.requestBuffer();
                // data starts after the 12 bytes rtp header and the amr payload header
                len = codecInputStream.read(buffer, 12 + AMR_FRAME_HEADER_LENGTH, MAX_AMR_FRAME_LEN);
                
                // A read of zero or fewer bytes sends nothing, and the requested buffer is handed
                // back before the next requestBuffer.
                if (1 > len)
                {
                    // nothing read; drop the buffer
                    socket.discardBuffer();
                    MediaLog.i(TAG, "sendInMediaCodecMode len:" + len);
                    continue;
                }
                
                // AMR Audio Header
                buffer[12] = (byte)0xF0;
                
                // Each frame is 160 samples, so interval = 160e9 / 8000 = 20,000,000 ns (20 ms).
                // Both ts and the NTP time are kept in nanoseconds.
                ts += interval;
                presentationTimeUs = codecInputStream.getLastBufferInfo().presentationTimeUs;
                
                // Presentation time is in microseconds and is converted to nanoseconds. When the
                // codec repeats a presentation time, the NTP time is extrapolated by one frame so
                // consecutive packets never share one.
                if (presentationTimeUs != oldPresentationTimeUs)
                {
                    oldPresentationTimeUs = presentationTimeUs;
                    ntpTime = 1000L * presentationTimeUs;
                    oldNtpTime = ntpTime;
                }
                else
                {
                    ntpTime = oldNtpTime + interval;
                    oldNtpTime = ntpTime;
                }
                
                socket.updateTimestamp(ts, ntpTime);
                timeStamp = socket.getTimeStamp();
                
                MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_ENCODER_OUT], ntpTimeUs:" + presentationTimeUs);
                
                socket.markNextPacket();
                // The length is the 12-byte RTP header, the 1-byte payload header and the len
                // bytes from the codec.
                send(len + 12 + AMR_FRAME_HEADER_LENGTH);
                
                MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_SEND_PACKET], ntpTimeUs:" + presentationTimeUs + ", rtpTimestamp:" + timeStamp);
                
                if (!mFirstDataSent)
                {
                    mFirstDataSent = true;
                    
                    MediaLog.dd(SP_KPI_TAG, "[Media][SEND_FIRST_PACKET]: send first AMR packet");
                }
                
                if (mSendAmrPacketsNum % 100 == 0)
                {
                    MediaLog.i(TAG, "sendInMediaCodecMode AMR, current mSendAmrPacketsNum:" + mSendAmrPacketsNum + ", presentationTimeUs(ms):" + presentationTimeUs / 1000 + ", ts(ms):" + ts / 1000000);
                }
                
                mSendAmrPacketsNum++;
                
                // overflow to 0
                if (mSendAmrPacketsNum < 0)
                {
                    // Past Long.MAX_VALUE the increment wraps negative; restarting at 0 keeps the
                    // every-100-packets log going.
                    MediaLog.i(TAG, "sendInMediaCodecMode, overflow, set mSendAmrPacketsNum = 0");
                    mSendAmrPacketsNum = 0;
                }
            }
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "thread-" + TAG + " ex:" + e.getMessage());
        }
        catch (InterruptedException e)
        {
            MediaLog.e(TAG, "thread-" + TAG + " ex:" + e.getMessage());
        }
    }
    
    /**
     * use MediaRecorder to get amr data <br />
     */
    private void sendInMediaRecorderMode()
    {
        MediaLog.i(TAG, "sendInMediaRecorderMode");
        
        int len = 0;
        
        // AMR Header [#!AMR\n]
        byte[] header = new byte[AMR_HEADER_LENGTH];
        int frameType = 0;
        int frameDataLength = 0;
        
        /* 微妙转纳秒，1 ms = 1000 us = 1000 000 ns */
        long interval = 160000000000L / samplingRate;
        // The first NTP time is set 120 ms behind the system clock. After that it advances by one
        // frame per packet. It is rebased to that offset when it runs ahead of the system clock or
        // falls more than 500 ms behind.
        long reseverNtp = 120000000L;
        long resetTimeThreshold = 500000000L;
        
        try
        {
            // Read AMR header [#!AMR\n] [0x23 0x21 0x41 0x4D 0x52 0x0A]
            fill(header, 0, AMR_HEADER_LENGTH);
            // Only the last header byte is checked: it must be 10 ('\n'), the end of "#!AMR\n".
            // Otherwise the thread ends without sending anything.
            if (10 != header[5])
            {
                MediaLog.e(TAG, "Bad header ! AMR not correcty supported by the phone !");
                return;
            }
            
            while (mIsRunning && !Thread.interrupted())
            {
                buffer = socket.requestBuffer();
                // 0xF0 is the RFC 3267 payload header with CMR 15, meaning no mode request.
                buffer[12] = (byte)0xF0;
                
                // Each frame starts with a Table Of Content byte
                fill(buffer, 12 + AMR_FRAME_HEADER_LENGTH, 1);
                // The TOC byte carries the frame type in bits 3 to 6; shifting by 3 and masking
                // with 0x0f extracts it. Only types 0 to 7 have an entry in FRAME_BITS.
                frameType = Math.abs(buffer[12 + AMR_FRAME_HEADER_LENGTH]) >> 3 & 0x0f;
                
                // The payload size is the mode's bit count rounded up to whole bytes. For example,
                // 244 bits (12.2 kb/s) gives 31 bytes and 95 bits gives 12 bytes.
                if ((FRAME_BITS[frameType] % 8) == 0)
                {
                    len = FRAME_BITS[frameType] / 8;
                }
                else
                {
                    len = (FRAME_BITS[frameType] + 8) / 8;
                }
                
                // read amr data, placed after the Table Of Content byte
                frameDataLength = len + AMR_FRAME_HEADER_LENGTH;
                fill(buffer, 12 + AMR_FRAME_HEADER_LENGTH + 1, len);
                
                ts += interval;
                
                sysTime = System.nanoTime();
                
                // An oldNtpTime of 0 marks the first frame of this stream.
                if (0 == oldNtpTime)
                {
                    ntpTime = sysTime - reseverNtp;
                }
                else
                {
                    ntpTime = oldNtpTime + interval;
                    
                    long diffTime = sysTime - ntpTime;
                    
                    // reset ntp time when it drifts away from system time
                    if ((diffTime < 0) || (diffTime > resetTimeThreshold))
                    {
                        ntpTime = sysTime - reseverNtp;
                        MediaLog.e(TAG, "reset ntp:" + ntpTime + ", now:" + sysTime + ", delta:" + diffTime);
                    }
                }
                
                socket.updateTimestamp(ts, ntpTime);
                oldNtpTime = ntpTime;
                
                socket.markNextPacket();
                // Packet length is the 12-byte RTP header, the payload header byte, the TOC byte
                // and len data bytes. frameDataLength already counts one extra byte, hence the +1.
                send(12 + frameDataLength + 1);
            }
        }
        catch (InterruptedException e)
        {
            MediaLog.e(TAG, "thread-" + TAG + " ex:" + e.getMessage());
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "thread-" + TAG + " ex:" + e.getMessage());
        }
        
        MediaLog.d(TAG, "AMR packetizer stopped");
    }
    
    /**
     * Read single/more bytes from amr source.<br />
     * read data from amr mediacodec/mediarecorder data. 
     * 
     * @return total bytes read.
     * @throws IOException
     */
    private int fill(byte[] buffer, int offset, int length) throws IOException
    {
        int sum = 0;
        int len;
        
        // Loops until exactly length bytes are read, and a read of 0 simply retries. End of stream
        // (-1) throws IOException, which ends either send loop.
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
