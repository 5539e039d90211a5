package lte.trunk.tms.common.security;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import lte.trunk.tms.api.log.MyLog;

/**
 * Helper class to store the encrypt text and iv parameter for the encrypt operation
 * The encrypt algorithm is based on AES GCM mode, and requires the key to be kept in AndroidKeyStore
 * So this algorithm can be used only on devices running android 6.0 (level 23) or later
 *
 */
public class AesGcmAlg {

    private static final String TAG = "AesGcmAlg";

    private static final String KEY_ALIAS= "AESGCMKEY";

    private static final String AndroidKeyStore = "AndroidKeyStore"; //key store provider name

    private static final String AES_MODE_GCM = "AES/GCM/NoPadding";

    public static final String IV = "ivresult";

    public static final String ENCRYPTTEXT = "encryptresult";

    public static byte[] gcm_iv = null;

    private static Object obj = new Object();

    /**
     * Create new one AesKey if the key is not exist
     * This should only be used when the android version is 6.0 or later
     * @return the SecretKey which should be created
     * @throws Exception
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey createKey() throws Exception{
        KeyGenerator keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
        return keyGenerator.generateKey();
    }


    /**
     * @param plaintext, the plain content which will be encrypt
     * @param secretKey, the AES key which will be used
     * @return the encrypted result
     * @throws Exception
     */

    @TargetApi(Build.VERSION_CODES.M)
    public static byte[] encyption(String plaintext, SecretKey secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE_GCM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encodedBytes = cipher.doFinal(plaintext.getBytes());
        gcm_iv = cipher.getIV();
        return encodedBytes;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static byte[] decyption(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE_GCM);
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            MyLog.i(TAG, "decyption KEY_ALIAS not exist.");
            return null;
        }
        SecretKey secretKey = (SecretKey)keyStore.getKey(KEY_ALIAS, null);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, gcm_iv));
        byte[] decodedBytes = cipher.doFinal(
                Base64.decode(encrypted, Base64.DEFAULT));
        return decodedBytes;
    }

    /**
     *
     * @param plainText
     * @return Map<String, String> include encryptresult and ivresult which the two element needed when decrypt
     */
    public static Map<String, String> encryptRandom(String plainText){
        synchronized (obj) {
            SecretKey secretKey = null;
            if (TextUtils.isEmpty(plainText)) {
                MyLog.e(TAG, "The plainText put in is null");
                return null;
            }
            Map<String, String> result = new HashMap<>();
            try {
                KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
                keyStore.load(null);
                if (keyStore.containsAlias(KEY_ALIAS)) {
                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore
                            .getEntry(KEY_ALIAS, null);
                    secretKey = secretKeyEntry.getSecretKey();
                    MyLog.i(TAG, "KEY_ALIAS exist.");
                } else {
                    secretKey = createKey();
                    MyLog.i(TAG, "KEY_ALIAS not exist.");
                }
                String encryptresult = Base64.encodeToString(encyption(plainText, secretKey),
                        Base64.DEFAULT);
                String ivresult = Base64.encodeToString(gcm_iv, Base64.DEFAULT);

                result.put(IV, ivresult);
                result.put(ENCRYPTTEXT, encryptresult);

            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return null;
            }
            return result;
        }
    }

    public static String decryptRandom(String encrypted, String ivparameter){
        synchronized (obj) {
            MyLog.i(TAG, "decryptRandom keystore.");
            if (!TextUtils.isEmpty(encrypted) && !TextUtils.isEmpty(ivparameter)) {
                try {
                    gcm_iv = Base64.decode(ivparameter, Base64.DEFAULT);
                    byte[] result = decyption(encrypted);
                    if (result == null) {
                        return null;
                    }
                    return new String(result);
                } catch (Exception e) {
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    return null;
                }
            } else {
                MyLog.e(TAG, "The encrypted text or ivparameter is null");
                return null;
            }
        }
    }
}
