/*
 * Runs the contact service as an Android service. On creation it sets up the shared factory, binds
 * the manager service, starts the two 3GPP group services and registers a receiver for the user
 * logout broadcast. Every bind returns the same process-wide ContactServiceBinder. A logout
 * broadcast schedules, one second later, an unbind of the manager service followed by System.exit,
 * which ends the whole process. The receiver is registered in onCreate and unregistered in
 * onDestroy, and it holds the service only weakly.
 */
package lte.trunk.terminal.contacts.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.terminal.contacts.GroupLogService3GPP;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersService3GPP;
import lte.trunk.terminal.contacts.internal.EcontactsManagerService;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

public class ContactService extends BaseService {
    private static final String TAG = "ContactService";
    /**
     * Created lazily on registration and set back to null after unregistration, so a later
     * registration builds a fresh receiver.
     */
    private ContactService.LogoutReceiver mLogoutReceiver;

    public void onCreate() {
        ECLog.i(TAG, "onCreate");
        // init runs before the receiver is registered, so the factory and bound services exist
        // before a logout can trigger the delayed exit.
        init();
        registerLogoutBroadcastReceiver(this);
        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        ECLog.i(TAG, "onBind");
        // The context matters only on the first bind; later binds get the existing singleton
        // whatever context they pass.
        return ContactServiceBinder.getInstance(this);
    }

    public boolean onUnbind(Intent intent) {
        ECLog.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    public void onClientDown(int clientId) {
        ECLog.i(TAG, "onClientDown, clientId : " + clientId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        ECLog.e(TAG, "onStartCommand");
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        ECLog.i(TAG, "onDestroy");
        unregisterLogoutBroadcastReceiver(this);
        super.onDestroy();
    }

    protected String getServiceName() {
        return "contactsvc";
    }

    /**
     * Each restart helper catches its own startService exception, so a failure to start the group
     * service does not stop the group member service from being started.
     */
    public void init() {
        ECLog.i(TAG, "init");
        EcontactFactory.createInstance(this.getApplicationContext());
        EcontactsManagerService.BindSelf(this.getApplicationContext());
        restart3GPPGroupServiceIfNeed(this.getApplicationContext());
        restart3GPPGroupMemberServiceIfNeed(this.getApplicationContext());
    }

    /**
     * new Handler() attaches to the calling thread's looper; the caller is onReceive, which runs
     * on the main thread because the receiver is registered with a null handler. With 1000 the
     * exit runs about one second after the broadcast arrives.
     */
    private void stopServiceProcessDelayed(int delayMillis) {
        ECLog.i(TAG, "stopServiceProcessDelayed, delayMillis : " + delayMillis);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ContactService.this.stopServiceProcess();
            }
        }, (long) delayMillis);
    }

    private void stopServiceProcess() {
        ECLog.i(TAG, "stopServiceProcess");
        // The unbind comes first because System.exit(0) ends the process at once and nothing after
        // it runs.
        EcontactsManagerService.unBindSelf();
        System.exit(0);
    }

    /**
     * Only broadcasts from senders holding the SECURITY_MANAGER permission reach the receiver. Any
     * exception is logged and swallowed, so onCreate still goes on to super.onCreate().
     */
    private void registerLogoutBroadcastReceiver(Context mContext) {
        try {
            Log.i(TAG, "registerLogoutBroadcastReceiver");
            if (this.mLogoutReceiver == null) {
                this.mLogoutReceiver = new ContactService.LogoutReceiver(this);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("lte.trunk.action.USER_LOGOUT");
            // onCreate passes this, so the null branch only logs.
            if (mContext == null) {
                Log.e(TAG, "registerLogoutBroadcastReceiver, mContext is null.");
            } else {
                mContext.registerReceiver(this.mLogoutReceiver, intentFilter, "lte.trunk.permission.SECURITY_MANAGER", (Handler) null);
            }
        } catch (Exception e) {
            Log.e(TAG, "registerLogoutBroadcastReceiver, exception : " + e.getMessage());
        }

    }

    /**
     * The finally block clears the field even when unregisterReceiver throws, for example if the
     * receiver was never registered, so no stale receiver is kept.
     */
    private void unregisterLogoutBroadcastReceiver(Context mContext) {
        try {
            Log.i(TAG, "unregisterLogoutBroadcastReceiver");
            if (mContext == null) {
                Log.e(TAG, "unregisterLogoutBroadcastReceiver, mContext is null.");
            } else if (this.mLogoutReceiver != null) {
                mContext.unregisterReceiver(this.mLogoutReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterLogoutBroadcastReceiver, exception : " + e.getMessage());
        } finally {
            if (this.mLogoutReceiver != null) {
                this.mLogoutReceiver = null;
            }

        }

    }

    private void restart3GPPGroupServiceIfNeed(Context mContext) {
        if (mContext != null) {
            // The restart action is sent with an explicit class, so only GroupLogService3GPP
            // receives it. The info log that follows is written whether or not startService threw.
            Intent intent = new Intent("lte.trunk.action.ACTION_CONTACT_PROCESS_RESTART");
            intent.setClass(mContext, GroupLogService3GPP.class);

            try {
                mContext.startService(intent);
            } catch (Exception e) {
                ECLog.e(TAG, "restart3GPPGroupServiceIfNeed, exception:", e);
            }

            ECLog.i(TAG, "restart3GPPGroupServiceIfNeed, start 3gpp group service.");
        } else {
            ECLog.i(TAG, "restart3GPPGroupServiceIfNeed, context is null.");
        }

    }

    private void restart3GPPGroupMemberServiceIfNeed(Context mContext) {
        if (mContext != null) {
            Intent intent = new Intent("lte.trunk.action.ACTION_CONTACT_PROCESS_RESTART");
            // Same pattern as the group service, aimed at GroupMembersService3GPP.
            intent.setClass(mContext, GroupMembersService3GPP.class);

            try {
                mContext.startService(intent);
            } catch (Exception e) {
                ECLog.e(TAG, "restart3GPPGroupMemberServiceIfNeed, exception:", e);
            }

            ECLog.i(TAG, "restart3GPPGroupMemberServiceIfNeed, start 3gpp group member service.");
        } else {
            ECLog.i(TAG, "restart3GPPGroupMemberServiceIfNeed, context is null.");
        }

    }

    /**
     * Static, and holds the service through a WeakReference, so a registered receiver does not
     * keep a destroyed service reachable.
     */
    private static class LogoutReceiver extends BroadcastReceiver {
        private static final String TAG = "ContactService.LogoutReceiver";
        private WeakReference<ContactService> serviceWeakReference;

        public LogoutReceiver(ContactService service) {
            serviceWeakReference = new WeakReference(service);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is logged and ignored.
            if(intent == null) {
                ECLog.e(TAG, "intent is null, return");
            } else {
                String action = intent.getAction();
                if(TextUtils.isEmpty(action)) {
                    ECLog.e(TAG, "intent action is null, return");
                } else {
                    ECLog.i(TAG, "action is: " + action);
                    // The filter carries only this action, so any other action reaching this point
                    // does nothing.
                    if("lte.trunk.action.USER_LOGOUT".equals(action)) {
                        ECLog.d(TAG, "onReceive logout broadcast, stop ContactService\'s process.");
                        if(serviceWeakReference != null) {
                            // If the service has already been collected the broadcast is dropped;
                            // otherwise exit is scheduled 1000 ms later.
                            if(serviceWeakReference.get() == null) {
                                return;
                            }

                            ((ContactService)serviceWeakReference.get()).stopServiceProcessDelayed(1000);
                        }

                    }
                }
            }
        }
    }
}
