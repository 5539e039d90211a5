package lte.trunk.tapp.sms.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Watches the trunking message store and hands each changed uri to the service handler
 * (WHAT_TMO_SQLITETABLE_CHANGE, or the whole-table change without a uri), which tells the UI and refreshes the unread count.
 */
public class TmoDBContentObserver extends ContentObserver {

    private static final String TAG = "TmoDBContentObserver";

    private Handler mHandler;

    public TmoDBContentObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        MyLog.i(TAG, "onChange, uri=" + uri);
        if (uri == null) {
            mHandler.sendEmptyMessage(SmsService.SmsServiceHandler.WHAT_TMO_SQLITETABLE_CHANGETODEFAULT);
            return;
        }
        Message msg = mHandler.obtainMessage(SmsService.SmsServiceHandler.WHAT_TMO_SQLITETABLE_CHANGE, uri);
        mHandler.sendMessage(msg);
    }
}
