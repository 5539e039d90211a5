package com.zendetro.mobile.plugins.weixin;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Implemented by the Cordova host activity that holds the app's WeChat API object.
 */
public interface WeixinActivityInterface {

	IWXAPI getWXAPI();
}
