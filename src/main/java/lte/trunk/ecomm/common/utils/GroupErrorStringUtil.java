/*
 * Turns internal group-call error codes into readable text loaded from the ErrorString
 * string-array resource, whose entries are code=text pairs. init parses that array on a new
 * background thread, fills the shared map and then sets completedInit. Once the flag is set,
 * turnCodeToString returns the code with its text; before that it returns the bare code.
 */
package lte.trunk.ecomm.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.tms.api.log.MyLog;

/**
 * 组呼内部错误码和字符串转换
 */
public class GroupErrorStringUtil {
    public static final String TAG = "GroupErrorStringUtil";

    /**
     * 内部错误码和字符串的MAP
     */
    private static volatile HashMap<String, String> hashMap = new HashMap<>();

    private static volatile boolean completedInit = false;//解析配置文件并初始化hashmap是否完成

    /**
     * 错误码转字符串
     * @param code
     * @return
     */
    public static String turnCodeToString(String code)
    {
        if(TextUtils.isEmpty(code)){
            MyLog.i(TAG,"turnCodeToString code=null, retrun");
            return "";
        }
        if(completedInit){
            // A code missing from the map still gets the arrow format, with null in the brackets,
            // because HashMap.get returns null.
            String value = hashMap.get(code);
            MyLog.i(TAG,"turnCodeToString code=" + code + "--->[" + value + "]");
            return code + "--->[" + value + "]";
        }

        return code;
    }

    /**
     * 初始化方法
     * 解析配置文件，并放入MAP中
     * @param context
     */
    public static synchronized void init(Context context)
    {
        MyLog.i(TAG, "GroupErrorStringUtil init begin");
        if (context == null)
        {
            MyLog.i(TAG, "GroupErrorStringUtil init end context=null,return");
            return;
        }

        // The synchronized lock covers only starting the thread, so parsing runs unlocked and two
        // init calls start two parsing threads.
        new Thread(new Runnable()
        {
            public void run()
            {
                String[] stringArray = context.getResources().getStringArray(R.array.ErrorString);
                String[] tmpStrArray;
                // While parsing, lookups fall back to the bare code; the map is not cleared, so
                // entries from an earlier init remain.
                completedInit = false;
                for (String tmpStr : stringArray)
                {
                    // Only entries that split into exactly two parts are kept: E1=Timeout is
                    // stored, while E1 or E1=a=b is dropped. A repeated code keeps its last text.
                    tmpStrArray = tmpStr.split("=");
                    if(tmpStrArray.length==2){
                        hashMap.put(tmpStrArray[0], tmpStrArray[1]);
                    }
                }
                completedInit = true;
                MyLog.i(TAG, "GroupErrorStringUtil init error map size=" + hashMap.size());
            }
        }).start();
    }
}
