/*
 * Guards every call to one platform IEncryptSession, which is obtained from EncryptServiceManager
 * when the adapter is built. Each method checks its arguments and that the session exists, then
 * makes the remote call. It catches RemoteException and other exceptions and reports failure as
 * -1000 or null. If creating the session failed, the adapter still exists but every request fails.
 * releaseSession still asks the manager to destroy the session by mode and id. Successful encrypt
 * and decrypt pushes are counted and logged at release.
 */
package lte.trunk.tapp.media.encryption.card.adapter;

import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ICallBackEnDeCode;
import lte.trunk.terminal.encryptservice.IEncryptSession;
import lte.trunk.terminal.encryptservice.KeyReqInfo;

/**
 * 平台Session接口
 */

public class PltSessionAdapter {
    private String tag = "PltSessionAdapter";
    /**
     * Stays null when creation throws or returns null.
     */
    private IEncryptSession mPltSession = null;  // 平台的会话实例

    /**
     * Counts only pushes that the platform answered with a non-negative result.
     */
    private long mEncryptCounter = 0;  //  PUSH_ENCRYPT_DATA
    // 推给平台加密成功计数
    private long mDecryptCounter = 0;  //  PUSH_DECRYPT_DATA
    // 推给平台解密成功计数

    public PltSessionAdapter(int encryptMode, int sessionId, ICallBackEnDeCode pltCallback) {
        tag = "PltAdapter_MD" + encryptMode;
        MediaLog.i(tag, "create PltSessionAdapter");

        try {
            // The platform callback passed here receives the processed data for this session.
            mPltSession = EncryptServiceManager.getInstance().createSession(
                encryptMode, sessionId, pltCallback);
        } catch (Exception e) {
            MediaLog.e(tag, "PltSessionAdapter, Exception:" + e.getMessage());
        }

        if (mPltSession == null) {
            MediaLog.i(tag, "createSession, ERR, createSession failed");
        }

    }

    /**
     * 释放加密/解密/加解密会话
     */
    public void releaseSession(int encryptMode, int sessionId) {
        try {
            // Destroys through the manager, by mode and id, so it runs even when mPltSession is
            // null.
            EncryptServiceManager.getInstance().destorySession(encryptMode, sessionId);
        } catch (Exception e) {
            MediaLog.e(tag, "releaseSession, Exception:" + e.getMessage());
        }

        MediaLog.i(tag, "releaseSession, Decrypt/Encrypt Count:" +
            getDecryptCounter() + "/" + getEncryptCounter());
    }

    public KeyReqInfo getCallKeyReq(String tun) {
        // An empty tun is rejected before the platform is touched.
        if (TextUtils.isEmpty(tun)) {
            MediaLog.e(tag, "getCallKeyReq, tun is null");
            return null;
        }
        if (mPltSession == null) {
            MediaLog.i(tag, "getCallKeyReq, ERR, mPltSession is null");
            return null;
        }

        KeyReqInfo keyReqInfo;

        try {
            keyReqInfo = mPltSession.getCallKeyReq(tun);
        } catch (RemoteException e) {
            MediaLog.e(tag, "getCallKeyReq, RemoteException");
            return null;
        } catch (Exception e) {
            MediaLog.e(tag, "getCallKeyReq, Exception:" + e);
            return null;
        }

        if (keyReqInfo == null) {
            MediaLog.e(tag, "getCallKeyReq, keyReqInfo is null");
            return null;
        }

        int result = keyReqInfo.result;

        // A non-zero result is logged, but the info is still returned so the caller sees the
        // platform's code.
        if (0 != result) {
            MediaLog.e(tag, "getCallKeyReq, getCallKeyReq failed, result:" + result);
        }

        return keyReqInfo;
    }


    public int setKey(String keyTun, String keyRspMsg) {
        int ret = -1000;
        // Both the tun and the response message are required. A null or empty value returns -1000
        // without a remote call.
        if (TextUtils.isEmpty(keyTun) || TextUtils.isEmpty(keyRspMsg)) {
            MediaLog.e(tag, "setKey, illegal para");

            return ret;
        }

        if (mPltSession == null) {
            MediaLog.i(tag, "setKey, ERR, mPltSession is null");
            return ret;
        }

        try {
            ret = mPltSession.setKey(keyTun, keyRspMsg);
        } catch (RemoteException e) {
            // ret is still -1000 here, because the remote call did not return.
            MediaLog.e(tag, "setKey, RemoteException, result:" + ret);

            return ret;
        } catch (Exception e) {
            MediaLog.e(tag, "setKey, Exception:" + e);

            return ret;
        }

        if (0 != ret) {
            MediaLog.e(tag, "setKey, setKey failed, result:" + ret);
        }

        return ret;
    }

    public int setErrKey(String err) {
        int ret = -1000;
        if (TextUtils.isEmpty(err)) {
            MediaLog.e(tag, "setErrKey, state is null");

            return ret;
        }

        if (mPltSession == null) {
            MediaLog.i(tag, "setErrKey, ERR, mPltSession is null");
            return ret;
        }

        try {
            // On an exception ret stays -1000, so the failure log below also fires.
            ret = mPltSession.setErrKey(err);
        } catch (RemoteException e) {
            MediaLog.e(tag, "setErrKey, RemoteException");
        } catch (Exception e) {
            MediaLog.e(tag, "setErrKey, Exception:" + e);
        }

        if (0 != ret) {
            MediaLog.e(tag, "setErrKey, setErrKey failed, result:" + ret);
        }

        return ret;
    }

    public int EncodeReq(byte[] data, int len) {
        if (null == data || len <= 0) {
            MediaLog.e(tag, "EncodeReq, illegal paras");
            return -1000;
        }

        if (null == mPltSession) {
            MediaLog.e(tag, "EncodeReq, mPltSession is null");

            return -1000;
        }

        int result = -1000;

        try {
            // A non-negative result counts as accepted; the encrypted output arrives later through
            // the callback.
            result = mPltSession.EncodeReq(data, len);

            if (result >= 0) {
                // 只有成功了才计数
                MediaLog.ddExtra(tag, "[Media][PUSH_ENCRYPT_DATA], result:" + result);
                increaseEncryptCounter();
            }
        } catch (RemoteException e) {
            MediaLog.e(tag, "EncodeReq, RemoteException");
        } catch (Exception e) {
            MediaLog.e(tag, "EncodeReq, Exception:" + e);
        }

        return result;
    }

    public int DecodeReq(byte[] data, int len) {
        if (data == null || len <= 0) {
            MediaLog.e(tag, "DecodeReq, illegal paras");
            return -1000;
        }

        if (mPltSession == null) {
            MediaLog.e(tag, "DecodeReq, mPltSession is null");
            return -1000;
        }

        int result = -1000;

        try {
            // Same rule as EncodeReq: only a non-negative result is counted.
            result = mPltSession.DecodeReq(data, len);

            if (result >= 0) {
                MediaLog.ddExtra(tag, "[Media][PUSH_DECRYPT_DATA], result" + result);
                increaseDecryptConter();
            }
        } catch (RemoteException e) {
            MediaLog.e(tag, "DecodeReq, RemoteException");
        } catch (Exception e) {
            MediaLog.e(tag, "DecodeReq, Exception:" + e);
        }

        return result;

    }

    // 以下为线程安全的获取和更新计数
    private void increaseDecryptConter() {
        // The counters are guarded by this object's monitor, separate from the static lock that
        // callers hold.
        synchronized (this) {
            ++mDecryptCounter;
        }
    }

    private long getDecryptCounter() {
        synchronized (this) {
            return mDecryptCounter;
        }
    }

    private void increaseEncryptCounter() {
        synchronized (this) {
            ++mEncryptCounter;
        }
    }

    private long getEncryptCounter() {
        synchronized (this) {
            return mEncryptCounter;
        }
    }
}
