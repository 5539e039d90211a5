/*
 * Runs the message transport service as a bound service registered under the name "transsvc". It
 * serves one lazily created TransportMsgImpl, which wraps a new TransportMsgEngine. A bind yields
 * that binder only in B-Trunc TD mode or channel mode, and only for intents that pass
 * isStartIntent. Start commands without the START_SERVICE action return 0 without reaching
 * BaseService.
 */
package lte.trunk.ecomm.callservice.logic;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import lte.trunk.ecomm.callservice.logic.binder.TransportMsgImpl;
import lte.trunk.ecomm.callservice.logic.engine.TransportMsgEngine;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;

/**
 * 负责消息收发的Service
 */

public class TransportService extends BaseService {

    private static final String TAG = TransportService.class.getSimpleName();

    public IBinder mTransportMsgImpl = null;

    /**
     * 当前服务注册到系统服务的名称，对应着一个IBinder接口实现。
     */
    public static final String SERVICE_NAME = "transsvc";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            MyLog.e(TAG, "onStartCommand, intent is null");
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
        // Outside these two modes every bind returns null, whatever the intent.
        if (!(PlatformOperator.isBtruncModeInTdDevice() || PlatformOperator.isChannelMode())) {
            return null;
        }
        if (isStartIntent(intent)) {
            // The engine and its binder are made on the first accepted bind and shared by all
            // later binders.
            if (null == mTransportMsgImpl) {
                mTransportMsgImpl = new TransportMsgImpl(new TransportMsgEngine());
            }
            return mTransportMsgImpl;
        }

        return null;
    }

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }
}
