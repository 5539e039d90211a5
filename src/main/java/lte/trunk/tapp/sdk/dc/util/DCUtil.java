package lte.trunk.tapp.sdk.dc.util;

import android.text.TextUtils;

/**
 * 数据中心的Uri常亮
 */
public class DCUtil
{
    /** 数据库的操作命令，用于向数据中心模块传递消息 */
    public static final int MSG_ID_MODIFY = 1;

    /** 数据库的操作命令，用于向数据中心模块传递消息 */
    public static final int MSG_ID_DELETE = 2;

    /** 数据库的操作命令，用于向数据中心模块传递消息 */
    public static final int MSG_ID_CLEAR = 3;

    /**
     * 发送给数据中心的消息。
     */
    public static final String MESSAGE_DATA_CHANGE = "MESSAGE_DATA_CHANGE";

    /**
     * 发送给数据中心更新cache。
     */
    public static final String MESSAGE_UPDATE_CACHE = "MESSAGE_UPDATE_CACHE";

    /**
     * 数据中心启动完成后发送。
     */
    public static final String ACTION_DATA_CENTER_AVAILABLE = "lte.trunk.tapp.action.DATA_CENTER_AVAILABLE";
    /**
     * 数据中心服务名字
     */
    public static final String SVC_NAME = "dcsvc";

    /**
     * 数据共享的Authority信息
     */
    private static final String AUTHORITY = "lte.trunk.tapp.datacenter";

    /**
     * 数据共享Uri
     */
    private static final String CONTENT_URI = "content://" + AUTHORITY;

    /**
     * 数据共享Uri
     */
    private static final String CONTENT_URI_S = "content://" + AUTHORITY + ".sec";

    /**
     * 数据共享的Authority信息
     */
    private static final String SAUTHORITY = AUTHORITY + ".sec";

    /**
     * 判断Uri是否为安全类型
     * 
     * @param uri 需要判断的uri
     * @return 如果是安全访问返回true，否则返回false
     */
    public static boolean isSecureUri(final String uri)
    {
        // Null or empty input is never secure.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        // Only URIs built by getUriForSec carry the ".sec" authority. Plain getUriFor results
        // never match.
        return uri.startsWith(CONTENT_URI_S);
    }

    /**
     * 获取Uri
     * 
     * @param table 要访问的表名
     * @param column 要访问的列名
     * @return 返回uri的字符串
     */
    public static String getUriFor(final String table, final String column)
    {
        return CONTENT_URI + "/" + table + "/" + column;
    }
    
    /**
     * 获取Uri
     * 
     * @param table 要访问的表名
     * @param column 要访问的列名
     * @return 返回uri的字符串
     */
    public static String getUriForSec(final String table, final String column)
    {
        // This gives the same path under the ".sec" authority, which isSecureUri recognizes.
        return CONTENT_URI_S + "/" + table + "/" + column;
    }

    /**
     * 获取Uri
     * 
     * @param table 要访问的表名
     * @return 返回uri的字符串
     */
    public static String getUriFor(final String table, final String column1, final String column2)
    {
        return CONTENT_URI + "/" + table + "/" + column1 + "/" + column2;
    }

    /**
     * 获取Uri
     * 
     * @param table 要访问的表名
     * @return 返回uri的字符串
     */
    public static String getUriFor(final String table)
    {
        return CONTENT_URI + "/" + table;
    }
}
