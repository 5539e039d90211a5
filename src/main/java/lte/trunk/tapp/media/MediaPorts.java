/*
 * Allocates and owns up to four sockets for one media session, an RTP and an RTCP socket for video
 * and for audio. It binds them in one of two ways: by scanning a shared static port counter for a
 * free even/odd pair over UDP or TCP, or by binding caller-given ports and joining a multicast
 * group. Both factories are static synchronized, so only one caller at a time advances the shared
 * counter. Port getters read the socket fields under the instance lock, and release() takes the
 * same lock when it closes and nulls them. Multicast instances record the host and ports they were
 * built from, so isSameFlag can check whether an existing instance matches a new request.
 */
package lte.trunk.tapp.media;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.MediaThreadUtil;
import lte.trunk.tapp.sdk.common.Utils;

public class MediaPorts {

    private static String TAG = "MediaPorts";

    /**
     * Maximum attempts per pair; each attempt consumes two port numbers whether it succeeds or
     * not, so one call tries at most 400 ports.
     */
    private static int TRY_TIMES = 200;

    /**
     * Bounds for the scan; a pair may still start at 40000, because the wrap check only fires
     * above PORT_MAX, giving RTCP on 40001.
     */
    private static int PORT_MIN = 22000;
    private static int PORT_MAX = 40000;

    /**
     * Shared by all instances and kept between calls, so successive sessions get different ports;
     * it is only changed inside makePairMediaSockets, which runs under the class lock of
     * createMediaPorts.
     */
    private static int nCurrentPort = PORT_MIN;

    // 0 - video
    // 1 - audio
    // 2 - audio and video
    private int type = -1;

    // multicast group flags
    private String mMulticastHostAddress = null;
    /**
     * Requested multicast ports, set together with mMulticastHostAddress by setPortsFlag and reset
     * to -1 by release; isSameFlag compares against them.
     */
    private int mFlagAudioRtp = -1;
    private int mFlagAudioRtcp = -1;
    private int mFlagVideoRtp = -1;
    private int mFlagVideoRtcp = -1;

    // receiver threads
    private MediaThreadUtil mAudioRtpThread = null;
    private MediaThreadUtil mAudioRtcpThread = null;
    private MediaThreadUtil mVideoRtpThread = null;
    private MediaThreadUtil mVideoRtcpThread = null;

    // port
    private IMediaSocket videoRtpSocket = null;
    private IMediaSocket videoRtcpSocket = null;

    private IMediaSocket audioRtpSocket = null;
    private IMediaSocket audioRtcpSocket = null;


    /**
     * Any socket may be null, either because that media kind was not requested or because its
     * allocation failed.
     */
    private MediaPorts(int type, IMediaSocket videoRtp, IMediaSocket videoRtcp, IMediaSocket audioRtp, IMediaSocket audioRtcp) {
        super();
        this.type = type;
        videoRtpSocket = videoRtp;
        videoRtcpSocket = videoRtcp;

        audioRtpSocket = audioRtp;
        audioRtcpSocket = audioRtcp;
    }

    @Override
    public String toString(){
        // A missing socket prints as -1, because each port getter returns -1 for a null socket.
        return "video:" + Utils.toSafeText("" + getVideoRtpPort()) + "," + Utils.toSafeText("" + getVideoRtcpPort()) + ", audio:"
            + Utils.toSafeText("" + getAudioRtpPort()) + "," + Utils.toSafeText("" + getAudioRtcpPort());
    }

    /**
     * For a multicast instance the socket leaves the group before it is closed; a failed
     * leaveGroup is only logged and the close still happens.
     */
    private void clearSocket(IMediaSocket socket) {
        if (null == socket) {
            return;
        }

        if (null != mMulticastHostAddress) {
            InetAddress broadcastAddress = null;

            try {
                broadcastAddress = InetAddress.getByName(mMulticastHostAddress);
            } catch (UnknownHostException e) {
                MediaLog.i(TAG, "clearSocket, ERR, InetAddress.getByName() failed");
                return;
            }

            if (null != broadcastAddress) {
                try {
                    socket.leaveGroup(broadcastAddress);
                } catch (IOException e) {
                    MediaLog.i(TAG, "clearSocket, socket.leaveGroup failed");
                }
            } else {
                MediaLog.i(TAG, "clearSocket, broadcastAddress is null, should not be here");
            }
        }

        socket.close();
    }

    /**
     * Each field is nulled after interrupt(), so a repeated call, including the one inside
     * release(), does nothing more.
     */
    public void stopAllThread() {
        if (mAudioRtpThread != null) {
            mAudioRtpThread.interrupt();
            mAudioRtpThread = null;
        }

        if (mAudioRtcpThread != null) {
            mAudioRtcpThread.interrupt();
            mAudioRtcpThread = null;
        }

        if (mVideoRtpThread != null) {
            mVideoRtpThread.interrupt();
            mVideoRtpThread = null;
        }

        if (mVideoRtcpThread != null) {
            mVideoRtcpThread.interrupt();
            mVideoRtcpThread = null;
        }
    }


    /**
     * Receiver threads are stopped before any socket is closed; afterwards the getters return null
     * or -1, and isMulticast and isSameFlag return false.
     */
    public void release() {
        stopAllThread();

        // Same lock as getSocket and the port getters, so those never see a socket halfway through
        // being cleared.
        synchronized(this) {
            if (videoRtpSocket != null) {
                clearSocket(videoRtpSocket);
                videoRtpSocket = null;
            }

            if (videoRtcpSocket != null) {
                clearSocket(videoRtcpSocket);
                videoRtcpSocket = null;
            }

            if (audioRtpSocket != null) {
                clearSocket(audioRtpSocket);
                audioRtpSocket = null;
            }

            if (audioRtcpSocket != null) {
                clearSocket(audioRtcpSocket);
                audioRtcpSocket = null;
            }
        }

        // Cleared only after the sockets, because clearSocket reads this field to decide whether
        // to leave the group.
        mMulticastHostAddress = null;
        mFlagAudioRtp = -1;
        mFlagAudioRtcp = -1;
        mFlagVideoRtp = -1;
        mFlagVideoRtcp = -1;
    }


    private void setPortsFlag(String hostAddress, int aRtp, int aRtcp, int vRtp, int vRtcp) {
        mMulticastHostAddress = hostAddress;
        mFlagAudioRtp = aRtp;
        mFlagAudioRtcp = aRtcp;
        mFlagVideoRtp = vRtp;
        mFlagVideoRtcp = vRtcp;
    }


    /**
     * The host is compared as a string, not as a resolved address, so a host name and its numeric
     * form do not match.
     */
    public boolean isSameFlag(String hostAddress, int aRtp, int aRtcp, int vRtp, int vRtcp) {
        if (null == hostAddress) {
            MediaLog.i(TAG, "isSameFlag, [3GPP], hostAddress is null");
            return false;
        }

        if (null == mMulticastHostAddress) {
            MediaLog.i(TAG, "isSameFlag, [3GPP], mGrpBroadcastNetAddress is null, should not be here");
            return false;
        }

        if (!hostAddress.equals(mMulticastHostAddress)) {
            return false;
        }

        // All four ports must match, including -1 for ports that were not requested; e.g. stored
        // (5000, 5001, -1, -1) does not match a request for (5000, 5001, 6000, -1).
        if ((mFlagAudioRtp == aRtp) && (mFlagAudioRtcp == aRtcp) && (mFlagVideoRtp == vRtp) && (mFlagVideoRtcp == vRtcp)) {
            return true;
        }

        return false;
    }


    public IMediaSocket getSocket(boolean isAudio, boolean isRtp) {
        synchronized(this) {
            if (isAudio) {
                if (isRtp) {
                    return audioRtpSocket;
                } else {
                    return audioRtcpSocket;
                }
            } else {
                if (isRtp) {
                    return videoRtpSocket;
                } else {
                    return videoRtcpSocket;
                }
            }
        }
    }

    /*
     * Returns "host:port" for multicast sockets, "port" otherwise, or null if there is no socket.
     */
    public String getSocketInfo(boolean isAudio, boolean isRtp) {
        // E.g. multicast host "H" with local port 5000 gives "H:5000", while a unicast socket on
        // 5000 gives "5000".
        int socketPort = getSocketPort(isAudio, isRtp);

        // A non-positive port, including the -1 for a missing socket, yields null.
        if (socketPort > 0) {
            StringBuilder sb = new StringBuilder();

            if (null != mMulticastHostAddress) {
                sb.append(mMulticastHostAddress);
                sb.append(":");
            }

            sb.append(socketPort);

            return sb.toString();
        } else {
            return null;
        }
    }


    public int getSocketPort(boolean isAudio, boolean isRtp) {

        IMediaSocket tmpSocket = getSocket(isAudio, isRtp);

        if (tmpSocket != null) {
            return tmpSocket.getLocalPort();
        }
        return -1;
    }


    public boolean isMulticast() {
        return (null != mMulticastHostAddress);
    }


    public IMediaSocket getVideoRtpSocket() {
        return videoRtpSocket;
    }

    public IMediaSocket getVideoRtcpSocket() {
        return videoRtcpSocket;
    }

    public IMediaSocket getAudioRtpSocket() {
        return audioRtpSocket;
    }

    public IMediaSocket getAudioRtcpSocket() {
        return audioRtcpSocket;
    }

    /**
     * 返回视频RTP端口, 失败返回-1
     */
    public int getVideoRtpPort() {
        // The null check and the getLocalPort call are under one lock, so release() cannot null
        // the field between them.
        synchronized(this) {
            if (videoRtpSocket != null) {
                return videoRtpSocket.getLocalPort();
            }
        }
        return -1;
    }


    public int getVideoRtcpPort() {
        synchronized(this) {
            if (videoRtcpSocket != null) {
                return videoRtcpSocket.getLocalPort();
            }
        }
        return -1;
    }


    public int getAudioRtpPort() {
        synchronized(this) {
            if (audioRtpSocket != null) {
                return audioRtpSocket.getLocalPort();
            }
        }
        return -1;
    }


    public int getAudioRtcpPort() {
        synchronized(this) {
            if (audioRtcpSocket != null) {
                return audioRtcpSocket.getLocalPort();
            }
        }
        return -1;
    }


    /**
     * type 0 allocates video only, 1 audio only and 2 both; any other value returns null. A pair
     * that cannot be allocated leaves its two sockets null, and the instance is still returned.
     */
    public static synchronized MediaPorts createMediaPorts(int protocol, int type, int receiveBufferSize, int sendBufferSize) {
        IMediaSocket[] socketsAudio = null;
        IMediaSocket[] socketsVideo = null;

        IMediaSocket socketVideoRtp = null;
        IMediaSocket socketVideoRtcp = null;
        IMediaSocket socketAudioRtp = null;
        IMediaSocket socketAudioRtcp = null;

        boolean isNeedAudioPorts = false;
        boolean isNeedVideoPorts = false;

        if (0 == type) {
            isNeedVideoPorts = true;
        } else if (1 == type) {
            isNeedAudioPorts = true;
        } else if (2 == type) {
            isNeedAudioPorts = true;
            isNeedVideoPorts = true;
        } else {
            MediaLog.i(TAG, "createMediaPorts, protocol(0-tcp, 1-udp): " + protocol + ", do nothing, illegal type:" + type);
            return null;
        }

        // video first
        if (isNeedVideoPorts) {
            socketsVideo = makePairMediaSockets(protocol, receiveBufferSize, sendBufferSize);
            if (socketsVideo != null) {
                socketVideoRtp = socketsVideo[0];
                socketVideoRtcp = socketsVideo[1];
            }
        }

        // then audio
        if (isNeedAudioPorts) {
            socketsAudio = makePairMediaSockets(protocol, receiveBufferSize, sendBufferSize);
            if (socketsAudio != null) {
                socketAudioRtp = socketsAudio[0];
                socketAudioRtcp = socketsAudio[1];
            }
        }

        return new MediaPorts(type, socketVideoRtp, socketVideoRtcp, socketAudioRtp, socketAudioRtcp);
    }

    /**
     * 创建成对的RTP/RTCP套接字 (RTP on an even port, RTCP on the next one).
     *
     * @return 创建的套接字对, 失败时为null
     */
    private static IMediaSocket[] makePairMediaSockets(int protocol, int receiveBufferSize, int sendBufferSize) {
        // Returns only when both sockets bound on consecutive ports in one attempt; protocol 1
        // means UDP and any other value TCP.
        IMediaSocket socketRtp = null;
        IMediaSocket socketRtcp = null;

        for (int i = 0; i < TRY_TIMES; ++i) {
            // Wrapping happens before rounding to even: a counter of 40001 restarts at 22000,
            // while 39999 is rounded up to 40000.
            if (PORT_MAX < nCurrentPort) {
                nCurrentPort = PORT_MIN;
            }

            // Keeps RTP on an even port, e.g. 22001 becomes 22002.
            if (1 == (nCurrentPort % 2)) {
                ++nCurrentPort;
            }

            // UDP
            if (1 == protocol) {
                socketRtp = MediaPorts.makeSocket(nCurrentPort, receiveBufferSize, sendBufferSize);
            } else {
                // TCP
                socketRtp = MediaPorts.makeTcpSocket(nCurrentPort, receiveBufferSize, sendBufferSize);
            }

            // Advanced even when the bind failed, so a failed RTP at 22002 leaves the counter at
            // 22003 and the next attempt rounds up to 22004.
            ++nCurrentPort;
            if (socketRtp == null) {
                MediaLog.i(TAG, "makePairMediaSockets, failed to make RTP Socket:"
                    + Utils.toSafeText("" + (nCurrentPort - 1)) + ", protocol(0-tcp, 1-udp):" + protocol);
                continue;
            }

            if (1 == protocol) {
                socketRtcp = MediaPorts.makeSocket(nCurrentPort, receiveBufferSize, sendBufferSize);
            } else {
                socketRtcp = MediaPorts.makeTcpSocket(nCurrentPort, receiveBufferSize, sendBufferSize);
            }

            ++nCurrentPort;
            // On success the counter sits two past the RTP port, ready for the next pair.
            if (socketRtcp != null) {
                break;
            } else {
                MediaLog.i(TAG, "makePairMediaSockets, failed to make RTCP Socket:"
                    + Utils.toSafeText("" + (nCurrentPort - 1)) + ", protocol(0-tcp, 1-udp):" + protocol);
                // Without this close the half pair would stay bound; the next attempt starts two
                // ports higher.
                socketRtp.close();
                socketRtp = null;
            }
        }

        // Both are non-null only after the break, because every failed attempt leaves socketRtp
        // null.
        if (socketRtp != null && socketRtcp != null) {
            return new IMediaSocket[] { socketRtp, socketRtcp };
        }
        return null;
    }


    /**
     * 创建一个UDP的套接字
     *
     * @param port 期望创建的端口号
     * @return 创建成功时，返回的端口套接字句柄，失败时为null
     */
    private static MediaUdpSocket makeSocket(int port, int receiveBufferSize, int sendBufferSize) {
        // Rejects ports below 1, binds through the MulticastSocket constructor, then applies the
        // buffer sizes.
        MediaUdpSocket socket = null;
        if (port <= 0) {
            MediaLog.e(TAG, "makeSocket, ERR, port:" + Utils.toSafeText("" + port));
            return socket;
        }

        try {
            socket = new MediaUdpSocket(port);
        } catch (IOException e) {
            MediaLog.e(TAG, "makeSocket, create UDP socket failed, ERR IOException");
            return null;
        }

        try {
            socket.setReceiveBufferSize(receiveBufferSize);
            socket.setSendBufferSize(sendBufferSize);
        } catch (IOException e) {
            // Closed so that the port bound by the constructor is released when the buffer setup
            // fails.
            socket.close();

            socket = null;

            MediaLog.e(TAG, "makeSocket, set UDP socket failed, ERR IOException");
        }

        return socket;
    }


    /**
     * 创建一个TCP的套接字
     *
     * @param port 期望创建的端口号
     * @return 创建成功时，返回的端口套接字句柄，失败时为null
     */
    private static MediaTcpSocket makeTcpSocket(int port, int receiveBufferSize, int sendBufferSize) {
        // Binds to the given port on the wildcard address and then sets the buffer sizes; any
        // IOException closes the socket and yields null.
        MediaTcpSocket socket = new MediaTcpSocket();

        try {
            SocketAddress bindPort = new InetSocketAddress(port);

            socket.bind(bindPort);

            socket.setReceiveBufferSize(receiveBufferSize);
            socket.setSendBufferSize(sendBufferSize);
        } catch (IOException e) {
            if (socket != null) {
                socket.close();
            }

            socket = null;

            MediaLog.e(TAG, "makeTcpSocket, set TCP socket failed, ERR IOException");
        }

        return socket;
    }

    /**
     * A port counts as requested only when positive: (5000, null) fails, while (-1, null) and (0,
     * null) pass, because nothing was asked for.
     */
    private static boolean isSocketCreated(int port, MediaUdpSocket socket) {
        if ((port < 0) && (null != socket)) {
            MediaLog.i(TAG, "isSocketCreated, should not be here");
            return false;
        }

        if ((port > 0) && (null == socket)) {
            return false;
        }

        return true;
    }

    /**
     * A null address returns null without creating a socket.
     */
    private static MediaUdpSocket createSocketAndJoinGrp(InetAddress broadcastAddress, int port, int receiveBufferSize,
        int sendBufferSize) {
        MediaUdpSocket socketTemp = null;

        if (null == broadcastAddress) {
            MediaLog.i(TAG,
                "createSocketAndJoinGrp, ERR,  broadcastAddress is null, port:" + Utils.toSafeText("" + port));
            return null;
        }

        // A negative port means this stream is not wanted, so null is returned; port 0 reaches
        // makeSocket, which rejects it.
        if (-1 < port) {
            socketTemp = MediaPorts.makeSocket(port, receiveBufferSize, sendBufferSize);

            if (null != socketTemp) {
                try {
                    socketTemp.joinGroup(broadcastAddress);
                } catch (IOException e) {
                    // Closed on a join failure so that the caller sees null for this port and the
                    // bound socket is not left open.
                    socketTemp.close();
                    socketTemp = null;
                    MediaLog.i(TAG, "createSocketAndJoinGrp, socketTemp joinGroup ERR, Port:"
                        + Utils.toSafeText("" + port));
                }
            } else {
                MediaLog.i(TAG, "createSocketAndJoinGrp, socketTemp is null, could not create socket, Port:"
                    + Utils.toSafeText("" + port));
            }
        }

        return socketTemp;
    }


    /**
     * Create media ports for group broadcast
     */
    public static synchronized MediaPorts createMediaPortsMulticast(int type, String hostAddress, int aRtpPort,
        int aRtcpPort, int vRtpPort, int vRtcpPort, int receiveBufferSize, int sendBufferSize) {

        InetAddress broadcastAddress = null;
        try {
            // The host is resolved once and the same address is joined by all four sockets.
            broadcastAddress = InetAddress.getByName(hostAddress);
        } catch (UnknownHostException e) {
            MediaLog.i(TAG, "createMediaPortsForGrpBroadcast, [3GPP], ERR, InetAddress.getByName() failed");
            return null;
        }

        // audio and video both
        MediaUdpSocket aSocketRtp = createSocketAndJoinGrp(broadcastAddress, aRtpPort, receiveBufferSize, sendBufferSize);
        MediaUdpSocket aSocketRtcp = createSocketAndJoinGrp(broadcastAddress, aRtcpPort, receiveBufferSize, sendBufferSize);
        MediaUdpSocket vSocketRtp = createSocketAndJoinGrp(broadcastAddress, vRtpPort, receiveBufferSize, sendBufferSize);
        MediaUdpSocket vSocketRtcp = createSocketAndJoinGrp(broadcastAddress, vRtcpPort, receiveBufferSize, sendBufferSize);

        // The constructor takes video before audio, unlike the argument order of this method.
        MediaPorts mediaPortsTemp = new MediaPorts(type, vSocketRtp, vSocketRtcp, aSocketRtp, aSocketRtcp);

        // Must run before the release() below, so that clearSocket sees the host and leaves the
        // group for each partial socket.
        mediaPortsTemp.setPortsFlag(hostAddress, aRtpPort, aRtcpPort, vRtpPort, vRtcpPort);

        // every requested port must have its socket
        if (isSocketCreated(aRtpPort, aSocketRtp) && isSocketCreated(aRtcpPort, aSocketRtcp)
            && isSocketCreated(vRtpPort, vSocketRtp) && isSocketCreated(vRtcpPort, vSocketRtcp)) {

            return mediaPortsTemp;
        } else {
            MediaLog.i(TAG, "createMediaPortsForGrpBroadcast, [3GPP], ERR, create some valid sockets failed!.");
            // Closes whatever sockets did succeed and clears the flags before null is returned.
            mediaPortsTemp.release();
            return null;
        }

    }

}
