/*
 * Static accessors for the user id, a string parameter and the user name, each kept in its own
 * private preferences file under one key and reached through the application context. Setters
 * commit synchronously, so a read right after a write sees the new value. Getters return an empty
 * string when nothing has been stored.
 */
package com.zendetro.cloud.gsmanagement.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendetro.cloud.gsmanagement.ClientApplication;

public class LoginData {

	/**
	 * Each pair below gives a preferences file name and the key inside it; renaming either makes
	 * values stored earlier unreachable.
	 */
	private static final String PARA2 = "para2";
	private static final String PARA2_KEY = "para2_key";

	private static final String USER_ID = "userId";
	private static final String USER_ID_KEY = "userId_key";

	private static final String USER_NAME = "userName";
	private static final String USER_NAME_KEY = "userName_key";

	//保存用户id
	public static void setUserId(String userId) {
		SharedPreferences sharedPreferences = ClientApplication.getContext().getSharedPreferences(USER_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// By the SharedPreferences contract, putting null removes the key, after which getUserId
		// returns "".
		editor.putString(USER_ID_KEY, userId);
		editor.commit();
	}

	//获取用户id
	public static String getUserId() {
		// Returns "" without opening preferences when the application context is not yet set,
		// which matches the default for a missing key.
		if(ClientApplication.getContext() == null)
			return "";

		// 获取SharedPreferences对象
		SharedPreferences sharedPreferences;
		sharedPreferences = ClientApplication.getContext().getSharedPreferences(USER_ID,Context.MODE_PRIVATE);
		String __data = sharedPreferences.getString(USER_ID_KEY, "");

		return __data;

	}

	//保存系统参数中的字符串参数
	public static void setPara2(String appPara2Key) {
		SharedPreferences sharedPreferences = ClientApplication.getContext().getSharedPreferences(PARA2,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Overwrites any earlier value; only one parameter string is kept.
		editor.putString(PARA2_KEY, appPara2Key);
		editor.commit();
	}

	//读取系统参数中的字符串参数
	public static String getPara2() {

		SharedPreferences sharedPreferences;
		sharedPreferences = ClientApplication.getContext().getSharedPreferences(PARA2,Context.MODE_PRIVATE);
        // The default "" covers the case where setPara2 has never run.
        String __data = sharedPreferences.getString(PARA2_KEY, "");

        return __data;

	}

	//保存用户名字(姓名)
	public static void setUserName(String userName) {
		SharedPreferences sharedPreferences = ClientApplication.getContext().getSharedPreferences(USER_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USER_NAME_KEY, userName);
		editor.commit();
	}

	/**
	 * Reads the value written by setUserName, with "" as the default.
	 */
	public static String getUserName () {
		SharedPreferences sharedPreferences;
		sharedPreferences = ClientApplication.getContext().getSharedPreferences(USER_NAME,Context.MODE_PRIVATE);
		String __dataString = sharedPreferences.getString(USER_NAME_KEY, "");
		return __dataString;

	}

}
