/*
 * Extends the push library's background service so that each time it is created it restores push
 * settings from notification_preferences. It initializes the library when isInit is true,
 * reapplies a stored alias, and registers a notification builder chosen by the stored
 * notificationLayout value. super.onCreate runs first so the library's service is set up before
 * these calls. A missing key skips its step.
 */
package plugins.com.zendetro.mobile.plugins.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

public class JpushService extends PushService{
	

	@Override
	public void onCreate() {
		super.onCreate();
		
	    SharedPreferences settings =  getApplicationContext().getSharedPreferences("notification_preferences", Activity.MODE_PRIVATE);
		boolean isInit = settings.getBoolean("isInit", false);
		if(isInit) {
			JPushInterface.init(getApplicationContext());
		}
	    
	    String alias= settings.getString("alias", null);
	    if(alias!=null) {
			JPushInterface.setAlias(getApplicationContext(), 1, alias);
	    }
	    
	    // Only "default" and "customize" register a builder. Any other stored value looks up the
	    // resources and registers nothing.
	    String notificationLayout= settings.getString("notificationLayout", null);
	    if(notificationLayout!=null) {
	    	// getIdentifier returns 0 for a missing resource. Here the custom layout name is
	    	// fixed, while the plugin's setNotificationLayOut takes it from JavaScript.
	    	int notification_icon =  getApplicationContext().getResources().getIdentifier("jpush_notification_icon", "drawable", getApplicationContext().getPackageName());
	    	
	    	int notification_layout =  getApplicationContext().getResources().getIdentifier("customer_notitfication_layout", "layout", getApplicationContext().getPackageName());
	    	int icon =  getApplicationContext().getResources().getIdentifier("icon", "drawable", getApplicationContext().getPackageName());
	    	int text =  getApplicationContext().getResources().getIdentifier("text", "id", getApplicationContext().getPackageName());
	    	int title =  getApplicationContext().getResources().getIdentifier("title", "id", getApplicationContext().getPackageName());
	    	
	    	if("default".equals(notificationLayout)) {
	    		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
	    		
	    		builder.statusBarDrawable = notification_icon;
	    		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  
	    		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;  
	    		
	    		// The default style is registered under builder id 1, and the custom style below
	    		// under id 2.
	    		JPushInterface.setPushNotificationBuilder(1, builder);
	    		
	    	}else if("customize".equals(notificationLayout)){
	    		// Binds the layout's icon, title and text views by the ids found above, and uses
	    		// the notification icon both in the status bar and inside the layout.
	    		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(getApplicationContext(), 
	    				notification_layout, icon, title, text);
	    		
	    		builder.statusBarDrawable = notification_icon;
	    		builder.layoutIconDrawable = notification_icon;
	    		
	    		JPushInterface.setPushNotificationBuilder(2, builder);
	    		
	    	}
	    	
	    }		
	}
}
