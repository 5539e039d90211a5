/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key looked up by
 * the current value of the shared static userId. The single-key path, encrypt and decrypt, puts a
 * random 16-character IV string in front of each ciphertext and writes the rest as hex. The
 * random-key path, encryptRandom and decryptRandom, makes a fresh 8-character key per call and
 * derives the AES key and IV from it, a salt and an iteration count through the IAES
 * implementation. It then stores that key, the salt and the IV string encrypted by the single-key
 * path. Those four methods hold one static lock while they set userId and make the nested calls
 * that read it, because whatever userId holds at the moment of a key lookup picks the key.
 */
package lte.trunk.tms.common.security.aes_tui;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.common.utils.WbApi;

/**
 * 加密解密工具类
 */

@SuppressLint("TrulyRandom")
public class AESNew
{
    
    private static final String TAG = "CommonAES";
    
    /**
     * Iteration count used by the encryptRandom and decryptRandom overloads that take none; data
     * decrypts only with the count it was derived with, so those overloads match the
     * iteration-taking ones only when 1000 is passed.
     */
    private static final int DEFAULT_ITERATION = 1000;
    
    private static final String ALGORITHM = "AES";
    
    private static final String DEFAULT_ENCODING = "utf-8";
    
    public static final String PLATFORMUSER = "platform-usermanager";
    
    /**
     * Upper-case digit table for priappendHex, so all hex output is upper case; toByte parses
     * either case because Integer.valueOf with radix 16 accepts both.
     */
    private static final String HEX = "0123456789ABCDEF";
    
    /**
     * CBC needs a 16-byte IV and PKCS5 padding always adds 1 to 16 bytes, so n plaintext bytes
     * give (n / 16 + 1) * 16 ciphertext bytes; for example 3 bytes give 16 and 16 bytes give 32.
     */
    private static final String ALGORITHMMODE = "AES/CBC/PKCS5Padding";
    
    /**
     * Keys of the map returned by encryptRandom; decryptRandom takes each of these values back as
     * a separate argument.
     */
    public static final String ENCRYPTTEXT = "encryptresult";
    
    public static final String IV = "ivresult";
    
    public static final String ENCRYPTTKEY = "encryptkey";
    
    public static final String ENCRYPTTSALT = "encryptsalt";
    
    /**
     * 并发锁
     */
    private static Object obj = new Object();
    
    /**
     * mAESImpl
     */
    private static IAES mAESImpl = null;

	/**
	 * get mAESImpl
	 * 
	 * @return IAES
	 */
	private synchronized static IAES getAESImpl() {
		// The method is synchronized, so concurrent first calls still create only one AESImpl,
		// which every later key, salt and derivation call then shares.
		if (mAESImpl == null) {
			MyLog.i(TAG,
					"mAESImpl is null,to create my own implementation");
			mAESImpl = new AESImpl(); 

		}
		return mAESImpl;
	}

    /**
     * Uses DEFAULT_ITERATION and the platform default charset for the text; returns null for empty
     * text, otherwise a map holding the IV, text, key and salt entries.
     */
    @Deprecated
    public static Map<String, String> encryptRandom(String scence, String plainText)
    {
        // The lock spans the userId write and the nested encrypt calls below, since getAESKey
        // reads userId on each of them and another locked call could otherwise change it in
        // between.
        synchronized(obj)
        {
            userId = scence;
            // Random 8-character key that feeds the key derivation together with the salt; it is
            // stored encrypted under the userId key so decryptRandom can recover it.
            String key = getRandomKey();
            byte[] sal = getSalt();
            byte[] raw = getRawKey(key.getBytes(), sal, DEFAULT_ITERATION);

            if (TextUtils.isEmpty(plainText))
            {
                MyLog.e(TAG, "The plainText put in is null");
                return null;
            }
            
            
            // innerresult is empty when priencryptrandom caught an exception, so the IV and text
            // entries put below are then null.
            Map<String,String> innerresult = priencryptrandom(raw, plainText.getBytes(),
							sal, DEFAULT_ITERATION);
            String ivresult=innerresult.get("ivpara");
            String encryptresult=innerresult.get("encrypted");
            // The random key and the salt are each stored as a 16-character IV string followed by
            // hex, encrypted under the userId key.
            String encryptkey = encrypt(key);
            String encryptsalt = encrypt(sal);

            Map<String,String> result = new HashMap<String,String>();

            result.put(IV, ivresult);
            result.put(ENCRYPTTEXT, encryptresult);
            result.put(ENCRYPTTKEY, encryptkey);
            result.put(ENCRYPTTSALT, encryptsalt);
            return result;

        }
    }
    
    
    /**
     * 随机密钥解密
     * @param encrypted 待解密内容
     * @return 解密结果
     */
    @Deprecated
    public static String decryptRandom(String scence, String encrypted, String ivparameter, String encryptkey,
    		String encryptsalt) 
    {
        synchronized(obj)
        {
            if (TextUtils.isEmpty(encrypted)||TextUtils.isEmpty(ivparameter)||TextUtils.isEmpty(encryptkey))
            {
                MyLog.e(TAG, "The encrypted text or ivparameter or encryptkey is null");
                return null;
            }
            

            // scence must equal the one given to encryptRandom, because it selects the key that
            // unwraps encryptkey, encryptsalt and the IV string.
            userId = scence;

            // Null when pridecrypt catches a failure, such as a padding error from a wrong userId
            // key.
            String key = decrypt(encryptkey);

            if (TextUtils.isEmpty(key))
            {
                MyLog.e(TAG, "The encrypted key is null");
                return null;
            }

            byte[] sal = decryptBytes(encryptsalt);

            // Rebuilds the AES key that encryptRandom used, which works only if the key string,
            // salt and iteration count all match.
            byte[] raw = getRawKey(key.getBytes(), sal, DEFAULT_ITERATION);
            byte[] enc = toByte(encrypted);
            byte[] result = pridecryptrandom(raw, enc, ivparameter, sal,
                    DEFAULT_ITERATION);

            if(result != null){
                return new String(result);
            }

            return null;

        }
    }
    
    /**
     * The random IV string is not used as the IV directly: it is stored encrypted under the userId
     * key, and the real IV is derived from its UTF-8 bytes, the salt and the iteration count.
     * Returns a map with the keys ivpara and encrypted, or an empty map if any caught exception
     * occurs.
     */
    private static Map<String,String> priencryptrandom(byte[] priraw, byte[] priclear, byte[] prisalt,int priiteration) 
    {
    	Map<String,String> map = new HashMap<String,String>();
        try
        {
            SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
            Cipher pricipher;

            pricipher = Cipher.getInstance(ALGORITHMMODE);

            
            String ivparastr1=getRawIV();

            String ivparastr =encrypt(ivparastr1);

			// pridecryptrandom repeats this derivation from the decrypted IV string, so the same
			// salt and iteration count must reach both sides.
			byte[] ivpara = get128RawKey(ivparastr1.getBytes(DEFAULT_ENCODING),
					prisalt, priiteration);

            IvParameterSpec iv = new IvParameterSpec(ivpara);

            pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);

            byte[] priencrypted = pricipher.doFinal(priclear);
            // Both entries are added only after doFinal succeeds, so the map is either complete or
            // empty.
            map.put("ivpara", ivparastr);
            map.put("encrypted", pritoHex(priencrypted));
          
        }
        catch (NoSuchAlgorithmException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidKeyException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (NoSuchPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidAlgorithmParameterException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IllegalBlockSizeException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (BadPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (UnsupportedEncodingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return map;

    }
    

    /**
     * 生产密钥
     * @return String 密钥
     */
    public static String getAESKey()
    {
    	// The returned string is hex-decoded by toByte into the AES key, so its digit count is
    	// twice the key length; for example 64 digits give a 32-byte key. The platform-aac user
    	// takes its key from WbApi; any other userId, null included, joins three parts from the
    	// IAES implementation.
    	if("platform-aac".equals(userId))
    	{
    		return new WbApi().getLoginPara1();
    	}
    	else
    	{
    		return getAESImpl().getAESKey(userId)+getAESImpl().getAESKeyB(userId)+getAESImpl().getAESKeyC(userId);  
    	}
    }
    
    /**
     * 加密算法因子
     * @return String 加密算法因子
     */
    private static String getALGORITHMPARA()
    {
        return getAESImpl().getALGORITHMPARA(userId);
    }
    
    /**
     * 获取产生一个安全密钥字节数组
     * @param seed 密钥
     * @param salt 盐
     * @param iterations 迭代次数
     * @return byte数组
     */
    private static byte[] getRawKey(byte[] seed, byte[] salt, int iterations)
    {
    	// Delegates to the IAES implementation; encryptRandom and decryptRandom must pass the same
    	// seed, salt and count to get the same key.
    	byte[] raw = getAESImpl().getAes256RawKey(seed, salt, iterations);
        return raw;
    }
    
    /**
     * 获取产生一个128位密钥字节数组
     * @param seed 密钥
     * @param salt 盐
     * @param iterations 迭代次数
     * @return byte数组
     */
    private static byte[] get128RawKey(byte[] seed, byte[] salt, int iterations)
    { 
    	byte[] raw = getAESImpl().getAes128RawKey(seed, salt, iterations);
        return raw;
    }
    
    /**
     * 获取盐
     * @return byte数组
     */
    private static byte[] getSalt()
    {
        return getAESImpl().getSalt();
    }
    
    /**
     * 随机数密钥
     * @return String 密钥
     */
    private static String getRandomKey()
    {
        // Each of the 8 rounds appends exactly one character: a coin flip picks a letter or a
        // digit 0 to 9, and a letter is base 65 or 97 plus 0 to 25; for example base 97 with
        // offset 2 appends 'c'.
        StringBuffer val = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++)
        {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum))
            {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val.append((char)(choice + random.nextInt(26)));
            }
            else if ("num".equalsIgnoreCase(charOrNum))
            {
                val.append(String.valueOf(random.nextInt(10)));
            }
        }
        return val.toString();
    }
    
    /**
     * randomIV
     * 
     * @return String
     */
    private static String getRawIV()
    {
        // Same scheme as getRandomKey but 16 characters; being ASCII, the string is 16 bytes, one
        // AES block, and 16 is also the prefix length that decrypt splits off.
        StringBuffer val = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++)
        {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum))
            {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                val.append((char)(choice + random.nextInt(26)));
            }
            else if ("num".equalsIgnoreCase(charOrNum))
            {
                val.append(String.valueOf(random.nextInt(10)));
            }
        }
        return val.toString();
    }
    /**
     * One value for the whole process, read by getAESKey and getALGORITHMPARA on each call;
     * encryptRandom and decryptRandom overwrite it with their scence argument.
     */
    private static String userId =null;
    /**
     * The value is global, so it selects the key for every later encrypt or decrypt in the process
     * until it is changed again.
     */
    public static void setUserId(String user){
           userId = user;
    }
    /**
     * 加密密码
     * @param plainText
     * @return String 加密结果
     */
    public static String encrypt(String plainText)
    {
        // Output is the 16-character IV string followed by hex ciphertext; for example 3 bytes of
        // text give 16 + 32 = 48 characters. If priencrypt caught an exception, its result is null
        // and only the IV string is returned.
        byte[] seed = toByte(getAESKey());
        
        if (TextUtils.isEmpty(plainText))
        {
            MyLog.e(TAG, "The plainText put in is null");
            return null;
        }
        
        
        IVEncryptResultInfo result = priencrypt(seed, plainText.getBytes());
        
        byte[] encrypted = result.result;
        return result.ivKey + pritoHex(encrypted);
    }
    
    /**
     * 对字节数组进行加密
     * @param encrypted 待加密的密码字节数组
     * @return String 加密结果
     */
    private static String encrypt(byte[] encrypted)
    {
        // Same output format as encrypt(String); encryptRandom uses it for the salt, which
        // decryptBytes reverses.
        byte[] seed = toByte(getAESKey());
        
        if (encrypted == null)
        {
            MyLog.e(TAG, "The plainText put in is null");
            return null;
        }
        
        IVEncryptResultInfo result = priencrypt(seed, encrypted);
        byte[] enc = result.result;
        return result.ivKey + pritoHex(enc);
    }
    
    /**
     * 解密
     * @param encrypted 待解密密码
     * @return String 解密结果
     */
    public static String decrypt(String encrypted)
    {
        // Reverses encrypt: the first 16 characters are the IV, and the rest is hex, where toByte
        // drops an odd trailing digit.
        byte[] seed = toByte(getAESKey());
        
        if (TextUtils.isEmpty(encrypted))
        {
            MyLog.e(TAG, "The encrypted text is null");
            return null;
        }

        // Shorter input cannot hold the IV prefix, and substring would throw on it.
        if(encrypted.length()<16)
        {
            MyLog.e(TAG, "The encrypted length is less than 16.");
            return null;
        }

        String ivkey = encrypted.substring(0, 16);
        byte[] enc = toByte(encrypted.substring(16));
        byte[] result = pridecrypt(seed, enc, ivkey);
        if (result == null)
        {
            return null;
        }
        // Decoded with the platform default charset, as encrypt(String) used getBytes() with no
        // charset.
        return new String(result);
    }
    
    /**
     * decryptBytes
     * 
     * @param encrypted
     * @return byte[]
     */
    private static byte[] decryptBytes(String encrypted)
    {
        // Same split as decrypt but returns the bytes without making a String, since decryptRandom
        // needs the salt as bytes.
        byte[] seed = toByte(getAESKey());
        
        if (TextUtils.isEmpty(encrypted))
        {
            MyLog.e(TAG, "The encrypted text is null");
            return null;
        }
        
        String ivkey = encrypted.substring(0, 16);
        
        byte[] enc = toByte(encrypted.substring(16));
        
        byte[] result = pridecrypt(seed, enc, ivkey);
        return result;
    }
    
    /**
     * priencrypt
     * 
     * @param priraw
     * @param priclear
     * @return IVEncryptResultInfo
     */
    private static IVEncryptResultInfo priencrypt(byte[] priraw,
            byte[] priclear)
    {
        // Returns both the IV string and the ciphertext; on a caught exception the ciphertext
        // stays null while ivkey may already be set.
        byte[] priencrypted = null;
        String ivkey = null;
        try
        {
            SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
            Cipher pricipher;
            
            pricipher = Cipher.getInstance(ALGORITHMMODE);
            
            ivkey = getRawIV();
            
            // The IV is the raw bytes of the 16-character string, so decrypt can rebuild it from
            // the same prefix.
            IvParameterSpec iv = new IvParameterSpec(ivkey.getBytes());
            
            pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);
            
            priencrypted = pricipher.doFinal(priclear);
            
        }
        catch (NoSuchAlgorithmException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidKeyException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (NoSuchPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidAlgorithmParameterException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IllegalBlockSizeException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (BadPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return new IVEncryptResultInfo(ivkey, priencrypted);
        
    }
    
    /**
     * pritoHex
     * 
     * @param pribuf
     * @return String
     */
    private static String pritoHex(byte[] pribuf)
    {
        // Null becomes an empty string, which is why a failed encryption leaves only the IV string
        // in encrypt's output.
        if (pribuf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * pribuf.length);
        for (int i = 0; i < pribuf.length; i++)
        {
            priappendHex(result, pribuf[i]);
        }
        return result.toString();
    }
    
    /**
     * priappendHex
     * 
     * @param prisb
     * @param prib
     * @return void
     */
    private static void priappendHex(StringBuffer prisb, byte prib)
    {
        // The mask removes sign extension: byte -1 shifted right by 4 stays -1, and & 0x0f gives
        // 15, so 0xFF becomes "FF".
        prisb.append(HEX.charAt((prib >> 4) & 0x0f)).append(
                HEX.charAt(prib & 0x0f));
    }
    
    /**
     * pridecrypt
     * 
     * @param priraw
     * @param priencrypted
     * @param ivkey
     * @return byte[]
     */
    private static byte[] pridecrypt(byte[] priraw, byte[] priencrypted,
            String ivkey)
    {
        // Returns null on any caught failure, for example a BadPaddingException when the key or IV
        // does not match; callers treat null as failure.
        byte[] pridecrypted = null;
        try
        {
            
            SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
            Cipher pricipher;
            
            pricipher = Cipher.getInstance(ALGORITHMMODE);
            
            // ivkey must encode to 16 bytes, which the ASCII prefix made by getRawIV does.
            IvParameterSpec iv = new IvParameterSpec(ivkey.getBytes());
            
            pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
            pridecrypted = pricipher.doFinal(priencrypted);
            
        }
        catch (NoSuchAlgorithmException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidKeyException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (NoSuchPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidAlgorithmParameterException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IllegalBlockSizeException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (BadPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return pridecrypted;
    }
    
    /**
     * pridecryptrandom
     * 
     * @param priraw
     * @param priencrypted
     * @param priivpara
     * @param prisalt
     * @param priiteration
     * @return byte[]
     */
    private static byte[] pridecryptrandom(byte[] priraw, byte[] priencrypted,
            String priivpara,  byte[] prisalt,
            int priiteration) 
    {
        // priivpara is the encrypted IV string from encryptRandom: it is first decrypted under the
        // userId key, then turned into the real IV by the same derivation priencryptrandom used.
        String priivparastr1=decrypt(priivpara);
        byte[] pridecrypted = null;

        // A failed IV unwrap returns null here, before any key derivation.
        if (TextUtils.isEmpty(priivparastr1))
        {
            MyLog.e(TAG, "The priivparastr1 is null");
            return pridecrypted;
        }
        try
        {
			byte[] ivkey = get128RawKey(
					priivparastr1.getBytes(DEFAULT_ENCODING), prisalt,
					priiteration);

			SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
            Cipher pricipher;

            pricipher = Cipher.getInstance(ALGORITHMMODE);

            IvParameterSpec iv = new IvParameterSpec(ivkey);

            pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
            pridecrypted = pricipher.doFinal(priencrypted);

        }
        catch (NoSuchAlgorithmException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidKeyException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (NoSuchPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (InvalidAlgorithmParameterException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IllegalBlockSizeException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (BadPaddingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (UnsupportedEncodingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return pridecrypted;
        
    }
    
    /**
     * toByte
     * 
     * @param hexString
     * @return byte[]
     */
    private static byte[] toByte(String hexString)
    {
        // Two hex digits per byte, with an odd trailing digit ignored; Integer.valueOf yields 0 to
        // 255 and byteValue wraps values above 127, so "FF" becomes -1. Non-hex input throws
        // NumberFormatException, which this method does not catch.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        
        for (int i = 0; i < len; i++)
            
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        
        return result;
        
    }

    /**
     * 用户可以修改iteration次数，加密算法增强的轮数，次数越多加密影响的时间越长
     * 
     * @param scence
     * @param plainText
     * @param iteration
     * @return Map<String, String>
     */
    public static Map<String, String> encryptRandom(String scence,
            String plainText, int iteration)
    {
        // Same flow as the deprecated overload but with a caller-chosen iteration count and
        // explicit UTF-8 for the key and the text; decryptRandom must get the same count.
        synchronized (obj)
        {
        	try {

				userId = scence;
				String key = getRandomKey();
				byte[] sal = getSalt();
				// The key holds only ASCII letters and digits, so these bytes equal those from the
				// deprecated overload's getBytes().
				byte[] raw = getRawKey(key.getBytes(DEFAULT_ENCODING), sal,
						iteration);

				if (TextUtils.isEmpty(plainText)) {
					MyLog.e(TAG, "The plainText put in is null");
					return null;
				}

				Map<String, String> innerresult = priencryptrandom(raw,
						plainText.getBytes(DEFAULT_ENCODING), sal, iteration);
				String ivresult = innerresult.get("ivpara");
				String encryptresult = innerresult.get("encrypted");
				String encryptkey = encrypt(key);
				String encryptsalt = encrypt(sal);

				Map<String, String> result = new HashMap<String, String>();

				result.put(IV, ivresult);
				result.put(ENCRYPTTEXT, encryptresult);
				result.put(ENCRYPTTKEY, encryptkey);
				result.put(ENCRYPTTSALT, encryptsalt);
				return result;

			} catch (UnsupportedEncodingException e) {
				MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
				return null;
			}
        }
    }

    /**
     * 用户需要先调用encryptRandom用同样的iteration次数
     * 
     * @param scence
     * @param encrypted
     * @param ivparameter
     * @param encryptkey
     * @param encryptsalt
     * @param iteration
     * @return String
     */
    public static String decryptRandom(String scence, String encrypted,
            String ivparameter, String encryptkey, String encryptsalt,
            int iteration)
    {
        // Mirrors encryptRandom: unwraps the key and salt, derives the AES key again with the
        // given count, then decrypts the text with the IV that pridecryptrandom rebuilds. A
        // different count gives a different key, and the result is then null or wrong text.
        synchronized (obj)
        {
            if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(ivparameter)
                    || TextUtils.isEmpty(encryptkey))
            {
                MyLog.e(TAG,
                        "The encrypted text or ivparameter or encryptkey is null");
                return null;
            }

            userId = scence;
            String key = decrypt(encryptkey);

            if (TextUtils.isEmpty(key))
            {
                MyLog.e(TAG, "The encrypted key is null");
                return null;
            }
            try
            {
                byte[] sal = decryptBytes(encryptsalt);
                byte[] raw = getRawKey(key.getBytes(DEFAULT_ENCODING), sal,
                        iteration);

                byte[] enc = toByte(encrypted);
                byte[] result = pridecryptrandom(raw, enc, ivparameter, sal, iteration);

                if (result != null)
                {
					// Decoded as UTF-8, matching the encoding encryptRandom used for the text.
					return new String(result, DEFAULT_ENCODING);
                }

                return null;
            }
            catch (UnsupportedEncodingException e)
            {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return null;
            }
        }
    }
}
