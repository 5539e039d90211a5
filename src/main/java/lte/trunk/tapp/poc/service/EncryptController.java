/*
 * Manages KDC group encryption for the PoC service. It asks the media proxy for a key request for
 * a group, pushes received keys or error codes back into it, and posts encryption-state reports
 * (message 47) and rebuilt group messages (message 48) to the PocService handler. A Timer runs
 * RefreshTask every fifteen minutes to refresh the KDC cache and rebuild message 48. Cache events
 * arrive through CacheChangeListener. Option failures and timeouts re-send the state report, but
 * only for the call id in lastCallId and up to 60 times. The media proxy and service are held
 * weakly, so every use checks for null.
 */
package lte.trunk.tapp.poc.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.ecomm.framework.common.tbcp.SessionIdInfo;
import lte.trunk.tapp.poc.encrypt.IKdcEncryptAdapter;
import lte.trunk.tapp.poc.encrypt.cache.IKdcEncryptCacheChangeListener;
import lte.trunk.tapp.poc.encrypt.cache.KdcEncryptCacheController;
import lte.trunk.tapp.poc.encrypt.cryptoInfo.BaseCryptoInfo;
import lte.trunk.tapp.poc.encrypt.cryptoInfo.CryptoInfoFactory;
import lte.trunk.tapp.poc.encrypt.cryptoInfo.KdcCryptoInfo;
import lte.trunk.tapp.poc.encrypt.utils.AsciiToByteUtil;
import lte.trunk.tapp.poc.encrypt.utils.Base64;
import lte.trunk.tapp.poc.media.IEncryptMediaProxy;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.CallInfo;

public class EncryptController
{
    public static final String TAG = "EncryptController";

    public static final String TIMETAG = "KDC-Delay";

    /**
     * 60,000 ms, used as the delay before a retried state report.
     */
    private static final long ONE_MINUTE_MS = 60 * 1000L;

    /**
     * Once repeatNum reaches this, shouldRepeatOption returns false until clearRepeatNum resets
     * it.
     */
    private static final int MAX_REPEAT_NUM = 60;

    /**
     * Bundle keys of message 48, filled in reConstructGpEsReferMessage; either value may be null.
     */
    public static final String PARAMS_CUR_GROUP = "params_cur_group";

    public static final String PARAMS_CRYPTO_REQUEST = "params_crypto_request";

    /**
     * 15 × 60,000 = 900,000 ms between refresh runs.
     */
    public static final long TIMEER_PERIOD_TIME = 15 * ONE_MINUTE_MS;

    /**
     * Stays null when no adapter is given, so every method that uses the cache checks it first.
     */
    private KdcEncryptCacheController cacheController;

    /**
     * Weak references let the proxy and service be collected; after that, calls through them are
     * skipped and logged.
     */
    private WeakReference<IEncryptMediaProxy> mediaProxyRef;

    private WeakReference<PocService> pocServiceRef;

    /**
     * Incremented under synchronized(this) and reset by clearRepeatNum without a lock; volatile so
     * moreThanMaxRepeats reads the latest count.
     */
    private volatile int repeatNum = 0;

    /**
     * Guards creating and cancelling refreshTimer only; it is a separate lock from the monitor
     * that repeatNum uses.
     */
    private final Object stateLock = new Object();

    /**
     * Call id that option results are matched against; only a matching id can retry or clear the
     * count.
     */
    private volatile String lastCallId = null;

    /**
     * Non-null only while periodic refresh is running.
     */
    private Timer refreshTimer;

    EncryptController(IEncryptMediaProxy mediaProxy, IKdcEncryptAdapter encryptAdapter, PocService pocService)
    {
        // 初始化弱引用
        mediaProxyRef = new WeakReference<>(mediaProxy);
        pocServiceRef = new WeakReference<>(pocService);

        initKdcEncryptCache(encryptAdapter);
        MyLog.i(TIMETAG, "EncryptController onCreate");
    }

    private void initKdcEncryptCache(IKdcEncryptAdapter encryptAdapter)
    {
        if (encryptAdapter == null)
        {
            MyLog.i(TIMETAG, "init, ERR, encryptAdapter is null");
            return;
        }

        // The listener holds this controller weakly, so the cache does not keep the controller
        // alive.
        cacheController = new KdcEncryptCacheController(encryptAdapter, new CacheChangeListener(this));

    }

    /**
     * 周期性的开启刷新密钥能力
     */
    public void startRefreshEncryptState()
    {
        synchronized (this.stateLock)
        {
            // A second start while the timer runs does nothing, so at most one refresh task is
            // scheduled.
            if (null == refreshTimer)
            {
                refreshTimer = new Timer();
                TimerTask refreshTask = new RefreshTask(this);
                // Delay 0 runs the first refresh at once, then every TIMEER_PERIOD_TIME on the
                // Timer's own thread.
                refreshTimer.schedule(refreshTask, 0, TIMEER_PERIOD_TIME);
                MyLog.i(TIMETAG, "startRefreshEncryptState refresh task ==> begin");
            }
        }
    }

    /**
     * 停止周期刷新密钥
     */
    public void stopRefreshEncryptState()
    {
        synchronized (stateLock)
        {
            if (null != refreshTimer)
            {
                refreshTimer.cancel();
                // A cancelled Timer cannot schedule again, so it is cleared to let the next start
                // create a fresh one.
                refreshTimer = null;
                MyLog.i(TIMETAG, "startRefreshEncryptState refresh task ==> stop");
            }
        }
    }

    /**
     * 获取当前群组
     * @return 当前群组ID
     */
    public String getCurGroupId()
    {
        PocService pocService = pocServiceRef.get();
        // Returns null once the service has been collected, which makes getKdcCryptoRequest return
        // null too.
        return (pocService != null) ? pocService.getCurrentGroup() : null;
    }

    /**
     * 获取加密缓存控制器
     * @return KdcEncryptCacheController
     */
    public KdcEncryptCacheController getCacheController()
    {
        return cacheController;
    }

    /**
     * 获取KDC群的密钥加密信息
     * @param groupTun 当前群组
     * @return KDC群的加密信息
     */
    public String getKdcCryptoRequest(String groupTun)
    {
        // Gives null for an empty group, a group that needs no encryption, a missing media proxy
        // or an empty reply.
        if (TextUtils.isEmpty(groupTun))
        {
            return null;
        }

        // 群组是否支持加密通信
        if (!this.isNeedEncryptCall(groupTun))
        {
            return null;
        }

        KdcCryptoInfo kdcCryptoInfo = CryptoInfoFactory.createKdcCryptoInfo(groupTun);
        String cryptoReqInfo = this.getCryptoReqInfo(kdcCryptoInfo);

        // An empty request while no call is active also clears the media crypto session; during a
        // call the session is left alone.
        if (TextUtils.isEmpty(cryptoReqInfo))
        {
            PocService pocService = pocServiceRef.get();
            if (pocService != null && !pocService.isCalling())
            {
                clearKdcCryptoSession();
                MyLog.i(TAG, "KDC getKdcCryptoRequest error, clearPltCryptoSession");
            }
        }

        return cryptoReqInfo;
    }

    /**
     * 获取密钥加密信息
     * @param cryptoInfo 密钥加密信息
     * @return 密钥信息
     */
    private String getCryptoReqInfo(BaseCryptoInfo cryptoInfo)
    {
        String cryptoReqInfo;
        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();

        if (mediaProxy == null)
        {
            MyLog.i(TAG, "KDC-ERROR getCryptoReqInfo mediaProxy is null, return null");
            return null;
        }

        // The proxy takes the request bundle built from the crypto info and answers with a bundle
        // holding the request text.
        Bundle bundle = mediaProxy.getCryptoInfo(cryptoInfo.toBaseBundle());
        if (bundle == null)
        {
            return null;
        }

        // A missing key yields null rather than an exception.
        cryptoReqInfo = bundle.getString("Crypto_Info_Key_Req_Mag", null);
        MyLog.i(TAG, "KDC getCryptoReqInfo cryptoReqInfo : " + Utils.toSafeText(cryptoReqInfo));
        return cryptoReqInfo;
    }

    /**
     * 是否需要加密呼叫,当前群或者个呼通话是否需要加密
     * @param groupId 群号
     * @return 是否
     */
    public boolean isNeedEncryptCall(String groupId)
    {
        // Checks run in order: non-empty group, cache present, local encrypt switch on, then the
        // group checks in isSupportKdcEncrypt.
        if (TextUtils.isEmpty(groupId))
        {
            MyLog.i(TAG, "KDC-ERROR isEncryptAvailable() groupId=null, return");
            return false;
        }

        KdcEncryptCacheController encCache = getCacheController();

        if (encCache == null)
        {
            MyLog.i(TAG, "KDC-ERROR initEncryptState, encCache is null");
            return false;
        }
        // 判断本地配置
        else if (!encCache.isEncryptSwitch())
        {
            MyLog.i(TAG, "KDC-ERROR the encryptSwitch is closed, return");
            return false;
        }

        return isSupportKdcEncrypt(groupId);
    }

    /**
     * get lastcallid
     * @return lastCallId
     */
    private String getLastCallId()
    {
        return lastCallId;
    }

    /**
     * set last call id
     * @param mLastCallId lastCallId
     */
    public void setLastCallId(String mLastCallId)
    {
        lastCallId = mLastCallId;
    }

    /**
     * on option failure
     * @param callId call id
     */
    public void onOptionFalure(String callId)
    {
        // For example, with repeatNum at 59 and a matching callId, the report is rescheduled and
        // the count becomes 60. The next failure then fails moreThanMaxRepeats and is dropped.
        if (shouldRepeatOption(callId))
        {
            MyLog.i(TAG, "onOptionFalure the option need repeat upload");

            // The state is read now, not when the delayed message is delivered.
            int kdcEncryptStatus = this.isKdcAvailable() ? 1 : 0;

            sendEncryptStateMessage(kdcEncryptStatus, ONE_MINUTE_MS);

            synchronized (this)
            {
                repeatNum++;
            }
        }
        else
        {
            MyLog.i(TAG, "onOptionFalure the option needn't repeat upload, return");
        }
    }

    /**
     * on option timeout and need to repeat upload
     * @param callId call id
     */
    public void onOptionTimeout(String callId)
    {
        // Same retry path as onOptionFalure, sharing the same counter and cap.
        if (shouldRepeatOption(callId))
        {
            MyLog.i(TAG, "onOptionTimeout the option need repeat upload");

            int kdcEncryptStatus = this.isKdcAvailable() ? 1 : 0;

            sendEncryptStateMessage(kdcEncryptStatus, ONE_MINUTE_MS);

            synchronized (this)
            {
                repeatNum++;
            }
        }
        else
        {
            MyLog.i(TAG, "onOptionFalure the option needn't repeat upload, return");
        }
    }

    /**
     * on option success
     * @param callId call id
     */
    public void onOptionSuccess(String callId)
    {
        // 检测一下，是否为该次重传
        boolean isReTry = this.checkEncryptOption(callId);

        // A success for an older or unknown call id leaves the counter unchanged.
        if (isReTry)
        {
            this.clearRepeatNum();
        }
    }

    /**
     * 延迟发送加密状态上报消息
     * @param encryptState 状态
     * @param delayTimeMs 延迟
     */
    private void sendEncryptStateMessage(int encryptState, long delayTimeMs)
    {
        // get poc handler
        Handler handler = getPocHandler();

        if (handler != null)
        {
            // Removing pending 47 messages leaves only the newest report queued, so a later report
            // replaces a delayed retry.
            handler.removeMessages(47);
            // arg1 carries the state (1 available, 0 not); arg2 is always 0.
            Message message = handler.obtainMessage(47, encryptState, 0, null);
            handler.sendMessageDelayed(message, delayTimeMs);
        }
        else
        {
            MyLog.i(TAG, "mPocHandlerWeakReference is null, return;");
        }
    }

    /**
     * call id 有效性检测
     * @param callId 通话id
     * @return 是否需要重传
     */
    private boolean shouldRepeatOption(String callId)
    {
        // Both the id match and the cap must pass.
        return checkEncryptOption(callId) && !moreThanMaxRepeats();
    }

    private boolean checkEncryptOption(String callId)
    {
        if (TextUtils.isEmpty(callId))
        {
            return false;
        }
        MyLog.i(TAG, "checkEncryptOption callId=" + Utils.toSafeText(callId) + ", lastCallId=" + Utils.toSafeText(
                getLastCallId()));

        // TextUtils.equals is null-safe, so a null lastCallId never matches a non-empty callId.
        return TextUtils.equals(getLastCallId(), callId);
    }

    private boolean moreThanMaxRepeats()
    {
        MyLog.i(TAG, "moreThanMaxRepeats mCurRepeatNum=" + repeatNum);
        // >= rather than > stops retries at exactly 60.
        return repeatNum >= MAX_REPEAT_NUM;
    }

    /**
     * 清除重传的次数
     */
    public void clearRepeatNum()
    {
        this.repeatNum = 0;
        MyLog.i(TAG, "KDC clear repeat num=0");
    }

    /**
     * 是否支持KDC加密
     *
     * @param groupId 群组号
     * @return 群组是否支持KDC加密
     */
    public boolean isSupportKdcEncrypt(String groupId)
    {

        KdcEncryptCacheController encCache = getCacheController();

        if (encCache == null)
        {
            MyLog.i(TAG, "KDC-ERROR isSupportKdcEncrypt, encCache is null");
            return false;
        }
        // KDC加密是否可用
        else if (encCache.isEncryptAvailable() != 1)
        {
            MyLog.i(TAG, "KDC-ERROR kdcEncrypt is not available, return");
            return false;
        }
        // KDC加密是否支持群能力
        else if (!encCache.hasGrpEncryptCapability())
        {
            MyLog.i(TAG, "KDC-ERROR kdcEncrypt don't have group capability, return");
            return false;
        }
        // KDC加密是否支持该群
        else if (!encCache.isEncryptGroup(groupId))
        {
            MyLog.i(TAG, "KDC-ERROR the group is not encrypt group, return");
            return false;
        }
        // True only after all three cache checks pass for this group.
        return true;
    }

    /**
     * 是否能够支持加密
     *
     * @return KDC加密是否可用.
     */
    public boolean isKdcAvailable()
    {
        KdcEncryptCacheController encCache = getCacheController();
        if (encCache == null)
        {
            MyLog.i(TAG, "KDC-ERROR initEncryptState, encCache is null");
            return false;
        }

        // kdc加密是否可用
        return encCache.isEncryptAvailable() == 1;
    }

    // 设置密钥信息
    public boolean setKdcKey(String tun, String key)
    {
        // Rejects an empty group id, an empty key or a missing media proxy with false before
        // building the crypto info.
        if (TextUtils.isEmpty(tun))
        {
            MyLog.i(TAG, "KDC-ERROR setKdcKey mGroupTun is null, return");
            return false;
        }

        if (TextUtils.isEmpty(key))
        {
            MyLog.i(TAG, "KDC-ERROR setKdcKey key is null, return");
            return false;
        }

        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();
        if (mediaProxy == null)
        {
            MyLog.i(TAG, "KDC-ERROR IEncryptMediaProxy is null, return");

            return false;
        }

        // create KdcCryptoInfo
        KdcCryptoInfo kdcCryptoInfo = CryptoInfoFactory.createKdcCryptoInfo(tun);

        kdcCryptoInfo.setCryptoInfo(key);

        // set kdc key to media
        return mediaProxy.setCryptoInfo(kdcCryptoInfo.toCryptoInfoBundle());
    }

    /**
     * 设置错误码
     *
     * @param groupId   群组号
     * @param errorCode 错误码
     * @return 设置结果
     */
    public boolean setErrKey(String groupId, String errorCode)
    {
        if (TextUtils.isEmpty(groupId))
        {
            MyLog.i(TAG, "KDC-ERROR setErrKey groupId is null, return");
            return false;
        }

        if (TextUtils.isEmpty(errorCode))
        {
            MyLog.i(TAG, "KD-ERROR setErrKey code is null, return");
            return false;
        }

        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();

        if (mediaProxy == null)
        {
            MyLog.i(TAG, "KDC-ERROR setErrKey mediaProxy is null, return");
            return false;
        }

        KdcCryptoInfo kdcCryptoInfo = CryptoInfoFactory.createKdcCryptoInfo(groupId);

        // Unlike setKdcKey, this path guards against the factory returning null.
        if (kdcCryptoInfo == null)
        {
            return false;
        }

        kdcCryptoInfo.setErrorCode(errorCode);

        // The error code goes through toErrorBundle instead of the key bundle, to the same
        // setCryptoInfo call.
        return mediaProxy.setCryptoInfo(kdcCryptoInfo.toErrorBundle());
    }

    /**
     * 上传
     * @param delayTimeMs 发送延迟时间
     */
    public void uploadEncryptState(long delayTimeMs)
    {
        boolean isKdcEncryptAvailable = this.isKdcAvailable();

        // kdc加密是否可用
        int kdcEncryptStatus = isKdcEncryptAvailable ? 1 : 0;

        // Goes through sendEncryptStateMessage, so it also replaces any pending report, including
        // a retry.
        this.sendEncryptStateMessage(kdcEncryptStatus, delayTimeMs);

    }

    /**
     * 初始化加密状态
     */
    public void initEncryptState()
    {
        KdcEncryptCacheController encCache = getCacheController();
        if (encCache == null)
        {
            MyLog.i(TAG, "KDC-ERROR initEncryptState, encCache is null");
            return;
        }

        // Does nothing but log when the cache was never created.
        encCache.initEncryptCache();
    }

    private PocService getPocService()
    {
        // Also tolerates a null reference field, not only a collected service.
        return pocServiceRef == null ? null : pocServiceRef.get();
    }

    private Handler getPocHandler()
    {
        PocService pocServer = getPocService();
        return pocServer == null ? null : pocServer.getHandler();
    }

    private void reConstructGpEsReferMessage()
    {

        String curGroupId = getCurGroupId();
        // The request is computed before the service check, so getKdcCryptoRequest may already
        // have cleared the session.
        String kdcCryptoRequest = getKdcCryptoRequest(curGroupId);

        PocService pocService = getPocService();
        if (pocService == null)
        {
            MyLog.i(TIMETAG, "KDC-ERROR poc Service is null, return;");
            return;
        }

        boolean isPocCalling = pocService.isCalling();

        // 不处于呼叫状态，清除密钥会话
        if (!isPocCalling)
        {
            // Not calling means the session is cleared, whether or not a request was obtained.
            clearKdcCryptoSession();
        }

        MyLog.i(TIMETAG,
                "KDC reConstructGpEsReferMessage, isPocCalling = " + isPocCalling + ", curGroupId=" + Utils
                        .toSafeText(curGroupId) + ", kdcCryptoRequest=" + Utils.toSafeText(kdcCryptoRequest));

        Handler handler = getPocHandler();
        if (handler != null)
        {
            // Drops any queued 48 so only the newest group and request are delivered.
            handler.removeMessages(48);

            // 重建携带KDC密钥requst
            Message msg = Message.obtain(handler, 48);

            Bundle bundle = new Bundle();

            bundle.putString(PARAMS_CUR_GROUP, curGroupId);
            bundle.putString(PARAMS_CRYPTO_REQUEST, kdcCryptoRequest);

            // The bundle is passed as msg.obj; the handler reads it back using the PARAMS_ keys.
            msg.obj = bundle;

            msg.sendToTarget();
        }

    }

    /**
     *
     * @param mapGroupInfo mapGroupInfo
     * @return 是否为KDC来电
     */
    public boolean judgeIsKdcIncomingCall(MapGroupInfo mapGroupInfo)
    {
        if (mapGroupInfo == null)
        {
            return false;
        }

        String kdcKeyInfo = mapGroupInfo.getKdcKeyInfo();

        MyLog.i(TAG, "judgeIsKdcIncomingCall  isKdcEncryptCall =" + mapGroupInfo.isKdcEncryptCall() + ", kdcKeyInfo="
                + Utils.toSafeText(kdcKeyInfo));

        // 先看是否为KDC加密
        // 再看是否带密钥
        return mapGroupInfo.isKdcEncryptCall() && !TextUtils.isEmpty(kdcKeyInfo);
    }

    /**
     *
     * @param callInfo callInfo
     * @return KDC来电
     */
    public boolean judgeIsKdcIncomingCall(CallInfo callInfo)
    {
        if (callInfo == null)
        {
            return false;
        }

        String kdcKeyInfo = callInfo.getKdcEncryptKey();

        MyLog.i(TAG, "judgeIsKdcIncomingCall  isKdcEncryptCall =" + callInfo.getKdcEncryptCallMode()
                + ", kdcKeyInfo=" + Utils.toSafeText(kdcKeyInfo));

        // 先看是否为KDC加密
        // 再看是否带密钥
        return (callInfo.getKdcEncryptCallMode() == 1)
                && !TextUtils.isEmpty(callInfo.getKdcEncryptKey());
    }

    /**
     * update session and key by call info
     * @param sessionIdInfo sessionIdInfo
     * @param callInfo callInfo
     */
    public void updateSessionAboutKdc(SessionIdInfo sessionIdInfo, CallInfo callInfo)
    {
        if (sessionIdInfo == null || callInfo == null)
        {
            MyLog.i(TAG, "setKeyAndUpdateSessionId sessionIdInfo or callInfo is null, return;");
            return;
        }

        // 设置kdc加密呼叫模式
        sessionIdInfo.setKdcEncryptCall(callInfo.getKdcEncryptCallMode());

        //设置密钥
        sessionIdInfo.setKdcKeyInfo(callInfo.getKdcEncryptKey());
    }

    /**
     * 通过组信息更新会话
     * @param sessionIdInfo 会话信息
     * @param mapGroupInfo 组信息
     */
    public void updateSessionAboutKdc(SessionIdInfo sessionIdInfo, MapGroupInfo mapGroupInfo)
    {
        if (sessionIdInfo == null || mapGroupInfo == null)
        {
            MyLog.i(TAG, "setKeyAndUpdateSessionId sessionIdInfo or mapGroupInfo is null, return;");
            return;
        }

        // 设置kdc加密呼叫模式
        sessionIdInfo.setKdcEncryptCall(mapGroupInfo.getKdcEncryptStatus());

        // 设置密钥信息
        sessionIdInfo.setKdcKeyInfo(mapGroupInfo.getKdcKeyInfo());
    }

    /**
     * 清除KDC密钥会话
     */
    public void clearKdcCryptoSession()
    {
        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();
        if (mediaProxy != null)
        {
            // Called by getKdcCryptoRequest and reConstructGpEsReferMessage whenever no call is
            // active.
            mediaProxy.clearPltCryptoSession();
        }
        else
        {
            MyLog.i(TAG, "clearKdcCryptoSession mediaProxy is null, do nothing");
        }
    }


    /**
     * 设置KDC加密开关
     * @param encryptSwitch 开关
     */
    public void setKdcEncryptSwitch(boolean encryptSwitch)
    {
        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();

        if (mediaProxy != null)
        {
            // Always passes encrypt mode 1 to the media proxy.
            mediaProxy.setEncryptSwitch(encryptSwitch, 1);
            MyLog.i(TAG, "KDC encryptSwitch-->" + encryptSwitch);
        }
        else
        {
            MyLog.i(TAG, "KDC-ERROR setKdcEncryptSwitch mediaProxy is null, do nothing");
        }
    }

    /**
     * 解析KDC密钥
     * @param key KDC原始密钥
     * @return 解析后的KDC密钥
     */
    public String decodeKdcKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        // 计算kdc key
        String keyInfo = null;
        // Base64 first, then each decoded byte becomes two hex digits, e.g. bytes 0x12, 0xAB give
        // "12ab".
        byte[] decode = Base64.decode(key);
        if (decode != null)
        {
            // An empty decoded array makes HexToAsciiString return null, as does a null decode
            // result.
            keyInfo = AsciiToByteUtil.HexToAsciiString(decode);
        }
        return keyInfo;
    }

    /**
     * 设置舒适音开关
     * @param comfortSwitch 舒适音开关
     */
    public void setAudioComfortSwitch(boolean comfortSwitch)
    {
        IEncryptMediaProxy mediaProxy = mediaProxyRef.get();
        if (mediaProxy != null)
        {
            mediaProxy.setAudioComfortSwitch(comfortSwitch);
        }
        else
        {
            MyLog.i(TAG, "setAudioComfortSwitch mediaProxy is null, do nothing");
        }
    }

    /**
     * Timer task for the periodic refresh; it holds the controller weakly, so a scheduled timer
     * does not keep the controller reachable.
     */
    static class RefreshTask extends TimerTask
    {
        private final WeakReference<EncryptController> controllerRef;

        RefreshTask(EncryptController controller)
        {

            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * Runs on the Timer thread. It updates the cache before rebuilding message 48, so the
         * rebuilt message reflects the refreshed state.
         */
        @Override
        public void run()
        {
            EncryptController controller = controllerRef.get();
            if (controller == null)
            {
                MyLog.i(TIMETAG, "run, ERR, controller is null");
                return;
            }

            MyLog.i(TIMETAG, "TASK refresh encrypt info");
            KdcEncryptCacheController encCache = controller.getCacheController();
            if (encCache != null)
            {
                encCache.updateEncryptCache();
            }
            // 重新发送REFER启业务
            controller.reConstructGpEsReferMessage();
        }
    }

    /**
     * 加密缓存变化监听器
     */
    static class CacheChangeListener implements IKdcEncryptCacheChangeListener {

        /**
         * Weak, matching RefreshTask; events after the controller is collected are dropped.
         */
        private WeakReference<EncryptController> controllerRef;

        CacheChangeListener(EncryptController controller)
        {
            controllerRef = new WeakReference<>(controller);
        }

        /**
         * Reports with no delay, replacing any pending state report, including a delayed retry.
         */
        @Override
        public void onEncryptStateChange(int state)
        {
            MyLog.i(TIMETAG, "KDC onKdcEncryptStateChange state=" + state);
            EncryptController controller = controllerRef.get();

            if (controller != null)
            {
                controller.sendEncryptStateMessage(state, 0);
            }
        }

        /**
         * A changed request key makes the controller rebuild message 48 right away instead of
         * waiting for the next timer run.
         */
        @Override
        public void onReqKeyChange()
        {
            EncryptController controller = controllerRef.get();
            if (controller != null)
            {
                controller.reConstructGpEsReferMessage();
            }
            else
            {
                MyLog.i(TIMETAG, "KDC-ERROR controller is null, return;");
            }
        }
    }
}
