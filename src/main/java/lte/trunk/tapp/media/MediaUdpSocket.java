/*
 * Adapts a MulticastSocket bound to a given port to the IMediaSocket interface, so it can serve
 * both unicast and multicast media. Most methods delegate straight to the superclass. It adds a
 * last-sent time and an active flag that callers set and read; the class itself applies no logic
 * to them. connect only logs, so the socket is never connected to a peer.
 */
package lte.trunk.tapp.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import lte.trunk.tapp.media.utils.MediaLog;

public class MediaUdpSocket extends MulticastSocket implements IMediaSocket {

    private final static String TAG = "MediaUdpSocket";

    /**
     * -1 until a caller records a send time.
     */
    private long mLastSentTime = -1;

    // 该端口是否处于活跃状态
    private boolean mIsActive = false;


    public MediaUdpSocket(int port) throws IOException {
        super(port);
    }

    @Override
    public void setLastSentTime(long time) {
        this.mLastSentTime = time;
    }

    @Override
    public long getLastSentTime() {
        return this.mLastSentTime;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void setActive(boolean flag) {
        this.mIsActive = flag;
    }

    @Override
    public void send(DatagramPacket pkt) throws IOException {
        super.send(pkt);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public int getLocalPort() {
        return super.getLocalPort();
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        super.setSoTimeout(timeout);
    }

    @Override
    public boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public void receive(DatagramPacket pkt) throws IOException {
        super.receive(pkt);
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return super.getSoTimeout();
    }

    @Override
    public void setTimeToLive(int ttl) throws IOException {
        super.setTimeToLive(ttl);
    }

    /**
     * Both arguments are ignored; the socket stays unconnected.
     */
    @Override
    public void connect(int destPort, String destHost) {
        MediaLog.i(TAG, "udp socket, doesn't need connect to server");
    }

    @Override
    public void joinGroup(InetAddress brocastIp) throws IOException {
        super.joinGroup(brocastIp);
    }

    @Override
    public void leaveGroup(InetAddress mInetAddress) throws IOException {
        super.leaveGroup(mInetAddress);
    }

}
