/*
 * Runs the RTP/RTCP side of one media engine: per-socket receive threads, one worker
 * HandlerThread, and NAT first packets and heartbeats for four socket kinds (audio or video, RTP
 * or RTCP). Received datagrams go from a MediaDataThread, through CryptoOperationLayer decryption
 * when it is switched on, into handleReceivedPacket. That path feeds the player input, updates
 * RtcpManager and notifies listeners. Outgoing RR, SR and TBCP reports come from the player, the
 * recorder or the caller, are posted to the worker and leave through the local RTCP socket of
 * their kind, encrypted first when switched on. Most shared fields are read and written under the
 * instance lock; start() should follow setLocalMediaPorts and setRemotePorts, since unicast
 * receive threads start only for kinds whose remote port is known.
 */
package lte.trunk.tapp.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.MediaDataTransfer.MediaDataThread;
import lte.trunk.tapp.media.MediaDataTransfer.MediaPortManager;
import lte.trunk.tapp.media.encryption.CryptoOperationLayer;
import lte.trunk.tapp.media.encryption.core.IUserCallback;
import lte.trunk.tapp.media.streaming.rtcp.NetworkStatisticsInfo;
import lte.trunk.tapp.media.streaming.rtcp.RtcpManager;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.LinkStateChangedListener;
import lte.trunk.tapp.sdk.media.PocTBCPListener;

/**
 * This class is the RTP/RTCP processor
 */
public class MediaHandler implements IMediaHandler
{
    /** some important Const **/
    private static final int MSG_USERPLAIN_CHECK = 0;
    /**
     * Worker message codes 0 to 7, all handled by the switch built in startHandlerThread; report
     * messages put the bytes in obj, the length in arg1 and, for RR and SR, 1 in arg2 for audio.
     */
    private static final int MSG_VIDEO_BITRATE_ADJUST = 1;
    private static final int MSG_VIDEO_LINK_PAUSE = 2;
    private static final int MSG_VIDEO_LINK_RESUME = 3;
    private static final int MSG_SEND_RR = 4;
    private static final int MSG_SEND_NAT_FIRST_PACKET = 5;
    private static final int MSG_SEND_SR = 6; // For terminating Audio SR
    private static final int MSG_SEND_TBCP = 7; // For terminating TBCP
    /**
     * Fixed RTP header size with no CSRC entries; a received RTP datagram no longer than this is
     * treated as a NAT reply, not media.
     */
    private static final int RTP_HEAD_LEN = 12;
    /**
     * Size of an RTCP header plus sender SSRC, which is the size of an empty receiver report; an
     * RR no longer than this is treated as a NAT reply.
     */
    private static final int RTCP_HEAD_LEN = 8;
    /**
     * Standard RTCP packet types matched in handleReceivedRtcp; 201 is also written into the NAT
     * first RR template.
     */
    public static final int RTCP_SR = 200;
    public static final int RTCP_RR = 201;

    /**
     * Milliseconds without receiving before an inactive socket resends its NAT first packet on a
     * receive timeout.
     */
    private static final int NAT_FIRST_PACKET_PERIOD = 100;

    /**
     * Milliseconds checked twice for a heartbeat: since the last received packet and, in
     * needHeartbeat, since the last successful send.
     */
    private static final int NAT_HEART_BEAT_PERIOD = 2000;
    private static final int NAT_COMMON_HEART_BEAT_PERIOD = 100;

    /**
     * Log tag for KPI lines: first-packet transfer time and expected video bitrate.
     */
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Class-wide counter that gives each instance its own id for the log tag; read and incremented
     * in the constructor.
     */
    private static int _id = 0;

    // thread index
    private static long mProcThreadIndex = 0;

    // some internal variables
    private int id = -1;

    /**
     * Built as "MH" + id + "_ME" + engine id, so the first handler of engine 3 logs as MH0_ME3.
     */
    private String tag = null;

    /**
     * Passed to MediaPortManager when startMediaPortProc has to register a port attribute again.
     */
    private int mEngineId = -1;

    // switch parameter to control video bit rate adjust according to band width
    private boolean mVideoBitrateAdjustSwitch = false;

    // 3GPP TBCP listener
    private PocTBCPListener mTBCPListener = null;

    /**
     * Created once in init and never replaced; holds link-alive timing, report state, feedback
     * lists and the bitrate logic used by this class.
     */
    private RtcpManager mRtcpManager = null;

    /**
     * Local used socket
     * */
    private MediaPorts mMediaPorts = null;

    /**
     * Destination for audio copies forwarded to the enhanced-record ports; stays null if the
     * lookup fails, and copyPacket2Dest then skips every copy.
     */
    private InetAddress addrLocalHosst = null;

    /**
     * For working on the thread
     */
    private boolean mIsRunning = false;
    // Handler for the work thread
    private Handler mWorkerHandler = null;

    /**
     * Remote info
     */
    // the mRemoteIp
    private InetAddress mRemoteIp = null;
    // the video RTP port
    private int mRemoteVideoRtpPort = -1;
    // the video RTCP port
    private int mRemoteVideoRtcpPort = -1;
    // the audio RTP port
    private int mRemoteAudioRtpPort = -1;
    // the audio RTCP port
    private int mRemoteAudioRtcpPort = -1;

    // local ports for enhanced audio record
    private int mPortToReceiveLocalAudioRtcp = -1;
    /**
     * Loopback ports that get copies of received audio RTP and RTCP; a negative value turns that
     * copy off.
     */
    private int mPortToReceiveRemoteAudioRtp = -1;
    private int mPortToReceiveRemoteAudioRtcp = -1;

    // detect link states listener: LINK_STATE_TIMEOUT, LINK_STATE_NORMAL
    private LinkStateChangedListener mLinkStateChangedListener = null;

    // call-back interface to adjust video bitrate according to band width
    private VideoBitrateAdjustListener mVideoBitrateAdjustListener = null;

    /**
     * Microseconds from System.nanoTime of the last bitrate run, used to keep adjustVideoBitRate
     * to at most one run per 800 ms.
     */
    private long mLastExecBitrateTimeUs = 0;

    /**
     * Sink for received RTP and RTCP, and for SR produced locally when the remote is the loopback
     * address.
     */
    private IInputPacket mPlayerInputPacket = null;

    /**
     * for call-back object to player
     */
    // to send RR (received from player)
    private IMediaHandlerPlayerListener mPlayerListener = null;

    /**
     * for call-back object to recorder
     */
    // to send SR (received from recorder)
    private IMediaHandlerRecorderListener mSendReportListener = null;

    /**
     * NAT related
     */
    // whether to send the NAT first packet
    private boolean mNatSendFirstPacket = false;
    /**
     * When true, active sockets send two-byte heartbeats on receive timeouts; see needHeartbeat.
     */
    private boolean mIsNatHeartBeat = false;

    /**
     * Twelve-byte RTP templates sent as the first NAT packet on each RTP socket; setAudioSsrc and
     * setVideoSsrc overwrite their SSRC bytes.
     */
    private byte[] mAudioNatFirstRtp = null;
    private byte[] mVideoNatFirstRtp = null;

    /**
     * Eight-byte empty receiver report templates sent as the first NAT packet on each RTCP socket.
     */
    private byte[] mAudioNatFirstRtcpRR = null;
    private byte[] mVideoNatFirstRtcpRR = null;

    /**
     * Two-byte zero payload sent for every heartbeat, on RTP and RTCP sockets alike.
     */
    private byte[] mNatHeartbeat = null;

    /**
     * Call-back object to RTPX handler
     */
    private RtpRtxListener mHandlerRtpRtxListener = null;

    private int mWorkMode = 0;

    /**
     * caculate the session link parameters
     */
    private long mSendAudioFirstPacketTimeNs = 0; // first packet(RR/NAT) send
                                                  // time
    private boolean mIsAudioNatSendFirstPacket = true;// true is need to send,
                                                      // false is sent.
    private boolean mIsAudioNeedPrint = true;// Audio RTP online print flag

    /**
     * Video counterparts of the audio KPI fields: first-send time, pending-first-send flag and
     * one-shot print flag, all reset in stop().
     */
    private long mSendVideoFirstPacketTimeNs = 0; // first packet(RR/NAT) send
                                                  // time
    private boolean mIsVideoNatSendFirstPacket = true;// true is need to send,
                                                      // false is sent.
    private boolean mIsVideoNeedPrint = true;// Video RTP online print flag

    /**
     * flag to indicate whether Link exception detection is switched on
     */
    private boolean mLinkCheckSwitch = true;

    /*core of RTP/RTCP processor, receive RTP/RTCP packet*/
    private IUserCallback mUserCallbackRcv = new IUserCallback() {
        // Receives packets that CryptoOperationLayer has decrypted and sends them into the same
        // handling path as unencrypted packets.
        @Override
        public void onDrainData(DatagramPacket packet, boolean isAudio, boolean isRtp, boolean isMulticast) {
            if (packet == null) {
                MediaLog.i(tag, "mUserCallbackRcv, ERR, packet is null.");
                return;
            }

            handleReceivedPacket(packet, isAudio, isRtp, isMulticast);
        }
    };

    /*core of RTP/RTCP processor, send RTCP packet*/
    private IUserCallback mUserCallbackSend = new IUserCallback() {
        // Receives RTCP packets that CryptoOperationLayer has encrypted and sends them;
        // handleRtcpSentPacket already set the destination address and port on the packet.
        @Override
        public void onDrainData(DatagramPacket packet, boolean isAudio, boolean isRtp, boolean isMulticast) {
            // Encrypted sends come only from handleRtcpSentPacket, which passes unicast packets,
            // so a multicast flag ends the call without sending.
            if (isMulticast) {
                MediaLog.i(tag, "mSRTCPSendCallback, should not be here.");
                return;
            }

            if (packet == null) {
                MediaLog.i(tag, "mSRTCPSendCallback, ERR, packet is null.");
                return;
            }

            MediaPorts mediaPortsTemp = getLocalMediaPorts();
            if (null == mediaPortsTemp) {
                MediaLog.e(tag, "mSRTCPSendCallback, mMediaPorts is null");
                return;
            }

            // Uses the RTCP socket of the given media kind, because only RTCP reports go out
            // through this encryption path.
            IMediaSocket socket = mediaPortsTemp.getSocket(isAudio, false);
            sendPacket(socket, packet);
        }
    };

    /**
     * Assigns the next instance id, builds the log tag and sets up RtcpManager and the NAT
     * templates; no thread or socket work starts before start().
     */
    public MediaHandler(int engineId) {
        id = _id;
        _id++;

        tag = "MH" + id + "_ME" + engineId;
        mEngineId = engineId;
        MediaLog.i(tag, "MediaHandler()");

        init();
    }

    /**
     * Returns an index for naming worker threads that grows across the whole process; locking on
     * the class keeps two handlers that start at once from getting the same index.
     */
    private static long makeThreadIndex() {
        synchronized (MediaHandler.class) {
            return mProcThreadIndex++;
        }
    }

    /**
     * Applies the default link-alive settings, which setLinkAlivePeriod may later replace, then
     * builds the NAT templates.
     */
    private void init() {
        mRtcpManager = new RtcpManager();
        mRtcpManager.setLinkAlivePeriod(20, 6); // default link alive period: 20s

        // A numeric literal needs no DNS lookup; on failure the field stays null and audio copies
        // to loopback are skipped.
        try {
            addrLocalHosst = InetAddress.getByName("127.0.0.1");
        } catch (UnknownHostException e) {
            MediaLog.e(tag, "MediaHandler, get address ex: UnknownHostException");
        }

        // init send NAT packet
        initNatPackets();
    }

    /**
     * Builds the four first-packet templates with sequence, timestamp and SSRC zero; payload type
     * 114 goes into the audio RTP template and 102 into the video one, and only the audio RTP
     * template gets the marker bit.
     */
    private void initNatPackets() {
        int nat_rtp_audio_pt = 114;
        int nat_rtp_v_pt = 102;
        int nat_seq = 0;
        long nat_timestamp = 0;
        int nat_ssrc = 0;

        mAudioNatFirstRtp = createShortestRtp();
        setRtpPayloadType(mAudioNatFirstRtp, nat_rtp_audio_pt);
        setMarkBit(mAudioNatFirstRtp, 1);
        setRtpSeq(mAudioNatFirstRtp, nat_seq);
        setRtpTimestamp(mAudioNatFirstRtp, nat_timestamp);
        setRtpSsrc(mAudioNatFirstRtp, nat_ssrc);

        mVideoNatFirstRtp = createShortestRtp();
        setRtpPayloadType(mVideoNatFirstRtp, nat_rtp_v_pt);
        setRtpSeq(mVideoNatFirstRtp, nat_seq);
        setRtpTimestamp(mVideoNatFirstRtp, nat_timestamp);
        setRtpSsrc(mVideoNatFirstRtp, nat_ssrc);

        mAudioNatFirstRtcpRR = createShortestRtcpRR();
        setRtcpSsrc(mAudioNatFirstRtcpRR, nat_ssrc);

        mVideoNatFirstRtcpRR = createShortestRtcpRR();
        setRtcpSsrc(mVideoNatFirstRtcpRR, nat_ssrc);

        mNatHeartbeat = createRtpNatHeartbeat();
    }

    /**
     * The heartbeat is a bare two-byte zero payload, shorter than any RTP or RTCP header.
     */
    private byte[] createRtpNatHeartbeat() {
        final int length = 2;
        byte[] rtpNatHeartbeat = new byte[length];
        rtpNatHeartbeat[0] = 0x00;// must set to zero
        rtpNatHeartbeat[1] = 0x00;// must set to zero
        return rtpNatHeartbeat;
    }

    /**
     * Returns a 12-byte header with only the version set in byte 0; byte 1 (marker and payload
     * type) and the later fields stay zero until the setters fill them.
     */
    private byte[] createShortestRtp() {
        byte[] rtpBuffer = new byte[RTP_HEAD_LEN];

        // set to 0x80 (version 2)
        // v2/p/x/cc
        rtpBuffer[0] = (byte) Integer.parseInt("10000000", 2);
        // P/payload/seq/ts/ssrc
        return rtpBuffer;
    }

    /**
     * Builds an empty RTCP receiver report with no report blocks; per RFC 3550 the length in bytes
     * 2 to 3 counts 32-bit words minus one, so 1 means two words, which matches the 8-byte buffer.
     */
    private byte[] createShortestRtcpRR() {
        byte[] rtcpRrBuffer = new byte[RTCP_HEAD_LEN];

        // set to 0x80 (version 2)
        rtcpRrBuffer[0] = (byte) Integer.parseInt("10000000", 2);
        // PT
        rtcpRrBuffer[1] = (byte) 201;
        // length
        rtcpRrBuffer[2] = (byte) 0;
        rtcpRrBuffer[3] = (byte) 1;
        // SSRC
        return rtcpRrBuffer;
    }

    /**
     * The sender SSRC of an RTCP packet sits at bytes 4 to 8; RtpDataUtils.setLong fills that
     * four-byte span.
     */
    private void setRtcpSsrc(byte[] rtcpBuffer, int ssrc) {
        final int ssrcOffset = 4;
        RtpDataUtils.setLong(rtcpBuffer, ssrc, ssrcOffset, ssrcOffset + 4);
    }

    /**
     * Replaces the 7-bit payload type in byte 1 and keeps the marker bit; with byte 1 at 0x80 and
     * payloadType 114 (0x72) the result is 0xF2, and a value above 127 is masked, so 130 becomes
     * 2.
     */
    void setRtpPayloadType(byte[] rtpBuffer, int payloadType) {
        if (null != rtpBuffer && rtpBuffer.length >= 2) {
            // PT(payload)
            byte pt = (byte) (payloadType & 127);
            // Clearing the low seven bits first keeps bits of the old payload type from surviving
            // the OR below.
            rtpBuffer[1] = (byte) (rtpBuffer[1] & (~127));
            rtpBuffer[1] = (byte) (rtpBuffer[1] | pt);
        } else {
            MediaLog.e(tag, "setMarkBit, rtpBuffer too short");
        }
    }

    /**
     * Any non-zero mark sets the top bit of byte 1; ~127 is -128, which is 0x80 as a byte, so byte
     * 1 at 0x72 becomes 0xF2.
     */
    void setMarkBit(byte[] rtpBuffer, int mark) {
        if (null != rtpBuffer && rtpBuffer.length >= 2) {
            // Mark
            if (mark == 0) {
                // ~128 keeps every bit except the marker, so 0xF2 becomes 0x72.
                rtpBuffer[1] = (byte) (rtpBuffer[1] & (~128));
            } else {
                rtpBuffer[1] = (byte) (rtpBuffer[1] | ~(127));
            }
        } else {
            MediaLog.e(tag, "setMarkBit, rtpBuffer too short");
        }
    }

    /**
     * The RTP sequence number takes bytes 2 to 4 of the header.
     */
    private void setRtpSeq(byte[] rtpBuffer, int seq) {
        final int seqOffset = 2;
        RtpDataUtils.setLong(rtpBuffer, seq, seqOffset, seqOffset + 2);
    }

    /**
     * The RTP timestamp takes bytes 4 to 8, between sequence number and SSRC.
     */
    private void setRtpTimestamp(byte[] rtpBuffer, long timestamp) {
        final int timestampOffset = 4;
        RtpDataUtils.setLong(rtpBuffer, timestamp, timestampOffset, timestampOffset + 4);
    }

    /**
     * The RTP SSRC takes bytes 8 to 12, the last bytes of the fixed header.
     */
    private void setRtpSsrc(byte[] rtpBuffer, int ssrc) {
        final int ssrcOffset = 8;
        RtpDataUtils.setLong(rtpBuffer, ssrc, ssrcOffset, ssrcOffset + 4);
    }

    @Override
    public void setWorkMode(int mode) {
        synchronized (this) {
            mWorkMode = mode;
        }
    }

    /**
     * Accessors like this copy a field out under the instance lock, so the worker, receive and
     * caller threads see the latest value, then act on the copy outside the lock.
     */
    private boolean isVideoBitrateAdjustSwitchOn() {
        boolean adjustSwitch = false;
        synchronized (this) {
            adjustSwitch = mVideoBitrateAdjustSwitch;
        }

        return adjustSwitch;
    }

    /**
     * Logs only a real change; setting the same value again is silent.
     */
    @Override
    public void setVideoBitrateAdjustSwitch(boolean isOn) {
        synchronized (this) {
            if (mVideoBitrateAdjustSwitch != isOn) {
                MediaLog.i(tag, "setVideoBitrateAdjustSwitchOn: change switch " + mVideoBitrateAdjustSwitch + "->" + isOn);
            }

            mVideoBitrateAdjustSwitch = isOn;
        }
    }

    @Override
    public void setVideoBitrateAdjustParas(VideoRecordingParasOTA paras) {
        mRtcpManager.setVideoBitrateAdjustParas(paras);
    }

    private VideoBitrateAdjustListener getVideoBitrateAdjustListener() {
        VideoBitrateAdjustListener listener = null;
        synchronized (this) {
            listener = mVideoBitrateAdjustListener;
        }

        return listener;
    }

    @Override
    public void setVideoBitrateAdjustListener(VideoBitrateAdjustListener listener) {
        synchronized (this) {
            mVideoBitrateAdjustListener = listener;
        }
    }

    private IInputPacket getPlayerInputPacket() {
        IInputPacket ret = null;

        synchronized (this) {
            ret = mPlayerInputPacket;
        }

        return ret;
    }

    @Override
    public void setPlayerInputPacket(IInputPacket pipe) {
        synchronized (this) {
            mPlayerInputPacket = pipe;
        }
    }

    /**
     * Creates the player-facing listener on the first call and returns that same object on every
     * later call.
     */
    @Override
    public IMediaHandlerPlayerListener initPlayerListener() {
        synchronized (this) {
            if (mPlayerListener == null) {
                mPlayerListener = new MediaHandlerPlayerListener();
            }

            return mPlayerListener;
        }
    }

    /**
     * Same lazy single-instance pattern as initPlayerListener, for the recorder's SR callback.
     */
    @Override
    public IMediaHandlerRecorderListener initRecorderListener() {
        IMediaHandlerRecorderListener handler = null;

        synchronized (this){
            if (null == mSendReportListener) {
                mSendReportListener = new MediaHandlerRecorderListener();
            }

            handler = mSendReportListener;
        }

        return handler;
    }

    @Deprecated
    @Override
    public NetworkStatisticsInfo getLocalNetworkStatisticsInfo() {
        return mRtcpManager.getLocalNetworkStatisticsInfo();
    }

    private PocTBCPListener getTBCPListener() {
        synchronized (this) {
            return mTBCPListener;
        }
    }

    @Override
    public void setTBCPListener(PocTBCPListener listener) {
        synchronized (this) {
            mTBCPListener = listener;
        }
    }

    private LinkStateChangedListener getLinkStateChangedListener() {
        LinkStateChangedListener listener = null;
        synchronized (this) {
            listener = mLinkStateChangedListener;
        }

        return listener;
    }

    @Override
    public void setLinkStateChangedListener(LinkStateChangedListener listener) {
        synchronized (this) {
            mLinkStateChangedListener = listener;
        }
    }

    /**
     * get RTPX listener
     */
    private RtpRtxListener getRtpRtxListener() {
        synchronized (this) {
            return mHandlerRtpRtxListener;
        }
    }

    /**
     * set RTPX listener
     */
    @Override
    public void setRtpRtxListener(RtpRtxListener listener) {
        synchronized (this) {
            mHandlerRtpRtxListener = listener;
        }
    }

    /**
     * Set the local mediaPorts
     *
     * @param localMediaPorts
     */
    @Override
    public void setLocalMediaPorts(MediaPorts localMediaPorts) {
        synchronized (this) {
            mMediaPorts = localMediaPorts;
        }
    }

    private MediaPorts getLocalMediaPorts() {
        synchronized (this) {
            return mMediaPorts;
        }
    }

    /**
     * Stores the remote address; when NAT first packets are on and the handler is running, asks
     * the worker to connect all four sockets and send first packets, while a null address still
     * clears the field but posts nothing.
     */
    @Override
    public void setRemoteIp(InetAddress remoteIp) {
        // Read once, so the logged value and the later decision agree.
        boolean isNeedFirstNat = isNatSendFirstPacket();

        synchronized (this) {
            if (null != remoteIp) {
                MediaLog.i(tag, "setRemoteIp: " + Utils.toSafeText(remoteIp.getHostAddress())
                        + ", isNeedFirstNat:" + isNeedFirstNat);
            } else {
                MediaLog.i(tag, "setRemoteIp: null, isNeedFirstNat:" + isNeedFirstNat);
            }

            mRemoteIp = remoteIp;
        }

        // The work runs later on the worker thread in sendNatFirstPacket; nothing is posted before
        // start() has created the handler.
        if (isNeedFirstNat) {
            if (isRunning() && null != remoteIp) {
                Handler handler = getWorkHandler();
                if (null != handler) {
                    handler.sendMessage(handler.obtainMessage(MSG_SEND_NAT_FIRST_PACKET));
                }
            }
        }
    }

    private InetAddress getRemoteIp() {
        synchronized (this) {
            return mRemoteIp;
        }
    }

    /**
     * Stores all four remote ports under one lock so a reader never sees a mix of old and new;
     * then triggers NAT first packets as setRemoteIp does, but only once a remote address is
     * known.
     */
    @Override
    public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) {
        boolean isNeedFirstNat = isNatSendFirstPacket();

        synchronized (this) {
            MediaLog.i(tag, "setRemotePorts: video:" + Utils.toSafeText("" + videoRtpPort) + ","
                    + Utils.toSafeText("" + videoRtcpPort) + " audio:" + Utils.toSafeText("" + audioRtpPort) + ","
                    + Utils.toSafeText("" + audioRtcpPort) + ", natFirst:" + isNeedFirstNat);

            mRemoteVideoRtpPort = videoRtpPort;
            mRemoteVideoRtcpPort = videoRtcpPort;
            mRemoteAudioRtpPort = audioRtpPort;
            mRemoteAudioRtcpPort = audioRtcpPort;
        }

        if (isNeedFirstNat) {
            if (isRunning() && null != getRemoteIp()) {
                Handler handler = getWorkHandler();
                if (null != handler) {
                    handler.sendMessage(handler.obtainMessage(MSG_SEND_NAT_FIRST_PACKET));
                }
            }
        }
    }

    /**
     * Returns the stored port for one of the four kinds; -1 means unset, and the senders and
     * startMediaPortProc then skip that kind.
     */
    private int getRemotePort(boolean isAudio, boolean isRtp) {
        synchronized (this) {
            if (isAudio) {
                if (isRtp) {
                    return mRemoteAudioRtpPort;
                } else { // audio rtcp
                    return mRemoteAudioRtcpPort;
                }
            } else { // video
                if (isRtp) {
                    return mRemoteVideoRtpPort;
                } else { // video rtcp
                    return mRemoteVideoRtcpPort;
                }
            }
        }
    }

    /**
     * Stores the loopback ports that handleReceivedRtp and handleReceivedRtcp forward audio copies
     * to.
     */
    @Override
    public void setEnhancedAudioRecordPorts(int portToReceiveLocalAudioRtcp, int portToReceiveRemoteAudioRtp,
            int portToReceiveRemoteAudioRtcp) {
        MediaLog.i(tag, "setEnhancedAudioRecordPorts:" + Utils.toSafeText("" + portToReceiveLocalAudioRtcp) + ";"
                + Utils.toSafeText("" + portToReceiveRemoteAudioRtp) + "," + Utils.toSafeText("" + portToReceiveRemoteAudioRtcp));

        this.mPortToReceiveLocalAudioRtcp = portToReceiveLocalAudioRtcp;
        this.mPortToReceiveRemoteAudioRtp = portToReceiveRemoteAudioRtp;
        this.mPortToReceiveRemoteAudioRtcp = portToReceiveRemoteAudioRtcp;
    }

    /**
     * Marks the handler running, starts receive threads for all four kinds of the local ports and
     * then the worker; unicast kinds start only if their remote port is already set.
     */
    @Override
    public void start() {
        MediaLog.i(tag, "start: current isRunning:" + this.isRunning());

        setRunning(true);
        startMediaPortProc(getLocalMediaPorts(), false, false);
        startMediaPortProc(getLocalMediaPorts(), false, true);
        startMediaPortProc(getLocalMediaPorts(), true, false);
        startMediaPortProc(getLocalMediaPorts(), true, true);
        startHandlerThread();
    }

    private Handler getWorkHandler() {
        synchronized (this) {
            return mWorkerHandler;
        }
    }

    private void setWorkHandler(Handler handler) {
        synchronized (this) {
            mWorkerHandler = handler;
        }
    }

    private boolean isRunning() {
        synchronized (this) {
            return mIsRunning;
        }
    }

    private void setRunning(boolean running) {
        synchronized (this) {
            mIsRunning = running;
        }
    }

    /**
     * Creates the worker HandlerThread and waits until its Handler exists; returns at once if a
     * worker is already published, so start and startMulticast share one worker.
     */
    private void startHandlerThread() {
        if (null != getWorkHandler()) {
            MediaLog.i(tag, "startHandlerThread: already started, just return");
            return;
        }

        long threadIdx = makeThreadIndex();
        MediaLog.i(tag, "startHandlerThread: threadIdx:" + threadIdx);

        // Starts with no permits, so the caller blocks until onLooperPrepared has published the
        // Handler; getWorkHandler is then non-null when this method goes on.
        final Semaphore lock = new Semaphore(0);
        /*work thread*/
        Thread handlerThread = new HandlerThread("thread-MediaHandler-" + threadIdx) {
            @Override
            protected void onLooperPrepared() {
                // A Handler made with no Looper argument inside onLooperPrepared binds to this
                // thread's Looper, so every case below runs on the worker, one message at a time.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Link-check tick: checks the link, then posts itself again one second
                            // later while the switch stays on; turning the switch off ends the
                            // chain at the next tick.
                            case MSG_USERPLAIN_CHECK: {
                                if (!isLinkCheckSwitch()) {
                                    MediaLog.i(tag, "handleMessage, rcv MSG_USERPLAIN_CHECK, do nothing, mLinkCheckSwitch off");
                                    break;
                                }

                                checkUserplain();
                                Handler handlerTemp = getWorkHandler();
                                if (null == handlerTemp) {
                                    MediaLog.i(tag, "handleMessage, rcv MSG_USERPLAIN_CHECK, mWorkerHandler is null");
                                    break;
                                }

                                handlerTemp.sendMessageDelayed(handlerTemp.obtainMessage(MSG_USERPLAIN_CHECK), 1000);
                            }
                            break;
                            case MSG_VIDEO_BITRATE_ADJUST: {
                                adjustVideoBitRate();
                            }
                            break;
                            case MSG_VIDEO_LINK_PAUSE: {
                                notifyVideoLinkPause();
                            }
                            break;
                            case MSG_VIDEO_LINK_RESUME: {
                                notifyVideoLinkResume();
                            }
                            break;
                            // The RR is sent by sendRR, which drops it when the remote is the
                            // loopback address.
                            case MSG_SEND_RR: {
                                byte[] data = (byte[])(msg.obj);
                                int len = msg.arg1;
                                boolean isAudio = (1 == (msg.arg2)) ? true : false;
                                sendRR(data, len, isAudio);
                            }
                            break;

                            case MSG_SEND_NAT_FIRST_PACKET: {
                                sendNatFirstPacket();
                            }
                            break;
                            case MSG_SEND_SR: {
                                byte[] data = (byte[])(msg.obj);
                                int len = msg.arg1;
                                boolean isAudio = (1 == (msg.arg2)) ? true : false;

                                sendSR(data, len, isAudio);
                            }
                            break;
                            // TBCP always goes out on the audio RTCP path, so arg2 is not read.
                            case MSG_SEND_TBCP: {
                                byte[] data = (byte[])(msg.obj);
                                int len = msg.arg1;

                                sendTBCP(data, len);
                            }
                            break;
                            default:
                        }
                    }
                };

                // The handler is published before the semaphore is released, which is what lets
                // the waiting thread rely on it.
                setWorkHandler(handler);
                lock.release();
            }
        };

        handlerThread.start();
        // Uninterruptible wait: an interrupt cannot make this return before the handler exists.
        lock.acquireUninterruptibly();

        // start timertask to check link
        startLinkCheckTimerIfPossible();
    }

    /**
     * Clears the published handler first so later posts from other threads find null and are
     * dropped, then removes queued messages and quits the looper, ending the worker; a second call
     * finds null and returns.
     */
    private void stopHandlerThread() {
        Handler handlerTmp = getWorkHandler();
        setWorkHandler(null);
        if (null == handlerTmp) {
            MediaLog.i(tag, "stopHandlerThread: already stopped, just return");
            return;
        }

        MediaLog.i(tag, "stopHandlerThread");

        handlerTmp.removeCallbacksAndMessages(null);
        handlerTmp.getLooper().quit();
    }

    /**
     * Reports video link state 210 with second argument 0 to the listener; a RemoteException from
     * the call is only logged.
     */
    private void notifyVideoLinkPause() {
        MediaLog.i(tag, "notifyVideoLinkPause");

        LinkStateChangedListener listenerTemp = getLinkStateChangedListener();
        if (listenerTemp == null) {
            MediaLog.i(tag, "notifyVideoLinkPause, listener null");
            return;
        }

        try {
            listenerTemp.onLinkStateChanged(210, 0);
        } catch (RemoteException e) {
            MediaLog.e(tag, "notifyVideoLinkPause, ERR RemoteException");
        }
    }

    /**
     * Same as notifyVideoLinkPause, with state 211.
     */
    private void notifyVideoLinkResume() {
        MediaLog.i(tag, "notifyVideoLinkResume");
        LinkStateChangedListener listenerTemp = getLinkStateChangedListener();

        if (null == listenerTemp) {
            MediaLog.i(tag, "notifyVideoLinkResume, listener null");
            return;
        }

        try {
            listenerTemp.onLinkStateChanged(211, 0);
        } catch (RemoteException e) {
            MediaLog.e(tag, "notifyVideoLinkResume, ERR RemoteException");
        }
    }

    private boolean isRtcpMgrAlive() {
        return mRtcpManager.isAlive();
    }

    /**
     * Runs on each tick; while RtcpManager reports the link alive it does nothing, and while it
     * reports not alive it reports the timeout on every tick until that changes or the switch goes
     * off.
     */
    private void checkUserplain() {
        if (isRtcpMgrAlive()) {
            return;
        }

        // Checked again here because the switch can change between posting the tick and handling
        // it.
        if (!isLinkCheckSwitch()) {
            return;
        }

        LinkStateChangedListener listenerTemp = getLinkStateChangedListener();
        if (listenerTemp == null) {
            MediaLog.i(tag, "checkUserplain, listener null");
            return;
        }

        MediaLog.i(tag, "checkUserplain, notify listener LINK_STATE_TIMEOUT");
        try {
            // 0: link state timeout
            listenerTemp.onLinkStateChanged(0, 0);
        } catch (RemoteException e) {
            MediaLog.e(tag, "checkUserPlain ERR RemoteException");
        }
    }

    // video bit rate adjust
    private void adjustVideoBitRate() {
        //do not adjust the bit rate too often
        if (Math.abs(System.nanoTime() / 1000 - mLastExecBitrateTimeUs) < 800 * 1000) {
            MediaLog.i(tag, "adjustVideoBitRate, do nothing, do not execute this function frequently");
            return;
        }

        // The time is stored before RtcpManager is called, so the 800 ms gap counts from the start
        // of this run; with the last run at 10,000,000 µs, a call at 10,500,000 µs differs by
        // 500,000 < 800,000 and returns early, and one at 10,900,000 µs goes ahead.
        mLastExecBitrateTimeUs = System.nanoTime() / 1000;
        // The old rate is read first and RtcpManager then gives the new one; the listener is told
        // only when the two differ.
        int oldBitrateInKps = mRtcpManager.getLastVideoBitrate();
        int newBitrateInKps = mRtcpManager.adjustVideoBitRate(); // get expected/adjusted bit rate
        MediaLog.dd(SP_KPI_TAG, "[Media][EXPECTED_VIDEO_BITRATE]:" + newBitrateInKps + ", oldBitrateInKps:"
                + oldBitrateInKps);

        VideoBitrateAdjustListener listenerTemp = getVideoBitrateAdjustListener();
        if (listenerTemp != null && oldBitrateInKps != newBitrateInKps) {
            listenerTemp.onBitrateAdjust(oldBitrateInKps, newBitrateInKps);
        }
    }

    /**
     * Stops the receive threads of the local ports, resets the first-packet KPI state so the next
     * start measures again, and ends the worker last.
     */
    @Override
    public void stop() {
        MediaLog.i(tag, "stop: current isRunning:" + this.isRunning());

        setRunning(false);
        MediaPorts mediaPorts = getLocalMediaPorts();
        if (null != mediaPorts) {
            // stopAllThread on the ports object runs first; then each registered MediaDataThread
            // is stopped and its MediaPortManager slot cleared.
            mediaPorts.stopAllThread();
            stopMediaPortPorc(mediaPorts, false, false);
            stopMediaPortPorc(mediaPorts, false, true);
            stopMediaPortPorc(mediaPorts, true, false);
            stopMediaPortPorc(mediaPorts, true, true);
        }

        // reset kpi params for send/recv rtp
        mSendAudioFirstPacketTimeNs = 0;// set to zero when stop
        mIsAudioNatSendFirstPacket = true;// reset to true when stop
        mIsAudioNeedPrint = true;

        mSendVideoFirstPacketTimeNs = 0;
        mIsVideoNatSendFirstPacket = true;// reset to true when stop
        mIsVideoNeedPrint = true;

        stopHandlerThread();
    }

    /**
     * Runs on the worker; TBCP leaves through the audio RTCP socket like any other audio RTCP
     * report.
     */
    private void sendTBCP(byte[] data, int leng) {
        if (null == data || leng <= 0) {
            MediaLog.i(tag, "sendTBCP, ERR, data is null or illegal length:" + leng);
            return;
        }

        MediaLog.i(tag, "sendTBCP");
        handleRtcpSentPacket(data, leng, true);
    }

    /**
     * Rewrites the received packet's own address and port and sends it from the given socket; a
     * negative port or a null address, packet or socket means no copy. Callers do this last, after
     * the packet has gone to the player.
     */
    private void copyPacket2Dest(DatagramPacket packet, InetAddress copyAddress, int copyPort, IMediaSocket socket) {
        if (copyPort < 0 || null == copyAddress || null == packet || null == socket) {
            return;
        }
        packet.setAddress(copyAddress);
        packet.setPort(copyPort);
        sendPacket(socket, packet);

    }

    private boolean isNatSendFirstPacket() {
        synchronized (this) {
            return mNatSendFirstPacket;
        }
    }

    @Override
    public void setNatFirstPacketSendFlag(boolean sendFirstPacket) {
        synchronized (this) {
            mNatSendFirstPacket = sendFirstPacket;
        }
    }

    private boolean isNatHeartBeat() {
        synchronized (this) {
            return mIsNatHeartBeat;
        }
    }

    @Override
    public void setNatHeartBeatFlag(boolean hasHeartBeat) {
        synchronized (this) {
            mIsNatHeartBeat = hasHeartBeat;
        }
    }

    /**
     * Uses the same offsets as setRtpSsrc (8 to 12) and setRtcpSsrc (4 to 8) for the two video
     * templates.
     */
    @Override
    public void setVideoSsrc(long ssrc) {
        synchronized (this) {
            RtpDataUtils.setLong(mVideoNatFirstRtp, ssrc, 8, 12);
            RtpDataUtils.setLong(mVideoNatFirstRtcpRR, ssrc, 4, 8);
        }
    }

    /**
     * Same as setVideoSsrc, for the two audio templates.
     */
    @Override
    public void setAudioSsrc(long ssrc) {
        synchronized (this) {
            RtpDataUtils.setLong(mAudioNatFirstRtp, ssrc, 8, 12);
            RtpDataUtils.setLong(mAudioNatFirstRtcpRR, ssrc, 4, 8);
        }
    }

    /**
     * A heartbeat is due only when heartbeats are on and sendPacket last sent on this socket more
     * than 2000 ms ago; a last send at 10,000 ms and now 12,001 ms gives 2001 > 2000, so true.
     */
    private boolean needHeartbeat(IMediaSocket socket) {
        if (!isNatHeartBeat()) {
            return false;
        }

        long lastSentTime = socket.getLastSentTime();
        long now = SystemClock.elapsedRealtime();
        if (now - lastSentTime > NAT_HEART_BEAT_PERIOD) {
            return true;
        }

        return false;

    }

    /**
     * Handles MSG_SEND_NAT_FIRST_PACKET on the worker: connects audio RTP, audio RTCP, video RTP
     * and video RTCP in that order, each sending its first packet if that flag is on.
     */
    private void sendNatFirstPacket() {
        MediaLog.i(tag, "sendNatFirstPacket");

        MediaPorts mediaPortsTemp = getLocalMediaPorts();
        if (null == mediaPortsTemp) {
            MediaLog.e(tag, "sendNatFirstPacket, mMediaPorts null");
            return;
        }

        connectRemoteAndSendNatFirst(mediaPortsTemp, true, true);
        connectRemoteAndSendNatFirst(mediaPortsTemp, true, false);
        connectRemoteAndSendNatFirst(mediaPortsTemp, false, true);
        connectRemoteAndSendNatFirst(mediaPortsTemp, false, false);
    }


    /**
     * An RR from the player reaches the network only when the remote is not the loopback address;
     * with a loopback remote it is dropped.
     */
    private void sendRR(byte[] data, int len, boolean isAudio) {
        if (null == data || len <= 0) {
            MediaLog.e(tag, "sendRR, data null, len:" + len);
            return;
        }
        InetAddress remoteIp = getRemoteIp();
        if (null == remoteIp) {
            MediaLog.e(tag, "sendRR: ERR, isAudio:" + isAudio + ", remoteIp is null");
            return;
        }

        MediaLog.i(tag, "sendRR, isAudio:" + isAudio + ", len:" + len);

        if (!"127.0.0.1".equals(remoteIp.getHostAddress())) {
            handleRtcpSentPacket(data, len, isAudio);
        }
    }


    /**
     * With a loopback remote the SR goes straight to the player as RTCP with type 10 (audio) or 30
     * (video) instead of the network; a video SR is recorded in RtcpManager either way.
     */
    private void sendSR(byte[] data, int len, boolean isAudio) {
        if (null == data || len <= 0) {
            MediaLog.e(tag, "sendSR, isAudio:" + isAudio + ", data null, len:" + len);
            return;
        }

        InetAddress remoteIp = getRemoteIp();
        if (null == remoteIp) {
            MediaLog.e(tag, "sendSR: ERR, isAudio:" + isAudio + ", remoteIp is null");
            return;
        }

        MediaLog.i(tag, "sendSR, isAudio:" + isAudio + ", len:" + len);

        int type = isAudio ? 10 : 30;

        if ("127.0.0.1".equals(remoteIp.getHostAddress())) {
            IInputPacket playerInputTemp = getPlayerInputPacket();
            if (null != playerInputTemp) {
                if (isAudio) {
                    playerInputTemp.pushAudioRtcpPacket(data, 0, len, type);
                } else {
                    playerInputTemp.pushVideoRtcpPacket(data, 0, len, type);
                }
            }
        } else {
            handleRtcpSentPacket(data, len, isAudio);
        }

        if (!isAudio) {
            mRtcpManager.updateSentSRInfo(data);
        }
    }

    /**
     * Stamps the socket's last-sent time only after a successful send, so a failed send does not
     * put off the next heartbeat; an IOException is logged and dropped.
     */
    private void sendPacket(IMediaSocket socket, DatagramPacket packet) {
        if (null == socket || null == packet) {
            MediaLog.e(tag, "sendPacket, ERR, socket or packet is null");
            return;
        }

        // Read before the send, so the stamp marks when the send began.
        long nowTimeMs = SystemClock.elapsedRealtime();

        try {
            socket.send(packet);
            socket.setLastSentTime(nowTimeMs);
        } catch (IOException e) {
            MediaLog.e(tag, "sendPacket\uff1aIOException");
        }
    }

    /**
     * Public entry for TBCP: needs a running handler and a live worker, and hands the caller's
     * array to the worker as is, so the caller should not change it afterwards.
     */
    @Override
    public void sendPocTBCP(byte[] data, int len) {
        if (!isRunning()) {
            MediaLog.i(tag, "sendPocTBCP, not running, len:" + len);
            return;
        }

        if (null == data || len <= 0) {
            MediaLog.i(tag, "sendPocTBCP, data is null");
            return;
        }

        MediaLog.i(tag, "sendPocTBCP: len:" + len);

        Handler handler = getWorkHandler();
        if (null == handler) {
            MediaLog.i(tag, "sendPocTBCP, mWorkerHandler is null");
            return;
        }

        Message msg = handler.obtainMessage(MSG_SEND_TBCP);
        msg.obj = data;
        msg.arg1 = len;
        handler.sendMessage(msg);
    }

    private boolean isLinkCheckSwitch() {
        synchronized (this) {
            return mLinkCheckSwitch;
        }
    }

    private void setLinkCheckSwitch(boolean on) {
        synchronized (this) {
            mLinkCheckSwitch = on;
        }
    }

    /**
     * Sets the switch and the RtcpManager alive period, then restarts the one-second tick so the
     * new settings count from now; with the switch off the pending tick is just removed.
     */
    @Override
    public void setLinkAlivePeriod(boolean on, int period, long flags) {
        MediaLog.i(tag, "setLinkAlivePeriod, switch:" + on + ", period(s):" + period + ", flags:" + flags);
        setLinkCheckSwitch(on);
        mRtcpManager.setLinkAlivePeriod(period, flags);
        startLinkCheckTimerIfPossible();
    }

    /**
     * Removes any pending tick and, if the switch is on, posts one a second later, so at most one
     * tick is queued. Does nothing before the worker exists; startHandlerThread calls it again
     * once it does.
     */
    private void startLinkCheckTimerIfPossible() {
        Handler handler = getWorkHandler();
        if (null == handler) {
            MediaLog.i(tag, "setLinkAlivePeriod, mWorkerHandler is null");
            return;
        }

        // remove old msg(TIMER), stop timer
        if (handler.hasMessages(MSG_USERPLAIN_CHECK)) {
            MediaLog.i(tag, "setLinkAlivePeriod, need remove MSG_USERPLAIN_CHECK, switch:" + isLinkCheckSwitch());
            handler.removeMessages(MSG_USERPLAIN_CHECK);
        }

        if (isLinkCheckSwitch()) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_USERPLAIN_CHECK), 1000);
        }
    }

    /**
     * Returns the socket's timeout, or 0 when the socket is null or the query throws.
     */
    private int getSocketTimeoutValue(IMediaSocket socket) {
        int timeoutValue = 0;
        if (null == socket) {
            return timeoutValue;
        }

        try {
            timeoutValue = socket.getSoTimeout();
        } catch (SocketException e) {
            MediaLog.e(tag, "getSocketTimeoutValue, getSoTimeout exception");
        }
        return timeoutValue;
    }

    /**
     * Starts receive threads for a multicast port set, which start whatever the remote ports are;
     * shares the worker with unicast and leaves the running flag as it is.
     */
    @Override
    public void startMulticast(MediaPorts mediaPorts) {
        if (null == mediaPorts) {
            MediaLog.i(tag, "startMulticast: input mediaPorts is null, ERR");
            return;
        }
        MediaLog.i(tag, "startMulticast: mediaPorts:" + mediaPorts);

        startMediaPortProc(mediaPorts, false, false);
        startMediaPortProc(mediaPorts, false, true);
        startMediaPortProc(mediaPorts, true, false);
        startMediaPortProc(mediaPorts, true, true);
        startHandlerThread();
    }

    /**
     * Stops only the threads of the given ports; the worker thread keeps running.
     */
    @Override
    public void stopMulticast(MediaPorts mediaPorts) {
        if (null == mediaPorts) {
            MediaLog.i(tag, "stopMulticast: nput mediaPorts is null, ERR");
            return;
        }
        MediaLog.i(tag, "stopMulticast: mediaPorts:" + mediaPorts);

        mediaPorts.stopAllThread();
        stopMediaPortPorc(mediaPorts, false, false);
        stopMediaPortPorc(mediaPorts, false, true);
        stopMediaPortPorc(mediaPorts, true, false);
        stopMediaPortPorc(mediaPorts, true, true);
    }

    /**
     * Starts one receive thread for a socket kind unless one is already registered under that
     * socket's index in the process-wide MediaPortManager; unicast kinds need a remote port of 0
     * or more, multicast kinds always qualify.
     */
    private void startMediaPortProc(MediaPorts mediaPorts, final boolean isAudio, final boolean isRtp) {
        if (null == mediaPorts) {
            MediaLog.i(tag, "startMediaPortProc: ERR, mediaPorts is null");
            return;
        }

        String socketIndex = mediaPorts.getSocketInfo(isAudio, isRtp);
        IMediaSocket tmpSocket = mediaPorts.getSocket(isAudio, isRtp);

        boolean isNeedThread = false;
        if (!mediaPorts.isMulticast()) {
            isNeedThread = (getRemotePort(isAudio, isRtp) >= 0) ? true : false;
        } else {
            isNeedThread = true;
        }

        if (isNeedThread) {
            // A null socket or a thread already registered for the index means nothing starts, so
            // repeated start calls do not create a second thread for the same socket.
            if (tmpSocket != null && MediaPortManager.getInstance().getMediaDataThread(socketIndex) == null) {
                Bundle tmpParameters = new Bundle();
                tmpParameters.putBoolean("is_audio", isAudio);
                tmpParameters.putBoolean("is_rtp", isRtp);
                tmpParameters.putBoolean("is_multicast", mediaPorts.isMulticast());
                MediaDataThread dataThreadTmp = new MediaDataThread(tmpSocket, socketIndex, tmpParameters) {
                    @Override
                    protected void onSocketInit() {
                        // For unicast, the socket is connected to the remote and sends its NAT
                        // first packet when the thread sets it up.
                        if (isMulticast()) { // nothing to do for multicast
                            return;
                        }

                        connectRemoteAndSendNatFirst(getSocket(), isAudio(), isRtp());
                    }

                    @Override
                    protected void onSocketTimeout() {
                        if (isMulticast()) { // nothing to do for multicast
                            return;
                        }

                        // Receive timeouts drive NAT upkeep: first-packet retries while the socket
                        // is inactive, heartbeats once it is active.
                        handleRcvSocketTimeout(getSocket(), lastPacketReceivedTimeMs, isAudio(), isRtp());
                    }

                    @Override
                    protected void onSocketReceived(DatagramPacket packet) {

                        // With the crypto switch on for this index, the packet goes to
                        // CryptoOperationLayer and comes back through mUserCallbackRcv; otherwise
                        // it is handled right here on the receive thread.
                        IUserCallback tmpCallBack = mUserCallbackRcv;

                        if (CryptoOperationLayer.getSwitch(mSocketIndex)) {
                            // decrypt first, the callback handles the packet afterwards
                            CryptoOperationLayer.pushData(packet, false, mSocketIndex, tmpCallBack);
                        } else {
                            handleReceivedPacket(packet, isAudio(), isRtp(), isMulticast());
                        }
                    }
                };

                dataThreadTmp.start();
                MediaLog.i(tag, "startMediaPortProc: " + dataThreadTmp);

                // if socketIndex is not existed, put again
                if (null == MediaPortManager.getInstance().getMediaPortAttribute(socketIndex)) {
                    MediaPortManager.getInstance().putMediaPortAttribute(mediaPorts, mEngineId, isAudio, isRtp);
                    MediaLog.i(tag, "startMediaPortProc: putMediaPortAttribute again for socketIndex = "
                            + Utils.toSafeText(socketIndex));
                }

                // Registered last; the lookup at the top uses this registry to avoid a second
                // thread for the same socket.
                MediaPortManager.getInstance().setMediaDataThread(socketIndex, dataThreadTmp);
            }
        }
    }

    /**
     * Stops the registered thread of one socket kind, if there is one, and clears its registry
     * slot in every case so a later start can create a new thread.
     */
    private void stopMediaPortPorc(MediaPorts mediaPorts, boolean isAudio, boolean isRtp) {
        if (null == mediaPorts) {
            MediaLog.i(tag, "startMediaPortProc: ERR, mediaPorts is null");
            return;
        }

        String socketIndex = mediaPorts.getSocketInfo(isAudio, isRtp);
        MediaDataThread dataThreadTmp = MediaPortManager.getInstance().getMediaDataThread(socketIndex);
        if (dataThreadTmp != null) {
            dataThreadTmp.stop();
        }

        MediaPortManager.getInstance().setMediaDataThread(socketIndex, null);
    }

    /**
     * Picks one of the four shared templates; the caller wraps and sends that array as is.
     */
    private byte[] getNatFirstPacket(boolean isAudio, boolean isRtp) {
        byte[] result = null;
        if (isAudio) {
            if (isRtp) {
                result = mAudioNatFirstRtp;
            } else {
                result = mAudioNatFirstRtcpRR;
            }
        } else {
            if (isRtp) {
                result = mVideoNatFirstRtp;
            } else {
                result = mVideoNatFirstRtcpRR;
            }
        }

        return result;
    }

    /**
     * Sends the two-byte zero heartbeat to the remote port of the same kind; a missing remote
     * address, a null socket or a negative port skips it.
     */
    private void sendNatHeartbeat(IMediaSocket socket, boolean isAudio, boolean isRtp) {
        InetAddress remoteIp = getRemoteIp();
        if (null == remoteIp || null == socket) {
            MediaLog.e(tag, "sendNatHeartbeat, ERR, remoteIp or socket is null");
            return;
        }

        int remotePort = getRemotePort(isAudio, isRtp);
        if (remotePort < 0) {
            MediaLog.i(tag, "sendNatHeartbeat, ERR, remotePort is illegal");
            return;
        }

        MediaLog.i(tag, "sendNatHeartbeat, " + (isAudio ? "audio" : "video") + (isRtp ? " rtp" : " rtcp") + " port, remote:"
                + Utils.toSafeText("" + remotePort) + ", local:" + Utils.toSafeText("" + socket.getLocalPort()));

        DatagramPacket packet = new DatagramPacket(mNatHeartbeat, mNatHeartbeat.length);
        packet.setAddress(remoteIp);
        packet.setPort(remotePort);

        sendPacket(socket, packet);
    }

    /**
     * Records, once per media kind, when the first RTP first packet went out for the transfer-time
     * KPI, then sends the matching template; RTCP sends leave the KPI alone.
     */
    private void sendNatFirstPacketByType(IMediaSocket socket, boolean isAudio, boolean isRtp) {
        InetAddress remoteIp = getRemoteIp();
        if (null == remoteIp || null == socket) {
            MediaLog.e(tag, "sendNatFirstPacketByType, ERR, remoteIp/socket illegal");
            return;
        }

        int remotePort = getRemotePort(isAudio, isRtp);
        if (remotePort < 0) {
            MediaLog.i(tag, "sendNatFirstPacketByType, ERR, remotePort is illegal");
            return;
        }

        // Only the first send after construction or stop() sets the time; later retries keep it,
        // so the measured time includes any retries.
        if (isRtp) {
            if (isAudio) {
                if (mIsAudioNatSendFirstPacket) {
                    mIsAudioNatSendFirstPacket = false;
                    mSendAudioFirstPacketTimeNs = System.nanoTime();
                }
            } else {
                if (mIsVideoNatSendFirstPacket) {
                    mIsVideoNatSendFirstPacket = false;
                    mSendVideoFirstPacketTimeNs = System.nanoTime();
                }
            }
        }

        MediaLog.i(tag, "sendNatFirstPacketByType, " + (isAudio ? "audio" : "video") + (isRtp ? " rtp" : " rtcp") + " port, remote:"
                + Utils.toSafeText("" + remotePort) + ", local:" + Utils.toSafeText("" + socket.getLocalPort()));

        byte[] natPacketBuffer = getNatFirstPacket(isAudio, isRtp);
        if (natPacketBuffer != null) {
            DatagramPacket packet = new DatagramPacket(natPacketBuffer, natPacketBuffer.length);
            packet.setAddress(remoteIp);
            packet.setPort(remotePort);

            sendPacket(socket, packet);
        }
    }

    /**
     * Called on a receive timeout with the time of the last received packet; an inactive socket
     * resends its first packet after 100 ms without receiving, so with a last receive at 5,000 ms
     * a timeout at 5,050 ms sends nothing and one at 5,150 ms resends.
     */
    private void handleRcvSocketTimeout(IMediaSocket socket, long lastPacketReceivedTimeMs, boolean isAudio, boolean isRtp) {
        if (null == socket) {
            MediaLog.i(tag, "handleSocketTimeout: socket is null");
            return;
        }

        long timeMs = SystemClock.elapsedRealtime();
        boolean isActive = socket.isActive();
        if (isActive) {
            // do heartbeat
            boolean isNeedSend = (Math.abs(timeMs - lastPacketReceivedTimeMs) < NAT_HEART_BEAT_PERIOD) ? false : true;
            if (isNeedSend && needHeartbeat(socket)) {
                sendNatHeartbeat(socket, isAudio, isRtp);
            }
        } else {
            // send first packet
            boolean isNeedSend = (Math.abs(timeMs - lastPacketReceivedTimeMs) < NAT_FIRST_PACKET_PERIOD) ? false : true;
            if (isNeedSend) {
                if (isNatSendFirstPacket()) {
                    sendNatFirstPacketByType(socket, isAudio, isRtp);
                }
            }
        }
    }

    /**
     * Looks up the socket of the requested kind from the port set and hands it to the socket
     * overload.
     */
    private void connectRemoteAndSendNatFirst(MediaPorts mediaPorts, boolean isAudio, boolean isRtp) {
        if (null == mediaPorts) {
            MediaLog.e(tag, "connectRemoteAndSendNatFirst, mediaPorts is null");
            return;
        }
        IMediaSocket socket = mediaPorts.getSocket(isAudio, isRtp);
        connectRemoteAndSendNatFirst(socket, isAudio, isRtp);
    }

    /**
     * Connects the socket to the remote address and port of its kind, marks it inactive and sends
     * the first packet now if that is on; a connect failure is logged and nothing is sent.
     */
    private void connectRemoteAndSendNatFirst(IMediaSocket socket, boolean isAudio, boolean isRtp) { //just connect for unicast
        if (null == socket) {
            return;
        }

        InetAddress remoteIpTemp = getRemoteIp();
        if (null == remoteIpTemp){
            MediaLog.e(tag, "connectRemoteAndSendNatFirst, mRemoteIp null");
            return;
        }

        try {
            socket.connect(getRemotePort(isAudio, isRtp), remoteIpTemp.getHostAddress());
        } catch (IOException e) {
            MediaLog.e(tag, "IOException when connect to remote port. " + (isAudio ? "audio" : "video") + (isRtp ? " rtp" : " rtcp")
                    + " port, remote:" + Utils.toSafeText("" + getRemotePort(isAudio, isRtp)) + ", local:"
                    + Utils.toSafeText("" + socket.getLocalPort()));
            return;
        }

        // Inactive makes handleRcvSocketTimeout retry first packets instead of sending heartbeats.
        socket.setActive(false);
        if (isNatSendFirstPacket()) {
            sendNatFirstPacketByType(socket, isAudio, isRtp); // first packet when connect
        }

    }

    /**
     * Shared send path for RR, SR and TBCP: addresses the packet to the remote RTCP port of the
     * media kind and sends it from the local RTCP socket, or hands it to CryptoOperationLayer when
     * crypto is on for that socket's local port, and mUserCallbackSend then sends it.
     */
    private void handleRtcpSentPacket(byte[] data, int len, boolean isAudio) {
        if (null == data || len <= 0) {
            MediaLog.e(tag, "handleRtcpSentPacket, isAudio:" + isAudio + ", data null, len:" + len);
            return;
        }

        InetAddress remoteIp = getRemoteIp();
        int remotePort = getRemotePort(isAudio, false);
        if (null == remoteIp || remotePort < 0) {
            MediaLog.e(tag, "handleRtcpSentPacket: ERR, isAudio:" + isAudio + ", remoteIp/remotePort illegal");
            return;
        }

        // DatagramPacket wraps the caller's array without copying, and only its first len bytes
        // are sent.
        DatagramPacket packet = new DatagramPacket(data, len);
        packet.setAddress(remoteIp);
        packet.setPort(remotePort);

        MediaPorts mediaPortsTemp = getLocalMediaPorts();
        if (null == mediaPortsTemp) {
            MediaLog.e(tag, "handleRtcpSentPacket, isAudio:" + isAudio + ", mMediaPorts is null");
            return;
        }

        IMediaSocket socket = mediaPortsTemp.getSocket(isAudio, false);
        if (null == socket) {
            MediaLog.e(tag, "handleRtcpSentPacket, isAudio:" + isAudio + ", socket is null");
            return;
        }

        int tmpPort = socket.getLocalPort();
        // The crypto switch is looked up by local port number here, while the receive side looks
        // it up by socket index.
        if (CryptoOperationLayer.getSwitch(tmpPort)) {
            // encrypt first, the callback sends the packet afterwards
            IUserCallback tmpCallback = mUserCallbackSend;

            CryptoOperationLayer.pushData(packet, true, Integer.toString(tmpPort), tmpCallback);
        } else {
            sendPacket(socket, packet);
        }
    }


    /**
     * Incoming SR: passes the packet to the player with type 10/11 (audio unicast/multicast) or
     * 30/31 (video), records its arrival in RtcpManager and, for video, updates the received link
     * state and posts pause or resume to the worker.
     */
    private void handleReceivedSR(DatagramPacket packet, boolean isAudio, boolean isMulticast) {
        if (null == packet) {
            MediaLog.i(tag, "handleReceivedSR: ERR, isAudio:" + isAudio + ", packet is illegal");
            return;
        }

        byte[] buffer = packet.getData();
        if (buffer == null) {
            MediaLog.i(tag, "handleReceivedSR: ERR, isAudio:" + isAudio + ", buffer is illegal");
            return;
        }

        IInputPacket playerInputTemp = getPlayerInputPacket();
        if (null != playerInputTemp) {
            if (isAudio) {
                int dataType = isMulticast ? 11 : 10;
                playerInputTemp.pushAudioRtcpPacket(buffer, 0, packet.getLength(), dataType);
            } else {
                int dataType = isMulticast ? 31 : 30;
                playerInputTemp.pushVideoRtcpPacket(buffer, 0, packet.getLength(), dataType);
            }
        }

        if (isAudio) {
            mRtcpManager.updateTimestampOfLastReceivedAudioSR();
        } else {
            mRtcpManager.updateTimestampOfLastReceivedVideoSR();
        }

        // State 0 posts pause and 1 posts resume; any other state leaves msgType at -1, which
        // falls to the worker's default case; each video SR posts one message while the worker
        // exists.
        if (!isAudio) { // video: update the received link state
            mRtcpManager.updateReceivedSRInfo(buffer); // update received SR info
            int newState = mRtcpManager.getReceivedLinkState();
            Handler handler = null;
            int msgType = -1;
            if (newState == 0) {
                msgType = MSG_VIDEO_LINK_PAUSE;
            } else if (1 == newState) {
                msgType = MSG_VIDEO_LINK_RESUME;
            }

            if ((handler = getWorkHandler()) != null) {
                handler.sendMessage(handler.obtainMessage(msgType));
            }
        }

    }


    /**
     * Incoming RR: records its arrival, lets RtcpManager parse it against the current video SSRC,
     * then either passes retransmission requests to the RTX listener or, for video with no
     * requests and valid RR data, reports the fraction lost.
     */
    private void handleReceivedRR(DatagramPacket packet, boolean isAudio, boolean isMulticast) {
        if (null == packet) {
            MediaLog.i(tag, "handleReceivedRR: ERR, isAudio:" + isAudio + ", packet is illegal");
            return;
        }

        byte[] buffer = packet.getData();
        if (buffer == null) {
            MediaLog.i(tag, "handleReceivedRR: ERR, isAudio:" + isAudio + ", buffer is illegal");
            return;
        }

        if (isAudio) {
            mRtcpManager.updateTimestampOfLastReceivedAudioRR();
        } else {
            mRtcpManager.updateTimestampOfLastReceivedVideoRR();
        }

        RtpRtxListener listenerTemp = getRtpRtxListener();
        VideoBitrateAdjustListener LossListenerTemp = getVideoBitrateAdjustListener();

        // Audio RRs pass -1, as do video RRs when no bitrate listener is set.
        long curSsrc = -1;
        if (LossListenerTemp != null && !isAudio) {
            curSsrc = LossListenerTemp.getCurSsrc(isAudio);
        }

        int packetLength = packet.getLength();
        boolean isOk = mRtcpManager.updateReceivedRRInfo(buffer, packetLength, isAudio, curSsrc);
        // A parse failure ends handling here, so that packet yields neither feedback nor a loss
        // report.
        if (!isOk) {
            MediaLog.i(tag, "handleReceivedRR, isAudio:" + isAudio + ", ret=" + isOk + ", packet.getLength:" + packetLength);
            return;
        }

        int from = isMulticast ? 1 : 0; // 0-unicast, 1-multicast
        int fbSize = mRtcpManager.getRtpFbSize(isAudio);
        boolean rrInfoValid = mRtcpManager.getRtcpRRInfoValid(isAudio);

        // Each feedback entry goes to the RTX listener, and the list is cleared even with no
        // listener, so entries are not handled again on a later RR.
        if (fbSize > 0) {
            if (isAudio) {
                MediaLog.i(tag, "handleReceivedRR, isAudio:" + isAudio + ", fbSize = " + fbSize + ", rrInfoValid:" + rrInfoValid
                        + ", isOk:" + isOk + ", from(0-unicast, 1-multicast):" + from);
            }

            if (listenerTemp != null) {
                for (int index = 0; index < fbSize; index++) {
                    listenerTemp.onResendRtpPacket(mRtcpManager.getRtpFbInfo(isAudio, index), isAudio);
                }
            }

            mRtcpManager.clearRtpFbInfo(isAudio);
        }

        // Loss is reported only for RRs with no feedback entries; an RR that carries feedback
        // never leads to onFractionLost.
        if (fbSize <= 0) {
            if (isAudio) {
                //audio not adjust video bit rate
                return;
            }

            if (rrInfoValid) {
                if (LossListenerTemp != null) {
                    int fractionLost = mRtcpManager.getRRFractionLost();

                    LossListenerTemp.onFractionLost(fractionLost);
                }
            }
        }
    }

    /**
     * Incoming TBCP on the audio RTCP port: copies the received bytes and passes them to the TBCP
     * listener; video TBCP is rejected.
     */
    private void handleReceivedTBCP(DatagramPacket packet, boolean isAudio, boolean isMulticast) {
        if (null == packet) {
            MediaLog.i(tag, "handleReceivedTBCP: ERR, packet is illegal");
            return;
        }

        byte[] buffer = packet.getData();
        int length = packet.getLength();
        if (buffer == null || length <= 0) {
            MediaLog.i(tag, "handleReceivedTBCP: ERR, buffer/length illegal");
            return;
        }

        if (!isAudio) {
            MediaLog.i(tag, "handleReceivedTBCP: ERR, don't support video tbcp");
            return;
        }

        // The receive buffer can be larger than the datagram, so a new array sized to getLength
        // holds just the received bytes.
        byte[] callbackBuffer = new byte[length];
        System.arraycopy(buffer, 0, callbackBuffer, 0, length);

        int dataType = isMulticast ? 1 : 0; // 0-unicast, 1-multicast
        MediaLog.i(tag, "handleReceivedTBCP, [3GPP], from(0-unicast, 1-multicast):" + dataType + ", length:" + length);

        PocTBCPListener tbcpListenerTemp = getTBCPListener();
        if (null != tbcpListenerTemp) {
            try {
                tbcpListenerTemp.onPocTBCP(callbackBuffer, length);
            } catch (RemoteException e) {
                MediaLog.i(tag, "handleReceivedTBCP, [3GPP], ERR remoteException");
            }
        } else {
            MediaLog.i(tag, "handleReceivedTBCP, [3GPP], callback is null");
        }
    }

    /**
     * Logs the transfer-time KPI once per media kind after start: half the time from the first RTP
     * first packet to the first short reply; a send at 1,000,000,000 ns and a reply at
     * 1,080,000,000 ns give 80 ms round trip, logged as 40 ms.
     */
    private void handleReceivedRtpAck(boolean isAudio) {
        if (isAudio) {
            if (mIsAudioNeedPrint) {
                mIsAudioNeedPrint = false;

                long SingleTripTimeMs = (System.nanoTime() - mSendAudioFirstPacketTimeNs) / 1000000 / 2;
                MediaLog.dd(SP_KPI_TAG, "[Media][PACKET_TRANS_TIME]: isAudio[" + (isAudio ? "1" : "0") + "], SingleTripTimeMs:"
                        + SingleTripTimeMs + ", sendFirstPacketTimeMs:" + (mSendAudioFirstPacketTimeNs / 1000000));
            }
        } else {
            if (mIsVideoNeedPrint) {
                mIsVideoNeedPrint = false;
                long SingleTripTimeMs = (System.nanoTime() - mSendVideoFirstPacketTimeNs) / 1000000 / 2;
                MediaLog.dd(SP_KPI_TAG, "[Media][PACKET_TRANS_TIME]: isAudio[" + (isAudio ? "1" : "0") + "], SingleTripTimeMs:"
                        + SingleTripTimeMs + ", sendFirstPacketTimeMs:" + (mSendVideoFirstPacketTimeNs / 1000000));
            }
        }
    }

    /**
     * Incoming RTP: datagrams of 12 bytes or fewer count only toward the KPI; longer ones update
     * RTP arrival time, go to the player with type 0/1 (audio unicast/multicast) or 20/21 (video),
     * and audio is also copied to the local record port.
     */
    private void handleReceivedRtp(DatagramPacket packet, boolean isAudio, boolean isMulticast) {
        if (null == packet) {
            MediaLog.i(tag, "handleReceivedRtp, ERR, isAudio:" + isAudio + ", packet is null.");
            return;
        }

        byte[] buffer = packet.getData();
        if (buffer == null) {
            MediaLog.i(tag, "handleReceivedRtp, ERR, isAudio:" + isAudio + ", packet buffer illegal.");
            return;
        }

        int packetLen = packet.getLength();
        // RTP_HEAD_LEN + 1 is 13, so a bare 12-byte header or a 2-byte heartbeat counts as a
        // reply.
        if (packetLen < RTP_HEAD_LEN + 1) {
            MediaLog.i(tag, "handleReceivedRtp, " + (isAudio ? "audio" : "video") + " port, rcv NAT ACK:" + packetLen);
            // notify the NAT first rtp packet to kpi engine
            handleReceivedRtpAck(isAudio);
            return;
        }

        if (isAudio) {
            mRtcpManager.updateTimestampOfLastReceivedAudioRTP();
        } else {
            mRtcpManager.updateTimestampOfLastReceivedVideoRTP();
        }

        IInputPacket playerInputTemp = getPlayerInputPacket();
        if (null != playerInputTemp) {
            if (isAudio) {
                int dataType = isMulticast ? 1 : 0; // 1-multicast, 0-unicast
                playerInputTemp.pushAudioRtpPacket(buffer, 0, packetLen, dataType);
            } else {
                int dataType = isMulticast ? 21 : 20;
                playerInputTemp.pushVideoRtpPacket(buffer, 0, packetLen, dataType);
            }
        }

        // transmit RTP packet received from audio to the local audio port
        if (isAudio) {
            MediaPorts mediaPortsTemp = getLocalMediaPorts();
            if (null != mediaPortsTemp) {
                IMediaSocket audioRtpSocket = mediaPortsTemp.getSocket(isAudio, true);
                copyPacket2Dest(packet, addrLocalHosst, mPortToReceiveRemoteAudioRtp, audioRtpSocket);
            }
        }
    }

    /**
     * Incoming RTCP: dispatches on the packet type, then copies audio RTCP to the local record
     * port; an RR of 8 bytes or fewer returns early and so is not copied.
     */
    private void handleReceivedRtcp(DatagramPacket packet, boolean isAudio, boolean isMulticast) {
        if (null == packet) {
            MediaLog.i(tag, "handleReceivedRtcp, ERR, isAudio:" + isAudio + ", packet is illegal");
            return;
        }

        byte[] buffer = packet.getData();
        if (buffer == null) {
            MediaLog.i(tag, "handleReceivedRtcp, ERR, isAudio:" + isAudio + ", buffer illegal");
            return;
        }

        switch (RtpDataUtils.getRTCPType(buffer)) {
            case 204: // 3GPP TBCP
                handleReceivedTBCP(packet, isAudio, isMulticast);
            break;
            case RTCP_SR:
                handleReceivedSR(packet, isAudio, isMulticast);
            break;
            case RTCP_RR:
                int packetLen = packet.getLength();
                if (packetLen < RTCP_HEAD_LEN + 1) {
                    MediaLog.i(tag, "handleReceivedRtcp, " + (isAudio ? "audio" : "video") + " port, rcv NAT ACK:" + packetLen);
                    return;
                } else {
                    handleReceivedRR(packet, isAudio, isMulticast);
                }
            break;
            default: // do nothing
        }

        // transmit RTCP packet received from audio to the local audio port
        if (isAudio) {
            MediaPorts mediaPortsTemp = getLocalMediaPorts();
            if (null != mediaPortsTemp) {
                IMediaSocket audioRtcpSocket = mediaPortsTemp.getSocket(isAudio, false);
                copyPacket2Dest(packet, addrLocalHosst, mPortToReceiveRemoteAudioRtcp, audioRtcpSocket);
            }
        }
    }


    /**
     * Entry point for every received datagram, whether it came through decryption or not; RTP and
     * RTCP take separate paths.
     */
    private void handleReceivedPacket(DatagramPacket packet, boolean isAudio, boolean isRtp, boolean isMulticast) {
        if (isRtp) {
            handleReceivedRtp(packet, isAudio, isMulticast);
        } else {
            handleReceivedRtcp(packet, isAudio, isMulticast);
        }
    }

    /**
     * Player-side listener: RRs from the player are posted to the worker and sent there by sendRR,
     * while sampling rates go straight to RtcpManager.
     */
    private class MediaHandlerPlayerListener implements IMediaHandlerPlayerListener {
        public MediaHandlerPlayerListener() {}

        @Override
        public void onRR(byte[] data, int len, int isAudio) {
            if (!isRunning()) {
                MediaLog.i(tag, "onRR, not running");
                return;
            }

            if (null == data || len <= 0) {
                MediaLog.i(tag, "onRR, data illegal");
                return;
            }

            Handler handler = getWorkHandler();
            if (null == handler) {
                MediaLog.i(tag, "onRR, mWorkerHandler is null");
                return;
            }
            // The array is passed on as is; arg2 keeps the player's int flag, read as audio only
            // when it equals 1.
            Message msg = handler.obtainMessage(MSG_SEND_RR);
            msg.obj = data;
            msg.arg1 = len;
            msg.arg2 = isAudio;
            handler.sendMessage(msg);
        }

        /* update new audio/video recording sampling rate */
        @Override
        public void onParametersUpdated(Bundle bundle) {
            if (null == bundle) {
                MediaLog.i(tag, "bundle is null");
                return;
            }

            // Each key is optional; a bundle with neither key leaves both rates as they were.
            if (bundle.containsKey("audioSamplingRate")) {
                int samplingRate = bundle.getInt("audioSamplingRate");
                mRtcpManager.setAudioSamplingRate(samplingRate);
            }

            if (bundle.containsKey("videoSamplingRate")) {
                int samplingRate = bundle.getInt("videoSamplingRate");
                mRtcpManager.setVideoSamplingRate(samplingRate);
            }
        }
    }

    /**
     * Recorder-side listener: SRs are posted to the worker, which sends them or, with a loopback
     * remote, hands them to the player.
     */
    private class MediaHandlerRecorderListener implements IMediaHandlerRecorderListener {
        public MediaHandlerRecorderListener() {
        }

        @Override
        public void onSR(byte[] data, int len, int isAudio) {
            MediaLog.i(tag, "onSR, len:" + len + ", isAudio:" + isAudio);

            if (!isRunning()) {
                MediaLog.i(tag, "onSR, not running");
                return;
            }

            if (null == data || len <= 0) {
                MediaLog.i(tag, "onSR, data illegal");
                return;
            }

            Handler handler = getWorkHandler();
            if (null == handler) {
                MediaLog.i(tag, "onSR, mWorkerHandler is null");
                return;
            }

            // Same message layout as onRR: bytes in obj, length in arg1, the recorder's audio flag
            // in arg2.
            Message msg = handler.obtainMessage(MSG_SEND_SR);
            msg.obj = data;
            msg.arg1 = len;
            msg.arg2 = isAudio;
            handler.sendMessage(msg);
        }
    }
}
