/*
 * Runs an asset copy off the calling thread and reports the result to a Cordova callback: run
 * passes the context and both paths to CopyUtils.copyFromAssets, and a nonzero return becomes an
 * error carrying that code, while zero becomes success.
 */
package org.apache.cordova.file;

import android.content.Context;

import com.zendetro.mobile.util.CopyUtils;

import org.apache.cordova.CallbackContext;

public class CopyAssetsThread extends Thread {

	private Context context;
	private String fromPath;
	private String toPath;
	private CallbackContext callbackContext;

	public CopyAssetsThread(Context context, String fromPath, String toPath,
			CallbackContext callbackContext) {
		this.context = context;
		this.fromPath = fromPath;
		this.toPath = toPath;
		this.callbackContext = callbackContext;
	}

	@Override
	public void run() {

		int err = CopyUtils.copyFromAssets(context, fromPath, toPath);
		if (err != 0) {
			callbackContext.error(err);
		} else {
			callbackContext.success();
		}
	}
}
