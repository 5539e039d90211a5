package lte.trunk.ecomm.common.utils.registrantlist;

import android.os.Handler;
import android.os.Message;

/**
 * One listener: a handler, the message code it wants and its own object.
 */
public class Registrant {
    private final Handler mHandler;
    private final int mWhat;
    private final Object mUserObj;

    public Registrant(Handler h, int what, Object obj) {
        mHandler = h;
        mWhat = what;
        mUserObj = obj;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A message for the handler, with the registrant's code and its own object as obj.
     */
    public Message messageForRegistrant() {
        Message msg = mHandler.obtainMessage(mWhat);
        msg.obj = mUserObj;
        return msg;
    }

    public void notifyResult(Object result) {
        notify(result, null);
    }

    public void notifyRegistrant(AsyncResult ar) {
        notify(ar.result, ar.exception);
    }

    private void notify(Object result, Throwable exception) {
        if (mHandler != null) {
            mHandler.obtainMessage(mWhat, new AsyncResult(mUserObj, result, exception)).sendToTarget();
        }
    }
}
