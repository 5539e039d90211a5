package com.zendetro.mobile.plugins.yixin;

import im.yixin.sdk.api.IYXAPI;

/**
 * Implemented by the Cordova host activity that holds the app's Yixin API object.
 */
public interface YixinActivityInterface {

	IYXAPI getYXAPI();
}
