/*
 * Handles the machine-user login broadcast by reading the user number and login mode, stripping
 * the country code in Btrunc mode, and passing the number through SHA256.Encrypt. The result is
 * registered as the new user in the store picked by terminal type. The receiver then broadcasts an
 * online status change with the stripped number and the mode, limited to holders of a permission.
 * Failures are only logged, never rethrown.
 */
package com.altania.providers.econtacts.sdk.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.altania.providers.econtacts.BuildUtil;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import com.altania.providers.econtacts.ECLog;
import com.altania.providers.econtacts.SHA256;
import com.altania.providers.econtacts.UserInfo;
import com.altania.providers.econtacts.UserInfoPublic;
import com.altania.providers.econtacts.Utils;
import com.altania.providers.econtacts.sdk.Constants;

import java.util.Arrays;

public class MachineUserLoginReceiver extends BroadcastReceiver {
    private static final String TAG = "MachineUserLoginReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            ECLog.i(TAG, "onReceive action:" + Utils.getConfusedText(action));
            if (Constants.ACTION_MACHINE_USER_LOGIN.equals(action)) {
                String mUserDN = intent.getStringExtra(Constants.PARAMETER_MACHINE_USER_LOGIN_USERISDN);
                // A missing loginMode extra yields 0, which is still forwarded in the status
                // broadcast.
                int mLoginMode = intent.getIntExtra(Constants.PARAMETER_MACHINE_USER_LOGIN_LOGINMODE, 0);
                ECLog.i(TAG, "userISDN : " + Utils.getConfusedText(mUserDN) + " , loginMode : " + Utils.getConfusedText(String.valueOf(mLoginMode)));
                loginToUserDatabase(context, mUserDN, mLoginMode);
            }
        }
    }

    /**
     * Any exception in this chain is caught below, so a failed login gives only log output and no
     * status broadcast.
     */
    private void loginToUserDatabase(Context context, String mUserDN, int mLoginMode) {
        try {
            String replacedUserDN = replaceUserDNCountryCode(mUserDN);
            ECLog.i(TAG, "loginToUserDatabase, after replaceUserDNCountryCode, userISDN : " + Utils.getConfusedText(replacedUserDN));

            String mEnryptedISDN = SHA256.Encrypt(replacedUserDN);
            // A null result stops here before any user store changes, so no online broadcast is
            // sent.
            if (mEnryptedISDN == null) {
                ECLog.e(TAG, "loginToUserDatabase, after enrypted enryptedISDN = null");
                return;
            }
            // Only one of the two stores, chosen by terminal type, receives the new user.
            if (BuildUtil.isTdTerminal()) {
                UserInfo.getInstance().setNewUser(mEnryptedISDN);
            } else {
                UserInfoPublic.getInstance().setNewUser(mEnryptedISDN);
            }

            Intent intent = new Intent("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
            intent.putExtra("providerstatus", "online");
            // The broadcast carries the unencrypted, country-code-stripped number, while the user
            // store got only the encrypted form.
            intent.putExtra("userDn", replacedUserDN);
            intent.putExtra("loginMode", mLoginMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Also deliver to receivers of apps in the background
                intent.addFlags(0x01000000);
            }
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(intent,"lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
            ECLog.i(TAG, "loginToUserDatabase, send user db ready broadcast success, user db is ready.");
        } catch (Exception e) {
            e.printStackTrace();
            ECLog.e(TAG, "loginToUserDatabase, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    private String replaceUserDNCountryCode(String userDN){
        String mReplaceCountryCode = userDN;
        // Null or empty numbers and non-Btrunc mode return the input unchanged.
        if ((!TextUtils.isEmpty(userDN)) && Utils.isBtruncMode()) {
            String countryCode = CountryCodeUtils.getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                // String.replace removes every occurrence of the code, not only a leading one; for
                // example, code 34 turns 34612340 into 6120.
                mReplaceCountryCode = userDN.replace(countryCode,"");
            }
        }
        return mReplaceCountryCode;
    }
}
