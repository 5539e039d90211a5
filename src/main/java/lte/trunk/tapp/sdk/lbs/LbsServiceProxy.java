/*
 * Forwards each location and map request from LbsManager to the remote ILbsFacade obtained from
 * the binder returned by getService(). Every forwarding method follows one pattern: return a
 * default when getService() is null, convert the binder with ILbsFacade.Stub.asInterface, and make
 * the call. On RemoteException it logs the error, calls bindService() and returns the same
 * default. Defaults are null for objects and lists, false for booleans and -1 for int results, so
 * callers cannot tell an absent service from a failed call. getMsgMgr supplies the message manager
 * that removeMessageListener uses to drop mListener.
 */
package lte.trunk.tapp.sdk.lbs;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.IECGICallback;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class LbsServiceProxy extends BaseServiceProxy
{

    private final static String TAG = "LbsServiceProxy";

    /**
     * 类的构造函数，调用父类的构造函数。
     * @param context Context的实例对象。
     * @param listener 消息监听类。
     */
    public LbsServiceProxy(Context context, IMessageListener listener)
    {
        // LbsManager.SVC_NAME ties this proxy to the manager's service name. The listener is
        // handed to the base class and not stored in this class.
        super(context, LbsManager.SVC_NAME, listener);
    }

    /**
     * 获取消息管理类的方法。
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        // Returns null rather than throwing when there is no binder or the facade cannot be
        // obtained, so callers must handle a null manager.
        if (getService() == null)
        {
            return null;
        }

        if (ILbsFacade.Stub.asInterface(getService()) == null)
        {
            return null;
        }

        // Converts the binder again and asks the facade for its message manager. That remote call
        // can throw RemoteException, which is declared here rather than caught.
        return ILbsFacade.Stub.asInterface(getService()).getMessageMgr();
    }

    /**
     * 返回对应服务的Tag字符串
     */
    @Override
    protected String getTag()
    {
        return TAG;
    }

    /**
     * 移除消息监听类
     *
     */
    public void removeMessageListener()
    {
        // DeadObjectException is a subclass of RemoteException, so Java requires its catch to come
        // first. The dead-service case calls bindService(), while other remote failures are only
        // logged.
        try
        {
            IMessageManager msgMgr = getMsgMgr();
            // Both the manager and the listener must be present. If either is null, nothing is
            // removed and nothing is logged.
            if (msgMgr != null && mListener != null)
            {
                msgMgr.removeMessageListener(mListener);
                // Clearing the field makes a second call a no-op instead of a second removal of
                // the same listener.
                mListener = null;
                MyLog.i(getTag(), "removeMessageListener success.");
            }
        }
        catch (DeadObjectException e)
        {
            MyLog.e(getTag(), "DeadObjectException in removeMessageListener,may be serivce is down");
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(getTag(), "removeMessageListener exception", e);
        }
    }

    /**
     * 订阅群组的位置，其他组成员的位置，都会上报到订阅者。
     * 群组位置上报的配置在上层（UPS）做。
     * @param groupNumber
     */
    public void subscribeGroup(String groupNumber, int status)
    {
        // Checked first so that a missing binder returns at once, with only this log line.
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            // If the facade is null the call is skipped, and the method returns without an error
            // and without logging.
            if (lbsFacade != null) {
                lbsFacade.subscribeGroup(groupNumber, status);
            }
        } catch (RemoteException e) {
            // A failed remote call is logged and followed by bindService(). The subscription is
            // not retried here, so the caller must send it again.
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    /**
     * 订阅某个用户的位置，被订阅者的位置，都会上报到订阅者。
     * 用户位置上报的配置在上层（UPS）做。
     * @param userNumberList
     */
    public void subscribeUser(List<String> userNumberList, int status)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                lbsFacade.subscribeUser(userNumberList, status);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    /**
     * 该接口用于一网情指挥关闭时取消对自己位置回传的订阅
     * @param status
     */
    public void subscribeSelf(int status)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                lbsFacade.subscribeSelf(status);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    /**
     * 拉取地图列表
     * @param isDownloadMap
     */
    public List<MapInfo> getMapList(boolean isDownloadMap)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            // The early return and the fall-through at the end both give null, whether the service
            // is missing, the facade is null or the call threw.
            return null;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                return lbsFacade.getMapList(isDownloadMap);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    /**
     * Package-private, like getDownloadMapInfo, so only classes in this package such as LbsManager
     * can call it.
     */
    void downloadMap(MapInfo mapinfo) {
        if (getService() == null) {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                lbsFacade.downloadMap(mapinfo);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    public void resumeDownload(String areacode)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                lbsFacade.resumeDownload(areacode);
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    public int pauseDownload(String areacode)
    {
        // -1 is the result on every failure path; any other value comes from the service. For
        // example, no service gives -1, while a successful remote call returns whatever the
        // facade's pauseDownload answers.
        int ret = -1;

        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return ret;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                // ret is overwritten only when the facade call returns normally, so a
                // RemoteException leaves it at -1.
                ret = lbsFacade.pauseDownload(areacode);
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        return ret;
    }

    public int cancelDownload(String areacode)
    {
        // Uses the same -1 failure convention as pauseDownload.
        int ret = -1;

        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return ret;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                ret = lbsFacade.cancelDownload(areacode);
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return ret;
    }

    public List<MapInfo> querytLocalFileList()
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return null;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                return lbsFacade.querytLocalFileList();
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    public boolean deleteLocalFile(String areacode)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            // false is returned for a missing service, a null facade and a RemoteException alike,
            // as well as for a real refusal by the service.
            return false;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                return lbsFacade.deleteLocalFile(areacode);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return false;
    }

    MapInfo getDownloadMapInfo(String areacode)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return null;
        }

        try {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null) {
                return lbsFacade.getDownloadMapInfo(areacode);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    public void openGpsForWatermark(boolean isOpen, IGpsListener listen)
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                // The listener is passed to the remote side in the same call as the flag; nothing
                // here keeps a reference to it.
                lbsFacade.openGpsForWatermark(isOpen, listen);
            }

        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    public GpsInfo getGpsInfo()
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return null;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                return lbsFacade.getGpsInfo();
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    public void autoDownloadMaps()
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return ;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                lbsFacade.autoDownloadMaps();
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    public boolean hasPausedTask()
    {
        if (getService() == null)
        {
            MyLog.e(TAG, "fail, service is null!");
            return false;
        }

        try
        {
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if (lbsFacade != null)
            {
                // Any failure also yields false, which reads the same as having no paused task.
                return lbsFacade.hasPausedTask();
            }
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return false;
    }

    /**
     * Follows the same pattern as the other list queries: null on every failure path, otherwise
     * the service's list.
     */
    public List<MapInfo> getLocalInstallMaps(){
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return null;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                return lbsFacade.getLocalInstallMaps();
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    public void installLocalMap(String installMapUrl){
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                lbsFacade.installLocalMap(installMapUrl);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    public boolean cancelLocalInstall(int logId){
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return false;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                return lbsFacade.cancelLocalInstall(logId);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return false;
    }

    public boolean deleteLocalInstallMap(int logId){
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return false;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                return lbsFacade.deleteLocalInstallMap(logId);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return false;
    }

    public MapInfo getLocalInstallMapById(int logId){
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return null;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                // The facade method called here is named getLocalInstallMap, not
                // getLocalInstallMapById, the name this method has.
                return lbsFacade.getLocalInstallMap(logId);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }

        return null;
    }

    public boolean checkMapFileNameAlreadyExist(String fileName)
    {
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return false;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                // Forwards to the facade's checkMapFileAlreadyExist. false cannot distinguish an
                // absent file from an unreachable service.
                return lbsFacade.checkMapFileAlreadyExist(fileName);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }
        return false;
    }

    /**
     * MMI设置ECGI回调
     * @param callBack
     */
    public void setECGICallback(IECGICallback callBack)
    {
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                // The callback is set on the remote side; rmvECGICallback below clears it without
                // being passed the same object.
                lbsFacade.setECGICallback(callBack);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    /**
     * MMI移除ECGI回调
     */
    public void rmvECGICallback()
    {
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                lbsFacade.rmvECGICallback();
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }

    /**
     * 当ECGI发生变化时，MMS上报
     * @param cellid,plmn
     */
    public void notifyECGIChange(String cellid, String plmn)
    {
        if(getService()==null){
            MyLog.e(TAG, "fail, service is null!");
            return;
        }

        try{
            ILbsFacade lbsFacade = ILbsFacade.Stub.asInterface(getService());
            if(lbsFacade!=null){
                // The cell id and PLMN strings are forwarded unchecked. When the service is
                // missing, the notification is logged and dropped.
                lbsFacade.notifyECGIChange(cellid, plmn);
            }
        }catch(RemoteException e){
            MyLog.e(TAG, "refused", e);
            bindService();
        }
    }
}
