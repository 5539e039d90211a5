/*
 * Broadcast receiver that forwards the trunk account-ready and account-change actions to a single
 * listener. The constructor checks at once whether a default user name exists and, if so, calls
 * onAccountReady(true) synchronously, before any broadcast arrives. Ready broadcasts received
 * later report false. Actions are compared ignoring case, and any unknown action is only logged.
 */
package lte.trunk.eccom.service.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class BtruncAccountReceiver extends BroadcastReceiver {

    private static final String TAG = "BtruncAccountReceiver";

    private BtruncAccountListener btruncAccountListener = null;

    public interface BtruncAccountListener {

        void onAccountReady(boolean needUpdateAccount);

        void onAccountChange();
    }

    /**
     * The listener is called here without a null check when a user name already exists, so callers
     * must pass a non-null listener.
     */
    public BtruncAccountReceiver(BtruncAccountListener listener) {
        this.btruncAccountListener = listener;
        
        String defaultBtruncUserName = SMManager.getDefaultManager().getBtruncUserdn();
        if (!TextUtils.isEmpty(defaultBtruncUserName)) {
        	listener.onAccountReady(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        MyLog.i(TAG, "SmsBroadcastReceiver recieve intent " + intentAction);

        if (intentAction.equalsIgnoreCase("lte.trunk.action.BTRUNC_ACCOUNT_READY")) {
            if (btruncAccountListener != null) {
                btruncAccountListener.onAccountReady(false);
            }
        } else if (intentAction.equalsIgnoreCase("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE")) {
            if (btruncAccountListener != null) {
                btruncAccountListener.onAccountChange();
            }
        }else{
            MyLog.e(TAG, " action not supported " + intentAction);
        }
    }

}
