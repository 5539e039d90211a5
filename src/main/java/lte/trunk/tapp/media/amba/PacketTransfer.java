/*
 * Relays RTP and RTCP datagrams for one video and one audio stream from receive sockets to a
 * single destination address, on four worker threads that start and stop together. Callers set the
 * destination IP, the per-stream destination ports and the receive and send sockets through the
 * setters before start, because each thread checks them once at launch and exits if any is
 * missing. The RTP relays rewrite the payload type byte before forwarding and the RTCP relays
 * forward datagrams unchanged. The video RTCP relay also sends a fixed heartbeat whenever its
 * receive times out, and stop clears the shared running flag and interrupts the threads.
 */
package lte.trunk.tapp.media.amba;

import android.os.Process;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.utils.MediaLog;

public class PacketTransfer {

    private static final String TAG = "PacketTransfer";

    /**
     * Receive timeout in milliseconds for the video RTCP socket; each timeout sends one heartbeat,
     * so an idle link gets roughly one every two seconds.
     */
    private static final int AMBA_ALIVE_SR_PACKET_PERIOD = 2000;

    /**
     * Receive sockets supply datagrams and send sockets carry the forwarded copies; none are
     * opened or closed here, and each relay loop ends as soon as it finds either of its sockets
     * closed.
     */
    private IMediaSocket mVideoRtpRcvSocket = null;
    private IMediaSocket mVideoRtcpRcvSocket = null;
    private IMediaSocket mVideoRtpSendSocket = null;
    private IMediaSocket mVideoRtcpSendSocket = null;
    private InetAddress mDestIp = null;
    /**
     * -1 marks an unset port; the matching relay exits at launch if its port is still -1.
     */
    private int mDstVideoRtpPort = -1;
    private int mDstVideoRtcpPort = -1;
    /**
     * Eight bytes: initHeartBeat fills the first four and the rest stay zero.
     */
    private byte[] mHeartbeatBuffer = new byte[8];
    /**
     * Built once and used only by the video RTCP thread, which sets its address and port before
     * each send.
     */
    private DatagramPacket heartbeatPacket = null;

    /**
     * Written by start and stop on the caller's thread and read by every worker loop as its run
     * condition.
     */
    private boolean isRunning = false;
    private Thread threadVideoRtpTransfer = null;
    private Thread threadVideoRtcpTransfer = null;

    private IMediaSocket mAudioRtpRcvSocket = null;
    private IMediaSocket mAudioRtcpRcvSocket = null;
    private IMediaSocket mAudioRtpSendSocket = null;
    private IMediaSocket mAudioRtcpSendSocket = null;
    private int mDstAudioRtpPort = -1;
    private int mDstAudioRtcpPort = -1;

    private Thread threadAudioRtpTransfer = null;
    private Thread threadAudioRtcpTransfer = null;

    public PacketTransfer() {
        MediaLog.i(TAG,"PacketTransfer constructor");
        initHeartBeat();
    }

    public void setDstIp(InetAddress dstIp) {
        mDestIp = dstIp;
    }

    public void setDstVideoPorts(int dstVideoRtpPort, int dstVideoRtcpPort) {
        mDstVideoRtpPort = dstVideoRtpPort;
        mDstVideoRtcpPort = dstVideoRtcpPort;
    }

    public void setVideoRcvSockets(IMediaSocket videoRtpRcvSocket, IMediaSocket videoRtcpRecSocket) {
        mVideoRtpRcvSocket = videoRtpRcvSocket;
        mVideoRtcpRcvSocket = videoRtcpRecSocket;
    }

    public void setVideoSendSockets(IMediaSocket videoRtpSendSocket, IMediaSocket videoRtcpSendSocket) {
        mVideoRtpSendSocket = videoRtpSendSocket;
        mVideoRtcpSendSocket = videoRtcpSendSocket;
    }

    public void setDstAudioPorts(int dstAudioRtpPort, int dstAudioRtcpPort) {
        mDstAudioRtpPort = dstAudioRtpPort;
        mDstAudioRtcpPort = dstAudioRtcpPort;
    }

    public void setAudioRcvSockets(IMediaSocket audioRtpRcvSocket, IMediaSocket audioRtcpRecSocket) {
        mAudioRtpRcvSocket = audioRtpRcvSocket;
        mAudioRtcpRcvSocket = audioRtcpRecSocket;
    }

    public void setAudioSendSockets(IMediaSocket audioRtpSendSocket, IMediaSocket audioRtcpSendSocket) {
        mAudioRtpSendSocket = audioRtpSendSocket;
        mAudioRtcpSendSocket = audioRtcpSendSocket;
    }

    //init heartbeatPacket
    private void initHeartBeat(){
        // Fills the first four heartbeat bytes with fixed values; the binary literal gives 0x80
        // for the first byte.
        mHeartbeatBuffer[0] = (byte) Integer.parseInt("10000000", 2);

        int h2 = 200;
        mHeartbeatBuffer[1] = (byte) h2;

        int h3 = 0;
        mHeartbeatBuffer[2] = (byte) h3;

        int h4 = 1;
        mHeartbeatBuffer[3] = (byte) h4;

        heartbeatPacket = new DatagramPacket(mHeartbeatBuffer, mHeartbeatBuffer.length);
    }

    /**
     * A second call while running is ignored; after stop it launches four fresh threads. The
     * setters must run first, or the affected threads log and end at once while the others keep
     * running.
     */
    public void start() {
        MediaLog.i(TAG, "start");
        if (isRunning) {
            MediaLog.i(TAG, "start, already running");
            return;
        }
        isRunning = true;
        threadVideoRtpTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                transferVideoRtp();
            }
        }, "thread-videoRtpTsf");
        threadVideoRtpTransfer.start();
        threadVideoRtcpTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                transferVideoRtcp();
            }
        }, "thread-videoRtcpTsf");
        threadVideoRtcpTransfer.start();
        threadAudioRtpTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                transferAudioRtp();
            }
        }, "thread-audioRtpTsf");
        threadAudioRtpTransfer.start();
        threadAudioRtcpTransfer = new Thread(new Runnable() {
            @Override
            public void run() {
                transferAudioRtcp();
            }
        }, "thread-audioRtcpTsf");
        threadAudioRtcpTransfer.start();
    }

    /**
     * Threads are not joined, so a worker may still be finishing its current receive and send when
     * this returns; each loop leaves at its next flag or interrupt check.
     */
    public void stop() {
        MediaLog.i(TAG, "stop");
        isRunning = false;
        if (threadVideoRtpTransfer != null) {
            threadVideoRtpTransfer.interrupt();
            threadVideoRtpTransfer = null;
        }
        if (threadVideoRtcpTransfer != null) {
            threadVideoRtcpTransfer.interrupt();
            threadVideoRtcpTransfer = null;
        }
        if (threadAudioRtpTransfer != null) {
            threadAudioRtpTransfer.interrupt();
            threadAudioRtpTransfer = null;
        }
        if (threadAudioRtcpTransfer != null) {
            threadAudioRtcpTransfer.interrupt();
            threadAudioRtcpTransfer = null;
        }
    }

    /**
     * Forwards every received video RTP datagram to the destination's video RTP port until stop, a
     * closed socket or a receive error. No receive timeout is set here, so each receive waits
     * until a datagram arrives.
     */
    private void transferVideoRtp() {
        MediaLog.i(TAG, "transferVideoRtp");
        if (mVideoRtpRcvSocket == null) {
            MediaLog.e(TAG, "transferVideoRtp, mVideoRtpRcvSocket null");
            return;
        }
        if (mVideoRtpSendSocket == null) {
            MediaLog.e(TAG, "transferVideoRtp, mVideoRtpSendSocket null");
            return;
        }
        if (mDestIp == null) {
            MediaLog.e(TAG, "transferVideoRtp, mDestIp null");
            return;
        }
        if (-1 == mDstVideoRtpPort) {
            MediaLog.e(TAG, "transferVideoRtp, mDstVideoRtpPort -1");
            return;
        }
        // Raises the priority of the calling relay thread only.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // One buffer and packet are reused for every datagram, since each one is forwarded before
        // the next receive.
        byte[] buffer = new byte[2000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long numPackets = 0;
        while (isRunning && !Thread.interrupted()) {
            // Checked before every receive, so closing either socket ends the loop at its next
            // pass.
            if (mVideoRtpRcvSocket.isClosed()) {
                MediaLog.e(TAG, "transferVideoRtp, rcvSocket closed");
                break;
            }
            if (mVideoRtpSendSocket.isClosed()) {
                MediaLog.e(TAG, "transferVideoRtp, sndSocket closed");
                break;
            }
            try {
                mVideoRtpRcvSocket.receive(packet);
            } catch (IOException e) {
                MediaLog.e(TAG, "transferVideoRtp, ERR receive ex:" + e.getMessage());
                break;
            }
            // keep the marker bit, rewrite the payload type
            buffer[1] = (byte) ( (buffer[1] & 0x80) | 0x66);

            // Overwrites the sender's address in the reused packet; the next receive fills it in
            // again.
            packet.setAddress(mDestIp);
            packet.setPort(mDstVideoRtpPort);
            sendPacket(mVideoRtpSendSocket, packet);
            numPackets ++;
            // Logs on packets 1, 501, 1001 and so on.
            if(1 == numPackets%500){
                MediaLog.i(TAG, "transferVideoRtp: already handle numPackets: " + numPackets);
            }
            // Resets once the count reaches Long.MAX_VALUE, before the next increment would wrap
            // to a negative number.
            if(numPackets > 9223372036854775806L){
                MediaLog.i(TAG, "transferVideoRtp: numPackets overflow, modify it.");
                numPackets = 0;
            }
        }
        MediaLog.i(TAG, "handleVideoRtp end");
    }

    /**
     * Relays video RTCP like transferVideoRtp but leaves the payload unchanged, and sets a receive
     * timeout so a heartbeat goes out while the source is silent.
     */
    private void transferVideoRtcp() {
        MediaLog.i(TAG, "transferVideoRtcp");
        if (mVideoRtcpRcvSocket == null) {
            MediaLog.e(TAG, "transferVideoRtcp, mVideoRtcpRcvSocket null");
            return;
        }
        if (mVideoRtcpSendSocket == null) {
            MediaLog.e(TAG, "transferVideoRtcp, mVideoRtcpSendSocket null");
            return;
        }
        if (mDestIp == null) {
            MediaLog.e(TAG, "transferVideoRtcp, mDestIp null");
            return;
        }
        if (-1 == mDstVideoRtcpPort) {
            MediaLog.e(TAG, "transferVideoRtcp, mDstVideoRtcpPort -1");
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        byte[] buffer = new byte[2000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long numPackets = 0;
        try{
            // A failure here is only logged, and the relay still runs.
            mVideoRtcpRcvSocket.setSoTimeout(AMBA_ALIVE_SR_PACKET_PERIOD);
        }
        catch(SocketException e) {
            MediaLog.e(TAG, "transferVideoRtcp, ERR Socket.setSoTimeout " + e.getMessage());
        }

        while (isRunning && !Thread.interrupted()) {
            if (mVideoRtcpRcvSocket.isClosed()) {
                MediaLog.e(TAG, "transferVideoRtcp, rcvSocket closed");
                break;
            }
            if (mVideoRtcpSendSocket.isClosed()) {
                MediaLog.e(TAG, "transferVideoRtcp, sndSocket closed");
                break;
            }
            try {
                mVideoRtcpRcvSocket.receive(packet);
            }
            catch (SocketTimeoutException e) {
                // no RTCP received in time: send a heartbeat to keep the peer alive
                MediaLog.i(TAG,"transferVideoRtcp, timeout");
                // The heartbeat goes to the same destination port as forwarded RTCP, and the loop
                // checks the flag again before it waits once more.
                heartbeatPacket.setAddress(mDestIp);
                heartbeatPacket.setPort(mDstVideoRtcpPort);
                sendPacket(mVideoRtcpSendSocket, heartbeatPacket);
                continue;
            }
            catch (IOException e) {
                MediaLog.e(TAG, "transferVideoRtcp, ERR receive ex:" + e.getMessage());
                break;
            }

            packet.setAddress(mDestIp);
            packet.setPort(mDstVideoRtcpPort);
            sendPacket(mVideoRtcpSendSocket, packet);

            numPackets ++;
            // Logs on packets 1, 6, 11 and so on.
            if(1 == numPackets%5){
                MediaLog.i(TAG, "transferVideoRtcp: already handle numPackets: " + numPackets);
            }
            // Unlike the other relays, this resets only after the count has already wrapped below
            // zero.
            if(numPackets < 0){
                MediaLog.i(TAG, "transferVideoRtcp: numPackets overflow, modify it.");
                numPackets = 0;
            }
        }
        MediaLog.i(TAG, "transferVideoRtcp end");
    }

    /**
     * Mirrors transferVideoRtp for audio, with its own payload type value and a log every 250
     * packets (1, 251, 501 and so on).
     */
    private void transferAudioRtp() {
        MediaLog.i(TAG, "transferAudioRtp");
        if (mAudioRtpRcvSocket == null) {
            MediaLog.e(TAG, "transferAudioRtp, mAudioRtpRcvSocket null");
            return;
        }
        if (mAudioRtpSendSocket == null) {
            MediaLog.e(TAG, "transferAudioRtp, mAudioRtpSendSocket null");
            return;
        }
        if (mDestIp == null) {
            MediaLog.e(TAG, "transferAudioRtp, mDestIp null");
            return;
        }
        if (-1 == mDstAudioRtpPort) {
            MediaLog.e(TAG, "transferAudioRtp, mDstAudioRtpPort -1");
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        byte[] buffer = new byte[2000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long numPackets = 0;

        while (isRunning && !Thread.interrupted()) {
            if (mAudioRtpRcvSocket.isClosed()) {
                MediaLog.e(TAG, "transferAudioRtp, rcvSocket closed");
                break;
            }
            if (mAudioRtpSendSocket.isClosed()) {
                MediaLog.e(TAG, "transferAudioRtp, sndSocket closed");
                break;
            }
            try {
                mAudioRtpRcvSocket.receive(packet);
            } catch (IOException e) {
                MediaLog.e(TAG, "transferAudioRtp, ERR receive ex:" + e.getMessage());
                break;
            }
            // keep the marker bit, rewrite the payload type
            buffer[1] = (byte) ( (buffer[1] & 0x80) | 0x72);
            packet.setAddress(mDestIp);
            packet.setPort(mDstAudioRtpPort);
            sendPacket(mAudioRtpSendSocket, packet);

            numPackets ++;
            if(1 == numPackets%250){
                MediaLog.i(TAG, "transferAudioRtp: already handle numPackets: " + numPackets);
            }
            if(numPackets > 9223372036854775806L){
                MediaLog.i(TAG, "transferAudioRtp: numPackets overflow, modify it.");
                numPackets = 0;
            }
        }
        MediaLog.i(TAG, "transferAudioRtp end");
    }

    /**
     * Forwards audio RTCP unchanged; unlike the video RTCP relay it sets no receive timeout and
     * sends no heartbeat.
     */
    private void transferAudioRtcp() {
        MediaLog.i(TAG, "transferAudioRtcp");
        if (mAudioRtcpRcvSocket == null) {
            MediaLog.e(TAG, "transferAudioRtcp, mAudioRtcpRcvSocket null");
            return;
        }
        if (mAudioRtcpSendSocket == null) {
            MediaLog.e(TAG, "transferAudioRtcp, mAudioRtcpSendSocket null");
            return;
        }
        if (mDestIp == null) {
            MediaLog.e(TAG, "transferAudioRtcp, mDestIp null");
            return;
        }
        if (-1 == mDstAudioRtcpPort) {
            MediaLog.e(TAG, "transferAudioRtcp, mDstAudioRtcpPort -1");
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        byte[] buffer = new byte[2000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long numPackets = 0;

        while (isRunning && !Thread.interrupted()) {
            if (mAudioRtcpRcvSocket.isClosed()) {
                MediaLog.e(TAG, "transferAudioRtcp, rcvSocket closed");
                break;
            }
            if (mAudioRtcpSendSocket.isClosed()) {
                MediaLog.e(TAG, "transferAudioRtcp, sndSocket closed");
                break;
            }
            try {
                mAudioRtcpRcvSocket.receive(packet);
            }
            catch (SocketTimeoutException e) {
                MediaLog.i(TAG,"transferAudioRtcp, timeout");
                continue;
            }
            catch (IOException e) {
                MediaLog.e(TAG, "transferAudioRtcp, ERR receive ex:" + e.getMessage());
                break;
            }

            packet.setAddress(mDestIp);
            packet.setPort(mDstAudioRtcpPort);
            sendPacket(mAudioRtcpSendSocket, packet);

            numPackets ++;
            if(1 == numPackets%5){
                MediaLog.i(TAG, "transferAudioRtcp: already handle numPackets: " + numPackets);
            }
            if(numPackets > 9223372036854775806L){
                MediaLog.i(TAG, "transferAudioRtcp: numPackets overflow, modify it.");
                numPackets = 0;
            }
        }
        MediaLog.i(TAG, "transferAudioRtcp end");
    }

    /**
     * Send failures are logged and dropped, so one lost datagram does not stop a relay loop, and
     * the caller's counter still counts it.
     */
    private void sendPacket(IMediaSocket socket, DatagramPacket packet) {
        if(socket == null){
            MediaLog.e(TAG,"sendPacket, ERR, socket is null");
            return;
        }
        try {
            socket.send(packet);
        } catch (IOException e) {
            MediaLog.e(TAG,"sendPacket, socket.send ERR IOException");
        }
    }

}
