/*
 * Handles user login and logout intents by calling the UserActionClient from EcontactFactory,
 * returning its result code. Login is attempted only in mode 0 and is retried once on code 100.
 * Any non-zero final code sets the EContacts download flag, and if group download has already
 * finished, the download-finished broadcast is sent. Logout and any other action return 0.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * User logon and logoff processor
 */
public class UserActionProcessor extends InfoProcessor {

    private static final String TAG = "UserActionProcessor";

    private static final boolean DBG = true;

    private Context mContext;

    public UserActionProcessor(Context context){
        mContext = context;
    }

    @Override
    public int process(Intent intent) {
        String action = intent.getAction();

        if (action == null){
            ECLog.e(TAG, "intent without acion");
            // An intent without an action returns -1 before any client call.
            return -1;
        }

        if(action.equals("lte.trunk.action.USER_LOGIN")){
            if(DBG){
                ECLog.i(TAG, "--received broadcast: user logIn, userISDN = " + IoUtils.getConfusedText(intent.getStringExtra("userISDN"))
                        + ", loginMode = " + intent.getIntExtra("loginMode",0)
                        + ", isNAT = "+intent.getBooleanExtra("isNAT",false));
            }

            int logInCode;
            // For example, loginMode 1 returns 205 without calling the client, and without
            // touching the download flags.
            int loginMode = intent.getIntExtra("loginMode", 0);
            if(loginMode != 0){
                return 205;
            }
            logInCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(intent, 0);

            //retry once when login fails because of AAS
            if(logInCode == 100) //AAS not certified;
            {
                ECLog.e(TAG, "login code 100, AASTOKEN failed! Try to re-login.");
                // The second attempt replaces the code. There is no third attempt, so a repeated
                // 100 falls into the failure branch below.
                logInCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(intent, 0);

                ECLog.i(TAG, "Second login code: " + logInCode
                		+ "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)" + 
                		"/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)" +
                		"/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)" +
                		"/Resource allocation failed(203)/Specifications are not supported(204)" +
                		"/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)" +
                		"/Others]");
            }

            //login failed: set the EContacts download flag and notify if group download already finished
            if(0 != logInCode)
            {
                // Marks EContacts in the download flag on any failed login.
                Utils.setDownloadFlag("EContacts");

                if(Utils.isGroupDownloadFinish)
                {
                    // The broadcast goes out only when group download has already finished, and
                    // the flag is then set to "Reset".
                    Utils.sendBroadcastWhenDownloadFinish(mContext);
                    Utils.setDownloadFlag("Reset");
                }
            }
            return logInCode;
        }else if (action.equals("lte.trunk.action.USER_LOGOUT")){
            if(DBG){
                ECLog.i(TAG, "--received broadcast: user logOut, userISDN ="
                        + IoUtils.getConfusedText(intent.getStringExtra("userISDN")));
            }
            // The logout result is not checked; this path returns 0.
            EcontactFactory.getInstance().getUserActionClient().userLogOut(intent, 0);
        }

        return 0;
    }
}
