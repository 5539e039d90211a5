/*
 * Cordova plugin through which the web layer starts or stops the push service, sends a message, or
 * reads the page saved for redirect. Each call first loads the raw resource xmpp to find the
 * service class named by notificationService, builds an Intent for that class, and then dispatches
 * on the action name. The start action also writes the user id, the service name and the calling
 * activity to custom.properties, which the notification details activity reads to know which
 * activity to reopen.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppMessagePlugin extends CordovaPlugin {

	private static final String LOGTAG = XmppMessagePlugin.class.getName();
	private XmppServiceManager serviceManager = null;
	/**
	 * This field is static, so it holds the callback from the most recent call on any instance;
	 * every execute call overwrites it and onDestroy clears it.
	 */
	protected static CallbackContext callbackContext;
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		XmppMessagePlugin.callbackContext = callbackContext;
		Properties pro = new Properties();
		String notificationService = null;
		// If the resource is missing or unreadable, an error result is sent and
		// notificationService stays null, so execute returns false.
		try {
			int id = cordova.getActivity().getResources().getIdentifier("xmpp", "raw",
					cordova.getActivity().getPackageName());
			pro.load(cordova.getActivity().getResources()
					.openRawResource(id));
			notificationService = pro.getProperty("notificationService");
		} catch (Exception e) {
			PluginResult result = new PluginResult(PluginResult.Status.ERROR,
					"没有配置消息推送服务");
			callbackContext.sendPluginResult(result);
		}
		if (notificationService != null) {
			Class<?> clazz = null;
			try {
				// A leading dot marks a name relative to the app package; for example, with
				// package a.b, ".PushService" becomes "a.b.PushService".
				if (notificationService.startsWith(".")) {
					notificationService = cordova.getActivity()
							.getPackageName() + notificationService;
				}
				clazz = Class.forName(notificationService);

			} catch (Exception e) {
			}
			Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
					clazz);
			if ("start".equals(action)) {
				if (serviceManager == null) {
					serviceManager = new XmppServiceManager(cordova.getActivity()
							.getApplicationContext());
				}
				// The service is stopped before the new user id, icon and timeout are set and it
				// is started again, so a repeated start restarts it with the new settings.
				serviceManager.stopService(intent);
				int id = cordova.getActivity().getResources().getIdentifier("icon", "drawable",
						cordova.getActivity().getPackageName());
				String userId = data.getString(0);
				XmppServiceManager.setUserId(userId);
				serviceManager.setNotificationIcon(id);
				// The timeout comes from argument 1 and falls back to "10000" when that argument
				// is absent, JSON null, the text "null" or blank.
				XmppServiceManager.setTimeout(Integer.valueOf(getArgument(data, 1,
						"10000")));
				serviceManager.startService(intent);
				// 将包名和类名保存到文件
				try {
					Properties props = new Properties();
					props.setProperty("notificationId", userId);
					props.setProperty("notificationService",
							notificationService);
					props.setProperty("callbackActivityPackageName", cordova.getActivity()
							.getPackageName());
					props.setProperty("callbackActivityClassName", cordova.getActivity()
							.getClass().getName());
				    // The file is written in private mode and replaces any earlier one; a failure
				    // here is only logged, and start still returns true.
				    props.store(cordova.getActivity().openFileOutput("custom.properties", Context.MODE_PRIVATE), null);
				} catch (Exception e) {
					LOG.e(LOGTAG, e.getLocalizedMessage());
				}
				return true;
			}
			else if ("stop".equals(action)) {
				if (serviceManager == null) {
					serviceManager = new XmppServiceManager(cordova.getActivity());
				}
				serviceManager.stopService(intent);
				return true;
			} else if ("send".equals(action)) {
				// Arguments by index are 0 sender, 1 receiver, 2 content, 3 uri, 4 show-on-status
				// flag and 5 user id; the title is built from the sender.
				String sender = data.getString(0);
				String receiver = data.getString(1);
				String title = "来自于" + sender + "的消息";
				String content = data.getString(2);
				String uri = data.getString(3);
				Integer showOnStatus = data.getInt(4);
				String userid = data.getString(5);

				serviceManager.sendMessage(userid, 0, sender, receiver, title,
						content, uri, "", showOnStatus);
				return true;
			}else if ("getRedirectPage".equals(action)) {
				String redirectPage = null;
				JSONObject json = new JSONObject();
				SharedPreferences sharedPrefs = cordova.getActivity().
						getSharedPreferences("main_preferences" ,0);
				try { 
					// The stored redirectPage, sender and cnt (default 1) are returned as JSON and
					// then cleared, so each saved redirect is handed to the web layer once.
					redirectPage = sharedPrefs.getString("redirectPage", null);
					String sender = sharedPrefs.getString("sender", null);
					Integer cnt = sharedPrefs.getInt("cnt", 1);
					
					json.put("redirectPage", redirectPage);
					json.put("sender", sender);
					json.put("cnt", cnt);
				} catch (Exception e) {
				}
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("redirectPage", null);
				editor.putString("sender", null);
				editor.putString("cnt", null);
				editor.commit();
				LOG.d("redirectPage", redirectPage+"");
				callbackContext.success(json);
				return true;
			}
			else {
				return false;
			}
		}
	
		return false;
	}

	/**
	 * Returns the element at the given position as text, or defaultString when that element is
	 * missing, JSON null, the word "null" or only whitespace; for example, ["u1"] at position 1
	 * gives the default.
	 */
	private String getArgument(JSONArray args, int position,
			String defaultString) {
		String arg = defaultString;
		if (args.length() >= position) {
			arg = args.optString(position);
			if (arg == null || "null".equals(arg) || "".equals(arg.trim())) {
				arg = defaultString;
			}
		}
		return arg;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callbackContext = null;
	}
}
