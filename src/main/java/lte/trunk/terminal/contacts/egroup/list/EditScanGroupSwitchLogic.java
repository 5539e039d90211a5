/*
 * Mirrors one on/off setting, the row whose gproperty_key is "scanswitch" in the groups-property
 * provider, and reports it to a listener. startUpdate reads the row on a worker thread and posts
 * the result to mDbHandler, which marks the state stable and calls the listener. setSwitchState
 * writes the requested value on another worker thread. The content observer re-runs startUpdate
 * whenever the provider reports a change to that URI, so a write reaches the listener only through
 * such a read. Callers construct it on a thread with a Looper, set the listener, call startUpdate
 * for the first value, and call release to unregister the observer.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * This class is scan group switch logic for Edit group
 */
public class EditScanGroupSwitchLogic {
    private static final String TAG = "EditScanGroupSwitch";

    /**
     * Message codes posted by the worker threads; only the read-done code changes any state.
     */
    private static final int MSG_ID_SAVE_GROUPPROP_DONE = 0;
    private static final int MSG_ID_READ_GROUPPROP_DONE = 1;

    private Context mContext;

    private Handler mDbHandler = null;

    private OnSwitchChangeTakeEffectListener mTakeEffectListener;

    /**
     * Last value read from the provider: SWITCH_ON, SWITCH_OFF, or INVALID (-1) before the first
     * read or when the row is missing or unreadable. It is written on a worker thread and read on
     * the handler thread.
     */
    private int mSwitchStat = -1;
    /**
     * Value requested by setSwitchState, picked up later by saveGroupProperty's thread.
     */
    private boolean mSwitchTmp = false;

    /**
     * False from setSwitchState until the next read completes; while false, toggleSwitch does
     * nothing, so repeated taps cannot queue writes.
     */
    private boolean mSwitchInStable = true;

    private final int INVALID = -1;
    private final int SWITCH_ON = 1;
    private final int SWITCH_OFF = 0;
    private final String SCANSWITCH_KEY = "scanswitch";
    private final String SCANSWITCH_VALUE_ON = "ON";
    private final String SCANSWITCH_VALUE_OFF = "OFF";

    /**
     * Its Handler binds to the constructing thread's Looper, so onChange runs there and only
     * starts a background read.
     */
    final ContentObserver mPropertyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            ECLog.i(TAG, "mPropertyObserver onChange");
            startUpdate();
        }
    };

    public EditScanGroupSwitchLogic(Context context, View initView) {
        mContext = context;
        // notifyForDescendants is false, so only changes reported for exactly this URI trigger a
        // re-read.
        context.getContentResolver().registerContentObserver(
                EContactsContract.GroupsProperty.CONTENT_URI, false, mPropertyObserver);
        // Results of the background database work are delivered on the creating thread
        mDbHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Finishing a write does nothing here; the switch stays unstable until a read,
                    // normally started by the observer, comes back.
                    case MSG_ID_SAVE_GROUPPROP_DONE: {
                        break;
                    }
                    case MSG_ID_READ_GROUPPROP_DONE: {
                        // Set before updateScaningSwitch, so its stable check passes on this path.
                        mSwitchInStable = true;
                        updateScaningSwitch();

                        break;
                    }

                    default:
                        ECLog.e(TAG, "handleMessage invalid msgid = " + msg.what);
                        break;
                }
            }
        };
    }

    public void setOnSwitchChangeTakeEffectListener(OnSwitchChangeTakeEffectListener listener) {
        mTakeEffectListener = listener;
    }

    /**
     * Sets the scan group switch state and saves it
     */
    public void setSwitchState(boolean isChecked) {
        // Marked unstable first so toggleSwitch ignores input while the write and its confirming
        // read are pending.
        mSwitchInStable = false;
        mSwitchTmp = isChecked;

        ECLog.i(TAG, "onCheckedChanged, set mSwitchTmp to " + mSwitchTmp);
        saveGroupProperty();
    }

    public void toggleSwitch() {
        if (!mSwitchInStable) {
            return;
        }

        // Anything other than SWITCH_ON counts as off, so INVALID (-1) and SWITCH_OFF both request
        // on; with mSwitchStat 1 this requests false.
        setSwitchState(!(SWITCH_ON == mSwitchStat));
    }

    public boolean isOn() {
        return (SWITCH_ON == mSwitchStat);
    }

    public void release() {
        if (mPropertyObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(
                mPropertyObserver);
        }
    }

    public void startUpdate() {
        new Thread() {
            public void run() {
                // The provider query runs off the calling thread; the handler message then moves
                // the listener call back to the constructing thread.
                mSwitchStat = getGroupProperty(SCANSWITCH_KEY);
                mDbHandler.sendEmptyMessage(MSG_ID_READ_GROUPPROP_DONE);
                ECLog.i(TAG, "get mSwitchStat = " + mSwitchStat);
            }
        }.start();
    }

    private void updateScaningSwitch() {
        ECLog.i(TAG, "updateScaningSwitch mSwitchStat = " + mSwitchStat
                + ", Stable = " + mSwitchInStable);
        // The listener sees only values confirmed by a read, never the pending mSwitchTmp.
        if (mSwitchInStable) {
            if (mTakeEffectListener != null) {
                mTakeEffectListener.onSwitchChangeTakeEffect(
                        SWITCH_ON == mSwitchStat);
            }
        }
    }

    private void saveGroupProperty() {
        new Thread() {
            public void run() {
                // mSwitchTmp is read when the thread runs, so if setSwitchState is called again
                // before then, the newer value is the one saved.
                ECLog.i(TAG, "save mSwitchTmp = " + mSwitchTmp);
                setGroupProperty(SCANSWITCH_KEY,
                        mSwitchTmp ? SCANSWITCH_VALUE_ON : SCANSWITCH_VALUE_OFF);
                mDbHandler.sendEmptyMessage(MSG_ID_SAVE_GROUPPROP_DONE);
            }
        }.start();
    }

    /**
     * Returns SWITCH_ON when the first matching row's gproperty_value equals "ON", SWITCH_OFF for
     * any other value, and INVALID when there is no cursor, no row, or an exception such as a null
     * value. Example: value "OFF" gives 0; no row gives -1.
     */
    private int getGroupProperty(String key) {
        Cursor cursor = null;
        boolean result = false;
        String selection = "gproperty_key=?";
        String[] selectionArgs = {key};
        try {
            cursor = mContext.getContentResolver().query(
                    EContactsContract.GroupsProperty.CONTENT_URI,
                    null, selection, selectionArgs, null);
            ECLog.i(TAG, "getGroupProperty key = " + key + ", cursor = " + cursor);
            // Only the first matching row is examined, even if cursor.count is larger.
            if (cursor != null && cursor.moveToNext()) {
                ECLog.i(TAG, "getGroupProperty key = " + key
                        + ", cursor.count = " + cursor.getCount()
                        + ", value = " + IoUtils.getConfusedText(cursor.getString(
                                cursor.getColumnIndex("gproperty_value"))));

                result = cursor.getString(cursor.getColumnIndex(
                        "gproperty_value")).equals(SCANSWITCH_VALUE_ON);
            } else {
                return INVALID;
            }

        } catch (Exception e) {
            ECLog.e(TAG, "exception caught in getGroupProperty, is " + Arrays.toString(e.getStackTrace()));
            return INVALID;
        } finally {
            // Runs on every exit path, including the early INVALID returns.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (result) {
            return SWITCH_ON;
        }

        return SWITCH_OFF;
    }

    /**
     * Changes only rows already stored with this key; update adds no new row.
     */
    private void setGroupProperty(String key, String value) {
        String selection = "gproperty_key=?";
        String[] selectionArgs = {key};

        ContentValues values = new ContentValues();
        values.put("gproperty_key", key);
        values.put("gproperty_value", value);

        ECLog.i(TAG, "setGroupProperty key = " + key + ", value = " + IoUtils.getConfusedText(value));

        mContext.getContentResolver().
            update(EContactsContract.GroupsProperty.CONTENT_URI, values, selection, selectionArgs);
    }

    /*
     * Interface to notify switch change take effect
     */
    public interface OnSwitchChangeTakeEffectListener {

        /**
         * Callback interface
         *
         * @param OnOff true if the switch is on
         */
        public void onSwitchChangeTakeEffect(boolean OnOff);
    }
}
