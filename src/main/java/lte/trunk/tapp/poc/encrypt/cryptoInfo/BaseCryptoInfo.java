package lte.trunk.tapp.poc.encrypt.cryptoInfo;

import android.os.Bundle;

/**
 * 加密信息数据基类
 *
 */

public class BaseCryptoInfo {

    /**
     * These strings define the keys of the Bundles built below. Any reader of those Bundles must
     * use the same strings.
     */
    public static final String CRYPTO_INFO_KEY = "Crypto_Info_Key_Req_Mag";
    protected static final String WOKE_MODE_KEY = "Crypto_Work_Mode";
    protected static final String SESSION_TYPE_KEY = "Crypto_Session_Type";
    public static final String GROUP_TUN_KEY = "Crypto_Info_tun";

    /**
     * Work mode: 硬调度
     */
    public static final int WOKE_MODE_HARD = 1;
    /**
     * Work mode: 软调度
     */
    public static final int WOKE_MODE_SOFT = 2;

    /**
     * session type: 其他
     */
    public static final int SESSION_TYPE_NONE = -1;
    /**
     * session type: DMO
     */
    public static final int SESSION_TYPE_DMO = 0;
    /**
     * session type: PTP
     */
    public static final int SESSION_TYPE_PTP = 1;
    /**
     * session type: PTT
     */
    public static final int SESSION_TYPE_PTT = 2;
    /**
     * session type: VOIP
     */
    public static final int SESSION_TYPE_VOIP = 3;
    /**
     * session type: POC
     */
    public static final int SESSION_TYPE_POC = 4;

    /**
     * work mode: 硬调度/软调度
     *
     * @see #WOKE_MODE_HARD
     * @see #WOKE_MODE_SOFT
     */
    protected int mEncryptWorkMode;
    /**
     * session type
     *
     * @see #SESSION_TYPE_PTP
     * @see #SESSION_TYPE_PTT
     */
    protected int mSessionType;

    /**
     * group或tun
     */
    protected String mGroupTun;

    /**
     * 密钥请求信息
     */
    protected String mCryptoInfo;


    /**
     * 加密管理的构造方式
     *
     * @param mode            工作模式{@code 1/2:硬调度/软调度}
     * @param sessionType     会话类型
     */
    public BaseCryptoInfo(int mode, int sessionType) {
        // Any int is accepted for mode and sessionType. Group/tun and crypto info start as null.
        mEncryptWorkMode = mode;
        mSessionType = sessionType;
    }

    /**
     * 获取工作模式 软/硬调度
     *
     * @return 工作模式
     * @see #WOKE_MODE_HARD
     * @see #WOKE_MODE_SOFT
     */
    public int getWorkMode() {
        return mEncryptWorkMode;
    }

    /**
     * 设置工作模式 1为硬调度, 2为软调度
     *
     * @param mWorkMode 工作模式
     */
    public void setWorkMode(int mWorkMode) {
        this.mEncryptWorkMode = mWorkMode;
    }

    /**
     * 获得当前会话类型
     *
     * @return 会话类型
     */
    public int getSessionType() {
        return mSessionType;
    }

    /**
     * 设置会话类型
     *
     * @param mSessionType 会话类型
     */
    public void setSessionType(int mSessionType) {
        this.mSessionType = mSessionType;
    }

    /**
     * 获取CryptoInfo
     *
     * @return 密钥请求信息
     */
    public String getCryptoInfo() {
        return mCryptoInfo;
    }

    /**
     * 设置CryptoInfo
     *
     * @param mCryptoInfo 密钥请求信息
     */
    public void setCryptoInfo(String mCryptoInfo) {
        this.mCryptoInfo = mCryptoInfo;
    }


    /**
     * 获取Group或Tun
     *
     * @return group或tun
     */
    public String getGroupTun() {
        return mGroupTun;
    }

    /**
     * 设置Group或Tun
     *
     * @param mGroupTun group或tun
     */
    public void setGroupTun(String mGroupTun) {
        this.mGroupTun = mGroupTun;
    }


    /**
     * 获取基础信息Bundle
     *
     * @return 包含工作模式、会话类型和group/tun的Bundle
     */
    public Bundle toBaseBundle() {
        Bundle mBundle = new Bundle();
        // Group/tun is written even when null, so the key is always present.
        mBundle.putInt(WOKE_MODE_KEY, getWorkMode());  // 加密工作模式
        mBundle.putInt(SESSION_TYPE_KEY, getSessionType());  // 加密session模式
        mBundle.putString(GROUP_TUN_KEY, getGroupTun());  // 加密信息group/tun
        return mBundle;
    }

    /**
     * 获取带密钥请求信息的Bundle
     *
     * @return 包含密钥请求信息的Bundle
     */
    public Bundle toCryptoInfoBundle() {
        // This is the base Bundle plus CRYPTO_INFO_KEY, giving four entries in total.
        Bundle mBundle = toBaseBundle();
        mBundle.putString(CRYPTO_INFO_KEY, getCryptoInfo()); // 密钥请求信息
        return mBundle;
    }

    /**
     * The base class returns an empty Bundle. KdcCryptoInfo returns the base fields plus its error
     * code.
     */
    public Bundle toErrorBundle() {
        return new Bundle();
    }

    /**
     * This does nothing here. Subclasses reset their own per-request fields.
     */
    public void clearCryptoInfo() {
    }
}
