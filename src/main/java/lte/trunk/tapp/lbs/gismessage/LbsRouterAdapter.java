/*
 * A singleton that chooses a ReceiveRouter for the current network mode and forwards outgoing LBS
 * messages to it. init reads the mode from PlatformOperator and builds the matching router,
 * passing it the message callback. onNetModeChange replaces the router when the mode changes: it
 * disconnects the old router and starts an asynchronous connect on the new one.
 */
package lte.trunk.tapp.lbs.gismessage;

import android.content.Intent;

import lte.trunk.tapp.lbs.gismessage.receiver.BtrancReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.IMessageCallBack;
import lte.trunk.tapp.lbs.gismessage.receiver.ReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.SipReceiveRouter;
import lte.trunk.tapp.lbs.gismessage.receiver.WittenReceiveRouter;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;

public class LbsRouterAdapter {

    private static final String TAG = "LbsRouterAdapter";

    public static final String PUB_SOLUTION_MODE_BTRUNC = "BtruncOnly";
    public static final String PUB_SOLUTION_MODE_3GPP = "3GPPOnly";
    public static final String PUB_SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";

    private static final int WITEN_MODE = 0;

    private static final int NAS_MODE = WITEN_MODE + 1;

    private static final int SIP_MODE = WITEN_MODE + 2;

    /** 接收消息关联的监听类 */
    private IMessageCallBack<ELbsMsg> callBack = null;

    /** 消息路由类 */
    ReceiveRouter router;

    /** 当前网络模式，默认为0 */
    int currentNetMode;

    private volatile static LbsRouterAdapter mInstance;

    private LbsRouterAdapter(IMessageCallBack<ELbsMsg> callBack) {
        MyLog.i(TAG, "init LbsRouterAdapter");
        init(callBack);
    }

    /**
     * Does not call init, so this constructor leaves the router and callback null.
     */
    private LbsRouterAdapter() {
    }

    /** 单例 */
    public static LbsRouterAdapter getInstance(IMessageCallBack<ELbsMsg> callBack) {
        // Double-checked locking on a volatile field. The callback is used only by the call that
        // creates the instance; callbacks passed in later calls are ignored.
        if (mInstance == null) {
            synchronized (LbsRouterAdapter.class) {
                if (mInstance == null) {
                    mInstance = new LbsRouterAdapter(callBack);
                }
            }
        }
        return mInstance;
    }

    /**
     * 按当前网络模式初始化消息路由类
     *
     * @param callBack
     *            接收消息的监听类
     */
    public void init(IMessageCallBack<ELbsMsg> callBack) {
        // getCurrentMod returns only NAS_MODE or WITEN_MODE, so init builds either a Btrunc router
        // or a Witten router.
        int netMode = getCurrentMod();
        this.callBack = callBack;
        router = getReceiveRouter(netMode);
        currentNetMode = netMode;
    }

    /**
     * 委托router.sendMsg()发送消息， 若返回值为HAS_SENT，发送成功， 若返回值为NOT_SENT，发送失败
     *
     * @param eLbsMsg
     *            要发送的消息
     * @return 发送结果
     */
    public int sendGisMsg(ELbsMsg eLbsMsg, Intent intent) {
        // Returns whatever the router returns, either HAS_SENT or NOT_SENT.
        return router.sendMsg(eLbsMsg, intent);
    }

    public ReceiveRouter getReceiveRouter(int netMode) {
        MyLog.i(TAG, "getReceiveRouter netMode:" + netMode);
        if (NAS_MODE == netMode) {
            return new BtrancReceiveRouter(callBack);
        } else if (WITEN_MODE == netMode) {
            return new WittenReceiveRouter(callBack);
        } else if (SIP_MODE == netMode) {
            return new SipReceiveRouter(callBack);
        }
        // Any mode other than the three known codes produces a null router.
        return null;
    }

    /**
     * 网络模式变化时重建router并连接
     *
     * @param netMode
     *            新的网络模式
     */
    public void onNetModeChange(int netMode) {
        // A change to the same mode is ignored, so the existing router keeps its connection.
        if (currentNetMode == netMode) {
            return;
        }
        // currentNetMode is updated even when the new router is null. A connect is started only
        // when a router was actually built.
        router.disconnect();
        router = getReceiveRouter(netMode);
        currentNetMode = netMode;
        if (router != null) {
            router.connectAsync();
        }
    }

    public int getCurrentMod() {
        boolean isBtrunc = PlatformOperator.isBtruncMode();
        // The mode is NAS_MODE when the platform reports Btrunc mode, and WITEN_MODE otherwise.
        int resultMode = 0;
        if (isBtrunc) {
            resultMode = NAS_MODE;
        } else {
            resultMode = WITEN_MODE;
        }
        return resultMode;
    }

    public ReceiveRouter getRouter() {
        return router;
    }

}
