/*
 * Exposes the software-update service to the app through a lazily created process-wide singleton.
 * Every instance method except getNewVersionCode forwards straight to an SWServiceProxy, which the
 * constructor builds with the application context from RuntimeEnv and a listener that only logs
 * incoming messages. getNewVersionCode combines queryApkList with hasNewVersion, reading
 * PACKAGE_NAME and EXTRA_VERSION from each ContentValues entry. getAPKVersionName reads a stored
 * version string through DataManager and caches it in a static field that all callers share.
 */
package lte.trunk.tapp.sdk.sw;

import android.content.ContentValues;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;

public class SWManager
{
    public static final String SVC_NAME = "swsvc";

    public static final String ACTION_NEW_UPDATE = "lte.trunk.tapp.action.NEW_UPDATE";

    public static final String ACTION_NEW_ECOMM = "lte.trunk.tapp.action.NEW_ECOMM";

    public static final String EXTRA_SHOW_DIALOG = "showdialog";

    public static final String EXTRA_VERSION = "extraversion";

    public static final String VERSION_CODE = "versioncode";

    public static final String NEW_VERSION_CODE = "newversioncode";

    public static final String REMOTE = "remote";

    public static final String PROGRESS = "progress";

    public static final String SIZE = "size";

    public static final String TOTAL_SIZE = "tsize";

    public static final String DOWNLOAD_SIZE = "dsize";

    public static final String ALGORITHM = "algorithm";

    public static final String DIGEST = "digest";

    public static final String VERSION = "version";

    public static final String MIN_VERSION = "minversion";

    public static final String MAX_VERSION = "maxversion";

    public static final String FILE_NAME = "filename";

    public static final String FILE_STATUS = "filestatus";

    public static final String PACKAGE_NAME = "packagename";

    public static final String NEW_VERSION = "newversion";

    public static final String NEW_SIZE = "newsize";

    public static final String TASK_ID = "task_id";

    public static final int RETURN_FAIL = 0;

    public static final int RETURN_SUCC = 1;

    public static final int RETURN_DELETE = 2;

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance before the proxy field is set.
     */
    private static volatile SWManager ins = null;

    private SWServiceProxy mServiceProxy = null;

    /**
     * The context reference is captured once, when the singleton is first created. Later
     * assignments to RuntimeEnv.appContext do not reach this proxy, because it is never rebuilt.
     */
    private SWManager()
    {
        SWMessageListener lis = new SWMessageListener();
        mServiceProxy = new SWServiceProxy(RuntimeEnv.appContext, lis);
    }

    // 获取SWManager的实例
    public static SWManager getInstance()
    {
        if (ins == null)
        { // 双重校验，保证只有在ins为null的情况下，才去同步
            synchronized (SWManager.class)
            {
                if (ins == null)
                {
                    ins = new SWManager();
                }
            }
        }
        return ins;
    }

    // 查询tapp是否有更新可用
    public int queryTapp()
    {
        return mServiceProxy.queryTapp();
    }

    // 下载tapp apk
    public int downloadTapp()
    {
        return mServiceProxy.downloadTapp();
    }

    // 发送拒绝上报
    public void sendRejectReport(){
        mServiceProxy.sendRejectReport();
    }

    // 发送错误上报
    public void sendErrorReport(String errorCode){
        mServiceProxy.sendErrorReport(errorCode);
    }

    // 安装tapp
    public boolean installTapp()
    {
        return mServiceProxy.installTapp();
    }

    /**
     * 添加本地apk
     * 
     * @param apkname
     *            apk文件名
     * @return apk信息
     */
    public ContentValues addLocalApk(String apkname)
    {
        return mServiceProxy.addLocalApk(apkname);
    }

    /**
     * 查询指定apk是否下载
     * 
     * @param filename
     *            apk文件名
     * @return 是否下载
     */
    public boolean isApkDownloaded(String filename)
    {
        return mServiceProxy.isApkDownloaded(filename);
    }

    /**
     * 暂停下载
     * 
     * @param pkg
     *            包名
     * @return 操作结果
     */
    public int pauseDownload(String pkg)
    {
        return mServiceProxy.pauseDownload(pkg);
    }

    /**
     * 重新开始下载
     * 
     * @param pkg
     *            包名
     * @return 操作结果
     */
    public int resumeDownload(String pkg)
    {
        return mServiceProxy.resumeDownload(pkg);
    }

    /**
     * 取消下载
     * 
     * @param pkg
     *            包名
     * @return 操作结果
     */
    public int cancelDownload(String pkg)
    {
        return mServiceProxy.cancelDownload(pkg);
    }

    /**
     * 是否有更新可用
     * 
     * @param pkg
     *            包名
     */
    public boolean hasNewVersion(String pkg)
    {
        return mServiceProxy.hasNewVersion(pkg);
    }

    /**
     * The value is fetched only while the cache is null. A null result from DataManager is
     * therefore not cached and is fetched again on the next call, but once a value is stored,
     * later changes in storage are not seen.
     */
    public static String getAPKVersionName()
    {

        if (mVersion == null)
        {
            // The lookup uses the "storedata" data set and the "VERSION_NUM" key, with null as the
            // default when nothing is stored.
            String path = DataManager.getUriFor("storedata", "VERSION_NUM");
            mVersion = DataManager.getDefaultManager().getString(path, null);
            MyLog.i("SW", "versionNum--->" + mVersion);
        }

        return mVersion;
    }

    private static String mVersion;

    /**
     * 获取有更新的apk的新版本号
     * 
     * @return 新的版本号，没有更新时返回空字符串
     */
    public String getNewVersionCode()
    {
        // The method returns on the first package reporting a new version, and each check is a
        // separate proxy call. Example: entries A with no update, then B with an update and
        // extraversion "2.1", give two hasNewVersion calls and return "2.1". An empty list returns
        // "".
        List<ContentValues> lst = queryApkList(true);
        for (ContentValues cvs : lst)
        {
            if (hasNewVersion(cvs.getAsString(PACKAGE_NAME)))
            {
                MyLog.i("SW", "getNewVersionCode = " + cvs.getAsString(EXTRA_VERSION));
                // ContentValues.getAsString returns null when the key is missing, so a matching
                // entry without EXTRA_VERSION makes this method return null rather than "".
                return cvs.getAsString(EXTRA_VERSION);
            }
        }

        MyLog.i("SW", "getNewVersionCode = null");
        return "";
    }

    /**
     * 获取旧版本号
     * 
     * @return
     */
    public String getOldVer()
    {
        return mServiceProxy.getOldVer();
    }

    /**
     * 查询apk列表
     * 
     * @param update
     *            是否查询更新
     * @return apk列表
     */
    public List<ContentValues> queryApkList(boolean update)
    {
        return mServiceProxy.queryApkList(update);
    }
    
    public String getServerCap()
    {
        return mServiceProxy.getServerCap();
    }
    
    public boolean isFirstLoginAfterUpdate()
    {
        return mServiceProxy.isFirstLoginAfterUpdate();
    }

    /**
     * 查询新的帮助文档
     * 
     * @param softver
     *            版本号
     */
    public void haveNewHelpDoc(String softver)
    {
        MyLog.i("SW", "haveNewHelpDoc");
        mServiceProxy.haveNewHelpDoc(softver);
    }

    /**
     * 下载新的帮助文档
     * 
     * @param donwloadUrl
     *            下载地址
     */
    public void downloadNewHelpDoc(String donwloadUrl)
    {
        MyLog.i("SW", "downloadNewHelpDoc");
        mServiceProxy.downloadNewHelpDoc(donwloadUrl);
    }

    /**
     * 查询新的皮肤资源号
     * 
     */
    public void queryNewTheme(int type)
    {
        mServiceProxy.queryNewTheme(type);
    }

    /**
     * 下载新的皮肤
     * 
     * @param url
     *            下载地址
     */
    public void downloadNewTheme(String url)
    {
        mServiceProxy.downloadNewTheme(url);
    }

    /**
     * Service messages are only logged, with the description passed through Utils.toSafeText. They
     * change no state, so nothing in this class reacts to them.
     */
    private class SWMessageListener extends IMessageListener.Stub
    {
        @Override
        public void processMessage(EMessage message) throws RemoteException
        {
            MyLog.d("SW",
                    "processMessage " + Utils.toSafeText(message.getDescription()));
        }
    }
}
