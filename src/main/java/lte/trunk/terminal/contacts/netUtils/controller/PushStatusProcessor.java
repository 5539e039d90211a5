/*
 * Forwards push-status intents to the PushStatusClient that EcontactFactory supplies when the
 * processor is built.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.PushStatusClient;

/**
 * Push Status information processor
 */
public class PushStatusProcessor extends InfoProcessor {
    private static final boolean DBG = true;

    private static final String TAG = "PushStatusProcessor";

    private PushStatusClient mPushStatusClient;

    public PushStatusProcessor() {
        mPushStatusClient = EcontactFactory.getInstance().getPushStatusClient();
    }

    @Override
    public int process(Intent intent) {
        String action = intent.getAction();
        // Returns -1 only for an intent with no action; any other intent is delegated and returns
        // 0 whatever the client does.
        if (action == null) {
            ECLog.e(TAG, "action is null");
            return -1;
        }
        mPushStatusClient.processMessage(intent);
        return 0;
    }

}
