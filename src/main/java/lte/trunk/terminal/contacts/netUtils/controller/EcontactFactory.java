/*
 * Lazily built process-wide singleton that creates and hands out the user and group clients, the
 * database helpers, the log managers and the push status client used by the contacts code.
 * createInstance builds it once from the application context under double-checked locking. On
 * every call, it also registers the push callback and, if the push service is connected, starts
 * PushStatusService. getInstance builds the instance from RuntimeEnv.appContext when none exists
 * yet, and returns null when that is also unavailable. The getters return the objects made once in
 * createObjects, and a timer-running flag is kept for callers to read and set.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.CallbackEntrance;
import lte.trunk.terminal.contacts.PushStatusService;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersManager3GPP;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.PushStatusClient;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupInfoClient;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupInfoClientInterface;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupInfoDb;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupInfoDbInterface;
import lte.trunk.terminal.contacts.netUtils.client.user.UserActionClient;
import lte.trunk.terminal.contacts.netUtils.client.user.UserActionClientInterface;
import lte.trunk.terminal.contacts.netUtils.client.user.UserInfoClient;
import lte.trunk.terminal.contacts.netUtils.client.user.UserInfoClientInterface;
import lte.trunk.terminal.contacts.netUtils.client.user.UserInfoDb;
import lte.trunk.terminal.contacts.netUtils.client.user.UserInfoDbInterface;
import lte.trunk.tms.api.push.PushManager;

/**
 * Common class for Contacts Info Client and database.
 */
public class EcontactFactory {
    private static final String TAG = "EcontactFactory";

    /**
     * The singleton keeps objects built with a context; createInstance only passes the application
     * context, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile EcontactFactory mEcontactFactory = null;
    /**
     * Guards the second null check so that two threads racing through createInstance build only
     * one instance.
     */
    private static final Object mLock = new Object();

    private GroupInfoClientInterface mGroupInfoClient;

    private GroupInfoDbInterface mGroupInfoDb;

    private UserInfoDbInterface mUserInfoDb;

    private UserInfoClientInterface mUserInfoClient;

    private UserActionClientInterface mUserActionClient;

    private PushStatusClient mPushStatusClient;

    private GroupLogManager mGroupLogManager;


    private GroupLogManager3GPP mGroupLogManager3GPP;


    private EcontactsLogManager mEcontactsLogManager;
    /**
     * Plain holder for callers: nothing here changes it except setEcontactDownLoadTimerRunning.
     */
    private Boolean isTimerRunning = false;

    private EcontactFactory(Context context) {
        createObjects(context);
    }

    /**
     * createInstance
     * @param context .
     */
    public static void createInstance(Context context) {
        createInstance(context, true);
    }

    /**
     * isFirstConstruct is used only in the log line; public calls pass true and the getInstance
     * fallback passes false.
     */
    private static void createInstance(Context context, boolean isFirstConstruct) {
        ECLog.i(TAG, "createInstance"
                + ", isFirstConstruct : "
                + IoUtils.getConfusedText(String.valueOf(isFirstConstruct)));


        Context mContext = null;

        if (context != null) {
            // A non-null context whose getApplicationContext returns null also ends in the early
            // return, leaving the singleton unset.
            mContext = context.getApplicationContext();
        }

        if (null == mContext) {
            ECLog.i(TAG, "createInstance, mContext is null");
            return;
        }

        // The unlocked first check avoids taking the lock once the volatile field is set; the
        // second check inside the lock stops a duplicate build.
        if (mEcontactFactory == null) {
            synchronized (mLock) {
                if (mEcontactFactory == null) {
                    mEcontactFactory = new EcontactFactory(mContext);
                }
            }
        }
        // These two steps run on every createInstance call that gets past the context check,
        // including repeated calls and the getInstance fallback, not only when the instance is
        // first built.
        registerPushCallback(mContext);
        startRequestPushTokenWhenStart(mContext);
    }

    /**
     * getInstance
     * @return .
     */
    public static EcontactFactory getInstance() {
        // If creation was skipped because both the passed context and RuntimeEnv.appContext were
        // unusable, this method returns null and callers must handle it.
        if (mEcontactFactory == null) {
            if (RuntimeEnv.appContext == null) {
                ECLog.i(TAG,
                        "getInstance, mEcontactFactory is null, RuntimeEnv.appContext is null.");
            } else {
                ECLog.i(TAG, "getInstance"
                        + ", mEcontactFactory is null, call reCreateInstance.");
                createInstance(RuntimeEnv.appContext, false);
            }
        } else {
            ECLog.d(TAG, "getInstance"
                    + ", mEcontactFactory is not null.");
        }

        return mEcontactFactory;
    }

    public GroupInfoClientInterface getGroupInfoClient() {
        return mGroupInfoClient;
    }

    public GroupInfoDbInterface getGroupInfoDb() {
        return mGroupInfoDb;
    }

    public UserInfoDbInterface getUserInfoDb() {
        return mUserInfoDb;
    }

    public UserInfoClientInterface getUserInfoClient() {
        return mUserInfoClient;
    }

    public UserActionClientInterface getUserActionClient() {
        return mUserActionClient;
    }

    public PushStatusClient getPushStatusClient() {
        return mPushStatusClient;
    }

    public GroupLogManager getGroupLogManager() {
        return mGroupLogManager;
    }


    public GroupLogManager3GPP getGroupLogManager3GPP() {
        return mGroupLogManager3GPP;
    }


    public EcontactsLogManager getEcontactsLogManager() {
        return mEcontactsLogManager;
    }
    /**
     * Each dependency is built once per instance, and GroupMembersManager3GPP gets its own
     * createInstance call with the same application context at the end.
     */
    private void createObjects(Context context) {

        mPushStatusClient = new PushStatusClient(context);

        mUserInfoClient = new UserInfoClient(context);

        mGroupInfoClient = new GroupInfoClient(context);

        mUserInfoDb = new UserInfoDb();

        mGroupInfoDb = new GroupInfoDb();

        mUserActionClient = new UserActionClient(context);

        mGroupLogManager = new GroupLogManager(context);

        mEcontactsLogManager = new EcontactsLogManager(context);

       mGroupLogManager3GPP = new GroupLogManager3GPP(context);

        GroupMembersManager3GPP.createInstance(context);
    }

    public Boolean isEcontactDownLoadTimerRunning() {
        return isTimerRunning;
    }

    public void setEcontactDownLoadTimerRunning(Boolean b) {
        isTimerRunning = b;
    }

    private static void registerPushCallback(Context context) {
        ECLog.i(TAG, "registerPushCallback");
        CallbackEntrance.getInstance(context).registerPushCallback();
    }

    private static void startRequestPushTokenWhenStart(Context context) {
        // A new PushManager is made on each call and used only to check whether the push service
        // is connected.
        PushManager mPushManager = new PushManager(context);
        ECLog.i(TAG, "startRequestPushTokenWhenStart"
                + ", push service status is " + mPushManager.isConnected());
        // When push is not connected nothing is started; a start failure is logged with the stack
        // trace and not rethrown.
        if (mPushManager.isConnected()) {
            try {
                Intent intent = new Intent("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
                intent.setClass(context, PushStatusService.class);
                context.startService(intent);
            } catch (Exception e) {
                ECLog.e(TAG, "startRequestPushTokenWhenStart"
                        + ", exception:" + Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
