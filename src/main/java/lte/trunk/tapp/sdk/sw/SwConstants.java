/*
 * Shared constants for the SW module: the log tag, the two int results returned by SWServiceProxy,
 * broadcast action names for download, help-document and theme events, and the string keys that go
 * with them.
 */
package lte.trunk.tapp.sdk.sw;

public class SwConstants
{
    // SW模块TAG名
    public static final String TAG = "SW";

    public static final String EXTRA_DOWNLOAD_PACKAGE = "package";

    // 下载结果
    public static final String EXTRA_DOWNLOAD_RESULT = "result";
    public static final String EXTRA_DOWNLOAD_FAIL_REASON = "reason";

    // 下载进度
    public static final String EXTRA_DOWNLOAD_PROGRESS = "progress";
    /**
     * RETURN_SUCCESS (0) and RETURN_FAIL (1) are the int results of SWServiceProxy's int-returning
     * calls; each of those calls starts from RETURN_FAIL and keeps it on any failure.
     */
    public static final int RETURN_SUCCESS = 0;
    public static final int RETURN_FAIL = 1;

    // 广播类型定义
    public static final String ACTION_DOWNLOAD_RESULT =
            "lte.trunk.tapp.action.SW_DOWNLOAD_RESULT";
    public static final String ACTION_DOWNLOAD_PROGRESS =
            "lte.trunk.tapp.action.SW_DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_DELETE =
            "lte.trunk.tapp.action.SW_DOWNLOAD_DELETE";
    public static final String ACTION_QUEST_OVERTIME =
            "lte.trunk.tapp.action.SW_QUEST_OVERTIME";

    // 帮助文档相关
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    public static final String EXTRA_DOWNLOAD_TASKID = "taskid";
    public static final String ACTION_HAVE_NEW_DOC = "lte.trunk.tapp.action.ACTION_HAVE_NEW_DOC";
    public static final String ACTION_DOC_DOWNLOAD_SUCCESS =
            "lte.trunk.tapp.action.ACTION_DOC_DOWNLOAD_SUCCESS";
    public static final String ACTION_LOAD_LOCAL_DOC =
            "lte.trunk.tapp.action.ACTION_LOAD_LOCAL_DOC";

    // 主题查询类型，0表示自动，1表示用户点击
    public static final int TYPE_AUTO = 0;
    /**
     * These are the two query types defined for SWServiceProxy.queryNewTheme, which forwards its
     * int without checking it against them.
     */
    public static final int TYPE_USER = 1;
    public static final String EXTRA_THEME_QUERY_TYPE = "queryType";
    /**
     * Keys for the theme download address, the query type and the query timeout, kept next to the
     * theme action names below.
     */
    public static final String EXTRA_THEME_DOWNLOAD_URL = "ThemeDownloadUrl";
    public static final String EXTRA_THEME_QUERY_OVERTIME = "queryOvertime";
    // 新主题查询结果广播
    public static final String ACTION_HAVE_NEW_THEME = "lte.trunk.tapp.action.HAVE_NEW_THEME";
    public static final String ACTION_NO_NEW_THEME = "lte.trunk.tapp.action.NO_NEW_THEME";
    // 主题更新广播
    public static final String ACTION_UPDATE_THEME = "lte.trunk.tapp.action.UPDATE_THEME";
    // 主题下载失败广播
    public static final String ACTION_THEME_DOWNLOAD_FAILED =
            "lte.trunk.tapp.action.THEME_DOWNLOAD_FAILED";
}
