/*
 * Copies directory trees, from the app's assets or from the file system, into a target directory,
 * recursing into subfolders and streaming each file through copyFile. Both folder methods create
 * localSDCardPath/<last segment of the source path> and copy into it. They return 0 on success, -1
 * for null or empty arguments and -2 on an IOException.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资产操作类
 */
public class CopyUtils {
	private static final String LOGTAG = CopyUtils.class.getCanonicalName();
	
	/**
	 * 从assets中复制文件夹到指定目录中
	 * 
	 * @param context
	 * @param assetPath
	 *            要复制的文件夹
	 * @param localSDCardPath
	 *            SDCard路径
	 */
	public static int copyFromAssets(Context context, String assetPath,
			String localSDCardPath) {
		
		if(context==null || assetPath==null || "".equals(assetPath) || localSDCardPath==null || "".equals(localSDCardPath)){
			return -1;
		}
		
		String selfFolder = assetPath;
		// The last path segment names the copy: "web/www" gives "www", copied to
		// localSDCardPath/www; a path without '/' is used whole.
		int start=assetPath.lastIndexOf('/');
		if(start >=0){
			selfFolder = assetPath.substring(start+1);
		}
		
		String toDir = localSDCardPath + "/" + selfFolder;
		File fileTo = new File(toDir);
		if (!fileTo.exists()) {
			fileTo.mkdirs();
		}
		AssetManager am = context.getAssets();
		try {
			String[] files = am.list(assetPath);
			for (String f : files) {
				String fromFile = assetPath+"/"+f;
				String toFile = localSDCardPath + "/" + selfFolder + "/" + f;
				// AssetManager.list returns no entries for a file, so an empty listing marks a
				// file and anything else a subfolder. A subfolder is copied into toDir, and its
				// return code does not change this method's result.
				String[] temp=am.list(fromFile);
				if(temp.length == 0){
					File fTo=new File(toFile);
					if(fTo.exists()){
						fTo.delete();
					}
					fTo.createNewFile();
					// 文件，执行复制操作
					InputStream is = am.open(fromFile);
					OutputStream os = new FileOutputStream(toFile);
					copyFile(is, os);
				} else {
					// 目录,继续递归执行目录复制
					copyFromAssets(context, fromFile, toDir);
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e(LOGTAG, e.getLocalizedMessage(),e);
			return -2;
		}
	}

	/**
	 * 复制文件夹到指定目录中
	 * 
	 * @param fromPath
	 *            要复制的文件夹
	 * @param localSDCardPath
	 *            SDCard路径
	 */
	public static int copyFolder(String fromPath,
			String localSDCardPath) {
		
		if(fromPath==null || "".equals(fromPath) || localSDCardPath==null || "".equals(localSDCardPath)){
			return -1;
		}
		
		String selfFolder = fromPath;
		int start=fromPath.lastIndexOf('/');
		if(start >=0){
			selfFolder = fromPath.substring(start+1);
		}
		
		String toDir = localSDCardPath + "/" + selfFolder;
		File fileTo = new File(toDir);
		if (!fileTo.exists()) {
			fileTo.mkdirs();
		}
		try {
			File fileFrom=new File(fromPath);
			String[] files = fileFrom.list();
			for (String f : files) {
				String fromFile = fromPath+"/"+f;
				String toFile = localSDCardPath + "/" + selfFolder + "/" + f;
				// Names without a '.' are treated as directories and recursed into, and all other
				// names are copied as files: "img" recurses, while "a.png" is copied.
				if(!f.contains(".")){
					//目录,继续递归执行目录复制
					copyFolder(fromFile, toDir);
				} else {
					// 文件，执行复制操作
					File fTo=new File(toFile);
					if(fTo.exists()){
						fTo.delete();
					}
					fTo.createNewFile();
					InputStream is = new FileInputStream(fromFile);
					OutputStream os = new FileOutputStream(toFile);
					copyFile(is, os);
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e(LOGTAG, e.getLocalizedMessage(),e);
			return -2;
		}
	}

	/**
	 * Copies in 2048-byte chunks until read returns 0 or less, then closes both streams in every
	 * case; the callers here hand over freshly opened streams and do not close them. Returns -1
	 * for a null stream or a failed copy.
	 */
	public static int copyFile(InputStream fisfrom, OutputStream fosto) {
		if(fisfrom==null || fosto==null){
			return -1;
		}
		int result=0;
		try {
			byte bt[] = new byte[2048];
			int c=0;
			while ((c=fisfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
		} catch (Exception ex) {
			Log.e(LOGTAG, ex.getLocalizedMessage(),ex);
			result=-1;
		} finally {
			try {
				fosto.close();
				fisfrom.close();
			}catch (Exception e){
				Log.e(LOGTAG, e.getLocalizedMessage(),e);
			}
		}
		return result;
	}

}
