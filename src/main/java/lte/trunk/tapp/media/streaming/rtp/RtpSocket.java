/*
 * Sends an RTP stream from a ring of 300 preallocated packet buffers, with a background thread
 * doing the sending. A producer fills the ring and a sender drains it. The producer calls
 * requestBuffer, writes the payload after the 12-byte header, may call updateTimestamp and
 * markNextPacket, then calls commitBuffer (or discardBuffer). Two semaphores pace the two sides:
 * one counts free slots and one counts committed slots. The run loop takes committed slots in
 * order, updates the sender report and sends over UDP, interleaved TCP or the crypto layer, whose
 * callback sends the result. It also keeps UDP packets in a time-limited history so one can be
 * resent as a retransmission packet when asked for by sequence number.
 */
package lte.trunk.tapp.media.streaming.rtp;

import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.IMediaHandlerRecorderListener;
import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.encryption.CryptoOperationLayer;
import lte.trunk.tapp.media.encryption.core.IUserCallback;
import lte.trunk.tapp.media.streaming.rtcp.SenderReport;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * A basic implementation of an RTP socket. It implements a buffering mechanism,
 * relying on a FIFO of buffers and a Thread. That way, if a packetizer tries to
 * send many packets too quickly, the FIFO will grow and packets will be sent
 * one by one smoothly.
 */

public class RtpSocket implements Runnable
{
    public final static String TAG = "RtpSocket";

    /**
     * Use this to use UDP for the transport protocol.
     */
    public final static int TRANSPORT_UDP = 0x00;

    /**
     * Use this to use TCP for the transport protocol.
     */
    public final static int TRANSPORT_TCP = 0x01;

    /**
     * Size of the fixed RTP header; payload begins at this offset, and retransmission copies
     * insert a 2-byte original sequence number right after it.
     */
    public static final int RTP_HEADER_LENGTH = 12;

    /**
     * Byte size of every ring slot and of the enhanced copy buffer; a length beyond it makes
     * setLength throw IllegalArgumentException, which the callers log and ignore.
     */
    public static final int MTU = 1210;

    /** 用于发送本地媒体能力的端口 */
    private int mEnhancedPortToReceiveLocalRtp = -1;

    /**
     * Reused for every packet forwarded to the enhanced port; its address is set in setDestination
     * and its port and length in sendUDP.
     */
    private byte[] mEnhancedCopyRtpBuffer = null;

    private DatagramPacket mEnhancedCopyRtpPacket = null;

    private boolean mIsRunning = false;

    private Thread mThread = null;
    private String mThreadTag = null;

    /**
     * Delay the sender thread sleeps before its first send, letting the ring fill first.
     */
    private long mCacheTimeMs = 0;
    private long mPacketSendMinIntervalMs = 0;
    /**
     * RTP clock frequency in Hz; the timestamp conversions in updateTimestamp and run scale by it.
     */
    private long mClock = 0;

    /**
     * -1 marks an unset value; while mRtpRtxSsrc is not positive, saveRtpToHisTory keeps no
     * history.
     */
    private long mSsrc = -1, mRtpRtxSsrc = -1;
    private int mSeq = 0;
    private int mPort = -1;
    private int mPayload = 96;
    /**
     * Sequence number of the packet the sender thread last took from the ring; adjustSequence
     * rewinds mSeq to it.
     */
    private int mLastSentSeq = 0;

    private IMediaSocket mSocket;
    private SenderReport mReport;
    protected OutputStream mOutputStream = null;

    // mTcpHeader isn't final because we change its channel identifier if there
    // is going to be multiple
    // TCP streams.
    private byte[] mTcpHeader;

    private boolean mHeartBeatSwitch = false;
    //To cache Rtp Packet.
    private int mRtxSeq = 0;
    /**
     * Age in ms after which history entries are dropped by removeRtpFromHisTory.
     */
    private int mRtpHistoryTimeMs = 1000;
    private InetAddress mDestAddress = null;
    /**
     * Retransmission history in insertion order, oldest at the head; the concurrent queue lets
     * getRtpRtxPacket iterate while entries are added or removed.
     */
    private Queue<RtpRtxPacket> mRtxQueue = new ConcurrentLinkedQueue<RtpRtxPacket>();
    private long mLastPacketRtpTs = -1;
    private boolean mIsAudio = true;
    /**
     * Retransmission payload type; -1 (or any non-positive value) keeps the original payload type
     * in the copies.
     */
    private int mRtpRtxPT = -1;

    /**
     * Receives packets back from CryptoOperationLayer and sends them over the transport selected
     * at that moment.
     */
    private IUserCallback mUserCallbackSend = new IUserCallback()
    {
        @Override
        public void onDrainData(DatagramPacket packet, boolean isAudio, boolean isRtp, boolean isMulticast)
        {
            // 组播数据不允许发送
            if (isMulticast)
            {
                MediaLog.i(TAG, "SRTPSndRTPCallback, ERR, should not be here");
                return;
            }

            // 检查数据有效性
            if (packet == null)
            {
                MediaLog.i(TAG, "SRTPSndRTPCallback, ERR, packet is null");
                return;
            }

            // 获取当前时间
            final long now = SystemClock.elapsedRealtime();

            // 将加密后的数据发送出去
            if (TRANSPORT_UDP == mTransport)
            {
                sendUDP(packet, now);
            }
            else
            {
                sendTCP(packet);
            }
        }
    };

    /**
     * Ring size; every per-slot array below is indexed modulo this count.
     */
    private int mBufferCount = 300;
    /**
     * Slot the producer is filling; requestBuffer, updateTimestamp, markNextPacket and
     * commitBuffer all act on it.
     */
    private int mBufferIn;
    /**
     * Next slot the sender thread will send.
     */
    private int mBufferOut;
    private byte[][] mBuffers;
    private DatagramPacket[] mPackets;

    /**
     * Per-slot timestamps saved by updateTimestamp and read by run for the sender report.
     */
    private long[] mRtpTimestamps;
    private long[] mNtpTimestamps;

    /**
     * mBufferRequested counts free slots (starting at the ring size); mBufferCommitted counts
     * committed slots not yet sent.
     */
    private Semaphore mBufferRequested, mBufferCommitted;
    private AverageBitrate mAverageBitrate;

    private int mTransport;

    /**
     * This RTP socket implements a buffering mechanism, relying on a FIFO of
     * buffers and a Thread. That way, if a packetizer tries to send many
     * packets too quickly, the FIFO will grow and packets will be sent one by
     * one smoothly.
     */
    public RtpSocket()
    {

        // UDP is the default until setOutputStream switches to TCP.
        mTransport = TRANSPORT_UDP;
        mBuffers = new byte[mBufferCount][];
        mPackets = new DatagramPacket[mBufferCount];
        mReport = new SenderReport();
        mAverageBitrate = new AverageBitrate();

        // TCP
        mTcpHeader = new byte[] {'$', 0, 0, 0};

        for (int i = 0; i < mBufferCount; i++)
        {
            mBuffers[i] = new byte[MTU];
            // Length 1 is a placeholder; commitBuffer sets the real length.
            mPackets[i] = new DatagramPacket(mBuffers[i], 1);

            /* Version 2, no padding, no extension, no CSRC. */
            mBuffers[i][0] = (byte)Integer.parseInt("10000000", 2);

            /* Payload Type. */
            mBuffers[i][1] = (byte)mPayload;

            /* Byte 2, 3 ==> Sequence Number */
            /* Byte 4, 5, 6, 7 ==> Timestamp */
            /* Byte 8, 9, 10, 11 ==> SSRC */

        }

        mEnhancedCopyRtpBuffer = new byte[MTU];
        mEnhancedCopyRtpPacket = new DatagramPacket(mEnhancedCopyRtpBuffer, 1);
    }

    /**
     * heartbeat SR switch.
     * @param mHeartBeatSwitch true or false 
     */
    public void setHeartBeatSwitch(boolean mHeartBeatSwitch)
    {
        this.mHeartBeatSwitch = mHeartBeatSwitch;
    }

    /**
     * Starts the RTP thread.
     */
    public void start()
    {
        MediaLog.i(TAG, "start");
        // 到这表示，开始编码并发RTP包了，此时清Fifo队列并重新计算信息

        resetFifo();
        // The ring is reset before running is set, so the sender starts from slot 0 with fresh
        // semaphores; a thread is created only if none exists.
        setRunningFlag(true);
        if (mThread == null)
        {
            mThread = new Thread(this, mThreadTag);
            mThread.start();
        }
    }

    /** Stops the RTP thread. */
    public void stop()
    {
        MediaLog.i(TAG, "stop");

        // 设置标志位为false，以便让源码线程退出，也会停止sdk发送线程，
        setRunningFlag(false);

        // 如果源码内部线程未必及时停止，还是要等到阻塞消除
        if (null != mThread)
        {
            // Interrupting wakes a blocked tryAcquire or sleep, whose InterruptedException ends
            // run; clearing mThread lets a later start create a new thread.
            mThread.interrupt();
            mThread = null;
        }
    }

    public void setSRFirstlySent(boolean bool){
        if(mReport != null){
            mReport.setSRFirstlySent(bool);
        }
    }

    public void close()
    {
        if (mSocket != null)
        {
            mSocket.close();
        }
    }

    public void setSockets(IMediaSocket pRtpSocket)
    {
        mSocket = pRtpSocket;
    }

    public void setSendReportListener(IMediaHandlerRecorderListener pListener)
    {
        if (mReport != null)
        {
            mReport.setSendReportListener(pListener);
        }
    }

    /**
     * New semaphores discard any committed but unsent slots; header bytes already written in the
     * buffers (payload type, SSRC) stay, since the buffers are not reallocated.
     */
    private void resetFifo()
    {
        MediaLog.i(TAG, "resetFifo");
        mBufferIn = 0;
        mBufferOut = 0;
        mRtpTimestamps = new long[mBufferCount];
        mNtpTimestamps = new long[mBufferCount];
        mBufferRequested = new Semaphore(mBufferCount);
        mBufferCommitted = new Semaphore(0);
        mReport.reset();
        mAverageBitrate.reset();
    }

    private synchronized void setRunningFlag(boolean isRunning)
    {
        mIsRunning = isRunning;
    }

    private synchronized boolean isRunning()
    {
        return mIsRunning;
    }

    /** Sets the SSRC of the stream. */
    public void setSSRC(long ssrc)
    {
        // An unchanged SSRC skips rewriting all 300 headers.
        if (ssrc == mSsrc)
        {
            return;
        }

        mSsrc = ssrc;

        for (int i = 0; i < mBufferCount; i++)
        {
            // Bytes 8 to 11 hold the SSRC in big-endian order.
            setLong(mBuffers[i], ssrc, 8, 12);
        }

        mReport.setSSRC(mSsrc);
    }

    public void setRtpRtxSsrc(long rtpRtxSsrc)
    {
        MediaLog.i(TAG, "setRtpRtxSsrc = " + Utils.toSafeText("" + rtpRtxSsrc));

        this.mRtpRtxSsrc = rtpRtxSsrc;
    }

    public void setRtpHistroyTimeMs(int timeMs)
    {
        MediaLog.i(TAG, "setRtpHistroyTimeMs " + timeMs);
        this.mRtpHistoryTimeMs = timeMs;
    }

    public void setIsAudio(int type)
    {
        if (mReport != null)
        {
            mReport.setIsAudio(type);
        }

    }

    /** Sets the payload type of the stream. */
    public void setPayload(int payload)
    {
        mPayload = payload;
        for (int i = 0; i < mBufferCount; i++)
        {
            // Overwrites all of byte 1, which also clears any marker bit set in that slot.
            mBuffers[i][1] = (byte)payload;
        }
    }

    public void setRtpRtxPayload(int rtpRtxPayloadType) {
        MediaLog.i(TAG, "setRtpRtxPayload, rtpRtxPayload:" + rtpRtxPayloadType);
        this.mRtpRtxPT = rtpRtxPayloadType;
    }

    public void setThreadTag(String tag)
    {
        this.mThreadTag = tag;
    }

    public long getSSRC()
    {
        return mSsrc;
    }

    public void setClockFrequency(long clock)
    {
        MediaLog.i(TAG, "setClockFrequency, set frequency:" + clock);
        mClock = clock;
    }

    /**
     * Sets the size of the FIFO in ms.
     * 用来设置缓存数据的包数目，则又根据此包的发送周期就能算出缓存的时间长度
     */
    public void setCacheSize(long timeToBuffer)
    {
        mCacheTimeMs = timeToBuffer;
    }

    public void setPacketSendMinInterval(long minIntervalMs)
    {
        mPacketSendMinIntervalMs = minIntervalMs;
    }

    /** Sets the Time To Live of the UDP packets. */
    public void setTimeToLive(int ttl) throws IOException
    {
        if (mSocket != null)
        {
            mSocket.setTimeToLive(ttl);
        }
    }

    /** Sets the destination address and to which the packets will be sent. */
    public void setDestination(InetAddress dest, int dport, int rtcpPort)
    {
        // If either port is zero the call does nothing, leaving transport and addresses unchanged.
        if (dport != 0 && rtcpPort != 0)
        {
            mTransport = TRANSPORT_UDP;
            mPort = dport;

            mDestAddress = dest;

            for (int i = 0; i < mBufferCount; i++)
            {
                try
                {
                    mPackets[i].setPort(dport);
                }
                catch (IllegalArgumentException e)
                {
                    MediaLog.i(TAG, "setDestination, mPackets.setPort dport:" + Utils.toSafeText("" + dport));
                    // An invalid port returns here, before the remaining slots, the report
                    // destination and the enhanced copy address are set.
                    return;
                }
                mPackets[i].setAddress(dest);
            }

            InetAddress dstAddress = null;
            try
            {
                // RTCP and the enhanced-side RTP copies go to the local address
                dstAddress = InetAddress.getByName("127.0.0.1");
            }
            catch (UnknownHostException e)
            {
                MediaLog.e(TAG, "setDestination, ERR, InetAddress.getByName UnknownHostException " + e.getMessage());
            }

            mReport.setDestination(dstAddress, rtcpPort);
            mEnhancedCopyRtpPacket.setAddress(dstAddress);
        }
    }

    /* Local port of the enhanced side that copies of sent RTP packets are forwarded to */
    public void setEnhancedRtpPort(int enhancedPort)
    {
        mEnhancedPortToReceiveLocalRtp = enhancedPort;
    }

    public void setOutputStream(OutputStream outputStream, byte channelIdentifier)
    {
        if (outputStream != null)
        {
            mTransport = TRANSPORT_TCP;
            mOutputStream = outputStream;
            mTcpHeader[1] = channelIdentifier;
            // RTCP is framed on the channel after the RTP channel, e.g. 0 for RTP gives 1 for
            // RTCP.
            mReport.setOutputStream(outputStream, (byte)(channelIdentifier + 1));
        }
    }

    public void setStreamType(boolean bool)
    {
        mIsAudio = bool;
    }

    public int getPort()
    {
        return mPort;
    }

    /**
     * Blocks until a slot is free, then clears the marker bit left from the slot's previous use;
     * the same slot stays current until commitBuffer advances mBufferIn.
     */
    public byte[] requestBuffer() throws InterruptedException
    {
        mBufferRequested.acquire();
        mBuffers[mBufferIn][1] &= 0x7F;
        return mBuffers[mBufferIn];
    }

    /**
     * Returns the permit without advancing mBufferIn, so the next requestBuffer hands out the same
     * slot.
     */
    public void discardBuffer()
    {
        mBufferRequested.release();
    }

    /**
     * The length passed must include the 12-byte header. The slot gets the next sequence number
     * and advances with wrap-around, and releasing mBufferCommitted wakes the sender thread.
     */
    public void commitBuffer(int length) throws IOException
    {
        updateSequence();
        try
        {
            mPackets[mBufferIn].setLength(length);
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "commitBuffer, ERR, setLength IllegalArgumentException ");
        }
        mAverageBitrate.push(length);

        mBufferIn++;

        if (mBufferIn >= mBufferCount)
        {
            mBufferIn = 0;
        }
        mBufferCommitted.release();
    }

    public long getBitrate()
    {
        return mAverageBitrate.average();
    }

    /** Writes the next sequence number into the current buffer. */
    private void updateSequence()
    {
        // Only the low 16 bits are written, so the wire sequence wraps at 65536 while mSeq keeps
        // counting.
        setLong(mBuffers[mBufferIn], ++mSeq, 2, 4);
    }

    public void adjustSequence() {
        MediaLog.i(TAG, "adjustSequence, mSeq:" + mSeq + ", " + "mLastSentSeq:" + mLastSentSeq);
        // The next committed packet gets mLastSentSeq + 1; slots already committed keep the
        // numbers they were given.
        this.mSeq = mLastSentSeq;
    }

    public void updateTimestamp(long timestamp_audio, long timestamp_ntp)
    {
        mRtpTimestamps[mBufferIn] = timestamp_audio;
        mNtpTimestamps[mBufferIn] = timestamp_ntp;
        // Integer scaling by the clock with truncation at each step; e.g. timestamp 2,000,000,000
        // with clock 8000 gives 2,000,000 × 80 / 10,000 = 16,000.
        mLastPacketRtpTs = (timestamp_audio / 1000) * (mClock / 100) / 10000;
        setLong(mBuffers[mBufferIn], mLastPacketRtpTs, 4, 8);
    }

    public long getTimeStamp()
    {
        return mLastPacketRtpTs;
    }

    public void markNextPacket()
    {
        // Sets the marker bit of the current slot; requestBuffer clears it again when the slot is
        // reused.
        mBuffers[mBufferIn][1] |= 0x80;
    }

    /**
     * Builds a retransmission copy: header unchanged, the original sequence number inserted after
     * it, payload shifted by 2. A 112-byte packet thus becomes 114 bytes. Returns -1 without
     * storing when no retransmission SSRC is set or the packet is null, else 0.
     */
    public int saveRtpToHisTory(DatagramPacket historyPacket, long nowTime)
            throws InterruptedException
    {
        if (mRtpRtxSsrc <= 0)
        {
            return -1;
        }

        if (historyPacket == null)
        {
            return -1;
        }

        RtpRtxPacket rtxPacket = new RtpRtxPacket(nowTime);
        rtxPacket.setDestination(mDestAddress, this.mPort);
        byte[] buffer = rtxPacket.getRtpRtxData();

        byte[] sourBuffer = historyPacket.getData();
        int seq = RtpDataUtils.getInt(sourBuffer, 2, 4);
        System.arraycopy(sourBuffer, 0, buffer, 0, RTP_HEADER_LENGTH);
        System.arraycopy(sourBuffer, RTP_HEADER_LENGTH, buffer, RTP_HEADER_LENGTH + 2, historyPacket.getLength()
                - RTP_HEADER_LENGTH);
        setLong(buffer, seq, RTP_HEADER_LENGTH, RTP_HEADER_LENGTH + 2);
        // The low 7 bits of byte 1 take the retransmission payload type while the marker bit is
        // kept.
        if (mRtpRtxPT > 0) {
            byte rtpRtxPayload = (byte) (mRtpRtxPT & 0x7F);
            buffer[1] &= ~0x7f;
            buffer[1] |= rtpRtxPayload;
        }
        try
        {
            rtxPacket.setLength(historyPacket.getLength() + 2);
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "saveRtpToHisTory, ERR, setLength IllegalArgumentException ");
        }

        // Each save also prunes expired entries, so the history never holds much beyond
        // mRtpHistoryTimeMs of packets.
        mRtxQueue.add(rtxPacket);
        removeRtpFromHisTory(nowTime);
        return 0;
    }

    /**
     * Pops from the head until an entry is young enough, relying on insertion order being time
     * order. E.g. with 1000 ms, now 5000: an entry at 3900 (age 1100) is removed, and one at 4100
     * (age 900) stops the loop.
     */
    public void removeRtpFromHisTory(long nowTime) {
        while (true) {
            RtpRtxPacket rtxPacket = mRtxQueue.peek();
            if (rtxPacket == null) {
                break;
            }
            if (nowTime - rtxPacket.getRtpRtxPacketRecvTime() < mRtpHistoryTimeMs) {
                break;
            } else {
                mRtxQueue.remove();
            }
        }
    }

    /**
     * Sequence number and SSRC are overwritten in the stored entry itself, so each resend of the
     * same entry gets a new mRtxSeq. The packet goes through the crypto layer or UDP, never
     * directly to TCP.
     */
    public void sendRtpRtxPacket(int seqFromRtcp) throws InterruptedException
    {
        RtpRtxPacket buffer = getRtpRtxPacket(seqFromRtcp);

        if (null != buffer)
        {
            mRtxSeq++;
            long curTime = SystemClock.elapsedRealtime();
            byte[] sourBuffer = buffer.getRtpRtxData();

            setLong(sourBuffer, mRtxSeq, 2, 4);
            setLong(sourBuffer, mRtpRtxSsrc, 8, 12);
            DatagramPacket rtpRtxBuf = buffer.getRtpRtxPacket();
            IMediaSocket tmpSocket = mSocket;

            if (tmpSocket == null)
            {
                MediaLog.e(TAG, "sendRtpRtxPacket, ERR, mSocket is null. do nothing");
                return;
            }

            int tmpPort = tmpSocket.getLocalPort();

            if (CryptoOperationLayer.getSwitch(tmpPort))
            {
                CryptoOperationLayer.pushData(rtpRtxBuf, true, Integer.toString(tmpPort), mUserCallbackSend);
            }
            else
            {
                sendUDP(rtpRtxBuf, curTime);
            }

            int rtxseq = RtpDataUtils.getInt(sourBuffer, RTP_HEADER_LENGTH, RTP_HEADER_LENGTH + 2);

            MediaLog.i(TAG, "rtprtx sendRtpRtxPacket seq = " + rtxseq);

        }

    }

    /**
     * Linear search from the oldest entry, matching the original sequence number stored after the
     * header; the first match wins, and null is returned when the entry has expired or was never
     * saved.
     */
    private RtpRtxPacket getRtpRtxPacket(int seqFromRtcp)
    {
        Iterator<RtpRtxPacket> itr = mRtxQueue.iterator();

        while (itr.hasNext())
        {
            RtpRtxPacket buffer = itr.next();
            // buffer shouldn't be null
            if (buffer == null)
            {
                continue;
            }
            int seq = RtpDataUtils.getInt(buffer.getRtpRtxData(), RTP_HEADER_LENGTH, RTP_HEADER_LENGTH + 2);

            if (seq == seqFromRtcp)
            {
                return buffer;
            }
        }

        MediaLog.i(TAG, "rtprtx getRtpRtxPacket unfind it seq " + seqFromRtcp);
        return null;
    }

    /**
     * Waits up to 2 s per committed slot. On a timeout it sends a heartbeat report if enabled,
     * otherwise it only logs. Any exception, including the interrupt from stop, ends the thread.
     */
    @Override
    public void run()
    {
        try
        {
            if (mCacheTimeMs > 0)
            {
                Thread.sleep(mCacheTimeMs); // 这个线程是等待，但这也是发送线程，主要目的就是算出拍流线程放入队列的包售数(通过二个信号量的控制，实现)，从而也就算出了，缓存的时间长度(通过包的发送周期)
            }

            while (isRunning() && !Thread.interrupted())
            {
                // 主要是为了获取拍流时打包好的一个RTP的包，都是通过信号量来实现，本质还是等待获取视频编码器编码出来的数据，这根本也就是等待时间
                //当队列里没有RTP包的时候，消除阻塞住的队列，发送心跳SR包
                boolean isRtpGot = mBufferCommitted.tryAcquire(2, TimeUnit.SECONDS);
                if (!isRtpGot)
                {
                    if (mHeartBeatSwitch)
                    {
                        MediaLog.i(TAG, "" + mThreadTag + " send heartBeat SR");
                        mReport.sendHeartBeat();
                    }
                    else
                    {
                        MediaLog.i(TAG, "" + mThreadTag + " no rtp to send");
                    }
                    continue;
                }

                mLastSentSeq = RtpDataUtils.getInt(mPackets[mBufferOut].getData(), 2, 4);

                // Time to send the RTP packet
                long now = SystemClock.elapsedRealtime();

                // Same scale as updateTimestamp but truncated differently: 2,000,000,000 / 100 × 8
                // / 10,000 = 16,000 at 8000 Hz.
                mReport.update(mPackets[mBufferOut].getLength(), (mRtpTimestamps[mBufferOut] / 100)
                        * (mClock / 1000) / 10000, mNtpTimestamps[mBufferOut], now);

                IMediaSocket tmpSocket = mSocket;
                if (tmpSocket == null)
                {
                    MediaLog.e(TAG, "run, ERR, mSocket is null. do nothing");
                    continue;
                }

                int tmpPort = tmpSocket.getLocalPort();
                // When crypto is on for this local port, sending happens in mUserCallbackSend
                // after encryption instead of here.
                if (CryptoOperationLayer.getSwitch(tmpPort))
                {
                    CryptoOperationLayer.pushData(mPackets[mBufferOut], true, Integer.toString(tmpPort),
                            mUserCallbackSend);
                }
                else
                {
                    if (TRANSPORT_UDP == mTransport)
                    {
                        sendUDP(mPackets[mBufferOut], now);
                    }
                    else
                    {
                        sendTCP(mPackets[mBufferOut]);
                    }
                }

                if (TRANSPORT_UDP == mTransport)
                {
                    // History is kept only for UDP; saveRtpToHisTory copies the bytes, so the slot
                    // can be reused right after.
                    saveRtpToHisTory(mPackets[mBufferOut], now);
                }

                if (++mBufferOut >= mBufferCount)
                {
                    mBufferOut = 0;
                }

                // The slot is released only after sending and saving, so the producer cannot
                // overwrite a packet still in use here.
                mBufferRequested.release();

                if (0 < mPacketSendMinIntervalMs)
                {
                    // 这里不仅仅是为了延时，而且是为了其他线程能够更有机会得到CPU时间
                    Thread.sleep(mPacketSendMinIntervalMs);
                }
            }
        }
        catch (Exception e)
        {
            MediaLog.e(TAG, mThreadTag + " interrupted:" + e.getMessage());
        }
        MediaLog.i(TAG, mThreadTag + " end");
    }

    /**
     * Records the send time on the socket after a successful send; an IOException is logged and
     * the enhanced copy is still attempted.
     */
    private void sendUDP(DatagramPacket rtpBuf, long now)
    {

        IMediaSocket tmpSocket = mSocket;
        if (tmpSocket == null)
        {
            MediaLog.e(TAG, "sendUDP, [3GPP], mSocket is null. do nothing");
            return;
        }

        try
        {
            tmpSocket.send(rtpBuf);
            tmpSocket.setLastSentTime(now);

        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "sendUDP, ERR, send IOException " + e.getMessage());
        }

        /* RTP内容需要通过UDP转发到增强能力端口时，这里进行了相关的处理 */
        if (-1 == mEnhancedPortToReceiveLocalRtp)
        {
            return;
        }

        System.arraycopy(rtpBuf.getData(), 0, mEnhancedCopyRtpBuffer, 0, rtpBuf.getLength());

        try
        {
            mEnhancedCopyRtpPacket.setLength(rtpBuf.getLength());
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "sendUDP, ERR, setLength IllegalArgumentException ");
        }
        mEnhancedCopyRtpPacket.setPort(mEnhancedPortToReceiveLocalRtp);
        try
        {
            tmpSocket.send(mEnhancedCopyRtpPacket);

        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "sendUDP, ERR socketTemp.send IOException");
        }
    }

    /**
     * Writes the 4-byte frame header then the packet; e.g. length 300 puts 0x01 and 0x2C in bytes
     * 2 and 3. A write failure is only logged.
     */
    private void sendTCP(DatagramPacket rtpBuf)
    {

        int len = rtpBuf.getLength();
        MediaLog.d(TAG, "sent " + len);
        mTcpHeader[2] = (byte)(len >> 8);
        mTcpHeader[3] = (byte)(len & 0xFF);

        // 写数据
        try
        {
            mOutputStream.write(mTcpHeader);
            mOutputStream.write(rtpBuf.getData(), 0, len);
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "sendTCP, ERR, write IOException ");
        }
    }

    /** 将n的低位字节按大端序写入buffer[begin, end) */
    private void setLong(byte[] buffer, long n, int begin, int end)
    {
        // Writes the low bytes of n big-endian into buffer[begin, end); e.g. 0x12345678 over [4,
        // 8) gives 12 34 56 78.
        for (end--; end >= begin; end--)
        {
            buffer[end] = (byte)(n % 256);
            n >>= 8;
        }
    }

    /** Used to know the real bitrate (quite tricky to do it well). */
    protected static class AverageBitrate
    {

        private final static long RESOLUTION = 200;

        private long mOldNow, mNow, mDelta;
        private long[] mElapsed, mSum;
        private int mCount, mIndex, mTotal;
        private int mSize;

        public AverageBitrate()
        {
            // 5000 / 200 = 25 buckets.
            mSize = 5000 / ((int)RESOLUTION);
            reset();
        }

        public AverageBitrate(int delay)
        {
            // delay is in ms; the bucket count is delay / 200, truncated.
            mSize = delay / ((int)RESOLUTION);
            reset();
        }

        public void reset()
        {
            MediaLog.i(TAG, "reset");
            mSum = new long[mSize];
            mElapsed = new long[mSize];
            mNow = SystemClock.elapsedRealtime();
            mOldNow = mNow;
            mCount = 0;
            mDelta = 0;
            mTotal = 0;
            mIndex = 0;
        }

        public void push(int length)
        {
            mNow = SystemClock.elapsedRealtime();
            // The first push after reset only records the time, so its length is not counted.
            if (mCount > 0)
            {
                mDelta += mNow - mOldNow;
                mTotal += length;
                if (mDelta > RESOLUTION)
                {
                    mSum[mIndex] = mTotal;
                    mTotal = 0;
                    mElapsed[mIndex] = mDelta;
                    mDelta = 0;
                    mIndex++;
                    if (mIndex >= mSize)
                    {
                        mIndex = 0;
                    }
                }
            }
            mOldNow = mNow;
            mCount++;
        }

        public int average()
        {
            long delta = 0, sum = 0;
            for (int i = 0; i < mSize; i++)
            {
                sum += mSum[i];
                delta += mElapsed[i];
            }
            // Bytes per ms times 8000 gives bits per second; e.g. 25,000 bytes over 6,250 ms gives
            // 32,000. It returns 0 before any bucket closes.
            return (int)(delta > 0 ? 8000 * sum / delta : 0);
        }
    }

}
