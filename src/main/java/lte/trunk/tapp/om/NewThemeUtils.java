/*
 * Builds the theme-update query for the server and reads its reply. When the reply carries a theme
 * whose MD5 differs from the stored one, it yields a download URL. It then maps that URL to a
 * local zip path, unzips the downloaded zip into the app files directory and broadcasts the
 * outcome. The methods share three static fields. Call handleThemeQueryRspMsg and
 * getLocalThemePath before handleThemeDownLoadResult, because the last one reads the MD5 and zip
 * path the first two stored.
 */
package lte.trunk.tapp.om;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import lte.trunk.tapp.om.common.OmHttpPostMsg;
import lte.trunk.tapp.om.common.OmHttpRspMsg;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * @Title:NewThemeUtils has core methods to query, download and install a new theme
 * @Description: theme update from the mobile phone’s side
 */
public class NewThemeUtils
{
    
    private static final String TAG = "SW_" + "Theme";
    
    /**
     * MD5 of the offered theme, set by handleThemeQueryRspMsg. handleThemeDownLoadResult saves it
     * as THEME_MD5 only after a successful unzip.
     */
    private static String mNewThemeMD5 = null;
    
    /**
     * Zip path in the files directory. It is built once and then reused, so later calls with a
     * different URL still return the first path.
     */
    private static String mLocalThemePath = null;
    
    private static String mThemeFolderName = null;
    
    public static String getLocalThemePath(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            MyLog.i(TAG, "url is null");
            return null;
        }
        String[] splits = url.split("/");
        
        // A URL with no "/" splits into one element, which leaves mThemeFolderName at its earlier
        // value, possibly null.
        if (splits != null && splits.length > 1)
        {
            mThemeFolderName = splits[splits.length -1];
            MyLog.i(TAG, "mThemeFileName = " + mThemeFolderName);
        }
        else
        {
            MyLog.i(TAG, "mThemeFileName = null");
        }
        
        if (mLocalThemePath == null)
        {
            // 取得/data/data/包名/files/文件夹路径
            mLocalThemePath = RuntimeEnv.appContext.getFilesDir().getAbsolutePath() + File.separator + mThemeFolderName;
        }
        return mLocalThemePath;
    }
    
    public static HttpPostInfo createThemeQueryMsg(Context context, String swUri)
    {
        if (context == null || TextUtils.isEmpty(swUri))
        {
            MyLog.i(TAG, "context or swUri is null , swUri : " + Utils.toSafeText(swUri));
            return null;
        }
        // The app name and the "Style=Dir" body parameter below mark this request as a theme query
        // rather than a software-version query.
        OmHttpPostMsg queryMsg = new OmHttpPostMsg(context, swUri);
        queryMsg.setAppName("TAPPCUSTRES");
        HttpPostInfo httpQueryInfo = queryMsg.generatePostMsg(OmConstants.TYPE_REQUEST);
        if (httpQueryInfo != null)
        {
            // Extends the generated body as another "&"-separated parameter, so generatePostMsg
            // must have produced a body first.
            httpQueryInfo.setBody(httpQueryInfo.getBody() + "&Style=Dir");
        }
        return httpQueryInfo;
    }
    
    public static String handleThemeQueryRspMsg(HttpResponseInfo info)
    {
        MyLog.i(TAG, "handleThemeQueryRspMsg in");
        if (info == null)
        {
            return null;
        }
        String statusCode = info.getStatusCode();
        // The status must be exactly the string "200"; any other code, including other 2xx codes,
        // means no update.
        if (!"200".equals(statusCode))
        {
            return null;
        }
        
        String body = info.getBody();
        if (body == null || TextUtils.isEmpty(body))
        {
            return null;
        }
        OmHttpRspMsg omHttpRspMsg = new OmHttpRspMsg(body);
        String isNewVer = omHttpRspMsg.getIsNewVer();
        // A missing flag, or "no" in any letter case, means the server has nothing new.
        if (null == isNewVer || "no".equalsIgnoreCase(isNewVer))
        {
            return null;
        }
        mNewThemeMD5 = omHttpRspMsg.getMD5Str();
        if (mNewThemeMD5 == null)
        {
            MyLog.i(TAG, "handleThemeQueryRspMsg , mNewThemeMD5 is null ! ");
            return null;
        }
        
        // Compares against the MD5 saved after the last successful install. On the first run there
        // is none, so any offered theme is accepted.
        String md5Uri = DataManager.getUriFor("storedata", "THEME_MD5");
        String oldMd5 = DataManager.getDefaultManager().getString(md5Uri, null);
        
        MyLog.i(TAG, "handleThemeQueryRspMsg , oldMd5 = " + oldMd5 + " ; mNewThemeMD5 = " + mNewThemeMD5);
        // An equal MD5 means this theme is already unpacked, so no download URL is returned.
        if (oldMd5 != null && oldMd5.equals(mNewThemeMD5))
        {
            return null;
        }
        
        String downloadUrl = omHttpRspMsg.getVerUrl();
        MyLog.i(TAG, "handleThemeQueryRspMsg , downloadUrl = " + Utils.toSafeException(downloadUrl));
        if (downloadUrl == null)
        {
            return null;
        }
        return downloadUrl;
    }
    
    public static void handleThemeDownLoadResult(String taskId, Object result)
    {
        MyLog.i(TAG, "handleThemeDownLoadResult in ");
        if (TextUtils.isEmpty(taskId) || result == null)
        {
            MyLog.i(TAG, "taskId or result is null , taskId = " + taskId);
            return;
        }
        
        HttpResponseInfo info = null;
        // Any result that is not an HttpResponseInfo is handled like a missing response and
        // reported as a failure.
        if (result instanceof HttpResponseInfo)
        {
            info = (HttpResponseInfo)result;
        }
        
        Intent intent = new Intent();
        if (info == null)
        {
            MyLog.i(TAG, "handleThemeDownLoadResult info is null !");
            intent.setAction("lte.trunk.tapp.action.THEME_DOWNLOAD_FAILED");
            intent.addFlags(OmConstants.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            // Only receivers holding this permission get the broadcast. Every path that sends a
            // broadcast passes the same permission.
            RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            return;
        }
        MyLog.i(TAG, "downloadTheme stateCode=" + info.getStatusCode());
        if (HttpUtil.isSuccess(info))
        {
            File file = RuntimeEnv.appContext.getFilesDir();
            if (null != file)
            {
                String path = null;
                try
                {
                    path = file.getCanonicalPath();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Unpacks the zip saved at mLocalThemePath into the files directory. The MD5 and
                // the custom-theme switch are stored only on success, so a failed unzip leaves the
                // old MD5 and the next query offers the same theme again.
                if (FileUtility.upZipFile(mLocalThemePath, path))
                {
                    String md5Uri = DataManager.getUriFor("storedata", "THEME_MD5");
                    DataManager.getDefaultManager().setString(md5Uri, mNewThemeMD5);
                    String useNewThemeUri = DataManager.getUriFor("storedata", "USE_CUSTOM_THEME");
                    DataManager.getDefaultManager().setBoolean(useNewThemeUri, true);
                    intent.setAction("lte.trunk.tapp.action.UPDATE_THEME");
                    intent.addFlags(OmConstants.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    MyLog.i(TAG, "new Theme download success !");
                    // The zip is removed only after a successful unpack; after a failure it stays
                    // on disk.
                    boolean delResult = FileUtility.delFiles(mLocalThemePath);
                    MyLog.i(TAG, "delete theme zip pkg ok = " + delResult);
                }
                else
                {
                    MyLog.i(TAG, "upZip Theme failed !");
                    intent.setAction("lte.trunk.tapp.action.THEME_DOWNLOAD_FAILED");
                    intent.addFlags(OmConstants.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                }
            }
        }
        else
        {
            MyLog.i(TAG, "download Theme failed !");
            intent.setAction("lte.trunk.tapp.action.THEME_DOWNLOAD_FAILED");
            intent.addFlags(OmConstants.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        }
        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }
}
