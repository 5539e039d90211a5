/*
 * Wraps the platform EncryptServiceManager for KDC encryption behind a lazily created singleton.
 * Only when the device reports the kdcEncrypt feature does the constructor obtain the manager and
 * start a background thread that registers a broadcast receiver. Otherwise each query returns its
 * unavailable default: 0, false, "" or null. Availability is computed on demand and requires the
 * card to report ready and then authenticated. Service-state and group-key broadcasts are
 * forwarded to the single registered listener, and the state broadcast carries a freshly computed
 * status.
 */
package lte.trunk.tapp.poc.encrypt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptGrpInfo;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;

/**
 * KDC加密适配类
 * 
 */

public class KdcEncryptAdapter implements IKdcEncryptAdapter {

    public static final String TAG = "KdcEncrypt";

    /** 加密服务状态变化广播 */
    public static final String POC_ACTION_ENCRYPT_STAT = "android.encryptservice.SERVICE_STAT";

    /** 组密钥或请求密钥更新广播 */
    public static final String POC_ACTION_GRP_KEY_UPDATE = "lte.trunk.encryptservice.GRP_KEY_UPDATE_ADDR";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * adapter to other threads.
     */
    private static volatile IKdcEncryptAdapter instance = null;

    /**
     * Stays null when the platform lacks the KDC feature. Every method checks it before use and
     * falls back to an unavailable result.
     */
    private EncryptServiceManager encryptServiceManager;
    /**
     * Holds a single listener; each addKdcStatusListener call replaces the previous one.
     */
    private KdcEncryptStateListener statusListener;
    /**
     * Assigned on the encrypt thread once its looper is ready, so it is null until that callback
     * has run.
     */
    private Handler mHandler = null;

    private KdcEncryptAdapter(Context context) {
        // 判断是否有加密平台能力
        if (hasKdcEncryptFeature()) {
            encryptServiceManager = EncryptServiceManager.getDefault();
            registerStatusReceiver(context);
        }
    }

    /**
     * 获取单例
     * 
     * @param context
     *            Application<br>
     *            
     *  @return IKdcEncryptAdapter类型<br>
     */
    public static IKdcEncryptAdapter getInstance(Context context) {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads from both constructing it.
        if (instance == null) {
            synchronized (KdcEncryptAdapter.class) {
                if (instance == null) {
                    // Only the context from the first successful call is used. Later callers'
                    // contexts are ignored.
                    instance = new KdcEncryptAdapter(context);
                }
            }
        }
        return instance;
    }

    private void registerStatusReceiver(Context context) {
        HandlerThread handlerThread = new HandlerThread("encrypt") {

            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                // A Handler built without arguments binds to the current thread's looper, here the
                // HandlerThread, so StatusReceiver.onReceive runs on that thread rather than the
                // main thread.
                mHandler = new Handler();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(POC_ACTION_ENCRYPT_STAT);
                intentFilter.addAction(POC_ACTION_GRP_KEY_UPDATE);
                // Registration happens asynchronously after start(), so broadcasts sent before the
                // looper is prepared are not received.
                context.registerReceiver(new StatusReceiver(), intentFilter, null, mHandler);
            }
        };
        handlerThread.start();
    }

    @Override
    public int getKdcEncryptStatus() {
        if (encryptServiceManager == null) {
            return POC_UNAVAILABLE;
        }

        // Readiness is checked before authentication. Each failure is logged and reported as
        // POC_UNAVAILABLE (0).
        int readyState = encryptServiceManager.isCardReady();
        if (POC_PLT_SUCCESS != readyState) {
            MyLog.i(TAG, "KDC-ERROR encrypt card is not ready, readyState=" + readyState);
            return POC_UNAVAILABLE;
        }

        int authenticationStat = encryptServiceManager.getCardAuthStat();
        // Success here means the value 2 (POC_CARD_AUTH_SUCCESS), not the 0 that counts as ready
        // above.
        if (POC_CARD_AUTH_SUCCESS != authenticationStat) {
            MyLog.i(TAG, "KDC-ERROR encrypt card is not normal, authenticationStat=" + authenticationStat);
            return POC_UNAVAILABLE;
        }

        return POC_AVAILABLE;
    }

    @Override
    public boolean isAvailable() {
        // 判断上报的状态值是否为可用
        return (POC_AVAILABLE == getKdcEncryptStatus());
    }

    @Override
    public void addKdcStatusListener(KdcEncryptStateListener listener) {
        statusListener = listener;
    }

    @Override
    public boolean isKdcEncryptEnable() {
        // 判断加密开关是否开启
        if (null != encryptServiceManager) {
            return encryptServiceManager.isEncryptEnable();
        }
        return false;
    }

    @Override
    public String getEncryptCapability() {
        // 从平台获取加密能力
        if (null != encryptServiceManager) {
            return encryptServiceManager.getEncryptCapability();
        }
        return "";
    }

    @Override
    public boolean hasGrpEncryptCapability() {
        String encryptCapability = getEncryptCapability();
        MyLog.i(TAG, "KDC encryptCapability=" + encryptCapability);

        if (TextUtils.isEmpty(encryptCapability)) {
            return false;
        }

        // This is a substring match: for example, "A,GrpCallEncrypt" returns true, and so does any
        // capability string containing that text anywhere.
        return encryptCapability.contains(POC_GRP_CALL_ENCRYPT);
    }

    @Override
    public boolean isEncryptGroup(String groupId) {
        // A null or empty group id returns false without querying the platform.
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        String[] grpInfoArr = getEncryptGrpInfo();
        if (null == grpInfoArr) {
            MyLog.i(TAG, "KDC grpInfoArr is null");
            return false;
        }

        // Linear scan with exact equality. A null entry never matches, because
        // groupId.equals(null) is false.
        for (int i = 0; i < grpInfoArr.length; i++) {
            if (groupId.equals(grpInfoArr[i])) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String[] getEncryptGrpInfo() {
        if (null == encryptServiceManager) {
            return null;
        }
        EncryptGrpInfo encryptGrpInfo = encryptServiceManager.getEncryptGrpInfo();
        if (null == encryptGrpInfo) {
            MyLog.i(TAG, "KDC getEncryptGrpInfo is null, return");
            return null;
        }

        // 查询到的结果为0才具备参考价值
        if (POC_PLT_SUCCESS != encryptGrpInfo.result) {
            MyLog.i(TAG, "KDC getEncryptGrpInfo fail, result=" + encryptGrpInfo.result + ",  return");
            return null;
        }

        // Only a platform result of 0 reaches this point. Any other result, or a missing
        // EncryptGrpInfo, returns null.
        return encryptGrpInfo.grpId;
    }

    
    /**
     * Decided once, in the constructor, and not queried again afterwards.
     */
    private boolean hasKdcEncryptFeature() {
        return DalDevice.getInstance().hasFeature("tapp.platform.support.kdcEncrypt");
    }

    
    /**
     * An inner class, so it reads the adapter's current statusListener and calls its
     * getKdcEncryptStatus.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                MyLog.i(TAG, "ERR, action is null");
                return;
            }

            // Copied to a local so that the null check and the callback use the same listener,
            // even if addKdcStatusListener replaces it meanwhile.
            KdcEncryptStateListener tmpListener = statusListener;
            if (null == tmpListener) {
                MyLog.i(TAG, "ERR, tmpListener is null");
                return;
            }

            MyLog.i(TAG, "KDC onReceive receive broadcastReceiver form PL action=" + action);

            switch (action) {
                case POC_ACTION_ENCRYPT_STAT:
                    // The status is recomputed from the manager instead of being read from the
                    // intent, so the listener receives either 0 or 1.
                    int kdcEncryptStatus = getKdcEncryptStatus();
                    tmpListener.onKdcEncryptStateChange(kdcEncryptStatus);
                    break;
                case POC_ACTION_GRP_KEY_UPDATE:
                    // No key data is passed; the listener is expected to pull the latest state
                    // itself.
                    tmpListener.onKdcGroupOrReqKeyChange();
                    break;
                default:
                    break;
            }

        }

    }
}
