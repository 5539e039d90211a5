package com.zendetro.cloud.gsmanagement;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendetro.cloud.gsmanagement.utils.AlarmManagerUtils;
import com.zendetro.mobile.plugins.weixin.WeixinActivityInterface;
import com.zendetro.mobile.plugins.yixin.YixinActivityInterface;

import org.apache.cordova.CordovaActivity;

import java.util.List;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

/**
 * The Cordova host: loads the web app named in res/xml/config.xml, whose plugins run in this
 * activity, and supplies the WeChat and Yixin API objects to the share plugins.
 */
public class MainActivity extends CordovaActivity implements WeixinActivityInterface, YixinActivityInterface {

	/** The timed-location alarm, ready once the host has started. */
	public static AlarmManagerUtils alarmManagerUtils;

	private IWXAPI wxApi;
	private IYXAPI yxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cordova's activity is an AppCompat activity and needs an AppCompat theme.
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
		super.onCreate(savedInstanceState);
		alarmManagerUtils = AlarmManagerUtils.getInstance(getApplicationContext());
		loadUrl(launchUrl);
	}

	@Override
	public IWXAPI getWXAPI() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.hybrid_weixin_app_id));
		}
		return wxApi;
	}

	@Override
	public IYXAPI getYXAPI() {
		if (yxApi == null) {
			yxApi = YXAPIFactory.createYXAPI(this, getString(R.string.hybrid_yixin_app_id));
		}
		return yxApi;
	}

	/**
	 * Whether a task of this app is running, i.e. the app is open in the foreground or the
	 * background.
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
