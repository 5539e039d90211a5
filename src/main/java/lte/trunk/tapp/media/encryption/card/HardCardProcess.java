/*
 * Connects the generic crypto core process to the platform hardware-card encryption path. Each
 * instance takes a process-wide local session id when it is built. The platform-backed
 * PltCryptoSession is made later, by setEncryptMode, and only on devices that have the KDC
 * encryption feature. setKey, setErrKey and getCallKeyReq each fetch that inherited session and
 * forward to it. Until setEncryptMode has created the session, they fail with -1000 or null.
 */
package lte.trunk.tapp.media.encryption.card;

import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.media.encryption.core.CryptoCoreProcess;
import lte.trunk.tapp.media.encryption.core.ICryptoSession;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.platform.appdal.DalDevice;

/**
 * 业务的硬加密模块
 */

public class HardCardProcess extends CryptoCoreProcess implements ICardCryptoInterface {
    /**
     * Replaced in the constructor by a mode-specific tag, so logs from instances with different
     * modes can be told apart.
     */
    private String tag = "HardCardProcess";

    /**
     * Only setEncryptMode writes and logs this field. The session is built from the mode argument
     * passed there, not from this field.
     */
    private int mEncryptMode = -1;  // 加密状态
    private int mSessionId = -1;   // 当前会话id

    /**
     * Shared by every instance: the first HardCardProcess gets id 1, the next gets 2, and so on.
     */
    private static int sSessionId = 0;  //会话ID静态变量
    private static final Object SESSION_ID_LOCK = new Object();

    public HardCardProcess(int encryptMode) {
        super(encryptMode, 1);
        tag = "HardProc_ME" + encryptMode;
        // The id is fixed here and is later handed to PltCryptoSession when setEncryptMode builds
        // it.
        mSessionId = createSessionId();

        MediaLog.i(tag, "create HardCardProcess");
    }

    /**
     * 设置密钥
     *
     * @param keyInfo 必选，密钥信息
     * @return 平台返回值，失败返回-1000
     */
    @Override
    public int setKey(Bundle keyInfo) {
        MediaLog.i(tag, "setKey");
        ICryptoSession tmpSession = getCardSession();

        // Null means setEncryptMode has not yet created the session, for example on a device
        // without the KDC feature.
        if (tmpSession == null) {
            MediaLog.e(tag, "setKey, ERR, session is null");
            return -1000;
        }

        return ((PltCryptoSession) tmpSession).setKey(keyInfo);
    }

    /**
     * 设置错误密钥
     *
     * @param errInfo 必选，错误密钥
     * @return 平台返回值，失败返回-1000
     */
    @Override
    public int setErrKey(String errInfo) {
        MediaLog.i(tag, "setErrKey");
        // This check comes before the session lookup, so empty input fails with -1000 even when a
        // session exists.
        if (TextUtils.isEmpty(errInfo)) {
            MediaLog.i(tag, "setErrKey, failed, errKey is empty");

            return -1000;
        }

        ICryptoSession tmpSession = getCardSession();
        if (tmpSession == null) {
            MediaLog.e(tag, "setErrKey, ERR, session is null");
            return -1000;
        }

        return ((PltCryptoSession) tmpSession).setErrKey(errInfo);
    }

    /**
     * 获取加密会话密钥请求
     *
     * @param reqInfo 必选，密钥请求信息
     * @return 密钥请求结果，失败返回null
     */
    @Override
    public Bundle getCallKeyReq(Bundle reqInfo) {
        MediaLog.i(tag, "getCallKeyReq");
        if (reqInfo == null) {
            MediaLog.i(tag, "getCallKeyReq, reqInfo is null");
            return null;
        }

        // The key must be present. Its string value is passed on, and a null or empty value makes
        // the adapter return null as well.
        if (!reqInfo.containsKey("Crypto_Info_tun")) {
            MediaLog.i(tag, "getCallKeyReq, reqInfo has no CRYPTO_INFO_TUN");
            return null;
        }

        ICryptoSession tmpSession = getCardSession();
        if (tmpSession == null) {
            MediaLog.e(tag, "getCallKeyReq, ERR, session is null");
            return null;
        }

        Bundle keyInfo = ((PltCryptoSession) tmpSession).getCallKeyReq(
            reqInfo.getString("Crypto_Info_tun"));

        return keyInfo;
    }


    /**
     * 设置硬加密模块加密模式，主要用于在创建时先不去创建硬加密
     * 而在后期判断是否满足创建条件再去创建
     *
     * @param encryptMode, 加密模式VIDEO 或者AUDIO
     */
    @Override
    public void setEncryptMode(int encryptMode) {
        synchronized (this) {
            MediaLog.i(tag,
                "setEncryptMode, encryptMode:" + mEncryptMode
                    + "->" + encryptMode);
            mEncryptMode = encryptMode;
        }

        // Without this feature flag no platform session is created here, and every key call keeps
        // failing.
        if (!DalDevice.getInstance().hasFeature("tapp.platform.support.kdcEncrypt")) {
            MediaLog.i(tag, " FEATURE_NOT_SUPPORT_KDC_ENCRPT ");
            return;
        }

        ICryptoSession cryptoSession = getCryptoSession();
        if (cryptoSession == null) {
            // Double-checked creation. The second lookup under the lock stops two racing callers
            // from each building a platform session for the same local id.
            synchronized (mProtectPlatformLock) {
                cryptoSession = getCryptoSession();
                if (cryptoSession == null) {
                    cryptoSession = new PltCryptoSession(encryptMode, mSessionId,
                        mCryptoCallback);
                    setCryptoSession(cryptoSession);
                }

            }
            MediaLog.i(tag, "getCardSession, create new PltCryptoSession, mEncryptMode:" +
                mEncryptMode);
        }
    }


    /**
     * 获取硬加密对象
     *
     * @return Card加密对象
     */
    private PltCryptoSession getCardSession() {
        synchronized (this) {
            // This casts the inherited session. setEncryptMode stores a PltCryptoSession, so the
            // cast holds for sessions made by this class.
            return (PltCryptoSession) mCryptoSession;
        }
    }


    /**
     * 创建本地的会话ID，而非pltform内部会话ID
     *
     * @return 返回本地会话ID
     */
    private static int createSessionId() {
        synchronized (SESSION_ID_LOCK) {
            // The increment runs under a class-wide lock so concurrent constructors never share an
            // id. Past Integer.MAX_VALUE the int would wrap to a negative value.
            return ++sSessionId;
        }
    }

}
