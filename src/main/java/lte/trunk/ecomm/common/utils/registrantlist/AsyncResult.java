package lte.trunk.ecomm.common.utils.registrantlist;

import android.os.Message;

/**
 * The payload of a notification: the registrant's own object, the result and the error.
 */
public class AsyncResult {
    public Object userObj;
    public Object result;
    public Throwable exception;

    public AsyncResult(Object userObj, Object result, Throwable exception) {
        this.userObj = userObj;
        this.result = result;
        this.exception = exception;
    }

    /**
     * Wraps the message's obj with the result and sets it as the new obj; the caller sends it.
     */
    public static AsyncResult forMessage(Message m, Object result, Throwable exception) {
        AsyncResult ret = new AsyncResult(m.obj, result, exception);
        m.obj = ret;
        return ret;
    }
}
