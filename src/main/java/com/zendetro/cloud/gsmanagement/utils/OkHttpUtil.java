/*
 * Builds a Request, enqueues it on the shared client and adapts OkHttp's Callback to
 * OkHttpNetCallBack. A transport IOException and a non-2xx status both end in onFailure, and a 2xx
 * status ends in onSucceed. getAsyncGET uses the untagged callback methods; getAsyncPostJson uses
 * the tagged ones and hands back the tag it was given.
 */
package com.zendetro.cloud.gsmanagement.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP requests of the app through one shared OkHttpClient. An HTTP status other than
 * 2xx counts as a failure.
 */
public class OkHttpUtil {

	/**
	 * Content type of POST bodies: the JSON text is sent as UTF-8.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder().build();

	public static void getAsyncGET(String url, final OkHttpNetCallBack callBack) {
		Request request = new Request.Builder().url(url).get().build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// String.valueOf turns a null exception message into the text "null" instead of
				// passing null.
				callBack.onFailure(String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The response is handed over with its body still unread.
					callBack.onSucceed(response);
				} else {
					// Only the status code is passed on, e.g. a 404 reply becomes "HTTP 404"; its
					// body is not read.
					callBack.onFailure("HTTP " + response.code());
				}
			}
		});
	}

	public static void getAsyncPostJson(String url, String json, final OkHttpNetCallBack callBack, final int tag) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callBack.onFailure(String.valueOf(e.getMessage()), tag);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					callBack.onSucceed(response, tag);
				} else {
					callBack.onFailure("HTTP " + response.code(), tag);
				}
			}
		});
	}
}
