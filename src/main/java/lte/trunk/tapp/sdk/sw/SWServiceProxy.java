/*
 * Client-side proxy for the software service named "swsvc". Each public call method turns the
 * binder from the inherited getService() into an ISWService through the AIDL Stub, forwards one
 * call, and returns the remote answer. Every public call method catches RemoteException instead of
 * throwing it, logs under SwConstants.TAG, and returns the default it set before the call. Typical
 * defaults are RETURN_FAIL, false, null or an empty container. A DeadObjectException, and in most
 * methods a NullPointerException, also makes the proxy call the inherited bindService(), so later
 * calls can use a fresh binding. Every method taking a String returns its default for a null or
 * empty argument before any binder work.
 */
package lte.trunk.tapp.sdk.sw;

import android.content.ContentValues;
import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * getTag and getMsgMgr are the two hooks this class overrides in BaseServiceProxy; the binding
 * itself comes from the base class through getService() and bindService().
 */
public class SWServiceProxy extends BaseServiceProxy
{

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param listener 消息监听器
     */
    public SWServiceProxy(Context context, IMessageListener listener)
    {
        // The name "swsvc" and the listener go to the base class, and that base instance supplies
        // the binder that every method below reads through getService().
        super(context, "swsvc", listener);
    }

    /**
     * 检查Tapp包
     * 
     * @return 操作结果
     */
    public int queryTapp()
    {
        // RETURN_FAIL (1) is the default, so a missing binder or any caught exception reports
        // failure; only a completed remote call can replace it.
        int result = SwConstants.RETURN_FAIL;
        try
        {
            // The generated Stub.asInterface returns null for a null binder, which is the case the
            // following check turns into an early RETURN_FAIL.
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.queryTapp();
        }
        catch (DeadObjectException e)
        {
            // DeadObjectException is a subclass of RemoteException, so this catch has to come
            // before the general one or the compiler rejects it as unreachable; it signals that
            // the process behind the binder is gone, hence the bindService() call.
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            // Other remote errors leave the binding as it is; the caller just gets the default.
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            // A NullPointerException is logged with its full stack trace, unlike the other
            // branches, and is handled like a lost connection by binding again.
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            // Any remaining exception is swallowed; because the remote call is the last statement
            // in the try, result still holds RETURN_FAIL here.
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 下载Tapp包
     * 
     * @return 操作结果
     */
    public int downloadTapp()
    {
        // Same flow as queryTapp: RETURN_FAIL (1) unless the service answers, with a rebind on a
        // dead binder or a NullPointerException.
        int result = SwConstants.RETURN_FAIL;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.downloadTapp();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 上报拒绝信息
     */
    public void sendRejectReport()
    {
        // The binder is checked twice, here and after asInterface, so a missing service returns
        // silently with nothing logged.
        if (getService() == null)
        {
            return;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return;
            }
            // Nothing comes back from this call, so the caller cannot tell whether the report
            // reached the service; only the two remote exception types are caught in this method.
            service.sendRejectReport();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }

    /**
     * 上报错误信息
     * 
     * @param errorCode 错误码
     */
    public void sendErrorReport(String errorCode)
    {
        // A null or empty error code is dropped before the binder is looked up, so no report is
        // sent for it.
        if (TextUtils.isEmpty(errorCode))
        {
            return;
        }
        if (getService() == null)
        {
            return;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return;
            }
            // The error code is passed through unchanged; its format is decided by the remote
            // side.
            service.sendErrorReport(errorCode);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }

    /**
     * 安装程序包
     * 
     * @return 操作结果
     */
    public boolean installTapp()
    {
        // false is the default, so a missing service or a caught exception looks the same to the
        // caller as a refused install.
        boolean result = false;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.installTapp();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 查询安装包列表
     * 
     * @param update 是否更新
     * @return 安装包列表
     */
    public List<ContentValues> queryApkList(boolean update)
    {
        // Starting from an empty list means callers get an empty list rather than null when the
        // service is missing or the call throws; on success the list is replaced by the one the
        // service returns.
        List<ContentValues> result = new ArrayList<ContentValues>();
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            // update is forwarded as given; what it triggers is decided by the remote service.
            result = service.queryApkList(update);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 加载本地安装包
     * 
     * @param apkname 安装包名
     * @return 安装包信息
     */
    public ContentValues addLocalApk(String apkname)
    {
        // An empty ContentValues, not null, is returned for a blank name, a missing service or any
        // caught exception.
        ContentValues result = new ContentValues();
        if (TextUtils.isEmpty(apkname))
        {
            return result;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.addLocalApk(apkname);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 是否有新版本
     * 
     * @param pkg 包名
     * @return 是否有新版本
     */
    public boolean hasNewVersion(String pkg)
    {
        // A blank package name is answered false without contacting the service; because false
        // also stands for every failure, false does not prove there is no newer version.
        if (TextUtils.isEmpty(pkg))
        {
            return false;
        }
        boolean result = false;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.hasNewVersion(pkg);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 安装包是否下载完成
     * 
     * @param pkg 包名
     * @return 安装包是否下载完成
     */
    public boolean isApkDownloaded(String pkg)
    {
        // As in hasNewVersion, false covers both "not downloaded" and "could not ask", so callers
        // cannot tell these cases apart.
        if (TextUtils.isEmpty(pkg))
        {
            return false;
        }
        boolean result = false;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.isApkDownloaded(pkg);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 暂停下载
     * 
     * @param pkg 包名
     * @return 操作结果
     */
    public int pauseDownload(String pkg)
    {
        // The default is set before the empty check here, so a blank package name also yields
        // RETURN_FAIL (1) without any binder lookup.
        int result = SwConstants.RETURN_FAIL;
        if (TextUtils.isEmpty(pkg))
        {
            return result;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.pauseDownload(pkg);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 继续下载
     * 
     * @param pkg 包名
     * @return 操作结果
     */
    public int resumeDownload(String pkg)
    {
        // A blank name returns RETURN_FAIL directly, which is the same outcome as in pauseDownload
        // even though the steps are ordered differently.
        if (TextUtils.isEmpty(pkg))
        {
            return SwConstants.RETURN_FAIL;
        }
        int result = SwConstants.RETURN_FAIL;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.resumeDownload(pkg);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 取消下载
     * 
     * @param pkg 包名
     * @return 操作结果
     */
    public int cancelDownload(String pkg)
    {
        // Like pause and resume, a blank package name ends the call with RETURN_FAIL (1) before
        // the service is looked up.
        if (TextUtils.isEmpty(pkg))
        {
            return SwConstants.RETURN_FAIL;
        }
        int result = SwConstants.RETURN_FAIL;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.cancelDownload(pkg);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 查询旧版本号
     * 
     * @return 旧版本号
     */
    public String getOldVer()
    {
        // null, not an empty string, is returned when the service is missing or the call fails, so
        // callers need a null check.
        String result = null;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.getOldVer();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 获取服务端能力
     * 
     * @return 服务端能力
     */
    public String getServerCap()
    {
        // Same contract as getOldVer: the remote string on success, null otherwise.
        String result = null;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.getServerCap();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 升级后第一次登录
     * 
     * @return true 第一次登录， false 非第一次登录
     */
    public boolean isFirstLoginAfterUpdate()
    {
        // false is the default, so a failed query is reported as "not the first login after
        // update".
        boolean result = false;
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            if (service == null)
            {
                return result;
            }
            result = service.isFirstLoginAfterUpdate();
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        return result;
    }

    /**
     * 判断是否有新帮助文档
     * 
     * @param softver 软件版本号
     */
    public void haveNewHelpDoc(String softver)
    {
        // Blank version strings are ignored; the method returns nothing, so any answer to the
        // check does not come back through this call.
        if (TextUtils.isEmpty(softver))
        {
            return;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            // The two info logs sit on either side of the null check, so a log showing the first
            // message without the second means no binder was available.
            MyLog.i(SwConstants.TAG, "haveNewHelpDoc1");
            if (service == null)
            {
                return;
            }
            MyLog.i(SwConstants.TAG, "haveNewHelpDoc2");
            service.haveNewHelpDoc(softver);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }

    /**
     * 下载新的帮助文档
     * 
     * @param downloadUrl 下载地址
     */
    public void downloadNewHelpDoc(String downloadUrl)
    {
        // A blank download address is skipped silently before any binder work.
        if (TextUtils.isEmpty(downloadUrl))
        {
            return;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            // As in haveNewHelpDoc, the paired info logs show whether the call got past the
            // null-service check.
            MyLog.i(SwConstants.TAG, "downloadNewHelpDoc1");
            if (service == null)
            {
                return;
            }
            MyLog.i(SwConstants.TAG, "downloadNewHelpDoc2");
            service.downloadNewHelpDoc(downloadUrl);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTag()
    {
        // Gives the base class the same SW tag used by every log line in this proxy.
        return SwConstants.TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        // Hands the base class the service's message manager, or null when no binder is available;
        // unlike the public calls, a RemoteException here is passed on to the caller.
        ISWService service = ISWService.Stub.asInterface(getService());
        if (service != null)
        {
            return service.getMessageMgr();
        }
        return null;
    }

    /**
     * 根据传入的类型查询是否有新主题
     * 
     * @param type 查询类型
     */
    public void queryNewTheme(int type)
    {
        // type is forwarded without validation; SwConstants defines TYPE_AUTO (0) and TYPE_USER
        // (1) for it.
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            // Unlike the help-document calls, this info log is written before the null check, so
            // it appears even when no binder is available.
            MyLog.i(SwConstants.TAG, "queryNewTheme() in");
            if (service == null)
            {
                return;
            }
            service.queryNewTheme(type);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }

    /**
     * 下载主题
     * 
     * @param url 主题下载路径
     */
    public void downloadNewTheme(String url)
    {
        // A blank url is logged and skipped before any binder work, which leaves a trace unlike
        // the silent checks in the other methods.
        if (TextUtils.isEmpty(url))
        {
            MyLog.i(SwConstants.TAG, "url is null");
            return;
        }
        try
        {
            ISWService service = ISWService.Stub.asInterface(getService());
            MyLog.i(SwConstants.TAG, "downloadNewTheme() in");
            if (service == null)
            {
                return;
            }
            service.downloadNewTheme(url);
        }
        catch (DeadObjectException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(SwConstants.TAG, "refused", e);
            bindService();
        }
        catch (Exception e)
        {
            MyLog.e(SwConstants.TAG, "accept" + Utils.toSafeException(e));
        }
    }
}
