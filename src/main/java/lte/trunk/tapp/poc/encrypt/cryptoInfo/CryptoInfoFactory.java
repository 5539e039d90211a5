/*
 * Hands out one shared KdcCryptoInfo per group/tun: a request for the cached group reuses and
 * resets that instance, while another group, or an instance the collector has cleared, gets a
 * fresh one in hard work mode with the POC session type.
 */
package lte.trunk.tapp.poc.encrypt.cryptoInfo;

import android.text.TextUtils;

import java.lang.ref.SoftReference;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 用来提供KdcCryptoInfo实例
 *
 */
public class CryptoInfoFactory {

    private static final String TAG = "";

    /**
     * KdcCryptoInfo的软引用缓存
     */
    private static SoftReference<KdcCryptoInfo> cachedInfo;

    /**
     * 获取加密管理的类
     * @param groupTun 加密数据的基本标识（group/tun）
     * @return KdcCryptoInfo(硬/软调配置), 工作模式,会话类型
     */
    public static KdcCryptoInfo createKdcCryptoInfo(String groupTun) {
        if (TextUtils.isEmpty(groupTun)) {
            MyLog.i(TAG,  "mGroupTun is null, return;");
            return null;
        }
        KdcCryptoInfo info;
        synchronized (CryptoInfoFactory.class) {
            if (cachedInfo != null && cachedInfo.get() != null
                    && groupTun.equals(cachedInfo.get().getGroupTun())) {
                info = cachedInfo.get();
                info.clearCryptoInfo();
            } else {
                cachedInfo = new SoftReference<>(new KdcCryptoInfo(
                        BaseCryptoInfo.WOKE_MODE_HARD, BaseCryptoInfo.SESSION_TYPE_POC));
                info = cachedInfo.get();
            }
        }

        // The fresh instance is reachable only through the soft reference until read back, so info
        // can be null and is then returned as null.
        if (info != null) {
            info.setGroupTun(groupTun);
        }
        return info;
    }
}
