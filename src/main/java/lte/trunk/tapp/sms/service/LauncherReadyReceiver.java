/*
 * Broadcast receiver for the launcher-ready action. When SmsDeUtils.isSupportDe is set, it resets
 * the stored unread count to zero and sends the unread-message broadcast again. Null intents and
 * empty actions are logged and ignored, and any other action is logged as an error.
 */
package lte.trunk.tapp.sms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;

/**
 * Class for receive the launcher ready broadcast.
 */
public class LauncherReadyReceiver extends BroadcastReceiver
{
    /**
     * logging tag.
     */
    private static final String TAG = "LauncherReadyReceiver";

    /** The broadcast for notify unread message */
    public static final String ACTION_LAUNCHER_READY =
            "lte.trunk.action.LAUNCHER_READY";

    /**
     * handle receive message.
     * 
     * @param mContext
     *            receive context
     * 
     * @param intent
     *            the intent
     */
    @Override
    public void onReceive(Context mContext, Intent intent)
    {
        if (null == intent)
        {
            MyLog.i(TAG, " intent null!");
            return;
        }
        String intentAction = intent.getAction();
        // Logs the whole intent before the action is checked, so every received broadcast leaves a
        // trace.
        MyLog.i(TAG, " intent=" + intent);
        if (TextUtils.isEmpty(intentAction))
        {
            MyLog.i(TAG, "intentAction null!");

            return;
        }

        else if (ACTION_LAUNCHER_READY.equals(intentAction))
        {
            // When isSupportDe is false the launcher-ready action is dropped without a log line;
            // setUnreadCount(0) runs before sendUnreadSmsmms.
            if (SmsDeUtils.isSupportDe)
            {
                SmsBroadcast.setUnreadCount(0);
                SmsBroadcast.sendUnreadSmsmms(mContext);
            }

        }else {
            MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
        }   
    }
}
