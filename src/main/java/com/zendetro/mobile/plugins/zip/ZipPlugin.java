/*
 * Cordova plugin with zip and unzip actions. Both read the destination path from args[1], run the
 * work on Cordova's thread pool, and answer through callbackContext with success or with the
 * exception's message.
 */
package com.zendetro.mobile.plugins.zip;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ZipPlugin extends CordovaPlugin {
	private static final String LOG_TAG = ZipPlugin.class.getCanonicalName();
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// This is read before the action is checked, so any call with fewer than two arguments
		// throws JSONException.
		final String dst = args.getString(1);
		if ("zip".equals(action)) {
			final JSONArray src=args.getJSONArray(0);
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						File zipFile=new File(dst);
						if(zipFile.exists()){
							zipFile.delete();
						}
						List<File> resFileList=new ArrayList<File>();
						int length=src.length();
						// For zip, args[0] is a JSON array of paths; each becomes a File and is
						// passed in order to ZipUtil.zipFiles.
						String[] files=new String[src.length()];
						for(int i=0;i<length;i++){
							files[i]=src.getString(i);
						}
						for (String dir : files) {
							File file = new File(dir);
							resFileList.add(file);
						}
						ZipUtil.zipFiles(resFileList, zipFile);
						callbackContext.success();
					} catch (Exception e) {
						Log.e(LOG_TAG , e.getLocalizedMessage(),e);
						callbackContext.error(e.getLocalizedMessage());
					}
				}
			});
			// Returning true tells Cordova the action was accepted; the actual result arrives
			// later from the worker thread.
			return true;
		} else if("unzip".equals(action)){
			final String src=args.getString(0);
			cordova.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						ZipUtil.upZipFile(new File(src), dst);
						callbackContext.success();
					} catch (Exception e) {
						Log.e(LOG_TAG , e.getLocalizedMessage(),e);
						callbackContext.error(e.getLocalizedMessage());
					}
					
				}
			});
			return true;
		} else {
			// Unknown actions return false, which Cordova reports as an invalid action.
			return false;
		}
	}

}
