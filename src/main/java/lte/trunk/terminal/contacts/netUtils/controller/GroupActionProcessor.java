/*
 * Handles group-side login and logout intents by calling the user action client from
 * EcontactFactory, and returns a result code to the chain that calls process. An online login is
 * tried once more when the first attempt returns 100. A final login failure still sets the "Group"
 * download flag and, if Utils then reports the download finished, sends the finish broadcast. An
 * offline login does no work and returns 205.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class GroupActionProcessor extends InfoProcessor {
    private Context mContext;

    private static final String TAG = "GroupActionProcessor";

    private static final boolean DBG = true;

    public GroupActionProcessor(Context context){
        mContext = context;
    }

    @Override
    public int process(Intent intent) {
        String action = intent.getAction();

        if (null == action){
            ECLog.e(TAG, "intent without acion");
            // GroupLogManager stops its chain on this nonzero code, so no later processor sees an
            // intent without an action.
            return -1;
        }

        if (action.equals("lte.trunk.action.USER_LOGIN")){
            ECLog.i(TAG, "--received broadcast: user logIn, userISDN = " +
                IoUtils.getConfusedText(intent.getStringExtra("userISDN")) +
                ", loginMode = " + intent.getIntExtra("loginMode",
                0) + ", isNAT = " +
                intent.getBooleanExtra("isNAT", false));

            // A missing loginMode extra counts as 0, the online path.
            int loginMode = intent.getIntExtra("loginMode",
                    0);
            // Any nonzero loginMode is treated as offline and answered with 205, which
            // GroupLogManager treats as a failure, so the processors after this one are skipped.
            if(loginMode == 0){
                //userLogin
                int resultCode = EcontactFactory.getInstance().getUserActionClient().
                        userLogIn(intent, 1);
                // Only one extra attempt is made, and whatever it returns becomes the result.
                if (resultCode == 100){
                    ECLog.e(TAG, "login code 100, AASTOKEN failed! Try to re-login.");
                    resultCode = EcontactFactory.getInstance().getUserActionClient().
                            userLogIn(intent, 1);
                    ECLog.i(TAG, "Second login code: " + resultCode
                        + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]"
                        );
                }

                if(resultCode != 0){
                    // Reached for any nonzero login result, including a second 100. The flag is
                    // set even on failure, so the finish broadcast can still go out, followed by a
                    // "Reset" of the flags.
                    Utils.setDownloadFlag("Group");
                    if(Utils.isEContactsDownloadFinish){
                        Utils.sendBroadcastWhenDownloadFinish(mContext);
                        Utils.setDownloadFlag("Reset");
                    }
                }

                return resultCode;
            } else{
            /*offline login. do nothing*/
                return 205;
            }
        }else if (action.equals("lte.trunk.action.USER_LOGOUT")){
            ECLog.i(TAG, "--received broadcast: user logOut, userISDN =" +
                IoUtils.getConfusedText(intent.getStringExtra("userISDN")));
            //userLogOut
            EcontactFactory.getInstance().getUserActionClient().userLogOut(intent,
                    1);
        }
        // Logout and any other action return 0, so the chain continues.
        return 0;
    }
}
