package com.zendetro.cloud.gsmanagement;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;
import lte.trunk.tapp.sdk.TAppFramework;
import plugins.com.zendetro.mobile.plugins.jpush.JpushApplication;
import plugins.com.zendetro.mobile.plugins.jpush.JpushReceiver;

/**
 * The hybrid app's Application: keeps the app context for the plugins, joins the app to the
 * trunking SDK (the platform service is started later, by TAppFramework.start) and holds the one
 * JPush receiver that the JPush plugin wires to the WebView.
 */
public class ClientApplication extends Application implements JpushApplication {

	private static Context context;

	private JpushReceiver jpushReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		TAppFramework.initApplication(this, false);

		jpushReceiver = new JpushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		registerReceiver(jpushReceiver, filter);
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public JpushReceiver getJpushReceiver() {
		return jpushReceiver;
	}
}
