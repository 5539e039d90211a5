/*
 * Supplies one shared ISmsmmsProcess. The first call looks up PubSmsmmsProcessor by name and calls
 * its static getInstance(Context). If that class is missing, the call throws or it returns null,
 * BaseProcessor is used instead. Later calls return the cached object and ignore their context.
 */
package lte.trunk.tapp.sms.utils;

import android.content.Context;

import java.lang.reflect.Method;

import lte.trunk.tapp.sdk.log.MyLog;

public class ProcessorAdaptor {
    private static final String TAG = "ProcessorAdaptor";
    private static ISmsmmsProcess instance = null;

    public static ISmsmmsProcess getInstance(Context context) {
        if (instance == null) {

            Class pubRelayImpl = null;
            try {
                // Looking the class up by name at runtime means this code has no compile-time
                // dependency on it.
                pubRelayImpl = Class.forName(
                    "lte.trunk.tapp.sms.pubsms.PubSmsmmsProcessor");
                Method m = pubRelayImpl.getMethod("getInstance", Context.class);
                // The receiver is null because getInstance is static; a result that is not an
                // ISmsmmsProcess throws ClassCastException, which the catch below handles.
                instance = (ISmsmmsProcess) m.invoke(null, context);
                if (instance == null) {
                    instance = BaseProcessor.getInstance();
                }

            } catch (Exception e) {
                // Any failure in the lookup, invocation or cast is logged and replaced by
                // BaseProcessor, so a null instance is never returned.
                MyLog.e(TAG, "get PubProcessor error", e);
                instance = BaseProcessor.getInstance();
            }

        }
        return instance;
    }


}
