/*
 * Watches the group update status in a content provider and calls a listener back when the stored
 * status reads 0. startGroupStatusListen registers one ContentObserver, then stores the listener.
 * stopGroupStatusListen unregisters it and drops the listener. Each change notification runs
 * groupStatusChanged, which reads the status through the group info database from EcontactFactory.
 * TDUtils.isBtruncMode decides both which URI is watched and which status read is used, so the two
 * always refer to the same table.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * group status notification public class
 *
 */
public class GroupStatusUtils {
    private final static String TAG = "GroupSync.GroupStatusUtils";
    /**
     * group status notification listener
     */
    private OnGroupStatusChangeListener mOnGroupStatusChangeListener;
    /**
     * ContentObserver
     */
    private ContentObserver mCroupStatusObserver;

    /**
     * Context
     */
    private Context mContext;
    
    /**
     * Only keeps the context; no observer exists until startGroupStatusListen runs, and a null
     * context makes every later step log and return.
     */
    public GroupStatusUtils(Context context) {
        mContext = context;
    }
    
    /**
     * start group status listen
     */
    public void startGroupStatusListen(OnGroupStatusChangeListener onGroupStatusChangeListener) {
        ECLog.i(TAG, "startGroupStatusListen");
        // A repeated start does not register a second observer, because of the guard in
        // registerGroupStatusObserver, but it still replaces the stored listener.
        registerGroupStatusObserver();
        mOnGroupStatusChangeListener = onGroupStatusChangeListener;
    }
    
    /**
     * stop group status listen
     */
    public void stopGroupStatusListen() {
        ECLog.i(TAG, "stopGroupStatusListen");
        unregisterGroupStatusObserver();
        if (mOnGroupStatusChangeListener != null) {
            mOnGroupStatusChangeListener = null;
        }
    }

    /**
     * group change observer
     */
    private void registerGroupStatusObserver() {
        ECLog.i(TAG, "registerGroupStatusObserver");
        if (null == mContext) {
            ECLog.e(TAG, "registerGroupStatusObserver mContext is null");
            return;
        }
        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "registerGroupStatusObserver mContext.getContentResolver() is null");
            return;
        }
        // A non-null mCroupStatusObserver is the only record of an active registration; it is what
        // stops one instance from registering twice.
        if (null != mCroupStatusObserver) {
            ECLog.e(TAG, "registerGroupStatusObserver mCroupStatusObserver is not null, it is registered.");
            return;
        }
        try {
            // The no-argument Handler binds to the calling thread's Looper, so onChange runs on
            // that thread; on a thread without a Looper the constructor throws, the catch below
            // logs it, and the observer field stays null.
            mCroupStatusObserver = new ContentObserver(new Handler()) {
                public void onChange(boolean change) {
                    super.onChange(change);
                    ECLog.i(TAG, "registerGroupStatusObserver onChange, change : "
                            + IoUtils.getConfusedText(String.valueOf(change)));
                    groupStatusChanged();
                }
            };
            Uri uri;
            if (TDUtils.isBtruncMode()) {
                ECLog.i(TAG, "registerGroupStatusObserver uri is BtruncECluster");
                uri = EContactsContract.BtruncEClusterUpdateStatus.CONTENT_URI;
            } else {
                uri = EContactsContract.ECLUSTER_UPDATE_STATUS_URI;
            }
            // Passing true also delivers changes made to URIs beneath the watched one.
            mContext.getContentResolver().registerContentObserver(
                uri,
                true,
                mCroupStatusObserver
            );
        } catch (Exception e) {
            ECLog.e(TAG, "registerGroupStatusObserver exception:"
                    + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * unregister group status observer
     */
    private void unregisterGroupStatusObserver() {
        ECLog.i(TAG, "unregisterGroupStatusObserver");
        if (null == mContext) {
            ECLog.e(TAG, "unregisterGroupStatusObserver mContext is null");
            return;
        }
        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "unregisterGroupStatusObserver mContext.getContentResolver() is null");
            return;
        }
        if (null == mCroupStatusObserver) {
            ECLog.e(TAG, "unregisterGroupStatusObserver mCroupStatusObserver is null");
            return;
        }
        try {
            mContext.getContentResolver().unregisterContentObserver(mCroupStatusObserver);
        } catch (Exception e) {
            ECLog.e(TAG, "unregisterGroupStatusObserver exception:"
                    + Arrays.toString(e.getStackTrace()));
        } finally {
            // Cleared in finally so that the next start can register again, even when
            // unregistering throws.
            mCroupStatusObserver = null;
        }
    }

    /**
     * group status changed
     */
    private void groupStatusChanged() {
        if (null == mContext) {
            ECLog.e(TAG, "groupStatusChanged mContext is null");
            return;
        }
        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "groupStatusChanged mContext.getContentResolver() is null");
            return;
        }
        // Each missing dependency ends the handling of this notification with only a log line; no
        // retry is made.
        if (null == EcontactFactory.getInstance()) {
            ECLog.e(TAG, "groupStatusChanged EcontactFactory.getInstance() is null");
            return;
        }
        if (null == EcontactFactory.getInstance().getGroupInfoDb()) {
            ECLog.e(TAG, "groupStatusChanged EcontactFactory.getInstance().getGroupInfoDb() is null");
            return;
        }
        int updateStatus;
        if (TDUtils.isBtruncMode()) {
            ECLog.i(TAG, "groupStatusChanged btrunc");
            updateStatus = EcontactFactory.getInstance().getGroupInfoDb()
                    .getBtruncEclusterUpdateStatus(mContext.getContentResolver());
        } else {
            updateStatus = EcontactFactory.getInstance().getGroupInfoDb()
                    .getEclusterUpdateStatus(mContext.getContentResolver());
        }
        ECLog.i(TAG, "groupStatusChanged, updateStatus : "
                + IoUtils.getConfusedText(String.valueOf(updateStatus)));
        // Only status 0 reaches the listener; any other value, for example 1, is logged and
        // dropped.
        switch (updateStatus) {
            case 0:
                mOnGroupStatusChangeListener.onGroupUpdateDown();
                break;
        }
    }

    /**
     * group status change listener
     */
    public interface OnGroupStatusChangeListener {
        /**
         * Called on the observer's Handler thread when the update status reads 0.
         */
        void onGroupUpdateDown();
    }

}
