/*
 * Handles push-library broadcasts and forwards them to the web page and the app. Registration ids,
 * custom messages and received notifications become calls to a JavaScript function through the
 * plugin's web view. Received notifications are also rebroadcast under MESSAGE_ACTION, and opened
 * notifications launch the app's main activity with the notification details. setActivity and
 * setPlugin must be called first, and while activity is null the JavaScript calls are skipped. The
 * launch target lives in fields, is also persisted to shared preferences, and is reloaded from
 * there when the fields are empty.
 */
package plugins.com.zendetro.mobile.plugins.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.CordovaActivity;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";
	/**
	 * Action of the internal broadcast sent for each received notification, carrying its id, alert
	 * and extra.
	 */
	public static final String MESSAGE_ACTION = "com.zendetro.mobile.plugins.jpush.JpushReceiver.MessageAction";
	/**
	 * Constructor context, used for shared preferences. In onReceive, sendBroadcast and
	 * startActivity use the per-broadcast context parameter, which shadows this field.
	 */
	private Context context;
	
	private Activity activity;
	private JpushPlugin plugin;
	private String appPackageName;
	private String mainActivity;
	/**
	 * Name of the global JavaScript function called for every event, with each argument passed as
	 * a single-quoted string literal.
	 */
	private String jsFunction;
	
	
	public JpushReceiver(Context context) {
        this.context = context;
        jsFunction = "jpushReceiverCallback";
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收Registration Id : " + regId);
            
            // Produces a call such as jpushReceiverCallback('...') whose single argument is the
            // escaped log text.
            if(activity!=null){
            	StringBuffer sb = new StringBuffer(jsFunction);
				sb.append("('");
				sb.append(escapeJs("接收Registration Id : " + regId));
				sb.append("');");
				// Cordova hands JavaScript to the page through the plugin's web view.
				plugin.webView.sendJavascript(sb.toString());
			}
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            
	        	// Custom messages pass two arguments, the notification id string and the message
	        	// body. A missing id reaches the page as the quoted text 'null'.
	        	if(activity!=null){
	        		String notifactionId = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID);
	        		StringBuffer sb = new StringBuffer(jsFunction);
					sb.append("('");
					sb.append(escapeJs(notifactionId));
					sb.append("','");
					sb.append(escapeJs(bundle.getString(JPushInterface.EXTRA_MESSAGE)));
					sb.append("');");
					// Cordova hands JavaScript to the page through the plugin's web view.
					plugin.webView.sendJavascript(sb.toString());
				}
            
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接收到推送下来的通知");
            // The id is read as an int and appended without escaping, since digits need none. For
            // example, id 7 with alert Hi and no extra yields
            // jpushReceiverCallback('7','Hi','null');
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String notificationcontent = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId +"  "+ notificationcontent);
            
            if(activity!=null){            	
				StringBuffer sb = new StringBuffer(jsFunction);
				sb.append("('");
				sb.append(notifactionId);
				sb.append("','");
				sb.append(escapeJs(notificationcontent));
				sb.append("','");
				sb.append(escapeJs(extra));
				sb.append("');");
				// Cordova hands JavaScript to the page through the plugin's web view.
				plugin.webView.sendJavascript(sb.toString());
			}
            
            // Sent whether or not a page is attached, so any receiver registered for
            // MESSAGE_ACTION gets the same id, alert and extra.
            Intent i = new Intent(JpushReceiver.MESSAGE_ACTION);
            i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notifactionId);
            i.putExtra(JPushInterface.EXTRA_ALERT, notificationcontent);
            i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
            
            context.sendBroadcast(i);

            
        }  else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        	String notificationcontent = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            
        	Log.d(TAG, "打开通知: " + notifactionId +"  "+ notificationcontent);
        	
        	// Empty fields, for example in a fresh process where init has not run, are refilled
        	// from the values saved by setAppPackageName and setMainActivity.
        	if(appPackageName == null) {
	        	SharedPreferences  settings =  this.context.getSharedPreferences("notification_preferences", Activity.MODE_PRIVATE);
	        	appPackageName = settings.getString("appPackageName", null);
		        mainActivity = settings.getString("mainActivity", null);
        	}
        	
        	Intent newIntent = new Intent();
        	newIntent.setClassName(appPackageName, mainActivity);
        	newIntent.putExtra("notificationId", notifactionId);
        	newIntent.putExtra("notificationContent", notificationcontent);
        	newIntent.putExtra("extra", extra);
        	// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
        	// context rather than from an activity.
        	newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
        	context.startActivity(newIntent);
            
            }else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Null becomes the bare text null, so inside the quotes the page receives the string
        // 'null' rather than a JavaScript null.
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Escapes every character that would end or break a single-quoted literal, including
            // U+2028 and U+2029, which count as line terminators in JavaScript source. For
            // example, it's becomes it\'s.
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Called from the plugin's onDestroy. appPackageName and mainActivity are kept, so tapped
     * notifications can still launch the app.
     */
    public void clear() {
        activity = null;
        plugin = null;
    }

    /**
     * Formats every extra on its own line, reading the notification id key as an int and all other
     * keys as strings.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
	public void setPlugin(JpushPlugin plugin) {
		this.plugin = plugin;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setAppPackageName(String appName) {
		this.appPackageName = appName;
		// The value is also committed to notification_preferences under appPackageName, where the
		// opened-notification branch of onReceive reads it back.
		SharedPreferences  settings =  context.getSharedPreferences("notification_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor  editor = settings.edit();
		editor.putString("appPackageName", appName);
        editor.commit();
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
		// The value is also committed under mainActivity and reloaded together with appPackageName
		// when the fields are empty.
		SharedPreferences  settings =  context.getSharedPreferences("notification_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor  editor = settings.edit();
		editor.putString("mainActivity", mainActivity);
        editor.commit();
	}
}
