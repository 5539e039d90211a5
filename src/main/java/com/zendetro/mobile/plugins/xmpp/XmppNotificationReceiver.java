/*
 * Handles the SHOW_NOTIFICATION broadcast: it reads the message fields from the intent extras,
 * loads settings from the raw "xmpp" properties resource, and passes the message to an optional
 * handler class named in those settings. For usernames that contain the configured appName, it
 * then saves voice and image payloads under messageDir. It also sends the message to the Cordova
 * callback as a kept result, and asks XmppNotifier for a status bar notice when the app is not in
 * the foreground. The handler and notifier are created on first use and reused for later
 * broadcasts to this receiver instance.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;

/** 
 * A {@link BroadcastReceiver} that handles incoming XMPP notification broadcasts:
 * it stores voice and image attachments, forwards the message to the Cordova
 * callback and shows a status bar notification.
 */
public final class XmppNotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = XmppNotificationReceiver.class
            .getCanonicalName();

    /**
     * May be null; messages are then still saved and notified, but nothing is sent to JavaScript.
     */
    private CallbackContext callbackContext;
    private XmppNotifier notifier;
    private XmppMessageHandler messageHandler;

	public XmppNotificationReceiver(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

        String action = intent.getAction();
        // 显示通知消息
        if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
            String notificationId = intent
                    .getStringExtra("NOTIFICATION_ID");
            String sender = intent.getStringExtra("NOTIFICATION_SENDER");
            String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
            String notificationTitle = intent
                    .getStringExtra("NOTIFICATION_TITLE");
            String notificationMessage = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            String notificationUri = intent
                    .getStringExtra("NOTIFICATION_URI");
			String username  = intent.getStringExtra("NOTIFICATION_USERNAME");
			// A missing type gives 0, which is handled below as a plain text message.
			Integer messageType = intent.getIntExtra("NOTIFICATIOM_TYPE", 0);
            // Defaults to 1, so a notice is shown unless the sender sets another value.
            Integer showOnStatus = intent.getIntExtra("SHOW_ON_STATUS", 1);
            String fileName = intent.getStringExtra("NOTIFICATION_FILENAME");
            
            // If the resource is missing or unreadable, props stays empty: appName is then null,
            // the whole delivery block below is skipped, and no handler is loaded.
            Properties props = new Properties();
    		try {
    			int id = context.getResources().getIdentifier("xmpp", "raw", context.getPackageName());
                props.load(context.getResources().openRawResource(id));
    		} catch (Exception e) {
    			Log.e(LOGTAG, "Could not find the properties file.", e);
            }
    		String appName = props.getProperty("appName");
    		String messageDir = props.getProperty("messageDir");
    		// Boolean.valueOf gives false for a missing value or anything other than "true", so
    		// notices stay off unless the property says true.
    		Boolean showInNoticeColumn = Boolean.valueOf(props.getProperty("showInNoticeColumn"));
			Boolean activeApp = Boolean.valueOf(props.getProperty("activeApp"));
    		String messageHandlerClazz = props.getProperty("messageHandler");
    		
    		// The handler class must implement XmppMessageHandler and have a no-argument
    		// constructor; any failure in loading or handling is only logged and does not stop the
    		// delivery below.
    		if (null != messageHandlerClazz && !"".equals(messageHandlerClazz.trim())) {
    			try {
    				if (null == messageHandler) {
	    				Class<?> clazz = Class.forName(messageHandlerClazz);
	    				messageHandler = (XmppMessageHandler)clazz.newInstance();
    				}
    				messageHandler.handleMessage(sender, notificationTitle, notificationMessage, username, notificationUri, fileName);
    			} catch (Exception e) {
    				Log.e(LOGTAG, e.getLocalizedMessage(), e);
    			}
    		}
    		
    		// Only messages whose username contains the appName text are delivered; e.g. appName
    		// "abc" accepts username "abc_user".
    		if (appName != null && username.contains(appName)) {
				// 1: voice message, 3: image message; the content is Base64 file data
				if (messageType == 1) {
    				boolean result = false;
    				try {
	    				// mkdir creates only the last directory level, so the parent of messageDir
	    				// must already exist; if creation fails, result stays false and no file is
	    				// written.
	    				File file = new File(messageDir);
	    				if (!file.exists()) {
	    					result = file.mkdir();
	    				} else {
	    					result = true;
	    				}
    				} catch (Exception e) {
    				}
    				if (result) {
    					// resolveInDir returns null when fileName would lead outside messageDir,
    					// and then nothing is written.
    					String target = resolveInDir(messageDir, fileName);
    					if (target != null) {
    	        			// Decodes the Base64 text in notificationMessage and writes the bytes
    	        			// to target.
    	        			Base64.decodeToFile(notificationMessage, target);
    					}
    				}
				} else if (messageType == 3) {
    				boolean result = false;
    				try {
	    				File file = new File(messageDir);
	    				if (!file.exists()) {
	    					result = file.mkdir();
	    				} else {
	    					result = true;
	    				}
    				} catch (Exception e) {
    				}
    				if (result) {
    					String target = resolveInDir(messageDir, fileName);
    					if (target != null) {
    	        			Base64.decodeToFile(notificationMessage, target);
    					}
    				}
    			}

                if(callbackContext != null) {
    				JSONObject message =  new JSONObject();
    				try {
						// The type sent is the string "1" for every messageType, and for voice and
						// image messages the content is still the Base64 payload.
						message.put("type", "1");
						message.put("title", notificationTitle);
						message.put("username", username);
						message.put("uri", notificationUri);
						message.put("content", notificationMessage);
    				} catch (Exception ex) {
    				}
    				PluginResult result = new PluginResult(PluginResult.Status.OK, message);
    				// Keeping the callback lets the same CallbackContext deliver later messages.
    				result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
				// URIs containing "online" never produce a status bar notice, even when the
				// properties enable notices.
				if (notificationUri.contains("online")){
					showInNoticeColumn = false;
				}
				// A notice needs all three: the property on, SHOW_ON_STATUS equal to 1, and no
				// activity of this app on top; types other than 0, 1 and 3 get no notice.
				if (showInNoticeColumn && showOnStatus == 1 && !isTopActivity(context)) {
					if (notifier == null) {
						notifier = new XmppNotifier(context);
					}
					if (messageType == 0) {
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, notificationMessage,
								notificationUri, activeApp);
					} else if (messageType == 1) {
						// For voice (1) and image (3) messages the notice shows the fixed text
						// "voice message" or "image message" in place of the Base64 payload.
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, "语音消息",
								notificationUri, activeApp);
					} else if (messageType == 3) {
						notifier.notify(notificationId, notificationApiKey,
								sender, notificationTitle, "图片消息",
								notificationUri, activeApp);
					}
                }
            }
        }
    }

	/**
	 * 判断本应用是否在前台
	 */
	protected boolean isTopActivity(Context context) {
		// Asks for only the most recent task and compares the package of its top activity with
		// this app's package; returns false when no task is reported.
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0){
			System.out.println("---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
			//应用程序位于堆栈的顶层
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				return true;
			}
		}
		return false;
	}

	public void onDestroy() {
    }

	/**
	 * Builds dir + "/" + name and returns it only if its canonical form lies inside dir's
	 * canonical form. E.g. dir "/sdcard/msg" with name "a.amr" gives "/sdcard/msg/a.amr"; name
	 * "../a.amr" resolves to "/sdcard/a.amr" and gives null; an empty name resolves to the
	 * directory itself and also gives null. The path returned is the uncanonicalized one.
	 */
	private static String resolveInDir(String dir, String name) {
		String path = dir + "/" + name;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling such as "/sdcard/msg2" from passing the
			// prefix test for "/sdcard/msg".
			if (!target.startsWith(base + File.separator)) {
				Log.w(LOGTAG, "Ignoring file outside of message directory: " + name);
				return null;
			}
		} catch (IOException e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			// A path that cannot be canonicalized counts as rejected.
			return null;
		}
		return path;
	}

}
