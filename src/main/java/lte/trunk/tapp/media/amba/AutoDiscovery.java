/*
 * Finds one device on the local network by sending a single UDP discovery datagram to a configured
 * address and port, then reading replies on a MulticastSocket bound to the receive port. init
 * builds the socket and the request and reply packets on first use, and discover reuses them on
 * every call until release closes the socket. The first reply that starts with the name prefix
 * becomes an AmbaDeviceInfo holding the name, a type code derived from that name, and the sender's
 * address.
 */
package lte.trunk.tapp.media.amba;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import lte.trunk.tapp.media.utils.MediaLog;

public class AutoDiscovery {

    private static final String TAG = "AutoDiscovery";
    private String mBroadcastDstIp = null;
    private int mBroadcastDstPort = -1;
    private int mBroadcastRcvPort = -1;

    private MulticastSocket mSocket = null;
    private DatagramPacket mBroadcastReq = null;
    private DatagramPacket mBroadcastRsp = null;

    /**
     * Replies without this prefix are skipped; the text after it becomes the device name.
     */
    private static final String DISCOVERY_BROADCAST_RESPONE_PREFIX = "name:";

    public static final int DISCOVER_STATE_NOT_FOUND = 0;
    public static final int DISCOVER_STATE_FINDING = 1;
    public static final int DISCOVER_STATE_FOUND= 2;

    public AutoDiscovery(String broadcastDstIp, int broadcastDstPort, int broadcastRcvPort) {
        mBroadcastDstIp = broadcastDstIp;
        mBroadcastDstPort = broadcastDstPort;
        mBroadcastRcvPort = broadcastRcvPort;
    }

    public void release() {
        MediaLog.i(TAG, "release");
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Returns null when no matching reply arrives within a one-second receive wait, or when the
     * thread is interrupted; errors from send and from other receive failures propagate as
     * IOException.
     */
    public AmbaManager.AmbaDeviceInfo discover() throws IOException {
        MediaLog.i(TAG, "discover");
        String rcvData = null;
        init();
        mSocket.send(mBroadcastReq);
        // The timeout restarts on each receive, so unrelated datagrams that keep arriving can
        // stretch the total wait beyond one second.
        mSocket.setSoTimeout(1000);
        while (!Thread.interrupted()) {
            try {
                mSocket.receive(mBroadcastRsp);
            }
            catch (SocketTimeoutException e) {
                MediaLog.i(TAG, "discover, rcv timeout");
                return null;
            }
            // Decodes only the received length with the platform charset; a reply longer than the
            // 500-byte buffer arrives truncated.
            rcvData = new String(mBroadcastRsp.getData(), 0, mBroadcastRsp.getLength());
            MediaLog.i(TAG, "discover, rcv:" + rcvData);
            boolean isResponse = rcvData.startsWith(DISCOVERY_BROADCAST_RESPONE_PREFIX);
            if (isResponse) {
                AmbaManager.AmbaDeviceInfo deviceInfo = new AmbaManager.AmbaDeviceInfo();
                // For example "name:hik-cam" yields the name "hik-cam", and getAmbaType then gives
                // type 1.
                deviceInfo.name = rcvData.substring(DISCOVERY_BROADCAST_RESPONE_PREFIX.length());
                deviceInfo.type = getAmbaType(deviceInfo.name);
                // The device address is taken from the source of the reply, not from anything
                // inside its text.
                deviceInfo.ip = mBroadcastRsp.getAddress().getHostAddress();
                MediaLog.i(TAG, "discover, device:" + deviceInfo);
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Maps the device name prefix to its type.
     * @param name device name from the discovery response
     * @return 1 for "hik", 0 for "amba", -1 otherwise
     */
    private int getAmbaType(String name) {
        if (name == null) {
            return -1;
        }
        if (name.startsWith("hik")) {
            return 1;
        }
        else if (name.startsWith("amba")){
            return 0;
        }
        return -1;
    }

    private void init() throws IOException {
        MediaLog.i(TAG, "init");
        if (mSocket == null) {
            MediaLog.i(TAG, "init, new MulticastSocket");
            // Bound to the receive port, so replies sent back to that port reach this socket.
            mSocket = new MulticastSocket(mBroadcastRcvPort);
        }
        if (mBroadcastReq == null) {
            InetAddress mDestIp = InetAddress.getByName(mBroadcastDstIp);
            byte[] bytes = "amba discovery".getBytes();
            mBroadcastReq = new DatagramPacket(bytes, bytes.length);
            mBroadcastReq.setAddress(mDestIp);
            mBroadcastReq.setPort(mBroadcastDstPort);
        }
        if (mBroadcastRsp == null) {
            byte[] buffer = new byte[500];
            mBroadcastRsp = new DatagramPacket(buffer, buffer.length);
        }
    }

}
