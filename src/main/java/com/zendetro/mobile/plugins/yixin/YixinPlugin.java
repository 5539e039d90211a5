/*
 * Bridges JavaScript share calls to the Yixin SDK inside a Cordova plugin. On each call, execute
 * stores the caller's callback in a static field and takes the IYXAPI from the host activity the
 * first time. It then branches on the action name and reads the arguments from the JSON array. It
 * builds a text, image, music, video or web-page data object, wraps it in a YXMessage, optionally
 * attaches a 200x200 thumbnail, and sends it as a SendMessageToYX.Req tagged by buildTransaction.
 * The static api and callbackContext are shared by every instance until onDestroy clears both.
 */
package com.zendetro.mobile.plugins.yixin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.zendetro.mobile.util.ImgUtil;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YixinPlugin extends CordovaPlugin {
	private static final String LOG_TAG = YixinPlugin.class.getCanonicalName();
	/**
	 * 易信openApi接口对象
	 */
	public static IYXAPI api = null;
	/**
	 * 前端回调CallbackContext是进行异步回调的钩子
	 */
	public static CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Each call replaces the static callback, so only the most recent caller's context is
		// kept; the field is public and static so it can be reached without a plugin instance.
		YixinPlugin.callbackContext = callbackContext;
		// The api is fetched once and cached statically. The host activity must implement
		// YixinActivityInterface, otherwise the cast throws; because this sits before the try,
		// that exception goes to Cordova instead of the error callback.
		if (YixinPlugin.api == null) {
			YixinPlugin.api = ((YixinActivityInterface) this.cordova
					.getActivity()).getYXAPI();
		}
		// Any exception inside an action branch lands in the catch below, which logs it, reports
		// it through the error callback and lets execute return false.
		try {
			/*
			 * sendTxt，分享文本
			 */
			if ("sendTxt".equals(action)) {
				// Positional arguments are: 0 the text, 1 the integer scene, 2 the comment. A
				// missing index throws JSONException, which the outer catch reports.
				String text = data.getString(0);

				// 发送的目标场景
				int isTimelineCb = data.getInt(1);
				String comment = data.getString(2);

				// 初始化一个易信消息对象
				YXTextMessageData textObj = new YXTextMessageData();
				textObj.text = text;

				// 创建一个YXMessage对象
				YXMessage msg = new YXMessage();
				msg.messageData = textObj;

				// The text doubles as the message description.
				msg.description = text;
				msg.comment = comment;

				SendMessageToYX.Req req = new SendMessageToYX.Req();
				// Gives the type followed by the millisecond clock, e.g. type "text" at 1234 ms
				// gives "text1234". Two sends in the same millisecond get the same id.
				req.transaction = buildTransaction("text");// 使用唯一的transaction
															// 回调的时候能分辨消息
				req.message = msg;
				req.scene = isTimelineCb;
				api.sendRequest(req);
				return true;
			}

			/**
			 * sendPic指通过易信分享图片
			 */
			else if ("sendPic".equals(action)) {
				// All sendPic keys are optional. Each lookup's exception is swallowed, so a
				// missing imageUrl, filePath, thumb or comment stays null and a missing sence
				// stays 0.
				JSONObject config = data.getJSONObject(0);
				YXImageMessageData imgObj = null;
				String imageUrl = null;
				try {
					imageUrl = config.getString("imageUrl");
				} catch (Exception e) {
				}
				Bitmap bmp = null;
				String filePath = null;
				try {
					filePath = config.getString("filePath");
				} catch (Exception e) {
				}
				try {
					String thumb = config.getString("thumb");
					if (thumb.startsWith("file://")) {
						thumb = thumb.replace("file://", "");
						bmp = BitmapFactory.decodeFile(thumb);
					} else if (thumb.startsWith("content://")) {
						Uri uri = Uri.parse(thumb);
						String[] proj = { MediaStore.Images.Media.DATA };
						// The first row's MediaStore DATA column holds the file path behind the
						// content URI; managedQuery ties the cursor to the activity.
						Cursor actualimagecursor = this.cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						thumb = actualimagecursor
								.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(thumb);
					} else if (thumb.startsWith("http://")
							|| thumb.startsWith("https://")) {
						URL imageurl = new URL(thumb);
						InputStream is = imageurl.openStream();
						bmp = BitmapFactory.decodeStream(is);
					}
				} catch (Exception e) {
				}
				// filePath gets the same file/content handling and becomes the message image path.
				// It is decoded as the thumbnail only when thumb produced no bitmap.
				if (filePath != null) {
					if (filePath.startsWith("file://")) {
						filePath = filePath.replace("file://", "");
					} else if (filePath.startsWith("content://")) {
						Uri uri = Uri.parse(filePath);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						filePath = actualimagecursor
								.getString(actual_image_column_index);
					}
					imgObj = new YXImageMessageData();
					imgObj.imagePath = filePath;
					if (bmp == null) {
						bmp = BitmapFactory.decodeFile(filePath);
					}
				}
				// Checked after filePath, so when both keys are present imgObj is rebuilt with
				// only imageUrl, dropping the path. A bitmap already decoded from filePath or
				// thumb is still reused.
				if (imageUrl != null) {
					imgObj = new YXImageMessageData();
					imgObj.imageUrl = imageUrl;
					if (bmp == null) {
						URL imgurl = new URL(imageUrl);
						InputStream is = imgurl.openStream();
						bmp = BitmapFactory.decodeStream(is);
					}
				}
				// The key is read as "sence"; the scene defaults to 0 when absent.
				int sence = 0;
				try {
					sence = config.getInt("sence");
				} catch (Exception e) {
				}
				String comment = null;
				try {
					comment = config.getString("comment");
				} catch (Exception e) {
				}
				YXMessage msg = new YXMessage();
				msg.messageData = imgObj;
				msg.comment = comment;
				// The thumbnail is scaled to exactly 200x200 with filtering, whatever the source
				// aspect ratio. The source bitmap is recycled at once because only the scaled copy
				// is kept, and that copy goes through ImgUtil.bitmap2Bytes into thumbData.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
				bmp.recycle();
				msg.thumbData = ImgUtil.bitmap2Bytes(thumbBmp);

				// 构造一个Req
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = sence;

				// 调用api接口发送数据到易信
				api.sendRequest(req);
				return true;
			}
			/**
			 * 分享音乐
			 */
			else if ("sendMusic".equals(action)) {
				// For sendMusic, musicDataUrl and sence are required because their lookups are not
				// wrapped, so their absence reaches the outer catch. Every other key is optional.
				JSONObject config = data.getJSONObject(0);
				String musicDataUrl = config.getString("musicDataUrl");
				String musicUrl = null;
				int sence = config.getInt("sence");
				try {
					musicUrl = config.getString("musicUrl");
				} catch (Exception e) {
				}
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");
				} catch (Exception e) {
				}
				String musicLowBandUrl = null;
				try {
					musicLowBandUrl = config.getString("musicLowBandUrl");
				} catch (Exception e) {
				}
				String musicLowBandDataUrl = null;
				try {
					musicLowBandDataUrl = config.getString("musicLowBandDataUrl");
				} catch (Exception e) {
				}
				String comment = null;
				try {
					comment = config.getString("comment");
				} catch (Exception e) {
				}
				YXMusicMessageData music = new YXMusicMessageData();
				music.musicLowBandUrl = musicLowBandUrl;
				music.musicLowBandDataUrl = musicLowBandDataUrl;
				music.musicDataUrl = musicDataUrl;
				music.musicUrl = musicUrl;
				YXMessage msg = new YXMessage();
				msg.messageData = music;
				msg.comment = comment;
				// Title and description are set only when supplied, leaving the YXMessage defaults
				// otherwise.
				if (description != null) {
					msg.description = description;
				}
				if (title != null) {
					msg.title = title;
				}
				// A thumbnail is attempted only for a non-blank value that is not the text "null".
				// That text can arrive when the JavaScript side passes null as a string.
				if (imgUrl != null && !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						String imgUrl1 = imgUrl.replace("file://", "");
						bmp = BitmapFactory.decodeFile(imgUrl1);
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor
								.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						URL imageurl = new URL(imgUrl);
						InputStream is = imageurl.openStream();
						bmp = BitmapFactory.decodeStream(is);

					}
					// The same 200x200 scaling, recycle and byte conversion used for sendPic.
					Bitmap thumbBmp = Bitmap
							.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.thumbData = ImgUtil.bitmap2Bytes(thumbBmp);
				}
				// 调用api接口发送数据到易信
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("music");
				req.message = msg;
				req.scene = sence;
				api.sendRequest(req);
				return true;
			}
			/**
			 * 分享视频
			 */
			else if ("sendVideo".equals(action)) {
				// For sendVideo, sence and videoUrl are required; the thumb, title, description
				// and low-band URL are optional.
				JSONObject config = data.getJSONObject(0);
				int sence = config.getInt("sence");
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");
				} catch (Exception e) {
				}
				String videoUrl = config.getString("videoUrl");
				String videoLowBandUrl = null;
				try {
					videoLowBandUrl = config.getString("videoLowBandUrl");
				} catch (Exception e) {
				}
				// 初始化一个YXVideoMessageData对象
				YXVideoMessageData video = new YXVideoMessageData();
				video.videoUrl = videoUrl;
				video.videoLowBandUrl = videoLowBandUrl;

				// 创建一个YXMessage对象，并指定该消息类型为视频类型
				YXMessage msg = new YXMessage(video);

				// Unlike sendMusic, title and description are assigned even when null.
				msg.title = title;
				msg.description = description;
				if (imgUrl != null && !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						imgUrl = imgUrl.replace("file://", "");
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor
								.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						URL imageurl = new URL(imgUrl);
						InputStream is = imageurl.openStream();
						bmp = BitmapFactory.decodeStream(is);

					}
					Bitmap thumbBmp = Bitmap
							.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.thumbData = ImgUtil.bitmap2Bytes(thumbBmp);
				}

				// 调用api接口发送数据到易信
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = sence;
				api.sendRequest(req);
				return true;
			}
			/**
			 * 指的是分享一个链接
			 */
			else if ("sendWebPage".equals(action)) {
				// For sendWebPage, webpageUrl and sence are required; thumb, title and description
				// are optional.
				JSONObject config = data.getJSONObject(0);
				String webPage = config.getString("webpageUrl");
				int sence = config.getInt("sence");
				String imgUrl = null;
				try {
					imgUrl = config.getString("thumb");
				} catch (Exception e) {
				}
				String title = null;
				try {
					title = config.getString("title");
				} catch (Exception e) {
				}
				String description = null;
				try {
					description = config.getString("description");
				} catch (Exception e) {
				}
				YXWebPageMessageData webpage = new YXWebPageMessageData();
				webpage.webPageUrl = webPage;

				// 创建一个YXMessage对象，并指定该消息类型为网页类型
				YXMessage msg = new YXMessage(webpage);

				msg.title = title;
				msg.description = description;
				// Both branches send an identical request; the thumbnail branch differs only by
				// filling thumbData first.
				if (imgUrl != null && !imgUrl.trim().equals("")
						&& !imgUrl.trim().equals("null")) {
					Bitmap bmp = null;
					if (imgUrl.startsWith("file://")) {
						imgUrl = imgUrl.replace("file://", "");
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("content://")) {
						Uri uri = Uri.parse(imgUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = this.cordova.getActivity()
								.managedQuery(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						imgUrl = actualimagecursor
								.getString(actual_image_column_index);
						bmp = BitmapFactory.decodeFile(imgUrl);
					} else if (imgUrl.startsWith("http://")
							|| imgUrl.startsWith("https://")) {
						URL imageurl = new URL(imgUrl);
						InputStream is = imageurl.openStream();
						bmp = BitmapFactory.decodeStream(is);

					}
					Bitmap thumbBmp = Bitmap
							.createScaledBitmap(bmp, 200, 200, true);
					bmp.recycle();
					msg.thumbData = ImgUtil.bitmap2Bytes(thumbBmp);
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					api.sendRequest(req);
				} else {

					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = sence;
					api.sendRequest(req);

				}
				return true;
			}
		} catch (Exception e) {
			// The exception's localized message goes both to the log and to the JavaScript error
			// callback.
			LOG.e(YixinPlugin.LOG_TAG, e.getLocalizedMessage(), e);
			callbackContext.error(e.getLocalizedMessage());
		}
		// Reached for unknown actions and after a caught exception; a false result makes Cordova
		// report the action as invalid.
		return false;
	}

	/**
	 * A null type yields only the millisecond count; otherwise the type is prefixed.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		// Clearing the statics makes the next execute fetch the api again from the current
		// activity, and stops the old callback from being held.
		super.onDestroy();
		YixinPlugin.api = null;
		YixinPlugin.callbackContext = null;
	}

}
