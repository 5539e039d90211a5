/*
 * Receives body-camera media on four local UDP ports (video RTP 21010, video RTCP 21011, audio RTP
 * 21080, audio RTCP 21081) and forwards each datagram to one registered listener. initTransfer
 * opens the sockets, startTransfer starts one thread per socket that runs transferPacket,
 * stopTransfer interrupts those threads and clears the listener, and releaseTransfer closes the
 * sockets and then stops. The threads share the socket fields, the isRunning flag and the listener
 * field. RTP packets have their payload type rewritten before delivery, and the video RTCP thread
 * hands over a fixed 8-byte RTCP heartbeat whenever 2000 ms pass with no packet.
 */
package lte.trunk.tapp.bodycamera.transfer;

import android.os.Process;
import android.os.RemoteException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * <BR>
 * [功能简介] <BR>
 * 1.音视频RTP RTCP流的管理、心跳报文的发送和管理 <BR>
 */
public class BCPacketTransfer
{

    /**
     * TAG
     */
    private final static String TAG = "BCPacketTransfer";

    /**
     * 10000000 : header: with no padding, CSRC count is 0
     * 11001000 : RTCP(200 SR) 0xc8
     * 00000000 00000001 : length field
     */
    private byte[] mHeartbeatBuffer = new byte[8];

    /**
     * Heartbeat packet
     */
    private DatagramPacket heartbeatPacket = null;

    /**
     * Video RTP transfer port
     */
    private static final int VIDEO_RTP_TRANSFER_PORT = 21010;

    /**
     * Video RTCP transfer port
     */
    private static final int VIDEO_RTCP_TRANSFER_PORT = 21011;

    /**
     * Audio RTP transfer port
     */
    private static final int AUDIO_RTP_TRANSFER_PORT = 21080;

    /**
     * Audio RTCP transfer port
     */
    private static final int AUDIO_RTCP_TRANSFER_PORT = 21081;

    /**
     * This is a period for Sending BodyCamera alive packet, to tell BodyCamera that TAPP is running
     */
    private static final int BODYCAMERA_ALIVE_SR_PACKET_PERIOD = 2000;

    /**
     * Each socket is created by initTransfer only while its field is null, and is closed and
     * nulled by releaseTransfer.
     */
    private MulticastSocket mVideoRtpSocket = null;

    private MulticastSocket mVideoRtcpSocket = null;

    private MulticastSocket mAudioRtpSocket = null;

    private MulticastSocket mAudioRtcpSocket = null;

    /**
     * Each thread is created lazily in startTransfer and nulled by stopTransfer, so a later start
     * builds a new Thread instead of calling start twice on one object, which would throw
     * IllegalThreadStateException.
     */
    private Thread mThreadVideoRtp = null;

    private Thread mThreadVideoRtcp = null;

    private Thread mThreadAudioRtp = null;

    private Thread mThreadAudioRtcp = null;

    /**
     * Set by startTransfer and cleared only by stopTransfer; the loops test it before each
     * receive, so a thread blocked in receive sees the change only after that call returns.
     */
    private boolean isRunning = false;

    /**
     * Set to null by stopTransfer, so a listener must be registered again after each stop; while
     * it is null, packets and heartbeats are dropped with an error log.
     */
    private IBodyCameraDataListener mBodyCameraDataListener = null;

    public BCPacketTransfer()
    {
        MyLog.i(TAG, "BCPacketTransfer constructor");
        initHeartBeat();
    }

    /**
     * 注册回调监听接口
     * 
     * @param listener IBodyCameraDataListener对象
     */
    public void setBodyCameraDataListener(IBodyCameraDataListener listener)
    {
        mBodyCameraDataListener = listener;
    }

    /**
     * BC SDK用来初始化打开4个Socket端口
     */
    public boolean initTransfer()
    {
        MyLog.i(TAG, "initTransfer");
        // Locks on the class object, so opening and closing are serialized across all instances;
        // sockets already open are kept as they are on a repeated call.
        synchronized (BCPacketTransfer.class)
        {
            try
            {
                if (mVideoRtpSocket == null)
                {
                    mVideoRtpSocket = new MulticastSocket(VIDEO_RTP_TRANSFER_PORT);
                }
                if (mVideoRtcpSocket == null)
                {
                    mVideoRtcpSocket = new MulticastSocket(VIDEO_RTCP_TRANSFER_PORT);
                }
                if (mAudioRtpSocket == null)
                {
                    mAudioRtpSocket = new MulticastSocket(AUDIO_RTP_TRANSFER_PORT);
                }
                if (mAudioRtcpSocket == null)
                {
                    mAudioRtcpSocket = new MulticastSocket(AUDIO_RTCP_TRANSFER_PORT);
                }
            }
            catch (SocketException e)
            {
                // If one port fails to bind, sockets opened earlier in this call stay assigned,
                // and a retry creates only those still null.
                MyLog.e(TAG, "initTransfer failed SocketException");
                return false;
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "initTransfer, IOException");
                return false;
            }
        }
        MyLog.i(TAG, "initTransfer end");
        return true;
    }

    /**
     * BC SDK用来关闭4个Socket端口
     */
    public boolean releaseTransfer()
    {
        MyLog.i(TAG, "releaseTransfer");
        synchronized (BCPacketTransfer.class)
        {
            // Sockets are closed before the threads are stopped, because closing makes a receive
            // blocked in another thread throw, so that loop exits at once instead of waiting for a
            // packet.
            if (mVideoRtpSocket != null)
            {
                mVideoRtpSocket.close();
                mVideoRtpSocket = null;
            }
            if (mVideoRtcpSocket != null)
            {
                mVideoRtcpSocket.close();
                mVideoRtcpSocket = null;
            }
            if (mAudioRtpSocket != null)
            {
                mAudioRtpSocket.close();
                mAudioRtpSocket = null;
            }
            if (mAudioRtcpSocket != null)
            {
                mAudioRtcpSocket.close();
                mAudioRtcpSocket = null;
            }
        }
        stopTransfer();
        MyLog.i(TAG, "releaseTransfer end");
        return true;
    }

    /**
     * BC SDK用来初始化启动线程 starts video rtp multicast thread, receive package
     *
     * @see lte.trunk.tapp.bodycamera.transfer.BCPacketTransfer#transferPacket
     */
    public boolean startTransfer()
    {
        MyLog.i(TAG, "startTransfer");

        // A call while already running returns true without starting threads; the flag is reset
        // only by stopTransfer.
        if (isRunning)
        {
            MyLog.i(TAG, "startTransfer, already running");
            return true;
        }
        isRunning = true;

        if (mThreadVideoRtp == null)
        {
            // The runnable reads the thread and socket fields when it runs, not when it is built;
            // if either is null by then (initTransfer never called, or a stop ran first),
            // transferPacket logs and returns at once.
            mThreadVideoRtp = new Thread(new Runnable() {
                public void run() {
                    transferPacket(mThreadVideoRtp, mVideoRtpSocket, true, false);
                }
            }, "thread-videoRtpTsf");
        }
        mThreadVideoRtp.start();

        if (mThreadVideoRtcp == null)
        {
            mThreadVideoRtcp = new Thread(new Runnable() {
                public void run() {
                    transferPacket(mThreadVideoRtcp, mVideoRtcpSocket, false, false);
                }
            }, "thread-videoRtcpTsf");
        }
        mThreadVideoRtcp.start();

        if (mThreadAudioRtp == null)
        {
            mThreadAudioRtp = new Thread(new Runnable() {
                public void run() {
                    transferPacket(mThreadAudioRtp, mAudioRtpSocket, true, true);
                }
            }, "thread-audioRtpTsf");
        }
        mThreadAudioRtp.start();

        if (mThreadAudioRtcp == null)
        {
            mThreadAudioRtcp = new Thread(new Runnable() {
                public void run() {
                    transferPacket(mThreadAudioRtcp, mAudioRtcpSocket, false, true);
                }
            }, "thread-audioRtcpTsf");
        }
        mThreadAudioRtcp.start();

        MyLog.i(TAG, "startTransfer end");
        return true;
    }

    /**
     * BC SDK用来结束所有接收线程
     */
    public boolean stopTransfer()
    {
        MyLog.i(TAG, "stopTransfer");
        // Interrupting does not unblock a thread waiting in DatagramSocket.receive; it leaves its
        // loop only when receive returns through a packet, the video RTCP timeout, or the socket
        // being closed.
        if (mThreadVideoRtp != null)
        {
            mThreadVideoRtp.interrupt();
            mThreadVideoRtp = null;
        }
        if (mThreadVideoRtcp != null)
        {
            mThreadVideoRtcp.interrupt();
            mThreadVideoRtcp = null;
        }
        if (mThreadAudioRtp != null)
        {
            mThreadAudioRtp.interrupt();
            mThreadAudioRtp = null;
        }
        if (mThreadAudioRtcp != null)
        {
            mThreadAudioRtcp.interrupt();
            mThreadAudioRtcp = null;
        }

        /**
         * 上层停止时需要将callback对象置空
         */
        mBodyCameraDataListener = null;
        // A thread that wakes after this finds the listener null, drops its packet, and then exits
        // at the flag check.
        isRunning = false;
        MyLog.i(TAG, "stopTransfer end ");
        return true;
    }

    /**
     * init the Bodycamera heart beat from client to server.
     */
    private void initHeartBeat()
    {
        // Only the first four bytes are set. RTCP's length field counts 32-bit words minus one, so
        // 1 gives (1 + 1) × 4 = 8 bytes, matching the buffer length.
        mHeartbeatBuffer[0] = (byte)Integer.parseInt("10000000", 2);
        mHeartbeatBuffer[1] = (byte)Integer.parseInt("11001000", 2);
        mHeartbeatBuffer[2] = (byte)Integer.parseInt("00000000", 2);
        mHeartbeatBuffer[3] = (byte)Integer.parseInt("00000001", 2);
        heartbeatPacket = new DatagramPacket(mHeartbeatBuffer, mHeartbeatBuffer.length);
    }

    /**
     * Receives packets on the given socket and hands them to the listener; on video RTCP
     * a heartbeat packet is handed over whenever no packet arrives within the period.
     *
     * @param name Current thread description
     * @param socket The multicast socket to receive packets on
     * @param isRTP true if RTP, false if RTCP
     * @param isAudio true if audio transfer
     */
    private void transferPacket(Thread name,
                                MulticastSocket socket,
                                boolean isRTP,
                                boolean isAudio)
    {
        MyLog.i(TAG, "transferPacket,isRTP:" + isRTP + ",isAudio:"+ isAudio);
        if ((null == name) || (null == socket))
        {
            MyLog.e(TAG, "transferPacket,threadName/rcvSocket is null");
            return;
        }
        // Raises the receiving thread to Android's urgent-audio priority, so datagrams are read
        // with little delay.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // One buffer is reused for every receive, so the array handed to the listener is
        // overwritten by the next packet; datagrams longer than 2000 bytes are truncated.
        byte[] buffer = new byte[2000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        long numPackets = 0;
        // For example, audio RTP logs at packets 1, 251 and 501, and video RTP at 1, 501 and 1001;
        // RTCP uses a fixed divisor of 5 instead.
        long modGap = isAudio ? 250 : 500;//Control the printing of audio modulus is not the same as video
        // Only the video RTCP socket gets the 2000 ms read timeout, and that timeout is what
        // drives the heartbeat; the other three block until data arrives or the socket closes.
        if ((!isRTP) && (!isAudio))
        {
            try
            {
                socket.setSoTimeout(BODYCAMERA_ALIVE_SR_PACKET_PERIOD);
            } catch (SocketException e)
            {
                MyLog.e(TAG, "transferPacket, ERR Socket.setSoTimeout " + e.getMessage());
            }
        }

        while (isRunning && !Thread.interrupted())
        {
            if (socket.isClosed())
            {
                MyLog.e(TAG, "transferPacket, rcvSocket closed");
                break;
            }
            try
            {
                socket.receive(packet);
            }
            catch (SocketTimeoutException e)
            {
                MyLog.i(TAG, "transferPacket, timeout, isAudio:" + isAudio + ", isRtp:" + isRTP + ", e:"+ e);
                if ((isRTP) || (isAudio))
                {
                    continue;
                }
                else
                {
                    MyLog.i(TAG, "transferPacket, VideoRtcp, timeout");
                    // The field is copied to a local so that a stopTransfer nulling it between the
                    // check and the call cannot cause a NullPointerException.
                    IBodyCameraDataListener listener = mBodyCameraDataListener;
                    if (null == listener)
                    {
                        MyLog.e(TAG, "transferPacket, mBodyCameraDataListener is null");
                        continue;
                    }
                    try
                    {
                        //Send the BC backend that the TAPP is regularly alive
                        listener.onReceiveData(heartbeatPacket.getData(), heartbeatPacket.getLength(), isRTP, isAudio);
                    }
                    catch (RemoteException e1)
                    {
                        MyLog.e(TAG, "transferPacket, BodyCameraDataListener.onReceiveData RemoteException");
                    }
                    continue;
                }
            }
            catch (IOException e)
            {
                // Any other receive failure, including the SocketException raised when
                // releaseTransfer closes the socket, ends this thread until stop and start run
                // again.
                MyLog.e(TAG, "transferPacket, receive isAudio:" + isAudio + ", isRtp:" + isRTP + ", ex:" + e.getMessage());
                break;
            }

            if (!isRTP)
            {
                if (0 == numPackets % 5)
                {
                    MyLog.i(TAG, "transferPacket: already handle numPackets: " + (numPackets + 1));
                }
                numPackets += 1;
                if (numPackets < 0)
                {
                    MyLog.i(TAG, "transferPacket: numPackets overflow, modify it.");
                    numPackets = 0;
                }
            }
            else
            {
                if (isAudio)
                {
                    //RTP: 0x72 means payloadType is 114, using 0x80 (binary: 1000 0000) & keeps the marker bit.
                    buffer[1] = (byte)(0x72 | (buffer[1] & 0x80));
                    if (0 == numPackets % modGap)
                    {
                        MyLog.i(TAG, "transferPacket: already handle numPackets: " + (numPackets + 1));
                    }
                    numPackets += 1;
                    if (numPackets > Long.MAX_VALUE - 1)
                    {
                        MyLog.i(TAG, "transferPacket: numPackets overflow, modify it.");
                        numPackets = 0;
                    }
                }
                else
                {
                    // Replaces the low seven bits of byte 1 (the RTP payload type) with 0x66,
                    // which is 102, and keeps bit 7, the marker. For example, 0xE0 (marker set,
                    // type 96) becomes 0x80 | 0x66 = 0xE6, and 0x60 becomes 0x66.
                    buffer[1] = (byte)(0x66 | (buffer[1] & 0x80));
                    if (0 == numPackets % modGap)
                    {
                        MyLog.i(TAG, "transferPacket: already handle numPackets: " + (numPackets + 1));
                    }
                    numPackets += 1;
                    if (numPackets > Long.MAX_VALUE - 1)
                    {
                        MyLog.i(TAG, "transferPacket: numPackets overflow, modify it.");
                        numPackets = 0;
                    }
                }
            }
            // The listener is copied to a local for the same reason as in the timeout branch; a
            // null listener drops this packet, but the loop keeps receiving.
            IBodyCameraDataListener listener = mBodyCameraDataListener;
            if (null == listener)
            {
                MyLog.e(TAG, "transferPacket, mBodyCameraDataListener is null");
                continue;
            }
            try
            {
                // getLength is the size of the datagram just received, not 2000, so the listener
                // reads only valid bytes; a RemoteException drops just this packet.
                listener.onReceiveData(packet.getData(), packet.getLength(), isRTP, isAudio);
            }
            catch (RemoteException e)
            {
                MyLog.e(TAG, "transferPacket, BodyCameraDataListener.onReceiveData RemoteException");
            }
        }
        MyLog.i(TAG, "transferPacket Thread end");
    }
}
