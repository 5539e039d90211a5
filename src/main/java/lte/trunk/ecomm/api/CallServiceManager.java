/*
 * Process-wide holder of one CallServiceProxy bound to the call service, created lazily by
 * getInstance with double-checked locking on a volatile field. When the proxy reports the
 * service's death, the manager notifies every registered IDeathRecipient while holding the list's
 * lock, the same lock that guards registration and removal.
 */
package lte.trunk.ecomm.api;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class CallServiceManager {
    private static final String TAG = "CallServiceManager";

    private static volatile CallServiceManager callServiceManager = null;

    private CallServiceProxy callServiceProxy = null;

    private ArrayList<IDeathRecipient> mDeathRecipients = new ArrayList<IDeathRecipient>();

    private CallServiceManager() {
        callServiceProxy = new CallServiceProxy(RuntimeEnv.appContext, null);
        // The link is made once, in the constructor, so every death notification passes through
        // this single callback.
        callServiceProxy.linkToDeath(new lte.trunk.tapp.sdk.server.IDeathRecipient() {
            @Override
            public void onDeath() {
                synchronized (mDeathRecipients) {
                    MyLog.i(TAG, "callService dead!");
                    for (IDeathRecipient recipient : mDeathRecipients) {
                        recipient.onDeath();
                    }
                }
            }
        });
    }

    public static CallServiceManager getInstance() {
        if (callServiceManager == null) {
            synchronized (CallServiceManager.class) {
                if (callServiceManager == null) {
                    callServiceManager = new CallServiceManager();
                }
            }
        }
        return callServiceManager;
    }

    public CallServiceProxy getServiceProxy() {
        return callServiceProxy;
    }

    public void registCallServiceDiedLinstener(IDeathRecipient deathRecipient) {
        synchronized (mDeathRecipients) {
            // Duplicates are ignored, so a recipient registered twice is notified once per death.
            if (!mDeathRecipients.contains(deathRecipient)) {
                mDeathRecipients.add(deathRecipient);
            }
        }
    }

    public void unRegistCallServiceDiedLinstener(IDeathRecipient deathRecipient) {
        synchronized (mDeathRecipients) {
            if (mDeathRecipients.contains(deathRecipient)) {
                mDeathRecipients.remove(deathRecipient);
            }
        }
    }

    /**
     * Reports whether the proxy can obtain the call interface right now.
     */
    public boolean isCallServiceAvailable() {
        return callServiceProxy.isCallServiceAvailable();
    }
}
