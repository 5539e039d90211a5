/*
 * Runs a process-wide manager for one networked camera device. It finds the device by UDP
 * broadcast on its own handler thread, retrying every two seconds, then opens a JSON control
 * session with it. JSON events are turned into MsgType bundles for the AmbaListener, and event 2
 * starts a packet relay and an RTSP session that makes the device send its media to fixed local
 * ports. Before streaming, callers set the destination ip, ports and send sockets, then call
 * setEnable(true) and then startStream. mDiscoverState and mDeviceInfo are written by the
 * discovery task and read, through copies, by the streaming methods.
 */
package lte.trunk.tapp.media.amba;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.MediaUdpSocket;
import lte.trunk.tapp.media.json.JsonClient;
import lte.trunk.tapp.media.rtsp.RtspClient;
import lte.trunk.tapp.media.streaming.video.VideoQuality;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.itf.AmbaListener;

public class AmbaManager {

    private static final String TAG = "AmbaManager";

    /**
     * Holds what discovery found; a null ip with type -1 means no device yet, and prepareStream,
     * startRtsp and initSession all test ip for null.
     */
    public static class AmbaDeviceInfo {
        public String name = null;
        public String ip = null;
        public int type = -1;

        /**
         * Callers work on this copy rather than on mDeviceInfo itself, whose fields the discovery
         * task reassigns one at a time.
         */
        protected AmbaDeviceInfo copy() {
            AmbaDeviceInfo copy = new AmbaDeviceInfo();
            copy.name = name;
            copy.ip = ip;
            copy.type = type;

            return copy;
        }

        @Override
        public String toString() {
            return "type:" + type + ", name:" + name + ", ip:"
                    + Utils.toSafeText(ip);
        }
    }

    /**
     * Discovery broadcasts to this address and port and listens for replies on the receive port;
     * all three are handed to AutoDiscovery in the constructor.
     */
    private static final String AMBA_BROADCAST_DST_IP = "192.168.42.255";
    private static final int AMBA_BROADCAST_DST_PORT = 7877;
    private static final int AMBA_BROADCAST_RCV_PORT = 7877;

    /**
     * Local UDP ports for the device's media: startRtsp asks the device to send here, and
     * initTransfer binds the receive sockets on them for PacketTransfer to read.
     */
    private static final int VIDEO_RTP_TRANSFER_PORT = 21010; // rtp transfer.
    private static final int VIDEO_RTCP_TRANSFER_PORT = 21011; // rtcp transfer.
    private static final int AUDIO_RTP_TRANSFER_PORT = 21080; // rtp transfer.
    private static final int AUDIO_RTCP_TRANSFER_PORT = 21081; // rtcp transfer.

    /**
     * JSON and RTSP endpoints on the device; the server ip is only known after discovery.
     */
    private static final int AMBA_SERVER_JSON_PORT = 7878;
    private static final int AMBA_SERVER_RTSP_PORT = 554;
    private static final String AMBA_SERVER_RTSP_PATH = "/live";

    /**
     * Delay in milliseconds between failed discovery attempts, used by mTryDiscoverTask when
     * tryDiscover returns null.
     */
    private static final int RETRY_DISCOVER_PERIOD = 2 * 1000;

    /**
     * Created under the class lock in getInstance and cleared by release.
     */
    private static AmbaManager _ins = null;

    /**
     * Set by setEnable; the discovery task checks it before and after each attempt, so disabling
     * ends the retry loop.
     */
    private boolean mIsEnable = false;
    private Handler mHandler = null;
    /**
     * Goes from 0 to 1 when a discovery task is posted, from 1 to 2 on success, and back to 0 on
     * disable or on JSON event 20.
     */
    private int mDiscoverState = 0; // 0:stopped, 1:discovering, 2:discovered.

    /**
     * Destination settings come only from the public setters and are copied into each new
     * PacketTransfer; a video port still at -1 makes startRtsp return early.
     */
    private int mDstVideoRtpPort = -1;
    private int mDstVideoRtcpPort = -1;
    private InetAddress mDstIp = null;
    private PacketTransfer mPacketTransfer = null;
    /**
     * Receive sockets bound on the local transfer ports; mTransferSocketLock guards them, and
     * mPacketTransferLock guards mPacketTransfer.
     */
    private IMediaSocket mVideoRtpTransferSocket = null;
    private IMediaSocket mVideoRtcpTransferSocket = null;
    private IMediaSocket mVideoRtpSendSocket = null;
    private IMediaSocket mVideoRtcpSendSocket = null;

    private int mDstAudioRtpPort = -1;
    private int mDstAudioRtcpPort = -1;
    private IMediaSocket mAudioRtpTransferSocket = null;
    private IMediaSocket mAudioRtcpTransferSocket = null;
    private IMediaSocket mAudioRtpSendSocket = null;
    private IMediaSocket mAudioRtcpSendSocket = null;

    /**
     * Passed to the JSON client in prepareStream; stays null unless setSecStreamSize was called.
     */
    private VideoQuality mSecStreamSize = null;
    private AmbaDeviceInfo mDeviceInfo = null;
    private AutoDiscovery mAutoDiscovery = null;
    private JsonClient mJsonClient = null;
    private JsonClient.JsonListener mJsonListener = null;
    private RtspClient mRtspClient = null;
    private AmbaListener mAmbaListener = null;

    /**
     * True from startStream until stopStream; JSON event 6 is forwarded only while it is set.
     */
    private boolean mIsStreaming = false;

    private final Object mTransferSocketLock = new Object();
    private final Object mJsonClientLock = new Object();
    private final Object mRtspClientLock = new Object();
    private final Object mPacketTransferLock = new Object();

    /**
     * Builds the device record, the discovery helper and both clients, then blocks in initHandler
     * until the worker Handler exists, so mHandler is non-null once construction returns.
     */
    private AmbaManager() {
        MediaLog.i(TAG, "AmbaManager()");

        mDeviceInfo = new AmbaDeviceInfo();
        mAutoDiscovery = new AutoDiscovery(AMBA_BROADCAST_DST_IP,
                AMBA_BROADCAST_DST_PORT, AMBA_BROADCAST_RCV_PORT);
        initJsonClient();
        initRtspClient();
        initHandler();

        MediaLog.i(TAG, "AmbaManager().");
    }

    private void initJsonClient() {
        MediaLog.i(TAG, "initJsonClient");

        // Maps each JSON client event code to a MsgType bundle for the AmbaListener; codes with no
        // branch here are dropped silently.
        mJsonListener = new JsonClient.JsonListener() {

            @Override
            public void onJsonUpdate(int what, int extra) {
                MediaLog.i(TAG, "onJsonUpdate, what:" + what + ", extra:"
                        + extra + ", isStreaming:" + mIsStreaming);

                // Starts the packet relay first and then the RTSP session that tells the device to
                // send to the transfer ports.
                if (2 == what) {
                    startTransfer();
                    startRtsp();

                } else if (4 == what) {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 1);
                    notifyListener(msg);

                } else if (5 == what) {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 2);
                    notifyListener(msg);

                } else if (6 == what) {
                    // Event 6 produces the same MsgType 2 as event 5, but only during streaming.
                    if (!mIsStreaming) {
                        MediaLog.i(TAG, "onJsonUpdate, ignore "
                                + "VIDEO_RECORD_COMPLETE while not streaming");

                        return;
                    }
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 2);
                    notifyListener(msg);

                } else if (10 == what) {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 4);
                    notifyListener(msg);

                } else if (11 == what) {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 3);
                    notifyListener(msg);

                } else if (7 == what) {
                    // Events 7 and 8 also pass their extra value under the key Extra.
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 5);
                    msg.putInt("Extra", extra);
                    notifyListener(msg);

                } else if (8 == what) {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 6);
                    msg.putInt("Extra", extra);
                    notifyListener(msg);

                } else if (20 == what) {
                    // Restart discovery if the discovered device is lost.
                    if (2 == mDiscoverState) {
                        // The JSON session is turned off before a new search; a new discovery is
                        // posted only if still enabled, otherwise the state stays 0 until
                        // setEnable(true).
                        mDiscoverState = 0;
                        mJsonClient.setEnable(false);

                        if (mIsEnable) {
                            mDiscoverState = 1;
                            mHandler.post(mTryDiscoverTask);
                        }
                    }
                }
            }
        };

        // No server ip is set here; initSession and prepareStream set it once discovery has found
        // the device.
        mJsonClient = new JsonClient();
        mJsonClient.setSvrPort(AMBA_SERVER_JSON_PORT);
        mJsonClient.setListener(mJsonListener);
    }

    private void initRtspClient() {
        MediaLog.i(TAG, "initRtspClient");

        mRtspClient = new RtspClient();
        mRtspClient.setSvrPort(AMBA_SERVER_RTSP_PORT);
        mRtspClient.setSvrPath(AMBA_SERVER_RTSP_PATH);
    }

    /**
     * Binds the four receive sockets in order; if one constructor throws, the method logs and
     * returns with the sockets bound before it already assigned.
     */
    private void initTransfer() {
        MediaLog.i(TAG, "initTransfer");

        synchronized (mTransferSocketLock) {
            try {
                mVideoRtpTransferSocket = new MediaUdpSocket(VIDEO_RTP_TRANSFER_PORT);
                mVideoRtcpTransferSocket = new MediaUdpSocket(VIDEO_RTCP_TRANSFER_PORT);
                mAudioRtpTransferSocket = new MediaUdpSocket(AUDIO_RTP_TRANSFER_PORT);
                mAudioRtcpTransferSocket = new MediaUdpSocket(AUDIO_RTCP_TRANSFER_PORT);
            } catch (SocketException e) {
                MediaLog.e(TAG, "initTransfer faled SocketException");
                return;
            } catch (IOException exception) {
                MediaLog.e(TAG, "initTransfer, IOException");
                return;
            }
        }
    }

    /**
     * Reached through release(); releases the clients and discovery helper, then the relay and the
     * handler thread, and nulls each reference.
     */
    private void releaseAll() {
        MediaLog.i(TAG, "releaseAll");

        if (null != mJsonClient) {
            mJsonClient.release();
            mJsonClient = null;
        }

        if (null != mRtspClient) {
            mRtspClient.release();
            mRtspClient = null;
        }

        if (null != mAutoDiscovery) {
            mAutoDiscovery.release();
            mAutoDiscovery = null;
        }

        releaseTransfer();
        releaseHandler();
    }

    /**
     * Closes the receive sockets and then stops the relay, each under its own lock; the send
     * sockets and destination settings are kept for the next start.
     */
    private void releaseTransfer() {
        MediaLog.i(TAG, "releaseTransfer");

        synchronized (mTransferSocketLock) {
            if (null != mVideoRtpTransferSocket) {
                mVideoRtpTransferSocket.close();
                mVideoRtpTransferSocket = null;
            }

            if (null != mVideoRtcpTransferSocket) {
                mVideoRtcpTransferSocket.close();
                mVideoRtcpTransferSocket = null;
            }

            if (null != mAudioRtpTransferSocket) {
                mAudioRtpTransferSocket.close();
                mAudioRtpTransferSocket = null;
            }

            if (null != mAudioRtcpTransferSocket) {
                mAudioRtcpTransferSocket.close();
                mAudioRtcpTransferSocket = null;
            }
        }

        synchronized (mPacketTransferLock) {
            if (null != mPacketTransfer) {
                mPacketTransfer.stop();
                mPacketTransfer = null;
            }
        }
    }

    /**
     * The semaphore starts at zero, so the caller waits until onLooperPrepared has created
     * mHandler; without the wait, setEnable could post to a null handler.
     */
    private void initHandler() {
        final Semaphore lock = new Semaphore(0);
        new HandlerThread("thread-ambaMgr") {
            @Override
            protected void onLooperPrepared() {
                // A no-argument Handler binds to the current thread's looper, which here is the
                // new HandlerThread's.
                mHandler = new Handler();
                lock.release();
            }
        }.start();
        lock.acquireUninterruptibly();
    }

    /**
     * Removes queued discovery retries before quitting the looper, so no further attempt runs.
     */
    private void releaseHandler() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mTryDiscoverTask);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    /**
     * Get AmbaManager instance.
     * 
     */
    public static AmbaManager getInstance() {
        // Creation under the class lock means concurrent first callers end up sharing one
        // instance.
        synchronized (AmbaManager.class) {
            if (null == _ins) {
                _ins = new AmbaManager();
            }
        }

        return _ins;
    }

    /**
     * Release AmbaManager instance.
     * 
     */
    public static void release() {
        // After this, the next getInstance builds a new manager with a new handler thread and
        // fresh clients.
        MediaLog.i(TAG, "release");

        if (null != _ins) {
            _ins.releaseAll();
        }

        _ins = null;
    }

    /**
     * Set enable(true) or disable(false).
     * 
     */
    public void setEnable(boolean isEnable) {
        // Enabling posts a discovery task only from state 0, so repeated calls while searching or
        // connected queue nothing more. Disabling resets the state, stops the JSON session and
        // releases the relay, and a running discovery task sees mIsEnable false and stops.
        MediaLog.i(TAG, "setEnable, old:" + mIsEnable + ", new:" + isEnable);

        mIsEnable = isEnable;

        if (mIsEnable) {
            if (0 == mDiscoverState) {
                mDiscoverState = 1;
                mHandler.post(mTryDiscoverTask);
            }

        } else {
            mDiscoverState = 0;
            mJsonClient.setEnable(false);
            releaseTransfer();
        }
    }

    /**
     * Set AmbaListener instance.
     * 
     */
    public void setAmbaListener(AmbaListener listener) {
        if (null == listener) {
            MediaLog.i(TAG, "setAmbaListener null");
        } else {
            MediaLog.i(TAG, "setAmbaListener");
        }
        mAmbaListener = listener;
    }

    /**
     * Set dst ip.
     * 
     */
    public void setDstIp(InetAddress dstIp) {
        // Read by startTransfer when JSON event 2 arrives, so it has to be set before then.
        mDstIp = dstIp;
    }

    /**
     * Set video dst ports.
     * 
     */
    public void setVideoDstPorts(int videoRtpPort, int videoRtcpPort) {
        // startRtsp does nothing while either of these is still -1.
        mDstVideoRtpPort = videoRtpPort;
        mDstVideoRtcpPort = videoRtcpPort;
    }

    /**
     * Set video socket.
     * 
     */
    public void setVideoSendSockets(IMediaSocket videoRtpSocket,
            IMediaSocket videoRtcpSocket) {
        // PacketTransfer sends relayed video through these; releaseTransfer does not close them.
        mVideoRtpSendSocket = videoRtpSocket;
        mVideoRtcpSendSocket = videoRtcpSocket;
    }

    /**
     * Set audio dst ports.
     * 
     */
    public void setAudioDstPorts(int audioRtpPort, int audioRtcpPort) {
        // Unlike the video ports, startRtsp does not check these for -1.
        mDstAudioRtpPort = audioRtpPort;
        mDstAudioRtcpPort = audioRtcpPort;
    }

    /**
     * Set audio socket.
     * 
     */
    public void setAudioSendSockets(IMediaSocket audioRtpSocket,
            IMediaSocket audioRtcpSocket) {
        mAudioRtpSendSocket = audioRtpSocket;
        mAudioRtcpSendSocket = audioRtcpSocket;
    }

    /**
     * Set video second stream size.
     * 
     */
    public void setSecStreamSize(VideoQuality videoSize) {
        mSecStreamSize = videoSize;
    }

    /**
     * Get amba info.
     * 
     */
    public Bundle getAmbaInfo() {
        // Returns null once releaseAll has cleared the JSON client; otherwise the JSON client
        // answers.
        MediaLog.i(TAG, "getAmbaInfo");

        if (null == mJsonClient) {
            MediaLog.i(TAG, "getAmbaInfo, mJsonClient null");

            return null;
        }

        return mJsonClient.getAmbaInfo();
    }

    /**
     * Start stream.
     * 
     */
    public void startStream() {
        MediaLog.i(TAG, "startStream, isStreaming:" + mIsStreaming);

        // The flag is set before preparing, and it stays set even if prepareStream returns early
        // for lack of a device ip; relay and RTSP start later, on JSON event 2.
        mIsStreaming = true;
        prepareStream();
    }

    /**
     * Stop stream.
     * 
     */
    public void stopStream() {
        MediaLog.i(TAG, "stopStream, isStreaming:" + mIsStreaming);

        // Stops the relay, then the RTSP session, then asks the device over JSON to stop
        // streaming.
        mIsStreaming = false;
        stopTransfer();
        stopRtsp();
        mJsonClient.stopStream();
    }

    /**
     * Reset amba.
     * 
     */
    public void resetAmba() {
        MediaLog.i(TAG, "resetAmba");
        mJsonClient.resetAmba();
    }

    /**
     * Works from a copy of the device record; with no discovered ip, nothing is sent to the
     * device.
     */
    private void prepareStream() {
        MediaLog.i(TAG, "prepareStream");

        AmbaDeviceInfo ambaInfo = mDeviceInfo.copy();

        if (null == ambaInfo.ip) {
            MediaLog.i(TAG, "prepareStream, device ip null");

            return;
        }

        mJsonClient.setSvrIp(ambaInfo.ip);
        mJsonClient.setSecStreamSize(mSecStreamSize);
        mJsonClient.prepare();
    }

    /**
     * AutoDiscovery routines.
     * 
     */
    private Runnable mTryDiscoverTask = new Runnable() {

        @Override
        public void run() {
            MediaLog.i(TAG, "mTryDiscoverTask, isEnable:" + mIsEnable);

            if (!mIsEnable) {
                mDiscoverState = 0;
                return;
            }

            AmbaDeviceInfo resDeviceInfo = tryDiscover();

            if (!mIsEnable) {
                mDiscoverState = 0;
                return;
            }

            if (null == resDeviceInfo) {
                // Nothing found, or an IOException: try again after RETRY_DISCOVER_PERIOD (2000
                // ms).
                mHandler.postDelayed(mTryDiscoverTask, RETRY_DISCOVER_PERIOD);

            } else {
                // Updates the fields of the existing record rather than replacing it, so later
                // copies pick up the new values.
                mDeviceInfo.name = resDeviceInfo.name;
                mDeviceInfo.type = resDeviceInfo.type;
                mDeviceInfo.ip = resDeviceInfo.ip;
                mDiscoverState = 2;

                // MsgType 0 announces the device with its type, a "name:ip" label and its
                // resolution lists.
                Bundle msg = new Bundle();
                msg.putInt("MsgType", 0);
                msg.putInt("DeviceType", mDeviceInfo.type);
                msg.putString("DeviceName", mDeviceInfo.name + ":" + mDeviceInfo.ip);
                // Add resolution info into bundle.
                setResolutionInfo(msg, mDeviceInfo.type);
                notifyListener(msg);

                // Binds the local receive sockets and then opens the JSON session to the found ip.
                initTransfer();
                initSession();

            }

        }
    };

    /**
     * Returns whatever discover returns, or null if it throws IOException.
     */
    private AmbaDeviceInfo tryDiscover() {
        MediaLog.i(TAG, "tryDiscover");

        AmbaDeviceInfo resDeviceInfo = null;

        try {
            resDeviceInfo = mAutoDiscovery.discover();

        } catch (IOException e) {
            MediaLog.e(TAG, "tryDiscover IOException");

            return resDeviceInfo;
        }

        MediaLog.i(TAG, "tryDiscover, found:" + resDeviceInfo);
        return resDeviceInfo;
    }

    /**
     * Reads the listener once into a local so that a concurrent setAmbaListener(null) cannot null
     * it between the check and the call; a RemoteException from onMsg is logged and dropped.
     */
    private void notifyListener(Bundle msg) {
        AmbaListener listener = mAmbaListener;

        if (null == listener) {
            MediaLog.i(TAG, "notifyListener, listener null");

            return;
        }

        try {
            listener.onMsg(msg);

        } catch (RemoteException e) {
            MediaLog.e(TAG, "notifyListener RemoteException");
        }
    }

    /**
     * Takes the receive sockets under their lock, then under the relay lock replaces any running
     * PacketTransfer with one built from the current settings, so a repeated event 2 leaves only
     * one relay running.
     */
    private void startTransfer() {
        MediaLog.i(TAG, "startTransfer");

        IMediaSocket tmpSocketVideoRtp = null;
        IMediaSocket tmpSocketVideoRtCp = null;
        IMediaSocket tmpSocketAudioRtp = null;
        IMediaSocket tmpSocketAudioRtcp = null;

        synchronized (mTransferSocketLock) {
            tmpSocketVideoRtp = mVideoRtpTransferSocket;
            tmpSocketVideoRtCp = mVideoRtcpTransferSocket;
            tmpSocketAudioRtp = mAudioRtpTransferSocket;
            tmpSocketAudioRtcp = mAudioRtcpTransferSocket;
        }

        synchronized (mPacketTransferLock) {
            if (null != mPacketTransfer) {
                MediaLog.i(TAG, "startTransfer, mPacketTransfer not null");

                mPacketTransfer.stop();
                mPacketTransfer = null;
            }

            mPacketTransfer = new PacketTransfer();
            mPacketTransfer.setDstIp(mDstIp);
            mPacketTransfer.setDstVideoPorts(mDstVideoRtpPort,
                    mDstVideoRtcpPort);
            mPacketTransfer.setVideoRcvSockets(tmpSocketVideoRtp,
                    tmpSocketVideoRtCp);
            mPacketTransfer.setVideoSendSockets(mVideoRtpSendSocket,
                    mVideoRtcpSendSocket);

            mPacketTransfer.setDstAudioPorts(mDstAudioRtpPort,
                    mDstAudioRtcpPort);
            mPacketTransfer.setAudioRcvSockets(tmpSocketAudioRtp,
                    tmpSocketAudioRtcp);
            mPacketTransfer.setAudioSendSockets(mAudioRtpSendSocket,
                    mAudioRtcpSendSocket);
            mPacketTransfer.start();
        }
    }

    private void stopTransfer() {
        MediaLog.i(TAG, "stopTransfer");

        // Also reached from stopStream when no event 2 has started a relay.
        if (null == mPacketTransfer) {
            MediaLog.i(TAG, "stopTransfer, mPacketTransfer already null");

            return;
        }

        mPacketTransfer.stop();
        mPacketTransfer = null;
    }

    private void startRtsp() {
        MediaLog.i(TAG, "startRtsp");

        // Needs both a discovered device ip and the video destination ports; otherwise no RTSP
        // session is started.
        AmbaDeviceInfo ambaInfo = mDeviceInfo.copy();

        if (null == ambaInfo.ip) {
            MediaLog.i(TAG, "startRtsp, device ip null");

            return;
        }

        if (-1 == mDstVideoRtpPort || -1 == mDstVideoRtcpPort) {
            MediaLog.i(TAG, "startRtsp, port null");

            return;
        }

        mRtspClient.setSvrIp(ambaInfo.ip);
        // The device is pointed at the local transfer ports rather than at mDstIp; PacketTransfer
        // forwards from those ports to the destination.
        mRtspClient.setDstVideoPorts(VIDEO_RTP_TRANSFER_PORT,
                VIDEO_RTCP_TRANSFER_PORT);
        mRtspClient.setDstAudioPorts(AUDIO_RTP_TRANSFER_PORT,
                AUDIO_RTCP_TRANSFER_PORT);
        mRtspClient.startStream();
    }

    private void stopRtsp() {
        MediaLog.i(TAG, "stopRtsp");

        mRtspClient.stopStream();
    }

    /**
     * Gives the JSON client the device type and ip and enables it; the ip is passed on even when
     * the log reports it as null.
     */
    private void initSession() {
        MediaLog.i(TAG, "initSession");

        AmbaDeviceInfo ambaInfo = mDeviceInfo.copy();
        if (null == ambaInfo.ip) {
            MediaLog.i(TAG, "initSession, device ip null");
        }
        mJsonClient.setDeviceType(ambaInfo.type);
        mJsonClient.setSvrIp(ambaInfo.ip);
        mJsonClient.setEnable(true);
    }

    /**
     * Type -1 sets both keys to null. Types 0 and 1 put fixed resolution lists whose default is
     * one of the list entries (640x352 for type 0, 704x480 for type 1). Any other type adds
     * neither key.
     */
    private void setResolutionInfo(Bundle msg, int type) {
        if (-1 == type) {
            msg.putParcelableArrayList("SupportedResolutions", null);
            msg.putString("DefaultResolution", null);
        } else if (type == 0) {
            ArrayList<String> supportedResolutions = new ArrayList<String>(2);
            supportedResolutions.add(String.valueOf(new Format("D1", 432, 240)));
            supportedResolutions.add(String.valueOf(new Format("D1", 640, 352)));
            msg.putStringArrayList("SupportedResolutions", supportedResolutions);

            String defResolution = String.valueOf(new Format("D1", 640, 352));
            msg.putString("DefaultResolution", defResolution);
        } else if (1 == type) {
            ArrayList<String> supportedResolutions = new ArrayList<String>(3);
            supportedResolutions.add(String.valueOf(new Format("CIF", 352, 240)));
            supportedResolutions.add(String.valueOf(new Format("D1", 704, 480)));
            supportedResolutions.add(String.valueOf(new Format("720P", 1280, 720)));
            msg.putStringArrayList("SupportedResolutions", supportedResolutions);

            String defResolution = String.valueOf(new Format("D1", 704, 480));
            msg.putString("DefaultResolution", defResolution);
        }
    }
}
