/*
 * Pools request records that pair a request code with the Message to answer, each stamped with a
 * fresh serial. obtain pops a recycled record off a shared free list or allocates a new one, then
 * fills it in; release pushes it back, keeping at most ten. poolSync guards the list and
 * sSerialMonitor guards the counter, so obtain and release may run on different threads. onError
 * turns an error number into an exception and delivers it through the stored Message.
 */
package lte.trunk.ecomm.frmlib.atcomponent.hidl;

import android.os.Message;
import android.os.SystemClock;
import android.os.WorkSourceEx;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.atcomponent.LTERILException;
import lte.trunk.tapp.sdk.log.MyLog;

class LTERILRequest {

    private static final String TAG = "BtruncRilHidl LTERILRequest";

    static final boolean REQ_LOGD = true;
    /**
     * Incremented under sSerialMonitor on every obtain; resetSerial sets it back to 0, so serials
     * restart after a reset.
     */
    static int sNextSerial = 0;
    static final Object sSerialMonitor = new Object();
    private static final Object poolSync = new Object();
    private static LTERILRequest pool = null;
    private static int poolSize = 0;
    private static final int MAX_POOL_SIZE = 10;

    int mRequest;
    Message result;
    int mSerial;
    int wakeLockType;
    String mClientId;
    WorkSourceEx mWorkSource;
    /**
     * Link in the free list; non-null only while the record sits in the pool.
     */
    LTERILRequest mNext;
    long mStartTimeMs;

    private static LTERILRequest obtain(int request, Message result) {
        LTERILRequest rr = null;
        synchronized (poolSync) {
            if (pool != null) {
                rr = pool;
                pool = rr.mNext;
                rr.mNext = null;
                poolSize--;
            }
        }

        if (rr == null) {
            rr = new LTERILRequest();
        }

        synchronized (sSerialMonitor) {
            // The serial is assigned after the record leaves the pool, so a recycled record never
            // keeps its old serial.
            rr.mSerial = sNextSerial++;
        }
        rr.mRequest = request;
        rr.result = result;
        rr.wakeLockType = -1;
        rr.mWorkSource = null;
        rr.mStartTimeMs = SystemClock.elapsedRealtime();

        // onError calls sendToTarget on this message, which needs a target handler; a null message
        // is allowed and means no reply is sent.
        if (result != null && result.getTarget() == null) {
            throw new NullPointerException("Message target must not be null");
        }

        return rr;
    }

    static LTERILRequest obtain(int request, Message result, WorkSourceEx workSource) {
        LTERILRequest rr = obtain(request, result);
        if (workSource != null) {
            rr.mWorkSource = workSource;
            // The client id joins the work source's get(0) and getName(0) with a colon.
            rr.mClientId = "" + workSource.get(0) + ":" + workSource.getName(0);
        } else {
            MyLog.e(TAG, "null workSource " + request);
        }

        return rr;
    }

    void release() {
        synchronized (poolSync) {
            // When the pool already holds ten records, this one is dropped and left for garbage
            // collection.
            if (poolSize < MAX_POOL_SIZE) {
                this.mNext = pool;
                pool = this;
                poolSize++;
                result = null;
                if (wakeLockType != -1 && wakeLockType == 0) {
                    MyLog.e(TAG, "LTERILRequest releasing with held wake lock: "
                        + serialString());
                }
            }
        }
    }

    private LTERILRequest() {
    }

    static void resetSerial() {
        synchronized (sSerialMonitor) {
            sNextSerial = 0;
        }
    }

    String serialString() {
        //Cheesy way to do %04d
        StringBuilder sb = new StringBuilder(8);
        String sn = Integer.toString(mSerial);

        sb.append('[');
        int s = sn.length();
        for (int i = 0; i < 4 - s; i++) {
            sb.append('0');
        }
        sb.append(sn);
        sb.append(']');
        return sb.toString();
    }

    void onError(int error, Object ret) {
        LTERILException ex = LTERILException.mapErrorNumToException(error);
        MyLog.i(TAG, serialString() + "< " + BtruncRilHidl.requestToString(mRequest)
            + " exception: " + ex);
        Message message = result;
        if (message != null) {
            AsyncResult.forMessage(message, ret, ex);
            message.sendToTarget();
        }
    }
}
