package lte.trunk.tapp.sdk.sw;

import android.content.ContentValues;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Software update service "swsvc": the calls SWServiceProxy makes.
 */
interface ISWService
{
    IMessageManager getMessageMgr();

    int queryTapp();

    int downloadTapp();

    boolean installTapp();

    void sendRejectReport();

    void sendErrorReport(String errCode);

    List<ContentValues> queryApkList(boolean update);

    ContentValues addLocalApk(String pkg);

    boolean hasNewVersion(String pkg);

    boolean isApkDownloaded(String pkg);

    int pauseDownload(String pkg);

    int resumeDownload(String pkg);

    int cancelDownload(String pkg);

    String getOldVer();

    String getServerCap();

    boolean isFirstLoginAfterUpdate();

    void haveNewHelpDoc(String softver);

    void downloadNewHelpDoc(String donwloadUrl);

    void queryNewTheme(int themeQueryType);

    void downloadNewTheme(String url);
}
