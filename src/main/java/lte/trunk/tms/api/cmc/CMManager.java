/*
 * A client-side facade that reaches two remote configuration services over Binder.
 * getDefaultManager lazily creates one process-wide instance, and only after TMSCore holds a
 * context. The constructor builds a CmIBinderAgent whose start action depends on
 * TmsUtils.isTDTerminal(). Every public call first asks queryBinder for a sub-service binder
 * through the agent's IBinderAgent. Code 0 is wrapped as ICMCService, which handles UE config,
 * profiles, XCAP and profile-download callbacks. Code 1 is wrapped as ICMService, which handles
 * XML/DB transfer and resource callbacks. A missing binder or a RemoteException is logged and
 * turned into null, -1 or a plain return instead of being thrown.
 */
package lte.trunk.tms.api.cmc;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.cmc.xcap.IXCAPRequest;
import lte.trunk.tms.api.cmc.xcap.IXCAPResponse;

public class CMManager
{
    private Context mContext;

    private static final String TAG = "TMS_CM";

    /**
     * Set once in the constructor; every remote call in this class goes through it to reach the
     * agent service binder.
     */
    private CmIBinderAgent mBinderAgent;

    /**
     * Declared volatile so that the double-checked locking in getDefaultManager publishes a fully
     * built instance to other threads.
     */
    private static volatile CMManager INSTANCE = null;

    /**
     * @return IBinderAgent
     */
    public IBinderAgent getCmBinderAgentService()
    {
        // getService returns the cached binder or tries to peek it again, so this can be null when
        // no one has bound the agent service yet; callers must check for null.
        IBinder binder = mBinderAgent.getService();
        IBinderAgent cmIbinder = null;

        if (null != binder)
        {
            cmIbinder = (IBinderAgent.Stub.asInterface(binder));
        }
        else
        {
            Log.e(TAG, "getBinderAgentService return null!");
        }
        return cmIbinder;
    }

    /**
     * @param code code
     * @return IBinder
     */
    public IBinder queryBinder(int code)
    {
        IBinder iBinder = null;
        try
        {
            // Both the agent object and the agent service must be present; otherwise null is
            // returned without any remote call.
            if (mBinderAgent != null && getCmBinderAgentService() != null)
            {
                iBinder = getCmBinderAgentService().queryBinder(code);
            }
        }
        catch (Exception e)
        {
            // Every exception is swallowed here, not only RemoteException, so callers only ever
            // see a null binder.
            Log.e(TAG, "queryBinder RemoteException");
        }
        return iBinder;
    }

    /**
     * Private so that instances come only from getDefaultManager; if TMSCore has no context yet,
     * it is first initialised with the context given here.
     */
    private CMManager(Context context)
    {
        mContext = context.getApplicationContext();
        if (null == TMSCore.getInstance() || null == TMSCore.getInstance().getContext()) {
            TMSCore.initInstance(context);
        }
        // Both branches use the same bind action; only the start-service action handed to the
        // agent differs.
        if(TmsUtils.isTDTerminal()){
             mBinderAgent = new CmIBinderAgent(context, "lte.trunk.action.CMC_SERVICE",
                     "lte.trunk.tmscore.action.START_SERVICE");
        }else{
            mBinderAgent = new CmIBinderAgent(context, "lte.trunk.action.CMC_SERVICE",
                  "lte.trunk.tapp.action.START_SERVICE");
        }
    }

    /**
     * Returns null with a warning until TMSCore.initInstance has run; after that, the first call
     * builds the singleton under the class lock and later calls get the same object.
     */
    public static CMManager getDefaultManager()
    {
        if (null != TMSCore.getInstance() ) {
            if (null != TMSCore.getInstance().getContext()) {
                if (INSTANCE == null) {
                    synchronized (CMManager.class)
                    {
                        if (INSTANCE == null)
                        {
                            INSTANCE = new CMManager(TMSCore.getInstance().getContext());
                        }
                    }
                }
                return INSTANCE;
            }
        }
        Log.w(TAG,"CMManager init fail," + "please call TMSCore.initInstance(getApplicationContext()) first!");
        return null;
    }

    /**
     * 内部接口使用
     * 
     * @return String
     */
    public String getUEInitConfigXml()
    {
        String ueInitSetPath = null;
        try
        {
            // Code 0 selects the binder that is wrapped as ICMCService; a null binder means the
            // agent could not be reached or gave nothing for that code.
            IBinder cmcBinder = queryBinder(0);
            if (cmcBinder == null)
            {
                Log.e(TAG, "getUEInitConfigXmlPath : cmcBinder == null");
                return null;
            }

            ICMCService cmcService = ICMCService.Stub.asInterface(cmcBinder);
            ueInitSetPath = cmcService.getUEInitConfigXml();
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getUEInitConfigXmlPath : RemoteException");
            return null;
        }
        return ueInitSetPath;
    }

    /**
     * 内部接口使用
     * 
     * @return String
     */
    public String getUEProfile(ProfileType profileType)
    {
        String ueProfilePath = null;
        try
        {
            IBinder cmcBinder = queryBinder(0);
            if (cmcBinder == null)
            {
                Log.e(TAG, "getUEProfile : cmcBinder == null");
                return null;
            }

            ICMCService cmcService = ICMCService.Stub.asInterface(cmcBinder);
            // The ProfileType is sent across Binder as its constant name, so both sides must have
            // the same enum constants.
            ueProfilePath = cmcService.getUEProfile(profileType);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "getUEProfile : RemoteException");
            return null;
        }
        return ueProfilePath;
    }

    /**
     * 内部接口使用
     * 
     * @return String
     */
    public String readUEProfile(ProfileType profileType)
    {
        // A plain alias of getUEProfile with identical results and failure values.
        return getUEProfile(profileType);
    }

    /**
     * 内部接口使用
     * 
     * @param request XCAP请求
     * @return IXCAPResponse
     */
    public IXCAPResponse sendXCAPRequest(final IXCAPRequest request)
    {
        IXCAPResponse response = null;
        try
        {
            IBinder cmcBinder = queryBinder(0);
            if (cmcBinder == null)
            {
                Log.e(TAG, "sendXCAPRequest : cmcBinder == null");
                return null;
            }

            ICMCService cmcService = ICMCService.Stub.asInterface(cmcBinder);
            // A null reply from the service and a local failure both come back as null, so callers
            // cannot tell them apart.
            response = cmcService.sendXCAPRequest(request);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "sendXCAPRequest : RemoteException");
            return null;
        }
        return response;
    }

    /**
     * 内部接口使用 Profile下载结果回调通知
     * 
     * @param callback 注册回调
     */
    public void registerProfileDlCallback(IProfileDlCallback callback)
    {
        try
        {
            IBinder cmcBinder = queryBinder(0);
            if (cmcBinder == null)
            {
                Log.e(TAG, "registerProfileDlCallback : cmcBinder == null");
                return;
            }

            // The callback is checked only after the binder lookup, so a null callback still
            // causes a lookup but never reaches the service.
            if (callback == null)
            {
                Log.e(TAG, "registerProfileDlCallback : callback == null");
                return;
            }

            ICMCService cmcService = ICMCService.Stub.asInterface(cmcBinder);
            cmcService.registerProfileDlCallback(callback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "registerProfileDlCallback : RemoteException");
            return;
        }
    }

    public void unRegisterProfileDlCallback(IProfileDlCallback callback)
    {
        try
        {
            IBinder cmcBinder = queryBinder(0);
            if (cmcBinder == null)
            {
                Log.e(TAG, "unRegisterProfileDlCallback : cmcBinder == null");
                return;
            }

            if (callback == null)
            {
                Log.e(TAG, "unRegisterProfileDlCallback : callback == null");
                return;
            }

            ICMCService cmcService = ICMCService.Stub.asInterface(cmcBinder);
            cmcService.unRegisterProfileDlCallback(callback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "unRegisterProfileDlCallback : RemoteException");
            return;
        }
    }

    // CM接口

    /**
     * @param srcXmlName  源文件
     * @param businessType 业务类型
     * @return int
     */
    public int transferXml2DBData(String srcXmlName, String businessType)
    {
        try
        {
            // Code 1 selects the binder wrapped as ICMService; -1 is the only failure value
            // produced locally, and any other int comes straight from the service.
            IBinder cmBinder = queryBinder(1);
            if (null == cmBinder)
            {
                Log.e(TAG, "transferXml2DBData cmBinder == null");
                return -1;
            }
            ICMService cmService = ICMService.Stub.asInterface(cmBinder);
            return cmService.transferXml2DBData(srcXmlName, businessType);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "transferXml2DBData RemoteException");
            return -1;
        }
    }

    /**
     * @param dstXmlName 目标文件
     * @param businessType 业务类型
     * @return int
     */
    public int transferDBData2Xml(String dstXmlName, String businessType)
    {
        try
        {
            IBinder cmBinder = queryBinder(1);
            if (null == cmBinder)
            {
                Log.e(TAG, "transferDBData2Xml cmBinder == null");
                return -1;
            }
            ICMService cmService = ICMService.Stub.asInterface(cmBinder);
            return cmService.transferDBData2Xml(dstXmlName, businessType);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "transferDBData2Xml RemoteException");
            return -1;
        }
    }

    /**
     * @param callback 更新回调
     */
    public void addResourceDlCallback(ICMDownloadCallback callback)
    {
        try
        {
            IBinder cmBinder = queryBinder(1);
            if (null == cmBinder)
            {
                Log.e(TAG, "addResourceDlCallback cmBinder == null");
                return;
            }
            ICMService cmService = ICMService.Stub.asInterface(cmBinder);
            // Unlike the profile callback methods, this passes a null callback on to the service
            // without checking it.
            cmService.addResourceDlCallback(callback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "addResourceDlCallback RemoteException");
            return;
        }
    }

    /**
     * @param callback 回调函数
     */
    public void removeResourceDlCallback(ICMDownloadCallback callback)
    {
        try
        {
            IBinder cmBinder = queryBinder(1);
            if (null == cmBinder)
            {
                Log.e(TAG, "removeResourceDlCallback cmBinder == null");
                return;
            }
            ICMService cmService = ICMService.Stub.asInterface(cmBinder);
            cmService.removeResourceDlCallback(callback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "removeResourceDlCallback RemoteException");
            return;
        }
    }

    /**
     * @param resourceType  资源类型
     * @param resourcePath 资源路径
     * @param callback 通知回调
     */
    public void notifyUpdateResource(String resourceType, String resourcePath,
            INotifyCallback callback)
    {
        try
        {
            IBinder cmBinder = queryBinder(1);
            if (null == cmBinder)
            {
                Log.e(TAG, "notifyUpdateResource cmBinder == null");
                return;
            }
            ICMService cmService = ICMService.Stub.asInterface(cmBinder);
            // The resource type, path and callback are forwarded unchanged; when the binder is
            // missing or the call throws, the caller gets no signal beyond the log.
            cmService.notifyUpdateResource(resourceType, resourcePath, callback);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "notifyUpdateResource RemoteException");
            return;
        }
    }
}
