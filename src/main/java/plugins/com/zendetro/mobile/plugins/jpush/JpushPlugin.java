/*
 * Exposes push-service controls to Cordova JavaScript. execute dispatches on the action name,
 * reads arguments from the JSON array by position, calls the JPush API, and answers the callback
 * with a status string or a JSON object. The init action must run first: it takes the receiver
 * from the Application, which must implement JpushApplication, and hands it this plugin, the
 * activity and the launch target, so the receiver can later push events to the page. An unknown
 * action returns false, which Cordova treats as an unsupported action. onDestroy detaches the
 * receiver.
 */
package plugins.com.zendetro.mobile.plugins.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JpushPlugin extends CordovaPlugin {
    private static final String LOGTAG = JpushPlugin.class.getCanonicalName();


    private JpushReceiver receiver = null;
    Activity gap = null;

    @Override
    public boolean execute(final String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
    	// These ids are looked up by name on every call, and only setNotificationLayOut uses them.
    	// getIdentifier yields 0 when no resource has that name.
    	int notification_icon = cordova.getActivity().getResources().getIdentifier("jpush_notification_icon", "drawable", cordova.getActivity().getPackageName());
    	int icon = cordova.getActivity().getResources().getIdentifier("icon", "id", cordova.getActivity().getPackageName());
    	int text = cordova.getActivity().getResources().getIdentifier("text", "id", cordova.getActivity().getPackageName());
    	int title = cordova.getActivity().getResources().getIdentifier("title", "id", cordova.getActivity().getPackageName());
    	
        if ("init".equals(action)) {
            // Expects [appKey, appPackageName, mainActivity]. data.getString throws JSONException
            // when an index is missing, and that exception propagates out of execute.
            String appKey = data.getString(0);
            String appPackageName = data.getString(1);
            String mainActivity = data.getString(2);
            
            // The wiring runs once per plugin instance, while later init calls still reinitialize
            // the library. The cast throws ClassCastException if the Application does not
            // implement JpushApplication.
            if(receiver == null){
            	JpushApplication japp = ((JpushApplication)cordova.getActivity().getApplication());
            	receiver = japp.getJpushReceiver();        	
            	this.gap = cordova.getActivity();
            	
                
                
            	receiver.setActivity(this.gap);
            	// Besides setting the fields, these two setters save the names to shared
            	// preferences, so the receiver can still open the app from a tapped notification
            	// when its fields are empty.
            	receiver.setAppPackageName(appPackageName);
            	receiver.setMainActivity(mainActivity);
            	receiver.setPlugin(this);
            }
            
            

        	JPushInterface.init(cordova.getActivity().getApplicationContext());

            callbackContext.success("Jpush 初始化完成");

            return true;
        }
        
        
        // setDebugMode
        if ("setDebugMode".equals(action)) {
        	String enabled = data.getString(0);
        	if("debug".equals(enabled)) {
        		JPushInterface.setDebugMode(true);
        		callbackContext.success("Jpush 打开日志");
        	}else if ("release".equals(enabled)) {
        		JPushInterface.setDebugMode(false);
        		callbackContext.success("Jpush 关闭日志");
        	}
        	return true;
        }
        //setDebugMode

        //setAlias
        if ("setAliasAndTags".equals(action)) {
            // Expects [alias, badgeNumber]. The badge count goes to a launcher content provider
            // through ContentResolver.call, with a fixed package and class name in the extras.
            String alias = data.getString(0);
            
            int badgenumber =  data.getInt(1);
            
            Bundle extra = new Bundle();
            extra.putString("package", "com.zendetro.cloud.gsmanagement");
            extra.putString("class", "com.zendetro.cloud.gsmanagement.MainActivity");
            extra.putInt("badgenumber", badgenumber);
            cordova.getActivity().getApplicationContext().getContentResolver().
            call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            
            // JavaScript passes the text "null" to mean no alias, and it becomes a real null
            // before setAlias is called.
            if ("null".equals(alias)) {
            	alias = null;
            }
            
            JPushInterface.setAlias(cordova.getActivity().getApplicationContext(), 1, alias);
            callbackContext.success("Jpush 别名已设置123");
            return true;
        }
        //setAlias
        
        
    
        //setLayout
        if ("setNotificationLayOut".equals(action)) {
    		// Expects [builderId, layoutName]. The layout is found by resource name, and the
    		// builder registered under builderId binds the icon, title and text views to the ids
    		// looked up at the top of execute.
    		Integer id = data.getInt(0);
    		String layout = data.getString(1);
    		
    		int notification_layout =  cordova.getActivity().getResources().getIdentifier(layout, "layout", cordova.getActivity().getPackageName());;
    		
    		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(cordova.getActivity(),
    				notification_layout,
    				icon, title, text);
    		// Plays sound and vibrates, and FLAG_AUTO_CANCEL removes the notification once it is
    		// tapped.
    		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
    		builder.layoutIconDrawable = notification_icon;
    		
    		JPushInterface.setPushNotificationBuilder(id, builder);
    		
    		callbackContext.success("Jpush 通知栏样式设置为自定义");
    		return true;
    	}
    	//setLayoutEnd
    	
    	//setLatestNumber
    	if ("setLatestNotificationNumber".equals(action)) {
    		int Latestnumber = data.getInt(0);
    		callbackContext.success("Jpush 通知条数已经设置为"+Latestnumber);
    		return true;
    	}
    	//setLatestNumberEnd
    	
    	//setPushTime
        if ("setPushTime".equals(action)) {
            // Expects [days, startHour, endHour], where days is a JSON array of integers. The
            // LinkedHashSet drops duplicates and keeps first-seen order, so [1,1,5] becomes {1,5}.
            LinkedHashSet<Integer> setDays = new LinkedHashSet<Integer>();
            JSONArray days = data.getJSONArray(0);
            if(days.length() != 0) {
            	for(int i = 0; i < days.length(); i++){
                  setDays.add(days.getInt(i));
            	}
            }
            int startHour = data.getInt(1);
            int endHour = data.getInt(2);
      	
            JPushInterface.setPushTime(cordova.getActivity().getApplicationContext(), setDays, startHour, endHour);
            callbackContext.success("Jpush 推送时间已经设置");
            return true;
        }
        //setPushTimeEnd
        
        //stopPush
        if("stopPush".equals(action)) {
        	JPushInterface.stopPush(cordova.getActivity().getApplicationContext());
        	callbackContext.success("Jpush 已停止");
        	return true;
        }
        //stopPushEnd
        
        //resumePush
        if("resumePush".equals(action)) {
        	JPushInterface.resumePush(cordova.getActivity().getApplicationContext());
        	callbackContext.success("Jpush 已恢复");
        	return true;
        }
        //resumePushEnd
        
        //getJsonNotifation
        if ("getNotification".equals(action)) {
        	// Reads the stored notification as {id, content, extra}, then resets the entries, so
        	// each stored value is reported once. With nothing stored, id is 0. content and extra
        	// are absent because JSONObject.put with a null value removes the key.
        	SharedPreferences settings =  cordova.getActivity().getSharedPreferences("notification_preferences", Activity.MODE_PRIVATE);
          	int notificationId = settings.getInt("notificationId", 0);
          	String notificationContent = settings.getString("notificationContent", null);
          	String extra = settings.getString("extra", null);
          	
          	JSONObject jo = new JSONObject();
          	jo.put("id", notificationId);
          	jo.put("content", notificationContent);
          	jo.put("extra", extra);

          	SharedPreferences.Editor editor = settings.edit();
          	editor.putInt("notificationId", 0);
          	editor.putString("notificationContent", null);
          	editor.putString("extra", null);
          	// commit writes synchronously, so the reset is on disk before the callback fires.
          	editor.commit();
          	
          	callbackContext.success(jo);
          	return true;
        }
        //getJsonNotifationEnd
        
        
        return false;
    }

    @Override
    public void onDestroy() {
        // The receiver is held by the Application and outlives this plugin. Clearing it nulls its
        // activity, so later broadcasts skip the web view calls instead of using this destroyed
        // plugin.
        if (null != receiver){
            receiver.clear();
        }
        super.onDestroy();
    }


}
