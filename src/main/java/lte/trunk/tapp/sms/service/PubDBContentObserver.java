/*
 * Content observer that forwards each change carrying a Uri to the handler it was given. The
 * change arrives as a message with what 1006 and the Uri in obj. The same handler goes to the
 * superclass, so onChange callbacks are dispatched on that handler's thread. The one-argument
 * onChange only logs.
 */
package lte.trunk.tapp.sms.service;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Class for monitor sqlite's data change.
 */
public class PubDBContentObserver extends ContentObserver
{
    /**
     * logging tag.
     */
    private static String TAG = "PubDBContentObserver";
    
    /**
     * Context.
     */
    private Context mContext = null;
    
    /**
     * Handler.
     */
    private Handler mHandler = null;
    
    public PubDBContentObserver(Context context, Handler handler)
    {
        // Passing the handler to ContentObserver makes change callbacks run on that handler's
        // looper rather than on a binder thread.
        super(handler);
        this.mContext = context;
        this.mHandler = handler;
    }
    
    @Override
    public void onChange(boolean selfChange)
    {
        
        MyLog.i(TAG, "sqlite table has changed,onChange, selfChange="
                + selfChange);
        super.onChange(selfChange);
    }
    
    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        MyLog.i(TAG, "PubDB sqlite table has changed, selfChange=" + selfChange
                + ", uri=" + Utils.toSafeText(uri.toString()));
        
        // notify the handler that the public database has changed
        Message message = mHandler.obtainMessage(1006);
        // The receiver of message 1006 must cast obj back to Uri.
        message.obj = uri;
        message.sendToTarget();
        // The platform's default two-argument onChange calls onChange(boolean), so each Uri change
        // also prints the one-argument log line.
        super.onChange(selfChange, uri);
    }
}
