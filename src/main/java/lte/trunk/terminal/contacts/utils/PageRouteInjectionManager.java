/*
 * Keeps an in-memory table from page id to the package and class name of a page to route to. It
 * also keeps a download-contacts flag, persisted as a string under "PersistInfo" through
 * cross-process SharedPreferences. Callers share state through getInstance, which builds one
 * instance lazily on first use. The table exists only after the first setPageInfo. clearPageInfo
 * drops the table and resets the flag to an empty string, which getDownloadContacts reads back as
 * true.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.contacts.bean.PageRouteInjectionInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;

/**
 * Description: 页面路由跳转slot注入拦截参数设置管理类
 */
public class PageRouteInjectionManager {


    private static final String TAG = "PageRouteInjectionManager";
    private static final String SP_KEY_DOWNLOAD_CONTACTS_FLAG = "DOWNLOAD_CONTACTS_FLAG";

    /**
     * Null until setPageInfo first runs, and null again after clearPageInfo; getPageInfo treats
     * null as having no entries.
     */
    private Map<Integer, PageRouteInjectionInfo> mPage = null;
    private static PageRouteInjectionManager _instance;

    /**
     * Ids meant for setPageInfo and getPageInfo; the map itself accepts any int key.
     */
    public static final int PAGE_ID_CONTACTINFO        = 1;
    public static final int PAGE_ID_ENTERPRISECONTACTS = 2;
    public static final int PAGE_ID_GROUPDETAIL        = 3;
    public static final int PAGE_ID_CONTACTPICK        = 4;
    public static final int PAGE_ID_PERSONINFO         = 5;

    public PageRouteInjectionManager()
    {

    }

    public static PageRouteInjectionManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new PageRouteInjectionManager();
        }
        return _instance;
    }

    public void setApplicationContext(Context context)
    {
        mApplicationContext = context;
    }

    private Context mApplicationContext;

    /**
     * 清除页面信息，并重置下载通讯录标志
     */
    public void clearPageInfo()
    {
        ECLog.i(TAG, "clearPageInfo.");
        mPage = null;

        // Writing "" instead of "false" puts the flag back into its unset state, so
        // getDownloadContacts returns true again.
        SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess("PersistInfo",
                                                                          SP_KEY_DOWNLOAD_CONTACTS_FLAG,
                                                                          "");
    }

    /**
     * 设置pageId对应的页面信息
     *
     * @param pageId 页面id
     * @param packageName 包名
     * @param className 类名
     */
    public void setPageInfo(int pageId,String packageName,String className)
    {
        ECLog.i(TAG, "setPageInfo, pageId:" + pageId + ", packageName:" + packageName + ", className:" + className);

        if (mPage == null)
        {
            mPage = new HashMap<>();
        }
        // A second call with the same pageId replaces the earlier entry.
        mPage.put(pageId, new PageRouteInjectionInfo(packageName, className));
    }

    /**
     * 通过pageId取出mPage中相应的PageRouteInjectionInfo
     *
     * @param pageId 页面id
     * @return 对应的页面信息，没有则为null
     */
    public PageRouteInjectionInfo getPageInfo(int pageId)
    {
        // Returns null both when the table does not exist and when the id was never set.
        PageRouteInjectionInfo PageRouteInjectionInfo = null;

        if (mPage == null)
        {
            ECLog.i(TAG, "getPageInfo , mPage is null.");
        }

        if (mPage != null)
        {
            PageRouteInjectionInfo = mPage.get(pageId);
            ECLog.i(TAG, "getPageInfo , " + String.valueOf(PageRouteInjectionInfo));
        }
        return PageRouteInjectionInfo;
    }

    /**
     * 设置是否下载通讯录标志
     *
     * @param downloadContacts 是否下载通讯录
     */
    public void setDownloadContacts(boolean downloadContacts)
    {
        ECLog.i(TAG, "setDownloadContacts, downloadContacts:" + downloadContacts);

        // Stored as the text "true" or "false" so that it matches the String-typed read in
        // getDownloadContacts.
        SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess("PersistInfo",
                                                                          SP_KEY_DOWNLOAD_CONTACTS_FLAG,
                                                                          String.valueOf(downloadContacts));

    }

    /**
     * 获取是否下载通讯录标志，未设置时默认为true
     *
     * @return 是否下载通讯录
     */
    public boolean getDownloadContacts(Context context)
    {
        boolean bDownloadContacts = true;
        String sDownloadContacts = SharedPreferencesUtil.
                getSharedPreferenceValueSupportCrossProcess("PersistInfo",
                                                            SP_KEY_DOWNLOAD_CONTACTS_FLAG,
                                                            String.class,
                                                            "");


        // Boolean.valueOf is true only for "true", ignoring case. Example: "" keeps the default
        // true, "false" gives false, and any other text also gives false.
        if (!TextUtils.isEmpty(sDownloadContacts))
        {
            bDownloadContacts = Boolean.valueOf(sDownloadContacts).booleanValue();
        }
        ECLog.i(TAG, "getDownloadContacts, sDownloadContacts:" + sDownloadContacts + ", bDownloadContacts:" + bDownloadContacts);

        return bDownloadContacts;
    }

}
