/*
 * Bridges the trunking command interface to a vendor HIDL radio service. Each command gets the
 * service proxy, registers a serial-numbered request that holds a wake lock, flattens its
 * arguments into strings or HIDL structs and sends them; replies come back through processResponse
 * and processResponseDone. The proxy is looked up as interface 1.1 first, with 1.0 as a fallback,
 * and the version found decides whether floor requests carry a container field. A cookie counter
 * stamps death notices and retry messages so stale ones are ignored. A failed call or dead service
 * resets the proxy and fails every pending request, and all timeouts and reconnects run as
 * messages on RilHandler.
 */
package lte.trunk.ecomm.frmlib.atcomponent.hidl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.WorkSourceEx;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.atcomponent.AbstractBtruncRil;
import lte.trunk.ecomm.frmlib.atcomponent.LTERILException;
import lte.trunk.ecomm.frmlib.atcomponent.convert.AmrParaConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.CallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.H26XParameterConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportAudioCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportVideoCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.UECapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.utils.TypeConvertUtils;
import lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout.ClientWakelockTracker;
import lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout.ModemActivityInfo;
import lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout.TelephonyHistogram;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.BtruncFloorRequestInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

import vendor.tdtech.hardware.lteradio.V1_0.AudioCodecCapability_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.IRadio;
import vendor.tdtech.hardware.lteradio.V1_0.RadioResponseInfo;
import vendor.tdtech.hardware.lteradio.V1_0.VideoCodecCapability_HIDL;

/**
 * Requests stay in mRequestList from obtainRequest until a final response, a timeout message or a
 * reset removes them. The lock order used throughout is mRequestList, then the request itself,
 * then wakeLock; clearRequestList and the wake-lock timeout both nest in that order, so new code
 * taking these locks should keep it.
 */
public class BtruncRilHidl extends AbstractBtruncRil {
    /**
     * Request code whose timeout reply is a zeroed ModemActivityInfo rather than null;
     * getResponseForTimedOutRILRequest compares against the literal 135, so the two must change
     * together.
     */
    private static final int RIL_REQUEST_GET_ACTIVITY_INFO = 135;
    /**
     * Request code given to the short-lived request objects that sendAck creates; those objects
     * are never placed in mRequestList.
     */
    private static final int RIL_RESPONSE_ACKNOWLEDGEMENT = 800;
    /**
     * Handler message codes; handleMessage2 switches on the literals 2, 4, 5 and 6 rather than on
     * these names, so renumbering one means editing both places.
     */
    static final int EVENT_ACK_WAKE_LOCK_TIMEOUT = 4;
    static final int EVENT_WAKE_LOCK_TIMEOUT = 2;
    static final int EVENT_RADIO_PROXY_DEAD = 6;
    static final int EVENT_BLOCKING_RESPONSE_TIMEOUT = 5;
    private static final String TAG = "BtruncRilHidl";
    /**
     * Same value as the last argument addToRilHistogram passes, as a literal, when it creates a
     * histogram.
     */
    static final int RIL_HISTOGRAM_BUCKET_COUNT = 5;
    static final String RILJ_ACK_WAKELOCK_NAME = "LTERILJ_ACK_WL";
    /**
     * Values stored in LTERILRequest.wakeLockType: 0 for the main per-request wake lock, 1 for the
     * ack wake lock, -1 when the request holds neither; the wake-lock methods test the literals.
     */
    public static final int FOR_WAKELOCK = 0;
    public static final int FOR_ACK_WAKELOCK = 1;
    public static final int INVALID_WAKELOCK = -1;
    /**
     * Union of the work sources currently blamed for wakeLock, or null when there are none; read
     * and changed only under the wakeLock monitor.
     */
    protected WorkSourceEx mActiveWakelockWorkSource;
    private final ClientWakelockTracker mClientWakelockTracker = new ClientWakelockTracker();
    private static final int DEFAULT_ACK_WAKE_LOCK_TIMEOUT_MS = 200;
    /**
     * Longest time the main wake lock may stay held before the type 2 timeout message force-clears
     * it; the ack lock gets only 200 ms.
     */
    private static final int DEFAULT_WAKE_LOCK_TIMEOUT_MS = 60000;
    /**
     * Created non-reference-counted in the constructor, so a single release drops it whatever the
     * acquire count; wakeLockCount does the counting instead.
     */
    final PowerManager.WakeLock wakeLock;
    final PowerManager.WakeLock mAckWakeLock;
    final int mWakeLockTimeout;
    final int mAckWakeLockTimeout;
    /**
     * Bumped on every main-lock acquisition; each timeout message carries the value current when
     * it was queued and acts only if no later acquisition has happened since.
     */
    volatile int mWlSequenceNum = 0;
    volatile int mAckWlSequenceNum = 0;
    /**
     * Number of outstanding holders of wakeLock, guarded by the wakeLock monitor;
     * decrementWakeLock releases the lock when this would drop below one.
     */
    int wakeLockCount;
    protected WorkSourceEx mRILDefaultWorkSource;
    /**
     * Pending requests keyed by serial. An entry survives a type 1 ack and is removed by the final
     * response, a blocking-response timeout, or clearRequestList.
     */
    final SparseArray<LTERILRequest> mRequestList = new SparseArray<>();
    /**
     * Generation counter for the proxy. linkToDeath and every delayed reconnect message carry a
     * value from it, and handleMessage2 reconnects only when the carried value still equals the
     * current one.
     */
    final AtomicLong mRadioProxyCookie = new AtomicLong(0L);
    private BtruncRadioIndication mRadioIndication;
    private BtruncRadioIndicationV1 mRadioIndication_v1;
    BtruncRadioResponse mRadioResponse;
    final RilHandler mRilHandler;
    final RadioProxyDeathRecipient mRadioProxyDeathRecipient;
    static final String RILServiceName = "btrunc";
    /**
     * Static, so timing data from every instance lands in the same per-request-code histograms;
     * all access synchronizes on the map itself.
     */
    static final SparseArray<TelephonyHistogram> mRilTimeHistograms = new SparseArray<>();
    static final String[] HIDL_SERVICE_NAME = new String[]{"slot1", "slot2", "slot3"};
    static final int IRADIO_GET_SERVICE_DELAY_MILLIS = 3000;
    /**
     * Volatile because command methods read it on caller threads while the handler thread and the
     * exception paths set it to null.
     */
    volatile IRadio mRadioProxy = null;
    /**
     * Descriptor of the 1.0 interface used by getService and asInterface; the 1.1 descriptor is
     * written out as a literal in asInterface1_1 and getService1_1.
     */
    static String KINTERFACE_NAME = "vendor.tdtech.hardware.lteradio@1.0::IRadio";
    private static final int HIDL_VERSION_1_0 = 1000;
    private static final int HIDL_VERSION_1_1 = 1100;
    /**
     * Starts at the 1.0 value; getRadioProxy sets 1100 only when the 1.1 service was registered,
     * and addContainer reads it.
     */
    private int mHidlVersion = 1000;

    @SuppressLint({"InvalidWakeLockTag"})
    public BtruncRilHidl(Context context) {
        super(context);
        // The response callback, handler and death recipient are built before getRadioProxy below,
        // because that call registers them with the service and may post to the handler.
        this.mRadioResponse = new BtruncRadioResponse(this);
        this.mRilHandler = new RilHandler(this);
        this.mRadioProxyDeathRecipient = new RadioProxyDeathRecipient();
        // Wake-lock type 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running without
        // the screen.
        PowerManager powerManager = (PowerManager)context.getApplicationContext().getSystemService("power");
        this.wakeLock = powerManager.newWakeLock(1, "BtruncRilHidl");
        this.wakeLock.setReferenceCounted(false);
        this.mAckWakeLock = powerManager.newWakeLock(1, "LTERILJ_ACK_WL");
        this.mAckWakeLock.setReferenceCounted(false);
        this.mWakeLockTimeout = DEFAULT_WAKE_LOCK_TIMEOUT_MS;
        this.mAckWakeLockTimeout = DEFAULT_ACK_WAKE_LOCK_TIMEOUT_MS;
        this.wakeLockCount = 0;
        // Default blame target for every request built in this class: the app's own uid and
        // package name.
        this.mRILDefaultWorkSource = new WorkSourceEx(context.getApplicationInfo().uid, context.getPackageName());
        // Connects eagerly; with no callback message, a failure here only queues a retry three
        // seconds later.
        this.getRadioProxy(null);
    }

    /**
     * Builds a new list under the map lock, one entry per request code, each passed through the
     * TelephonyHistogram constructor that takes an existing histogram, so callers iterate a list
     * that timing updates do not touch.
     */
    public static List<TelephonyHistogram> getTelephonyRILTimingHistograms() {
        synchronized(mRilTimeHistograms) {
            List<TelephonyHistogram> list = new ArrayList<>(mRilTimeHistograms.size());

            for(int i = 0; i < mRilTimeHistograms.size(); ++i) {
                TelephonyHistogram entry = new TelephonyHistogram(mRilTimeHistograms.valueAt(i));
                list.add(entry);
            }

            return list;
        }
    }

    /**
     * Chooses what a request's caller gets when the handler times it out. Request 135 gets a
     * ModemActivityInfo with all counters zero and a five-slot array. Every other code, and a null
     * request, gets null.
     */
    private static Object getResponseForTimedOutRILRequest(LTERILRequest rr) {
        if (rr == null) {
            return null;
        } else {
            Object timeoutResponse = null;
            if (rr.mRequest == 135) {
                timeoutResponse = new ModemActivityInfo(0L, 0, 0, new int[5], 0, 0);
            }

            return timeoutResponse;
        }
    }

    /**
     * The order matters. Nulling the proxy makes the next command reconnect. Incrementing the
     * cookie turns death and retry messages queued for the old proxy into no-ops. The serial
     * counter restarts, and then every pending request is failed with error 1 and loses its wake
     * lock.
     */
    private void resetProxyAndRequestList() {
        this.mRadioProxy = null;
        this.mRadioProxyCookie.incrementAndGet();
        LTERILRequest.resetSerial();
        this.clearRequestList(1, false);
    }

    /**
     * Returns the cached proxy, or reconnects. The 1.1 service is tried first and the 1.0 service
     * only if that left no proxy; the one found gets a death link with a fresh cookie plus the
     * response and indication callbacks, and its version is recorded. Example: the 1.1 lookup
     * throws, 1.0 returns a proxy and registration succeeds; mHidlVersion becomes 1000 and no
     * retry is posted.
     */
    private IRadio getRadioProxy(Message result) {
        if (this.mRadioProxy != null) {
            return this.mRadioProxy;
        } else {
            vendor.tdtech.hardware.lteradio.V1_1.IRadio radio1_1 = null;
            IRadio radio1_0 = null;

            try {
                // A lookup failure is logged and swallowed so the 1.0 fallback still runs.
                radio1_1 = BtruncRilHidl.getService1_1("btrunc");
                this.mRadioProxy = radio1_1;
                MyLog.i("BtruncRilHidl", "try get radio1.1");
            } catch (RemoteException | RuntimeException e) {
                MyLog.e("BtruncRilHidl", "get radio1.1 exception, e:" + e);
            }

            if (this.mRadioProxy == null) {
                try {
                    radio1_0 = BtruncRilHidl.getService("btrunc");
                    this.mRadioProxy = radio1_0;
                    MyLog.i("BtruncRilHidl", "radio1.1 is null, try get radio1.0");
                } catch (RemoteException | RuntimeException e) {
                    MyLog.e("BtruncRilHidl", "get radio1.0 exception, e:" + e);
                }
            }

            try {
                // Tests the local variables rather than mRadioProxy, so the 1.1 branch wins
                // whenever that lookup returned a proxy.
                if (radio1_1 != null) {
                    this.mRadioIndication = new BtruncRadioIndication(this);
                    // The 1.1 indication object wraps the 1.0 one, and both callback sets are
                    // registered on the 1.1 service.
                    this.mRadioIndication_v1 = new BtruncRadioIndicationV1(this.mRadioIndication, this);
                    // incrementAndGet gives this link its own cookie, so a death notice from an
                    // earlier link no longer matches.
                    radio1_1.linkToDeath(this.mRadioProxyDeathRecipient, this.mRadioProxyCookie.incrementAndGet());
                    radio1_1.setResponseFunctionsV1(this.mRadioResponse, this.mRadioIndication_v1);
                    radio1_1.setResponseFunctions(this.mRadioResponse, this.mRadioIndication);
                    this.setHidlVersion(1100);
                    MyLog.i("BtruncRilHidl", "set resp for radio1.1");
                } else if (radio1_0 != null) {
                    this.mRadioIndication = new BtruncRadioIndication(this);
                    radio1_0.linkToDeath(this.mRadioProxyDeathRecipient, this.mRadioProxyCookie.incrementAndGet());
                    radio1_0.setResponseFunctions(this.mRadioResponse, this.mRadioIndication);
                    MyLog.i("BtruncRilHidl", "set resp for radio1.0");
                    this.setHidlVersion(1000);
                } else {
                    MyLog.e("BtruncRilHidl", "radio is all null");
                }
            } catch (RemoteException | RuntimeException e) {
                this.mRadioProxy = null;
                MyLog.e("BtruncRilHidl", "RadioProxy getService/setResponseFunctions: ", e);
            }

            // Reached with a null proxy after both lookups or a registration failure. The retry
            // message gets a freshly incremented cookie that still matches three seconds later
            // unless another reset intervened; handleMessage2 then runs resetProxyAndRequestList
            // and calls this method again.
            if (this.mRadioProxy == null) {
                // The caller's message is answered now with error 1, the same code pending
                // requests get on a reset, so it is not left waiting for a command that was never
                // sent.
                if (result != null) {
                    AsyncResult.forMessage(result, null, LTERILException.mapErrorNumToException(1));
                    result.sendToTarget();
                }

                // retry obtaining the radio service later
                this.mRilHandler.sendMessageDelayed(this.mRilHandler.obtainMessage(6, this.mRadioProxyCookie.incrementAndGet()), 3000L);
            }

            return this.mRadioProxy;
        }
    }

    /**
     * Takes the request's wake lock before the request becomes visible in the list, then stamps
     * its start time for addToRilHistogram under the list lock.
     */
    private void addRequest(LTERILRequest rr) {
        this.acquireWakeLock(rr, 0);
        synchronized(this.mRequestList) {
            rr.mStartTimeMs = SystemClock.elapsedRealtime();
            // append is SparseArray's fast path for a key larger than all present keys; it still
            // keeps the keys sorted when a serial is smaller, such as after resetSerial.
            this.mRequestList.append(rr.mSerial, rr);
        }
    }

    /**
     * Each command method in this class calls this only after getRadioProxy returned a proxy, so a
     * request is never registered while disconnected.
     */
    private LTERILRequest obtainRequest(int request, Message result, WorkSourceEx workSource) {
        LTERILRequest rr = LTERILRequest.obtain(request, result, workSource);
        this.addRequest(rr);
        return rr;
    }

    /**
     * Treats any failed HIDL call as a lost service. The reset fails every pending request with
     * error 1 and drops their wake locks; that includes the request just sent, since obtainRequest
     * already listed it. A reconnect is then queued three seconds out with a fresh cookie. The
     * caller argument only labels the log line.
     */
    private void handleRadioProxyExceptionForRR(LTERILRequest rr, String caller, Exception e) {
        MyLog.e("BtruncRilHidl", caller + ": ", e);
        this.resetProxyAndRequestList();
        this.mRilHandler.sendMessageDelayed(this.mRilHandler.obtainMessage(6, this.mRadioProxyCookie.incrementAndGet()), 3000L);
    }

    /**
     * Type 1 indications need an acknowledgement sent back to the service; other types get no
     * reply from here.
     */
    void processIndication(int indicationType) {
        if (indicationType == 1) {
            this.sendAck();
            MyLog.i("BtruncRilHidl", "Unsol response received; Sending ack to BtruncRilHidl.cpp");
        }

    }

    /**
     * Handles a standalone ack for a solicited request: the request's wake lock is dropped, but
     * the request stays listed until its real response arrives. An unknown serial, such as one
     * already failed by a reset, is only logged.
     */
    public void processRequestAck(int serial) {
        LTERILRequest rr = null;
        synchronized(this.mRequestList) {
            rr = this.mRequestList.get(serial);
        }

        if (rr == null) {
            MyLog.w("BtruncRilHidl", "processRequestAck: Unexpected solicited ack response! serial: " + serial);
        } else {
            this.decrementWakeLock(rr);
            MyLog.i("BtruncRilHidl", rr.serialString() + " Ack < " + requestToString(rr.mRequest));
        }

    }

    /**
     * Sorts a response by type. Type 1 is an early ack that, as in processRequestAck, only drops
     * the wake lock and leaves the request listed. Any other type removes the request, records its
     * latency, and for type 2 sends an ack back. Returns the request for processResponseDone, or
     * null for an unknown serial.
     */
    LTERILRequest processResponse(RadioResponseInfo responseInfo) {
        int serial = responseInfo.serial;
        int error = responseInfo.error;
        int type = responseInfo.type;
        // Type 1 is an acknowledgement that arrives ahead of the real response for the same
        // serial.
        if (type == 1) {
            LTERILRequest ackRequest = null;
            synchronized(this.mRequestList) {
                ackRequest = this.mRequestList.get(serial);
            }

            if (ackRequest == null) {
                MyLog.w("BtruncRilHidl", "Unexpected solicited ack response! sn: " + serial);
            } else {
                this.decrementWakeLock(ackRequest);
                MyLog.i("BtruncRilHidl", ackRequest.serialString() + " Ack < " + requestToString(ackRequest.mRequest));
            }

            return ackRequest;
        } else {
            // Removing the request here is what makes a later timeout message for the same serial
            // do nothing, because handleMessage2 case 5 then finds no entry.
            LTERILRequest rr = this.findAndRemoveRequestFromList(serial);
            if (rr == null) {
                MyLog.e("BtruncRilHidl", "processResponse: Unexpected response! serial: " + serial + " error: " + error);
                return null;
            } else {
                this.addToRilHistogram(rr);
                // Type 2 asks for this response to be acknowledged; sendAck does that and briefly
                // holds the ack wake lock.
                if (type == 2) {
                    this.sendAck();
                    MyLog.i("BtruncRilHidl", "Response received for " + rr.serialString() + " " + requestToString(rr.mRequest) + " Sending ack to BtruncRilHidl.cpp");
                }

                return rr;
            }
        }
    }

    /**
     * Final step after the response object has built ret: on error, rr.onError gets the code and
     * ret. Only type 0 responses drop the wake lock here, because a type 1 ack drops it in
     * processResponse. A repeat drop does nothing, since decrementWakeLock resets wakeLockType to
     * -1.
     */
    void processResponseDone(LTERILRequest rr, RadioResponseInfo responseInfo, Object ret) {
        if (responseInfo.error == 0) {
            MyLog.i("BtruncRilHidl", rr.serialString() + "< " + requestToString(rr.mRequest) + " " + retToString(rr.mRequest, ret));
        } else {
            MyLog.i("BtruncRilHidl", rr.serialString() + "< " + requestToString(rr.mRequest) + " error " + responseInfo.error);
            rr.onError(responseInfo.error, ret);
        }

        if (rr != null) {
            if (responseInfo.type == 0) {
                this.decrementWakeLock(rr);
            }

            rr.release();
        }

    }

    /**
     * Acks the service through a throwaway request whose only job is to hold the 200 ms ack wake
     * lock; that request is never listed. decrementWakeLock ignores type 1, so the ack lock is
     * freed only when the type 4 timeout fires. A failing call is handled like any other proxy
     * failure and resets the connection.
     */
    private void sendAck() {
        LTERILRequest rr = LTERILRequest.obtain(RIL_RESPONSE_ACKNOWLEDGEMENT, null, this.mRILDefaultWorkSource);
        this.acquireWakeLock(rr, 1);
        // With no cached proxy, getRadioProxy(null) may reconnect here, or queue a retry.
        IRadio radioProxy = this.getRadioProxy(null);
        if (radioProxy != null) {
            try {
                radioProxy.responseAcknowledgement();
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "sendAck", ex);
                MyLog.e("BtruncRilHidl", "sendAck: ", ex);
            }
        } else {
            MyLog.e("BtruncRilHidl", "Error trying to send ack, radioProxy = null");
        }

        rr.release();
    }

    /**
     * Maps null to the app's default work source; a non-null value passes through unchanged.
     */
    private WorkSourceEx getDeafultWorkSourceIfInvalid(WorkSourceEx workSource) {
        return workSource == null ? this.mRILDefaultWorkSource : workSource;
    }

    /**
     * Builds the tracker key from the first entry as uid, a colon, then name; uid 10123 with name
     * pkg gives 10123:pkg, and a null work source gives null.
     */
    private String getWorkSourceClientId(WorkSourceEx workSource) {
        return workSource != null ? workSource.get(0) + ":" + workSource.getName(0) : null;
    }

    /**
     * Takes one of the two wake locks for rr unless it already holds one, so calling this twice on
     * one request counts once. Type 0 bumps the count and sequence, blames the work source when
     * the tracker shows the client idle, starts tracking and queues a 60 s timeout tagged with the
     * new sequence. Type 1 takes the ack lock with a 200 ms timeout. Any other type is logged and
     * leaves rr without a lock.
     */
    private void acquireWakeLock(LTERILRequest rr, int wakeLockType) {
        synchronized(rr) {
            if (rr.wakeLockType == -1) {
                switch(wakeLockType) {
                    case 0:
                        synchronized(this.wakeLock) {
                            this.wakeLock.acquire();
                            ++this.wakeLockCount;
                            ++this.mWlSequenceNum;
                            String clientId = this.getWorkSourceClientId(rr.mWorkSource);
                            // The work source is added only when the tracker does not already see
                            // this client as active; the first one is adopted as the set itself
                            // when no set exists.
                            if (!this.mClientWakelockTracker.isClientActive(clientId)) {
                                if (this.mActiveWakelockWorkSource != null) {
                                    this.mActiveWakelockWorkSource.add(rr.mWorkSource);
                                } else {
                                    this.mActiveWakelockWorkSource = rr.mWorkSource;
                                }

                                this.wakeLock.setWorkSource(this.mActiveWakelockWorkSource);
                            }

                            this.mClientWakelockTracker.startTracking(rr.mClientId, rr.mRequest, rr.mSerial, this.wakeLockCount);
                            // Example: acquisitions at 0 s and 30 s carry sequences 1 and 2. The
                            // first timeout, at 60 s, sees sequence 2 current and does nothing;
                            // the second, at 90 s, force-clears whatever is still held.
                            Message timeoutMsg = this.mRilHandler.obtainMessage(2);
                            timeoutMsg.arg1 = this.mWlSequenceNum;
                            this.mRilHandler.sendMessageDelayed(timeoutMsg, this.mWakeLockTimeout);
                            break;
                        }
                    case 1:
                        synchronized(this.mAckWakeLock) {
                            this.mAckWakeLock.acquire();
                            ++this.mAckWlSequenceNum;
                            Message ackTimeoutMsg = this.mRilHandler.obtainMessage(4);
                            ackTimeoutMsg.arg1 = this.mAckWlSequenceNum;
                            this.mRilHandler.sendMessageDelayed(ackTimeoutMsg, this.mAckWakeLockTimeout);
                            break;
                        }
                    default:
                        MyLog.w("BtruncRilHidl", "Acquiring Invalid Wakelock type " + wakeLockType);
                        return;
                }

                // Recorded only after a lock was actually taken, so decrementWakeLock knows which
                // one to undo.
                rr.wakeLockType = wakeLockType;
            } else {
                MyLog.d("BtruncRilHidl", "Failed to aquire wakelock for " + rr.serialString());
            }

        }
    }

    /**
     * Undoes rr's type 0 hold: it stops tracking, takes the work source out of the blame set once
     * the client is idle, and lowers the count, releasing the lock when the count would reach
     * zero. Type 1 and -1 need nothing, since the ack lock is time-limited. wakeLockType is reset
     * to -1 in every case, so a second call does nothing.
     */
    private void decrementWakeLock(LTERILRequest rr) {
        synchronized(rr) {
            switch(rr.wakeLockType) {
                case -1:
                case 1:
                    break;
                case 0:
                    synchronized(this.wakeLock) {
                        // The count passed is what wakeLockCount will be after this call; a count
                        // of 3 passes 2, and 1 passes 0.
                        this.mClientWakelockTracker.stopTracking(rr.mClientId, rr.mRequest, rr.mSerial, this.wakeLockCount > 1 ? this.wakeLockCount - 1 : 0);
                        String clientId = this.getWorkSourceClientId(rr.mWorkSource);
                        // An emptied work source becomes null before it is reapplied, so the wake
                        // lock is left with no blame rather than an empty set.
                        if (!this.mClientWakelockTracker.isClientActive(clientId) && this.mActiveWakelockWorkSource != null) {
                            this.mActiveWakelockWorkSource.remove(rr.mWorkSource);
                            if (this.mActiveWakelockWorkSource.size() == 0) {
                                this.mActiveWakelockWorkSource = null;
                            }

                            this.wakeLock.setWorkSource(this.mActiveWakelockWorkSource);
                        }

                        // Example: a count of 3 becomes 2 and the lock stays held; a count of 1 or
                        // 0 becomes 0 and the lock is released.
                        if (this.wakeLockCount > 1) {
                            --this.wakeLockCount;
                        } else {
                            this.wakeLockCount = 0;
                            this.wakeLock.release();
                        }
                        break;
                    }
                default:
                    MyLog.w("BtruncRilHidl", "Decrementing Invalid Wakelock type " + rr.wakeLockType);
                    break;
            }

            rr.wakeLockType = -1;
        }
    }

    /**
     * Force-clears a whole lock rather than one holder. Type 0 zeroes the count, releases the
     * lock, stops all tracking and drops the blame set; any other type releases the ack lock.
     * Returns false when there was nothing to clear, and handleMessage2 uses that to skip its
     * logging.
     */
    private boolean clearWakeLock(int wakeLockType) {
        if (wakeLockType == 0) {
            synchronized(this.wakeLock) {
                // There is nothing to clear when no holder is counted and the lock is not held.
                if (this.wakeLockCount == 0 && !this.wakeLock.isHeld()) {
                    return false;
                } else {
                    MyLog.d("BtruncRilHidl", "NOTE: wakeLockCount is " + this.wakeLockCount + "at time of clearing");
                    this.wakeLockCount = 0;
                    this.wakeLock.release();
                    this.mClientWakelockTracker.stopTrackingAll();
                    this.mActiveWakelockWorkSource = null;
                    return true;
                }
            }
        } else {
            synchronized(this.mAckWakeLock) {
                if (!this.mAckWakeLock.isHeld()) {
                    return false;
                } else {
                    this.mAckWakeLock.release();
                    return true;
                }
            }
        }
    }

    /**
     * Fails every pending request with the given error, drops its wake lock and releases it, then
     * empties the list. All of this runs under the list lock, so a response cannot remove an entry
     * mid-loop. In this class only resetProxyAndRequestList calls it, with error 1 and logging
     * off.
     */
    private void clearRequestList(int error, boolean loggable) {
        synchronized(this.mRequestList) {
            int count = this.mRequestList.size();
            if (loggable) {
                MyLog.d("BtruncRilHidl", "clearRequestList  wakeLockCount=" + this.wakeLockCount + " mRequestList=" + count);
            }

            for(int i = 0; i < count; ++i) {
                LTERILRequest rr = this.mRequestList.valueAt(i);
                if (loggable) {
                    MyLog.d("BtruncRilHidl", i + ": [" + rr.mSerial + "] " + requestToString(rr.mRequest));
                }

                // Each caller's message gets the error before its request is released.
                rr.onError(error, null);
                this.decrementWakeLock(rr);
                rr.release();
            }

            this.mRequestList.clear();
        }
    }

    /**
     * Lookup and removal are atomic, so a response and a timeout for the same serial cannot both
     * get the request; whichever comes second gets null.
     */
    private LTERILRequest findAndRemoveRequestFromList(int serial) {
        synchronized(this.mRequestList) {
            LTERILRequest rr = this.mRequestList.get(serial);
            if (rr != null) {
                this.mRequestList.remove(serial);
            }

            return rr;
        }
    }

    /**
     * Measures from the start time stamped in addRequest and files the result under the request
     * code; a start of 1000 ms and a current time of 1250 ms records 250. A request code's first
     * timing creates its histogram, with 5, the value of RIL_HISTOGRAM_BUCKET_COUNT, as the last
     * argument.
     */
    private void addToRilHistogram(LTERILRequest rr) {
        long endTime = SystemClock.elapsedRealtime();
        // The int cast keeps durations exact up to about 24 days of milliseconds.
        int totalTime = (int)(endTime - rr.mStartTimeMs);
        synchronized(mRilTimeHistograms) {
            TelephonyHistogram entry = mRilTimeHistograms.get(rr.mRequest);
            if (entry == null) {
                entry = new TelephonyHistogram(1, rr.mRequest, 5);
                mRilTimeHistograms.put(rr.mRequest, entry);
            }

            entry.addTimeTaken(totalTime);
        }
    }

    /**
     * Boxes each byte, in order, into a list presized to fit; a null array throws
     * NullPointerException.
     */
    public static ArrayList<Byte> primitiveArrayToArrayList(byte[] arr) {
        ArrayList<Byte> arrayList = new ArrayList<>(arr.length);

        for(byte b : arr) {
            arrayList.add(b);
        }

        return arrayList;
    }

    /**
     * Unboxes the bytes in order; a null element throws NullPointerException on unboxing.
     */
    public static byte[] arrayListToPrimitiveArray(ArrayList<Byte> bytes) {
        byte[] ret = new byte[bytes.size()];

        for(int i = 0; i < ret.length; ++i) {
            ret[i] = bytes.get(i);
        }

        return ret;
    }

    /**
     * Handles every RilHandler event on the handler's thread. Cases 2 and 4 act only when the
     * message's sequence is still current. Case 5 completes a request by serial with its timeout
     * response. Case 6 reconnects only when its cookie is still current. Unknown codes, including
     * 3, are ignored.
     */
    private void handleMessage2(Message msg) {
        LTERILRequest rr;
        done:
        switch(msg.what) {
            case 2:
                // wake lock timeout: release it and dump the pending requests
                synchronized(this.mRequestList) {
                    // The list lock keeps the dump consistent with the list. Only the wake lock is
                    // forced off; the listed requests stay pending and are not failed.
                    if (msg.arg1 == this.mWlSequenceNum && this.clearWakeLock(0)) {
                        int count = this.mRequestList.size();
                        MyLog.d("BtruncRilHidl", "WAKE_LOCK_TIMEOUT  mRequestList=" + count);
                        int i = 0;

                        while(true) {
                            if (i >= count) {
                                break done;
                            }

                            rr = this.mRequestList.valueAt(i);
                            MyLog.d("BtruncRilHidl", i + ": [" + rr.mSerial + "] " + requestToString(rr.mRequest));
                            ++i;
                        }
                    }
                    break;
                }
            case 3:
            default:
                break;
            case 4:
                // Ack-lock timeout: the ack lock is cleared only if no newer ack acquisition has
                // happened since this message was queued.
                if (msg.arg1 == this.mAckWlSequenceNum && this.clearWakeLock(1)) {
                    MyLog.d("BtruncRilHidl", "ACK_WAKE_LOCK_TIMEOUT");
                }
                break;
            case 5:
                // Serial of the request whose response is overdue; if a response already removed
                // it, nothing happens.
                int serial = msg.arg1;
                rr = this.findAndRemoveRequestFromList(serial);
                if (rr == null) {
                    return;
                }

                // The caller gets the timeout response as a normal result with no exception, which
                // means null for most request codes rather than an error.
                if (rr.result != null) {
                    Object timeoutResponse = getResponseForTimedOutRILRequest(rr);
                    AsyncResult.forMessage(rr.result, timeoutResponse, null);
                    rr.result.sendToTarget();
                }

                // Drops the lock taken in addRequest; if an ack already dropped it, this does
                // nothing.
                this.decrementWakeLock(rr);
                rr.release();
                break;
            case 6:
                MyLog.i("BtruncRilHidl", "handleMessage: EVENT_RADIO_PROXY_DEAD cookie = " + msg.obj + " mRadioProxyCookie = " + SecurityUtils.toSafeText(String.valueOf(this.mRadioProxyCookie.get())));
                // msg.obj is the boxed cookie, unboxed here for a numeric comparison. A match
                // means no reset or reconnect has happened since it was issued; a death notice
                // carrying cookie 4 that arrives after resets moved the counter to 6 is ignored.
                if ((Long)msg.obj == this.mRadioProxyCookie.get()) {
                    this.resetProxyAndRequestList();
                    this.getRadioProxy(null);
                }
        }

    }

    /**
     * Sends request 715 as a positional string list: call id, converted call type, call-attribute
     * bits, number, an audio block, a video block, the end-to-end key and the container's AT data.
     * An absent part is sent as one empty string, so the list length varies: 15 entries with
     * everything present, 8 with no audio and no video. Returns 0 whether or not anything was
     * sent.
     */
    @Override
    public int dial(String number, int callType, int callId, int priority, CallAttribute callAttribute, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, Container container, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            // The request is registered and holds its wake lock before the list is built, so its
            // recorded latency includes the encoding.
            LTERILRequest rr = this.obtainRequest(715, msg, this.mRILDefaultWorkSource);
            int callAttr = CallAttributeConvert.toBit(callAttribute);
            ArrayList<String> array = new ArrayList<>();
            array.add("" + callId);
            array.add("" + TypeConvertUtils.covertUnityCallTypeToBtruncType(callType));
            array.add("" + callAttr);
            array.add(number);
            // A non-empty IP selects the full four-field audio block of IP, port, codec bits and
            // AMR bits; audioDescription must be non-null because getIp is called on it.
            if (!TextUtils.isEmpty(audioDescription.getIp())) {
                array.add(audioDescription.getIp());
                array.add("" + audioDescription.getPort());
                array.add("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
                array.add("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
                MyLog.d("BtruncRilHidl", "AudioDescription IP=" + SecurityUtils.toSafeText(audioDescription.getIp()) + ", Port=" + SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort())) + ", audioCodeSupport=" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()) + ", audioDescription=" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
            } else {
                array.add("");
            }

            // Five-field video block: IP, port, codec bits, then the H.264 and H.265 parameter
            // bits.
            if (!TextUtils.isEmpty(videoDescription.getIp())) {
                array.add(videoDescription.getIp());
                array.add("" + videoDescription.getPort());
                array.add("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));
                MyLog.d("BtruncRilHidl", "VideoDescription IP = " + SecurityUtils.toSafeText(videoDescription.getIp()) + "Port = " + SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort())) + "videoCodecSupport = " + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()) + "videoH264 = " + H26XParameterConvert.toBit(videoDescription.getH264Param()) + "videoH265 = " + H26XParameterConvert.toBit(videoDescription.getH265Param()));
            } else {
                array.add("");
            }

            if (!TextUtils.isEmpty(e2eKey)) {
                array.add(e2eKey);
            } else {
                array.add("");
            }

            // The container field is sent whatever the HIDL version, unlike floorRequest, which
            // goes through addContainer.
            String transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();
            if (!TextUtils.isEmpty(transMsg)) {
                array.add(transMsg);
            } else {
                array.add("");
            }

            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));
            MyLog.i("BtruncRilHidl", "[SP_KPI][BtruncRilSocket]dial to cp. type:" + callType);

            // A failing call resets the connection and fails this request along with all others,
            // through handleRadioProxyExceptionForRR.
            try {
                radioProxy.btruncDial(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "btruncDial", ex);
            }
        }

        return 0;
    }

    /**
     * Request 716 list: session id, audio block, video block, then the container's AT data or an
     * empty string.
     */
    @Override
    public int accept(int sid, String callNumber, int callType, int priority, CallAttribute attr, AudioDescription audioDescription, VideoDescription videoDescription, Container container, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        ArrayList<String> array;

        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(716, msg, this.mRILDefaultWorkSource);
            array = new ArrayList<>();
            array.add("" + sid);
            if (!TextUtils.isEmpty(audioDescription.getIp())) {
                array.add(audioDescription.getIp());
                array.add("" + audioDescription.getPort());
                array.add("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
                array.add("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
                MyLog.d("BtruncRilHidl", "AudioDescription IP=" + SecurityUtils.toSafeText(audioDescription.getIp()) + ", Port=" + SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort())) + ", audioCodeSupport=" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()) + ", audioDescription=" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
            } else {
                array.add("");
            }

            if (!TextUtils.isEmpty(videoDescription.getIp())) {
                array.add(videoDescription.getIp());
                array.add("" + videoDescription.getPort());
                array.add("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));
                MyLog.d("BtruncRilHidl", "VideoDescription IP = " + SecurityUtils.toSafeText(videoDescription.getIp()) + "Port = " + SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort())) + "videoCodecSupport = " + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()) + "videoH264 = " + H26XParameterConvert.toBit(videoDescription.getH264Param()) + "videoH265 = " + H26XParameterConvert.toBit(videoDescription.getH265Param()));
            } else {
                array.add("");
            }

            String transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();
            if (!TextUtils.isEmpty(transMsg)) {
                array.add(transMsg);
            } else {
                array.add("");
            }

            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.btruncAccept(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "btruncAccept", ex);
            }
        }

        return 0;
    }

    /**
     * Request 705 passes sid and cause as typed arguments rather than as a string list.
     */
    @Override
    public int hangup(int sid, int cause, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(705, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.hangup(rr.mSerial, sid, cause);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "hangup", ex);
            }
        }

        return 0;
    }

    @Override
    public int refuse(int sid, int cause, Message msg) {
        return 0;
    }

    /**
     * Request 717 list: session id, audio block and video block, with no container field.
     */
    @Override
    public int alerting(int sid, AudioDescription audioDescription, VideoDescription videoDescription, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        ArrayList<String> array;

        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(717, msg, this.mRILDefaultWorkSource);
            array = new ArrayList<>();
            array.add("" + sid);
            if (!TextUtils.isEmpty(audioDescription.getIp())) {
                array.add(audioDescription.getIp());
                array.add("" + audioDescription.getPort());
                array.add("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
                array.add("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
                MyLog.d("BtruncRilHidl", "AudioDescription IP=" + SecurityUtils.toSafeText(audioDescription.getIp()) + ", Port=" + SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort())) + ", audioCodeSupport=" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()) + ", audioDescription=" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
            } else {
                array.add("");
            }

            if (!TextUtils.isEmpty(videoDescription.getIp())) {
                array.add(videoDescription.getIp());
                array.add("" + videoDescription.getPort());
                array.add("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));
                MyLog.d("BtruncRilHidl", "VideoDescription IP = " + SecurityUtils.toSafeText(videoDescription.getIp()) + "Port = " + SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort())) + "videoCodecSupport = " + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()) + "videoH264 = " + H26XParameterConvert.toBit(videoDescription.getH264Param()) + "videoH265 = " + H26XParameterConvert.toBit(videoDescription.getH265Param()));
            } else {
                array.add("");
            }

            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.btruncAlerting(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "btruncAlerting", ex);
            }
        }

        return 0;
    }

    /**
     * Request 725. A null or empty group list is sent as a one-element list holding an empty
     * string, so the service always receives at least one entry.
     */
    @Override
    public int configScanGroupList(ArrayList<String> groups, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(725, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                ArrayList<String> groupList = groups;
                if (groups == null || groups.size() == 0) {
                    groupList = new ArrayList<>();
                    groupList.add("");
                }

                radioProxy.configScanGroupList(rr.mSerial, groupList);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "configScanGroupList", ex);
            }
        }

        return 0;
    }

    /**
     * Request 701 with the cause as a typed argument; the method returns nothing, so the outcome
     * reaches the caller only through msg.
     */
    @Override
    public void btruncDeregister(int cause, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(701, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.btruncDeregister(rr.mSerial, cause);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "btruncDeregister", ex);
            }
        }

    }

    @Override
    public void sendSipMsg(int dataLength, String data, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(706, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.sendSipMsg(rr.mSerial, "" + dataLength, data);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "sendSipMsg", ex);
            }
        }

    }

    @Override
    public void setLocalAudioPort(int port, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(708, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.setLocalAudioPort(rr.mSerial, port);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "setLocalAudioPort", ex);
            }
        }

    }

    @Override
    public void setCapability(boolean pttCap, boolean ptpCap, boolean halfDuplexCap, Message result) {
        IRadio radioProxy = this.getRadioProxy(result);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(389, result, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.setCapability(rr.mSerial, pttCap, ptpCap, halfDuplexCap);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "setCapability", ex);
            }
        }

    }

    @Override
    public void queryAudioLocalPort(Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(713, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.queryAudioLocalPort(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "queryAudioLocalPort", ex);
            }
        }

    }

    @Override
    public void hangupGroupCallListing(String groupDn, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(727, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.hangupGroupCallListing(rr.mSerial, groupDn);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "hangupGroupCallListing", ex);
            }
        }

        MyLog.i("BtruncRilHidl", "hangupGroupCallListing,groupDn=" + SecurityUtils.toSafeText(groupDn));
    }

    @Override
    public void queryBtruncRegStatus(Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(723, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.queryBtruncRegStatus(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "queryBtruncRegStatus", ex);
            }
        }

    }

    @Override
    public void queryBtruncUECap(Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(724, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.queryBtruncUECap(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "queryBtruncUECap", ex);
            }
        }

    }

    @Override
    public void clearUeCapbility(Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(726, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.clearUeCapbility(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "clearUeCapbility", ex);
            }
        }

    }

    @Override
    public void btruncRegister(int type, int ueTrunkCap, AudioCodecCapability audioCodecCapability, VideoCodecCapability videoCodecCapability, Message response) {
        IRadio radioProxy = this.getRadioProxy(response);
        LTERILRequest rr;
        AudioCodecCapability_HIDL audioCodecCapabilityHidl;
        VideoCodecCapability_HIDL videoCodecCapabilityHidl;
        if (radioProxy != null) {
            rr = this.obtainRequest(714, response, this.mRILDefaultWorkSource);
            audioCodecCapabilityHidl = new AudioCodecCapability_HIDL();
            audioCodecCapabilityHidl.supportAudioCodec = SupportAudioCodecConvert.toBit(audioCodecCapability.getSupportAudioCodec());
            audioCodecCapabilityHidl.armParam = AmrParaConvert.toBit(audioCodecCapability.getAmrParam());
            videoCodecCapabilityHidl = new VideoCodecCapability_HIDL();
            videoCodecCapabilityHidl.supportVideoCodec = SupportVideoCodecConvert.toBit(videoCodecCapability.getSupportVideoCodec());
            videoCodecCapabilityHidl.h264Param = H26XParameterConvert.toBit(videoCodecCapability.getH264Param());
            videoCodecCapabilityHidl.h265Param = H26XParameterConvert.toBit(videoCodecCapability.getH265Param());
            MyLog.d("BtruncRilHidl", "btruncRegister type=" + type + ", ueTrunkCap=" + ueTrunkCap + ", supportAudioCodec=" + audioCodecCapabilityHidl.supportAudioCodec + ", armParam=" + audioCodecCapabilityHidl.armParam + ", supportVideoCodec=" + videoCodecCapabilityHidl.supportVideoCodec + ", h264=" + videoCodecCapabilityHidl.h264Param + ", h265=" + videoCodecCapabilityHidl.h265Param);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.btruncRegister(rr.mSerial, type, ueTrunkCap, audioCodecCapabilityHidl, videoCodecCapabilityHidl);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "btruncRegister", ex);
            }
        }

    }

    @Override
    public void sendShortMsg(int type, int dataLength, String pdudata, Message response) {
        IRadio radioProxy = this.getRadioProxy(response);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(707, response, this.mRILDefaultWorkSource);
            MyLog.d("BtruncRilHidl", "sendShortMsg type=" + type + "dataLength = " + dataLength + ", pdudata=" + pdudata);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.sendShortMsg(rr.mSerial, "" + type, "" + dataLength, pdudata);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "sendShortMsg", ex);
            }
        }

    }

    @Override
    public void queryGroupList(Message reponse) {
        IRadio radioProxy = this.getRadioProxy(reponse);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(721, reponse, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.queryGroupList(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "queryGroupList", ex);
            }
        }

    }

    @Override
    public void queryScanGroupList(Message response) {
        IRadio radioProxy = this.getRadioProxy(response);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(722, response, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.queryScanGroupList(rr.mSerial);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "queryScanGroupList", ex);
            }
        }

    }

    @Override
    public int joinGroup(String groupID, int joinType, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        LTERILRequest rr;
        if (radioProxy != null) {
            rr = this.obtainRequest(702, msg, this.mRILDefaultWorkSource);
            MyLog.d("BtruncRilHidl", "joinGroup groupID=" + groupID + ", joinType=" + joinType);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.joinBtruncGroup(rr.mSerial, groupID, joinType);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "joinGroup", ex);
            }
        }

        return 0;
    }

    @Override
    public int floorRequest(int callType, CallAttribute attr, String grpNum, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, int callId, Message msg) {
        // Packs the arguments into a BtruncFloorRequestInfo and delegates, so both overloads share
        // one encoder; no container is set on the info here.
        BtruncFloorRequestInfo bcpttdRequestInfo = new BtruncFloorRequestInfo();
        bcpttdRequestInfo.setCallType(callType);
        bcpttdRequestInfo.setAttr(attr);
        bcpttdRequestInfo.setGrpNum(grpNum);
        bcpttdRequestInfo.setAudioDescription(audioDescription);
        bcpttdRequestInfo.setVideoDescription(videoDescription);
        bcpttdRequestInfo.setE2eKey(e2eKey);
        bcpttdRequestInfo.setCallId(callId);
        bcpttdRequestInfo.setMsg(msg);
        return floorRequest(bcpttdRequestInfo);
    }

    @Override
    public int floorRequest(BtruncFloorRequestInfo info) {
        if (info == null) {
            MyLog.e(TAG, "floorRequest, err, info is null");
            return 0;
        }
        int callType = info.getCallType();
        CallAttribute attr = info.getAttr();
        String grpNum = info.getGrpNum();
        AudioDescription audioDescription = info.getAudioDescription();
        VideoDescription videoDescription = info.getVideoDescription();
        String e2eKey = info.getE2eKey();
        Container container = info.getContainer();
        int callId = info.getCallId();
        Message msg = info.getMsg();
        // getRadioProxy receives the info's message, so a failed connect answers it with error 1.
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(720, msg, this.mRILDefaultWorkSource);
            int callAttr = CallAttributeConvert.toBit(attr);
            int newCallType = TypeConvertUtils.covertUnityCallTypeToBtruncType(callType);
            ArrayList<String> array = new ArrayList<>();
            array.add("" + newCallType);
            array.add("" + callAttr);
            array.add(grpNum);
            MyLog.d(TAG, "floorRequest callType=(" + callType + " as " + newCallType + "), callAttr=" + callAttr);
            this.addAudioDes(array, audioDescription);
            this.addVideoDes(array, videoDescription);
            if (!TextUtils.isEmpty(e2eKey)) {
                array.add(e2eKey);
            } else {
                array.add("");
            }

            MyLog.d(TAG, "floorRequest callId = " + callId);
            if (callId < 0) {
                MyLog.d(TAG, "BCAPTTD callId < 0, means this param is null");
                array.add("");
            } else {
                array.add("" + callId);
            }

            MyLog.i(TAG, "[SP_KPI][BtruncRilSocket]floorRequest send cp");
            MyLog.i(TAG, rr.serialString() + "> " + requestToString(rr.mRequest));
            // Appended after the call id, so when the container field is present it is always
            // last.
            this.addContainer(array, container);

            try {
                radioProxy.floorRequest(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "floorRequest", ex);
            }
        }

        return 0;
    }

    /**
     * Appends the four audio fields when the IP is non-empty, otherwise one empty string;
     * audioDescription must not be null.
     */
    private void addAudioDes(ArrayList<String> array, AudioDescription audioDescription) {
        if (!TextUtils.isEmpty(audioDescription.getIp())) {
            array.add(audioDescription.getIp());
            array.add("" + audioDescription.getPort());
            array.add("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
            array.add("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
            MyLog.d(TAG, "AudioDescription IP=" + SecurityUtils.toSafeText(audioDescription.getIp()) + ", Port=" + SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort())) + ", audioCodeSupport=" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()) + ", audioDescription=" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
        } else {
            array.add("");
        }

    }

    /**
     * Appends the five video fields when the IP is non-empty, otherwise one empty string;
     * videoDescription must not be null.
     */
    private void addVideoDes(ArrayList<String> array, VideoDescription videoDescription) {
        if (!TextUtils.isEmpty(videoDescription.getIp())) {
            array.add(videoDescription.getIp());
            array.add("" + videoDescription.getPort());
            array.add("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
            array.add("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
            array.add("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));
            MyLog.d(TAG, "VideoDescription IP = " + SecurityUtils.toSafeText(videoDescription.getIp()) + "Port = " + SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort())) + "videoCodecSupport = " + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()) + "videoH264 = " + H26XParameterConvert.toBit(videoDescription.getH264Param()) + "videoH265 = " + H26XParameterConvert.toBit(videoDescription.getH265Param()));
        } else {
            array.add("");
        }

    }

    // the container parameter is only part of the 1.1 HIDL interface
    private void addContainer(ArrayList<String> array, Container container) {
        // On a 1.0 service nothing is appended and the list ends at the call id. On 1.1 a null
        // container or an empty conversion still appends an empty string, keeping the field count
        // fixed.
        if (this.getHidlVersion() == 1100) {
            String transMsg = "";
            if (container != null) {
                transMsg = BTruncContainer.convertToBtruncContainer(container).toATData();
            }

            if (!TextUtils.isEmpty(transMsg)) {
                array.add(transMsg);
                MyLog.i(TAG, "floorRequest transMsg");
            } else {
                array.add("");
                MyLog.i(TAG, "floorRequest transMsg empty");
            }
        }

    }

    @Override
    public int floorRelease(String groupID, int cause, int callId, int callType, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(703, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));
            ArrayList<String> array = new ArrayList<>();
            array.add(groupID);
            array.add("" + cause);
            MyLog.d("BtruncRilHidl", "floorRelease BCAPTTR callId = " + callId);
            if (callId < 0) {
                MyLog.d("BtruncRilHidl", "callId < 0, means this param is null");
                array.add("");
            } else {
                array.add("" + callId);
            }

            int newCallType = TypeConvertUtils.covertUnityCallTypeToBtruncType(callType);
            if (callType < 0) {
                MyLog.d("BtruncRilHidl", "callType < 0, means this param is null");
                array.add("");
            } else {
                array.add("" + newCallType);
            }

            MyLog.d("BtruncRilHidl", "floorRelease groupID = " + groupID + "cause = " + cause + "callId = " + callId + ", callType=(" + callType + " as " + newCallType +")");

            try {
                radioProxy.floorRelease(rr.mSerial, array);
                MyLog.i("BtruncRilHidl", "request grpCallRelease");
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "floorRelease", ex);
            }
        }

        return 0;
    }

    @Override
    public int closeGroup(String groupID, int cause, Message msg) {
        IRadio radioProxy = this.getRadioProxy(msg);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(704, msg, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.closeBtruncGroup(rr.mSerial, groupID, cause);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "closeGroup", ex);
            }
        }

        return 0;
    }

    @Override
    public void privateCallMediaChange(int callId, AudioDescription audioDescription, VideoDescription videoDescription, int msgType, int cause, Message response) {
        IRadio radioProxy = this.getRadioProxy(response);
        LTERILRequest rr;
        ArrayList<String> array;
        if (radioProxy != null) {
            rr = this.obtainRequest(718, response, this.mRILDefaultWorkSource);
            array = new ArrayList<>();
            array.add("" + callId);
            MyLog.d("BtruncRilHidl", "privateCallMediaChange callId = " + callId);
            if (!TextUtils.isEmpty(audioDescription.getIp())) {
                array.add(audioDescription.getIp());
                array.add("" + audioDescription.getPort());
                array.add("" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()));
                array.add("" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
                MyLog.d("BtruncRilHidl", "AudioDescription IP=" + SecurityUtils.toSafeText(audioDescription.getIp()) + ", Port=" + SecurityUtils.toSafeText(String.valueOf(audioDescription.getPort())) + ", audioCodeSupport=" + SupportAudioCodecConvert.toBit(audioDescription.getSupport()) + ", audioDescription=" + AmrParaConvert.toBit(audioDescription.getAmrPara()));
            } else {
                array.add("");
            }

            if (!TextUtils.isEmpty(videoDescription.getIp())) {
                array.add(videoDescription.getIp());
                array.add("" + videoDescription.getPort());
                array.add("" + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH264Param()));
                array.add("" + H26XParameterConvert.toBit(videoDescription.getH265Param()));
                MyLog.d("BtruncRilHidl", "VideoDescription IP = " + SecurityUtils.toSafeText(videoDescription.getIp()) + "Port = " + SecurityUtils.toSafeText(String.valueOf(videoDescription.getPort())) + "videoCodecSupport = " + SupportVideoCodecConvert.toBit(videoDescription.getSupportVideoCodec()) + "videoH264 = " + H26XParameterConvert.toBit(videoDescription.getH264Param()) + "videoH265 = " + H26XParameterConvert.toBit(videoDescription.getH265Param()));
            } else {
                array.add("");
            }

            MyLog.d("BtruncRilHidl", "BCMOD msgType = " + msgType + "cause = " + cause);
            if (msgType < 0) {
                MyLog.d("BtruncRilHidl", "msgType < 0, means this param is null");
                array.add("");
            } else {
                array.add("" + msgType);
            }

            if (cause < 0) {
                MyLog.d("BtruncRilHidl", "cause < 0, means this param is null");
                array.add("");
            } else {
                array.add("" + cause);
            }

            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.privateCallMediaChange(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "privateCallMediaChange", ex);
            }
        }

    }

    @Override
    public void configUeTrunkCap(UECapability ueTrunkCap, AudioCodecCapability audioCodecCapability, VideoCodecCapability videoCodecCapability, BTruncContainer container, Message response) {
        IRadio radioProxy = this.getRadioProxy(response);
        LTERILRequest rr;
        int trunkCap;
        int supportAudioCodec;
        int armParam;
        int supportVideoCodec;
        int h264Param;
        int h265Param;
        ArrayList<String> array;
        if (radioProxy != null) {
            rr = this.obtainRequest(719, response, this.mRILDefaultWorkSource);
            trunkCap = UECapabilityConvert.toBit(ueTrunkCap);
            supportAudioCodec = SupportAudioCodecConvert.toBit(audioCodecCapability.getSupportAudioCodec());
            armParam = AmrParaConvert.toBit(audioCodecCapability.getAmrParam());
            supportVideoCodec = SupportVideoCodecConvert.toBit(videoCodecCapability.getSupportVideoCodec());
            h264Param = H26XParameterConvert.toBit(videoCodecCapability.getH264Param());
            h265Param = H26XParameterConvert.toBit(videoCodecCapability.getH265Param());
            array = new ArrayList<>();
            array.add("" + trunkCap);
            array.add("" + supportAudioCodec);
            array.add("" + armParam);
            array.add("" + supportVideoCodec);
            array.add("" + h264Param);
            array.add("" + h265Param);
            String transMsg = container.toATData();
            if (!TextUtils.isEmpty(transMsg)) {
                array.add(transMsg);
            } else {
                array.add("");
            }

            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.configUeTrunkCap(rr.mSerial, array);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "configUeTrunkCap", ex);
            }
        }

    }

    @Override
    public void setPriSwitchConfig(boolean priSwitch, Message result) {
        IRadio radioProxy = this.getRadioProxy(result);
        if (radioProxy != null) {
            LTERILRequest rr = this.obtainRequest(90, result, this.mRILDefaultWorkSource);
            MyLog.i("BtruncRilHidl", rr.serialString() + "> " + requestToString(rr.mRequest));

            try {
                radioProxy.setPriSwitchConfig(rr.mSerial, priSwitch);
            } catch (RemoteException | RuntimeException e) {
                Exception ex = e;
                this.handleRadioProxyExceptionForRR(rr, "setPriSwitchConfig", ex);
            }
        }

    }

    /**
     * Resolves a binder to IRadio. A local object implementing the interface is returned directly;
     * otherwise a proxy is wrapped and kept only if the remote's interface chain lists the 1.0
     * descriptor. A null binder, a chain without that descriptor, or a RemoteException while
     * reading the chain all give null.
     */
    public static IRadio asInterface(IHwBinder binder) {
        if (binder == null) {
            return null;
        } else {
            // queryLocalInterface finds an implementation living in this process; only when there
            // is none is a remote proxy built.
            IHwInterface iface = binder.queryLocalInterface(KINTERFACE_NAME);
            if (iface != null && iface instanceof IRadio) {
                return (IRadio)iface;
            } else {
                IRadio.Proxy proxy = new IRadio.Proxy(binder);
                try {
                    Iterator iterator = proxy.interfaceChain().iterator();

                    while(iterator.hasNext()) {
                        String descriptor = (String)iterator.next();
                        if (descriptor.equals(KINTERFACE_NAME)) {
                            return proxy;
                        }
                    }
                } catch (RemoteException e) {

                }

                return null;
            }
        }
    }
    /**
     * Looks up the named 1.0 instance; getRadioProxy passes the name btrunc and turns a null
     * result into its retry path.
     */
    public static IRadio getService(String serviceName) throws RemoteException {
        return asInterface(HwBinder.getService(KINTERFACE_NAME, serviceName));
    }
    /**
     * Same resolution as asInterface, but against the 1.1 descriptor, so a service whose chain
     * lacks 1.1 yields null here and getRadioProxy falls back to 1.0.
     */
    static vendor.tdtech.hardware.lteradio.V1_1.IRadio asInterface1_1(IHwBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IHwInterface iface = binder.queryLocalInterface("vendor.tdtech.hardware.lteradio@1.1::IRadio");
            if (iface != null && iface instanceof vendor.tdtech.hardware.lteradio.V1_1.IRadio) {
                return (vendor.tdtech.hardware.lteradio.V1_1.IRadio)iface;
            } else {
                vendor.tdtech.hardware.lteradio.V1_1.IRadio.Proxy proxy = new vendor.tdtech.hardware.lteradio.V1_1.IRadio.Proxy(binder);

                try {
                    Iterator iterator = proxy.interfaceChain().iterator();

                    while(iterator.hasNext()) {
                        String descriptor = (String)iterator.next();
                        if (descriptor.equals("vendor.tdtech.hardware.lteradio@1.1::IRadio")) {
                            return proxy;
                        }
                    }
                } catch (RemoteException e) {

                }

                return null;
            }
        }
    }
    static vendor.tdtech.hardware.lteradio.V1_1.IRadio getService1_1(String serviceName) throws RemoteException {
        return asInterface1_1(HwBinder.getService("vendor.tdtech.hardware.lteradio@1.1::IRadio", serviceName));
    }

    public int getHidlVersion() {
        return this.mHidlVersion;
    }

    /**
     * getRadioProxy calls this with 1100 or 1000 after a successful registration; addContainer
     * compares the value against 1100.
     */
    public void setHidlVersion(int hidlVersion) {
        this.mHidlVersion = hidlVersion;
    }

    /**
     * Holds the outer object only weakly, so delayed messages, which can sit for up to 60 s, do
     * not keep it alive.
     */
    static class RilHandler extends Handler {
        private WeakReference<BtruncRilHidl> weakReference;

        RilHandler(BtruncRilHidl btruncRilHidl) {
            this.weakReference = new WeakReference<>(btruncRilHidl);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the outer object has been collected; the message is then dropped.
            BtruncRilHidl outer = this.weakReference.get();
            if (outer == null) {
                return;
            } else {
                outer.handleMessage2(msg);
            }
        }
    }

    /**
     * Turns a binder death into a delayed EVENT_RADIO_PROXY_DEAD message carrying the cookie given
     * to linkToDeath, so the handler can tell whether the dead proxy is still the current one.
     */
    final class RadioProxyDeathRecipient implements IHwBinder.DeathRecipient {
        RadioProxyDeathRecipient() {
        }

        @Override
        public void serviceDied(long cookie) {
            MyLog.e("BtruncRilHidl", "serviceDied");
            // The three-second delay matches the retry spacing used in getRadioProxy and
            // handleRadioProxyExceptionForRR.
            BtruncRilHidl.this.mRilHandler.sendMessageDelayed(BtruncRilHidl.this.mRilHandler.obtainMessage(6, cookie), 3000L);
        }
    }
}
