/*
 * Turns an H.264 stream into RTP packets on a worker thread. start() launches that thread, and
 * run() picks one of two read paths depending on whether the input stream is a
 * MediaCodecInputStream. Both paths read a 4-byte big-endian length plus the NAL header byte into
 * the shared header array. Each NAL unit goes out either as a single-NAL packet or as a series of
 * FU-A fragments, and the stored SPS and PPS are sent ahead of every I-slice. stop() clears the
 * running flag, interrupts the thread and closes the stream, then waits up to 300 ms on a latch
 * that the worker counts down when its loop exits.
 */
package lte.trunk.tapp.media.streaming.rtp;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * H.264 RTP 封装器 (RFC 3984)
 * <p/>
 * Must be fed with an InputStream containing H.264 NAL units preceded by their
 * length (4 bytes).
 */
public class H264Packetizer extends AbstractPacketizer implements Runnable {
    public final static String TAG = "H264Packetizer";

    private Thread mPackThread = null;
    private CountDownLatch mStoppingLock = null;

    /*
     * A Sequence Paramater Set (SPS)
     */
    private byte[] sps = null;

    /*
     * A Picture Paramater Set (PPS)
     */
    private byte[] pps = null;

    /**
     * Bytes 0-3 hold the NAL length and byte 4 the NAL header; during fragmentation bytes 0 and 1
     * are overwritten with the FU indicator and FU header.
     */
    byte[] header = new byte[5];

    /**
     * Counts SPS/PPS units found inline in the stream; reset at each run().
     */
    private int spsppsCount = 0;

	/**
	 * Not cleared in run(), so the first-packet KPI line is logged once per instance, even across
	 * restarts.
	 */
	private boolean mFirstDataSent = false;
    private static final String SP_KPI_TAG = "SP_KPI";

    private MeasureInfo mMeasureInfo = new MeasureInfo();
    private long mLogFpsSeq=0;
    // 「已发包」总的视频帧数量
    private long mCountSendFrameNum = 0;

    // 最后一次「已发包」总的视频帧数量
    private long mCountSendFrameNumLast = 0;

	/*
	 * 测试码率和帧率
	 */
	private static final boolean MEASURE_SWITCH = true;
	
    /**
     * nal_unit_type values from the low 5 bits of the NAL header: 7 SPS, 8 PPS, 5 IDR slice, 1
     * non-IDR slice.
     */
    private static final int SLICE_TYPE_SPS = 7;
    private static final int SLICE_TYPE_PPS = 8;
    private static final int SLICE_TYPE_I = 5;
    private static final int SLICE_TYPE_P = 1;

    public H264Packetizer() {
        super();

        setThreadTag("thread-H264RtpSocket");
        // 90 kHz is the standard RTP clock for video.
        socket.setClockFrequency(90000);
        socket.setSRFirstlySent(true);
        socket.setHeartBeatSwitch(true);
        socket.setIsAudio(0);
    }

    @Override
    public void start() {
        // Set before the thread starts so its loop condition holds on the first check.
        mIsRunning = true;
        MediaLog.i(TAG, "start, CountSendFrameNum:" + mCountSendFrameNum + ", mFrameCounts:" + mMeasureInfo.mFrameCounts);
        socket.adjustSequence();

        socket.start();
        // stop() nulls the thread field, so a later start() creates a fresh worker.
        if(mPackThread == null){
            mPackThread = new Thread(this,"thread-h264packetizer");
            mPackThread.start();
        }
    }

    @Override
    public void stop() {
        MediaLog.i(TAG, "stop, CountSendFrameNum:" + mCountSendFrameNum + ", mFrameCounts:" + mMeasureInfo.mFrameCounts);

        // The latch is created before the flag is cleared so the exiting worker finds it; if the
        // worker has already left, the await below simply runs the full 300 ms.
        mStoppingLock = new CountDownLatch(1);
        mIsRunning = false;

        if(mPackThread != null){
            // Interrupting ends loops blocked in interruptible waits via InterruptedException.
            mPackThread.interrupt();
            mPackThread = null;
        }

        socket.stop();

        // Closing the stream makes a blocked fill() throw IOException, which also ends the worker
        // loop.
        if(is != null){
            try {
                is.close();
            } catch (IOException e) {
                MediaLog.d(TAG, "stop ex:"+e.getMessage());
            }
        }

        try{
            // Bounded wait; "stop end" is logged whether the latch reached zero or the timeout
            // elapsed.
            mStoppingLock.await(300, TimeUnit.MILLISECONDS);
            MediaLog.i(TAG, "stop end");
        }
        catch (InterruptedException ex){
            MediaLog.i(TAG, "stop timeout end");
        }
    }

    /**
     * Only references are stored; each array is copied verbatim right after the 12-byte RTP
     * header, so it must start with the NAL header byte and carry no length prefix.
     */
    public void setSpsPps(byte[] sps,byte[] pps){
        this.sps = sps;
        this.pps = pps;
    }

    @Override
    public void run() {
        MediaLog.d(TAG,"H264 packetizer started !");

        spsppsCount = 0;
        mMeasureInfo.reset();
		
        // Encoder output carries per-buffer timestamps and frame boundaries; any other stream is
        // treated as raw length-prefixed NAL units.
        if(is instanceof MediaCodecInputStream){
            socket.setStreamType(false);
            socket.setCacheSize(0);
            packFromMediaCodec();
        }
        else{
            socket.setCacheSize(400);
            packFromMediaRecorder();
        }

        MediaLog.i(TAG,"H264 packetizer stopped !");
    }


    private void packFromMediaCodec(){
        MediaLog.i(TAG,"packFromMediaCodec");

        try{
            // Runs until the flag is cleared, the thread is interrupted, or fill() throws on a
            // closed or ended stream.
            while (mIsRunning && !Thread.interrupted()) {
                sendInMediaCodecMode();

                if(!mFirstDataSent){
                    mFirstDataSent = true;
                    MediaLog.dd(SP_KPI_TAG,"[Media]"+"[SEND_FIRST_PACKET]"+": send first H264 packet");
                }
            }
        }
        catch (InterruptedException ex){
            MediaLog.e(TAG,"packFromMediaCodec ex:"+ex.getMessage());
        }
        catch (IOException ex){
            MediaLog.e(TAG,"packFromMediaCodec ex:"+ex.getMessage());
        }

        // Releases the waiting stop() early instead of letting it time out.
        if(null != mStoppingLock){
            mStoppingLock.countDown();
        }
    }

    private void packFromMediaRecorder(){
        MediaLog.i(TAG, "packFromMediaRecorder");

        try {
            while (mIsRunning && !Thread.interrupted()) {
                sendInMediaRecorderMode(false);

                if(!mFirstDataSent){
                    mFirstDataSent = true;
                    MediaLog.dd(SP_KPI_TAG, "[Media]"+"[SEND_FIRST_PACKET]"+": send first H264 packet");
                }
            }
        }
        catch (InterruptedException ex){
            MediaLog.e(TAG,"packFromMediaRecorder ex:"+ex.getMessage());
        }
        catch (IOException ex){
            MediaLog.e(TAG,"packFromMediaRecorder ex:"+ex.getMessage());
        }

        if(null != mStoppingLock){
            mStoppingLock.countDown();
        }
    }

    /**
     * Only called with false here, so SPS/PPS go out only in front of I-slices.
     */
    private void sendInMediaRecorderMode(boolean isSendExtraSpsPpsInFront) throws IOException,
            InterruptedException {
        int naluLength;

        // Read NAL unit length (4 bytes) and nal header
        fill(header, 0, 5);

        // No timestamp comes with the stream, so the time the header was read becomes the RTP
        // time.
        ts = System.nanoTime();
		
        // 5 bytes ==> take header(4 bytes) out
        naluLength = ((header[0] & 0xFF) << 24)
                | ((header[1] & 0xFF) << 16) |
                ((header[2] & 0xFF) << 8) |
                (header[3] & 0xFF);
        // A length outside 1..100000 means the stream is out of step, so resync() scans forward
        // for a plausible header.
        if(naluLength > 100000 || naluLength < 1){
            MediaLog.i(TAG, "sendInMediaRecorderMode, invalid len:"+naluLength);
            resync();
            // header now holds the resynchronized length
            naluLength = ((header[0] & 0xFF) << 24)
                    | ((header[1] & 0xFF) << 16) |
                    ((header[2] & 0xFF) << 8) |
                    (header[3] & 0xFF);
        }

        // Low 5 bits of the NAL header, e.g. 0x65 gives 5 (I-slice).
        int type = header[4] & 0x1f;
        if(SLICE_TYPE_SPS != type && SLICE_TYPE_PPS != type){
            if(isSendExtraSpsPpsInFront || (SLICE_TYPE_I == type)){
                sendSpsPps(ts);    /* I帧1帧的多个NAL，Sps + Pps + IFrame */
            }

            measureSendStatistics();

            // 1169 payload bytes plus the 12-byte RTP header keeps single packets at 1181 bytes at
            // most; e.g. a 1000-byte NAL becomes a 1012-byte packet with its header byte at offset
            // 12.
            if (naluLength <= 1169) {
                buffer = socket.requestBuffer();
                buffer[12] = header[4];
                fill(buffer, 13, naluLength - 1);
                socket.updateTimestamp(ts, ts);
                MediaLog.ddExtra(SP_KPI_TAG,"[SP_KPI][Media]"+"[VIDEO_SEND_PACKET]"+", Single NAL unit, timeStampUs = "+ts);

                // In this mode every single-NAL packet carries the marker bit.
                socket.markNextPacket();

                super.send(naluLength + 12);
            } else {
                // FU indicator keeps the NRI bits and sets type 28 (FU-A), e.g. header 0x65 gives
                // 0x7C, and the FU header becomes 0x85.
                header[0] = (byte) ((header[4] & 0x60) & 0xFF);
                header[0] += 28;
                header[1] = (byte) (header[4] & 0x1F); // FU header type
                header[1] += 0x80; // set Start bit

                // Starts at 1 because the NAL header byte is not resent; its type travels in the
                // FU header.
                int sum = 1;
                while (mIsRunning && sum < naluLength) {
                    buffer = socket.requestBuffer();
                    buffer[12] = header[0];
                    buffer[13] = header[1];
                    socket.updateTimestamp(ts, ts);

                    // Fragments carry at most 1168 bytes, e.g. a 3000-byte NAL sends 2999 bytes as
                    // 1168, 1168 and 663, and only the last gets the end bit (0x45) and the
                    // marker.
                    int availableLen = (naluLength - sum > 1168) ? 1168
                            : naluLength - sum;
                    int readedLen = fill(buffer, 14, availableLen);
                    if(readedLen < 0){
                        break;
                    }

                    sum += readedLen;
                    if (sum >= naluLength) {
                        buffer[13] += 0x40; // end bit
                        socket.markNextPacket();
                    }
                    MediaLog.ddExtra(SP_KPI_TAG,"[SP_KPI][Media]"+"[VIDEO_SEND_PACKET]"+", Split NAL unit, timeStampUs = "+ts);
                    super.send(readedLen + 12 + 2);
                    // Only the first fragment keeps the start bit; middle fragments carry 0x05 for
                    // an I-slice.
                    header[1] &= 0x7F; // reset start bit to 0
                }
            }
        }
        else{
            // Inline SPS/PPS are read out in full so the next length prefix stays aligned, but
            // they are not sent; the stored arrays go out before I-slices instead.
            spsppsCount++;
            byte[] spspps = new byte[naluLength];
            spspps[0] = header[4];
            fill(spspps, 1, naluLength-1);
            MediaLog.i(TAG, "sendInMediaRecorderMode, spspps in the stream. " + spsppsCount + ", type:" + type);
        }
    }


    /**
     * Sends the NAL that nis currently points at; the caller advances nis afterwards.
     */
    private void sendASlice(NaluInputStream nis) throws IOException,
            InterruptedException {
        int naluLength;
        int sum = 1;
        int availableLen;
        int readedLen;
        boolean lastNal = false;
        int type = nis.getCurrentNalType();
        naluLength = nis.getCurrentNalLength();
        // An unclassified NAL is skipped without reading any of its bytes here.
        if(-1 == type)
        {
            MediaLog.i(TAG, "sendASlice, unknown type:" + type + ",len:" + naluLength);
            return;
        }

        if(SLICE_TYPE_SPS != type && SLICE_TYPE_PPS != type){
            // Microseconds to nanoseconds, e.g. 33333 µs gives 33,333,000 ns, matching the
            // nanoTime units used in recorder mode.
            ts = nis.getPresentationTimeUs() * 1000L;
            // Unlike recorder mode, the marker goes only on the last NAL of the frame.
            lastNal = nis.isCurrentNalLast();

            if (naluLength <= 1169) {
                buffer = socket.requestBuffer();
                // The NAL header byte is read through nis here rather than taken from the header
                // array.
                fill(buffer, 12, 1, nis);
                fill(buffer, 13, naluLength - 1, nis);
                socket.updateTimestamp(ts, ts);
                if(lastNal == true)
                    socket.markNextPacket();
                super.send(naluLength + 12);
                // Packet bytes feed the bitrate figure in measureSendStatistics.
                mMeasureInfo.mByteCounts += naluLength + 12;
            } else {
                sum = 1;
                // Pulls the NAL header byte into header[4] so the FU bytes can be built from it.
                fill(header, 4, 1, nis);
                header[0] = (byte) ((header[4] & 0x60) & 0xFF);
                header[0] += 28;
                header[1] = (byte) (header[4] & 0x1F); // FU header type
                header[1] += 0x80; // start bit

                while (mIsRunning && sum < naluLength) {
                    buffer = socket.requestBuffer();
                    buffer[12] = header[0];
                    buffer[13] = header[1];
                    socket.updateTimestamp(ts, ts);

                    availableLen = (naluLength - sum > 1168) ? 1168 : naluLength
                            - sum;
                    readedLen = fill(buffer, 14, availableLen, nis);
                    if (readedLen < 0)
                        break;
                    sum += readedLen;
                    if (sum >= naluLength) {
                        buffer[13] += 0x40; // end bit
                        if(lastNal == true)
                            socket.markNextPacket();
                    }
                    // 14 bytes of overhead: the 12-byte RTP header plus FU indicator and FU
                    // header.
                    super.send(readedLen + 14);
                    header[1] &= 0x7F; // reset start bit to 0

                    mMeasureInfo.mByteCounts += readedLen + 14;
                }
            }
        }
        else{
            // Inline parameter sets go to discardSpsPpsOfStream instead of the wire.
            discardSpsPpsOfStream(nis);
            MediaLog.i(TAG, "sendASlice, spspps in stream:" + (spsppsCount++));
        }
    }

	/**
	 * Each parameter set goes out as its own single-NAL packet with the marker bit set and the
	 * same timestamp as the slice that follows; a null array is skipped, so nothing is sent before
	 * setSpsPps.
	 */
	private void sendSpsPps(long timestampNs) throws IOException, InterruptedException{
        int length;
		if(sps != null){
			buffer = socket.requestBuffer();
            socket.markNextPacket();
            socket.updateTimestamp(timestampNs, timestampNs);
            System.arraycopy(sps, 0, buffer, /* rtphl */12, sps.length);
            length = sps.length + 12;
            super.send(length);
			mMeasureInfo.mByteCounts += length;
        }
		if (pps != null) {
            buffer = socket.requestBuffer();
            socket.updateTimestamp(timestampNs, timestampNs);
            socket.markNextPacket();
            System.arraycopy(pps, 0, buffer, /* rtphl */12, pps.length);
            length = pps.length + 12;
            super.send(length);
			mMeasureInfo.mByteCounts += length;
        }
	}

    private void discardSpsPpsOfStream(NaluInputStream nis) throws IOException {
    }


    /**
     *
     * 统计发送的总字节数，以及帧数，定期输出。
     */
    private void measureSendStatistics(){
        // Called once per frame: per I-slice or P-slice in recorder mode, and per encoder buffer
        // in MediaCodec mode.
        long nowInMs = SystemClock.elapsedRealtime();

        mMeasureInfo.mFrameCounts += 1; //统计帧数

        // The first call only sets the baseline; that frame is still counted.
        if(0 > mMeasureInfo.lastFrameTimeInMs){
            mMeasureInfo.lastFrameTimeInMs = nowInMs;
            return;
        }

        long deltaTimeMs = Math.abs(nowInMs - mMeasureInfo.lastFrameTimeInMs);

        // Figures are produced once more than 2000 ms have passed, e.g. 61 frames and 250,000
        // bytes over 2030 ms give 30 fps and 985,221 bps in integer division.
        if(deltaTimeMs > MeasureInfo.MEASURE_PERIOD_IN_MS)
        {
            mMeasureInfo.mFPS = (int)((mMeasureInfo.mFrameCounts * 1000) / deltaTimeMs);
            mMeasureInfo.mBitRateInbps = (mMeasureInfo.mByteCounts * 8 * 1000) / deltaTimeMs;

            MediaLog.dd(SP_KPI_TAG, "[Media]" + "[VIDEO_SEND_BITRATE]" + ", seq:" + mLogFpsSeq + ", bitRate:" + mMeasureInfo.mBitRateInbps + " bps, ByteCounts:" + mMeasureInfo.mByteCounts + ", deltaTimeMs:" + deltaTimeMs);
            MediaLog.dd(SP_KPI_TAG,"[Media]" + "[VIDEO_SEND_FPS]" + ", seq:" + mLogFpsSeq + ", fps:" + mMeasureInfo.mFPS + ", FrameCounts:" + mMeasureInfo.mFrameCounts + ", deltaTimeMs:" + deltaTimeMs);

            mMeasureInfo.lastFrameTimeInMs = nowInMs;
            // Frames from completed periods are folded into the running total before reset()
            // clears the period counts.
            mCountSendFrameNumLast += mMeasureInfo.mFrameCounts;  //累加已发包的视频帧数量
            mLogFpsSeq += 1;

            mMeasureInfo.reset();  //复位统计结果
        }

        // Running total is the completed periods plus the current, partial period.
        mCountSendFrameNum = mCountSendFrameNumLast + mMeasureInfo.mFrameCounts;
    }


    /**
     * 度量相关信息，包括帧率和码率
     */
    private class MeasureInfo
    {
        // 输出FPS和码率的间隔
        public static final long MEASURE_PERIOD_IN_MS = 2000;
        public int mFPS = 0;
        public int mFrameCounts = 0;
        /**
         * -1 marks "no baseline yet"; reset() leaves it alone, so the baseline survives between
         * periods and restarts.
         */
        public long lastFrameTimeInMs = -1;
        // 字节数目，大约等于「原始帧数据编码压缩后的字节数，在被RTP封包后的总字节数目」
        public long mByteCounts = 0;
        // 码率
        public long mBitRateInbps = 0;

        public void reset(){
            mFPS = 0;
            mFrameCounts = 0;
            mByteCounts = 0;
            mBitRateInbps = 0;
        }
    }


    /**
     * InputStream.read may return fewer bytes than asked, so this loops until exactly length bytes
     * arrive, throwing on a null stream or end of stream; a normal return therefore always equals
     * length.
     */
    private int fill(byte[] buffer, int offset,int length) throws IOException {
        int sum = 0, len;
		
        while (sum<length) {
            if(is != null){
                len = is.read(buffer, offset+sum, length-sum);
            }
            else{
                throw new IOException("fill, InputStream is null!");
            }
			
            if (len<0) {
                throw new IOException("fill, End of stream");
            }
            else sum+=len;
            if(sum > (Integer.MAX_VALUE - 1))
            {
                throw new IOException("fill, read too many");
            }
        }
		
        return sum;
    }

    /**
     * The 5 bytes read here are handed to NaluInputStream, which then supplies the NAL units one
     * at a time.
     */
    private void sendInMediaCodecMode() throws IOException, InterruptedException {
        // Read NAL unit length (4 bytes) and nal header
        fill(header, 0, 5);

        // The cast holds because run() only takes this path for a MediaCodecInputStream.
        NaluInputStream nis = new NaluInputStream((MediaCodecInputStream)is, header);
        long ntpTimeUs = nis.getPresentationTimeUs();

        MediaLog.ddExtra(SP_KPI_TAG, "[Media]"+"[VIDEO_ENCODER_OUT]"+", ntpTimeUs:"+ntpTimeUs);

        // If any NAL in the buffer is an I-slice, SPS and PPS are sent once ahead of the whole
        // frame with the frame's timestamp.
        if(nis.containNalType(SLICE_TYPE_I)){
            sendSpsPps(nis.getPresentationTimeUs() * 1000L);    /* I帧1帧的多个NAL，Sps + Pps + IFrame */
        }

        while (nis.hasNalToDeal()) {
            sendASlice(nis);
            nis.dealedANal();
        }

        // One frame is counted per call, regardless of how many NAL units it held.
        measureSendStatistics();
        nis.clear();

        MediaLog.ddExtra(SP_KPI_TAG, "[Media]"+"[VIDEO_SEND_PACKET]"+", ntpTimeUs:"+ntpTimeUs + ", rtpTime:" + socket.getTimeStamp());
    }

    /**
     * Same exact-length loop as the other fill(), but reading through nis.
     */
    private int fill(byte[] buffer, int offset,int length, NaluInputStream nis) throws IOException {
        int sum = 0, len;

        while (sum<length) {
            len = nis.read(buffer, offset+sum, length-sum);

            if (len<0) {
                throw new IOException("End of stream");
            }

            sum+=len;
            if(sum > (Integer.MAX_VALUE - 1)){
                throw new IOException("read too many");
            }
        }

        return sum;
    }

    /**
     * Slides the 5-byte window forward one byte at a time until byte 4 looks like an I-slice or
     * P-slice header and the preceding 4 bytes give a length from 1 to 99999.
     */
    private void resync() throws IOException {
        int type;

        MediaLog.e(TAG, "resync");

        while (true) {
            header[0] = header[1];
            header[1] = header[2];
            header[2] = header[3];
            header[3] = header[4];
            header[4] = (byte) is.read();

            type = header[4]&0x1F;

            if((SLICE_TYPE_I == type) || (SLICE_TYPE_P == type)) {
                int naluLength;
                naluLength =((header[0] & 0xFF) << 24)
                        | ((header[1] & 0xFF) << 16) |
                        ((header[2] & 0xFF) << 8) |
                        (header[3] & 0xFF);
                if(naluLength > 0 && naluLength < 100000)
                {
                    MediaLog.e(TAG, "resync, find nalu");
                    return;
                }
                else if(0 == naluLength)
                {
                    MediaLog.e(TAG, "resync, nalu len 0");
                }
                else if(-1 == naluLength)
                {
                    MediaLog.e(TAG, "resync, nalu len -1");
                }
            }
        }
    }

}
