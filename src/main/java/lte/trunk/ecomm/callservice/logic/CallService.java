/*
 * Runs the call service as an Android bound service registered under the name "callsvc". On
 * creation it exits at once, stopping itself and killing its own process, if the "tappsvc" service
 * is not alive. Start commands pass to BaseService only when they carry the START_SERVICE action.
 * Binding hands out one lazily created CallImpl. Once BaseService reports readiness, a ready
 * broadcast goes out to permission holders.
 */
package lte.trunk.ecomm.callservice.logic;

import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import lte.trunk.ecomm.callservice.logic.binder.CallImpl;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.ServiceManager;

/**
 * CallService的主类，继承于{@link BaseService}。和其他模块做交互主要是基于Android提供的Service Binder机制。
 */
public class CallService extends BaseService {

    private static final String TAG = "CallService";

    private IBinder mCallSelectImpl = null;

    /**
     * 当前服务注册到系统服务的名称，对应着一个IBinder接口实现。
     */
    public static final String SERVICE_NAME = "callsvc";

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i(TAG, "onCreate()");
        // If this check fails, the process is killed right after stopSelf, so nothing after
        // onCreate runs in it.
        if (!ServiceManager.isAlive("tappsvc")) {
            MyLog.i(TAG, "onCreate stopSelf");
            stopSelf();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            MyLog.e(TAG, "onStartCommand, intent is null");
            // Returning 0 here skips BaseService's start handling for this request.
            return 0;
        }

        if (!TextUtils.equals("lte.trunk.tapp.action.START_SERVICE", intent.getAction())) {
            MyLog.e(TAG, "onStartCommand, incorrect action" + intent.getAction());
            return 0;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i(TAG, "onBind, Intent " + intent.getAction());
        // Intents that fail isStartIntent get a null binder, so the bind gives the client no
        // interface.
        if (isStartIntent(intent)) {
            // The binder is built on the first accepted bind, and every later bind gets that same
            // instance.
            if(mCallSelectImpl == null){
                mCallSelectImpl = new CallImpl(getApplicationContext());
            }
            return mCallSelectImpl;
        }

        return null;
    }

    /**
     * 所有服务就绪后，发送CallService就绪广播。
     */
    @Override
    protected void onServiceReady() {
        MyLog.i(TAG, "onServiceReady");
        Intent intent = new Intent("lte.trunk.action.BTRUNC_CALLSERVICE_READY");
        intent.addFlags(0x01000000); // FLAG_RECEIVER_INCLUDE_BACKGROUND
        // Only receivers holding this permission get the ready broadcast.
        sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

}
