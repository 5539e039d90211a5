/*
 * Broadcast receiver that fans out login and profile events to the loading services. When the
 * contacts provider reports status "online", it reads the login mode and user DN and builds one
 * USER_LOGIN intent. It starts the 3GPP or regular group log service, chosen by
 * TDUtils.is3GPPMode(), and then EcontactsLogService. On TD terminals it also starts call-log
 * loading and, from Android O, WriteMissedCallService. Profile initialized or updated broadcasts
 * are forwarded as received to the two 3GPP group services.
 */
package lte.trunk.terminal.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Build;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.calllog.CallLogLoadService;
import lte.trunk.terminal.contacts.dialpad.DialNumberUtils;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersService3GPP;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class DataChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = "DataChangeReceiver";

	private static final String LOGIN_MODE = "loginMode";

	private static final String USERDN = "userDn";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || TextUtils.isEmpty(intent.getAction()))
		{
			ECLog.e(TAG, "onReceive(), intent = " + intent);
			return;
		}

		String action = intent.getAction();
		ECLog.i(TAG, "receive action is: " + action);
		if (action == null)
		{
			ECLog.e(TAG, "intent with out action,quit");
			return;
		}

		if (action.equals("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED"))
		{
			String status = null;
			// Catching BadParcelableException means unreadable extras leave status null, so the
			// broadcast is ignored instead of crashing the receiver.
			try
			{
				status = intent.getStringExtra("providerstatus");
			} catch(BadParcelableException e)
			{
				ECLog.i(TAG, e.getMessage());
			}
			ECLog.i(TAG, "user db status is: " + status);
			if (status != null && status.equals("online"))
			{
				// Runs before the user DN check, so it happens even when the DN is missing and no
				// service is started.
				DialNumberUtils.smoothLastPhoneNumberWhenLogin(context);
				// 获取登录模式以及用户DN
				int loginMode = 1;
				String userDN = null;
				try
				{
					loginMode = intent.getIntExtra(LOGIN_MODE, 1);
					userDN = intent.getStringExtra(USERDN);
				} catch(BadParcelableException e)
				{
					ECLog.i(TAG, e.getMessage());
				}
				if (TextUtils.isEmpty(userDN))
				{
					ECLog.e(TAG, "get userDn failed, return");
					return;
				}
				// One intent object is shared by all the start helpers; each helper calls setClass
				// on it, replacing the previous target before its own startService.
				Intent newIntent =  new Intent("lte.trunk.action.USER_LOGIN");
				newIntent.putExtra("userISDN", userDN);
				newIntent.putExtra(LOGIN_MODE, loginMode);
				if (TDUtils.is3GPPMode())
				{
					startGroupLogService3GPP(context, newIntent);
				}
				else
				{
					startGroupLogService(context, newIntent);
				}

				startEcontactsLogService(context, newIntent);

				if (BuildUtil.isTdTerminal())
				{
					startCallLogLoadService(context, newIntent);
				}

				if(BuildUtil.isTdTerminal()
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					newIntent.setClass(context, WriteMissedCallService.class);
					context.startService(newIntent);
				}
			}
		}
		else if(action.equals("lte.trunk.action.USER_PROFILE_INITIALIZED") ||
				action.equals("lte.trunk.action.USER_PROFILE_UPDATE"))
		{
			// Forwards the received intent itself, so its action and extras reach both 3GPP
			// services unchanged.
			startGroupLogService3GPP(context, intent);
			startGroupMembersService(context, intent);
		}
		else
		{
			ECLog.i(TAG, "onReceive other");
		}
		ECLog.i(TAG, "onReceive end");
	}

	private void startEcontactsLogService(Context context, Intent intent)
	{
		intent.setClass(context, EcontactsLogService.class);
		context.startService(intent);
	}

	private void startGroupLogService(Context context, Intent intent)
	{
		intent.setClass(context, GroupLogService.class);
		context.startService(intent);
	}

	private void startGroupLogService3GPP(Context context, Intent intent)
	{
		intent.setClass(context, GroupLogService3GPP.class);
		context.startService(intent);
	}

	private void startGroupMembersService(Context context, Intent intent)
	{
		intent.setClass(context, GroupMembersService3GPP.class);
		context.startService(intent);
	}

	private void startCallLogLoadService(Context context, Intent intent)
	{
		intent.setClass(context, CallLogLoadService.class);
		context.startService(intent);
	}
}
