/*
 * A smaller singleton built the same way as EcontactFactory that only creates the user and group
 * info clients, the two database helpers and the user action client. It has no push registration,
 * log managers or push status client. createInstance uses the application context and
 * double-checked locking on mLock. getInstance falls back to RuntimeEnv.appContext when no
 * instance exists and may return null. Each getter returns the object built once in createObjects,
 * so callers share one instance of each per process.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.annotation.SuppressLint;
import android.content.Context;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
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

/**
 * Common class for Contacts Info Client and database.
 */
public class EcontactFactoryUI {
    private static final String TAG = "EcontactFactoryUI";

    /**
     * Holds only objects built from the application context, so the static field does not keep an
     * activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile EcontactFactoryUI mEcontactFactory;
    /**
     * Lock for the second null check in createInstance, so concurrent callers build only one
     * instance.
     */
    private static final Object mLock = new Object();

    private GroupInfoClientInterface mGroupInfoClient;

    private GroupInfoDbInterface mGroupInfoDb;

    private UserInfoDbInterface mUserInfoDb;

    private UserInfoClientInterface mUserInfoClient;

    private UserActionClientInterface mUserActionClient;

    /**
     * createInstance
     * @param context .
     */
    public static void createInstance(Context context) {
        createInstance(context, true);
    }

    /**
     * createInstance
     * @param context .
     * @param isFirstConstruct .
     */
    private static void createInstance(Context context, boolean isFirstConstruct) {
        // isFirstConstruct only changes this log line; the public overload passes true and
        // getInstance passes false.
        ECLog.i(TAG, "createInstance"
                + ", isFirstConstruct : "
                + IoUtils.getConfusedText(String.valueOf(isFirstConstruct)));


        Context mContext = null;

        // Using the application context means a short-lived caller context is not kept by the
        // singleton.
        if (context != null) {
            mContext = context.getApplicationContext();
        }

        if (null == mContext) {
            ECLog.i(TAG, "createInstance, mContext is null");
            return;
        }

        // The volatile field lets the unlocked first check see a fully built instance; the locked
        // check prevents two builds.
        if (mEcontactFactory == null) {
            synchronized (mLock) {
                if (mEcontactFactory == null) {
                    mEcontactFactory = new EcontactFactoryUI(mContext);
                }
            }
        }

    }

    /**
     * getInstance
     * @return .
     */
    public static EcontactFactoryUI getInstance() {
        // If no instance exists and RuntimeEnv.appContext is null, nothing is built and null is
        // returned below.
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

    private EcontactFactoryUI(Context context) {
        createObjects(context);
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

    /**
     * Each object is built once per singleton instance from the application context passed by
     * createInstance; the database helpers take no context.
     */
    private void createObjects(Context context) {

        mUserInfoClient = new UserInfoClient(context);

        mGroupInfoClient = new GroupInfoClient(context);

        mUserInfoDb = new UserInfoDb();

        mGroupInfoDb = new GroupInfoDb();

        mUserActionClient = new UserActionClient(context);
    }
}
