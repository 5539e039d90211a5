/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and hex encoding, in two schemes that
 * build on each other. encrypt and decrypt use a hex key from the shared IAES object and its
 * getALGORITHMPARA string as the IV. encryptRandom makes a random 8-character key and a random
 * 16-character IV string, derives real key and IV bytes from them by seeded derivation, and
 * encrypts; the key and IV strings are then themselves encrypted with encrypt, so decryptRandom
 * must first call decrypt on both to rebuild the same bytes. Both schemes therefore depend on the
 * same IAES instance held in mAESImpl.
 */
package lte.trunk.tms.common.security.aes_tms;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tapp.sdk.common.AESImpl;
import lte.trunk.tapp.sdk.common.IAES;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * AES helper class<BR>
 * implements AES algorithm tool(encrypt or decrypt)<BR>
 * <BR>
 */
@SuppressLint("TrulyRandom")
public class AES {
    private static final String TAG = "AES";

    /**
     * Shared by all calls; replaced through setAESImpl or created lazily by getAESImpl, both
     * synchronized on the class.
     */
    private static IAES mAESImpl = null;

    // the AES algorithm
    private static final String ALGORITHM = "AES";

    /**
     * With PKCS5 padding the ciphertext is the plaintext rounded up to the next multiple of 16
     * bytes: 5 bytes become 16, and 16 bytes become 32.
     */
    private static final String ALGORITHMMODE = "AES/CBC/PKCS5Padding";

    private static final int KEY_SIZE_128 = 128;

    /**
     * Used both as the IV byte length in get128RawKey and as the character count of getRawIV.
     */
    private static final int KEY_SIZE_16 = 16;

    private static final int KEY_SIZE_256 = 256;

    /**
     * Byte length for the API 28+ derivation, matching the 256-bit key of the older branch.
     */
    private static final int KEY_SIZE_32 = 32;

    private static final int CACHE_SIZE = 1024;

    private static final int SDK_N = 24;
    private static final int SDK_P = 28;

    public static final String ENCRYPTTKEYFLAG = "encryptkey";

    public static final String ENCRYPTTSALT = "encryptsalt";

    /**
     * Same key strings as AesGcmAlg.IV and ENCRYPTTEXT, so callers read the ivresult and
     * encryptresult entries of either map the same way.
     */
    public static final String IV = "ivresult";

    public static final String ENCRYPTTEXT = "encryptresult";

    // seed string for hex transfer
    private static final String HEX = "0123456789ABCDEF";

    /**
     * @param aesImpl instance
     */
    public static synchronized void setAESImpl(IAES aesImpl) {
        mAESImpl = aesImpl;
    }

    /**
     *
     * @return IAES instance
     * @hide
     */
    public static synchronized IAES getAESImpl() {
        // Because a null field is always replaced here, getAESImpl never returns null.
        if (null == mAESImpl) {
            MyLog.i(TAG, "mAESImpl is null,to create my own implementation");
            mAESImpl = new AESImpl();
        }
        return mAESImpl;
    }

    /**
     * encrypt plain text<BR>
     *
     * @param plainText
     *            user input plain text
     * @return encrypted text
     * @hide
     */
    @Deprecated
    public static String encrypt(String plainText) throws Exception {
        // The key arrives as a hex string; toByte halves its length, so 32 hex characters give a
        // 16-byte key.
        String aeskey = getAESImpl().getAESKey();

        if (null == aeskey) {
            MyLog.e(TAG, "The aeskey is null");
            return null;
        }

        // get raw key
        byte[] rawKey = toByte(aeskey);
        if(TextUtils.isEmpty(plainText)){
            MyLog.e(TAG, "The plainText put in is null");
            return null;
        }
        // priencrypt returns null when no IV parameter is set, and pritoHex turns null into "", so
        // this method returns an empty string rather than null in that case.
        byte[] result = priencrypt(rawKey, plainText.getBytes());

        return pritoHex(result);
    }

    /**
     *
     * @param plainText
     * @return Map<String, String> include encryptresult,ivresult and encryptkey which the three element needed when decrypt
     * @deprecated
     */
    @Deprecated
    public static Map<String, String> encryptRandom(String plainText) throws Exception {
        // get raw key
        String key = getRandomKey();
        // The 8-character random key is only a seed; getRawKey turns it into the actual AES key
        // bytes.
        byte[] rawKey = getRawKey(key.getBytes());
        if(TextUtils.isEmpty(plainText)){
            MyLog.e(TAG, "The plainText put in is null");
            return null;
        }
        Map<String, String> innerresult = priencryptrandom(rawKey, plainText.getBytes());
        // ivresult is the hex ciphertext of the 16-character IV string, not the IV bytes
        // themselves.
        String ivresult = innerresult.get("ivpara");
        String encryptresult = innerresult.get("encrypted");

        // Storing the random key encrypted with the fixed key lets decryptRandom recover it later,
        // provided the same IAES key and IV parameter are in place.
        String encryptkey = encrypt(key);

        Map<String, String> result = new HashMap<String, String>();
        result.put(IV, ivresult);
        result.put(ENCRYPTTEXT, encryptresult);
        result.put(ENCRYPTTKEYFLAG, encryptkey);

        return result;
    }

    /**
     * decrypt hex text encrypted with the fixed key<BR>
     *
     * @hide
     */
    @Deprecated
    public static String decrypt(String encrypted) throws Exception {
        String aeskey = getAESImpl().getAESKey();

        if (null == aeskey) {
            MyLog.e(TAG, "The aeskey is null");
            return null;
        }

        // get raw key
        byte[] rawKey = toByte(aeskey);
        if(TextUtils.isEmpty(encrypted)){
            MyLog.e(TAG, "The encrypted text is null");
            return null;
        }
        // Expects even-length hex; a trailing odd character is dropped and any non-hex pair throws
        // NumberFormatException.
        byte[] enc = toByte(encrypted);
        byte[] result = pridecrypt(rawKey, enc);
        if(result != null) {
            return new String(result);
        }
        return null;
    }

    /**
     * decrypt text produced by encryptRandom<BR>
     *
     * @deprecated
     */
    @Deprecated
    public static String decryptRandom(String encrypted, String ivparameter, String encryptkey) throws Exception {
        if(TextUtils.isEmpty(encrypted)||TextUtils.isEmpty(ivparameter)||TextUtils.isEmpty(encryptkey)){
            MyLog.e(TAG, "The encrypted text or ivparameter or encryptkey is null");
            return null;
        }
        // Reverses the encryption of the random key done at encryptRandom.
        String key = decrypt(encryptkey);
        if(TextUtils.isEmpty(key)){
            return null;
        }
        // Decryption succeeds only if this derivation rebuilds exactly the key bytes encryptRandom
        // produced from the same string.
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = pridecryptrandom(rawKey, enc, ivparameter);
        if(result == null) {
            return null;
        }
        return new String(result);
    }

    /**
     * turn to byte array from hex format<BR>
     *
     * @param hexString
     *            input string
     * @return byte array
     * @hide
     */
    private static byte[] toByte(String hexString) {
        // Two hex characters per byte: "0AFF" gives length 2, bytes 0x0A and 0xFF, where valueOf
        // gives 255 and byteValue wraps it to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    /**
     * construct a raw key properly<BR>
     *
     * @param seed seed bytes
     * @return raw key
     * @hide
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        // An empty key later makes SecretKeySpec throw IllegalArgumentException.
        if (seed == null)
            return new byte[0];
        byte[] raw;

        // From API 28 the key comes from InsecureSHA1PRNGKeyDerivator as 32 bytes rather than from
        // a seeded SecureRandom.
        if(Build.VERSION.SDK_INT>=SDK_P){
            //android P and later: derive the key with InsecureSHA1PRNGKeyDerivator
            raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, KEY_SIZE_32);
        }else {
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
            SecureRandom sr;
            // API 17 to 23 uses the "Crypto" provider, 24 to 27 uses CryptoProvider (28 and up
            // never reach here), and older levels use the default SHA1PRNG.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            }
            else if (Build.VERSION.SDK_INT >= SDK_N) {
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            }
            else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            // Seeding before any output makes SHA1PRNG produce bytes fixed by the seed, so the
            // same string yields the same key on later calls.
            sr.setSeed(seed);
            // 256 bits gives a 32-byte key.
            kgen.init(KEY_SIZE_256, sr);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        }
        return raw;
    }


    /**
     * Same derivation as getRawKey but 16 bytes long, which is the IV length AES/CBC requires; it
     * turns the IV string into IV bytes.
     */
    private static byte[] get128RawKey(byte[] seed) throws Exception{
        if (seed == null)
            return new byte[0];
        byte[] raw;

        if(Build.VERSION.SDK_INT>=SDK_P){
            //android P and later: derive the key with InsecureSHA1PRNGKeyDerivator
            raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, KEY_SIZE_16);
        }else {
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
            SecureRandom sr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            }
            else if (Build.VERSION.SDK_INT >= SDK_N) {
                sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            }
            else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
            sr.setSeed(seed);
            kgen.init(KEY_SIZE_128, sr);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
        }
        return raw;
    }

    /**
     * encrypt function<BR>
     *
     * @param priraw
     *            raw key
     * @param priclear
     *            clear text
     * @return ciphered text
     * @throws Exception
     * @hide
     */
    private static byte[] priencrypt(byte[] priraw, byte[] priclear)
            throws Exception {
        SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
        Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
        // Only the IV parameter check has effect here; its bytes must be 16 long or cipher init
        // throws InvalidAlgorithmParameterException.
        if (getAESImpl() != null && getAESImpl().getALGORITHMPARA() != null) {
            IvParameterSpec iv = new IvParameterSpec(getAESImpl().getALGORITHMPARA().getBytes());
            pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);
            byte[] priencrypted = pricipher.doFinal(priclear);

            return priencrypted;
        } else {
            return null;
        }
    }

    /**
     *
     * @param priraw
     * @param priclear
     * @return Map<String, String> with ivpara and encrypted
     */
    private static Map<String, String> priencryptrandom(byte[] priraw, byte[] priclear)
            throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
        Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
        // The plain IV string is kept only in memory: its encrypted form is stored, and the IV
        // bytes are derived from the plain form, which pridecryptrandom rebuilds after decrypting
        // it.
        String ivparastr1 = getRawIV();
        String ivparastr = encrypt(ivparastr1);
        byte[] ivpara = get128RawKey(ivparastr1.getBytes());
        IvParameterSpec iv = new IvParameterSpec(ivpara);
        pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);
        byte[] priencrypted = pricipher.doFinal(priclear);
        // These keys are read by encryptRandom to build its result map.
        map.put("ivpara", ivparastr);
        map.put("encrypted", pritoHex(priencrypted));

        return map;
    }

    /**
     * decrypt function<BR>
     *
     * @param priraw
     *            raw key
     * @param priencrypted
     *            ciphered text
     * @return clear text
     * @throws Exception
     * @hide
     */
    private static byte[] pridecrypt(byte[] priraw, byte[] priencrypted)
            throws Exception {
        SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
        Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
        if (getAESImpl() != null && getAESImpl().getALGORITHMPARA() != null) {
            IvParameterSpec iv = new IvParameterSpec(getAESImpl().getALGORITHMPARA().getBytes());
            pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
            byte[] pridecrypted = pricipher.doFinal(priencrypted);
            return pridecrypted;
        }
        return null;
    }

    /**
     * decrypt with the iv derived from the encrypted iv parameter<BR>
     */
    private static byte[] pridecryptrandom(byte[] priraw, byte[] priencrypted, String priivpara)
            throws Exception {
        // Recovers the plain IV string; null means the fixed key is missing or the IV parameter is
        // unset.
        String priivparastr1 = decrypt(priivpara);
        if(priivparastr1==null){
            return null;
        }
        byte[] ivpara = get128RawKey(priivparastr1.getBytes());
        SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
        Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
        IvParameterSpec iv = new IvParameterSpec(ivpara);
        pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
        byte[] pridecrypted = pricipher.doFinal(priencrypted);
        return pridecrypted;
    }

    /**
     * translate byte array to hex string<BR>
     *
     * @param pribuf
     *            source byte array
     * @return translated string
     * @hide
     */
    private static String pritoHex(byte[] pribuf) {
        // Null input gives an empty string, not null.
        if (pribuf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * pribuf.length);
        for (int i = 0; i < pribuf.length; i++) {
            priappendHex(result, pribuf[i]);
        }
        return result.toString();
    }

    /**
     * implement the hex transfer function<BR>
     *
     * @param prisb
     *            translated string
     * @param prib
     *            source byte
     * @hide
     */
    private static void priappendHex(StringBuffer prisb, byte prib) {
        // High nibble first: 0xA7 is -89, (-89 >> 4) & 0x0f is 10 giving 'A', and -89 & 0x0f is 7,
        // so the result is "A7".
        prisb.append(HEX.charAt((prib >> 4) & 0x0f)).append(
                HEX.charAt(prib & 0x0f));
    }

    // random 16 character string of letters and digits
    private static String getRawIV()
    {
        StringBuffer val = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        // Each character is a letter or a digit with equal chance, and a letter is upper or lower
        // case with equal chance.
        for (int i = 0; i < KEY_SIZE_16; ++i)
        {
            String charOrNum;
            if( random.nextInt(2) % 2 == 0)
            {
                charOrNum = "char";// 输出字母还是数字
            }
            else
            {
                charOrNum = "num";
            }

            if ("char".equalsIgnoreCase(charOrNum))// 字符串
            {
                int choice;
                if( random.nextInt(2) %2 == 0)
                {
                    choice = 65; // 大写
                }
                else
                {
                    choice = 97; // 小写
                }
                // The offset is 0 to 25, so 65 gives 'A' to 'Z' and 97 gives 'a' to 'z'.
                val.append((char)(choice + random.nextInt(26)));
            }
            else if ("num".equalsIgnoreCase(charOrNum))// 数字
            {
                val.append(String.valueOf(random.nextInt(10)));
            }
        }
        return val.toString();
    }

    // random 8 character string of letters and digits
    private static String getRandomKey()
    {
        StringBuffer val = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        // These 8 characters seed getRawKey, so they alone fix the per-call encryption key.
        for (int i = 0; i < 8; i++)
        {
            String charOrNum;
            if( random.nextInt(2) % 2 == 0 )
            {
                charOrNum = "char";// 输出字母还是数字
            }
            else
            {
                charOrNum = "num";
            }

            if ("char".equalsIgnoreCase(charOrNum))// 字符串
            {
                int choice;
                if( random.nextInt(2) %2 == 0)
                {
                    choice = 65; // 大写
                }
                else
                {
                    choice = 97; // 小写
                }
                val.append((char)(choice + random.nextInt(26)));
            }
            else if ("num".equalsIgnoreCase(charOrNum))// 数字
            {
                val.append(String.valueOf(random.nextInt(10)));
            }
        }
        return val.toString();
    }
}
