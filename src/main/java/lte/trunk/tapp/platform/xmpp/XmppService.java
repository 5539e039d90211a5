/*
 * Android service that exposes XMPP connection management to other processes through an
 * IXmppService binder. Each binder method first calls RuntimeEnv.checkPermission with the
 * XMPP_MANAGER permission and its operation name, then forwards to one ConnectionManager. onCreate
 * builds and initializes that manager, and onDestroy finalizes and clears it. Clients receive the
 * binder only for intents that isStartIntent accepts, and onServiceReady announces availability by
 * a broadcast limited to holders of the receive permission.
 */
package lte.trunk.tapp.platform.xmpp;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tapp.platform.xmpp.packet.EappMocIQ;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.xmpp.IXmppListener;
import lte.trunk.tapp.sdk.xmpp.IXmppService;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.tms.platform.R;

public class XmppService extends BaseService
{
    protected String TAG = "XMPP";
    
    private ConnectionManager mConnMgr;
    
    /**
     * One stub instance serves all bound clients. Its methods read mConnMgr at call time, so they
     * rely on onCreate having run, and a call after onDestroy has cleared the field would throw a
     * NullPointerException.
     */
    private final IXmppService.Stub mBinder = new IXmppService.Stub()
    {
        @Override
        public String createConnection(String xHst, int xPrt, String usrNm, String password)
                throws RemoteException
        {
          RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                  "createConnection");
          // The returned string comes straight from ConnectionManager; the host, port and
          // credentials are not checked in this layer.
          return mConnMgr.createConnection(xHst, xPrt, usrNm, password);
        }

        @Override
        public boolean connect(String connectionld, String userld) throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "connect");
            return mConnMgr.connect(connectionld, userld);
        }

        @Override
        public boolean disconnect(String connectionld, String userld) throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "disconnect");
            return mConnMgr.disconnect(connectionld, userld);
        }

        @Override
        public boolean addListener(String connectionld, IXmppListener listener)
                throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "addListener");
            return mConnMgr.addListener(connectionld, listener);
        }

        @Override
        public boolean removeListener(String connectionld, IXmppListener listener)
                throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "removeListener");
            return mConnMgr.removeListener(connectionld, listener);
        }

        @Override
        public boolean sendMessage(String connectionld, XmppPacket message)
                throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "sendMessage");
            return mConnMgr.sendMessage(connectionld, message);
        }

        @Override
        public void resetUserInfo(String connectionld, String usrNm, String password)
                throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "resetUserInfo");
            mConnMgr.resetUserInfo(connectionld, usrNm, password);
        }

        @Override
        public boolean isLinkAvaliable(String connectionld) throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "isLinkAvaliable");
            return mConnMgr.isLinkAvaliable(connectionld);
        }

        @Override
        public IMessageManager getMessageMgr() throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "getMessageMgr");
            // The message manager binder comes from BaseService through getMsgMgrBinder and is
            // wrapped as an IMessageManager for the caller.
            return IMessageManager.Stub.asInterface(getMsgMgrBinder());
        }

        @Override
        public XmppPacket sendIQMessage(String connectionId, XmppPacket message) throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "sendIQMessage");
            // Unlike sendMessage, which reports only success as a boolean, this hands back the
            // packet that ConnectionManager returns for the IQ request.
            return mConnMgr.sendIQMessage(connectionId, message);
            
        }

        @Override
        public String getFrom(String connectionId) throws RemoteException
        {
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                    "getFrom");
            return mConnMgr.getFrom(connectionId);
        }

        @Override
        public String createConnectionEx(String xHst, int xPrt, String usrNm, String password, boolean isTokenAuth) throws RemoteException
        {
            // The check reuses the "createConnection" operation name, so this call is checked
            // under the same label as createConnection.
            RuntimeEnv.checkPermission(TAG, XmppService.this, "lte.trunk.permission.XMPP_MANAGER",
                  "createConnection");
            return mConnMgr.createConnectionEx(xHst, xPrt, usrNm, password, isTokenAuth);
        }
    };
    
    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    public void onCreate()
    {
        MyLog.i(TAG, "XmppService Created");
        // The MOC namespace is read from resources and stored statically in EappMocIQ before the
        // connection manager starts.
        EappMocIQ.setNamespace(getResources().getString(R.string.moc_namespace));
        mConnMgr = new ConnectionManager();
        // The manager is created and initialized before super.onCreate, so it already exists when
        // the base service's own setup runs.
        mConnMgr.init(this);
        
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // The base service is torn down first; only then is the manager finalized and the field
        // cleared.
        super.onDestroy();
        mConnMgr.fini();
        mConnMgr = null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Any other intent gets null, which gives that bind request no interface to call.
        if (isStartIntent(intent))
        {
            return mBinder;
        }
        else
        {
            return null;
        }
    }

    @Override
    protected void onServiceReady()
    {
        MyLog.i(TAG, "XMPP Servic ready,send broadcast:lte.trunk.tapp.action.XMPP_AVAILABLE");
        // The second argument is a receiver permission, so only apps holding
        // lte.trunk.permission.RECEIVE_TAPP_BROADCAST receive the availability notice.
        sendBroadcast(new Intent("lte.trunk.tapp.action.XMPP_AVAILABLE"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    @Override
    protected String getServiceName()
    {
        return "xmppsvc";
    }
}
