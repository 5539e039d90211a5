/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, under a key string
 * obtained from a shared IAES object that defaults to AESImpl when none is set. encrypt and
 * decrypt use that shared key directly, and put the 16-character IV as a plain prefix in front of
 * the hex ciphertext. encryptRandom makes a fresh 32-character key text per call and encrypts the
 * data under key bytes derived from it. It then passes both that key text and the IV text through
 * encrypt, so decryptRandom needs the same shared key to recover them before it can decrypt.
 */
package lte.trunk.tms.common.security.aes_tms;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lte.trunk.tapp.sdk.common.AESImpl;
import lte.trunk.tapp.sdk.common.IAES;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 对称加密
 *
 */
@SuppressLint("TrulyRandom")
public class AESNew
{
	private static final String ALGORITHM = "AES";

	private static final String ALGORITHMMODE = "AES/CBC/PKCS5Padding";

	private static final String HEX = "0123456789ABCDEF";

	private static final String TAG = "AES";

	private static final int CACHE_SIZE = 1024;
	
	/**
	 * Shared by every static method; guarded by the synchronized setter and getter, and setting it
	 * to null makes the next getAESImpl call recreate the default.
	 */
	private static IAES mAESImpl = null;

	/**
	 * Keys of the map that encryptRandom returns; decryptRandom takes the IV, text and key values
	 * from that map as its three arguments.
	 */
	public static final String IV = "ivresult";
	public static final String ENCRYPTTEXT = "encryptresult";
	public static final String ENCRYPTTKEYFLAG = "encryptkey";
	public static final String ENCRYPTTSALT = "encryptsalt";
	
	/**
	 * 设置IAES的实现对象
	 * @param  aesImpl 接口的实现对象
	 */
	public static synchronized void setAESImpl(IAES aesImpl) {
		mAESImpl = aesImpl;
	}
	
	/**
	 * 获取IAES的实现对象，如果集成用户没有设置，就返回默认对象。
	 * @return  返回IAES的实现对象
	 */
	public static synchronized IAES getAESImpl() {
		// Lazy creation inside a synchronized method, so concurrent first callers get one shared
		// default object.
		if (null == mAESImpl) {
			MyLog.i(TAG,"mAESImpl is null,to create my own implementation");
			mAESImpl = new AESImpl();
		}
		return mAESImpl;
	}
	
	/**
	 * 加密。
	 * @param  plainText 明文
	 * @return  加密结果(IV和密文的16进制)
	 * @throws  Exception
	 */
	public static String encrypt(String plainText) throws Exception {
		String aeskey = getAESImpl().getAESKey();
		if (null == aeskey) {
			MyLog.e(TAG,"The aeskey is null");
			return null;
		}
		
		// The shared key is read as hex, two characters per byte, so 64 hex characters give a
		// 32-byte key.
		byte[] raw = AESUtils.toByte(aeskey);
		
		// Checked after the key lookup, so a missing key returns null even when the text is empty.
		if (TextUtils.isEmpty(plainText)) {
			MyLog.e(TAG,"The plainText put in is null");
			return null;
		}
			
		IVEncryptResultInfo result = priencrypt(raw, plainText.getBytes());
		byte[] cipheredBytes = result.result;
		// Result layout is 16 IV characters followed by hex ciphertext; a 5-byte text pads to one
		// 16-byte block, 32 hex characters, giving 48 characters in all, which decrypt splits at
		// position 16.
		return result.ivKey+AESUtils.pritoHex(cipheredBytes);
	}
	
	/**
	 * 加密；用于加解密文本内容。
	 * @param  plainText 明文
	 * @return  加密结果（IV，密文，加密后的密钥）
	 * @throws  Exception
	 */
	public static Map<String, String> encryptRandom(String plainText) throws Exception {
		//随机生成密钥
		String strkey = AESUtils.getRandomKey();
		// The key text, not these derived bytes, is what gets encrypted and returned, so
		// decryptRandom repeats this same derivation from the text.
		byte[] raw = AESUtils.getRawKey(strkey.getBytes());
		
		if (TextUtils.isEmpty(plainText)) {
			MyLog.e(TAG,"The plainText put in is null");
			return null;
		}
		
		Map<String, String> in = priencryptrandom(raw, plainText.getBytes());
		String ivresult = in.get("ivpara");
		String encryptresult = in.get("encrypted");
		
		// Returns null when no shared key is available, and that null is then stored under
		// ENCRYPTTKEYFLAG.
		String encryptkey = encrypt(strkey);

		Map<String, String> out = new HashMap<>();
		out.put(IV, ivresult);
		out.put(ENCRYPTTEXT, encryptresult);
		out.put(ENCRYPTTKEYFLAG, encryptkey);
		
		return out;
	}
	
	
	/**
	 * The 16 random ASCII characters are used directly as the 16 IV bytes that CBC needs, and the
	 * IV text is returned so the caller can prefix it.
	 */
	private static IVEncryptResultInfo priencrypt(byte[] priraw, byte[] priclear) throws Exception {
		SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
		Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
		String ivkey = AESUtils.getRawIV();
		IvParameterSpec iv = new IvParameterSpec(ivkey.getBytes());

		pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);
		byte[] priencrypted = pricipher.doFinal(priclear);

		return new IVEncryptResultInfo(ivkey, priencrypted);
	}
	
	//外部输入明文，output输出map，包括加密后的iv和加密内容
	private static Map<String, String> priencryptrandom(byte[] priraw, byte[] priclear) throws Exception {
		Map<String, String> map = new HashMap<>();
		SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
		Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
		String ivparastr1 = AESUtils.getRawIV();
		//对16个字符的IV进行加密
		String ivparastr = encrypt(ivparastr1);
		
		// A 16-byte result matches the AES block size required for the IV.
		byte[] ivpara = AESUtils.get128RawKey(ivparastr1.getBytes());

		IvParameterSpec iv = new IvParameterSpec(ivpara);

		pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, iv);
		byte[] priencrypted = pricipher.doFinal(priclear);
		map.put("ivpara", ivparastr);
		map.put("encrypted", AESUtils.pritoHex(priencrypted));
		
		return map;
	}
	
	/**
	 * 解密，此函数恢复出来的密码，是encrypt函数进行加密的密码。
	 * @param  encrypted 密文（IV和密文）
	 * @return  解密结果(明文)
	 * @throws  Exception
	 */
	public static String decrypt(String encrypted) throws Exception {
		String aeskey = getAESImpl().getAESKey();
		if (null == aeskey) {
			MyLog.e(TAG,"The aeskey is null");
			return null;
		}
		byte[] raw = AESUtils.toByte(aeskey);
		
		if (TextUtils.isEmpty(encrypted)) {
			MyLog.e(TAG,"The encrypted text is null");
			return null;
		}
		
		// Input shorter than the IV prefix cannot be split; exactly 16 characters passes with an
		// empty ciphertext part.
		if (encrypted.length() < 16) {
			MyLog.e(TAG,"The encrypted length is less than 16");
			return null;
		}
			
		String ivkey = encrypted.substring(0, 16);
		byte[] encryptedBytes = AESUtils.toByte(encrypted.substring(16));
		byte[] originalBytes = pridecrypt(raw, encryptedBytes, ivkey);
		
		// Bytes are decoded with the platform default charset, matching the getBytes call in
		// encrypt.
		return new String(originalBytes);
	}
	
	/**
	 * 解密；用于加解密文本内容。
	 * @param  encrypted 密文
	 * @param  ivparameter iv
	 * @param  encryptkey 加密后密钥
	 * @return  解密结果
	 * @throws  Exception
	 */
	public static String decryptRandom(String encrypted, String ivparameter, String encryptkey) throws Exception {
		
		
		// All three parts from encryptRandom are required; any empty one returns null before any
		// decryption.
		if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(ivparameter) || TextUtils.isEmpty(encryptkey)) {
			MyLog.e(TAG,  "The encrypted text or ivparameter or encryptkey is null");
			return null;
		}
		
		// Recovers the 32-character key text using the shared key; null means no shared key was
		// available.
		String stringkey = decrypt(encryptkey);
		
		if (null == stringkey) {
			return null;
		}
		
		// Decryption works only if getRawKey yields the same bytes for the same text as it did
		// during encryption.
		byte[] finalraw = AESUtils.getRawKey(stringkey.getBytes());
		byte[] encryptedBytes = AESUtils.toByte(encrypted);
		byte[] originalBytes = pridecryptrandom(finalraw, encryptedBytes, ivparameter);
		
		if(null == originalBytes) {
			return null;
		}
		
		return new String(originalBytes);
	}
	
	private static byte[] pridecrypt(byte[] priraw, byte[] priencrypted, String ivkey) throws Exception {
		SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
		Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);
		IvParameterSpec iv = new IvParameterSpec(ivkey.getBytes());

		pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
		byte[] pridecrypted = pricipher.doFinal(priencrypted);
		
		return pridecrypted;
	}

	/**
	 * Reverses priencryptrandom's IV handling: decrypt the IV text with the shared key, then
	 * re-derive the 16 IV bytes from it.
	 */
	private static byte[] pridecryptrandom(byte[] priraw, byte[] priencrypted, String priivpara) throws Exception {
		String priivparastr1 = decrypt(priivpara);
		
		if (null == priivparastr1) {
			return null;
		}
		byte[] ivpara = AESUtils.get128RawKey(priivparastr1.getBytes());
		SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
		Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);

		IvParameterSpec iv = new IvParameterSpec(ivpara);
		pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, iv);
		byte[] pridecrypted = pricipher.doFinal(priencrypted);
		
		return pridecrypted;
	}
}
