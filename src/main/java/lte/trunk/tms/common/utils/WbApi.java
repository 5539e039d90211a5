/*
 * Recovers login parameters stored as encrypted text assets: a native CBC routine from the wbaes
 * library unwraps a work key, and that key then decrypts the stored value with
 * AES/CBC/PKCS5Padding in Java. getDeEncryptValue reads four newline-separated Base64 fields from
 * an asset and passes them to deEncryptData, which calls wbDeEncryptCbc and then decryptAES, in
 * that order. A static flag set when the library loads gates the native wrappers and
 * getDeEncryptValue. When loading failed, those paths return null instead of throwing. The reverse
 * direction wraps a fresh random key with wbEncryptCbc and encrypts with encryptAES.
 */
package lte.trunk.tms.common.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;

public class WbApi {
    private static final String TAG = "WbApi";

    /**
     * Set only by the static initializer and checked before every native call, because calling a
     * native method whose library isn't loaded throws UnsatisfiedLinkError.
     */
    private static boolean isLoadLibrarySuccess = false;

    //调用本地库
    static {
        // Throwable is caught so that a missing or unloadable library, which raises an Error
        // rather than an Exception, doesn't abort class initialization; the flag then stays false.
        try {
            System.loadLibrary("wbaes");
            isLoadLibrarySuccess = true;
        } catch (Throwable e) {
            MyLog.e(TAG, "load wbaes lib fail,native log cannot be used!", e);
        }
    }

    /**
     * Decodes all four Base64 arguments and unwraps the work key from cbcInput with cbcIv through
     * the native routine. It then AES-decrypts encryptPassword with aesIv under that key and
     * builds a String from the plaintext with the platform default charset. If decryptAES returns
     * null, for example because the work key was null, new String(null) throws; getDeEncryptValue
     * catches that.
     */
    public String deEncryptData(String encryptPassword, String cbcIv, String cbcInput, String aesIv, Context context) {
        byte[] workKey;
        byte[] password;
        workKey = wbDeEncryptCbc(Base64.decode(cbcIv, Base64.DEFAULT), Base64.decode(cbcInput, Base64.DEFAULT), context);
        password = decryptAES(Base64.decode(encryptPassword, Base64.DEFAULT), Base64.decode(aesIv, Base64.DEFAULT), workKey);
        return new String(password);
    }

    public void generateEncryptData(String text, Context context) {
        // Draws three independent 16-byte random values: the native CBC IV, the AES IV and a
        // 128-bit AES work key.
        byte[] cBCIv = new byte[16];
        new SecureRandom().nextBytes(cBCIv);
        byte[] aEsIv = new byte[16];
        new SecureRandom().nextBytes(aEsIv);
        byte[] workKey = new byte[16];
        new SecureRandom().nextBytes(workKey);
        // Wraps the work key natively, then encrypts the UTF-8 text under it with the AES IV;
        // these are the counterparts of the values deEncryptData consumes.
        byte[] cBCInput = wbEncryptCbc(cBCIv, workKey, context);
        byte[] password = encryptAES(text, aEsIv, workKey);
    }

    public String get3gppLoginPara(Context context) {
        return getDeEncryptValue(context, "wbconfig");
    }

    public String getLoginPara1(){
        return getDeEncryptValue(TMSCore.getInstance().getContext(), "wbconfig1");
    }

    public String getLoginPara2(){
        return getDeEncryptValue(TMSCore.getInstance().getContext(), "wbconfig2");
    }

    /**
     * Opens the asset named keyName and expects at least four lines, in this order: encrypted
     * password, CBC IV, wrapped work key, AES IV, all Base64. Extra lines are ignored. It returns
     * null when the library isn't loaded, when fewer than four lines are present, or when any step
     * throws; the stream is closed whenever it was opened.
     */
    private String getDeEncryptValue(Context context, String keyName) {
        MyLog.i(TAG,"getDeEncryptValue = " + SensitiveInfo.toSafeText(keyName));
        if(!isLoadLibrarySuccess) {
            return null;
        }

        InputStream ins = null;
        try {
            ins = context.getAssets().open(keyName);
            // The buffer is sized from available() and filled by one read call, so the whole asset
            // is expected to arrive in a single read.
            byte[] reasultStr = new byte[ins.available()];
            ins.read(reasultStr);
            String[] result = new String(reasultStr).split("\n");
            if (result == null || result.length < 4) {
                MyLog.e(TAG, "getDeEncryptValue failed result.length<3");
            } else {
                return deEncryptData(result[0], result[1], result[2], result[3], context);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getDeEncryptValue failed ", e);
        } finally {
            try {
                if(ins != null){
                    ins.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "ins.close()", e);
            }
        }
        return null;
    }

    /**
     * Returns null without touching native code when the library isn't loaded or any argument is
     * null; otherwise it returns the native result, which may itself be null.
     */
    public byte[] wbEncryptCbc(byte[] iv, byte[] input, Context context) {
        if(!isLoadLibrarySuccess){
            return null;
        }
        if(iv == null || input == null || context == null){
            return null;
        }
        byte[] result = encryptCbc(iv, input, context);
        if(result == null){
            MyLog.i(TAG, "wbEncryptCbc result == null");
        }
        return result;
    }

    /**
     * Same guards as wbEncryptCbc; the result here is the unwrapped work key that deEncryptData
     * passes to decryptAES.
     */
    public byte[] wbDeEncryptCbc(byte[] iv, byte[] input, Context context) {
        if(!isLoadLibrarySuccess){
            return null;
        }
        if(iv == null || input == null || context == null){
            return null;
        }
        byte[] result = deEncryptCbc(iv, input, context);
        if(result == null){
            MyLog.i(TAG, "wbDeEncryptCbc result == null");
        }
        return result;
    }

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or the spec and init calls throw.
     * Any exception, including a null key or bad padding, is logged and returns null.
     */
    public byte[] decryptAES(byte[] content, byte[] aesIV, byte[] workKey) {
        try {
            if (content == null) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(workKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(aesIV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "decrypt aes failed", e);
            return null;
        }
    }

    public byte[] encryptAES(String content, byte[] aesIV, byte[] workKey) {
        try {
            if (content == null) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(workKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(aesIV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // UTF-8 bytes are padded to whole 16-byte blocks, so a 5-byte input yields 16 bytes of
            // ciphertext and a 16-byte input yields 32.
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] result = cipher.doFinal(byteContent);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "encrypt aes failed", e);
            return null;
        }
    }

    private native byte[] encryptCbc(byte[] iv, byte[] input, Context context);

    private native byte[] deEncryptCbc(byte[] iv, byte[] input, Context context);

    private native String getCustomData(Context context);
}
