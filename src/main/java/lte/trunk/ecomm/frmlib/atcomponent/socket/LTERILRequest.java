/*
 * Pooled request record like the HIDL one, but it also owns a Parcel whose first two ints are the
 * request code and serial, and it folds the container namespace into the serial. obtain pops a
 * record from a free list capped at ten or allocates one, then sets serial, message and parcel;
 * release pushes it back without touching the parcel or message. onError reports the failure
 * through the stored Message and recycles the parcel.
 */
package lte.trunk.ecomm.frmlib.atcomponent.socket;

import android.os.Message;
import android.os.Parcel;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.atcomponent.LTERILException;
import lte.trunk.ecomm.frmlib.atcomponent.utils.BtruncUtils;
import lte.trunk.tapp.sdk.log.MyLog;

class LTERILRequest {

    private static final String TAG = "BtruncRilSocket LTERILRequest";

    private static int sNextSerial = 0;
    private static final Object sSerialMonitor = new Object();
    private static final Object poolSync = new Object();
    private static LTERILRequest pool = null;
    private static int poolSize = 0;
    /**
     * Read once at class load; BtruncUtils.getNameSpace returns 0 when the namespace cannot be
     * read, which leaves serials unchanged.
     */
    private static int tempVp = BtruncUtils.getNameSpace();
    private static final int MAX_POOL_SIZE = 10;

    int mSerial;
    int mRequest;
    Message mResult;
    Parcel mParcel;
    private LTERILRequest mNext;

    /**
     * Retrieves a new LTERILRequest instance from the pool.
     *
     * @param request request code
     * @param result sent when operation completes
     * @return a LTERILRequest instance from the pool.
     */
    static LTERILRequest obtain(int request, Message result) {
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
            rr.mSerial = sNextSerial++;
        }
        // In a VP namespace the counter is shifted left two bits and the namespace id is XORed
        // into the freed low bits: counter 5 under VP2_NS gives 5 << 2 = 20, then 20 ^ 2 = 22. Any
        // other non-zero value only logs and keeps the plain counter.
        switch (tempVp) {
            case BtruncUtils.VP1_NS:
                rr.mSerial = rr.mSerial << 2;
                rr.mSerial = rr.mSerial ^ BtruncUtils.VP1_NS;
                break;
            case BtruncUtils.VP2_NS:
                rr.mSerial = rr.mSerial << 2;
                rr.mSerial = rr.mSerial ^ BtruncUtils.VP2_NS;
                break;
            case 0:
                break;
            default:
                MyLog.e(TAG, "workerspace error !");
                break;
        }
        rr.mRequest = request;
        rr.mResult = result;
        rr.mParcel = Parcel.obtain();

        if (result != null && result.getTarget() == null) {
            throw new NullPointerException("Message target must not be null");
        }

        // Request code and serial are written first, so they lead the parcel.
        rr.mParcel.writeInt(request);
        rr.mParcel.writeInt(rr.mSerial);

        return rr;
    }

    /**
     * Returns a LTERILRequest instance to the pool.
     *
     * Note: This should only be called once per use.
     */
    void release() {
        synchronized (poolSync) {
            if (poolSize < MAX_POOL_SIZE) {
                this.mNext = pool;
                pool = this;
                poolSize++;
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

    /**
     * Serial num to string.
     */
    String serialString() {
        // Cheesy way to do %04d
        StringBuilder sb = new StringBuilder(8);
        // Pads to at least four digits: serial 7 gives "[0007]", while 12345 gets no padding and
        // gives "[12345]".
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

    /**
     * onError.
     *
     * @param error error number
     * @param ret AsyncResult.result
     */
    void onError(int error, Object ret) {
        LTERILException lterilException = LTERILException.mapErrorNumToException(error);

        MyLog.e(TAG, serialString() + "< "
            + BtruncRilSocket.requestToString(mRequest) + " error: ", lterilException);

        Message message = mResult;
        if (message != null) {
            AsyncResult.forMessage(message, ret, lterilException);
            message.sendToTarget();
        }

        // Nulling the field after recycle keeps a second onError call from recycling the same
        // parcel twice.
        if (mParcel != null) {
            mParcel.recycle();
            mParcel = null;
       }
    }
}
