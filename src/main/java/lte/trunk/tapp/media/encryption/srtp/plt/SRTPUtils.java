/*
 * Converts between signalled SRTP crypto suites and Bundle-carried keys. encodeToBundle builds a
 * random key whose length the native library gives for the suite. parseBundle turns a suite name
 * and a Base64 key back into an ACryptoPolicy. Suite names are mapped to integers, and the native
 * library is asked for the key length each suite needs. Loading this class loads the jnisrtp
 * library, which SRTPSession also relies on.
 */
package lte.trunk.tapp.media.encryption.srtp.plt;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 加解密的转换工具类
 * 
 */
public class SRTPUtils
{
    /*------------------------------------------Field begin------------------------------------------*/
    /**
     * TAG
     */
    private static final String TAG = "SRTPUtils";
    
    /**
     * cipher type: SRTP_NULL_CIPHER_TYPE
     */
    private static final int SRTP_NULL_CIPHER_TYPE = 0;
    
    /**
     * cipher type: SRTP_AES_CM_128_HMAC_SHA1_80
     */
    private static final int SRTP_AES_CM_128_HMAC_SHA1_80 = 1;
    
    /**
     * cipher type: SRTP_AES_CM_128_HMAC_SHA1_32
     */
    private static final int SRTP_AES_CM_128_HMAC_SHA1_32 = 2;
    
    /**
     * cipher type: SRTP_AES_CM_128_NULL_AUTH
     */
    private static final int SRTP_AES_CM_128_NULL_AUTH = 3;
    
    /**
     * 是否需要打印init日志，只打印一次
     */
    private static boolean isNeedInitLOG = true;
    
    /*------------------------------------------Field end------------------------------------------*/
    
    /*------------------------------------------Static Variable & Library Loading Begin------------------------------------------*/
    static
    {
        System.loadLibrary("jnisrtp");
    }
    
    /*------------------------------------------Static Method Begin------------------------------------------*/
    /**
     * 用于init初始化
     */
    public static void init()
    {
        // The flag only limits the log line to the first call. The library itself is loaded once
        // by the static block when the class first loads.
        if (isNeedInitLOG)
        {
            MediaLog.i(TAG, "init, in oder to load jnisrtp.");
            isNeedInitLOG = false;
        }
    }
    
    /**
     * crypt key generator.
     * @param strSuite, srtp suite type，由信令注册获得
     * @param cryptoInfo, 生成的key放入cryptoInfo中返回出去
     * @return 成功返回true，参数非法或key生成失败返回false
     */
    public static boolean encodeToBundle(String strSuite, Bundle cryptoInfo)
    {
        if ((cryptoInfo == null) || (TextUtils.isEmpty(strSuite)))
        {
            MediaLog.i(TAG, "encodeToBundle, ERR, input parameter is illegal.");
            return false;
        }
        // 将suite转换成整型
        int intSuite = transformStrToInt(strSuite);
        // 通过suite获取需要存储的信息
        int keyLen = checkCryptoSuite(intSuite);
        // An unsupported suite is not treated as an error. The Bundle is marked with CryptoSwitch
        // false, and true is returned so the caller can go on without encryption.
        if (keyLen < 0)
        {
            cryptoInfo.putBoolean("CryptoSwitch", false);
            return true;
        }
        // 生成随机key
        byte[] byteKey = new byte[keyLen];
        SecureRandom tmpRandom = new SecureRandom();
        // The key is keyLen bytes from SecureRandom, Base64-encoded without line breaks to match
        // the NO_WRAP decode in parseBundle.
        tmpRandom.nextBytes(byteKey);
        String strKey = Base64.encodeToString(byteKey, Base64.NO_WRAP);
        if (TextUtils.isEmpty(strKey))
        {
            MediaLog.i(TAG, "encodeToBundle, ERR, strKey isEmpty ");
            return false;
        }
        // 将key放入到bundle中
        cryptoInfo.putBoolean("CryptoSwitch", true);
        cryptoInfo.putString("CipherKey", strKey);
        return true;
    }
    
    /**
     * 解析加密需要的参数
     * @param cryptoInfo,输入参数
     * @return 返回策略
     */
    public static ACryptoPolicy parseBundle(Bundle cryptoInfo)
    {
        if (null == cryptoInfo)
        {
            MediaLog.i(TAG, "parseBundle, ERR, input parameter is illegal.");
            return null;
        }
        // 获取suite
        String strSuite = cryptoInfo.getString("CryptoSuite");
        // 将suite转换成整型
        int intSuite = transformStrToInt(strSuite);
        // 通过suite获取需要存储的信息长度
        int len = checkCryptoSuite(intSuite);
        if (len < 0)
        {
            return null;
        }
        // 获取key
        String strKey = cryptoInfo.getString("CipherKey");
        if (TextUtils.isEmpty(strKey))
        {
            MediaLog.i(TAG, "parseBundle, ERR, cipher key is null!");
            return null;
        }
        // 通过Base64解码
        byte[] byteKey = Base64.decode(strKey, Base64.NO_WRAP);
        // The decoded key must be exactly the length the native library reports for the suite. A
        // key of any other length returns null and no policy is added.
        if (byteKey.length != len)
        {
            MediaLog.i(TAG, "parseBundle, len ERR ");
            return null;
        }
        // 生成新的crypto实例，并返回
        ACryptoPolicy policy = new ACryptoPolicy(intSuite, byteKey);
        return policy;
    }
    
    /*------------------------------------------Private Method Begin------------------------------------------*/
    /**
     * 将String转换成int型
     * 
     * @param strSuite,待转换字符串
     * @return 加密类型，不匹配的返回0
     */
    private static int transformStrToInt(String strSuite)
    {
        if (TextUtils.isEmpty(strSuite))
        {
            MediaLog.i(TAG, "transformStrToInt, ERR, suite is null!");
            return SRTP_NULL_CIPHER_TYPE;
        }
        int intSuite = SRTP_NULL_CIPHER_TYPE;
        // 转换String到int型
        if ("AES_CM_128_HMAC_SHA1_80".equals(strSuite))
        {
            intSuite = SRTP_AES_CM_128_HMAC_SHA1_80;
        }
        else if ("AES_CM_128_HMAC_SHA1_32".equals(strSuite))
        {
            intSuite = SRTP_AES_CM_128_HMAC_SHA1_32;
        }
        // 与当前能力集不匹配，就默认不匹配算法
        else
        {
            MediaLog.i(TAG, "transformStrToInt, ERR, a unsupported crypto-suite: ");
        }
        return intSuite;
    }
    
    /**
     * 检查加密算法
     * 
     * @param intSuite,将srtp suite转换的int数据
     * @return 成功返回当前加密算法需要的存储空间，创建key的时候使用；失败返回-1
     * @see #native_getCryptoSuite(int, int)
     */
    private static int checkCryptoSuite(int intSuite)
    {
        int cipherKeyLen = -1;
        // Values of 0 or below are refused without calling native code, so an empty or unknown
        // suite name ends as -1.
        if (intSuite <= 0)
        {
            MediaLog.i(TAG, "checkCryptoSuite, ERR 1, a unsupported suite:" + intSuite);
            return cipherKeyLen;
        }
        // jni层获取，需要存储的长度
        cipherKeyLen = native_getCryptoSuite(intSuite, 0);
        if (cipherKeyLen < 0)
        {
            MediaLog.i(TAG, "checkCryptoSuite, ERR 2, a unsupported suite:" + intSuite);
            return -1;
        }
        return cipherKeyLen;
    }
    
    /*------------------------------------------Native Method Begin------------------------------------------*/
    private static native int native_getCryptoSuite(int cipherType, int flag);
}
