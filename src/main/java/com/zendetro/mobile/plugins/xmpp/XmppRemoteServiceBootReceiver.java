/*
 * Runs on boot completion and uses the app's SQLite settings to decide whether to start the push
 * message service. It reads setflag for key "pushmsg" from table appset. A flag of 0, or no such
 * row, starts the service whose action is named in the app's private "custom.properties" file,
 * through XmppServiceManager, after setting the user id and the "icon" drawable as the
 * notification icon. Any failure is logged, and the cursor and database are closed in the finally
 * block.
 */
package com.zendetro.mobile.plugins.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Properties;

public class XmppRemoteServiceBootReceiver extends BroadcastReceiver {

    static final String ACTION = "android.intent.action.BOOT_COMPLETED";

    private static final String TAG = XmppRemoteServiceBootReceiver.class
			.getCanonicalName();

    private SQLiteDatabase myDb;
	private String dbName;
	private Cursor myCursor;
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Log.d(TAG, "Boot completed");
        if (intent.getAction().equals(ACTION)) {
            dbName = "/data/data/com.jshx.ZTMobile/app_database/file__0/0000000000000001.db";  //数据库名称 
    		try {
            	// If the database has no appset table the query throws, and the catch block logs
            	// it without starting the service.
            	if (myDb == null) {
            		myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null); //打开或创建数据库
            	}		

    			String sql = "select setflag from appset where setkey=?";
    			myCursor=myDb.rawQuery(sql, new String[]{"pushmsg"});
    			// No matching row leaves flag at 0, so the service starts by default.
    			int flag = 0;
    			if(myCursor.moveToFirst()){
    				flag = myCursor.getInt(0);
    			}
    			Log.d(TAG, "flag = " + flag);
    			if (flag == 0) {
    				Properties pro = new Properties();
    				pro.load(ctx.openFileInput("custom.properties"));
    	    		String notificationService = pro.getProperty("notificationService");
    	    		String userId = pro.getProperty("notificationId");
    	            
    	            XmppServiceManager serviceManager = new XmppServiceManager(ctx);
    	            int id = ctx.getResources().getIdentifier("icon", "drawable", ctx.getPackageName());
    	            XmppServiceManager.setUserId(userId);
    	            serviceManager.setNotificationIcon(id);
    	            // The intent's action is the string read from the properties file.
    	            Intent service = new Intent(notificationService);

    	            serviceManager.startService(service);
    	            Log.d(TAG, "启动消息服务");
    			}
    			
    		} catch (Exception ex) {
    			Log.d(TAG, ex.getLocalizedMessage(),ex);
    	        Log.d(TAG, "No notification service");  
    		} finally {
    			//释放资源
    			if (myCursor != null) {
    				myCursor.close();
    				myCursor = null;
    			}
    			if(myDb!=null && myDb.isOpen()) {
    				myDb.close();
    				myDb = null;
    			}
    		}
            
        }
    }

}
