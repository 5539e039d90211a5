package com.zendetro.cloud.gsmanagement.ecomm;

import lte.trunk.tapp.sdk.video.CallInfoUi;
import lte.trunk.tapp.sdk.video.IVideoCallbackImp;

/**
 * Base of the call screen's SDK callbacks: logs each ringing event under the callback's name; the
 * other events stay no-ops unless overridden.
 */
public class SdkBVideoCallback extends IVideoCallbackImp {

	private final String tag;

	public SdkBVideoCallback(String tag) {
		this.tag = tag;
	}

	@Override
	public void onCallRinging(CallInfoUi callinfo) {
		LogUtil.d(tag + " onCallRinging");
	}
}
