/*
 * Finds a body camera on the local network with one UDP query. discover() rebuilds the socket and
 * packets, sends the text "bodyCamera discovery" to the configured address and port, and then
 * listens on the receive port. The first reply starting with "name:" becomes a device record
 * holding the name, a type derived from it, and the sender's IP. Because each discover call
 * releases earlier resources before starting, the caller only needs to call release once finished
 * to close the socket.
 */
package lte.trunk.tapp.bodycamera.bodyCameraMgr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import lte.trunk.tapp.sdk.log.MyLog;

public class AutoDiscovery {

    private static final String TAG = "AutoDiscovery";

    public static final int DISCOVER_STATE_NOT_FOUND = 0;
    public static final int DISCOVER_STATE_FINDING = 1;
    public static final int DISCOVER_STATE_FOUND = 2;

    private String mBroadcastDstIp = null;

    private int mBroadcastDstPort = -1;

    private int mBroadcastRcvPort = -1;

    private MulticastSocket mSocket = null;
    private DatagramPacket mBroadcastReq = null;
    private DatagramPacket mBroadcastRsp = null;

    private static final String DISCOVERY_BROADCAST_RESPONE_PREFIX = "name:";

    public AutoDiscovery(String ip, int dstPort, int rcvPort) {
        this.mBroadcastDstIp = ip;
        this.mBroadcastDstPort = dstPort;
        this.mBroadcastRcvPort = rcvPort;
    }

    public void release() {
        MyLog.i(TAG, "release");
        if (null != mSocket) {
            mSocket.close();
            mSocket = null;
        }

        mBroadcastReq = null;
        mBroadcastRsp = null;
    }

    public BodyCameraMgr.BodyCameraDeviceInfo discover() throws IOException {
        MyLog.i(TAG, "discover");
        // Calling release first makes init build a new socket and new packets, so a socket left
        // from an earlier call is closed, not reused.
        release();
        init();
        mSocket.send(mBroadcastReq);

        // The one-second limit applies to each receive, so a run of non-matching datagrams can
        // keep the loop going past one second in total.
        mSocket.setSoTimeout(1000);
        // Thread.interrupted clears the interrupt flag; if it was set, the loop ends and discover
        // returns null.
        while (true == (!Thread.interrupted())) {
            try {
                mSocket.receive(mBroadcastRsp);
            } catch (SocketTimeoutException e) {
                MyLog.i(TAG, "discover, rcv timeout");
                return null;
            }
            // Only the received length is decoded, using the platform default charset.
            String rcvData = new String(mBroadcastRsp.getData(), 0, mBroadcastRsp.getLength());
            MyLog.i(TAG, "discover, rcv:" + rcvData);
            boolean isResponse = rcvData.startsWith(DISCOVERY_BROADCAST_RESPONE_PREFIX);
            if (!isResponse) {
                continue;
            }
            BodyCameraMgr.BodyCameraDeviceInfo deviceInfo = new BodyCameraMgr.BodyCameraDeviceInfo();
            // Example: the reply "name:hik01" gives name "hik01" and type 1.
            deviceInfo.name = rcvData.substring(DISCOVERY_BROADCAST_RESPONE_PREFIX.length());
            deviceInfo.type = getBodyCameraType(deviceInfo.name);
            // The IP comes from the datagram's sender, not from the reply text.
            deviceInfo.ip = mBroadcastRsp.getAddress().getHostAddress();
            MyLog.i(TAG, "discover, device:" + deviceInfo);

            return deviceInfo;
        }
        return null;
    }

    /**
     * @return
     *         0: amba camera
     *         1: hik camera
     *         -1: unknown
     */
    private int getBodyCameraType(String name) {
        // Matching is by case-sensitive prefix: "hik…" gives 1, "amba…" gives 0, and "Hik…" or any
        // other name stays -1.
        int type = -1;
        if (name == null) {
            return type;
        }
        if (name.startsWith("hik")) {
            type = 1;
        } else if (name.startsWith("amba")) {
            type = 0;//amba camera
        }
        return type;
    }

    private void init() throws IOException {
        MyLog.i(TAG, "init");
        // init creates only what is null, so discover relies on release having cleared these
        // fields to force new ones.
        if (null == mSocket) {
            MyLog.i(TAG, "init, new MulticastSocket");
            // Replies must reach this port; if the port is already bound, the constructor throws
            // IOException, which discover passes on.
            mSocket = new MulticastSocket(mBroadcastRcvPort);
        }

        if (null == mBroadcastReq) {
            InetAddress mDestIp = InetAddress.getByName(mBroadcastDstIp);
            byte[] bytes = "bodyCamera discovery".getBytes();
            mBroadcastReq = new DatagramPacket(bytes, bytes.length);
            mBroadcastReq.setAddress(mDestIp);
            mBroadcastReq.setPort(mBroadcastDstPort);
        }

        if (null == mBroadcastRsp) {
            // Receive truncates a reply longer than this 500-byte buffer.
            byte[] buffer = new byte[500];
            mBroadcastRsp = new DatagramPacket(buffer, buffer.length);
        }

    }
}
