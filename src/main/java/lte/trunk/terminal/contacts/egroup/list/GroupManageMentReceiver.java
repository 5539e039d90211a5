/*
 * Handles the group-management key event broadcast by opening the group list screen, unless the
 * radio is in DMO mode. The target activity depends on whether the device has a touch screen, and
 * the launch happens only if the package manager resolves it.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class GroupManageMentReceiver extends BroadcastReceiver {
    private static final String TAG = "GroupManageMentReceive";

    private static final String KEYEVENT_GROUP_MANAGEMENT = "lte.trunk.action.KEYEVENT_GROUP_MANAGEMENT";
    private static final String ACTION_START_GROUPTAB = "lte.trunk.terminal.contacts.internal.action.LAUNCH_EGROUPLIST";

    private static final int TMO_PHONE = 1;
    private static final int DMO_PHONE = 2;
    private static final int POC_PHONE = 8;

    /**
     * Overwritten from RadioModeManager at the start of each onReceive.
     */
    private int currentRadioMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ECLog.i(TAG, "receive action is: " + action);

        currentRadioMode = RadioModeManager.getInstance().getRadioMode();
        ECLog.i(TAG, "currentRadioMode is: " + currentRadioMode);
        // A null or empty action ends handling after the mode has been logged.
        if (TextUtils.isEmpty(action)) {
            ECLog.i(TAG, "receive action is null");
            return;
        }
        if (action.equals(KEYEVENT_GROUP_MANAGEMENT)) {

            // DMO_PHONE (2) suppresses the launch; every other mode value, including TMO_PHONE and
            // POC_PHONE, opens the list.
            if (currentRadioMode == DMO_PHONE) {
                ECLog.i(TAG, "the phone mode is DMO");
                return;
            } else {
                ECLog.i(TAG, "the phone mode is not DMO");

                Intent mIntent = new Intent(ACTION_START_GROUPTAB);

                // Touch-screen builds open PeopleActivity with the group-list action; other builds
                // open EGroupListActivity directly.
                if (BuildUtil.isTouchScreen()) {
                    mIntent.setClassName(context,
                            "lte.trunk.terminal.contacts.PeopleActivity");
                } else {
                    mIntent.setClassName(context,
                            "lte.trunk.terminal.contacts.egroup.list.EGroupListActivity");
                }
                // Resolving first avoids the ActivityNotFoundException that startActivity would
                // throw when the chosen class is not present.
                if (context.getPackageManager().resolveActivity(mIntent, 0) != null) {
                    // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                    // required to start one from here.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                } else {
                    ECLog.i(TAG, "no group management activity found");
                }
            }
        }
    }
}
