/*
 * Tracks the logged-in user and that user's database helper in static fields behind a singleton
 * accessor, all guarded by syncObject. setNewUser raises a change flag, and
 * getCurrentUserDatabaseHelper rebuilds the helper for <dbPath>/<user>/econtacts.db when the flag
 * is set, or clears the cache while no one is logged in. getDBPath derives the base directory from
 * the app's package information and falls back to the app's files directory when that directory
 * does not exist.
 */
package com.altania.providers.econtacts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

public class UserInfoPublic {
	private static String currentUser = null; // null means no user online
	private static UserInfoPublic mInstance;
	private static EContactsDatabaseHelper mCurrentUserOpenHelper;
	private static final String TAG = "UserInfoPublic";
	private static boolean userChangeFlag = false;// is there a user change?
													// NULL to NULL Aa to NULL
													// NULL to Aa Aa to Bb Aa to
													// Aa
	private final static Object syncObject = new Object();
	private static final String USER_ISDN = "userISDN";

	private UserInfoPublic() {
	}

	/**
	 * Created lazily under the lock; the instance itself holds no state, because every field is
	 * static.
	 */
	public static UserInfoPublic getInstance() {
		synchronized (syncObject) {
			if (mInstance == null) {
				mInstance = new UserInfoPublic();
			}
			return mInstance;
		}
	}

	public EContactsDatabaseHelper getCurrentUserDatabaseHelper(Context context) {
		synchronized (syncObject) {
			if (getCurrentUser() == null) // no one online
			{
				// Dropping the cached helper on logout means that no call made while logged out
				// can return the previous user's helper.
				mCurrentUserOpenHelper = null;
				ECLog.i(TAG,
						"get NULL "
								+ "EContactsDatabaseHelper no user online or UserManager invalid");
				return null;
			}
			if (userChangeFlag) // A to B we need update
			{
				String dbPath = getDBPath(context);
				mCurrentUserOpenHelper = new EContactsDatabaseHelper(context,
						dbPath + "/" + getCurrentUser() + "/econtacts.db");
				userChangeFlag = false; // do once is enough
				ECLog.i(TAG, "newUser newDB");
			}
			return mCurrentUserOpenHelper;
		}
	}

	/**
	 * The shared user id is preferred over the package name, giving /data/data/<id>/databases.
	 * That directory is created if it differs from USER_DIR_PUBLIC and is missing. If both names
	 * are empty, USER_DIR_PUBLIC is used. The log label records which source was used: CONCAT,
	 * DEFAULT or ABS-PATH.
	 */
	public String getDBPath(Context ctx) {
		ECLog.i("UserInfoPublic", "getDBPath");
		String dbPath = "";
		String path = "";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			if (packinfo != null) {
				String sharedUserID = packinfo.sharedUserId;
				String packName = packinfo.packageName;
				ECLog.i("UserInfoPublic", "shareUserId :"
						+ Utils.getConfusedText(sharedUserID)
						+ "  packageName:" + Utils.getConfusedText(packName));
				dbPath = (!TextUtils.isEmpty(sharedUserID)) ? sharedUserID : (!TextUtils
						.isEmpty(packName)) ? packName : "";
				String dbPathDefault = EContactsDatabaseHelper.USER_DIR_PUBLIC;
				if (!TextUtils.isEmpty(dbPath)) {
					dbPath = "/data/data/" + dbPath + "/databases";
					path = "CONCAT";
					if(!dbPathDefault.equals(dbPath)){
					    File parentDir = new File(dbPath);
					    if(!parentDir.isDirectory()){
					        parentDir.mkdir();
					    }
					}
				} else {
					dbPath = dbPathDefault;
					path = "DEFAULT";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ECLog.e("UserInfoPublic",
					"getDBPath exception: " + e.getMessage());
		}
		// If package info was null or lookup failed, dbPath is still "", which does not exist as a
		// file, so this fallback to the files directory applies. It also applies to any computed
		// directory that is missing.
		try {
			File f = new File(dbPath);
			if (!f.exists()) {
				if (ctx != null) {
					dbPath = ctx.getFilesDir().getAbsolutePath();
				} else {
					ctx = EContactsProviderApplication.getContext();
					if (ctx != null)
						dbPath = ctx.getFilesDir().getAbsolutePath();
				}
				path = "ABS-PATH";
				ECLog.i("UserInfoPublic",
						"!dir.exists() ,dbPath: "
								+ Utils.getConfusedText(dbPath));
			}
		} catch (Exception e) {
			ECLog.e("UserInfoPublic", "getDBPath exception: " + e.getMessage());
		}

		ECLog.i("UserInfoPublic", "[" + path + "]dbPath is "
				+ Utils.getConfusedText(dbPath));
		return dbPath;

	}

	/**
	 * The flag is set on every transition except null to null and a repeat of the same user. It
	 * stays set until getCurrentUserDatabaseHelper consumes it while a user is logged in.
	 */
	public void setNewUser(String newUser) {
		synchronized (syncObject) {
			if (newUser == null && currentUser == null) {
				ECLog.i(TAG, "logout to logout");
			} else if (newUser != null && currentUser != null
					&& newUser.equals(currentUser)) {
				ECLog.i(TAG, "login to login"
						+ Utils.getConfusedText(newUser));
			} else {
				userChangeFlag = true;
				ECLog.i(TAG, "we have a new guy login "
						+ Utils.getConfusedText(newUser));
			}
			currentUser = newUser;
			ECLog.i(TAG, "newUser is " + Utils.getConfusedText(newUser));
			if (newUser == null && null != mCurrentUserOpenHelper) {
				ECLog.i(TAG, "new guy login so last guy's DB close!");
			}
		}
	}

	public String getCurrentUser() {
		synchronized (syncObject) {
			return currentUser;
		}
	}

}
