/*
 * Bridges the trunking call-control API to a native daemon over a stream socket: each public
 * request method packs its parameters into an LTERILRequest parcel and hands it to send(), which
 * posts it to the RILSender handler thread. The sender records the request in requestsList, then
 * writes a 4-byte big-endian length header and the marshalled parcel. The RILReceiver thread
 * connects, reads length-prefixed frames and passes each one to processResponse. Solicited replies
 * are matched to their request by serial. Unsolicited events are parsed and fanned out to
 * registrant lists. A partial wake lock stays held while the pending and waiting counters are
 * non-zero or until a 60 s timeout, and a dropped connection fails every waiting request and
 * triggers a reconnect.
 */
package lte.trunk.ecomm.frmlib.atcomponent.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.video.utils.ObjectUtil;
import lte.trunk.ecomm.frmlib.atcomponent.AbstractBtruncRil;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncGroupInfo;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.atcomponent.convert.AmrParaConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.CallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.H26XParameterConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.NetworkCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.PrivateCallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.PrivateNetCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportAudioCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportVideoCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.UECapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.utils.BtruncUtils;
import lte.trunk.ecomm.frmlib.atcomponent.utils.TypeConvertUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.BtruncFloorRequestInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallClosedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallAlertInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallMediaChangeInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessBaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ShortMsgInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Registrant lists, setRilVersion, requestToString, the RIL_DUMMY_TEST flag and the
 * delayed-message helpers used here are not declared in this class and come from AbstractBtruncRil
 * or its ancestors.
 */
public class BtruncRilSocket extends AbstractBtruncRil{
    final private static String TAG = "BtruncRilSocket";
    /**
     * Name of the local socket in the reserved namespace that the receiver connects to when
     * isUseDummyRil is false.
     */
    final private static String LTE_SOCKET = "btruncrild";
    /**
     * Selects the connection target in the receiver: when true it connects to "lterild_test" in
     * the default namespace instead of LTE_SOCKET in the reserved one.
     */
    private static boolean isUseDummyRil = false;
    /**
     * Set from BtruncUtils.getNameSpace() in the constructor; send() refuses every request while
     * it equals 2.
     */
    private static int nameSpace = 0;
    /**
     * When true, the receiver sends the init request right after each connect and honours
     * mRilProxyRebootFlag to drop and re-open the connection.
     */
    private static boolean isContainer = false;
    /**
     * Set by unsolicited code 1030 while a local socket is open; the receiver checks and clears it
     * after each frame and, in container mode, breaks out to reconnect.
     */
    private static boolean mRilProxyRebootFlag = false;
    /**
     * Becomes true once the last fragment of a multi-frame group list (code 1408) has been
     * assembled; the dispatcher notifies only then, and the next fragment resets the list.
     */
    private boolean mIsBCGIUAssembledCompleted = false;
    /**
     * Same completion flag for the scan-group list fragments of code 1413.
     */
    private boolean mIsBGSUAssembledCompleted = false;
    /**
     * Working list that collects group entries across 1408 fragments; the parser returns a clone
     * of it when complete and the dispatcher then clears it.
     */
    private ArrayList<BtruncGroupInfo> mBCGIUGrpList = new ArrayList<BtruncGroupInfo>();
    /**
     * Working list of scan-group numbers collected across 1413 fragments, cloned on completion and
     * cleared after notification.
     */
    private ArrayList<String> mBGSUGrpList = new ArrayList<String>();
    /**
     * Handler bound to the sender thread's looper; every socket write and every wake-lock timeout
     * runs on it, so writes are serialised.
     */
    private RILSender mSender;
    /**
     * Connected local socket in normal mode; set by the receiver and set back to null on
     * disconnect, which makes send() reject new requests.
     */
    private LocalSocket mSocket;
    /**
     * Socket obtained by reflection in channel (CA) mode; the same null-on-disconnect rule
     * applies.
     */
    private Socket mCASocket;
    /**
     * Requests already handed to the sender and waiting for a solicited reply, matched by serial.
     * All access is synchronized on the list itself because the sender and receiver threads both
     * touch it.
     */
    private final ArrayList<LTERILRequest> requestsList = new ArrayList<LTERILRequest>();
    private static final int EVENT_SEND = 1;
    private static final int EVENT_WAKE_LOCK_TIMEOUT = 2;
    /**
     * Read once in the constructor; chooses between mCASocket and mSocket in every I/O helper and
     * decides how the receiver connects.
     */
    private boolean mIsCAMode;
    /**
     * Partial wake lock that is not reference counted, so a single release() frees it however many
     * times acquire() ran.
     */
    private final PowerManager.WakeLock wakeLock;
    /**
     * Delay in milliseconds for the EVENT_WAKE_LOCK_TIMEOUT message; it is re-armed on every send.
     */
    private int mWakeLockTimeout;
    /**
     * Number of requests posted to the sender but not yet taken off its queue. It is raised in
     * acquireWakeLock and lowered once per EVENT_SEND.
     */
    private int requestMessagesPending;
    /**
     * Number of requests sitting in requestsList. It is raised when the sender adds one, lowered
     * by findAndRemoveRequestFromList, and zeroed by clearRequestsList or the timeout.
     */
    private int requestMessagesWaiting;
    
    /**
     * The first int of every incoming parcel is compared against these two values to route it; any
     * other value is ignored apart from the wake-lock check.
     */
    private static final int RESPONSE_SOLICITED = 0;
    private static final int RESPONSE_UNSOLICITED = 1;
    
    /**
     * Upper bound for outgoing marshalled parcels and the size of the receiver's frame buffer, so
     * larger incoming frames are rejected as invalid.
     */
    private static final int RIL_MAX_COMMAND_BYTES = 8 * 1024;

    private static final int SOCKET_OPEN_RETRY_MILLIS_RADIOCHANGING = 3 * 1000;
    /**
     * Pause between failed connect attempts in getSocket.
     */
    private static final int SOCKET_OPEN_RETRY_MILLIS = 4 * 1000;

    @SuppressLint("InvalidWakeLockTag")
    public BtruncRilSocket(Context context) {
        super(context);
        
        nameSpace = BtruncUtils.getNameSpace();
        isContainer = BtruncUtils.isContainer();
        MyLog.i(TAG, "BtruncRilSocket new, vp = "+nameSpace +", isContainer = "+isContainer);
        mIsCAMode = PlatformOperator.isChannelMode();
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without this, every acquire would need a matching release; the counters here decide when
        // one release is enough.
        wakeLock.setReferenceCounted(false);
        mWakeLockTimeout = 60000;
        requestMessagesPending = 0;
        requestMessagesWaiting = 0;
        
        // The sender looper must exist before any request can be posted, and the receiver can post
        // one as soon as it connects.
        HandlerThread mSenderThread = new HandlerThread("ptt sender");
        mSenderThread.start();
        Looper looper = mSenderThread.getLooper();
        mSender = new RILSender(looper);
        
        // Started last because in container mode its first connect calls initMessage, which goes
        // through send() and needs mSender already assigned.
        RILReceiver mReceiver = new RILReceiver();
        Thread mReceiverThread = new Thread(mReceiver, "ptt receiver");
        mReceiverThread.start();
    }
    
    /**
     * Handler running on the "ptt sender" thread. EVENT_SEND writes one request to the socket, and
     * EVENT_WAKE_LOCK_TIMEOUT forcibly drops the wake lock and resets the counters; run() is
     * empty.
     */
    class RILSender extends Handler implements Runnable {
        /**
         * Reusable 4-byte length header; touched only on the sender thread, so sharing it between
         * messages is fine.
         */
        byte[] mDataLenght = new byte[4];

        public RILSender(Looper looper) {
            super(looper);
        }

        @Override
        public void run() {
        }

        @Override
        public void handleMessage(Message msg) {
            // For EVENT_WAKE_LOCK_TIMEOUT the message carries no object, so rr starts as null
            // there and is reused only as a loop variable when logging.
            LTERILRequest rr = (LTERILRequest) (msg.obj);
            switch (msg.what) {
                case EVENT_SEND:
                    // Records whether requestMessagesPending has already been lowered for this
                    // message. It stops the fall-through at the end from lowering it twice, and it
                    // tells the catch blocks whether rr may already have been answered.
                    boolean alreadySubtracted = false;
                    try {
                        // The connection can drop between send() and this handler running, so the
                        // request is failed here with error 1 instead of being written.
                        if (mSocket == null&&mCASocket == null) {
                            rr.onError(1, null);
                            rr.release();
                            if (requestMessagesPending > 0)
                                requestMessagesPending--;
                            alreadySubtracted = true;
                            MyLog.i(TAG, "send fail :s == null");
                            return;
                        }
                        // The request is listed before writing so that a reply arriving on the
                        // receiver thread right after the write can always find it by serial.
                        synchronized (requestsList) {
                            requestsList.add(rr);
                            requestMessagesWaiting++;
                        }
                        if (requestMessagesPending > 0)
                            requestMessagesPending--;
                        alreadySubtracted = true;

                        byte[] data;
                        
                        // The parcel is marshalled once, then recycled and nulled, so rr keeps no
                        // parcel after this point and cannot be re-sent.
                        data = rr.mParcel.marshall();
                        rr.mParcel.recycle();
                        rr.mParcel = null;

                        // The RuntimeException is caught below and reported to the caller as error
                        // 2 after the request is removed from the list.
                        if (data.length > RIL_MAX_COMMAND_BYTES) {
                            throw new RuntimeException("Parcel larger than max bytes allowed! "
                                                                          + data.length);
                        }
                        
                        // parcel length in big endian
                        mDataLenght[0] = mDataLenght[1] = 0x00;
                        // Only the low 16 bits carry the length, because the size is capped at
                        // 8192 above. For example, 300 bytes gives the header 00 00 01 2C, and
                        // readRilMessage decodes the same four bytes back to 300.
                        mDataLenght[2] = (byte)((data.length >> 8) & 0xff);
                        mDataLenght[3] = (byte)((data.length) & 0xff);

                        // The header and the body go out as two separate writes on the same
                        // stream, in that order.
                        writeBySocket(mDataLenght, data);
                    } catch (IOException ex) {
                        MyLog.e(TAG, "IOException", ex);
                        // If the request is still in the list it was not answered, so it is failed
                        // and released here. If it is missing and the pending count was already
                        // lowered, the receiver has consumed it, so no second callback is made.
                        LTERILRequest req = findAndRemoveRequestFromList(rr.mSerial);
						if (req != null || !alreadySubtracted) {
							rr.onError(1, null);
							rr.release();
						}
                    } catch (RuntimeException exc) {
                        MyLog.e(TAG, "Uncaught exception ", exc);
                        // Same rule as the IOException path, except that the caller sees error 2.
                        LTERILRequest req = findAndRemoveRequestFromList(rr.mSerial);
						if (req != null || !alreadySubtracted) {
							rr.onError(2, null);
							rr.release();
						}
                    } finally {
                        // Note: We are "Done" only if there are no outstanding
                        // requests or replies. Thus this code path will only release
                        // the wake lock on errors.
                        releaseWakeLockIfDone();
                    }

                    // This branch is reached only when an exception fired before either decrement
                    // above, so the queued request is still subtracted exactly once.
                    if (!alreadySubtracted && requestMessagesPending > 0) {
                        requestMessagesPending--;
                    }

                    break;

                // Runs mWakeLockTimeout ms after the most recent send unless releaseWakeLockIfDone
                // removed it first.
                case EVENT_WAKE_LOCK_TIMEOUT:
                    // Haven't heard back from the last request. Assume we're
                    // not getting a response and release the wake lock.
                    synchronized (wakeLock) {
                        if (wakeLock.isHeld()) {
                            // Zeroing the waiting count lets the lock go even though requests
                            // remain listed; those requests stay in requestsList and can still be
                            // matched if their replies come later.
                            if (requestMessagesWaiting != 0) {
                                MyLog.i(TAG, "NOTE: mReqWaiting is NOT 0 but"
                                        + requestMessagesWaiting + " at TIMEOUT, reset!" + " There still msg waitng for response");

                                requestMessagesWaiting = 0;
                                // print log when timer timeout
                                synchronized (requestsList) {
                                    int count = requestsList.size();

                                    MyLog.i(TAG,"WAKE_LOCK_TIMEOUT  mRequestList="
                                                    +count);

                                    for (int i = 0;i < count;i++) {
                                        rr = requestsList.get(i);

                                        MyLog.i(TAG,
                                                i + ": [" + rr.mSerial + "] " +
                                                          requestToString(rr.mRequest));
                                    }
                                }
                            }
                            // Pending is also forced to 0 so that later releaseWakeLockIfDone
                            // calls are not blocked by a stale count.
                            if (requestMessagesPending != 0) {
                                MyLog.e(TAG, "ERROR: mReqPending is NOT 0 but"
                                        + requestMessagesPending + " at TIMEOUT, reset!");
                                requestMessagesPending = 0;
                            }
                            wakeLock.release();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Body of the "ptt receiver" thread. It connects, reads frames until end of stream, an error
     * or a proxy-reboot break, then tears the connection down and loops to reconnect.
     */
    class RILReceiver implements Runnable {
        byte[] buffer;

        RILReceiver() {
            // One buffer of RIL_MAX_COMMAND_BYTES is reused for every frame. readRilMessage
            // overwrites it each time, and the frame is copied into a Parcel before the next read.
            buffer = new byte[RIL_MAX_COMMAND_BYTES];
        }

        /**
         * Blocks until a connection succeeds and never returns null. Each failed attempt closes
         * the half-made socket, logs according to the retry count, and sleeps
         * SOCKET_OPEN_RETRY_MILLIS.
         */
        private LocalSocket getSocket(String socket_name) {
            int retryCount = 0;
            LocalSocket mSocketTmp = null;
            for (;;) {
                try {
                    try {
                        // The production socket is looked up in the reserved namespace; the test
                        // socket uses the default namespace of LocalSocketAddress.
                        if (!isUseDummyRil) {
                            mSocketTmp = new LocalSocket();
                            LocalSocketAddress address = new LocalSocketAddress(
                                            socket_name,
                                            LocalSocketAddress.Namespace.RESERVED);
                            mSocketTmp.connect(address);
                        } else {
                            mSocketTmp = new LocalSocket();
                            mSocketTmp.connect(new LocalSocketAddress(
                                                          socket_name));
                        }
                        return mSocketTmp;
                    } catch (IOException ex) {
                        // A close failure here escapes to the outer catch, is logged, and the loop
                        // still goes on to retry.
                        if (mSocketTmp != null) {
                            mSocketTmp.close();
                        }
                    }
                } catch (IOException e) {
                    MyLog.e(TAG, "localsocket getsocket error!", e);
                }

                // Attempts 1 to 7 log at info level, attempt 8 logs a single error, and later
                // attempts stay silent while the loop keeps trying.
                if (retryCount == 8) {
                    MyLog.e(
                            TAG,
                            "Couldn't find '" + socket_name + "' socket after " + retryCount
                                    + " times, continuing to retry silently");
                            
                } else if (retryCount > 0 && retryCount < 8) {
                    MyLog.i(TAG,
                            "Couldn't find '" + socket_name + "' socket; retrying after timeout");
                }

                retryCount++;

                // Interruption is swallowed, so interrupting this thread does not stop the
                // retries.
                try {
                    Thread.sleep(SOCKET_OPEN_RETRY_MILLIS);
                } catch (InterruptedException er) {
                    // keep retrying
                }
            }
        }

        @Override
        public void run() {
            // Serves as the label in the log lines below, and outside CA mode it is also the name
            // passed to getSocket.
            String rilSocket = "";
            int length = 0;
            
            if (!isUseDummyRil){
                rilSocket = LTE_SOCKET;
            } else {
                rilSocket = "lterild_test";
            }
            
            try {
                for (;;) {

                    // In CA mode the socket comes from a class loaded by name, instantiated with
                    // its no-arg constructor, whose getSocket() result is cast to Socket. Any
                    // reflection failure escapes to the outermost catch and ends this thread.
                    if (mIsCAMode) {
                        Class<?> ThreadClazz = Class
                                        .forName("lte.trunk.ecomm.socket.CMSocket");
                        Object ThreadObj = ThreadClazz.newInstance();
                        Method method = ThreadClazz
                                        .getMethod("getSocket");
                        mCASocket = (Socket) method
                                        .invoke(ThreadObj);
                    } else {

                        mSocket = getSocket(rilSocket);

                        MyLog.i(TAG, "Connected to '" + rilSocket + "' socket");
                        // In container mode the init request (code 139) is sent on every fresh
                        // connection, with no reply message.
                        if (isContainer) {
                            initMessage(null);
                        }
                    }
                    try {
                        InputStream is = getSocketInputStream();

                        for (;;) {
                            Parcel p;

                            // A return of -1 means end of stream, either while reading the header
                            // or the body; a bad length throws IOException instead.
                            length = readRilMessage(is, buffer);

                            if (length < 0) {
                                // End-of-stream reached
                                MyLog.e(TAG, "waiting");
                                break;
                            }

                            // unmarshall leaves the data position at the end, so it is reset to 0
                            // before the type field is read.
                            p = Parcel.obtain();
                            p.unmarshall(buffer, 0, length);
                            p.setDataPosition(0);

                            processResponse(p);
                            p.recycle();
                            // Breaking here abandons the current stream and falls through to the
                            // disconnect cleanup, which closes the socket and reconnects.
                            if (isContainer && mRilProxyRebootFlag) {
                                mRilProxyRebootFlag = false;
                                MyLog.i(TAG, "Container: proxy restart btruncrilj receiver break!");
                                break;
                            }
                        }
                    } catch (java.io.IOException ex) {
                        MyLog.e(TAG, "'" + rilSocket + "' socket closed", ex);
                    } catch (Throwable tr) {
                        MyLog.e(TAG, "Uncaught exception read length=" + length +
                                                            "Exception:", tr);
                    }

                    // Disconnected from socket
                    MyLog.i(TAG, "Disconnected from '" + rilSocket + "' socket, rilVersion will set -1");
                    try {
                        // closeSocket picks the socket by mode; an IOException from closing is
                        // only logged.
                        closeSocket();
                    } catch (java.io.IOException ex) {
                        MyLog.e(TAG, "caught IOException", ex);
                    }

                    // -1 is the version value used here to mark that the daemon is no longer
                    // connected; a later unsolicited 1420 sets the real version.
                    setRilVersion(-1);

                    // With both sockets null, send() and the sender reject new requests at once
                    // with error 1 until the next connect.
                    mSocket = null;
                    mCASocket = null;
                    // Serials restart because old serials cannot be matched on a new connection.
                    LTERILRequest.resetSerial();
                    try {
                        // Every request still waiting for a reply gets error 1 and is released;
                        // logging is off for this path.
                        clearRequestsList(1, false);
                    } catch (Throwable tr) {
                        MyLog.e(TAG,
                                  "clearRequestsList, Uncaught exception", tr);
                    }
                }
            } catch (Throwable tr) {
                MyLog.e(TAG, "Uncaught exception", tr);
                setRilVersion(-1);
            }
        }
    }

    /**
     * Rejects the request with error 1 while nameSpace is 2 or no socket is open. Otherwise it
     * takes the wake lock, which raises the pending count, and posts EVENT_SEND to the sender
     * thread.
     */
    private void send(LTERILRequest rr) {
        
        if(nameSpace == 2){
            rr.onError(1, null);
            rr.release();
            MyLog.i(TAG, "send fail :vp = 2, skip sending command!");
            return;
        }
        
        if (mSocket == null&&mCASocket == null) {
            rr.onError(1, null);
            rr.release();
            MyLog.i(TAG, "send fail :mSocket == null");
            return;
        }
        // acquireWakeLock runs before sendToTarget so that the pending count is raised before the
        // sender can lower it.
        Message msg = mSender.obtainMessage(EVENT_SEND, rr);
        acquireWakeLock();
        msg.sendToTarget();
    }

    /**
     * Each call takes the lock, counts one more pending request, and replaces any scheduled
     * timeout with a fresh one. The timeout therefore measures from the latest send, not the
     * first.
     */
    private void acquireWakeLock() {
        synchronized (wakeLock) {
            wakeLock.acquire();
            requestMessagesPending++;
            // Removing the old timeout first keeps at most one EVENT_WAKE_LOCK_TIMEOUT queued.
            mSender.removeMessages(EVENT_WAKE_LOCK_TIMEOUT);
            Message msg = mSender
                            .obtainMessage(EVENT_WAKE_LOCK_TIMEOUT);
            mSender.sendMessageDelayed(msg, mWakeLockTimeout);
        }
    }

    /**
     * Called after each sender attempt and after each processed response. It releases the lock and
     * cancels the timeout only when nothing is queued and no reply is awaited.
     */
    private void releaseWakeLockIfDone() {
        synchronized (wakeLock) {
            if (wakeLock.isHeld()
                            && (requestMessagesPending == 0) && (requestMessagesWaiting == 0)) {
                mSender.removeMessages(EVENT_WAKE_LOCK_TIMEOUT);
                wakeLock.release();
            }
        }
    }

    /**
     * Uses the same mode flag as the connect logic, so the socket for the active mode must have
     * been set before this is called.
     */
    private InputStream getSocketInputStream() throws IOException {
        if(mIsCAMode){
            return mCASocket.getInputStream();
        }else{
            return mSocket.getInputStream();
        }
    }
    /*format:first byte is 0x00,second byte is 0x00,the thrid byte is data.length >> 8 & 0xFF
     *the fouth byte is data.length & 0xFF,then the next is data
     */
    private void writeBySocket(byte[] dataLength, byte[] data)
            throws IOException {
        if(dataLength == null || data == null){
            MyLog.i(TAG, "writeBySocket dataLength or data is null");
            return;
        }
        if(mIsCAMode){
            MyLog.i(TAG, "write mDataLenght to jisheng leng"+"---" +dataLength);
            MyLog.i(TAG, "write mDataLenght to jisheng mDataLenght"+"---" +Arrays.toString(data));
            mCASocket.getOutputStream().write(dataLength);
            mCASocket.getOutputStream().write(data);
        }else{
            MyLog.i(TAG,
                    "writeBySocket dataLength length: " + dataLength.length + ", data length: " + data.length);
            mSocket.getOutputStream().write(dataLength);
            mSocket.getOutputStream().write(data);
        }
    }

    /**
     * Closes the socket chosen by mIsCAMode; the receiver nulls both fields right after.
     */
    private void closeSocket() throws IOException {
        if (mIsCAMode) {
            mCASocket.close();
        } else {
            mSocket.close();
        }
    }

    /**
     * Linear search by serial that removes the first match and lowers the waiting count, never
     * below 0. It returns null when the serial is absent, for example after a disconnect cleared
     * the list or when a reply is a duplicate.
     */
    private LTERILRequest findAndRemoveRequestFromList(int serial) {
        synchronized (requestsList) {
            for (int i = 0, s=requestsList.size() ; i < s ; i++) {
                LTERILRequest rr = requestsList.get(i);

                if (rr.mSerial == serial) {
                    requestsList.remove(i);
                    if (requestMessagesWaiting > 0)
                        requestMessagesWaiting--;
                    return rr;
                }
            }
        }
        return null;
    }

    /**
     * @param pError call onError() for each pending request with
     *            this error
     * @param pLoggable if true: log all cleared requests
     */
    private void clearRequestsList(int pError, boolean pLoggable) {

        // After failing and releasing every listed request, the list is emptied and the waiting
        // count zeroed; the pending count is left untouched.
        synchronized (requestsList) {
            int count = requestsList.size();
            if (pLoggable) {
                MyLog.i(TAG,
                        "WAKE_LOCK_TIMEOUT" + "  mReqPending="
                                + requestMessagesPending + " mRequestList=" + count);
            }
            for (int i = 0; i < count; i++) {
                LTERILRequest rr = requestsList.get(i);
                if (rr != null) {
                    if (pLoggable) {
                        MyLog.i(TAG, i + ": [" + rr.mSerial + "] "
                                + requestToString(rr.mRequest));
                    }
                    rr.onError(pError, null);
                    rr.release();
                }
            }
            requestsList.clear();
            requestMessagesWaiting = 0;
        }
    }
    
    /**
     * Reads exactly four header bytes, then exactly messageLength body bytes, into the same
     * buffer, looping because read() may return fewer bytes than asked. It returns the body
     * length, or -1 on end of stream at any point.
     */
    private static int readRilMessage(InputStream inputStream, byte[] buffer)
            throws IOException {
        int countRead;
        int offset;
        int remaining;
        int messageLength;
        // First, read in the length of the message
        offset = 0;
        remaining = 4;
        do {
            countRead = inputStream.read(buffer, offset, remaining);

            if (countRead < 0) {
                MyLog.e(TAG, "Hit EOS reading message length");
                return -1;
            }

            offset += countRead;
            remaining -= countRead;
        } while (remaining > 0);

        // Big-endian decode: header bytes 00 00 01 2C give 0x12C = 300, which matches the header
        // the sender builds.
        messageLength = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16)
                | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
        // A set top bit makes the length negative, and anything above the 8192-byte buffer cannot
        // fit; both raise IOException, which the receiver treats as a dropped connection.
        if (messageLength < 0 || messageLength > buffer.length) {
            MyLog.e(TAG, "Invalid message length: " + messageLength);
            throw new IOException("Invalid message length: " + messageLength);
        }
        // Then, re-use the buffer and read in the message itself
        offset = 0;
        remaining = messageLength;
        do {
            countRead = inputStream.read(buffer, offset, remaining);
            if (countRead < 0) {
                MyLog.e(TAG, "Hit EOS reading message.  messageLength="
                                + messageLength + " remaining=" + remaining);
                return -1;
            }
            offset += countRead;
            remaining -= countRead;
        } while (remaining > 0);
        return messageLength;
    }

    /**
     * The first int selects solicited or unsolicited handling; other values are skipped. The
     * wake-lock check runs after every frame, since a solicited reply may have emptied the waiting
     * list.
     */
    private void processResponse(Parcel p) {
        int type;

        type = p.readInt();
        if (type == RESPONSE_UNSOLICITED) {
            processUnsolicited(p);
        } else if (type == RESPONSE_SOLICITED) {
            processSolicited(p);
        }

        releaseWakeLockIfDone();
    }

    /**
     * Expects the layout serial, error, then an optional payload. A serial that is not in
     * requestsList is logged and dropped without any callback.
     */
    private void processSolicited(Parcel p) {
        int serial;
        int error;
        Object ret;
        LTERILRequest rr;

        serial = p.readInt();
        error = p.readInt();
        rr = findAndRemoveRequestFromList(serial);
        if (rr == null) {
            MyLog.w(TAG, "Unexpected solicited response! sn: " + serial + " error: "
                    + error);
            return;
        }
        ret = null;

        // The payload is parsed on success, or on failure when bytes remain. If parsing throws,
        // the caller gets the exception in an AsyncResult and the error code is never reported.
        if ((error == 0) || (p.dataAvail() > 0)) {
            // either command succeeds or command fails but with data payload
            try {
                // Maps the request code to a payload parser: 702 returns strings, 711 to 713
                // return int arrays, 724 goes to responseBUECAP, and the others read nothing. A
                // code not listed here throws, which the catch below turns into an exception
                // result.
                switch (rr.mRequest) {
                    case 139:
                        ret = responseVoid(p);
                        break;
                    case 701:
                        ret = responseVoid(p);
                        break;
                    case 702:
                        ret = responseStrings(p);
                        break;
                    case 703:
                        ret = responseVoid(p);
                        break;
                    case 704:
                        ret = responseVoid(p);
                        break;
                    case 705:
                        ret = responseVoid(p);
                        break;
                    case 706:
                        ret = responseVoid(p);
                        break;
                    case 707:
                        ret = responseVoid(p);
                        break;
                    case 708:
                        ret = responseVoid(p);
                        break;
                    case 709:
                        ret = responseVoid(p);
                        break;
                    case 710:
                        ret = responseVoid(p);
                        break;
                    case 711:
                        ret = responseInts(p);
                        break;
                    case 712:
                        ret = responseInts(p);
                        break;
                    case 713:
                        ret = responseInts(p);
                        break;
                    case 714:
                        ret = responseVoid(p);
                        break;
                    case 715:
                        ret = responseVoid(p);
                        break;
                    case 716:
                        ret = responseVoid(p);
                        break;
                    case 717:
                        ret = responseVoid(p);
                        break;
                    case 718:
                        ret = responseVoid(p);
                        break;
                    case 719:
                        ret = responseVoid(p);
                        break;
                    case 720:
                        ret = responseVoid(p);
                        break;
                    case 721:
                        ret = responseVoid(p);
                        break;
                    case 722:
                        ret = responseVoid(p);
                        break;
                    case 723:
                        ret = responseVoid(p);
                        break;
                    case 724:
                        ret = responseBUECAP(p);
                        break;
                    case 725:
                        ret = responseVoid(p);
                        break;
                    case 726:
                        ret = responseVoid(p);
                        break;
                    default:
                        throw new RuntimeException(
                                "Unrecognized solicited response: " + rr.mRequest);
                }
            } catch (Throwable tr) {
                MyLog.w(TAG, rr.serialString() + "< "
                        + requestToString(rr.mRequest)
                        + " exception, possible invalid RIL response", tr);

                // mResult is null when the caller passed no Message, in which case only release()
                // runs.
                if (rr.mResult != null) {
                    AsyncResult.forMessage(rr.mResult, null, tr);
                    rr.mResult.sendToTarget();
                }
                rr.release();
                return;
            }
        }

        // The caller sees error minus 1000: for example 1003 arrives as 3, and ret still carries
        // any payload parsed above.
        if (error != 0) {
            rr.onError(error - 1000, ret);
            rr.release();
            return;
        }

        MyLog.i(TAG, rr.serialString() + "< "
                + requestToString(rr.mRequest));

        // On success the parsed value is attached with AsyncResult.forMessage and the message is
        // delivered to its target handler.
        if (rr.mResult != null) {
            AsyncResult.forMessage(rr.mResult, ret, null);
            rr.mResult.sendToTarget();
        }

        rr.release();
    }

    /**
     * Runs in two phases: parse the payload by event code, then dispatch the result to the
     * matching registrants. A parse failure, including an unknown code, is logged and the event
     * dropped before any dispatch.
     */
    private void processUnsolicited(Parcel p) {
        int response;
        Object ret;

        response = p.readInt();
        MyLog.d(TAG, "processUnsolicited reponse is " +
                           responseToString(response));
        try {
            // Event code to parser: 1420 and 1404 return int arrays, 1030 carries no payload, 1401
            // a single string, and the others use the dedicated response* parsers below.
            switch (response) {
                case 1420:
                    ret = responseInts(p);
                    break;
                case 1030:
                    ret = responseVoid(p);
                    break;
                case 1418:
                    ret = responseBCREG(p);
                    break;
                case 1413:
                    ret = responseParamBGSU(p);
                    break;
                case 1412:
                    ret = responseParamBCMOD(p);
                    break;
                case 1411:
                    ret = responseParamBCTCC(p);
                    break;
                case 1410:
                    ret = responseParamBCTOCP(p);
                    break;
                case 1409:
                    ret = responseParamBCTICN(p);
                    break;
                case 1408:
                    ret = responseParamBCGIU(p);
                    break;
                case 1401:
                    ret = responseString(p);
                    break;
                case 1416:
                    ret = responseBCMSG(p);
                    break;
                case 1407:
                    ret = reponseParamBCAPTTG(p);
                    break;
                case 1406:
                    ret = responseBCSIND(p);
                    break;
                case 1415:
                    ret = responseBGCTCR(p);
                    break;
                case 1417:
                    ret = responseBGCTICN(p);
                    break;
                case 1414:
                    ret = responseBCTGR(p);
                    break;
                case 1404:
                    ret = responseInts(p);
                    break;
                case 1403:
                    ret = responseBCTCR(p);
                    break;
                case 1405:
                    ret = responseBVSIND(p);
                    break;
                case 1402:
                    ret = responseBBREAKCALLIND(p);
                    break;
                default:
                    throw new RuntimeException("Unrecognized unsol response: " + response);
            }
        } catch (Throwable tr) {
            MyLog.e(TAG,
                    "Exception processing unsol response: "
                            + response + "Exception:", tr);
            return;
        }

        switch (response) {
            // Sets the reboot flag only when a local socket is open. The receiver acts on it only
            // in container mode, by dropping and re-opening the connection.
            case 1030:
                if (mSocket != null) {
                    mRilProxyRebootFlag = true;
                }
                MyLog.d(TAG, "btruncrild_proxy init state!");
                break;
            // The first int of the array becomes the RIL version; an empty array only logs an
            // error.
            case 1420:
                if (ret instanceof int[] && ((int [])ret).length > 0) {
                    int rilVersion = ((int[])ret)[0];
                    MyLog.d(TAG,
                                       "BTRUNC_UNSOL_COMMAND_RIL_CONNECTED, mBtruncRILConnectedRegistrants notify registrant" +
                                       " rilVersion="
                                                                                 + rilVersion);
                    setRilVersion(rilVersion);
                } else {
                    MyLog.e(TAG,
                              "BTRUNC_UNSOL_COMMAND_RIL_CONNECTED, ret is null array");
                }
                break;
            case 1418:
                MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCREG, notify mBtruncRegisterStatusRegistrants");
                mBtruncRegisterStatusRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1413:
                // Registrants hear only about a completed list. ret is then a clone, so clearing
                // the working list afterwards does not change what they received; incomplete
                // fragments are silently held.
                if(mIsBGSUAssembledCompleted) {
                    MyLog.d(TAG,
                            "BTRUNC_UNSOL_COMMAND_BGSU, mBtruncScanGrpListUpdateRegistrants notify registrant");
                    mBtruncScanGrpListUpdateRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                    mBGSUGrpList.clear();
                }
                break;
            case 1412:
                MyLog.d(TAG,
                        "BTRUNC_UNSOL_COMMAND_BCMOD, mCallMediaChangedRegistrants notify registrant");
                mCallMediaChangedRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1411:
                MyLog.d(TAG,
                        "BTRUNC_UNSOL_COMMAND_BCTCC, mCallConnectedRegistrants notify registrant");
                mCallConnectedRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1410:
                // Only statuses 0 and 2 are dispatched; any other status is parsed but reaches no
                // registrant.
                if(ret instanceof PrivateCallProcessBaseInfo) {
                    if(((PrivateCallProcessBaseInfo)ret).getCallStatus() == 0){
                        MyLog.d(TAG,
                                    "BTRUNC_UNSOL_COMMAND_BCTOCP, mCallProceedingRegistrants notify registrant");
                        mCallProceedingRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                    }
                    if(((PrivateCallProcessBaseInfo)ret).getCallStatus() == 2){
                        MyLog.d(TAG,
                                    "BTRUNC_UNSOL_COMMAND_BCTOCP, mCallAlertingRegistrants notify registrant");
                        mCallAlertingRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                    }
                }
                break;
            case 1409:
                MyLog.d(TAG,
                                   "BTRUNC_UNSOL_COMMAND_BCTICN, mCallIncommingRegistrants notify registrant");
                mCallIncommingRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1408:
                // The null check covers the parser's early return when the count field is 0xffff.
                if(mIsBCGIUAssembledCompleted && ret != null){
                    MyLog.d(TAG,"BTRUNC_UNSOL_COMMAND_BCGIU, mBtruncGroupListUpdateRegistrants notify registrant");
                    mBtruncGroupListUpdateRegistrants.notifyRegistrants(new AsyncResult(null, ret,null));
                    mBCGIUGrpList.clear();
                }
                break;
            case 1401:
                MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BSIPTRAN, notify registrant");
                mBtruncSipMsgRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1416:
                MyLog.d(TAG,
                               "BTRUNC_UNSOL_COMMAND_BCMSG, mBtruncShortMsgRegistrants notify registrant");
                mBtruncShortMsgRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1407:
                // Type 10, after conversion by the parser, is re-packed into a PcFloorGrantInfo
                // for the call-floor registrants, and every other type goes to the group
                // floor-grant registrants. The two tests are complementary, so exactly one list is
                // notified.
                if(ret instanceof GrpFloorGrantInfo) {
                    if(((GrpFloorGrantInfo) ret).getCallType() != 10) {
                        MyLog.d(TAG,"BTRUNC_UNSOL_COMMAND_BCAPTTG, mGroupFloorGrantRegistrants notify registrant");
                        mGroupFloorGrantRegistrants.notifyRegistrants(new
                                        AsyncResult(null, ret, null));
                    }
                    if(((GrpFloorGrantInfo) ret).getCallType() == 10) {
                        MyLog.d(TAG,"BTRUNC_UNSOL_COMMAND_BCAPTTG, half duplex mCallFloorGrantRegistrants notify registrant");
                        PcFloorGrantInfo info = new PcFloorGrantInfo(((GrpFloorGrantInfo) ret).getCallId(),((GrpFloorGrantInfo) ret).getCallType(),((GrpFloorGrantInfo) ret).getFloorState(),((GrpFloorGrantInfo) ret).getAudioDescription(),((GrpFloorGrantInfo) ret).getVideoDescription(),((GrpFloorGrantInfo) ret).getTsmCause());
                        mCallFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null, info, null));
                    }
                }
                break;
            case 1406:
                if(ret instanceof GrpCallFloorInfo) {
                    // A callId of -1 routes to the group talker registrants; any other id is
                    // re-packed as PcFloorInfo for the per-call talker registrants.
                    if(((GrpCallFloorInfo) ret).getCallId() == -1) {
                        MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCSIND, notify registrant");
                        mGroupVoiceTalkerInfoRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                    }
                    if(((GrpCallFloorInfo) ret).getCallId() != -1) {
                        MyLog.d(TAG,"BTRUNC_UNSOL_COMMAND_BCSIND, half duplex mCallVoiceTalkerInfoRegistrants notify registrant");
                        PcFloorInfo pcFloorInfo = new PcFloorInfo(((GrpCallFloorInfo) ret).getFloorInfoType(), ((GrpCallFloorInfo) ret).getSpeakerNum(), ((GrpCallFloorInfo) ret).getSpeakerName(),((GrpCallFloorInfo) ret).getSpeakerShortNum(),((GrpCallFloorInfo) ret).getCallId());
                        mCallVoiceTalkerInfoRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorInfo, null));
                    }
                }
                break;
            case 1415:
                if(ret instanceof GrpFloorReleaseInfo) {
                    // Same -1 callId split: group floor release as parsed, or a PcFloorReleaseInfo
                    // built from cause, callId and callType.
                    if(((GrpFloorReleaseInfo) ret).getCallId() == -1) {
                        MyLog.d(TAG,"BTRUNC_UNSOL_COMMAND_BGCTCR, mGroupFloorReleaseRegistrants notify registrant");
                        mGroupFloorReleaseRegistrants.notifyRegistrants(new
                                        AsyncResult(null, ret, null));
                    }
                    if(((GrpFloorReleaseInfo) ret).getCallId() != -1) {
                        MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BGCTCR, half duplex mCallFloorReleaseRegistrants notify registrant");
                        PcFloorReleaseInfo pcFloorReleaseInfo = new PcFloorReleaseInfo(((GrpFloorReleaseInfo) ret).getCause(), ((GrpFloorReleaseInfo) ret).getCallId(),((GrpFloorReleaseInfo) ret).getCallType());
                        mCallFloorReleaseRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorReleaseInfo, null));
                    }
                }
                break;
            case 1417:
                MyLog.d(TAG,
                            "BTRUNC_UNSOL_COMMAND_BGCTICN, mGroupSetupRegistrants notify registrant");
                mGroupSetupRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1414:
                MyLog.d(TAG,
                            "BTRUNC_UNSOL_COMMAND_BCTGR, mGroupClosedRegistrants notify registrant");
                mGroupClosedRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1404:
                MyLog.d(TAG,
                                   "BTRUNC_UNSOL_COMMAND_BSTIND, notify registrant");
                mBtruncTalkerTimeOutRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1403:
                MyLog.d(TAG,
                                   "BTRUNC_UNSOL_COMMAND_BCTCR, notify registrant");
                mCallReleasedRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1402:
                MyLog.d(TAG,
                                   "BTRUNC_UNSOL_COMMAND_BBREAKCALLIND, notify registrant");
                mBtruncBreakCallIndRegistrants.notifyRegistrants(new AsyncResult(null, ret, null));
                break;
            case 1405:
                MyLog.d(TAG,
                                   "BTRUNC_UNSOL_COMMAND_BVSIND, notify registrant");
                // ret may be null here, since responseBVSIND returns null when its parameter count
                // is 0.
                notifyVideoSourceInfo(ret);
                break;
            default:
                throw new RuntimeException(
                        "Unrecognized unsol response: " + response);
        }
    }

    /**
     * Reads a count and then that many ints. A count of 0 gives an empty array, and a negative
     * count throws NegativeArraySizeException, which the callers' catch blocks absorb.
     */
    private Object responseInts(Parcel p) {
        int numInts;
        int response[];

        numInts = p.readInt();

        response = new int[numInts];

        for (int i = 0; i < numInts; i++) {
            response[i] = p.readInt();
        }

        return response;
    }

    private Object responseString(Parcel p) {
        String response;
        response = p.readString();
        return response;
    }

    /**
     * Same count-then-items layout as responseInts, with strings as items.
     */
    private Object responseStrings(Parcel p) {
        int num;
        String response[];

        num = p.readInt();

        response = new String[num];
        for (int i = 0; i < num; i++) {
            response[i] = p.readString();
        }

        return response;
    }

    /**
     * Reads nothing, so any bytes that follow are ignored and callers receive null.
     */
    private Object responseVoid(Parcel p) {
        return null;
    }

    /**
     * Reads callId, priority and three strings in fixed order; the daemon must write them in the
     * same order because parcels carry no field names.
     */
    private Object responseBBREAKCALLIND(Parcel p) {
        int callId = p.readInt();
        int priority = p.readInt(); 
        String breakNum = p.readString();
        String breakName = p.readString();
        String breakShortNum = p.readString();

        return new PrivateCallBreakIndInfo(callId, priority, breakNum, breakName, breakShortNum);
    }
    
    /**
     * The leading int is read and discarded; callID and cause follow it.
     */
    private Object responseBCTCR(Parcel p) {
        p.readInt();
        int callID = p.readInt();
        int cause = p.readInt();
        return new PrivateCallReleaseInfo(callID, cause);
    }

    /**
     * A parameter count of 0 means no video source info and returns null without reading further.
     * Otherwise three strings are read, then the call id through ObjectUtil.readString.
     */
    private Object responseBVSIND(Parcel p) {
        int paramNum = p.readInt();
        if (0 == paramNum) {
            return null;
        }

        String grpNumber = p.readString();
        String sourceVoiceId = p.readString();
        String sourceVoiceName = p.readString();
        String callID = ObjectUtil.readString(p);

        return createVideoSourceInfo(grpNumber, sourceVoiceId, sourceVoiceName, callID);
    }

    /**
     * Seven fields in fixed order, with the call id last; a callId of -1 later decides group
     * versus per-call dispatch.
     */
    private Object responseBCSIND(Parcel p) {
        int floorInfoType = p.readInt();
        String speakerNum = p.readString();
        String speakerName = p.readString();
        String grpNum = p.readString();
        String grpShortNum = p.readString();
        String speakerShortNum = p.readString();
        int callId = p.readInt();

        return new GrpCallFloorInfo(floorInfoType,speakerNum,speakerName,grpNum,grpShortNum,speakerShortNum,callId);
    }

    private Object responseBCTGR(Parcel p){
        String gdn = p.readString();
        int cause = p.readInt();
        return new GrpCallClosedInfo(gdn, cause);
    }

    /**
     * The callId read here drives the -1 split in the 1415 dispatch.
     */
    private Object responseBGCTCR(Parcel p){
        String gdn = p.readString();
        int cause = p.readInt();
        int callId = p.readInt();
        int callType = p.readInt();
        return new GrpFloorReleaseInfo(gdn, cause,callId,callType);
    }

    /**
     * The two string fields are joined into one data string, and the length field is passed on
     * exactly as received.
     */
    private Object responseBCMSG(Parcel p){
        int type = p.readInt();
        int length = p.readInt();
        String msgData = p.readString();
        String msgDataOptional = p.readString();
        String data = msgData + msgDataOptional;
        return new ShortMsgInfo(type, length, data);
    }

    /**
     * The call type is translated from the daemon's numbering to the framework's, and the
     * attribute bits are expanded by CallAttributeConvert. Audio and video descriptions are always
     * read here, unlike the count-gated parsers. The transport string is parsed into a container
     * and the private attribute bits come last.
     */
    private Object responseBGCTICN(Parcel p){
        String gdn = p.readString();
        int callType = p.readInt();
        callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(callType);
        int attrBit = p.readInt();
        CallAttribute attr = CallAttributeConvert.fromBit(attrBit);
        int priority = p.readInt();
        String name = p.readString();
        AudioDescription audioDescription = new AudioDescription();
        readAudioDescriptionFromParcel(p, audioDescription);
        VideoDescription videoDescription = new VideoDescription();
        readVideoDescriptionFromParcel(videoDescription, p);
        String e2eKey = p.readString();
        String transMsg = p.readString();
        BTruncContainer bTruncContainer = new BTruncContainer();
        bTruncContainer.fromAtData(transMsg);
        int privateAttr = p.readInt();
        return new GrpCallIncomingInfo(gdn, callType, priority, name, e2eKey, attr,audioDescription, videoDescription, bTruncContainer ,PrivateCallAttributeConvert.fromBit(privateAttr));
    }

    /**
     * After the fixed header it always reads exactly 10 server slots of type, port and ip. A slot
     * whose type or port is -1, or whose ip is empty, is skipped, so the list holds 0 to 10
     * entries while the parcel position still advances past all 10.
     */
    private Object responseBCREG(Parcel p){
        int status = p.readInt();
        int cause = p.readInt();
        String calledNum = p.readString();
        String callingNum = p.readString();
        String privateNum = p.readString();
        String gropNum = p.readString();
        int trunkCapability = p.readInt();
        int eTrunkCapability = p.readInt();
        String transMsg = p.readString();

        BTruncContainer recDataFromCP = new BTruncContainer();
        recDataFromCP.fromAtData(transMsg);
        ArrayList<ServerListInfo> serverListInfoArrayList = new ArrayList<>();
        for(int i = 0; i < 10; i++){
            int serverType = p.readInt();
            int serverPort = p.readInt();
            String serverIp = p.readString();
            if (serverType != -1 && serverPort != -1 && !TextUtils.isEmpty(serverIp)) {
                serverListInfoArrayList.add(new ServerListInfo(serverType, serverPort, serverIp));
            }
        }
        return new BtruncRegInfo(status,cause,calledNum,callingNum,privateNum,gropNum,NetworkCapabilityConvert.fromBit(trunkCapability),PrivateNetCapabilityConvert.fromBit(eTrunkCapability),Container.convertToContainer(recDataFromCP),serverListInfoArrayList);
    }

    /**
     * Consumes a leading int, five capability bit fields converted through the codec converters,
     * and a trailing string.
     */
    private Object responseBUECAP(Parcel p){
        p.readInt();
        AudioCodecCapability audioCodecCapability = new AudioCodecCapability();
        audioCodecCapability.setSupportAudioCodec(SupportAudioCodecConvert.fromBit(p.readInt()));
        audioCodecCapability.setAmrParam(AmrParaConvert.fromBit(p.readInt()));
        VideoCodecCapability videoCodecCapability = new VideoCodecCapability();
        videoCodecCapability.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(p.readInt()));
        videoCodecCapability.setH264Param(H26XParameterConvert.fromBit(p.readInt()));
        videoCodecCapability.setH265Param(H26XParameterConvert.fromBit(p.readInt()));
        p.readString();
        return null;
    }

    /**
     * The leading count decides which optional blocks are present: 4 or more reads type,
     * attribute, group number and floor state; 8 adds the four audio fields; 13 adds the five
     * video fields; 14 adds the key. For example, a count of 8 reads audio but leaves video empty
     * and the key as "". Call id, cause and the transport string are always read.
     */
    private Object reponseParamBCAPTTG(Parcel p){
        int amount = p.readInt();
        int callType = 0;
        CallAttribute attr = null;
        String gdn = "";
        int floorState = 0;
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        String e2eKey = "";

        if (amount >= 4) {
            callType = p.readInt();
            callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(callType);
            int attrBit = p.readInt();
            attr = CallAttributeConvert.fromBit(attrBit);
            gdn = p.readString();
            floorState = p.readInt();
        }
        if (amount >= 8) {
            readAudioDescriptionFromParcel(p, audioDescription);
        }
        if (amount >= 13) {
            readVideoDescriptionFromParcel(videoDescription, p);
        }
        if (amount >= 14) {
            e2eKey = p.readString();
        }
        int callId = p.readInt();
        int tsmCause = p.readInt();
        String transMsg = p.readString();
        BTruncContainer bTruncContainer = new BTruncContainer();
        // A malformed transport string leaves the container empty instead of losing the whole
        // grant event.
        try {
            bTruncContainer.fromAtData(transMsg);
        }catch(Exception e){
            e.printStackTrace();
        }
        GrpFloorGrantInfo grpFloorGrantInfo = new GrpFloorGrantInfo(callType, attr, gdn, floorState, audioDescription, videoDescription, e2eKey, callId, tsmCause);
        grpFloorGrantInfo.setContainer(Container.convertToContainer(bTruncContainer));
        return grpFloorGrantInfo;
    }

    /**
     * Count gates work as in the floor-grant parser but start at 5: the base five fields at 5 or
     * more, audio at 9, video at 14, the key at 15. The transport string is always read last.
     */
    private Object responseParamBCTICN(Parcel p){
        int amount = p.readInt();
        MyLog.i(TAG, "responseParamBCTICN responseParamBCTICN paramNum = "+amount);
        int callID = 0;
        int callType = 0;
        CallAttribute attr = null;
        String callingNum = "";
        int priority = 0;
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        String e2eKey = "";
        if (amount >= 5) {
            callID = p.readInt();
            callType = p.readInt();
            callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(callType);
            int attrBit = p.readInt();
            attr = CallAttributeConvert.fromBit(attrBit);
            callingNum = p.readString();
            priority = p.readInt();
        }
        if (amount >= 9) {
            readAudioDescriptionFromParcel(p, audioDescription);
        }
        if (amount >= 14) {
            readVideoDescriptionFromParcel(videoDescription, p);
        }
        if (amount >= 15) {
            e2eKey = p.readString();
        }
        String transMsg = p.readString();

        MyLog.i(TAG, "responseParamBCTICN audioDescription: "+audioDescription);
        MyLog.i(TAG, "responseParamBCTICN videoDescription: "+videoDescription);
        BTruncContainer bTruncContainer = new BTruncContainer();
        bTruncContainer.fromAtData(transMsg);

        return new PrivateCallIncomingInfo(callID,callingNum,callType,attr,priority,audioDescription,videoDescription,e2eKey,Container.convertToContainer(bTruncContainer));
    }

    /**
     * Thresholds are 5, 9 and 14, and the key is read only when the count is exactly 15. Status 0
     * builds a PrivateCallProcessInfo and any other status a PrivateCallAlertInfo; the dispatcher
     * then acts only on 0 and 2.
     */
    private Object responseParamBCTOCP(Parcel p){
        int amount = p.readInt();
        MyLog.d(TAG, "responseParamBCTOCP paramNum = " +amount);
        int callID = 0;
        int status = 0;//The call link connection status
        int callType = 0;
        CallAttribute attr = null;
        // Priority defaults to -1 when the count is below 5, unlike the 0 defaults used for the
        // other fields.
        int priority = -1;
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        String e2eKey = "";

        if (amount >= 5) {
            callID = p.readInt();
            status = p.readInt();
            callType = p.readInt();
            callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(callType);
            int attrBit = p.readInt();
            attr = CallAttributeConvert.fromBit(attrBit);
            priority = p.readInt();
        }
        if (amount >= 9) {
            readAudioDescriptionFromParcel(p, audioDescription);
        }
        if (amount >= 14) {
            readVideoDescriptionFromParcel(videoDescription, p);
        }
        if (amount == 15) {
            e2eKey = p.readString();
        }

        if (status == 0) {
            return new PrivateCallProcessInfo(callID, status, callType, attr, priority, audioDescription,videoDescription,e2eKey);
        }else{
            return new PrivateCallAlertInfo(callID, status, callType, attr, priority, audioDescription,videoDescription,e2eKey);
        }
    }

    /**
     * The call id needs a count of 1 or more, audio 5 (1 + 4) and video 10 (5 + 5); the transport
     * string follows regardless.
     */
    private Object responseParamBCTCC(Parcel p) {
        int amount = p.readInt();
        int callID = 0;
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();

        if (amount >= 1) {
            callID = p.readInt();
        }

        if (amount >= 5) {
            readAudioDescriptionFromParcel(p, audioDescription);
        }
        if (amount >= 10) {
            readVideoDescriptionFromParcel(videoDescription, p);
        }

        String transMsg = p.readString();
        MyLog.i(TAG,"responseParamBCTCC paramNum:"+amount+", transMsg:"+transMsg);
        BTruncContainer bTruncContainer = new BTruncContainer();
        bTruncContainer.fromAtData(transMsg);

        return new PrivateCallConnectedInfo(callID, audioDescription, videoDescription, Container.convertToContainer(bTruncContainer));
    }

    /**
     * Same count gates as responseParamBCTCC, but the trailing fields are two ints, msgType and
     * cause, read unconditionally.
     */
    private Object responseParamBCMOD(Parcel p){
        int amount = p.readInt();
        MyLog.d(TAG, "responseParamBCMOD paramNum = " +amount);
        int callID = 0;
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();

        if (amount >= 1) {
            callID = p.readInt();
        }
        if (amount >= 5) {
            readAudioDescriptionFromParcel(p, audioDescription);
        }
        if (amount >= 10) {
            readVideoDescriptionFromParcel(videoDescription,p);
        }
        int msgType = p.readInt();
        int cause = p.readInt();

        return new PrivateCallMediaChangeInfo(callID, audioDescription, videoDescription,msgType,cause);
    }

    /**
     * Assembles a group list split across frames. count is the total number of frames and num is
     * this frame's index, and grpCount entries follow. Frame 1, or any frame after a completed
     * list, resets the working list. When num equals count the list is marked complete and a clone
     * is returned; otherwise the live list is returned and ignored by the dispatcher. For example,
     * count 3 notifies only after frame 3.
     */
    private Object responseParamBCGIU(Parcel p) {
        int count = p.readInt();
        int num = p.readInt();
        int grpCount = p.readInt();

        // 0xffff in the count field returns null without touching the assembly state, so a partial
        // list in progress is kept.
        if (count == 0xffff) {
            MyLog.i(TAG, "responseParamBCGIU,NAS Groups not ready,do nothing");
            return null;
        }
        if(num == 1 || mIsBCGIUAssembledCompleted) {
            mIsBCGIUAssembledCompleted = false;
            mBCGIUGrpList.clear();
        }
        for(int i = 0; i < grpCount; i++){
            // Each entry starts with a string that is read and discarded; Java evaluates the three
            // constructor arguments left to right, so the next three strings fill them in parcel
            // order.
            p.readString();
            BtruncGroupInfo grpInfo = new BtruncGroupInfo(p.readString(), p.readString(), p.readString());
            mBCGIUGrpList.add(grpInfo);
        }
        if(num == count) {
            mIsBCGIUAssembledCompleted = true;
            MyLog.d(TAG, "notify mBCGIUGrpList.size=" + mBCGIUGrpList.size());
            return mBCGIUGrpList.clone();
        }else{
            return mBCGIUGrpList;
        }
    }

    /**
     * Same fragment assembly as responseParamBCGIU, with one group-number string per entry and no
     * 0xffff early return.
     */
    private Object responseParamBGSU(Parcel p){
        int count = p.readInt();
        int num = p.readInt();
        int grpCount = p.readInt();

        if(num == 1 || mIsBGSUAssembledCompleted) {
            mIsBGSUAssembledCompleted = false;
            mBGSUGrpList.clear();
        }

        for(int i = 0; i < grpCount; i++)
        {
            mBGSUGrpList.add(p.readString());
        }

        if(num == count) {
            mIsBGSUAssembledCompleted = true;
            MyLog.d(TAG, "notify mBGSUGrpList.size=" + mBGSUGrpList.size());
            return mBGSUGrpList.clone();
        }else{
            return mBGSUGrpList;
        }
    }
    
    @Override
    public int dial(String calledNumber, int type, int callID, int priority, CallAttribute attr,
                    AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, Container container,
                    Message msg) {
        if(RIL_DUMMY_TEST){if(msg!=null){msg.obj=new AsyncResult(null,null,null);msg.sendToTarget();}mCallType = type; mCallID = callID;
            if(type==10){sendEmptyMessageDelayed(4,5000);return 0;}
            sendEmptyMessageDelayed(2, 1000);sendEmptyMessageDelayed(3, 3000);sendEmptyMessageDelayed(4,5000); return 0;}
        int callAttr = CallAttributeConvert.toBit(attr);

        LTERILRequest pr = LTERILRequest.obtain(715, msg);

        // The count tracks the strings written below: 4 fixed, then 4 audio fields or 1 empty
        // placeholder, 5 video fields or 1 placeholder, plus the key and the transport string. For
        // example, audio present and video absent gives 4+4+1+1+1 = 11.
        int paramNum = 4;
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            paramNum += 4;
        }else {
            paramNum += 1;
        }
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            paramNum += 5;
        }else{
            paramNum += 1;
        }
        paramNum += 1;
        paramNum += 1;

        // Every parameter after the count is written as a string, including numeric ones, which is
        // why the ids and bits are concatenated with "".
        pr.mParcel.writeInt(paramNum);
        /**
         * [CALL ID] [STRING]
         */
        pr.mParcel.writeString(""+callID);
        /**
         * [CALL TYPE] [STRING]
         */
        pr.mParcel.writeString(""+ TypeConvertUtils.covertUnityCallTypeToBtruncType(type));
        /**
         * [Private CallAttr] [STRING]
         */
        pr.mParcel.writeString(""+callAttr);
        /**
         * [CalledNumber] [STRING]
         */
        pr.mParcel.writeString(calledNumber);

        MyLog.d(TAG, "dial paramNum = "+paramNum+
                           "callId = "+callID+"callType = "+ TypeConvertUtils.covertUnityCallTypeToBtruncType(type)+
                           "callAttr = "+ SecurityUtils.toSafeText(String.valueOf(callAttr))+"calledNumber = "+ SecurityUtils.toSafeText(calledNumber));
        /**
         * [Audio Media description] [String]
         */
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            // The audio helper writes exactly four strings, matching the +4 added to the count
            // above.
            writeAudioDescriptionToParcel(audioDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }
        /**
         * [Video Media description] [String]
         */
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            writeVideoDescriptionToParcel(videoDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }

        if(!TextUtils.isEmpty(e2eKey)) {
            pr.mParcel.writeString(e2eKey);
        } else {
            pr.mParcel.writeString("");
        }
        // The container is converted to its AT transport form; an empty result is sent as an empty
        // string so the parameter count stays correct.
        String transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();

        if (!TextUtils.isEmpty(transMsg)) {
            pr.mParcel.writeString(transMsg);
        } else {
            pr.mParcel.writeString("");
        }
        MyLog.i(TAG,"[SP_KPI][BtruncRilSocket]dial to cp. type:"+type);

        send(pr);
        return 0;
    }
    
    @Override
    public int accept(int callID, String callingNumber, int type, int priority, CallAttribute attr,
                    AudioDescription audioDescription, VideoDescription videoDescription, Container container,
                    Message msg) {
        if(RIL_DUMMY_TEST){if(msg!=null) {msg.sendToTarget();}mCallConnectedRegistrants.notifyRegistrants(new AsyncResult(null,new PrivateCallConnectedInfo(callID, new AudioDescription(),new VideoDescription(),null),null)); return 0;}
        LTERILRequest pr = LTERILRequest.obtain(716, msg);

        int paramNum = 1;
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            paramNum += 4;
        }else {
            paramNum += 1;
        }
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            paramNum += 5;
        }else{
            paramNum += 1;
        }

        paramNum += 1;

        pr.mParcel.writeInt(paramNum);

        /**
         * [CALL ID] [STRING]
         */
        pr.mParcel.writeString("" + callID);
        MyLog.d(TAG, "sid = "+ callID);

        /**
         * [Audio Media description] [String]
         */
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            writeAudioDescriptionToParcel(audioDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }
        /**
         * [Video Media description] [String]
         */
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            writeVideoDescriptionToParcel(videoDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }

        String transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();

        if (!TextUtils.isEmpty(transMsg)) {
            pr.mParcel.writeString(transMsg);
        } else {
            pr.mParcel.writeString("");
        }

        send(pr);
        return 0;
    }
    
    @Override
    public int hangup(int callID, int cause, Message msg) {
		 if(RIL_DUMMY_TEST){if(msg!=null){msg.sendToTarget();}mCallReleasedRegistrants.notifyRegistrants(new AsyncResult(null,new PrivateCallReleaseInfo(callID,0),null));if(mCallID == callID) {mCallID = -1;}return 0;}
        LTERILRequest pr = LTERILRequest.obtain(705, msg);

        pr.mParcel.writeInt(2);
        pr.mParcel.writeInt(callID);
        pr.mParcel.writeInt(cause);

        MyLog.d(TAG, "sid = "+callID+"cause = "+cause);
        send(pr);
        MyLog.i(TAG, "request hangupCall");
        return 0;
    }

    @Override
    public int refuse(int callID, int cause, Message msg) {
        if(RIL_DUMMY_TEST){if(msg!=null){msg.sendToTarget();}mCallReleasedRegistrants.notifyRegistrants(new AsyncResult(null,new PrivateCallReleaseInfo(callID,0),null));if(mCallID == callID) {mCallID = -1;}return 0;}

        return 0;
    }

    @Override
    public int alerting(int callID, AudioDescription audioDescription, VideoDescription videoDescription, Message msg) {
        LTERILRequest pr = LTERILRequest.obtain(717, msg);

        int paramNum = 1;
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            paramNum += 4;
        }else {
            paramNum += 1;
        }
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            paramNum += 5;
        }else{
            paramNum += 1;
        }
        pr.mParcel.writeInt(paramNum);

        /**
         * [CALL ID] [STRING]
         */
        pr.mParcel.writeString("" + callID);
        MyLog.d(TAG, "sid = "+ callID);

        /**
         * [Audio Media description] [String]
         */
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            writeAudioDescriptionToParcel(audioDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }
        /**
         * [Video Media description] [String]
         */
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            writeVideoDescriptionToParcel(videoDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }
        send(pr);
        return 0;
    }

    @Override
    public int configScanGroupList(ArrayList<String> grpList, Message msg){
        LTERILRequest pr = LTERILRequest.obtain(725, msg);

        int paramNum = grpList.size();
        if (0 == paramNum) {
            paramNum++;
            pr.mParcel.writeInt(paramNum);
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeInt(paramNum);
            for (String grpNum : grpList) {
                MyLog.d(TAG, "grpNum = " + SecurityUtils.toSafeText(grpNum));

                pr.mParcel.writeString(grpNum);
            }
        }

        send(pr);
        MyLog.i(TAG, "request configScanGroupList");
        return 0;
    }

    @Override
    public void btruncDeregister(int cause, Message msg){
        LTERILRequest pr = LTERILRequest.obtain(701, msg);

        int paramNum = 1;
        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeInt(cause);
        MyLog.d(TAG, "cause = "+cause);

        send(pr);
        MyLog.i(TAG, "request log off register");
    }

    @Override
    public void sendSipMsg(int dataLength, String data, Message msg){
        LTERILRequest pr = LTERILRequest.obtain(706,
                        msg);

        int paramNum = 2;
        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeString(""+dataLength);
        pr.mParcel.writeString(data);

        send(pr);
        MyLog.i(TAG, "request sendSipMsg");
    }

    @Override
    public void setLocalAudioPort(int port, Message msg){
        LTERILRequest pr = LTERILRequest.obtain(708,
                        msg);

        int paramNum = 1;
        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeInt(port);
        MyLog.d(TAG, "port = "+ SecurityUtils.toSafeText(String.valueOf(port)));

        send(pr);
        MyLog.i(TAG, "request setLocalAudioPort");
    }

    @Override
    public void setCapability(boolean pttCap, boolean ptpCap,boolean halfDuplexCap, Message msg) {
        LTERILRequest pr = LTERILRequest.obtain(389, msg);

        int paramNum = 3;
        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeInt(!pttCap ? 1 : 0);
        pr.mParcel.writeInt(!ptpCap ? 1 : 0);
        pr.mParcel.writeInt(!halfDuplexCap? 1 : 0);

        send(pr);
        MyLog.e(TAG, "setCapability");
    }

    @Override
    public void queryAudioLocalPort(Message msg){
        LTERILRequest pr = LTERILRequest.obtain(713, msg);

        send(pr);
        MyLog.i(TAG, "request queryAudioLocalPort");
    }

    @Override
    public void hangupGroupCallListing(String grpNum, Message msg) {
        LTERILRequest pr = LTERILRequest.obtain(727, msg);

        int paramNum = 1;
        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeString(grpNum);

        send(pr);
        MyLog.i(TAG, "hangupGroupCallListing,groupDn="+ SecurityUtils.toSafeText(grpNum));
    }

    @Override
    public void queryBtruncRegStatus(Message msg){
        LTERILRequest pr = LTERILRequest.obtain(723, msg);

        send(pr);
        MyLog.i(TAG, "request queryBtruncRegStatus");
    }

    @Override
    public void queryBtruncUECap(Message msg){
        LTERILRequest pr = LTERILRequest.obtain(724, msg);

        send(pr);
        MyLog.i(TAG, "request queryBtruncUECap");
    }

    @Override
    public void clearUeCapbility(Message msg) {
        MyLog.d(TAG, "clearUeCapbility in ");
        LTERILRequest rr = LTERILRequest.obtain(726,
                        msg);
        send(rr);
    }

    @Override
    public void btruncRegister(int behaviorMode, int ueCapbility, AudioCodecCapability audioCodecCapability, VideoCodecCapability videoCodecCapability, Message msg) {
        int ueSupportAudioCode = SupportAudioCodecConvert.toBit(audioCodecCapability.getSupportAudioCodec());
        int ueSupportAMR = AmrParaConvert.toBit(audioCodecCapability.getAmrParam());
        int ueVidoCodecCapability = SupportVideoCodecConvert.toBit(videoCodecCapability.getSupportVideoCodec());
        int ueSupportH264 = H26XParameterConvert.toBit(videoCodecCapability.getH264Param());
        int ueSupportH265 = H26XParameterConvert.toBit(videoCodecCapability.getH265Param());
        LTERILRequest rr = LTERILRequest.obtain(714, msg);
        rr.mParcel.writeInt(7);
        rr.mParcel.writeInt(behaviorMode);
        rr.mParcel.writeInt(ueCapbility);
        rr.mParcel.writeInt(ueSupportAudioCode);
        rr.mParcel.writeInt(ueSupportAMR);
        rr.mParcel.writeInt(ueVidoCodecCapability);
        rr.mParcel.writeInt(ueSupportH264);
        rr.mParcel.writeInt(ueSupportH265);
        MyLog.d(TAG,"btruncRegister type="+behaviorMode+", ueTrunkCap="+ueCapbility+", supportAudioCodec="+ueSupportAudioCode+", armParam="
        + ueSupportAMR+", supportVideoCodec="+ueVidoCodecCapability+", h264="+ueSupportH264+", h265="+ueSupportH265);
        send(rr);
    }

    @Override
    public void sendShortMsg(int type, int length, String msgData, Message msg) {
        LTERILRequest rr = LTERILRequest.obtain(707, msg);
        rr.mParcel.writeInt(3);
        rr.mParcel.writeString(type + "");
        rr.mParcel.writeString(length + "");
        rr.mParcel.writeString(msgData);
        MyLog.d(TAG, "type="+type+"mDataLenght = "+length+", pdudata="+msgData);
        send(rr);
        MyLog.i(TAG, "request sendShortMsg");
    }

    @Override
    public void queryGroupList(Message msg) {
        LTERILRequest rr = LTERILRequest.obtain(721, msg);
        send(rr);
    }

    @Override
    public void queryScanGroupList(Message msg) {
        LTERILRequest rr = LTERILRequest.obtain(722, msg);
        send(rr);
    }

    @Override
    public int joinGroup(String gdn, int type, Message msg) {
        if(RIL_DUMMY_TEST){if(msg!=null){msg.obj=new AsyncResult(null,null,null);msg.sendToTarget();}return 0;}
        LTERILRequest pr = LTERILRequest.obtain(702, msg);
        pr.mParcel.writeString(gdn);
        pr.mParcel.writeInt(type);
        MyLog.d(TAG, "joinGroup groupID="+gdn+", joinType="+type);
        send(pr);
        MyLog.i(TAG, "request join group");
        return 0;
    }

    @Override
    public int floorRequest(int type, CallAttribute attr, String gdn, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, int callID, Message msg) {
       BtruncFloorRequestInfo floorRequestInfo = new BtruncFloorRequestInfo();
        floorRequestInfo.setCallType(type);
        floorRequestInfo.setAttr(attr);
        floorRequestInfo.setGrpNum(gdn);
        floorRequestInfo.setAudioDescription(audioDescription);
        floorRequestInfo.setVideoDescription(videoDescription);
        floorRequestInfo.setE2eKey(e2eKey);
        floorRequestInfo.setCallId(callID);
        floorRequestInfo.setMsg(msg);
        return floorRequest(floorRequestInfo);
    }

    @Override
    public int floorRequest(BtruncFloorRequestInfo btruncFloorRequestInfo) {
        if (btruncFloorRequestInfo == null) {
            MyLog.e(TAG, "floorRequest, err, info is null");
            return 0;
        }
        int type = btruncFloorRequestInfo.getCallType();
        CallAttribute attr = btruncFloorRequestInfo.getAttr();
        String gdn = btruncFloorRequestInfo.getGrpNum();
        AudioDescription audioDescription = btruncFloorRequestInfo.getAudioDescription();
        VideoDescription videoDescription = btruncFloorRequestInfo.getVideoDescription();
        String e2eKey = btruncFloorRequestInfo.getE2eKey();
        Container container = btruncFloorRequestInfo.getContainer();
        int callID = btruncFloorRequestInfo.getCallId();
        Message msg = btruncFloorRequestInfo.getMsg();
        if(RIL_DUMMY_TEST){
            if(type == 10) {
                GrpFloorGrantInfo grpFloorGrantInfo;
                mCallFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null,grpFloorGrantInfo = new GrpFloorGrantInfo(type,new CallAttribute(),15,0,new AudioDescription(),new VideoDescription(),null,mCallID),null));
                return 0;
            }
            GrpFloorGrantInfo grpFloorGrantInfo;
            mGroupFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null,grpFloorGrantInfo = new GrpFloorGrantInfo(type,new CallAttribute(),15,0,new AudioDescription(),new VideoDescription(),null,mCallID),null));
            removeMessages(11);removeMessages(12);removeMessages(10);
            if(!isGroupActive) {
                isGroupActive = true;
                mGroupSetupRegistrants.notifyRegistrants(new AsyncResult(null, new GrpCallIncomingInfo(gdn, type , e2eKey , attr , new AudioDescription(), new VideoDescription()), null));
            }
            return 0;
        }

        int callAttr = CallAttributeConvert.toBit(attr);
        LTERILRequest pr = LTERILRequest.obtain(720, msg);
        // Three fixed strings (type, attribute, group) plus the media blocks plus the key, call id
        // and transport string. For example, with both media present the count is 3+4+5+1+1+1 =
        // 15.
        int paramNum = 3;
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            paramNum += 4;
        }else {
            paramNum += 1;
        }
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            paramNum += 5;
        }else{
            paramNum += 1;
        }
        paramNum +=1;//parm:e2ekey

        paramNum +=1;//parm:callid
        paramNum +=1;//parm:transMsg
        // Call Type, Call Attribute, Group DN
        pr.mParcel.writeInt(paramNum);
        // The type in platform and modem (eg:BTRUNC) is different
        int newType = TypeConvertUtils.covertUnityCallTypeToBtruncType(type);
        pr.mParcel.writeString("" + newType);
        pr.mParcel.writeString("" + callAttr);
        pr.mParcel.writeString(gdn);
        MyLog.d(TAG, "paramNum="+paramNum+", callType=("+type+" as "+newType+"), callAttr="+callAttr);
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            writeAudioDescriptionToParcel(audioDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }

        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            writeVideoDescriptionToParcel(videoDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }

        if(!TextUtils.isEmpty(e2eKey)) {
            pr.mParcel.writeString(e2eKey);
        } else {
            pr.mParcel.writeString("");
        }

        MyLog.d(TAG,"callId = "+callID);
        // A negative call id is sent as an empty string, which marks the parameter as absent while
        // keeping its slot.
        if (callID < 0) {
            MyLog.d(TAG, "BCAPTTD callId < 0, means this param is null");
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeString("" + callID);
        }

        String transMsg = "";
        // A null container yields an empty transport string instead of converting, so the slot is
        // still filled.
        if (container != null) {
            transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();
        }
        if (!TextUtils.isEmpty(transMsg)) {
            pr.mParcel.writeString(transMsg);
        } else {
            pr.mParcel.writeString("");
            MyLog.i(TAG, "floorRequest transMsg empty");
        }
        MyLog.i(TAG, "[SP_KPI][BtruncRilSocket]floorRequest send cp");
        send(pr);
        return 0;
    }

    @Override
    public int floorRelease(String groupID, int cause, int callID, int type, Message msg) {
        if(RIL_DUMMY_TEST){if(msg!=null) {msg.sendToTarget();}if(TextUtils.isEmpty(groupID)) {mCallFloorReleaseRegistrants.notifyRegistrants(new AsyncResult(null,new GrpFloorReleaseInfo(groupID,0,callID,type),null));return 0;}
            mGroupFloorReleaseRegistrants.notifyRegistrants(new AsyncResult(null,new GrpFloorReleaseInfo(groupID,0,callID,type),null));sendEmptyMessageDelayed(11,10000);sendEmptyMessageDelayed(12,15000);sendEmptyMessageDelayed(10,30000);return 0;}
        LTERILRequest pr = LTERILRequest.obtain(703, msg);

        if (groupID == null) {
            groupID = "";
        }

        int paramNum = 2;
        paramNum += 1; // callID
        paramNum += 1; // type
        // Group DN, Cause
        pr.mParcel.writeInt(paramNum);
        pr.mParcel.writeString(groupID);
        pr.mParcel.writeString("" + cause);

        // add callID
        MyLog.d(TAG, "BCAPTTR callId = "+callID);
        if (callID < 0) {
            MyLog.d(TAG, "callId < 0, means this param is null");
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeString("" + callID);
        }
        // add callType
        int newType = TypeConvertUtils.covertUnityCallTypeToBtruncType(type);
        if (type < 0) {
            MyLog.d(TAG, "callType < 0, means this param is null");
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeString("" + newType);
        }

        MyLog.d(TAG, "floorRelease groupID = "+groupID+"cause = "+cause
        + "callId = " + callID+", callType=("+type+" as "+newType+")");
        send(pr);
        MyLog.i(TAG, "request grpCallRelease");
        return 0;
    }

    @Override
    public int closeGroup(String groupID, int cause, Message msg) {
        LTERILRequest pr = LTERILRequest.obtain(704, msg);

        pr.mParcel.writeString(groupID);
        pr.mParcel.writeInt(cause);

        MyLog.d(TAG, "closeGroup groupID = "+groupID+"cause = "+cause);
        send(pr);
        MyLog.i(TAG, "request closeGroup");
        return 0;
    }

    @Override
    public void privateCallMediaChange(int callID, AudioDescription audioDescription, VideoDescription videoDescription, int msgType, int cause, Message msg) {
        LTERILRequest pr = LTERILRequest.obtain(718, msg);

        int paramNum = 1;
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            paramNum += 4;
        }else {
            paramNum += 1;
        }
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            paramNum += 5;
        }else{
            paramNum += 1;
        }
        paramNum += 1;
        paramNum += 1;

        pr.mParcel.writeInt(paramNum);

        pr.mParcel.writeString(""+callID);
        MyLog.d(TAG, "callId = " +callID);

        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            writeAudioDescriptionToParcel(audioDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }

        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            writeVideoDescriptionToParcel(videoDescription, pr.mParcel);
        } else {
            pr.mParcel.writeString("");
        }
        MyLog.d(TAG, "BCMOD msgType = "+msgType+"cause = "+cause);
        if (msgType < 0) {
            MyLog.d(TAG, "msgType < 0, means this param is null");
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeString("" + msgType);
        }

        if (cause < 0) {
            MyLog.d(TAG, "cause < 0, means this param is null");
            pr.mParcel.writeString("");
        } else {
            pr.mParcel.writeString("" + cause);
        }
        send(pr);
    }

    @Override
    public void configUeTrunkCap(UECapability ueTrunkCap, AudioCodecCapability audioCodecCapability, VideoCodecCapability videoCodecCapability, BTruncContainer container, Message msg) {

        int trunkCap = UECapabilityConvert.toBit(ueTrunkCap);
        int supportAudioCodec = SupportAudioCodecConvert.toBit(audioCodecCapability.getSupportAudioCodec());
        int armParam = AmrParaConvert.toBit(audioCodecCapability.getAmrParam());
        int supportVideoCodec = SupportVideoCodecConvert.toBit(videoCodecCapability.getSupportVideoCodec());
        int h264Param = H26XParameterConvert.toBit(videoCodecCapability.getH264Param());
        int h265Param = H26XParameterConvert.toBit(videoCodecCapability.getH265Param());

        LTERILRequest pr = LTERILRequest.obtain(719, msg);
        int paramNum = 6;
        paramNum += 1;
        pr.mParcel.writeInt(paramNum);
        /**
         * [TrunkCap] [STRING]
         */
        pr.mParcel.writeString("" + trunkCap);
        /**
         * [supportAudioCodec] [STRING]
         */
        pr.mParcel.writeString("" + supportAudioCodec);
        /**
         * [armParam] [STRING]
         */
        pr.mParcel.writeString("" + armParam);
        /**
         * [supportVideoCodec] [STRING]
         */
        pr.mParcel.writeString("" + supportVideoCodec);
        /**
         * [h264Param] [STRING]
         */
        pr.mParcel.writeString("" + h264Param);
        /**
         * [h265Param] [STRING]
         */
        pr.mParcel.writeString("" + h265Param);

        String transMsg = container.toATData();
        if(!TextUtils.isEmpty(transMsg)) {
            pr.mParcel.writeString(transMsg);
        } else {
            pr.mParcel.writeString("");
        }

        MyLog.d(TAG, "configUeTrunkCap trunkCap= "+trunkCap+", supportAudioCodec="+supportAudioCodec+
            ", armParam="+armParam+", supportVideoCodec= "+supportVideoCodec+
                        ", h264Param="+h264Param+", h265Param="+h265Param);
        send(pr);
    }

    @Override
    public void setPriSwitchConfig(boolean enable, Message result) {
        LTERILRequest rr = LTERILRequest.obtain(90,
                        result);

        MyLog.i(TAG, rr.serialString() + "> setPriSwitchConfig:" +
                        "LTE_RIL_REQUEST_SET_PRISWITCH_CONFIG"
                        + 90 + " " + requestToString(rr.mRequest));

        rr.mParcel.writeInt(1);
        rr.mParcel.writeInt(enable ? 1 : 0);

        send(rr);
    }

    /**
     * Request 139 with no parameters; its reply is parsed as void. The receiver calls it with a
     * null Message after each container-mode connect, so the result reaches no handler.
     */
    private void initMessage(Message msg){
        LTERILRequest pr = LTERILRequest.obtain(139,
                        msg);
        MyLog.i(TAG, pr.serialString() + "> " + requestToString(pr.mRequest));
        send(pr);
    }

    /**
     * Reads the IP as a string and the port and both bit fields as ints, in the order the daemon
     * writes them. The sample rate 8000 and payload 114 are set locally on every description; they
     * are not read from the parcel.
     */
    private void readAudioDescriptionFromParcel(Parcel p, AudioDescription audioDescription){
        /**
         * [IP] [String]
         */
        audioDescription.setIp(p.readString());
        /**
         * [Port] [String]
         */
        audioDescription.setPort(p.readInt());
        /**
         * [SupportAudioCodec] [String]
         */
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(p.readInt()));
        /**
         * [Amr] [String]
         */
        audioDescription.setAmrPara(AmrParaConvert.fromBit(p.readInt()));

        audioDescription.setAudioSampleRate(8000);
        audioDescription.setAudioPayLoad(114);
    }
    /**
     * Writes four strings (ip, port, codec bits, AMR bits), the four slots counted as +4 by every
     * caller. Numbers are sent in decimal text, unlike the int reads in the matching reader.
     */
    private void writeAudioDescriptionToParcel(AudioDescription audioDescription, Parcel p) {
        /**
         * [IP] [String]
         */
        p.writeString(audioDescription.getIp());
        /**
         * [Port] [String]
         */
        p.writeString("" + audioDescription.getPort());
        /**
         * [SupportAudioCodec] [String]
         */
        p.writeString("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
        /**
         * [Amr] [String]
         */
        p.writeString("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));

        MyLog.d(TAG,"AudioDescription IP="+SecurityUtils.toSafeText(audioDescription.getIp())+", Port="+SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort()))+
                        ", audioCodeSupport="+SupportAudioCodecConvert.toBit(audioDescription.getSupport())
                        +", audioDescription="+AmrParaConvert.toBit(audioDescription.getAmrPara()));
    }

    /**
     * Reads the IP string and four ints. FIR status -1 and sample rate 90000 are then filled in
     * locally, so any values carried for them are replaced.
     */
    private void readVideoDescriptionFromParcel(VideoDescription videoDescription, Parcel p) {
        /**
         * [IP] [String]
         */
        videoDescription.setIp(p.readString());
        /**
         * [Port] [String]
         */
        videoDescription.setPort(p.readInt());
        /**
         * [SupportCodec] [String]
         */
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(p.readInt()));
        /**
         *  H264 [String]
         */
        videoDescription.setH264Param(H26XParameterConvert.fromBit(p.readInt()));
        /**
         * H265 [String]
         */
        videoDescription.setH265Param(H26XParameterConvert.fromBit(p.readInt()));

        videoDescription.setFirStatus(-1);
        videoDescription.setVideoSampleRate(90000);
    }

    /**
     * Writes five strings (ip, port, codec bits, H264 bits, H265 bits), the five slots counted as
     * +5 by every caller.
     */
    private void writeVideoDescriptionToParcel(VideoDescription videoDescription, Parcel p) {
        /**
         * [IP] [String]
         */
        p.writeString(videoDescription.getIp());
        /**
         * [Port] [String]
         */
        p.writeString("" + videoDescription.getPort());
        /**
         * [SupportCodec] [String]
         */
        p.writeString("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
        /**
         *  H264 [String]
         */
        p.writeString("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
        /**
         * H265 [String]
         */
        p.writeString("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));

        MyLog.d(TAG,"VideoDescription IP = "+ SecurityUtils.toSafeText(videoDescription.getIp())+"Port = "+
                        SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort()))+
                "videoCodecSupport = "+SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec())+
                        "videoH264 = "+H26XParameterConvert.toBit(videoDescription.getH264Param())
                        +"videoH265 = "+H26XParameterConvert.toBit(videoDescription.getH265Param()));
    }
}
