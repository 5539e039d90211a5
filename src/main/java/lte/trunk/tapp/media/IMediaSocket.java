/*
 * Declares one media port's operations so callers can treat UDP and TCP alike. Packets travel as
 * DatagramPackets, each port keeps an activity flag and a last-sent time stamp, and multicast
 * groups can be joined and left.
 */
package lte.trunk.tapp.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A media port as MediaPorts hands it out: UDP (MediaUdpSocket) or TCP (MediaTcpSocket).
 */
public interface IMediaSocket
{
    void setLastSentTime(long time);

    long getLastSentTime();

    boolean isActive();

    void setActive(boolean flag);

    void send(DatagramPacket pkt) throws IOException;

    void receive(DatagramPacket pkt) throws IOException;

    void close();

    boolean isClosed();

    int getLocalPort();

    void setSoTimeout(int timeout) throws SocketException;

    int getSoTimeout() throws SocketException;

    void setTimeToLive(int ttl) throws IOException;

    /**
     * The port comes before the host here.
     */
    void connect(int destPort, String destHost) throws IOException;

    void joinGroup(InetAddress groupIp) throws IOException;

    void leaveGroup(InetAddress groupIp) throws IOException;
}
