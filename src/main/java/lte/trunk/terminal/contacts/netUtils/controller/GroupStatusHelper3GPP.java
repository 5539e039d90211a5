/*
 * Stores and reads one user's group initialization flags as entries in the "PersistInfo" shared
 * preferences, accessed through ContactServiceManager. Each key is suffixed with the user DN fixed
 * at construction, either the logged-on user or a DN passed in, so the flags of several users can
 * coexist. Boolean getters return false, and getAllowGroupCreation returns an empty string, when
 * nothing is stored. resetUserGroupStatus writes false to all five entries.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * Per-user group 3GPP initialization status
 */
public class GroupStatusHelper3GPP {

    private static final String TAG = "GroupStatusHelper3GPP";

    /**
     * Never null. An empty value makes getKeyOfUser return unsuffixed keys.
     */
    private String mUserDN;

    public GroupStatusHelper3GPP() {
        String userDN = TDUtils.getLogOnUserDN();
        // The DN is captured once, so a helper kept past a user change still addresses the
        // previous user's keys.
        mUserDN = userDN == null ? "" : userDN;
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }

    public GroupStatusHelper3GPP(String userDN) {
        mUserDN = userDN == null ? "" : userDN;
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }

    public void setDatabaseStatus(boolean status) {
        ECLog.i(TAG, "setDatabaseStatus:" + status);
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(
                "PersistInfo", getKeyOfUser("group_status"),
                Boolean.valueOf(status));
    }

    public void setUserProfileStatus(boolean status) {
        ECLog.i(TAG, "setUserProfileStatus:" + status);
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(
                "PersistInfo",
                getKeyOfUser("user_profile_status"), Boolean.valueOf(status));
    }

    public void setSipRegistered(boolean status) {
        ECLog.i(TAG, "setSipRegistered:" + status);
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(
                "PersistInfo",
                getKeyOfUser("sip_register_status"), Boolean.valueOf(status));
    }

    public void setSupportIncrementUserProfile(boolean status) {
        ECLog.i(TAG, "setSupportIncrementUserProfile:" + status);
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(
                "PersistInfo",
                getKeyOfUser("support_increment_user_profile"), Boolean.valueOf(status));
    }

    /**
     * Reads false until setDatabaseStatus(true) has run for this same user key.
     */
    public boolean getDatabaseStatus() {
        boolean isUserDatabaseReady = ContactServiceManager.getDefaultManager()
                .getSharedPreferencesValue("PersistInfo",
                        getKeyOfUser("group_status"), Boolean.class,
                        false).booleanValue();
        ECLog.i(TAG, "getDatabaseStatus:" + isUserDatabaseReady);
        return isUserDatabaseReady;
    }

    public boolean getUserProfileStatus() {
        boolean isUserProfileReady = ContactServiceManager.getDefaultManager()
                .getSharedPreferencesValue(
                        "PersistInfo",
                        getKeyOfUser("user_profile_status"), Boolean.class,
                        false).booleanValue();
        ECLog.i(TAG, "getUserProfileStatus:" + isUserProfileReady);
        return isUserProfileReady;
    }

    public boolean isSipRegistered() {
        boolean isSipRegistered = ContactServiceManager.getDefaultManager()
                .getSharedPreferencesValue(
                        "PersistInfo",
                        getKeyOfUser("sip_register_status"), Boolean.class,
                        false).booleanValue();
        ECLog.i(TAG, "isSipRegistered:" + isSipRegistered);
        return isSipRegistered;
    }

    public boolean isSupportIncrementUserProfile() {
        boolean isSupportIncrementUserProfile = ContactServiceManager
                .getDefaultManager()
                .getSharedPreferencesValue(
                        "PersistInfo",
                        getKeyOfUser("support_increment_user_profile"),
                        Boolean.class, false).booleanValue();
        ECLog.i(TAG, "isSupportIncrementUserProfile:" + isSupportIncrementUserProfile);
        return isSupportIncrementUserProfile;
    }

    /**
     * Stored as a string, not a Boolean; a reset stores the text "false".
     */
    public void setAllowGroupCreation(String allowGroupCreation) {
        ECLog.i(TAG, "setAllowGroupCreation:" + allowGroupCreation);
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(
                "PersistInfo",
                getKeyOfUser("allowGroupCreation"), allowGroupCreation);
    }

    /**
     * Returns "" when the user has no stored value.
     */
    public String getAllowGroupCreation() {
        String allowGroupCreation = ContactServiceManager.getDefaultManager()
                .getSharedPreferencesValue("PersistInfo",
                        getKeyOfUser("allowGroupCreation"), String.class, "");
        ECLog.i(TAG, "getAllowGroupCreation:" + allowGroupCreation);
        return allowGroupCreation;
    }

    /**
     * Clears every flag for mUserDN. Because it uses mUserDN rather than the current logon, it
     * works for a user who is no longer logged on.
     */
    public void resetUserGroupStatus() {
        ECLog.i(TAG, "resetUserGroupStatus, mUserDN : " + IoUtils.getConfusedText(mUserDN));
        setAllowGroupCreation(String.valueOf(false));
        setDatabaseStatus(false);
        setSipRegistered(false);
        setSupportIncrementUserProfile(false);
        setUserProfileStatus(false);
    }

    /**
     * Get key to set SharedPreferences value of User
     */
    private String getKeyOfUser(String key) {
        if (key == null) {
            key = "";
        }
        // For example, key "group_status" with DN "123" gives "group_status_123", and with an
        // empty DN gives "group_status". A null key becomes "_123" or "".
        return TextUtils.isEmpty(mUserDN) ? key : key + "_" + mUserDN;
    }
}
