/*
 * Wakeful worker that decides whether login and logout intents for network contacts reach the
 * contacts log manager from EcontactFactory. Logout resets the static push-token version and then
 * goes on to processMessage. Offline login resets the version and stops. Online login continues
 * only when the network version string is at least "4.0", the contacts push token is ready, and
 * the token version differs from the last one processed. A failing result shows a toast for known
 * codes, clears the version and, for login, schedules a retry alarm.
 */
package lte.trunk.terminal.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.netUtils.controller.Utils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.sm.SMManager;

public class EcontactsLogService extends IntentServiceWithWakeLock
{
	private static final String TAG = "EcontactsLogService";

	private static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

	private static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

	/**
	 * Matches the default loginMode that DataChangeReceiver sets, so a login intent without a
	 * usable mode is handled as offline.
	 */
	private static final int USER_LOGIN_MODE_OFFLINE = 1; // 离线登录模式

	/**
	 * Push token version
	 */
	private static int mPushTokenVer = 0;

	/**
	 * push manager
	 */
	private PushManager mPushManager = null;

	/**
	 * 弹出提示的toast
	 */
	private Toast toast;

	public EcontactsLogService()
	{
		super(TAG);
	}

	@Override
	protected void doWakefulWork(Intent intent)
	{
		ECLog.i(TAG, "enter doWakefulWork()");
		if (intent == null)
		{
			ECLog.e(TAG, "enter onHandleIntent,but intent is null....");
			return;
		}

		String action = intent.getAction();
		ECLog.i(TAG, "action is " + action);

		if (EcontactFactory.getInstance() == null)
		{
			ECLog.e(TAG, "enter doWakefulWork,but EcontactFactory is null....");
			return;
		}

		if (ACTION_USER_LOGOUT.equals(action))
		{
			mPushTokenVer = 0;
		}
		else if (ACTION_USER_LOGIN.equals(action))
		{
			// On a retry the intent's extras are not trusted; login state and user are read again
			// from SMManager.
			boolean isUserLoginRetry = intent.getBooleanExtra("isUserLoginRetry", false);

			ECLog.i(TAG, "isUserLoginRetry :"+ isUserLoginRetry);

			if (isUserLoginRetry)
			{
				int loginMode = 0;
				Bundle userBundle = null;
				try
				{
					// If either call throws, loginMode stays 0 and userBundle stays null, and the
					// null bundle ends processing below.
					loginMode = SMManager.getDefaultManager().getLoginStatus();
					userBundle = SMManager.getDefaultManager().getUser();
				}catch(Exception e)
				{
					ECLog.e(TAG, e.getMessage());
				}
				if(userBundle == null)
				{
					ECLog.e(TAG, "private fail to get user info");
					return;
				}
				String userDn = userBundle.getString("userISDN");
				int dbStatus = TDUtils.getUserDbStatus(getApplicationContext().getContentResolver());
				ECLog.i(TAG, "Econtacts relogin loginMode is: " + loginMode + ", dbStatus is: " + dbStatus);
				// Continues only for status 0, user DB status 1 and a non-empty DN. Writing these
				// into the intent makes the read below get 0 rather than the offline default.
				if(loginMode != 0 || dbStatus != 1 || TextUtils.isEmpty(userDn))
				{
					return;
				}
				intent.putExtra("userISDN", userDn);
				intent.putExtra("loginMode", loginMode);
			}
			int loginMode = intent.getIntExtra("loginMode", USER_LOGIN_MODE_OFFLINE);
			if (loginMode == USER_LOGIN_MODE_OFFLINE)
			{
				mPushTokenVer = 0;
				ECLog.w(TAG, "offline login, no processing");
				// Marks the contacts side as handled; if the group side has already finished, the
				// finish broadcast is sent and the flag is set to "Reset".
				Utils.setDownloadFlag("EContacts");
				if (Utils.isGroupDownloadFinish)
				{
					Utils.sendBroadcastWhenDownloadFinish(this);
					Utils.setDownloadFlag("Reset");
				}
				return;
			}

			String netVer = lte.trunk.terminal.contacts.netUtils.client.Utils.getNetworkVersionString();
			if (TextUtils.isEmpty(netVer))
			{
				ECLog.e(TAG, "network version is null, return");
				return;
			}
			// Plain string comparison: "3.9" gives a positive result and quits, while "4.0" gives
			// 0 and "4.1" gives a negative result, so both continue.
			if ("4.0".compareToIgnoreCase(netVer) > 0)
			{
				ECLog.e(TAG, "network version not match, service will quit");
				return;
			}

			if (!EcontactFactory.getInstance().getPushStatusClient().isEcontactsPushReadyForLogin())
			{
				ECLog.i(TAG, "push token is not ready," + "request for push ready");
				if (mPushManager == null)
				{
					mPushManager = new PushManager(getApplicationContext());
				}

				boolean isPushConnected = mPushManager.isConnected();
				ECLog.i(TAG, "GroupLogService: push service status is " + isPushConnected);

				// A token is requested only when the push service is connected; either way this
				// intent is dropped without calling processMessage.
				if (isPushConnected)
				{
					EcontactFactory.getInstance().getPushStatusClient().requestEcontactsPushToken();
				}
				return;
			}
			ECLog.i(TAG, "push token is ready," + "check push token ver to decide login or not");

			// Example: after logout the stored value is 0, so a client version of 3 differs, gets
			// stored and the login proceeds; a repeat login while the version is still 3 returns
			// here.
			if (mPushTokenVer == EcontactFactory.getInstance().getPushStatusClient().getEcontactsPushTokenVer())
			{
				ECLog.i(TAG, "push token no change, no need to relogin.");
				return;
			}
			else
			{
				mPushTokenVer = EcontactFactory.getInstance().getPushStatusClient().getEcontactsPushTokenVer();
			}
		}

		int resultCode = EcontactFactory.getInstance().getEcontactsLogManager().processMessage(intent);
		// Both 0 and 205 count as success here and skip the error handling.
		if (resultCode != 0 && resultCode != 205)
		{
			showError(resultCode);
			// Clearing the stored version keeps the next login from being skipped by the
			// token-version check.
			mPushTokenVer = 0;
			// 获取默认对接网络通讯录成功
			if (10 == resultCode)
			{
				ECLog.i(TAG, "download default econtacts success");
				return;
			}
			// Only login failures schedule a retry; other actions just show the error and reset
			// the version.
			if (ACTION_USER_LOGIN.equals(action))
			{
				FailureRetryAlarmManager failureRetryAlarmManager = new FailureRetryAlarmManager(getApplicationContext());
				FailureRetryDataManager.setUserLoginContactsRetryData();
				failureRetryAlarmManager.startLoginAndPushFailureRetryAlarm();
			}
		}
	}

	/**
	 * Returns null for every code except 10 and 302, so showError displays nothing for those.
	 */
	private String getErrMsgByErrCode(int errCode)
	{
		// 获取默认对接网络通讯录成功
		if (10 == errCode)
		{
			return ResourceUtil.getString(this,"econtacts_default_download");
		}
		// 网络异常
		else if(302 == errCode)
		{
			return ResourceUtil.getString(this,"econtacts_network_abnormal");
		}
		return null;
	}

	private void showError(int errCode)
	{
		final String msg = getErrMsgByErrCode(errCode);
		if (TextUtils.isEmpty(msg))
		{
			return;
		}
		// Posted to the main looper so the toast is created and shown on the UI thread; the field
		// keeps a reference to the latest toast.
		Handler handlerThree = new Handler(Looper.getMainLooper());
		handlerThree.post(new Runnable()
		{
			@Override
			public void run()
			{
				toast = Toast.makeText(EcontactsLogService.this, msg, Toast.LENGTH_LONG);
				TDUtils.setPublicToastLocation(EcontactsLogService.this, toast);
				toast.show();
			}
		});
	}

}
