/*
 * Pairs a reusable 1300-byte array with a DatagramPacket backed by it, plus a timestamp fixed at
 * construction. Data written to getRtpRtxData() is what the packet sends, limited by setLength().
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class RtpRtxPacket
{
    public static final String TAG = "RtpRtxPacket";

    public static final int MTU = 1300;

    private byte[] mData = new byte[MTU];
    private DatagramPacket mPacket = new DatagramPacket(mData, 1);
    private long mRecvTime;

    public RtpRtxPacket(long time)
    {
        mRecvTime = time;
    }

    public long getRtpRtxPacketRecvTime()
    {
        return this.mRecvTime;
    }

    public DatagramPacket getRtpRtxPacket()
    {
        return this.mPacket;
    }

    public byte[] getRtpRtxData()
    {
        return this.mData;
    }

    public void setDestination(InetAddress dest, int dport)
    {
        mPacket.setPort(dport);
        mPacket.setAddress(dest);
    }

    public void setLength(int length)
    {
        // DatagramPacket rejects lengths larger than the 1300-byte backing array.
        mPacket.setLength(length);
    }
}
