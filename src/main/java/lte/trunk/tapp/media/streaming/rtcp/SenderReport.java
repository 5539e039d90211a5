/*
 * Builds and paces RTCP sender reports for one outgoing RTP stream, along with a minimal SR
 * heartbeat. Each sent RTP packet is reported through update, which adds to the packet and octet
 * counts, keeps the latest RTP and NTP timestamps, and decides from the elapsed time whether to
 * call send. send writes the counts and timestamps into the 28-byte SR in mBuffer. It then hands
 * the packet to the listener for UDP, or writes it to the output stream behind an interleaved
 * header for TCP. setSSRC is the only place that writes the SSRC bytes of both buffers.
 */
package lte.trunk.tapp.media.streaming.rtcp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;

import lte.trunk.tapp.media.IMediaHandlerRecorderListener;
import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

public class SenderReport {
    /**
     * The first three reports use the short 1 s pace; later ones wait for interval.
     */
    private static final int INTERVAL_LONG_DEFAULT = 2 * 1000;
    private static final int INTERVAL_SHORT_DEFAULT = 1 * 1000;
    private static final int SHORT_INTERVAL_COUNT = 3;
    private static final String TAG = "SenderReport";

    private OutputStream mOutputStream = null;
    /**
     * Only the first 28 bytes of this buffer are ever filled or sent.
     */
    private byte[] mBuffer = new byte[MTU];
    private byte[] mHeartbeatBuffer = new byte[8];
    private long mSSRC = -1;
    private int mPort = -1;

    /**
     * Cumulative since construction; reset does not clear them.
     */
    private int mOctetCount = 0, mPacketCount = 0;
    private long mLastRtpts = 0, mLastNtpts = 0;

    /**
     * delta adds up the time between update timestamps since the last send; an oldnow of 0 means
     * there is no previous timestamp yet.
     */
    private long oldnow, now, delta, interval;
    private long mShortIntervalReportCount = 0;

    private boolean mIsSRFirstlySent = false;

    private IMediaHandlerRecorderListener mSendReportListener = null;
    private int mIsAudio = 0;

    public static final int MTU = 1500;
    private static final int PACKET_LENGTH = 28;
    // 0: UDP (via listener), 1: TCP (via output stream)
    private int mTransport;
    private byte[] mTcpHeader;
    private DatagramPacket upack, heartbeatPacket;

    public SenderReport() {
        // The interleaved header is '$', the channel, then a two-byte length of 28; the SR header
        // is version 2 (0x80), type 200 and length 28/4-1 = 6 words.
        mTransport = 0;

        // Interleaved frame header: '$', channel, length
        mTcpHeader = new byte[] { '$', 0, 0, PACKET_LENGTH };

        // Version(2), Padding(0), ReceptionReportCount(0)
        mBuffer[0] = (byte) Integer.parseInt("10000000", 2);

        // PT = 200
        mBuffer[1] = (byte) 200;

        // Packet length in 32-bit nWords and minus 1
        setLong(PACKET_LENGTH / 4 - 1, 2, 4);

        upack = new DatagramPacket(mBuffer, 1);
        // T1204 from the configuration is in seconds with a default of 2, and the 1000 scale puts
        // it in the unit of update's timestamps.
        interval = MediaConfigureDataManger.getInstance().getInt("T1204", 2) * 1000;

        initHeartBeat();
    }

    public SenderReport(int ssrc) throws IOException {
        mSSRC = ssrc;
    }

    /**
     * The heartbeat is an 8-byte SR with only a header and the SSRC, so its length field is 8/4-1
     * = 1.
     */
    private void initHeartBeat() {
        // heartbeat is supervision of RTCP
        // Version(2) Padding(0) ReceptionReportCount(0)
        mHeartbeatBuffer[0] = (byte) Integer.parseInt("10000000", 2);

        // PT = 200
        mHeartbeatBuffer[1] = (byte) 200;

        // Packet length in 32-bit nWords and minus 1
        mHeartbeatBuffer[2] = (byte) 0;
        mHeartbeatBuffer[3] = (byte) 1;

        heartbeatPacket = new DatagramPacket(mHeartbeatBuffer, mHeartbeatBuffer.length);
    }

    public void setSendReportListener(IMediaHandlerRecorderListener listener) {
        MediaLog.i(TAG, "SenderReport, setSendReportListener");
        mSendReportListener = listener;
    }

    /**
     * A value of 0 or less makes update stop sending reports, while the counts keep growing.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Counts and timestamps are updated before any of the early returns, so skipped packets are
     * still included in the next report.
     */
    public void update(int length, long rtpts, long ntpts, long timestamp) throws IOException {
        mPacketCount += 1;
        mOctetCount += length;

        mLastRtpts = rtpts;
        mLastNtpts = ntpts;

        if (0 >= interval) {
            // disable rtcp
            return;
        }

        if (0 == rtpts) {
            MediaLog.i(TAG, "update, not send SR cause rtpts is 0");
            return;
        }

        now = timestamp;

        // The first timestamp after construction or reset only sets oldnow and adds nothing to
        // delta.
        delta += (oldnow != 0) ? (now - oldnow) : 0;
        oldnow = now;

        if (mShortIntervalReportCount < SHORT_INTERVAL_COUNT) {
            // A zero delta sends at once when first-SR mode is set; otherwise any delta of at
            // least 1000 sends, e.g. 1200/1000 = 1.
            if (0 == delta && mIsSRFirstlySent) {
                // send SR immediately
                send(now);
                mShortIntervalReportCount += 1;
            } else if (0 < delta / INTERVAL_SHORT_DEFAULT) {
                send(now);
                mShortIntervalReportCount += 1;
                delta = 0;
            }
        } else if (delta >= interval) {
            send(now);
            delta = 0;
        }
    }

    public void sendHeartBeat() throws IOException {
        IMediaHandlerRecorderListener listener = mSendReportListener;
        if (null == listener) {
            MediaLog.i(TAG,
                    "sendHeartBeat:, [3GPP], mSendReportListener is null, do nothing, mIsAudio:" + mIsAudio);
            return;
        }
        // The heartbeat always goes through the listener, even when TCP transport is selected.
        listener.onSR(heartbeatPacket.getData(), heartbeatPacket.getLength(), mIsAudio);
    }

    public void setSSRC(long ssrc) {
        mSSRC = ssrc;
        // Bytes 4-7 carry the SSRC in both the SR and the heartbeat.
        setLong(mSSRC, 4, 8);
        setLong(mHeartbeatBuffer, mSSRC, 4, 8);
    }

    public void setSRFirstlySent(boolean isSRFirstlySent) {
        mIsSRFirstlySent = isSRFirstlySent;
    }

    /**
     * DatagramPacket rejects an out-of-range port with IllegalArgumentException, which is only
     * logged; mPort keeps the given value either way.
     */
    public void setDestination(InetAddress dest, int dport) {
        mTransport = 0;
        mPort = dport;
        try {
            upack.setPort(dport);
            upack.setAddress(dest);
        } catch (IllegalArgumentException e) {
            MediaLog.i(TAG, "setDestination, pack dport:" + Utils.toSafeText("" + dport));
        }
        try {
            heartbeatPacket.setPort(dport);
            heartbeatPacket.setAddress(dest);
        } catch (IllegalArgumentException e) {
            MediaLog.i(TAG, "setDestination, heartbeatPacket dport:" + Utils.toSafeText("" + dport));
        }
    }

    /**
     * Switches send to the TCP path; the channel goes into the second byte of the interleaved
     * header.
     */
    public void setOutputStream(OutputStream os, byte channelIdentifier) {
        mTransport = 1;
        mOutputStream = os;
        mTcpHeader[1] = channelIdentifier;
    }

    public int getPort() {
        return mPort;
    }

    public long getSSRC() {
        return mSSRC;
    }

    /**
     * Clears only the pacing clock, so the next update starts a fresh delta; counts and the
     * short-report tally remain.
     */
    public void reset() {
        MediaLog.i(TAG, "reset");
        oldnow = 0;
        now = 0;
        delta = 0;
    }

    public void setIsAudio(int isAudio) {
        MediaLog.i(TAG, "setIsAudio:" + isAudio);
        mIsAudio = isAudio;
    }

    /**
     * Writes n big-endian into the bytes from begin up to end, e.g. 6 into bytes 2-3 gives 0x00,
     * 0x06.
     */
    private void setLong(long n, int begin, int end) {
        for (end--; end >= begin; end--) {
            mBuffer[end] = (byte) (n % 256);
            n >>= 8;
        }
    }

    private void setLong(byte[] buffer, long n, int begin, int end) {
        for (end--; end >= begin; end--) {
            buffer[end] = (byte) (n % 256);
            n >>= 8;
        }
    }

    /**
     * Send the Sender Report.
     */
    private void send(long timestamp) throws IOException {
        MediaLog.i(TAG, "send, ntpts:" + mLastNtpts + ", rtpts:" + mLastRtpts);

        setLong(mPacketCount, 20, 24);

        setLong(mOctetCount, 24, 28);

        // NTP timestamp: seconds and 32-bit fraction
        long hb = mLastNtpts / 1000000000L;
        // The NTP timestamp is in nanoseconds: hb is whole seconds and lb is the rest scaled to a
        // 2^32 fraction, e.g. 1500000000 ns gives 1 and 2147483648.
        long lb = (long) ((mLastNtpts - hb * 1000000000L) * 4294967296L / 1000000000L);

        setLong(hb, 8, 12);
        setLong(lb, 12, 16);

        setLong(mLastRtpts, 16, 20);

        if (mTransport == 0) {
            IMediaHandlerRecorderListener listener = mSendReportListener;
            if (null == listener) {
                MediaLog.i(TAG,
                        "send:, [3GPP], mSendReportListener is null, do nothing, mIsAudio:" + mIsAudio);
                return;
            }
            listener.onSR(upack.getData(), PACKET_LENGTH, mIsAudio);
        } else {
            // Locking on the stream keeps the header and body together when other writers lock the
            // same stream; a write failure is logged and not rethrown.
            synchronized (mOutputStream) {
                try {
                    mOutputStream.write(mTcpHeader);
                    mOutputStream.write(mBuffer, 0, PACKET_LENGTH);
                } catch (IOException e) {
                    MediaLog.e(TAG, "send: IOException");
                }
            }
        }
    }
}
