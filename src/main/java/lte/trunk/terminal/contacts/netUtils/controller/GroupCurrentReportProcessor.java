/*
 * On a login intent, starts the current cluster and group upload service when the login is online,
 * marking it as called from this processor and setting isNeedCheckUDC. It returns 0 for every
 * intent that has an action, so it never breaks a processor chain; -1 comes back only when the
 * action is null.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;

import lte.trunk.terminal.contacts.egroup.currentgroup.CurrentClusterAndGroupUploadService;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class GroupCurrentReportProcessor extends AbstractGroupInfoProcessor {

    private static final String TAG = "GroupCurrentReportProcessor";

    private Context mContext;

    public GroupCurrentReportProcessor(Context context) {
        ECLog.i(TAG, "GroupCurrentReportProcessor ---");
        mContext = context;
    }

    @Override
    public  int process(Intent intent) {

            String action = intent.getAction();

            if (null == action) {
                ECLog.e(TAG, "intent without action");
                return -1;
            }

            if (action.equals("lte.trunk.action.USER_LOGIN")) {
                // Unlike GroupActionProcessor, a missing loginMode defaults to 1 here, so no
                // upload starts unless the extra says 0.
                int loginMode = intent.getIntExtra("loginMode",
                        1);
                startCurrentUploadAfterLogin(mContext, loginMode);
            }

        return 0;
    }

    private void startCurrentUploadAfterLogin(Context context, int loginMode) {
        if (0 == loginMode) {

            ECLog.i(TAG, "startCurrentUploadAfterLogin, online login, start report service.");
            // A failure to start the service is logged and swallowed, so process still returns 0.
            try {
                Intent uploadServiceIntent = new Intent(context,
                        CurrentClusterAndGroupUploadService.class);
                uploadServiceIntent.putExtra("calledFrom",
                        TAG);
                uploadServiceIntent.putExtra("isNeedCheckUDC",
                        true);
                context.startService(uploadServiceIntent);
            } catch (Exception e) {
                ECLog.e(TAG, "startCurrentUploadAfterLogin, exception ", e);
            }

        } else {
            ECLog.i(TAG, "startCurrentUploadAfterLogin, offline login, don't report.");
        }
    }
}
