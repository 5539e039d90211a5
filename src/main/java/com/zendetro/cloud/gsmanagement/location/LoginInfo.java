/*
 * Cordova plugin with three actions. "save" stores the user id and the parameter from arguments 0
 * and 1 through LoginData. "start" starts LocTimingService and sets an alarm, and "stop" stops the
 * service and cancels the alarm. Unknown actions return false, and none of the actions sends a
 * result to callbackContext.
 */
package com.zendetro.cloud.gsmanagement.location;

import android.content.Intent;
import android.util.Log;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.MainActivity;
import com.zendetro.cloud.gsmanagement.utils.AlarmManagerUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取cordova中的登陆信息（用户id和系统参数字符串）
 * 启动或停止定时定位服务
 */
public class LoginInfo extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data,CallbackContext callbackContext) throws JSONException {
		if ("save".equals(action)) {

			// Both arguments are read before anything is saved, so if the second is missing,
			// getString throws and neither value is stored.
			String userId = data.getString(0);
			String para2 = data.getString(1);
			saveUserId(userId);
			savePara2(para2);
			return true;

		}else if ("start".equals(action)) {

			startLocateService();
			return true;

		}else if ("stop".equals(action)) {

			// 停止定时定位服务
			stopLocateService();
			return true;
			
		}
		return false;

	}

	// 保存用户id
	private void saveUserId(String userId) {
		Log.e("cordova===", "进入了saveUserId方法");
		LoginData.setUserId(userId);
	}

	// 保存系统参数中字符串参数
	private void savePara2(String appPara2Key) {
		Log.e("cordova===", "进入了savePara2方法");
		LoginData.setPara2(appPara2Key);
	}

	// 启动定时定位服务
	private void startLocateService() {
		Log.e("cordova===", "进入了start方法");
		Intent intent = new Intent(ClientApplication.getContext().getApplicationContext(), LocTimingService.class);
        ClientApplication.getContext().startService(intent);
        // This needs MainActivity's static alarmManagerUtils to be set before the "start" action
        // runs.
        MainActivity.alarmManagerUtils.getUpAlarmManagerStartWork();
	}

	// 停止定时定位服务
	private void stopLocateService() {
		ClientApplication.getContext().stopService(new Intent(ClientApplication.getContext().getApplicationContext(), LocTimingService.class));
		// The alarm is cancelled through the AlarmManagerUtils singleton rather than through
		// MainActivity's static field.
		AlarmManagerUtils.getInstance(ClientApplication.getContext()).CancelAlarm();
	}

}
