/*
 * Turns Cordova actions from the web layer into WeChat share requests: text, image, music, video
 * or web page. Each call to execute stores its callback in a static field and, on first use, takes
 * the IWXAPI from the host activity. The matching branch reads the JSON arguments, builds a media
 * object and wraps it in a WXMediaMessage, with an optional 200x200 thumbnail, then hands it to
 * api.sendReq. A successful send does not complete the callback; WxEntryActivity later resolves it
 * from WeChat's response through the same static field. onDestroy clears both static fields.
 */
package com.zendetro.mobile.plugins.weixin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPlugin extends CordovaPlugin {
	private static final String LOG_TAG = WeixinPlugin.class.getCanonicalName();

	/**
	 * Each execute call overwrites this, so only the most recent call's callback receives the
	 * response that WxEntryActivity reports.
	 */
	public static CallbackContext callbackContext;

	/**
	 * Static and shared with WxEntryActivity; it stays null until the first execute and is reset
	 * in onDestroy.
	 */
	public static IWXAPI api = null;

	/**
	 * Returns true once a request has been handed to WeChat, and false for an unknown action or
	 * any exception caught below.
	 */
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
	    // Save the callback context
	    WeixinPlugin.callbackContext = callbackContext;
	    
	    //  初始化  IWXAPI 
	    if(api == null) {
	    	// The host activity must implement WeixinActivityInterface; this cast sits outside the
	    	// try, so a failure here leaves execute without calling the error callback.
	    	WeixinActivityInterface activity = (WeixinActivityInterface)cordova.getActivity();
	    	api = activity.getWXAPI();
	    }
		
		try {
			// Arguments are positional here: data[0] is the text and data[1] the integer scene.
			if ("sendTxt".equals(action)) {
				String text = data.getString(0);
				int sence = data.getInt(1);

				//初始化一个WXTextObject对象，填写分享的文本内容
				WXTextObject textObj = new WXTextObject();
				textObj.text = text;

				//用WXTextObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = text;

				//构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is the type followed by the current milliseconds, for example
				// "text" plus the digits from System.currentTimeMillis().
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene = sence;

				//调用api接口发送数据到微信
				api.sendReq(req);
				return true;
				
			} else if ("sendPic".equals(action)) {
				// Every key in this config is optional; a missing key is swallowed and leaves its
				// variable null, except sence, which defaults to 0.
				JSONObject config = data.getJSONObject(0);
				
				Bitmap bmp = null;
				WXImageObject imgObj = null;
				String imageUrl = null; 
				try {
					imageUrl = config.getString("imageUrl"); //路径
				} catch (Exception e) {
				}
				String filePath = null; 
				try {
					filePath = config.getString("filePath"); //路径
				} catch (Exception e) {
				}
				try {
					String thumb = config.getString("thumb"); //缩略图
					if (thumb.startsWith("file://")) {
						thumb = thumb.replace("file://", "");
						
						bmp = BitmapFactory.decodeFile(thumb);
					}else if (thumb.startsWith("content://")) {
						Uri uri = Uri.parse(thumb);
						String[] proj = { "_data" };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(img_path);
					}else if(thumb.startsWith("http://") || thumb.startsWith("https://")) {
						URL newurl = new URL(thumb);
						bmp = BitmapFactory.decodeStream(newurl.openStream());
					}
				}  catch (Exception e) {
				}
				WXMediaMessage msg = new WXMediaMessage();
				if (filePath != null) {
					if (filePath.startsWith("file://")) {
						filePath = filePath.replace("file://", "");
					}else if (filePath.startsWith("content://")) {
						Uri uri = Uri.parse(filePath);
						String[] proj = { "_data" };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						filePath = actualimagecursor.getString(actual_image_column_index);
					}
					//初始化 WXImageObject 和 WXMediaMessage 对象
					imgObj = new WXImageObject();
					imgObj.imagePath = filePath;
					
					// With no separate thumb, the full image file itself becomes the source for
					// the thumbnail.
					if(bmp == null) {
						bmp = BitmapFactory.decodeFile(filePath);
					}
				}
				// Checked after filePath, so when both keys are given, this image object replaces
				// the one built from filePath.
				if(imageUrl != null) {
					//初始化 WXImageObject 和 WXMediaMessage 对象
					imgObj = new WXImageObject();
					imgObj.imageUrl = imageUrl;
					
					if(bmp == null) {
						URL newurl = new URL(imageUrl);
						bmp = BitmapFactory.decodeStream(newurl.openStream());
					}
				}
				msg.mediaObject = imgObj;
				
				int sence = 0;
				try {
					sence = config.getInt("sence"); //发送目标场景
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title"); //标题
				} catch (Exception e) {
				}
				msg.title = title;
				String description = null;
				try {
					description = config.getString("description"); //描述
				} catch (Exception e) {
				}
				msg.description = description;
				
				// Scales to exactly 200x200 whatever the source aspect ratio. The source is
				// recycled only after the scaled copy exists.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
				bmp.recycle();
				msg.setThumbImage(thumbBmp);

				//  构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = sence;
				
				//调用api接口发送数据到微信
				api.sendReq(req);
				return true;
				
			} else if ("sendMusic".equals(action)) {
				// musicDataUrl and sence are required; if either is missing, the JSONException
				// reaches the outer catch, which calls the error callback and returns false.
				JSONObject config = data.getJSONObject(0);
				String musicDataUrl = config.getString("musicDataUrl");// 音乐预览地址（必填）
				int sence = config.getInt("sence"); //发送目标场景
				
				String musicUrl = null;
				try {
					musicUrl = config.getString("musicUrl");// 音乐原片地址
				} catch (Exception e) {
				}
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");// 缩略图
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");// 标题
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");// 描述
				} catch (Exception e) {
				}
				String musicLowBandUrl = null;
				try {
					musicLowBandUrl = config.getString("musicLowBandUrl");// 音乐预览地址
				} catch (Exception e) {
				}
				String musicLowBandDataUrl = null;
				try {
					musicLowBandDataUrl = config.getString("musicLowBandDataUrl");// 音乐预览地址
				} catch (Exception e) {
				}
				
				WXMusicObject music = new WXMusicObject();
				music.musicUrl = musicUrl;
				music.musicDataUrl = musicDataUrl;
				music.musicLowBandDataUrl = musicLowBandDataUrl;
				music.musicLowBandUrl = musicLowBandUrl;
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = music;
				// Title and description are set only when present, so the message keeps its own
				// defaults otherwise.
				if (description != null) {
					msg.description = description;
				}
				if (title != null) {
					msg.title = title;
				}
				// The thumbnail is skipped when thumb is null, blank, or the literal text "null".
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						imgUrl = imgUrl.replace("file://", "");
						
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { "_data" };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL newurl = new URL(imgUrl);
						bmp = BitmapFactory.decodeStream(newurl.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.setThumbImage(thumbBmp);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("music");
				req.message = msg;
				req.scene = sence;
				
				//调用api接口发送数据到微信
				api.sendReq(req);
				return true;
				
			} else if ("sendVideo".equals(action)) {
				// sence and videoUrl are required here; the other keys fall back to null.
				JSONObject config = data.getJSONObject(0);
				int sence = config.getInt("sence"); //发送目标场景
				
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");// 缩略图
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");// 标题
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");// 描述
				} catch (Exception e) {
				}
				String videoUrl = config.getString("videoUrl");// 视频地址
				String videoLowBandUrl = null;
				try {
					videoLowBandUrl = config.getString("videoLowBandUrl");// 视频低带宽地址
				} catch (Exception e) {
				}
				
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = videoUrl;
				video.videoLowBandUrl = videoLowBandUrl;
				
				// Passing the video to the constructor sets it as the message's media object.
				WXMediaMessage msg = new WXMediaMessage(video); 
				msg.title = title;
				msg.description = description;
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						imgUrl = imgUrl.replace("file://", "");
						
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { "_data" };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL newurl = new URL(imgUrl);
						bmp = BitmapFactory.decodeStream(newurl.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.setThumbImage(thumbBmp);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = sence;
				
				//调用api接口发送数据到微信
				api.sendReq(req);
				return true;
				
			} else if ("sendWebPage".equals(action)) {
				// webpageUrl and sence are required; thumb, title and description are optional.
				JSONObject config = data.getJSONObject(0);
				
				String webPage = config.getString("webpageUrl");// 网页链接地址
				int sence = config.getInt("sence"); //发送目标场景
				
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");// 缩略图
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");// 标题
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");// 描述
				} catch (Exception e) {
				}
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webPage;
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				// Both branches send the same request; they differ only in whether a thumbnail is
				// attached first.
				if (imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						imgUrl = imgUrl.replace("file://", "");
						
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { "_data" };
						Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
						URL newurl = new URL(imgUrl);
						bmp = BitmapFactory.decodeStream(newurl.openStream());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.setThumbImage(thumbBmp);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					
					//调用api接口发送数据到微信
					api.sendReq(req);
				}else {
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					
					//调用api接口发送数据到微信
					api.sendReq(req);
				}
				return true;
			}
		} catch (Exception e) {
			// The error message goes to the callback saved for this call, and control falls
			// through to return false.
			LOG.e(LOG_TAG, e.getLocalizedMessage(), e);
			callbackContext.error(e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * A null type yields only the millisecond digits. Two calls within the same millisecond with
	 * the same type produce equal strings.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Clearing the statics makes the next execute fetch the API again from the current activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		api = null;
		callbackContext = null;
	}
}
