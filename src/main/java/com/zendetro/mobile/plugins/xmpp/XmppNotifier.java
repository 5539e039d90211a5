/*
 * Shows one status bar notification per sender and folds later messages from that sender into it.
 * The first message from a sender builds a Notification with a random id, a custom "notice" layout
 * and a PendingIntent to XmppNotificationDetailsActivity. It then records the notification, its id
 * and a count of 1 in three static maps keyed by sender. Later messages reuse the stored id, so
 * the manager replaces the shown notice with a count summary. Because the maps are static, all
 * XmppNotifier instances in the process share them, while the icon, sound, vibration and toast
 * switches come from the "client_preferences" shared preferences.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** 
 * Shows status bar notifications for incoming messages, grouped per sender. 
 */
public class XmppNotifier {
    
    private static final String LOGTAG = XmppNotifier.class.getCanonicalName();
    
    /**
     * Keyed by sender; entries are added together with those in the two maps below, and the second
     * branch of notify reads all three for a sender it has seen. This class removes no entries, so
     * counts keep growing for the life of the process.
     */
    public static Map<String, Notification> notificationMap = new HashMap<String, Notification>();
    public static Map<String, Integer> notificatioCntMap = new HashMap<String, Integer>();
    public static Map<String, Integer> notificatioIdMap = new HashMap<String, Integer>();
    
    /**
     * Supplies notification ids; a sender keeps its first id, so later notices replace the earlier
     * one instead of adding another.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    
    private Context context;
    private SharedPreferences sharedPrefs; 
    private NotificationManager notificationManager;
    
    public XmppNotifier(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences("client_preferences",  
                Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public void notify(String notificationId, String apiKey,  
            String sender,String title, String message, String uri, Boolean activeApp) {
        Log.d(LOGTAG, "notify()...");
        
        // With notifications disabled nothing is shown and the maps are left unchanged.
        if (isNotificationEnabled()) {
	        if (isNotificationToastEnabled()) {
	        	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	        }
        	
	    	// Cuts the title at the first "，位于" marker, e.g. "Device A，位于Room 1" becomes "Device
	    	// A".
	    	if (title.contains("，位于")){
				int pos = title.indexOf("，位于");
				title = title.substring(0,pos);
	    	}
	        
	        Notification notification = notificationMap.get(sender);
	        if (notification == null) {
		        notification = new Notification();
		        notification.icon = getNotificationIcon();
		        notification.tickerText = title;
		        notification.when = System.currentTimeMillis();
				notification.icon = getNotificationIcon();
		        notification.number  = 1;
		        
		        // Lights are always set; sound and vibration are OR-ed in when their preferences
		        // allow, and both default to on.
		        notification.defaults = Notification.DEFAULT_LIGHTS;
		        if (isNotificationSoundEnabled()) {
		            notification.defaults |= Notification.DEFAULT_SOUND;
		        }
		        if (isNotificationVibrateEnabled()) {
		            notification.defaults |= Notification.DEFAULT_VIBRATE;
		        }
				// Auto-cancel removes the notice when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        
		        Intent intent = new Intent(context,
		                XmppNotificationDetailsActivity.class);
		        intent.putExtra("NOTIFICATION_ID", notificationId);
                // The count passed to the details screen starts at 1 for a new sender.
                intent.putExtra("NOTIFICATION_CNT", 1);
				intent.putExtra("NOTIFICATION_SENDER", sender);
		        intent.putExtra("NOTIFICATION_API_KEY", apiKey);
		        intent.putExtra("NOTIFICATION_TITLE", title);
		        intent.putExtra("NOTIFICATION_MESSAGE", message);
		        intent.putExtra("NOTIFICATION_URI", uri);
				intent.putExtra("ACTIVE_APP", activeApp);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       
				// With request code 0 and the same target class, this PendingIntent matches
				// earlier ones from this method, so FLAG_UPDATE_CURRENT replaces their extras with
				// this message's.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
		                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        notification.contentIntent = contentIntent;

				// Layout and view ids are looked up by name at run time, so the app must ship a
				// "notice" layout with noticeTitle, receivedTime, noticeContent and noticeIcon
				// views.
				int layoutId = context.getResources().getIdentifier("notice", "layout", context.getPackageName());
				notification.contentView = new RemoteViews(context.getPackageName(), layoutId);
				int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
				int recievedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
				notification.contentView.setTextViewText(titleId, title); 
				notification.contentView.setTextViewText(recievedTimeId, new Date().toLocaleString());
				// The uri is split on "|"; when it has exactly eight fields, the eighth is put
				// before the message text, e.g. eighth field "X" and message "hi" show "X    hi".
				String[] infos = uri.split("\\|");
				if(infos.length==8){ 
					String sentDate = infos[7]; 
					message = sentDate+"    " + message; 
				} 
				int textId = context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
		        notification.contentView.setTextViewText(textId, message);  
				int iconId = context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
		        notification.contentView.setImageViewResource(iconId, getNotificationIcon()); 

		        // nextInt can return any int, negative ones included; the id is stored so later
		        // messages from this sender update this same notice.
		        Integer notiId = Integer.valueOf(random.nextInt());
				notificatioIdMap.put(sender, notiId);
		        notificationManager.notify(notiId.intValue(), notification);
				notificatioCntMap.put(sender, 1);
				notificationMap.put(sender, notification);
	        } else {
                // Reads the current count; for the second message cnt is 1, so the number, the
                // title and the details extra all use 2.
                Integer cnt = notificatioCntMap.get(sender);
 				notificatioCntMap.put(sender, cnt.intValue()+1);
		        notification.icon = getNotificationIcon();
		        notification.number  = cnt.intValue() + 1;
		        
		        notification.defaults = Notification.DEFAULT_LIGHTS;
		        if (isNotificationSoundEnabled()) {
		            notification.defaults |= Notification.DEFAULT_SOUND;
		        }
		        if (isNotificationVibrateEnabled()) {
		            notification.defaults |= Notification.DEFAULT_VIBRATE;
		        }
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				Intent intent = new Intent(context,
		                XmppNotificationDetailsActivity.class);
		        intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("NOTIFICATION_CNT", cnt.intValue()+1);
				intent.putExtra("NOTIFICATION_SENDER", sender);
		        intent.putExtra("NOTIFICATION_API_KEY", apiKey);
		        intent.putExtra("NOTIFICATION_TITLE", title);
		        intent.putExtra("NOTIFICATION_MESSAGE", message);
		        intent.putExtra("NOTIFICATION_URI", uri);
				intent.putExtra("ACTIVE_APP", activeApp);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       
				PendingIntent contentIntent = PendingIntent.getActivity(context,
		                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        notification.contentIntent = contentIntent;

				int layoutId = context.getResources().getIdentifier("notice", "layout", context.getPackageName());
				notification.contentView = new RemoteViews(context.getPackageName(), layoutId);
				int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
				int recievedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
				notification.contentView.setTextViewText(recievedTimeId, new Date().toLocaleString());
				// The title becomes "N unread messages received" with N the new count, and the
				// content line below names the sender and the count instead of showing the message
				// text.
				notification.contentView.setTextViewText(titleId, "收到"+(cnt.intValue()+1)+"条未读消息");
				String[] infos = uri.split("\\|");
				String sentDate; 
				if(infos.length==8){ 
					sentDate = infos[7]; 
					sentDate = sentDate+"    " + message;
				} 
				int textId = context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
		        notification.contentView.setTextViewText(textId, "您收到了来自于"+sender+"的"+(cnt.intValue()+1)+"条消息");  
				int iconId = context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
		        notification.contentView.setImageViewResource(iconId, getNotificationIcon());
		        Integer id = notificatioIdMap.get(sender);
		        // Reusing the id stored for the sender makes the manager update the existing
		        // notice rather than post a new one.
		        notificationManager.notify(id.intValue(), notification);
				notificationMap.put(sender, notification);
	        }
	        
        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

	private int getNotificationIcon() {
        // Returns 0 when no icon was saved under NOTIFICATION_ICON.
        return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
    }
    
    private boolean isNotificationEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
    }

    private boolean isNotificationSoundEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
    }
    
    private boolean isNotificationVibrateEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }
    
    private boolean isNotificationToastEnabled() {
        // Toasts are off unless the preference is set, while the other switches default to on.
        return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
    }

}
