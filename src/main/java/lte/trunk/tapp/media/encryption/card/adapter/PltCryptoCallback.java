/*
 * Receives results from the platform encryption service as an ICallBackEnDeCode stub and hands the
 * output bytes to the business ICryptoCallback through onGetPltData. Each result is first counted
 * as encrypt or decrypt by its isDecode flag. Results with an unknown flag, a null buffer or no
 * business callback are not forwarded. The first forwarded result is logged; after that, the two
 * counters are logged at most once every two seconds.
 */
package lte.trunk.tapp.media.encryption.card.adapter;

import android.os.SystemClock;

import lte.trunk.tapp.media.encryption.core.ICryptoCallback;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.terminal.encryptservice.ICallBackEnDeCode;

/**
 * 平台回调
 */

public class PltCryptoCallback extends ICallBackEnDeCode.Stub {
    private String tag = "PltCryptoCallback";
    /**
     * Minimum gap between counter logs, compared against SystemClock.elapsedRealtime values.
     */
    private long LOG_INTERVAL_MS = 2000;  // 2秒打印一次log

    ICryptoCallback mMyCryptoCallback = null;  // 缓存业务处理回调
    private long mDecryptRcvCounter = 0;
    private long mEncryptRcvCounter = 0;
    /**
     * -1 means no result has been forwarded yet, which selects the first-data log.
     */
    private long mLastLogTimeMs = -1;  // 上次log打印时间

    public PltCryptoCallback(ICryptoCallback callback, int encryptMode) {
        tag = "PltCryptoCallback_MD" + encryptMode;
        mMyCryptoCallback = callback;
        MediaLog.i(tag, "create PltCryptoCallback");
    }

    /**
     * 加密结果回调
     *
     * @param resultType 错误码
     * @param isDecode   是否解密，0为加密, 1为解密
     * @param outBuffer  输出数据
     * @param len        输出数据长度
     */
    @Override
    public void actionEncryptRslt(int resultType,
                                  int isDecode,
                                  byte[] outBuffer,
                                  int len) {
        // A non-zero result is only logged; the buffer is still forwarded.
        if (0 != resultType) {
            MediaLog.i(tag, "actionEncryptRslt, platform ERR, rslt:" + resultType);
        }

        // A zero or negative length is only logged; the buffer and length are still passed to the
        // business callback.
        if (len <= 0) {
            MediaLog.i(tag, "actionEncryptRslt, platform WARNING, len:" + len);
        }

        // Counting comes before the null checks, so the counters include results later dropped for
        // a missing buffer or callback.
        if (1 == isDecode) {
            increaseDecryptRcvCounter();
        } else if (0 == isDecode) {
            increaseEncryptRcvCounter();
        } else {
            MediaLog.i(tag, "actionEncryptRslt, platform ERR, wrong isDecode:" + isDecode);
            return;
        }

        // 这里在回调之前先做保护，这样防止业务释放时空，继续向下层发送数据后空指针
        if (outBuffer == null) {
            MediaLog.i(tag, "actionEncryptRslt, platform ERR, outBuffer is null");
            return;
        }

        ICryptoCallback tmpCallback = getUserCallback();
        if (tmpCallback == null) {
            MediaLog.i(tag, "actionEncryptRslt, ERR, mMyCryptoCallback is null");
            return;
        }

        tmpCallback.onGetPltData(outBuffer, len, isDecode);

        // 以下打印作为周期测试使用
        long nowTimeMs = SystemClock.elapsedRealtime();

        // For example, first data at 1000 ms is logged, a result at 2500 ms is not, and the next
        // log comes at 3000 ms or later.
        if (mLastLogTimeMs < 0) {
            MediaLog.i(tag, "actionEncryptRslt, get first data, rslt:" + resultType + ", isDecode:"
                + isDecode);  // 成功打印第一次
            mLastLogTimeMs = nowTimeMs;
        } else if (nowTimeMs - mLastLogTimeMs >= LOG_INTERVAL_MS) {  // 2秒打印一次log
            MediaLog.i(tag, "actionEncryptRslt, Encrypt/Decrypt data rcv:" +
                getEncryptRcvCounter() + "/" + getDecryptRcvCounter());

            mLastLogTimeMs = nowTimeMs;
        }
    }

    // 以下线程安全的计数函数
    private ICryptoCallback getUserCallback() {
        // Read under this object's monitor, the same monitor the counters use.
        synchronized (this) {
            return mMyCryptoCallback;
        }
    }

    private void increaseDecryptRcvCounter() {
        synchronized (this) {
            ++mDecryptRcvCounter;
        }
    }

    private long getDecryptRcvCounter() {
        synchronized (this) {
            return mDecryptRcvCounter;
        }
    }

    private void increaseEncryptRcvCounter() {
        synchronized (this) {
            ++mEncryptRcvCounter;
        }
    }

    private long getEncryptRcvCounter() {
        synchronized (this) {
            return mEncryptRcvCounter;
        }
    }

}
