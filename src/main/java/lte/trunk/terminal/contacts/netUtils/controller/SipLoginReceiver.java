/*
 * Starts GroupLogService3GPP when a SIP registration broadcast arrives for the "poc" module,
 * passing on the received intent.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.GroupLogService3GPP;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class SipLoginReceiver extends BroadcastReceiver {
	private static final String TAG = "SipLoginReceiver";
	public static final String ACTION_EAPP_REGISTERED = "lte.trunk.tapp.action.EAPP_REGISTED";
	public static final String MODULE_POC = "poc";
	public static final String EXTRA_REGISTERED_MODULE = "module";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String module = intent.getStringExtra(EXTRA_REGISTERED_MODULE);
		// An empty action, another action, or another module is ignored.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals(ACTION_EAPP_REGISTERED)
					&& MODULE_POC.equals(module)) {
				ECLog.i(TAG, "receive sip registered action.");
				// Redirects the same intent, so its action and extras reach the service unchanged.
				// The action string matches the one GroupLogManager3GPP.processMessage uses to
				// mark SIP as registered.
				intent.setClass(context, GroupLogService3GPP.class);
				context.startService(intent);
			}
		}
	}
}
