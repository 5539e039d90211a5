package com.zendetro.cloud.gsmanagement.utils;

import okhttp3.Response;

/**
 * Result of an OkHttpUtil request, delivered on OkHttp's worker thread. The tag is the one the caller
 * passed with the request.
 */
public interface OkHttpNetCallBack {

	void onSucceed(Response response);

	void onSucceed(Response response, int tag);

	void onFailure(String message);

	void onFailure(String message, int tag);
}
