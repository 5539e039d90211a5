/*
 * Reports whether the device is a TD terminal by asking DeviceInfo, and optionally logs the
 * answer; the no-argument form never logs.
 */
package com.altania.providers.econtacts;

import lte.trunk.tapp.sdk.common.DeviceInfo;

/*
 * 终端工具类
 */
public class BuildUtil {
	public static final String TAG = "BuildUtil";

	public static boolean isTdTerminal() {
		return isTdTerminal(false);
	}

	/**
	 * 是否TD终端
	 * @return
	 */
	public static boolean isTdTerminal(boolean printLog) {
		boolean isTdTerminal = DeviceInfo.isTDTerminal();
		if (printLog) {
			ECLog.i(TAG, "isTdTerminal:" + isTdTerminal);
		}
		return isTdTerminal;
	}
}
