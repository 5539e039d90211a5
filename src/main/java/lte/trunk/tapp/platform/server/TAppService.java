/*
 * Framework service that, once ready, builds the notification, network, config, heartbeat, state,
 * push and QoS components and then starts the resident services. Binding returns the service
 * manager created in onCreate, but only for a start intent.
 */
package lte.trunk.tapp.platform.server;

import android.content.Intent;
import android.os.IBinder;

import lte.trunk.tapp.platform.qos.QosEngine;
import lte.trunk.tapp.sdk.dc.contacts.GroupDataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.ServiceManager;

public class TAppService extends BaseService {

    static private String TAG = "TAppService";

    /**
     * 远程服务管理
     */
    private ServiceManagerImpl mSvcsManager;

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 配置管理
     */
    private ConfigManagerImpl mConfigManager;

    /**
     * 通知管理
     */
    private NotifyManagerImpl mNotificationManager;

    /**
     * 网络管理
     */
    private NetworkManagerImpl mNetworkManager;

    private PushController mPushCtrl;

    private HeartBeatController mHeartbeatCtrl = null;

    private StateManagement mStateManager;

    QosEngine mQosManager;

    @Override
    public void onCreate() {
        MyLog.i(TAG, "TApp Framework Servic onCreate");
        super.onCreate();
        // Created in onCreate rather than onServiceReady, because onBind hands this object out and
        // onServiceReady later uses it.
        mSvcsManager = ServiceManagerImpl.create(this);

        mQosManager = new QosEngine();
    }

    @Override
    public void onDestroy() {
        MyLog.i(TAG, "TApp Framework Servic onDestroy");
        mNotificationManager.destroy();
        mNetworkManager.destroy();
        mPushCtrl.destroy();
        mHeartbeatCtrl.destroy();
        mStateManager.destroy();
        mSvcsManager.destroy();
        mQosManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i(TAG, "onBind(), Intent:" + intent);
        // Intents that isStartIntent rejects get no binder, so those clients cannot reach the
        // service manager.
        if (!isStartIntent(intent)) {
            MyLog.e(TAG, "onBind fail,incorrect intent!");
            return null;
        }

        return mSvcsManager;
    }

    @Override
    protected void onServiceReady() {
        MyLog.i(TAG, "==== TApp Framework Service ready====");

        mNotificationManager = new NotifyManagerImpl(this);
        mNetworkManager = new NetworkManagerImpl(this);

        mConfigManager = new ConfigManagerImpl(this);

        // The null checks keep the heartbeat and state components from being created and
        // registered with ServiceManager more than once.
        if (mHeartbeatCtrl == null) {
            mHeartbeatCtrl = new HeartBeatController(this);
            ServiceManager.addService("heartbeat", null, mHeartbeatCtrl);
        }

        if (mStateManager == null) {
            mStateManager = new StateManagement(this);
            ServiceManager.addService("statemanager", null, mStateManager);
        }

        GroupDataManager.getInstance();

        // The push controller and QoS preparation come before the resident services are started.
        mPushCtrl = new PushController(this);

        // start qos service
        mQosManager.prepare();
        // 启动TAPP常驻服务
        mSvcsManager.startAllResidentServices();

        super.onServiceReady();
    }

    @Override
    protected String getServiceName() {
        return "tappsvc";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
