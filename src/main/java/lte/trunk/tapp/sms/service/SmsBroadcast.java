package lte.trunk.tapp.sms.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sms.utils.ProcessorAdaptor;

/**
 * The message service's broadcasts: the unread counts and a newly received message. Receivers
 * need RECEIVER_SMS_UNREAD.
 */
public class SmsBroadcast {

    private static final String TAG = "SmsBroadcast";

    /** The last trunking unread count sent; -1 before the first broadcast. */
    private static int unreadCount = -1;

    public static synchronized void setUnreadCount(int count) {
        unreadCount = count;
    }

    /**
     * Counts the unread received trunking messages and broadcasts the count when it changed since
     * the last broadcast.
     */
    public static void sendUnreadSmsmms(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, new String[] {"_id"},
                    "read=? and direction=?", new String[] {"0", "0"}, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            MyLog.e(TAG, "sendUnreadSmsmms", e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (SmsBroadcast.class) {
            if (count == unreadCount) {
                return;
            }
            unreadCount = count;
        }
        sendUnread(context, count, 1);
    }

    /**
     * Broadcasts the unread count of the public network store.
     */
    public static void sendUnreadPubSmsmms(Context context) {
        sendUnread(context, ProcessorAdaptor.getInstance(context).getUnreadCount(), 0);
    }

    private static void sendUnread(Context context, int count, int addressType) {
        MyLog.i(TAG, "sendUnread, count=" + count + ", addressType=" + addressType);
        Intent intent = new Intent(SmsManager.ACTION_SMS_UNREAD);
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_UNREAD_COUNT, count);
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_ADDRESSTYPE, addressType);
        context.sendBroadcast(intent, SmsManager.PERMISSION_RECEIVER_SMS_UNREAD);
    }

    /**
     * Tells the UI of a received message.
     */
    public static void sendNewSmsmmsBroadcast(SmsmmsInfo info, int addressType, Context context) {
        if (info == null || context == null) {
            MyLog.e(TAG, "sendNewSmsmmsBroadcast, info or context is null");
            return;
        }
        Intent intent = new Intent(SmsManager.ACTION_SMSMMS_RECEIVED);
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_ID, info.getId());
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_NUM, info.getAddress());
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_GROUP, info.getGroup());
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_BODY, info.getBody());
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_MSGTYPE, info.getType());
        intent.putExtra(SmsManager.EXTRA_DATA_NAME_MSG_ADDRESSTYPE, addressType);
        context.sendBroadcast(intent, SmsManager.PERMISSION_RECEIVER_SMS_UNREAD);
    }
}
