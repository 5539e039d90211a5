/*
 * Turns error code strings into readable text taken from a string array resource. init starts a
 * background thread that splits each "code=text" entry and fills the shared static map, then sets
 * completedInit to true. Until that flag is set, turnCodeToString returns the bare code. After it
 * is set, the result is the code followed by the looked-up text in brackets. init needs a non-null
 * Context, and it returns before the map is filled.
 */
package lte.trunk.tapp.sdk.poc.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.tapp.sdk.R;
import lte.trunk.tapp.sdk.log.MyLog;

public class ErrorStringUtil {
    public static final String TAG = "ErrorStringUtil";
    private static volatile HashMap<String,String> hashMap = new HashMap<String,String>();
    /**
     * Volatile, so a lookup on another thread sees the flag set only after the loader thread has
     * written the map entries before it.
     */
    private static volatile boolean completedInit = false;

    public static String turnCodeToString(String code) {
        if (TextUtils.isEmpty(code)) {
            MyLog.i(TAG,"turnCodeToString code=null, return");
            return "";
        }

        if (completedInit) {
            // An unknown code gives null here, so for example "12" with no entry yields
            // "12--->[null]" rather than the bare code.
            String ret = hashMap.get(code);
            MyLog.i(TAG,"turnCodeToString code="+code+"--->["+ret+"]");
            return code+"--->["+ret+"]";
        }
        return code;
    }

    public static synchronized void init(final Context context) {
        MyLog.i(TAG, "ErrorStringUtil init begin");

        if (context == null) {
            MyLog.i(TAG, "ErrorStringUtil init end context=null, return");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ErrorString = context.getResources().getStringArray(R.array.ErrorString);

                // Lookups fall back to the bare code while the map is being refilled. Entries from
                // an earlier init are not removed, and a repeated code is overwritten.
                completedInit = false;

                // entries have the form "code=text"
                for (String errEntry : ErrorString) {
                    // Only entries that split into exactly two parts are kept. "a=b=c" gives three
                    // parts and "a=" gives one, because trailing empty strings are dropped, so
                    // both are skipped.
                    String[] pair = errEntry.split("=");
                    if (2 == pair.length) {
                        ErrorStringUtil.hashMap.put(pair[0], pair[1]);
                    }

                }
                completedInit = true;

                MyLog.i(TAG, "ErrorStringUtil init error map size=" + hashMap.size());
            }
        }).start();
    }
}
