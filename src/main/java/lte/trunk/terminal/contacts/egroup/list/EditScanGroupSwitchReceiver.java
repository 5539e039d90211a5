/*
 * Listens for the profile-updated and profile-unchanged broadcasts and forwards either one to a
 * single EditScanGroupNotify callback. The receiver registers itself on construction and stays
 * registered until release is called.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class EditScanGroupSwitchReceiver extends BroadcastReceiver {
    private static final String TAG = "EditScanGroupSwitchReveiver";
    private static final String USER_PROFILE_UPDATE = "lte.trunk.action.PROFILE_UPDATE";
    private static final String USER_PROFILE_NOCHANGE = "lte.trunk.action.PROFILE_UNCHANGED";
    private Context mContext;
    private EditScanGroupNotify mNotify;

    public EditScanGroupSwitchReceiver(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(USER_PROFILE_UPDATE);
        filter.addAction(USER_PROFILE_NOCHANGE);
        // Only senders holding the lte.trunk.permission.SEND_TAPP_BROADCAST permission can deliver
        // to this receiver; the null scheduler means onReceive runs on the main thread.
        mContext.registerReceiver(this, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            ECLog.e(TAG, "onReceive: intent is null");
            return;
        }
        String action = intent.getAction();
        ECLog.i(TAG, "received action is: " + IoUtils.getConfusedText(action));
        // Both actions are treated the same, so the callback fires whether or not the profile
        // actually changed.
        if ((USER_PROFILE_UPDATE.equals(action)) || (USER_PROFILE_NOCHANGE.equals(action))) {
            // Broadcasts that arrive before setOnUpdateListener is called are dropped.
            if (mNotify != null) {
                mNotify.onUpdate();
            }
        }

    }

    public void setOnUpdateListener(EditScanGroupNotify notify) {
        mNotify = notify;
    }

    /**
     * Pairs with the constructor's registration; a second call makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void release() {
        mContext.unregisterReceiver(this);
    }

    public interface EditScanGroupNotify {
        public void onUpdate();
    }
}
