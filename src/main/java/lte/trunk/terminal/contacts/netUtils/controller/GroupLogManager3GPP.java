/*
 * Routes incoming group broadcast intents. processMessage first updates per-user status flags
 * according to the intent's action, then hands the same intent to every processor in
 * mInfoProcessorList. The constructor builds the ScanGroupSwitchSipClient and a
 * GroupInfoProcessor3GPP, which is the one processor placed in the list. Each static setter and
 * getter creates a fresh GroupStatusHelper3GPP, so it reads or writes the flags of whichever user
 * is logged on at the moment of the call. resetUserGroupStatus is the exception: it targets the
 * user named by its argument.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.egroup.scanlist.ScanGroupSwitchSipClient;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * Group 3GPP forwarding requests
 */
public class GroupLogManager3GPP {
    private static final String TAG = "GroupLogManager3GPP";

    private static final int SUCCESS_CODE = 0;

     /**
      * Value of the "doc_cap" extra that turns on incremental user-profile support.
      */
     private static final String INCREMENT_DIFF = "xdiff";

    private GroupInfoProcessor3GPP mGroupInfoProcessor3GPP;

    /**
     * Processors run in insertion order; the constructor adds only mGroupInfoProcessor3GPP.
     */
    private ArrayList<InfoProcessor> mInfoProcessorList = new ArrayList<InfoProcessor>();

    private ScanGroupSwitchSipClient mScanGroupSwitchSipClient;

    public GroupLogManager3GPP(Context context) {
        mScanGroupSwitchSipClient = new ScanGroupSwitchSipClient(context);
        mGroupInfoProcessor3GPP = new GroupInfoProcessor3GPP(context);
        mInfoProcessorList.add(mGroupInfoProcessor3GPP);
    }

    /**
     * Incoming group message handling
     */
    public void processMessage(Intent intent) {
        String action = intent.getAction();
        // Kept as the logged value only if the processor list is empty.
        int resultCode = SUCCESS_CODE;
        if ("lte.trunk.action.USER_LOGIN".equals(action)) {
            setDatabaseStatus(true);
        } else if ("lte.trunk.action.USER_LOGOUT".equals(action)) {
            String logoutUserDN = intent.getStringExtra("userISDN");
            ECLog.i(TAG, "logoutUserDN:" + IoUtils.getConfusedText(logoutUserDN));
            // A logout without a "userISDN" extra clears nothing. Otherwise the DN from the intent
            // is used, not the current logon, so the flags of the user who logged out are reset.
            if (logoutUserDN != null) {
                resetUserGroupStatus(logoutUserDN);
            }
        } else if ("lte.trunk.action.USER_PROFILE_INITIALIZED".equals(action)) {
            // Initialization sets the profile flag and then re-evaluates the incremental
            // capability; a profile update only re-evaluates the capability.
            setUserProfileStatus(true);
            ckeckIncrementUserProfile(intent);
        } else if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(action)) {
            setSipRegistered(true);
        } else if ("lte.trunk.action.USER_PROFILE_UPDATE".equals(action)) {
            ckeckIncrementUserProfile(intent);
        }
        // Status flags are written before any processor runs, so a processor that reads them sees
        // the new values. Each iteration overwrites resultCode, so only the last processor's code
        // is logged.
        for (InfoProcessor infoProcessor : mInfoProcessorList) {
            resultCode = infoProcessor.process(intent);
        }
        ECLog.i(TAG, "resultCode: " + resultCode);
    }

    /**
     * Any doc_cap other than "xdiff", including a missing extra (null), stores false. A null
     * intent leaves the stored flag unchanged.
     */
    public void ckeckIncrementUserProfile(Intent intent) {
        if (intent == null) {
            ECLog.i(TAG, "ckeckIncrementUserProfile intent is null");
            return;
        }
        String docCap = intent.getStringExtra("doc_cap");
        ECLog.i(TAG, "processMessage doc_cap :" + docCap);
        if (INCREMENT_DIFF.equals(docCap)) {
            setSupportIncrementUserProfile(true);
        } else {
            setSupportIncrementUserProfile(false);
        }
    }

    public GroupInfoProcessor3GPP getGroupInfoProcessor3GPP() {
        return mGroupInfoProcessor3GPP;
    }


    public ScanGroupSwitchSipClient getScanGroupSwitchSipClient() {
        return mScanGroupSwitchSipClient;
    }

    /**
     * This and the following static helpers bind to the user logged on at call time, because the
     * no-argument helper constructor looks up the logon DN each time.
     */
    public static void setDatabaseStatus(boolean status) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        groupStatusHelper3GPP.setDatabaseStatus(status);
    }

    public static void setUserProfileStatus(boolean status) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        groupStatusHelper3GPP.setUserProfileStatus(status);
    }

    public static void setSipRegistered(boolean status) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        groupStatusHelper3GPP.setSipRegistered(status);
    }

    public static void setSupportIncrementUserProfile(boolean status) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        groupStatusHelper3GPP.setSupportIncrementUserProfile(status);
    }

    public static boolean getDatabaseStatus() {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        return groupStatusHelper3GPP.getDatabaseStatus();
    }

    public static boolean getUserProfileStatus() {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        return groupStatusHelper3GPP.getUserProfileStatus();
    }

    public static boolean isSipRegistered() {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        return groupStatusHelper3GPP.isSipRegistered();
    }

    public static boolean isSupportIncrementUserProfile() {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        return groupStatusHelper3GPP.isSupportIncrementUserProfile();
    }

    public static void setAllowGroupCreation(String allowGroupCreation) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        groupStatusHelper3GPP.setAllowGroupCreation(allowGroupCreation);
    }

    public static String getAllowGroupCreation() {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP();
        return groupStatusHelper3GPP.getAllowGroupCreation();
    }

    /**
     * Binds the helper to the given DN instead of the current logon.
     */
    public static void resetUserGroupStatus(String userDN) {
        GroupStatusHelper3GPP groupStatusHelper3GPP = new GroupStatusHelper3GPP(userDN);
        groupStatusHelper3GPP.resetUserGroupStatus();
    }
}
