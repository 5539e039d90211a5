/*
 * Helpers for AESNew, covering hex conversion both ways, random alphanumeric key and IV texts,
 * key-byte derivation from a seed, and stream-close helpers that log instead of throwing. Key
 * derivation picks its path by Android SDK level. From 28 up it calls
 * InsecureSHA1PRNGKeyDerivator; below that it seeds a SHA1PRNG SecureRandom, whose provider
 * depends on the version, and lets KeyGenerator draw the key. Encryption and decryption each
 * derive from the same seed text, so both rely on one path giving the same bytes for the same
 * seed.
 */
package lte.trunk.tms.common.security.aes_tms;

import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * AES工具类
 *
 */
public class AESUtils
{
    private static final String TAG = "AES";

    /**
     * Number of letters per case, used as the random offset from UPPER_CASE or LOWER_CASE.
     */
    private static final int CASE_NUM = 26;

    private static final int DIGITAL_NUM = 10;

    private static final String NUMBER = "num";

    private static final String CHAR = "char";

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Provider name used for SHA1PRNG only on SDK levels 17 through 23.
     */
    private static final String PROVIDER = "Crypto";

    private static final String ALGORITHM = "SHA1PRNG";

    private static final String ALGORITHM_AES = "AES";

    /**
     * AES算法密钥长度
     */
    private static final int KEY_SIZE_128 = 128;

    private static final int KEY_SIZE_16 = 16;

    private static final int KEY_SIZE_32 = 32;

    private static final int KEY_SIZE_256 = 256;

    private static final int RANDOM_16 = 16;

    /**
     * SDK level 28; VERSION_N below is level 24.
     */
    private static final int VERSION_P = 28;

    private static final int VERSION_N = 24;

    /**
     * Character codes of 'a' and of 'A' (the next constant).
     */
    private static final int LOWER_CASE = 97;

    private static final int UPPER_CASE = 65;

    /**
     * Parses each pair of hex characters in base 16, for example "1aFF" gives 0x1A and 0xFF;
     * byteValue wraps 255 to -1. An odd length drops the last character, non-hex text throws
     * NumberFormatException, and null or empty input gives an empty array.
     */
    public static byte[] toByte(String hexString)
    {
        if (TextUtils.isEmpty(hexString))
        {
            return new byte[0];
        }
        int len = hexString.length() / 2;
        byte[] resultBytes = new byte[len];
        for (int i = 0; i < len; i++)
        {
            resultBytes[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return resultBytes;
    }

    /**
     * Null seed gives an empty array. For other seeds it asks for 32 bytes on SDK 28 and up; below
     * that it draws a 256-bit key, also 32 bytes.
     */
    public static byte[] getRawKey(byte[] seed) throws Exception {
        if(seed == null) {
            return new byte[0];
        }

        byte[] raw = null;
        // android 9.0以上增加
        if (Build.VERSION.SDK_INT >= VERSION_P) {
            raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, KEY_SIZE_32);
        } else {
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM_AES);
            SecureRandom sr = null;
            // SDK 17 to 23 uses the named provider, 24 to 27 a CryptoProvider instance, and
            // anything older the default SHA1PRNG.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    Build.VERSION.SDK_INT <= VERSION_N-1) {
                sr = SecureRandom.getInstance(ALGORITHM, PROVIDER);
            }
            else if(Build.VERSION.SDK_INT >= VERSION_N) {
                sr = SecureRandom.getInstance(ALGORITHM, new CryptoProvider());
            }
            else {
                sr = SecureRandom.getInstance(ALGORITHM);
            }
            // Seeded before any output is drawn, so the generated key follows from the seed.
            sr.setSeed(seed);
            kgen.init(KEY_SIZE_256, sr);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        }
        return raw;
    }

    /**
     * Same selection as getRawKey but for 16 bytes (128 bits); AESNew uses it to turn IV text into
     * IV bytes.
     */
    public static byte[] get128RawKey(byte[] seed) throws Exception {
        if(seed == null) {
            return new byte[0];
        }
        byte[] raw = null;
        // android 9.0以上增加
        if (Build.VERSION.SDK_INT >= VERSION_P) {
            raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, KEY_SIZE_16);
        } else {
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM_AES);
            SecureRandom sr = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    Build.VERSION.SDK_INT <= VERSION_N-1) {
                sr = SecureRandom.getInstance(ALGORITHM, PROVIDER);
            }
            else if(Build.VERSION.SDK_INT >= VERSION_N) {
                sr = SecureRandom.getInstance(ALGORITHM, new CryptoProvider());
            }
            else {
                sr = SecureRandom.getInstance(ALGORITHM);
            }
            sr.setSeed(seed);
            kgen.init(KEY_SIZE_128, sr);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        }
        return raw;
	 }

    /**
     * Builds 16 characters, each with equal chance a letter or a digit; letters pick upper or
     * lower case, then one of 26. Every loop pass appends exactly one ASCII character, so the
     * result's getBytes gives 16 bytes in ASCII-compatible charsets.
     */
    public static String getRawIV() {
        StringBuffer val = new StringBuffer("");

        SecureRandom random = new SecureRandom();
        for (int i = 0; i < KEY_SIZE_16; i++)
        {
            // Taking nextInt(2) % 2 gives the same 0 or 1 as nextInt(2).
            String charOrNum = (random.nextInt(2) % 2) == 0 ? CHAR : NUMBER;
            if (CHAR.equalsIgnoreCase(charOrNum))
            {
                // 产生大小写
                int temp = (random.nextInt(2) % 2) == 0 ? UPPER_CASE : LOWER_CASE;
                // Offset from the case base, for example 65 + 2 gives 'C'.
                val.append((char) (temp + random.nextInt(CASE_NUM)));
            }
            else if (NUMBER.equalsIgnoreCase(charOrNum))
            {
                val.append(String.valueOf(random.nextInt(DIGITAL_NUM)));
            }
        }
        return val.toString();
    }

    /**
     * Same scheme as getRawIV with 32 characters, used as the per-message key text.
     */
    public static String getRandomKey() {
        StringBuffer val = new StringBuffer("");

        SecureRandom random = new SecureRandom();
        for (int i = 0; i < KEY_SIZE_32; i++)
        {
            String charOrNum = (random.nextInt(2) % 2) == 0 ? CHAR : NUMBER;
            if (CHAR.equalsIgnoreCase(charOrNum))
            {
                // 产生大小写
                int temp = (random.nextInt(2) % 2) == 0 ? UPPER_CASE : LOWER_CASE;
                val.append((char) (temp + random.nextInt(CASE_NUM)));
            }
            else if (NUMBER.equalsIgnoreCase(charOrNum))
            {
                val.append(String.valueOf(random.nextInt(DIGITAL_NUM)));
            }
        }
        return val.toString();
    }

    /**
     * Two uppercase hex characters per byte, so n bytes give 2n characters, which toByte turns
     * back; null gives an empty string.
     */
    public static String pritoHex(byte[] pribuf) {
        if (pribuf == null) {
            return "";
        } else {
            StringBuffer result = new StringBuffer(2 * pribuf.length);
            for (int i = 0; i < pribuf.length; i++) {
                priappendHex(result, pribuf[i]);
            }
            return result.toString();
        }
    }

    public static void priappendHex(StringBuffer prisb, byte prib) {
        if(null == prisb){
            return;
        }
        // Masking after the shift cancels sign extension: (byte)0xAB is -85, -85 >> 4 is -6,
        // masked to 10 giving 'A', and -85 & 0xf is 11 giving 'B'.
        prisb.append(HEX.charAt(prib>>4 & 0xf)).append(HEX.charAt(prib & 0xf));
    }

    /**
     * Null is ignored and an IOException on close is only logged, so callers can use these close
     * helpers in finally blocks without extra try blocks.
     */
    public static void safeCloseInput(FileInputStream fis){
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                // 直接捕获，不需要上层处理
                MyLog.e(TAG, "InputFile close failed!");
            }
        }
    }

    public static void safeCloseOutput(FileOutputStream fis){
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                // 直接捕获，不需要上层处理
                MyLog.e(TAG, "OutputFile close failed!");
            }
        }
    }

    public static void safeCloseCipherInput(CipherInputStream fis){
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                // 直接捕获，不需要上层处理
                MyLog.e(TAG, "CipherInputFile close failed!");
            }
        }
    }

    public static void safeCloseCipherOutput(CipherOutputStream fis){
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                // 直接捕获，不需要上层处理
                MyLog.e(TAG, "CipherOutputFile close failed!");
            }
        }
    }
}
