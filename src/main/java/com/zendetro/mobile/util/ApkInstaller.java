package com.zendetro.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs a companion app shipped in the assets: copies the APK out of the assets and asks the
 * system installer to install it.
 */
public class ApkInstaller {
	private static final String LOGTAG = ApkInstaller.class.getCanonicalName();

	/** False when the APK is not among the assets or cannot be copied out. */
	public static boolean installFromAssets(Activity activity, String assetName) {
		File apk = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
				: activity.getCacheDir(), assetName);
		try {
			InputStream in = activity.getAssets().open(assetName);
			if (CopyUtils.copyFile(in, new FileOutputStream(apk)) != 0) {
				return false;
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "cannot copy " + assetName, e);
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}
}
