/*
 * Recovers login parameters that are stored in asset files as four newline-separated Base64
 * fields. A work key is unwrapped by a native library in CBC mode, and the content is then
 * decrypted with that key using AES/CBC/PKCS5Padding. The static initializer loads the native
 * library once and records success in a flag that the native wrappers and getDeEncryptValue check
 * first, so without the library they return null instead of throwing. generateEncryptData creates
 * the matching random inputs, a 16-byte work key and two 16-byte IVs, and passes them to the same
 * native and Java ciphers in the encrypting direction.
 */
package lte.trunk.tapp.platform;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tapp.sdk.log.MyLog;

public class WbApi {
    private static final String TAG = "WbApi";

    /**
     * Set only by the static initializer; if loading fails it stays false, and getDeEncryptValue,
     * wbEncryptCbc and wbDeEncryptCbc then return null.
     */
    private static boolean isLoadLibrarySuccess = false;

    static {
        try {
            System.loadLibrary("wbaes");
            isLoadLibrarySuccess = true;
        } catch (Throwable ex) {
            MyLog.e(TAG, "load wbaes lib fail,native log cannot be used!", ex);
        }
    }

    /**
     * Argument order follows the fields of an asset file: content, the IV for the native step, the
     * wrapped work key, then the AES IV. The native step yields the raw work key, which then
     * decrypts the content. If either step returns null, the key construction or the String
     * constructor fails; when called from getDeEncryptValue, that failure is caught and becomes
     * null.
     */
    public String deEncryptData(final String encryptedContent, final String cbcIv,
            final String encryptedWorkKey, final String aesIv, Context ctx) {
        byte[] wbWorkKey = wbDeEncryptCbc(Base64.decode(cbcIv, Base64.DEFAULT),
                Base64.decode(encryptedWorkKey, Base64.DEFAULT), ctx);
        byte[] password = decryptAES(Base64.decode(encryptedContent, Base64.DEFAULT),
                Base64.decode(aesIv, Base64.DEFAULT), wbWorkKey);
        String passwordStr = new String(password);
        return passwordStr;
    }

    public void generateEncryptData(String password, Context ctx) {
        // Each of the three values is 16 bytes, which is the IV size AES needs and the key size of
        // AES-128.
        byte[] cbcIv = new byte[16];
        // 使用SecureRandom获取高强度安全随机数生成器
        new SecureRandom().nextBytes(cbcIv);

        byte[] aesIv = new byte[16];
        // 使用SecureRandom获取高强度安全随机数生成器
        new SecureRandom().nextBytes(aesIv);

        byte[] workKey = new byte[16];
        // 使用SecureRandom获取高强度安全随机数生成器
        new SecureRandom().nextBytes(workKey);

        wbEncryptCbc(cbcIv, workKey, ctx);

        encryptAES(password, aesIv, workKey);
    }

    public String get3gppLoginPara(Context ctx) {
        return getDeEncryptValue(ctx, "wbconfig");
    }

    public String getLoginPara1(Context ctx) {
        return getDeEncryptValue(ctx, "wbconfig1");
    }

    public String getLoginPara2(Context ctx) {
        return getDeEncryptValue(ctx, "wbconfig2");
    }

    /**
     * Reads the whole asset into one buffer, splits it on newline characters and needs at least
     * four fields; any extra lines are ignored. Any exception, including bad Base64 or a failed
     * decryption, is logged and yields null, and the stream is closed whenever it was opened.
     */
    private String getDeEncryptValue(Context ctx, String fileName) {
        MyLog.i(TAG, "getDeEncryptValue = " + SensitiveInfo.toSafeText(fileName));
        if (!isLoadLibrarySuccess) {
            return null;
        }
        InputStream is = null;
        try {
            is = ctx.getAssets().open(fileName);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            String loadString = new String(buffer);
            String[] result = loadString.split("\n");
            if (null == result || 4 > result.length) {
                MyLog.e(TAG, "getDeEncryptValue failed result.length<3");
                return null;
            }
            return deEncryptData(result[0], result[1], result[2], result[3], ctx);
        } catch (Exception ex) {
            MyLog.e(TAG, "getDeEncryptValue failed ", ex);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "ins.close()", e);
                }
            }
        }
    }

    /**
     * Returns null without calling native code when the library is missing or any argument is
     * null. A null native result is only logged and passed through.
     */
    public byte[] wbEncryptCbc(byte[] iv, byte[] data, Context ctx) {
        if (!isLoadLibrarySuccess) {
            return null;
        }
        if (iv == null || data == null || ctx == null) {
            return null;
        }
        byte[] result = encryptCbc(iv, data, ctx);

        if (result == null) {
            MyLog.i(TAG, "wbEncryptCbc result == null");
        }
        return result;
    }

    /**
     * Same guards as wbEncryptCbc in the decrypting direction; getDeEncryptValue relies on this
     * method to unwrap the work key.
     */
    public byte[] wbDeEncryptCbc(byte[] iv, byte[] data, Context ctx) {
        if (!isLoadLibrarySuccess) {
            return null;
        }
        if (iv == null || data == null || ctx == null) {
            return null;
        }
        byte[] result = deEncryptCbc(iv, data, ctx);

        if (result == null) {
            MyLog.i(TAG, "wbDeEncryptCbc result == null");
        }
        return result;
    }

    /**
     * AES解密
     * 
     * @param content 待解密内容
     * @param ivBytes 初始向量
     * @param workKey 解密密钥
     * @return 解密后的byte[]
     */
    public byte[] decryptAES(byte[] content, byte[] ivBytes, byte[] workKey) {
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes. A wrong size, wrong key or bad
        // padding throws inside the try and ends as a logged null.
        if (content == null) {
            return null;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(workKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, key, iv);// 初始化
            byte[] result = cipher.doFinal(content);
            return result; // 解密
        } catch (Exception e) {
            Log.e(TAG, "decrypt aes failed", e);
        }
        return null;
    }

    /**
     * AES加密
     * 
     * @param content 待加密内容
     * @param ivBytes 初始向量
     * @param workKey 加密密钥
     * @return 加密后的byte[]
     */
    public byte[] encryptAES(String content, byte[] ivBytes, byte[] workKey) {
        // Plain text is encoded as UTF-8. PKCS5 padding always adds at least one byte and rounds
        // up to a multiple of 16, so 5 bytes encrypt to 16 and 16 bytes to 32.
        if (content == null) {
            return null;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(workKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);// 初始化
            byte[] result = cipher.doFinal(byteContent);
            return result; // 加密
        } catch (Exception e) {
            Log.e(TAG, "encrypt aes failed", e);
        }
        return null;
    }

    /**
     * Native counterparts from the wbaes library; they are reached only through wbEncryptCbc and
     * wbDeEncryptCbc, which check the load flag first.
     */
    private native byte[] encryptCbc(byte[] iv, byte[] data, Context ctx);

    private native byte[] deEncryptCbc(byte[] iv, byte[] data, Context ctx);

    private native String getCustomData(Context ctx);
}
