/*
 * Keeps one timed-location record per user in a private preferences file, stored as the single
 * string "employeeID&updateDate" under the user name given to the constructor. Save writes the
 * record, clear overwrites it with an empty string, and get splits it back into parts. All three
 * methods open the same file and key, so instances built with the same user name share one record.
 */
package com.zendetro.cloud.gsmanagement.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 管理定位时间设置标识
 * 
 */
public class LocateTimingSettings {
	private static final String NAME_LOC_TIMING_SETTINGS = "name_locTimingSettings";
	
	private Context context;
	
	private String userName;

	public LocateTimingSettings(Context context, String userName){
		this.context = context;
		this.userName = userName;
	}
	
	/**
	 * 保存定时定位设置信息
	 * 
	 * @param employeeID
	 *            员工ID
	 * @param updateDate
	 *            保存设置日期
	 */
	public void saveLocTimingSettingInfo(String employeeID, String updateDate) {
		// A null or empty argument leaves any earlier record as it was.
		if (TextUtils.isEmpty(employeeID) || TextUtils.isEmpty(updateDate)) {
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				NAME_LOC_TIMING_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The constructor's user name is the key, so each user has one record; for example "E01"
		// and "D1" are stored as "E01&D1".
		editor.putString(userName,
				employeeID + "&" + updateDate);
		editor.commit();
	}

	/**
	 * 清空定时定位设置信息
	 */
	public void clearLocTimingSettingInfo() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				NAME_LOC_TIMING_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Writing an empty string rather than removing the key still makes getLocTimingSettingInfo
		// return null, because it treats empty the same as absent.
		editor.putString(userName, "");
		editor.commit();
	}

	/**
	 * 获取定时定位设置信息
	 * 
	 * @return 返回定位设置信息数组，如果未设置或设置已重置则返回null <br/>
	 *         0：employeeID:员工ID<br/>
	 *         1：updateDate:保存设置日期
	 */
	public String[] getLocTimingSettingInfo() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				NAME_LOC_TIMING_SETTINGS, Context.MODE_PRIVATE);
		String locTimingSettingInfo = sharedPreferences.getString(userName, "");

		if (TextUtils.isEmpty(locTimingSettingInfo)) {
			return null;
		} else {
			// "E01&D1" gives {"E01", "D1"}; an employee ID that itself contains "&" would give
			// more than two elements.
			return locTimingSettingInfo.split("&");
		}
	}
}
