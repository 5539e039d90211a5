/*
 * Forwards body-camera media to a remote host over UDP. A listener registered with ProxyBodyCamera
 * copies each incoming buffer into a DatagramPacket and appends it to one of four FIFO queues,
 * chosen by audio or video and by RTP or RTCP, each with its own lock. start() launches one sender
 * thread per queue. Each thread polls its queue, stamps every packet with mDestIp and that
 * stream's port, and sends it on that stream's socket until stop() clears mIsRunning and
 * interrupts it. Destination IP, ports and sockets must be set before start(), because each thread
 * reads them only once when it begins.
 */
package lte.trunk.tapp.media.bodyCamera;

import android.os.RemoteException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.bodycamera.BodyCameraDataListener;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener;
import lte.trunk.tapp.sdk.bodycamera.ProxyBodyCamera;

public class BCDataTransfer {
    private static final String TAG = "BCDataTransfer";

    // 自己本身的句柄
    private static BCDataTransfer mInstance = null;

    // 目标IP
    private InetAddress mDestIp = null;

    // 视频RTP发送端口
    private int mDstVideoRtpPort = -1;

    // 视频RTCP发送端口
    private int mDstVideoRtcpPort = -1;

    // 音频RTP发送端口
    private int mDstAudioRtpPort = -1;

    // 音频RTCP发送端口
    private int mDstAudioRtcpPort = -1;
    
    // 视频RTP发送Socket
    private IMediaSocket mVideoRtpSendSocket = null;
    
    // 视频RTCP发送Socket
    private IMediaSocket mVideoRtcpSendSocket = null;
    
    // 音频RTP发送Socket
    private IMediaSocket mAudioRtpSendSocket = null;
    
    // 音频RTCP发送Socket
    private IMediaSocket mAudioRtcpSendSocket = null;

    // 存放音频RTP数据的队列
    private List<DatagramPacket> mAudioRtpList = new ArrayList<DatagramPacket>();

    // 存放音频RTCP数据的队列
    private List<DatagramPacket> mAudioRtcpList = new ArrayList<DatagramPacket>();

    // 存放视频RTP数据的队列
    private List<DatagramPacket> mVideoRtpList = new ArrayList<DatagramPacket>();

    // 存放视频RTCP数据的队列
    private List<DatagramPacket> mVideoRtcpList = new ArrayList<DatagramPacket>();

    // 处理音频RTP数据的同步锁
    private final Object mAudioRtpProcLock = new Object();

    // 处理音频RTCP数据的同步锁
    private final Object mAudioRtcpProcLock = new Object();

    // 处理视频RTP数据的同步锁
    private final Object mVideoRtpProcLock = new Object();

    // 处理视频RTCP数据的同步锁
    private final Object mVideoRtcpProcLock = new Object();

    // 视频RTP数据发送线程
    private Thread threadVideoRtpTransfer = null;

    // 视频RTCP数据发送线程
    private Thread threadVideoRtcpTransfer = null;

    // 音频RTP数据发送线程
    private Thread threadAudioRtpTransfer = null;

    // 音频RTCP数据发送线程
    private Thread threadAudioRtcpTransfer = null;
    
    /**
     * Written under synchronized(this) in start and stop; the sender loops read it without that
     * lock.
     */
    boolean mIsRunning = false;
    
    // Body Camera数据接收监听者
    private IBodyCameraDataListener mBodyCameraDataListener = new BodyCameraDataListener() {

        @Override
        public void onReceiveData(byte[] data, int length, boolean isRTP, boolean isAudio) {
            if (null == data) {
                MediaLog.i(TAG, "onReceiveData, data is null, isRTP:" + isRTP
                        + ", isAudio:" + isAudio);
                return;
            }
            // Copies the first length bytes into a fresh array, so the queued packet does not
            // share the caller's buffer, which the caller may reuse after this returns.
            byte[] buffer = new byte[length];
            System.arraycopy(data, 0, buffer, 0, length);
            DatagramPacket packet = new DatagramPacket(buffer, length);
            // queueData takes (packet, isRTP, isAudio) in the same order as this callback, unlike
            // dequeueData, which takes RTCP first.
            queueData(packet, isRTP, isAudio);
        }
    };
    
    /**
     * 
     * 构造函数
     */
    private BCDataTransfer() {
        MediaLog.i(TAG, "BCDataTransfer");
    }
    
    /**
     * 
     * Body Camera Data Transfer 实例
     * 
     */
    public static BCDataTransfer getInstance() {
        // Lazy singleton: the second null check inside the class lock stops two racing callers
        // from each creating an instance.
        if (null == mInstance) {
            synchronized (BCDataTransfer.class) {
                if (null == mInstance) {
                    mInstance = new BCDataTransfer();
                }
            }
        }

        return mInstance;
    }
    
    /**
     * 
     * 设置目的IP地址
     */
    public void setDstIp(InetAddress ip) {
        mDestIp = ip;
    }
    
    /**
     * 
     * 设置Video发送端口
     */
    public void setVideoDstPorts(int dstVideoRtpPort, int dstVideoRtcpPort) {
        MediaLog.i(TAG, "setVideoDstPorts");
        mDstVideoRtpPort = dstVideoRtpPort;
        mDstVideoRtcpPort = dstVideoRtcpPort;
    }
    
    /**
     * 
     * 设置视频Socket
     */
    public void setVideoSendSockets(IMediaSocket videoRtpSendSocket,
            IMediaSocket videoRtcpSendSocket) {
        MediaLog.i(TAG, "setVideoSendSockets");
        mVideoRtpSendSocket = videoRtpSendSocket;
        mVideoRtcpSendSocket = videoRtcpSendSocket;
    }
    
    /**
     * 
     * 设置音频发送端口
     */
    public void setAudioDstPorts(int dstAudioRtpPort, int dstAudioRtcpPort) {
        MediaLog.i(TAG, "setAudioDstPorts");
        mDstAudioRtpPort = dstAudioRtpPort;
        mDstAudioRtcpPort = dstAudioRtcpPort;
    }
    
    /**
     * 
     * 设置音频Socket
     */
    public void setAudioSendSockets(IMediaSocket audioRtpSendSocket,
            IMediaSocket audioRtcpSendSocket) {
        MediaLog.i(TAG, "setAudioSendSockets");
        mAudioRtpSendSocket = audioRtpSendSocket;
        mAudioRtcpSendSocket = audioRtcpSendSocket;
    }
    
    /**
     * 
     * 设置监听者
     */
    public void setBCDataListener() throws RemoteException {
        MediaLog.i(TAG, "setBCDataListener");
        // Until this succeeds, the callback above is not installed and the queues stay empty. A
        // RemoteException from the proxy reaches the caller.
        ProxyBodyCamera.getInstance().setBodyCameraDataListener(mBodyCameraDataListener);
    }
    
    /**
     * 
     * 启动数据发送线程
     */
    public void start() {
        MediaLog.i(TAG, "start");
        
        // The check and set share one lock, so concurrent start calls launch the threads only
        // once; a second start before stop just logs and returns.
        synchronized(this) {
            if(mIsRunning) {
                MediaLog.i(TAG, "start, already running");
                return;
            } else {
                mIsRunning = true;
            }
        }

        // 创建音频Rtp发送线程
        if (null == threadAudioRtpTransfer) {
            // A thread object is built only when the field is null. stop() nulls every field, so
            // each start after a stop gets fresh Thread objects, since a Thread cannot be started
            // twice.
            threadAudioRtpTransfer = new Thread(new Runnable() {
                public void run() {
                    sendBCPacket(true, true);
                }
            }, "thread-audioRtpSender");
        }
        threadAudioRtpTransfer.start();

        // 创建音频Rtcp发送线程
        if (null == threadAudioRtcpTransfer) {
            threadAudioRtcpTransfer = new Thread(new Runnable() {
                public void run() {
                    sendBCPacket(true, false);
                }
            }, "thread-audioRtcpSender");
        }
        threadAudioRtcpTransfer.start();

        // 创建视频Rtp发送线程
        if (null == threadVideoRtpTransfer) {
            threadVideoRtpTransfer = new Thread(new Runnable() {
                public void run() {
                    sendBCPacket(false, true);
                }
            }, "thread-videoRtpSender");
        }
        threadVideoRtpTransfer.start();
        
        // 创建视频Rtcp发送线程
        if (null == threadVideoRtcpTransfer) {
            threadVideoRtcpTransfer = new Thread(new Runnable() {
                public void run() {
                    sendBCPacket(false, false);
                }
            }, "thread-videoRtcpSender");
        }
        threadVideoRtcpTransfer.start();
    }
    
    /**
     * 
     * 结束数据发送线程
     */
    public void stop() {
        MediaLog.i(TAG, "stop");
        
        synchronized(this) {
            // mIsRunning is cleared before the interrupts. An interrupt that lands during the
            // sender's sleep is caught, which clears the flag, so the loop then ends only through
            // mIsRunning.
            mIsRunning = false;
        }

        if (null != threadVideoRtpTransfer) {
            threadVideoRtpTransfer.interrupt();
            // The thread is not joined, so a sender may still finish a send after stop returns.
            // Nulling the field lets the next start create a new thread.
            threadVideoRtpTransfer = null;
        }

        if (null != threadVideoRtcpTransfer) {
            threadVideoRtcpTransfer.interrupt();
            threadVideoRtcpTransfer = null;
        }

        if (null != threadAudioRtpTransfer) {
            threadAudioRtpTransfer.interrupt();
            threadAudioRtpTransfer = null;
        }

        if (null != threadAudioRtcpTransfer) {
            threadAudioRtcpTransfer.interrupt();
            threadAudioRtcpTransfer = null;
        }
    }

    /**
     * 
     * 数据发送线程
     */
    private void sendBCPacket(boolean isAudio, boolean isRtp) {

        String dataType = (isAudio ? "Auido" : "Video") + (isRtp ? "Rtp" : "Rtcp");

        MediaLog.i(TAG, "sendBCPacket:" + dataType);

        // Port and socket are read once here, so calls to the setters after this thread starts are
        // not seen by it.
        int destPort = getDestPort(isAudio, isRtp);

        IMediaSocket sendSocket = getSendSocket(isAudio, isRtp);

        // 执行检查
        if(-1 == destPort) {
            // -1 is the initial value of every port field and means not set. The thread returns
            // without sending, and mIsRunning stays true.
            MediaLog.e(TAG, "sendBCPacket:Dest" + dataType + "Port is null");
            return;
        }
        
        if (null == sendSocket) {
            MediaLog.e(TAG, "sendBCPacket:" + dataType + "SendSocket is null");
            return;
        }

        if (null == mDestIp) {
            MediaLog.e(TAG, "sendBCPacket, mDestIp null");
            return;
        }

        // Sets the nice value to -19, a high scheduling priority, since lower values are more
        // urgent on Linux.
        android.os.Process.setThreadPriority(((-1) * 19));

        DatagramPacket tmpData = null;

        // The loop runs while mIsRunning holds and the thread is not interrupted.
        // Thread.interrupted() also clears the interrupt flag when it reads it.
        long numPackets = 0;
        
        // 循环发送，直到停止或线程被中断
        while (mIsRunning && !Thread.interrupted()) {

            // 检查Socket是否关闭
            if (sendSocket.isClosed()) {
                // A closed socket ends this thread for good; a later start after stop is needed to
                // resume sending.
                MediaLog.e(TAG, "sendBCPacket, " + dataType + "SendSocket closed");
                break;
            }

            // 从队列中取出数据
            tmpData = dequeueData(!isRtp, isAudio);

            // 如果为空的话，就休眠一下
            if (null == tmpData) {
                // Polls an empty queue every 5 ms instead of blocking, so stop is noticed within
                // about one sleep period.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Catching the exception clears the interrupt flag, so the next loop check
                    // does not see the interrupt.
                    MediaLog.e(TAG, "sendBCPacket, Thread.sleep InterruptedException");
                }

                continue;
            }

            // 仅设置目的地址和目的端口
            tmpData.setAddress(mDestIp);
            // Only the address and port are set; the payload and length from the body camera are
            // sent unchanged. The dequeue above passes !isRtp because dequeueData's first argument
            // means RTCP.
            tmpData.setPort(destPort);

            try {
                // 发送数据包
                sendSocket.send(tmpData);
            } catch (IOException e) {
                // A failed send is logged and that packet is dropped; the loop goes on with the
                // next one.
                MediaLog.e(TAG, "sendBCPacket, ERR, sendSocket.send " + e.getMessage());
            }

            // 每发送指定个数的包打印一次log，防止写log写的太过频繁
            if (0 == (numPackets++ % (isRtp ? 250 : 5))) {
                // The check uses the count before the increment, and the log prints it after. RTP
                // therefore logs at packets 1, 251, 501 and so on, and RTCP at 1, 6, 11.
                MediaLog.i(TAG, "sendBCPacket, " + dataType + "already send numPackets: " + numPackets);
            }

            // Resets the counter just before it could wrap to a negative value, which would break
            // the modulo check above.
            if (numPackets > (Long.MAX_VALUE - 1)) {
                MediaLog.i(TAG, "sendBCPacket, " + dataType + "numPackets overflow, modify it.");
                numPackets = 0;
            }
        }

        MediaLog.i(TAG, "sendBCPacket thread end:" + dataType);
    }
    
    /**
     * 
     * 获取目的端口
     */
    private int getDestPort(boolean isAudio, boolean isRtp) {
        // Maps the (isAudio, isRtp) pair to one of the four destination ports set by
        // setAudioDstPorts and setVideoDstPorts.
        int tmpDestPort;
        if (isAudio) {
            tmpDestPort = isRtp ? mDstAudioRtpPort : mDstAudioRtcpPort;
        } else {
            tmpDestPort = isRtp ? mDstVideoRtpPort : mDstVideoRtcpPort;
        }
        return tmpDestPort;
    }

    /**
     * 
     * 获取发送Socket
     */
    private IMediaSocket getSendSocket(boolean isAudio, boolean isRtp) {
        // Same mapping as getDestPort, but to the send sockets set by setAudioSendSockets and
        // setVideoSendSockets.
        IMediaSocket tmpSendSocket;
        if (isAudio) {
            tmpSendSocket = isRtp ? mAudioRtpSendSocket : mAudioRtcpSendSocket;
        } else {
            tmpSendSocket = isRtp ? mVideoRtpSendSocket : mVideoRtcpSendSocket;
        }
        return tmpSendSocket;
    }

    /**
     * 
     * 获取数据列表
     */
    private List<DatagramPacket> getDataList(boolean isAudio, boolean isRtp) {
        List<DatagramPacket> tmpDataList;
        if (isAudio) {
            tmpDataList = isRtp ? mAudioRtpList : mAudioRtcpList;
        } else {
            tmpDataList = isRtp ? mVideoRtpList : mVideoRtcpList;
        }
        return tmpDataList;
    }
    
    /**
     * 
     * 添加数据列表
     */
    private void queueData(DatagramPacket data, boolean isRTP, boolean isAudio) {

        // Each queue has its own lock, so a producer on one stream never waits on another stream's
        // sender. The queues have no size limit.
        if (isAudio) {
            if (isRTP) {
                synchronized (mAudioRtpProcLock) {
                    mAudioRtpList.add(data);
                }
            } else {
                synchronized (mAudioRtcpProcLock) {
                    mAudioRtcpList.add(data);
                }
            }
        } else {
            if (isRTP) {
                synchronized (mVideoRtpProcLock) {
                    mVideoRtpList.add(data);
                }
            } else {
                synchronized (mVideoRtcpProcLock) {
                    mVideoRtcpList.add(data);
                }
            }
        }
    }
    
    /**
     * 
     * 取出数据列表
     */
    private DatagramPacket dequeueData(boolean isRTCP, boolean isAudio) {

        // Takes (isRTCP, isAudio), the reverse sense and order of queueData. It removes and
        // returns the oldest packet, or null when the queue is empty, under the same lock
        // queueData uses for that queue.
        DatagramPacket tmpData = null;

        if (isAudio) {
            if (isRTCP) {
                synchronized (mAudioRtcpProcLock) {
                    if ((null != mAudioRtcpList) && (!mAudioRtcpList.isEmpty())) {
                        tmpData = mAudioRtcpList.get(0);
                        mAudioRtcpList.remove(0);
                    }
                }
            } else {
                synchronized (mAudioRtpProcLock) {
                    if ((null != mAudioRtpList) && (!mAudioRtpList.isEmpty())) {
                        tmpData = mAudioRtpList.get(0);
                        mAudioRtpList.remove(0);
                    }
                }
            }
        } else {
            if (isRTCP) {
                synchronized (mVideoRtcpProcLock) {
                    if ((null != mVideoRtcpList) && (!mVideoRtcpList.isEmpty())) {
                        tmpData = mVideoRtcpList.get(0);
                        mVideoRtcpList.remove(0);
                    }
                }
            } else {
                synchronized (mVideoRtpProcLock) {
                    if ((null != mVideoRtpList) && (!mVideoRtpList.isEmpty())) {
                        tmpData = mVideoRtpList.get(0);
                        mVideoRtpList.remove(0);
                    }
                }
            }
        }

        return tmpData;
    }
}
