/*
 * Short-lived activity opened from a push notification. It reads the target activity from
 * custom.properties and clears the sender's entries in XmppNotifier. When ACTIVE_APP allows it, it
 * brings the app's activity forward with the notification's uri, sender and count, then finishes
 * at once.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Properties;

public class XmppNotificationDetailsActivity extends Activity {

	private static final String LOGTAG = XmppNotificationDetailsActivity.class
			.getCanonicalName();

	private String callbackActivityPackageName;
	private String callbackActivityClassName;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取得 callbackActivityPackageName和 callbackActivityClassName
		try {
			Properties pro = new Properties();
			// custom.properties is written by the plugin's start action; if it cannot be read, the
			// stack trace is printed and both callback names stay null.
			pro.load(openFileInput("custom.properties"));
			callbackActivityPackageName = pro.getProperty("callbackActivityPackageName");
			callbackActivityClassName = pro.getProperty("callbackActivityClassName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();

		// Title, Message, Uri
		String sender = intent.getStringExtra("NOTIFICATION_SENDER");
		String notificationId = intent
				.getStringExtra("NOTIFICATION_ID");
		String notificationApiKey = intent
				.getStringExtra("NOTIFICATION_API_KEY");
		String notificationTitle = intent
				.getStringExtra("NOTIFICATION_TITLE");
		String notificationMessage = intent
				.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = intent
				.getStringExtra("NOTIFICATION_URI");
		// The defaults are a count of 1 when that extra is missing and ACTIVE_APP true, so the app
		// is reopened unless the incoming intent says otherwise.
		Integer notificationCnt = intent
				.getIntExtra("NOTIFICATION_CNT", 1);

		Boolean activeApp = intent.getBooleanExtra("ACTIVE_APP", true);

		Log.d(LOGTAG, "notificationId=" + notificationId);
		Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
		Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
		Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
		Log.d(LOGTAG, "notificationUri=" + notificationUri);
		Log.d(LOGTAG, "activeApp=" + activeApp);

		// 清理消息数为0
		XmppNotifier.notificatioCntMap.remove(sender);
		XmppNotifier.notificationMap.remove(sender);
		XmppNotifier.notificatioIdMap.remove(sender);

		
		if (activeApp) {
			// Start a new activity
			Intent intent1 = new Intent().setClassName(callbackActivityPackageName,
					callbackActivityClassName);
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking a new copy.
			intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent1.putExtra("NOTIFICATION_URI", notificationUri);
			// 取得sender
			intent1.putExtra("NOTIFICATION_SENDER", sender);
			intent1.putExtra("NOTIFICATION_CNT", notificationCnt);
			startActivity(intent1);
		}

		// 关闭通知activity
		finish();
	}

}
