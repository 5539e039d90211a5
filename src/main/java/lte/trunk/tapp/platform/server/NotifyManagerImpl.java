/*
 * Keeps the app's status notification in step with the user's status. A data-center observer and a
 * broadcast receiver each call StatusUtils.showStatusNotify when the user status entry, the locale
 * or the login state changes. The observer can only be registered once the data center is
 * available, so init runs either at construction or when the availability broadcast arrives. On TD
 * terminals the constructor sets up neither listener. The private update methods either post a
 * foreground notification or build a TD-specific one from getTAppStateText.
 */
package lte.trunk.tapp.platform.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Set;

import lte.trunk.tapp.platform.ResourceUtil;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NotificationHelper;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.StatusUtils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Notification Manager
 *
 */
public class NotifyManagerImpl extends NotificationHelper {

    private static final String TAG = "NotifyManager";

    private Service mService;

    /**
     * Data-center URI of the user status entry; it is the only change the observer reacts to.
     */
    private static final String sUserStatusUri = DataManager.getUriFor("userdata",
            "USER_STATUS_SELECT_MSG");

    private DataObserver mDataObserver = new DataObserver() {
        @Override
        public void onDataChanged(Set<String> uri) {
            // uri holds the set of changed entries; any other entry is ignored.
            if (uri.contains(sUserStatusUri)) {
                MyLog.i(TAG, "user status changed in dc");
                StatusUtils.showStatusNotify(mService);
            }
        }
    };

    /**
     * Observes data center availability, locale changes and user login/logout
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MyLog.i(TAG, " Receive broadcast : " + intent.getAction());

            // Availability only registers the observer; locale and login/logout broadcasts redraw
            // the status notification directly.
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(intent.getAction())) {
                init();
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()) ||
                    "lte.trunk.action.tapp.USER_LOGIN".equals(intent.getAction()) ||
                    "lte.trunk.action.tapp.USER_LOGOUT".equals(intent.getAction())) {
                StatusUtils.showStatusNotify(mService);
            }
        }
    };

    /**
     * Method Title : NotifyManagerImpl
     * Method Description :  init
     */
    public NotifyManagerImpl(Service service) {

        MyLog.i(TAG, "NotifyManager create");
        mService = service;

        // TD terminals return here without registering the receiver or the observer, and without
        // showing the status notification.
        if (DeviceInfo.isTDTerminal()) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        service.registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        MyLog.i(TAG, "registerReceiver for NotifyManager success!");

        // If the data center is already up, its availability broadcast may already have been sent,
        // so the observer is registered now; otherwise the receiver registers it later.
        if (DataManager.getDefaultManager().isAvailable()) {
            MyLog.i(TAG, "init Notification DataObserver while data center Available");
            init();
        }
        StatusUtils.showStatusNotify(mService);

    }

    /**
     * Method Title : destroy
     * Method Description : when NotifyService destroy ,NotifyManager destroy
     */
    public void destroy() {
        // Only the receiver is unregistered; the data observer stays attached to DataManager.
        mService.unregisterReceiver(mReceiver);
    }

    /**
     * Method Title : UpdateStateNotify
     * Method Description : update Notify When module state Changed
     */
    private void updateStateNotify() {

        if (DeviceInfo.isTDTerminal()) {
            updateTDNotification();
        } else {
            updatePubNotification();
        }
    }

    /**
     * Method Title : updatePubNotification
     * Method Description : updatePubNotification
     */
    private void updatePubNotification() {
        MyLog.d(TAG, "updatePubNotification");
        // A fixed id, so repeat calls replace the same foreground notification instead of adding
        // new ones.
        mService.startForeground(-3569, getPubNotification());
    }

    /**
     * Method Title :updateTDNotification
     * Method Description : updateTDPhoneDefaultNotification
     */
    private void updateTDNotification() {
        MyLog.i(TAG, "updateTDPhoneDefaultNotification");

        NotificationManager mNotManager =
                (NotificationManager) mService.getSystemService(Service.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(mService);

        String state = getTAppStateText();

        int mIconId;
        int smallIconId;
        // Icon resource names are chosen by device model and looked up in the framework context;
        // an id of 0 means the resource was not found.
        if (DeviceInfo.isEP_720MODLE()) {
            MyLog.i(TAG, "updateTDNotification MODEL_EP720");
            mIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_large_ep920");
            smallIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_small_ep920");
        } else if (DeviceInfo.MODEL.equals("EV751")) {
            mIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_large_ev751");
            smallIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_small_ev751");
        } else {
            mIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_large");
            smallIconId = ResourceUtil.getDrawableId(RuntimeEnv.frmContext, "icon_notif_small");
        }

        // The large icon is a copy of the drawable's bitmap and is skipped when the resource is
        // missing; a missing small icon falls back to the app's own icon.
        if (mIconId != 0) {
            BitmapDrawable bd = (BitmapDrawable) mService.getResources().getDrawable(mIconId);
            if (bd != null) {
                builder.setLargeIcon(Bitmap.createBitmap(bd.getBitmap()));
            }
        }
        if (smallIconId == 0) {
            smallIconId = mService.getApplicationInfo().icon;
        }

        builder.setSmallIcon(smallIconId);
        builder.setWhen(System.currentTimeMillis());

        builder.setOngoing(false);
        builder.setAutoCancel(true);

        // When the state text equals the localized registered string (fallback "Registered"),
        // notification 801 is removed instead of posted. Any other state is posted under id 801
        // with the state as its title, replacing the previous one.
        if (ResourceUtil.getString(mService, "state_registered", "Registered").equals(state)) {
            mNotManager.cancel(801);
            return;
        }

        builder.setContentTitle(state);

        mNotManager.notify(801, builder.build());

    }

    /**
     * The URI is added to the observer before it is registered with the default DataManager; this
     * runs from the constructor or from the availability broadcast.
     */
    private void init() {
        mDataObserver.addUri(sUserStatusUri);
        DataManager.getDefaultManager().addDataObserver(mDataObserver);
    }
}
