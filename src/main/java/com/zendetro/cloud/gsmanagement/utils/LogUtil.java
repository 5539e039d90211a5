package com.zendetro.cloud.gsmanagement.utils;

/**
 * The app's logger under the utils package; the same class as ecomm.LogUtil.
 */
public class LogUtil extends com.zendetro.cloud.gsmanagement.ecomm.LogUtil {
}
