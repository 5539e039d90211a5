/*
 * Passes each intent given to doWakefulWork straight to the factory's 3GPP group log manager after
 * logging its action, without the null, login-mode, version or push-token checks that the non-3GPP
 * group log service applies first.
 */
package lte.trunk.terminal.contacts;

import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

public class GroupLogService3GPP extends IntentServiceWithWakeLock
{
    /**
     * Log tag.
     */
    private static final String TAG = "GroupLogService3GPP";
    
    public GroupLogService3GPP()
    {
        super("GroupLogService3GPP");
    }
    
    @Override
    protected void doWakefulWork(Intent intent)
    {
        String action = intent.getAction();
        ECLog.i(TAG, "action is " + action);
        EcontactFactory.getInstance().getGroupLogManager3GPP().processMessage(intent);
    }
}
