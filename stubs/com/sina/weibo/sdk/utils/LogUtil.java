// Stand-in for the Weibo SDK's com.sina.weibo.sdk.utils.LogUtil (not served by any registry):
// its logger, here writing to android.util.Log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
