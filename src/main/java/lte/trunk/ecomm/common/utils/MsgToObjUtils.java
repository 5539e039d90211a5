package lte.trunk.ecomm.common.utils;

import android.os.Message;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;

/**
 * Handle msg to Object util
 *
 */
public class MsgToObjUtils {
    /**
     * Handle msg to Object util
     *
     * @param msg
     * @return
     */
    public static Object covertMessageToObj(Message msg) {
        // msg.obj must be an AsyncResult or null. Null gives null, and any other type throws
        // ClassCastException.
        AsyncResult res = (AsyncResult) msg.obj;
        if (res != null) {
            return res.result;
        }
        return null;
    }
}
