/*
 * Boots the contacts provider's process. It initialises the platform SDKs and logging, reads the
 * current user's number from SMManager, hashes it with SHA256, stores the hash as the active user,
 * and then broadcasts an "online" status under a permission. Two entry points reach this: onCreate
 * for its own process, and init for a host Application, which runs only in the package's default
 * process. When the launchContactDbRestore property and DbMigrationUtil both allow it, init first
 * runs DbCopyThread to move old database and shared-preference folders. On TD terminals, user
 * setup then waits until copying ends or is abandoned. Both entry points finish by registering
 * receivers for user login, logout and account events.
 */
package com.altania.providers.econtacts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.altania.providers.econtacts.sdk.login.MachineUserLoginReceiver;

import lte.trunk.tapp.sdk.TAppFramework;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;

public class EContactsProviderApplication extends Application
{
    private static final String TAG = "EContactsProviderApplication";

    private static EContactsProviderApplication econtactsproviderApplication = null;

    /**
     * Shared by every instance. onCreate stores the Application itself and init stores the host's
     * application context, so whichever runs last wins.
     */
    private static Context mContext;

    private UserStateReceiver mStateReceiver = null;

    private MachineUserLoginReceiver mMachineUserLoginReceiver = null;

    /**
     * Remaining budget of copy-thread starts. init sets it to 10, and startDBCopy decrements it
     * before each start.
     */
    private int dbCopyThreadRunTimes = 0;

    private static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

    private static final String ACTION_BTRUNC_ACCOUNT_READY = "lte.trunk.action.BTRUNC_ACCOUNT_READY";

    private static final String ACTION_BTRUNC_ACCOUNT_CHANGE = "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE";

    private static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

    private static final String ACTION_CLEAR_USER_DATA = "lte.trunk.action.CLEAR_USER_DATA";

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return the
     * cached object.
     */
    public static synchronized EContactsProviderApplication getInstance()
    {
        if (null == econtactsproviderApplication)
        {
            econtactsproviderApplication = new EContactsProviderApplication();
        }
        return econtactsproviderApplication;
    }

    /**
     * Returns null, after logging, until onCreate or init has stored a context.
     */
    public static Context getContext()
    {
        if (null == mContext)
        {
            ECLog.i(TAG, "mContext is null");
            return null;
        }
        return mContext;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored before the SDK and receiver setup so that getContext and the receiver
        // registration below can use it.
        mContext = this;
        TAppFramework.initSdk(this);
        TMSCore.initInstance(this);
        ECLog.init();
        ECLog.i(TAG, "ECLog init!");

        ECLog.i(TAG, "EContactsProviderApplication onCreate.");

        String userISDN = null;
        // User setup here happens only on TD terminals. In btrunc mode the number comes from
        // getBtruncUserdn with the country code stripped; otherwise it comes from the userISDN
        // entry of the getUser bundle, which may be absent.
        if (BuildUtil.isTdTerminal())
        {
            //judge is btrunc mode
            if (Utils.isBtruncMode())
            {
                //replace btrunc getDN
                userISDN = SMManager.getDefaultManager().getBtruncUserdn();
                ECLog.i(TAG, "onCreate,btrunc mode ,the userISDN is " + Utils.getConfusedText(userISDN));

                //replace countryCode
                userISDN = replaceUserDNCountryCode(userISDN);
                ECLog.i(TAG, "onCreate,btrunc mode ,after replaceUserDNCountryCode ,the userISDN is " + Utils.getConfusedText(userISDN));
            }
            else
            {
                Bundle bundle = SMManager.getDefaultManager().getUser();

                if (null != bundle)
                {
                    userISDN = bundle.getString("userISDN");
                }
            }

            if (null != userISDN)
            {
                ECLog.i(TAG, Utils.getConfusedText(userISDN));
                // Only the hash is kept as the user identity, and a null hash stops here with no
                // broadcast.
                String enryptedISDN = SHA256.Encrypt(userISDN);
                
                if(enryptedISDN == null)
                {
                    ECLog.e(TAG, "after enrypted enryptedISDN = null");
                    return;
                }
                
                UserInfo.getInstance().setNewUser(enryptedISDN);

                
                Intent statusintent = new Intent("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
                statusintent.putExtra("providerstatus", "online");
                // The extra flag is added only from API level 26 onward.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    statusintent.addFlags(0x01000000);
                }
                // Delivered only to receivers holding the ECONTACTSPROVIDER_STATUS_CHANGED
                // permission.
                sendBroadcast(statusintent, "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");

                ECLog.i(TAG, "onCreate,EContactsProvider is ready, user in online");
            }
        }

        // Registration runs even when no user number was found, so later login or account
        // broadcasts still reach this process.
        initBroadcastReceiver();
        registerSDKBroadcastReceiver();
    }

    private boolean isDefaultProcess()
    {
        // True only when the runtime's package name is non-null and equals the current process
        // name, so secondary processes skip init.
        return RuntimeEnv.myPackageName != null && RuntimeEnv.myPackageName.equals(RuntimeEnv.procName);
    }

    /**
     * Entry point for a host Application. It returns early outside the default process or when the
     * host yields no application context.
     */
    public void init(Application tapp)
    {
        if (!isDefaultProcess())
        {
            ECLog.i(TAG, "EContactsProviderApplication init, this process is not default process, return.");
            return;
        }
        ECLog.i(TAG, "EContactsProviderApplication init.");
        mContext = tapp.getApplicationContext();

        if (null == mContext)
        {
            ECLog.e(TAG, "mContext is null, return");
            return;
        }

        String launchContactDbRestoreEnable = RuntimeEnv.getTAppProperty("launchContactDbRestore", "false");
        ECLog.i(TAG, " launchContactDbRestoreEnable = " + launchContactDbRestoreEnable);

        //judge is MIGRATION bRestoreEnable switch
        boolean bRestoreEnable = "true".equals(launchContactDbRestoreEnable);
        if (bRestoreEnable)
        {
            //check is database has already migration ,return TRUE for there is need to retore
            bRestoreEnable = DbMigrationUtil.launchDbMoveEnable();
        }

        if (bRestoreEnable)
        {
            //restore task work start
            dbCopyThreadRunTimes = 10;
            startDBCopy();
        }

        TMSCore.initInstance(mContext);

        if (BuildUtil.isTdTerminal())
        {
            //while restoring, the user state is initialised once the restore task ends
            if (!bRestoreEnable)
            {
                //MIGRATION is not running,go on the normal way
                initUserStateTD();
            }
        }
        else
        {
            // Non-TD terminals set up the user right away, with no wait for a restore.
            initUserStatePublic();
        }

        initBroadcastReceiver();
        registerSDKBroadcastReceiver();
    }

    /**
     * Each call uses one unit of budget. The uncaught-exception handler calls this again, so every
     * crash of a copy thread starts a fresh one until the budget is gone. Example: after init sets
     * 10, the eleventh call drops it to -1 and takes the discard path.
     */
    private void startDBCopy()
    {
        // Restoring old Data first
        dbCopyThreadRunTimes--;

        //restart the copy thread while attempts remain
        if (dbCopyThreadRunTimes >= 0)
        {
            DbCopyThread thread = new DbCopyThread();
            // The handler runs on the crashing thread, so the retry is started from there rather
            // than from init.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                public void uncaughtException(Thread t, Throwable e)
                {
                    ECLog.i(String.valueOf(e.getMessage()));
                    startDBCopy();
                }
            });
            thread.start();
        }
        else
        {
            //all attempts used up, discard the old data
            ECLog.i(TAG, "discard old data! ");
            // Records -1, the same value DbCopyThread stores for failure, then sets up the user
            // because no copy thread will do it.
            setContactDBRestoreState(-1);
            initUserStateTD();
        }
    }

    /**
     * init user dn or other param for tdTerminal
     */
    private void initUserStateTD()
    {
        ECLog.i(TAG, "initUserStateTD");
        String userISDN = null;

        //judge is btrunc mode
        if (Utils.isBtruncMode())
        {
            //replace btrunc getDN
            userISDN = SMManager.getDefaultManager().getBtruncUserdn();
            ECLog.i(TAG, "initUserStateTD, onCreate,btrunc mode ,the userISDN is " + Utils.getConfusedText(userISDN));

            //replace countryCode
            userISDN = replaceUserDNCountryCode(userISDN);
            ECLog.i(TAG, "initUserStateTD, btrunc mode ,after replaceUserDNCountryCode ,the userISDN is "
                    + Utils.getConfusedText(userISDN));
        }
        else
        {
            Bundle bundle = SMManager.getDefaultManager().getUser();

            if (null != bundle)
            {
                userISDN = bundle.getString("userISDN");
            }
        }

        // A missing number leaves the user unset and sends nothing.
        if(userISDN != null)
        {
            ECLog.i(TAG, Utils.getConfusedText(userISDN));
            String enryptedISDN = SHA256.Encrypt(userISDN);
            
            if(enryptedISDN == null)
            {
                ECLog.e(TAG, "initUserStateTD, after enrypted enryptedISDN = null");
                return;
            }
            
            UserInfo.getInstance().setNewUser(enryptedISDN);

            Intent statusintent = new Intent("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
            statusintent.putExtra("providerstatus", "online");
            if (Build.VERSION.SDK_INT >= 26)
            {
                statusintent.addFlags(0x01000000);
            }
            // Uses the static mContext, which init has already set before any path reaches this
            // method, including the copy thread.
            mContext.sendBroadcast(statusintent, "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
            ECLog.i(TAG, "initUserStateTD, onCreate,EContactsProvider is ready, user in online");
        }
    }

    /**
     * init user dn or other param for public Terminal
     */
    private void initUserStatePublic()
    {
        ECLog.i(TAG, "initUserStatePublic");
        String userISDNPub = null;
        if (Utils.isBtruncMode())
        {
            userISDNPub = SMManager.getDefaultManager().getBtruncUserdn();
            ECLog.i(TAG, "initUserStatePublic, btrunc the userDn is " + Utils.getConfusedText(userISDNPub));

            userISDNPub = replaceUserDNCountryCode(userISDNPub);
            ECLog.i(TAG, "initUserStatePublic, btrunc, after replaceUserDNCountryCode ,the userISDNPub is "
                    + Utils.getConfusedText(userISDNPub));
        }
        else
        {
            Bundle bundle = SMManager.getDefaultManager().getUser();

            if (null == bundle)
            {
                ECLog.e(TAG, "initUserStatePublic, isUserLogin------------false");
                return;
            }
            userISDNPub = bundle.getString("userISDN");
        }


        // TextUtils.isEmpty already covers null; a null or empty number stops setup with no
        // broadcast.
        if (null == userISDNPub || TextUtils.isEmpty(userISDNPub))
        {
            ECLog.e(TAG, "initUserStatePublic, userISDNPub is null");
            return;
        }

        String enryptedISDN = SHA256.Encrypt(userISDNPub);
        if(null == enryptedISDN || TextUtils.isEmpty(enryptedISDN))
        {
            ECLog.e(TAG, "initUserStatePublic, after enrypted enryptedISDN = null");
            return;
        }

        // Public terminals store the hash in UserInfoPublic rather than UserInfo.
        UserInfoPublic.getInstance().setNewUser(enryptedISDN);

        int loginMode = -1;
        loginMode = SMManager.getDefaultManager().getLoginStatus();
        ECLog.d(TAG,"initUserStatePublic, user login status is: " + loginMode);

        Intent statusintent = new Intent("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        statusintent.putExtra("providerstatus", "online");
        // Unlike the TD path, this broadcast carries the plain user number as userDn alongside the
        // status.
        statusintent.putExtra("userDn", userISDNPub);
        //Server login or standalone login for deploy type.
        if (loginMode == 0 )
        {
            statusintent.putExtra("loginMode", 0);
        }
        else
        {
            statusintent.putExtra("loginMode", 1);
        }

        // Without a context the user is still stored, but no broadcast is sent.
        if (mContext != null)
        {
            if (Build.VERSION.SDK_INT >= 26)
            {
                statusintent.addFlags(0x01000000);
            }
            mContext.sendBroadcast(statusintent, "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
        }

        ECLog.i(TAG, "initUserStatePublic, EContactsProvider is ready, user in online");
    }

    @Override
    public void onTerminate()
    {
        // Unregisters only when a state receiver was created and a context exists; the SDK
        // receiver is removed inside the same check.
        if (mStateReceiver != null && mContext != null)
        {
            unregisterBroadcastReceiver();
            ECLog.i(TAG, "EContactsProviderApplication onDestroy.");

            unregisterSDKBroadcastReceiver();
        }

        super.onTerminate();
    }

    private void unregisterBroadcastReceiver()
    {
        try
        {
            ECLog.i(TAG, "unregisterBroadcastReceiver");

            // Exceptions, such as the one raised for a receiver that was never registered, are
            // logged and swallowed.
            mContext.unregisterReceiver(mStateReceiver);
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "unregisterBroadcastReceiver exception:" + e.getMessage());
        }

    }

    private void initBroadcastReceiver()
    {
        try
        {
            ECLog.i(TAG, "initBroadcastReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USER_LOGIN);
            filter.addAction(ACTION_BTRUNC_ACCOUNT_READY);
            filter.addAction(ACTION_BTRUNC_ACCOUNT_CHANGE);
            filter.addAction(ACTION_USER_LOGOUT);
            filter.addAction(ACTION_CLEAR_USER_DATA);
            mStateReceiver = new UserStateReceiver();
            // The permission argument means only senders holding SECURITY_MANAGER can deliver
            // these five actions. A failure is logged and leaves the receiver unregistered.
            mContext.registerReceiver(mStateReceiver, filter, "lte.trunk.permission.SECURITY_MANAGER", null);
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "initBroadcastReceiver exception:" + e.getMessage());
        }

    }

    /**
     * store the state of the DB restore task
     *
     * @param num task state
     */
    private void setContactDBRestoreState(int num)
    {
        DbMigrationUtil.setDBTaskState(num);
    }

    /**
     * replace userdn countryCode For some Params,userdns will include countrycode.
     *
     * @param userDN userdn which may include the countrycode
     * @return userDN ,without countrycode
     */
    private String replaceUserDNCountryCode(String userDN)
    {
        // Null or empty input is returned unchanged. In btrunc mode with a non-empty country code,
        // String.replace removes every occurrence of it; for example, code "86" turns "8613800"
        // into "13800".
        String userDnNoCountryCode = userDN;
        if (TextUtils.isEmpty(userDN))
        {
            return userDnNoCountryCode;
        }
        else
        {
            //is the Mode is Branch,replace the countryCode,or return userdn directly.
            if (Utils.isBtruncMode())
            {
                String countryCode = CountryCodeUtils.getCountryCode();

                if (!TextUtils.isEmpty(countryCode))
                {
                    userDnNoCountryCode = userDN.replace(countryCode, "");
                }
                return userDnNoCountryCode;
            }
            else
            {
                return userDnNoCountryCode;
            }
        }

    }

    /**
     * copies the old DB and shared preferences folders to their new location and checks the result.
     */
    private class DbCopyThread extends Thread
    {

        /**
         * Failure budget shared by both states: each failed copy and each failed check costs one.
         */
        private static final int MAX_OF_ERRORS = 20;

        private static final int STATE_COPY_FOLDER = 0;

        private static final int STATE_CHECK_FOLDER = 1;

        private static final int STATE_END = 3;

        private static final int STATE_FAIL = -1;

        /**
         * Moves from COPY to CHECK on a full copy, from CHECK to END on a passing check, and from
         * CHECK back to COPY on a failing one.
         */
        private int state = STATE_COPY_FOLDER;

        private int errCount = MAX_OF_ERRORS;

        /**
         * Paths are read once when the thread object is built, so one thread copies the same
         * folders on every retry.
         */
        private final String userDirectorySrc = DbMigrationUtil.getUserDirectorySrc();

        private final String userDirectoryDest = DbMigrationUtil.getUserDirectoryDest();

        private final String sharePrefsDirectorySrc = DbMigrationUtil.getSharePrefsDirectorySrc();

        private final String sharePrefsDirectoryDest = DbMigrationUtil.getSharePrefsDirectoryDest();

        public void run()
        {
            ECLog.i(TAG, "DbProcessThread run");
            while (errCount > 0)
            {
                switch (state)
                {
                case STATE_COPY_FOLDER:
                    boolean copySuccessSharedPrefs = DbMigrationUtil.copyFolder(sharePrefsDirectorySrc,
                            sharePrefsDirectoryDest);
                    // Both folders are copied on every pass, even if one succeeded before; only
                    // success on both advances to the check.
                    boolean copySuccess = DbMigrationUtil.copyFolder(userDirectorySrc, userDirectoryDest);
                    ECLog.i(TAG, "copySuccess = " + copySuccess + " copySuccessSharedPrefs=" + copySuccessSharedPrefs);
                    if (copySuccess && copySuccessSharedPrefs)
                    {
                        state = STATE_CHECK_FOLDER;
                    }
                    else
                    {
                        errCount--;
                    }
                    break;
                case STATE_CHECK_FOLDER:
                    // The check compares only the user directories; the shared-preference copy is
                    // not verified here.
                    boolean check = DbMigrationUtil.checkFolder(userDirectorySrc, userDirectoryDest);
                    if (check)
                    {
                        //check is pass ,set to end status
                        state = STATE_END;
                    }
                    else
                    {
                        //check is not pass ,set back to copy status
                        state = STATE_COPY_FOLDER;
                        errCount--;
                    }
                    break;
                default:
                }
                // Once the budget reaches 0, the failure state -1 is stored and the while
                // condition ends the loop. Example: twenty failed copies take errCount from 20 to
                // 0.
                if (errCount <= 0)
                {
                    state = STATE_FAIL;
                    setContactDBRestoreState(state);
                }
                ECLog.i(TAG, DbMigrationUtil.stateToString(state));
                // On success the END state is stored, the user is set up on this thread, and then
                // the loop is left.
                if (state == STATE_END)
                {
                    setContactDBRestoreState(state);
                    //restore finished, initialise the user state now
                    initUserStateTD();
                    break;
                }
            }
        }

    }

    /**
     * register SDK Broadcast Receiver
     *
     */
    private void registerSDKBroadcastReceiver()
    {
        try
        {
            ECLog.i(TAG, "registerSDKBroadcastReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("lte.trunk.action.machine.USER_LOGIN");
            mMachineUserLoginReceiver = new MachineUserLoginReceiver();
            // Registered with the same sender permission as the state receiver. The field keeps
            // the instance so that unregisterSDKBroadcastReceiver can remove it.
            mContext.registerReceiver(mMachineUserLoginReceiver, filter, "lte.trunk.permission.SECURITY_MANAGER", null);
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "registerSDKBroadcastReceiver exception:" + e.getMessage());
        }

    }

    /**
     * unregister SDK Broadcast
     *
     */
    private void unregisterSDKBroadcastReceiver()
    {
        try
        {
            ECLog.i(TAG, "unregisterSDKBroadcastReceiver");

            // Skips the call when registration never created a receiver; any other failure is
            // logged.
            if(mMachineUserLoginReceiver != null)
            {
                mContext.unregisterReceiver(mMachineUserLoginReceiver);
            }
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "unregisterSDKBroadcastReceiver exception:" + e.getMessage());
        }

    }
}
