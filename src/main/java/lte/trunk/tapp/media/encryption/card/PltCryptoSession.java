/*
 * Wraps one platform encryption session for the hardware card and turns business calls into
 * platform requests. The constructor wraps the business ICryptoCallback in a PltCryptoCallback,
 * then builds a PltSessionAdapter that opens the platform session with that callback. Key setup
 * and data pushes then go through the adapter. Each platform call runs under one static lock
 * shared by every instance. processData strips the RTP header and the audio offset, then pushes
 * the payload synchronously, retrying for up to 20 ms. The encrypted or decrypted output comes
 * back later through the callback. release drops the adapter and destroys the platform session,
 * after which calls return failure.
 */
package lte.trunk.tapp.media.encryption.card;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.DatagramPacket;

import lte.trunk.tapp.media.encryption.card.adapter.PltCryptoCallback;
import lte.trunk.tapp.media.encryption.card.adapter.PltSessionAdapter;
import lte.trunk.tapp.media.encryption.core.CryptoDataBase;
import lte.trunk.tapp.media.encryption.core.ICryptoCallback;
import lte.trunk.tapp.media.encryption.core.ICryptoSession;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;
import lte.trunk.terminal.encryptservice.ICallBackEnDeCode;
import lte.trunk.terminal.encryptservice.KeyReqInfo;

/**
 * 平台的硬加密过程类
 */

public class PltCryptoSession implements ICryptoSession {
    private String tag = "PltCryptoSession";
    /**
     * Budget for the retry loop in processData, measured from just before the first attempt.
     */
    private final int PROC_TIMEOUT_MS = 20;  // 处理数据20ms超时
    private PltSessionAdapter mEncryptSession = null;  // 平台会话

    private ICallBackEnDeCode mPltCallback = null;
    /**
     * Extra bytes after the 12-byte RTP header that are skipped and never sent to the platform.
     * Guarded by this object's monitor.
     */
    private int mSpecialOffset = 0;
    private int mSessionId = -1;  // 保存会话Id
    private int mCryptoMode = -1;  // 保存加密模式

    // 平台会话调用保护锁
    private static final Object PLT_SESSION_LOCK = new Object();
    /**
     * Set once, on the first successful push, so that only that push is logged.
     */
    private boolean mFirstDataPushed = false;  // 第一包数据，主要用来打印首包log

    public PltCryptoSession(int encryptMode, int sessionId, ICryptoCallback callback) {
        tag = "PltSession_MD" + encryptMode;

        MediaLog.i(tag, "create PltCryptoSession");
        mSessionId = sessionId;
        mCryptoMode = encryptMode;
        // If building the callback throws, mPltCallback stays null and the adapter below is still
        // created with that null value.
        try {
            mPltCallback = new PltCryptoCallback(callback, encryptMode);
        } catch (Exception e) {
            MediaLog.i(tag, "PltCryptoSession, Exception" + e);
        }

        mEncryptSession = new PltSessionAdapter(encryptMode, sessionId, mPltCallback);
    }


    /**
     * 业务接口，获取加密会话密钥请求
     *
     * @param tun 必选，密钥请求信息
     * @return 密钥请求结果，失败返回null
     */
    public Bundle getCallKeyReq(String tun) {
        PltSessionAdapter tmpSession = getEncryptSession();

        if (tmpSession == null) {
            MediaLog.i(tag, "getCallKeyReq, ERR, pltSession is null");
            return null;
        }
        KeyReqInfo keyInfoReq;
        synchronized (PLT_SESSION_LOCK) {
            // The static lock serialises this request with every other platform call from any
            // PltCryptoSession.
            keyInfoReq = tmpSession.getCallKeyReq(tun);
        }

        if (keyInfoReq == null) {
            MediaLog.i(tag, "getCallKeyReq, ERR, keyReqInfo is null");
            return null;
        }

        // Repacks the platform reply. The result code is copied even when it is non-zero, so
        // callers must check Crypto_Info_Key_Result.
        Bundle result = new Bundle();
        result.putInt("Crypto_Work_Mode", 1);
        result.putString("Crypto_Info_Key_Req_Mag", keyInfoReq.keyReqMsg);
        result.putInt("Crypto_Info_Key_Result", keyInfoReq.result);

        return result;
    }


    /**
     * 业务接口，设置密钥
     *
     * @param keyInfo 必选，密钥信息
     * @return 平台返回值，失败返回-1000
     */
    public int setKey(Bundle keyInfo) {
        MediaLog.i(tag, "setKey");
        int ret = -1000;
        if (null == keyInfo) {
            MediaLog.i(tag, "setKey, ERR, keyInfo is null");
            return ret;
        }

        String tun = null;
        String keyRspMsg = null;

        // A missing key leaves the value null, which the adapter rejects with -1000.
        if (keyInfo.containsKey("Crypto_Info_tun")) {
            tun = keyInfo.getString("Crypto_Info_tun");
        }

        if (keyInfo.containsKey("Crypto_Info_Key_Req_Mag")) {
            keyRspMsg = keyInfo.getString("Crypto_Info_Key_Req_Mag");
        }

        PltSessionAdapter tmpSession = getEncryptSession();

        if (tmpSession == null) {
            MediaLog.i(tag, "setKey, pltSession is null");
            return ret;
        }

        synchronized (PLT_SESSION_LOCK) {
            ret = mEncryptSession.setKey(tun, keyRspMsg);
        }

        return ret;
    }

    /**
     * 业务接口，设置错误密钥
     *
     * @param errInfo 必选，错误密钥信息
     * @return 平台返回值，失败返回-1000
     */
    public int setErrKey(String errInfo) {
        MediaLog.i(tag, "setErrKey");

        int ret = -1000;
        if (TextUtils.isEmpty(errInfo)) {
            MediaLog.i(tag, "setErrKey, errKey is empty");

            return ret;
        }

        PltSessionAdapter tmpSession = getEncryptSession();

        if (tmpSession == null) {
            MediaLog.i(tag, "setErrKey, pltSession is null");
            return ret;
        }

        synchronized (PLT_SESSION_LOCK) {
            ret = mEncryptSession.setErrKey(errInfo);
        }

        return ret;
    }

    @Override
    public void setAudioHeadOffset(int offset) {
        // Logs the old and new values, for example offset:0->2.
        MediaLog.i(tag, "setAudioHeadOffset, offset:" + getAudioHeadOffset() +
            "->" + offset);

        synchronized (this) {
            mSpecialOffset = offset;
        }
    }

    // 返回成员变量，建议实现同步
    int getAudioHeadOffset() {
        synchronized (this) {
            return mSpecialOffset;
        }
    }


    /**
     * 业务接口，处理加/解密数据，由实现类自行区别加解密
     *
     * @param dataBase 异步调用, 通过ICryptoCallback回调接口交付数据
     *                 成功则传递创建时参数中的业务cb；
     *                 失败则马上返回交付数据失败
     */
    @Override
    public int processData(CryptoDataBase dataBase) {
        // Return codes in this method: -1000 for errors, -2000 when the packet is ignored, -3000
        // when it is deliberately dropped, and 0 once the platform accepted the data.
        if (dataBase == null) {
            MediaLog.i(tag, "processData, ERR, data is null");
            return -1000;
        }

        if (!dataBase.isRtp()) {  // 在平台下，只处理RTP，抛弃所有RTCP
            MediaLog.i(tag, "processData, hardCard get RTCP, do nothing");
            return -2000;
        }


        DatagramPacket dPacket = dataBase.getBuffer();
        if (null == dPacket) {
            MediaLog.i(tag, "processData, ERR, buffer is null");
            return -1000;
        }

        byte[] origByteData = dPacket.getData();
        int originalSize = dPacket.getLength();
        // Read once per packet, so a change made during this call does not affect this packet.
        int auidoOffset = getAudioHeadOffset();  // 自适应数据长度

        // 校验数据长度, 需大于RTP头(12字节)加偏移
        if (originalSize <= (auidoOffset + 12)) {
            // For example, with offset 2 a 14-byte packet is rejected, because 14 <= 2 + 12 leaves
            // no payload.
            MediaLog.i(tag, "processData, WARNING, data too short, originalSize:" + originalSize);
            return -2000;
        }

        // 计算加解密需要加/解密数据长度
        final int lenToPlt = originalSize - 12 - auidoOffset;

        // 取平台的入参
        byte[] dataToPlt = new byte[lenToPlt];
        // Only the payload is copied, starting after the header and offset in the packet's backing
        // array. For example, originalSize 50 and offset 2 give lenToPlt 36, copied from index 14.
        System.arraycopy(origByteData, auidoOffset + 12, dataToPlt,
            0, lenToPlt);

        final long timeProcStartMs = SystemClock.elapsedRealtime();
        int ret = -1000;
        // 1 selects decryption and 0 selects encryption; any other value fails each attempt.
        int type = dataBase.getType();

        PltSessionAdapter tmpSession = getEncryptSession();

        if (tmpSession == null) {
            MediaLog.e(tag, "processData, ERR, pltSession is null");
            return -1000;
        }

        long timeRecyclePat;
        // 失败且总耗时未超20毫秒，则重试
        do {
            // The loop repeats while the platform reports a negative result and less than 20 ms
            // have passed since the start. For example, failures at 5 ms and 12 ms are retried,
            // while a failure at 21 ms ends the loop.
            if (1 == type) {
                // 平台丢弃特定的31字节语音包
                if (dataBase.isAudio()
                    && lenToPlt == 31
                    && RtpDataUtils.isEndWithFourZeroBit(origByteData)) {
                    // An audio decrypt of exactly 31 payload bytes, whose buffer
                    // RtpDataUtils.isEndWithFourZeroBit accepts, is never sent to the platform.
                    MediaLog.i(tag, " TYPE_DECRYPT, PROC_NEED_DROP");
                    return -3000;
                }
                synchronized (PLT_SESSION_LOCK) {
                    // No output is returned here; the platform delivers it later through
                    // PltCryptoCallback.
                    ret = tmpSession.DecodeReq(dataToPlt, lenToPlt);
                }

            } else if (type == 0) {
                synchronized (PLT_SESSION_LOCK) {
                    ret = tmpSession.EncodeReq(dataToPlt, lenToPlt);
                }

            } else {
                MediaLog.i(tag, "processData, ERR, illegal type:" + type);

                ret = -1000;
            }

            // 此次循环的耗时计算
            timeRecyclePat = SystemClock.elapsedRealtime() - timeProcStartMs;
        } while (ret < 0 && timeRecyclePat < PROC_TIMEOUT_MS);

        if (!mFirstDataPushed && (ret >= 0)) {  // 标记现在已经推出过数据一次了
            // 打印最开始的包
            MediaLog.i(tag, "processData, push first data to Plt, type:" + type);
            mFirstDataPushed = true;
        }

        // Collapses the platform code: any negative value becomes -1000, and any non-negative
        // value, such as 5, becomes 0.
        if (ret < 0) {
            ret = -1000;
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * 硬加密无需创建处理会话，直接返回
     *
     * @return boolean, 始终为true
     * @param sType 创建的是加密还是解密会话
     * @param callback 留空
     */
    @Override
    public boolean start(int sType, ICryptoCallback callback) {
        // Always true. The platform session was already requested in the constructor, so nothing
        // is opened here.
        MediaLog.i(tag, "start, hardCardCrypto, do nothing");

        return true;
    }

    /**
     * 硬加密停止处理会话，无需处理
     */
    @Override
    public void stop() {
        MediaLog.i(tag, "stop, hardCardCrypto, do nothing");
    }

    /**
     * 硬加密释放处理会话
     */
    @Override
    public void release() {
        MediaLog.i(tag, "release");
        // The adapter is cleared before the destroy call, so calls racing with release see null
        // and fail. A second release finds null and returns early.
        PltSessionAdapter tmpSession = getEncryptSession();
        setEncryptSession(null);

        if (tmpSession == null) {
            MediaLog.i(tag, "release, session already null");
            return;
        }

        // Destroys the session by the mode and id given at construction.
        tmpSession.releaseSession(mCryptoMode, mSessionId);
    }


    /**
     * 获取加密对象
     *
     * @return 加密对象
     */
    private PltSessionAdapter getEncryptSession() {
        // Reads under this object's monitor, which is a different lock from PLT_SESSION_LOCK.
        synchronized (this) {
            return mEncryptSession;
        }
    }

    /**
     * 设置加密对象
     *
     */
    private void setEncryptSession(PltSessionAdapter pltSession) {
        synchronized (this) {
            mEncryptSession = pltSession;
        }
    }

}
