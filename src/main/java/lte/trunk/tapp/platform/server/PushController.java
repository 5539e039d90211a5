/*
 * Keeps the push service connection alive by feeding it periodic heartbeats through
 * HeartBeatManager. The constructor registers the push service with ServiceManager when it is
 * already bound, watches the push server address to reconnect with the stored username and token,
 * watches the desk-state runtime key, and registers a receiver for push-service broadcasts. On
 * PUSH_SERVICE_AVAILABLE, a period is chosen from desk mode, NAT state or the default, and a
 * heartbeat task is registered. Each timeout triggers one push heartbeat and re-registers the task
 * when the period picked by the same rules has changed. The period and the task id are shared by
 * the receiver, the heartbeat listener and the desk-state observer.
 */
package lte.trunk.tapp.platform.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tms.api.push.PushManager;

/*****************************************************************************
 * ClassName:  PushController
 * Description: Push保活控制器
 ******************************************************************************/
public final class PushController
{
    private static final String TAG = "PushCtrl";

    private static final String PUSH_SVC_NAME = "pushsvc";

    /**
     * Used both to look up the push server address and as the pushport value sent when connecting.
     */
    private static final int PUSH_SVC_PORT = 5222;

    /**
     * Default heartbeat period in seconds: 15 × 60 = 900, used when neither desk mode nor NAT
     * applies.
     */
    private static final long DFT_PEROID = 15 * 60;

    /**
     * Current period in seconds; each timeout compares it with the freshly chosen value to decide
     * whether the task must be re-registered.
     */
    private long period = DFT_PEROID;

    private HeartBeatManager mHeartBeatManager = null;

    private MyHeartBeatListener myHeartBeatListener = null;

    /**
     * Id returned by registHeartbeat, kept so the current task can be unregistered before a
     * replacement is registered.
     */
    private String mHeartBeatTaskId = null;

    private Context mContext;

    private PushManager mPushManager;

    /**
     * Token and username URIs (the token in the secure namespace) read when connecting to the push
     * server.
     */
    private String uriToken = DataManager.getUriForSec(
            "runtime",
            "KEY_TOKEN");

    private String uriUsername = DataManager.getUriFor(
            "storedata",
            "KEY_TUN");

    HeartBeatPeriod mObserver = null;

    /**
     * Constructor of PushController
     * 
     * @param context
     */
    public PushController(Context context)
    {
        mContext = context;
        mPushManager = new PushManager(context);

        // For heartbeat
        mHeartBeatManager = HeartBeatManager.getInstance(context);
        myHeartBeatListener = new MyHeartBeatListener();

        // The service may already be bound at construction; otherwise addPushService runs when
        // PUSH_SERVICE_STARTED arrives.
        if (mPushManager.getService() != null)
        {
            addPushService();
        }
        // 添加服务列表变化监听器，只有在pushServer地址被正常拿到后，才能够连接上pushserver
        ServerAddressHelper.addServerObserver(ServerAddressHelper.ServerType.PushServer,
                new DataObserver()
                {
                    @Override
                    public void onDataChanged(Set<String> uri)
                    {
                        VersionUtil.ProductVersion version = VersionUtil.getEAppVersion();
                        if (null == version)
                        {
                            MyLog.w(TAG, "version is null");
                            return;
                        }
                        // Connecting happens only when compareVersion(300) returns 0; any other
                        // version leaves the connection untouched.
                        if (0 == version.compareVersion(300))
                        {
                            // 获取地址，并进行链接
                            Bundle config = new Bundle();
                            // The address is resolved for PUSH_SVC_PORT, and a null result or a
                            // null hostname aborts before any disconnect.
                            ServerAddress serverAddress = ServerAddressHelper.getServerAddr(
                                    ServerAddressHelper.ServerType.PushServer,
                                    PUSH_SVC_PORT);
                            if (null == serverAddress)
                            {
                                MyLog.e("SM", "connectToPush fail,push server ip is null");
                                return;
                            }
                            String serverAddr = serverAddress.getHostname();
                            if (null == serverAddr)
                            {
                                MyLog.e(TAG, "connectToPush fail,push server ip is null");
                                return;
                            }
                            // Username and token must both be stored; if either is missing, the
                            // method returns before disconnecting, so the existing connection
                            // stays in place.
                            String userName = DataManager.getDefaultManager().getString(
                                    uriUsername,
                                    null);
                            if (null == userName)
                            {
                                MyLog.e(TAG, "connectToPush fail,username is null");
                                return;
                            }
                            String userToken = DataManager.getDefaultManager().getString(
                                    uriToken,
                                    null);
                            if (null == userToken)
                            {
                                MyLog.e(TAG, "connectToPush fail,token is null");
                                return;
                            }
                            config.putString("pushserver", serverAddr);
                            config.putInt("pushport",
                                    PUSH_SVC_PORT);
                            config.putString("username", userName);
                            config.putString("usertoken", userToken);
                            // 先断开之前的链接，再重新建立新的链接
                            mPushManager.disConnectToServer();
                            mPushManager.connectToServer(config);
                        }
                    }
                });
        // 添加心跳时长变化监听器,在data中的地址发生变化是，需要重新注册在心跳管理器中,仅仅在桌面模式下起作用
        HeartBeatPeriod observer = new HeartBeatPeriod();
        // The observer watches only DESK_STATE; its callback re-evaluates the period through the
        // heartbeat listener.
        observer.addUri(DataManager.getUriFor("runtime", "DESK_STATE"));
        DataManager.getDefaultManager().addDataObserver(observer);

        // For Receive Broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.PUSH_SERVICE_STARTED");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE");

        filter.addAction("lte.trunk.tapp.action.TAPP_AVAILABLE");
        filter.addAction("lte.trunk.tapp.action.TAPP_UNAVAILABLE");
        // Only senders holding SEND_TAPP_BROADCAST can deliver these actions to mReceiver.
        mContext.registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        MyLog.i(TAG, "PushController create success!");
    }

    /**
     * Destroy controller, release resources
     */
    public void destroy()
    {
        MyLog.i(TAG, "PushController destroy!");
        mContext.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MyLog.i(TAG, "receive broadcast:" + intent.getAction());
            // A push-service restart re-publishes it under PUSH_SVC_NAME with its current binder.
            if ("lte.trunk.action.PUSH_SERVICE_STARTED".equals(intent.getAction()))
            {
                // 将本服务加入到ServiceManager进行管理
                addPushService();
            }
            if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equals(intent.getAction()))
            {
                // Period selection: desk mode uses T100 (120 when unset); otherwise NAT uses T1007
                // (240 when unset); otherwise it is 900.
                String deskUri = DataManager.getUriFor("runtime",
                        "DESK_STATE");
                boolean deskState = DataManager.getDefaultManager()
                        .getBoolean(deskUri, false);
                if (deskState)
                {
                    period = getDeskPeriod();
                }
                else
                {
                    if (NetworkManager.getNatFromLoginResult())
                    {
                        /**
                         * If it be not in desk, but runtime be NAT. Then use the
                         * period from 1007.
                         */
                        MyLog.i(TAG, "isNat is true!");
                        String uri = DataManager.getUriFor(
                                "cm_tapp_config",
                                "T1007");
                        period = DataManager.getDefaultManager().getInt(uri, 240);
                    }
                    else
                    {
                        period = DFT_PEROID;
                    }
                }

                mPushManager.setHeartbeatMode(1);
                // Any earlier task is unregistered first, so repeated AVAILABLE broadcasts leave
                // mHeartBeatTaskId tracking only the newly registered task.
                if (!TextUtils.isEmpty(mHeartBeatTaskId))
                {
                    mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                }
                mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener, period);
                MyLog.i(TAG, "register to HeartBeatController![" + period + "s]!");
            }
            if ("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE".equals(intent.getAction()))
            {
                mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                MyLog.i(TAG, "unregister to HeartBeatController!");
            }
        }
    };

    /**
     * Called from the constructor and again on each PUSH_SERVICE_STARTED broadcast, pairing the
     * name with the resolved component and the live binder.
     */
    private void addPushService()
    {
        // 将本服务加入到ServiceManager进行管理,用于客户端服务状态维护
        ServiceManager.addService(PUSH_SVC_NAME,
                PushManager.resolvePushService(mContext),
                mPushManager.getService());
    }

    /**
     * Desk-mode period in seconds from config key T100, 120 when unset; the int widens to long
     * when stored in period.
     */
    private int getDeskPeriod()
    {
        String uri = DataManager.getUriFor("cm_tapp_config", "T100");
        return DataManager.getDefaultManager().getInt(uri, 120);
    }

    /**
     * Heartbeat callback that pushes one heartbeat per tick and keeps the registered period in
     * line with the current desk and NAT state.
     */
    private class MyHeartBeatListener extends IHeartBeatListener.Stub
    {
        @Override
        public void timeout() throws RemoteException
        {
            // One heartbeat is triggered on each timeout, before the period is rechecked.
            mPushManager.trigleHeartbeat();
            MyLog.i(TAG, "HeartBeat time out, triger heartbeat once!");
            String uri = DataManager.getUriFor("runtime", "DESK_STATE");
            boolean deskState = DataManager.getDefaultManager().getBoolean(uri, false);
            // In desk mode the task is re-registered on every timeout even when T100 is unchanged;
            // the other branches re-register only when the period differs.
            if (deskState)
            {
                period = getDeskPeriod();
                mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener, period);
            }
            else
            {
                if (NetworkManager.getNatFromLoginResult())
                {
                    MyLog.i(TAG, "isNat is true!");
                    /**
                     * If it be not in desk, but runtime be NAT. Then check the
                     * period of T1007, and if the period is not the current
                     * period, then modify the period.
                     */
                    String uri1 = DataManager.getUriFor("cm_tapp_config",
                            "T1007");
                    // Example: period is 900 and T1007 is unset, so period1 is 240, and the task
                    // is replaced with a 240 s one; at the next timeout 240 equals 240 and nothing
                    // changes.
                    long period1 = DataManager.getDefaultManager().getInt(uri1, 240);
                    if (period1 != period)
                    {
                        MyLog.i(TAG, "Heart Beat Period is changed!" + period + "s -> " + period1
                                + "s!");
                        period = period1;
                        mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                        mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener,
                                period1);
                    }
                }
                else
                {
                    MyLog.i(TAG, "isNat is flase!");
                    /**
                     * If it be not in desk, and runtime be not NAT. Then check the
                     * period of DFT_PEROID, and if the period is not the current
                     * period, then modify the period.
                     */
                    if (DFT_PEROID != period)
                    {
                        period = DFT_PEROID;
                        mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                        mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener,
                                period);
                    }
                }
            }
        }
    }

    /**
     * On a DESK_STATE change, it runs the timeout path at once only when desk mode is now on and
     * the push manager is connected. That also sends an extra heartbeat and re-registers with the
     * T100 period. Leaving desk mode takes effect at the next timeout.
     */
    class HeartBeatPeriod extends DataObserver
    {
        @Override
        public void onDataChanged(Set<String> uri)
        {
            MyLog.i(TAG, "heart beat period in runtime changed");
            String uri2 = DataManager.getUriFor("runtime", "DESK_STATE");
            boolean deskState = DataManager.getDefaultManager().getBoolean(uri2, false);
            if (deskState && mPushManager.isConnected())
            {
                try
                {
                    myHeartBeatListener.timeout();
                }
                catch (RemoteException e)
                {
                    MyLog.e(TAG, "HeartBeatPeriod RemoteException" + e.toString());
                }
            }
        }
    };
}
