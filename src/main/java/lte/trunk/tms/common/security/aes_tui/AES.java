/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, and hex-encodes every cipher
 * output. The simple path (encrypt, decrypt) uses a fixed key and IV, fetched through getAESKey
 * and getALGORITHMPARA for the current userId. The random path (encryptRandom, decryptRandom)
 * creates a fresh 8-character key and a salt. It derives a 256-bit key and an IV from them through
 * the IAES implementation, then wraps the random key, the IV source and the salt with the simple
 * path so a receiver can rebuild them. The static userId, written under the obj lock by the random
 * methods, picks the key that getAESKey returns, so public encrypt or decrypt calls made outside
 * that lock use whichever platform id was set last.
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
 * AES加密服务
 * 
 */
@SuppressLint("TrulyRandom")
public class AES
{
	private static final String TAG = "CommonAES";
	private static final String HEX = "0123456789ABCDEF";
	/**
	 * Keys used only between priencryptrandom and the encryptRandom overloads; the public keys
	 * below carry the same values out to the caller.
	 */
	private static final String IVPARA = "ivpara";
	private static final String ENCRYPTED = "encrypted";
	
	/**
	 * Keys of the map returned by encryptRandom; decryptRandom takes their values back as
	 * encryptvector, encrypted, encryptkey and encryptsalt.
	 */
	public static final String IV = "ivresult";
	public static final String ENCRYPTTEXT = "encryptresult";
	public static final String ENCRYPTTKEY = "encryptkey";
	public static final String ENCRYPTTSALT = "encryptsalt";
	
	/**
	 * Platform id passed to every key lookup; it starts as null and only encryptRandom and
	 * decryptRandom set it, so it is shared state for all callers.
	 */
	private static String userId = null;

	/**
	 * 访问本地key的锁
	 */
	private static Object obj = new Object();

	/**
	 * 程序按照平台id区分AES
	 */
	public static final String PLATFORMAAC = "platform-aac"; // 平台id-认证中心
	public static final String PLATFORMUSER = "platform-usermanager";// 平台id-用户管理

	private static IAES mAESImpl = null;
	
	/**
	 * Creates one AESImpl on first use; synchronizing on the class makes concurrent first calls
	 * share that single instance.
	 */
	private static synchronized IAES getAESImpl() {
        if (mAESImpl == null) {
            MyLog.i(TAG,"mAESImpl is null,to create my own implementation");
            mAESImpl = new AESImpl();
        }
        return mAESImpl;
    }

	public AES()
	{
		super();
	}
	
	
	/**
	 * 入参: userid-平台id 当前暂定认证中心的平台id为 platform-aac
	 * 用户管理的平台id为platform-usermanager
	 * 注意，平台id请直接填写上面的内容！！
	 * 
	 * 需要加密的内容
	 * clear中的值是由用户自己输入的加密内容。
	 * 
	 * 出参：clearvalue中，平台已经为用户设计好了对应的关键字：IV，ENCRYPTTEXT，ENCRYPTTKEY，ENCRYPTTSALT
	 * 把加密好的数据放入Map中，用户通过对应的关键字取到对应的信息，数据的加密方式为AES/CBC/PKCS5Padding
	 * 
	 * 返回Map：Map中的参数需要返回给服务器端进行解密。参数都是十六进制编码。 
	 * 
	 * @param userid
	 * @param clear
	 *            :需要加密的内容
	 * @return
	 */
	@Deprecated
	public static Map<String, String> encryptRandom(String userid, String clear)
	{
		// 需要加密的文本不能为空
		if (TextUtils.isEmpty(clear))
		{
			MyLog.e(TAG, "The plainText put in is null");
			return null;
		}
		// The lock spans the whole sequence because userId is written here and read by every
		// getAESKey call below; a concurrent call could otherwise switch the wrapping key partway
		// through.
		synchronized (obj)
		{
			
			userId = userid;
			
			// 获取一个随机的私钥
		    String clearkey = getRandomKey();
		    
			byte[] rawsalt = getSalt();

			// 获取原始的私钥
			byte[] rawkey = getRawKey(clearkey.getBytes(), rawsalt, DEFAULT_ITERATION);
			
			// Key seed and clear text are turned into bytes with the platform default charset
			// here, while the iteration overload uses UTF-8, so each end must use the matching
			// overload. On failure priencryptrandom returns an empty map, so the IV and cipher
			// text values become null.
			Map<String,String> innerresult = priencryptrandom(rawkey, clear.getBytes(), rawsalt, DEFAULT_ITERATION);
			
			//客户端使用的ivparameter
			String ivparameter = innerresult.get(IVPARA);
			
			//客户端使用的加密后的密文
			String encrypted = innerresult.get(ENCRYPTED);
			
			//需要给服务器端的用户私钥
			String ectrptkey = encrypt(clearkey);

			//需要给服务器端的盐值
			String encrptsalt = encrypt(rawsalt);
			
			// All four values are hex; ENCRYPTTKEY and ENCRYPTTSALT hold the random key and salt
			// wrapped with the fixed key, so a receiver using the same platform id can unwrap them
			// with decrypt and decryptBytes.
			Map<String,String> result = new HashMap<String, String>();
			result.put(IV, ivparameter);
			result.put(ENCRYPTTEXT, encrypted);
			result.put(ENCRYPTTKEY, ectrptkey);
			result.put(ENCRYPTTSALT, encrptsalt);
			
			return result;

		}
	}

	/**
	 * 入参:encrypted：需要解密的文本
	 * 需要解密的文本必须为encryptRandom加密后的字符。为hex编码
	 * 
	 * iv参数需要上传从用户端上传过来的参数，在客户端中由参数ivresult取得
	 * 
	 * encryptkey 需要取用户端上传的参数encryptkey
	 * 
	 * encryptsalt 需要取用户端上传的参数encryptsalt
	 *  
	 * 出参：String类型的解密后结果
	 * 
	 * @param encrypted
	 * @return
	 */
	@Deprecated
	public static String decryptRandom(String userid, String encrypted, String encryptvector, String encryptkey, String encryptsalt)
	{
		// encryptsalt is not checked here; if it is empty, decryptBytes returns null and that null
		// is passed on as the salt.
		if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(encryptvector) || TextUtils.isEmpty(encryptkey))
		{
			MyLog.e(TAG, "The encrypted text or ivparameter or encryptkey is null");
			return null;
		}
		
		synchronized (obj)
		{
			
			// Set before decrypt runs, because the fixed key used to unwrap encryptkey depends on
			// userId.
			userId = userid;
			
			// 客户端传过来的用户加密key
			String clearkey = decrypt(encryptkey);
			
			// decrypt returns null when unwrapping fails, for example on a wrong fixed key that
			// causes a padding error.
			if(TextUtils.isEmpty(clearkey))
			{
				MyLog.e(TAG, "The encrypted key is null");
				return null;
			}
			// 客户端传过来的盐值
			byte[] rawsalt = decryptBytes(encryptsalt);

			// 获取原始的私钥
			byte[] rawkey = getRawKey(clearkey.getBytes(), rawsalt, DEFAULT_ITERATION);

			//返回的的加密文
			byte[] enresult = toByte(encrypted);	

			// pridecryptrandom unwraps encryptvector itself and derives the IV again from it.
			byte[] clearresult = pridecryptrandom(rawkey, enresult,encryptvector,rawsalt, DEFAULT_ITERATION);
			
			if (clearresult != null)
			{
				return new String(clearresult);
			}
			return null;
		}

	}
	
	/**
	 * Encrypts priclear under priraw with an IV derived from a new 16-character random string.
	 * That string is wrapped with the fixed key for transport (IVPARA) and also stretched with the
	 * salt through get128RawKey into the real IV. The map is filled only after doFinal, so any
	 * caught exception returns it empty.
	 */
	private static Map<String,String> priencryptrandom(byte[] priraw, byte[] priclear,byte[] rawsalt, int iteration)
	{
		Map<String,String> result = new HashMap<String, String>();
		try
		{
			SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
			//新建一个加密解密对象
			Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);

			//获取一个随机的16位字符初始化向量
			String rawvector = getRawIV();
			
			// The receiver gets the IV source in wrapped form rather than the derived IV, and
			// repeats the derivation with the same salt and iteration count.
			String retivpara = encrypt(rawvector);
			
			//使用盐对加密的初始化变量进行硬化
			byte[] ivpara = get128RawKey(rawvector.getBytes("utf-8"), rawsalt,iteration);
			
			// CBC requires exactly 16 IV bytes, the AES block size; any other length makes init
			// throw InvalidAlgorithmParameterException.
			IvParameterSpec priiv = new IvParameterSpec(ivpara);
			
			pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, priiv);
			
			byte[] priencrypted = pricipher.doFinal(priclear);
			
			result.put(IVPARA, retivpara);
			result.put(ENCRYPTED, pritoHex(priencrypted));
			return result;
			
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
		
		return result;

	}

	/**
	 * 获取AES密钥（hex编码）
	 * 
	 * @return
	 */
	public static String getAESKey()
	{
	    // For PLATFORMAAC the key comes from WbApi; any other id, null included, gets three native
	    // parts joined together. The result must be even-length hex, because toByte reads two
	    // characters per byte, and must decode to 16, 24 or 32 bytes, or cipher init throws
	    // InvalidKeyException.
	    if (PLATFORMAAC.equals(userId)){
	        return new WbApi().getLoginPara1();
	    } else {
	        return getAESImpl().getAESKey(userId) +  getAESImpl().getAESKeyB(userId) + getAESImpl().getAESKeyC(userId);
	    }
	}

	/**
	 * 获取AES加密初始参数
	 * 
	 * @return
	 */
	private static String getALGORITHMPARA()
	{
		// Fixed IV string; priencrypt and pridecrypt use its default-charset bytes, so it must
		// encode to 16 bytes.
		return getAESImpl().getALGORITHMPARA(userId);	
	}

	private static byte[] getRawKey(byte[] seed, byte[] rawsalt, int iteration)
	{
		byte[] rawKey = getAESImpl()
				.getAes256RawKey(seed, rawsalt, iteration);
		return rawKey;
	}

	/**
	 * Used only to turn an IV source string into the IV, by both the encrypting side and the
	 * decrypting side.
	 */
	private static byte[] get128RawKey(byte[] seed, byte[] rawsalt, int iteration)
	{
		byte[] rawKey = getAESImpl()
				.getAes128RawKey(seed, rawsalt, iteration);
		return rawKey;
	}

	private static byte[] getSalt()
	{
	    return getAESImpl().getSalt();
	}

	/**
	 * 随机产生一个字符化的AES密钥
	 * 
	 * @return
	 */
	private static String getRandomKey()
	{
		// Builds an 8-character seed in which each character has an equal chance of being a digit
		// or an ASCII letter; getRawKey later stretches it to the AES key.
		StringBuffer val = new StringBuffer("");
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 8; i++)
		{
			// 输出字母还是数字
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			// 字符串
			if ("char".equalsIgnoreCase(charOrNum))
			{
				// 取得大写字母还是小写字母
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				// choice is 65 ('A') or 97 ('a'), and adding nextInt(26) covers one alphabet; for
				// example 97 + 25 gives 'z'.
				val.append((char) (choice + random.nextInt(26)));
			}
			else if ("num".equalsIgnoreCase(charOrNum))
			{

				val.append(String.valueOf(random.nextInt(10)));
			}
		}
		return val.toString();
	}

	/**
	 * 随机产生一个16位字符的初始化向量
	 * 
	 * @return
	 */
	private static String getRawIV()
	{
		// Same scheme as getRandomKey but 16 characters long; this string is the IV source, which
		// get128RawKey turns into the IV itself.
		StringBuffer val = new StringBuffer("");
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 16; i++)
		{
			// 输出字母还是数字
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			// 字符串
			if ("char".equalsIgnoreCase(charOrNum))
			{
				// 取得大写字母还是小写字母
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val.append((char) (choice + random.nextInt(26)));
			}
			else if ("num".equalsIgnoreCase(charOrNum))
			{

				val.append(String.valueOf(random.nextInt(10)));
			}
		}
		return val.toString();
	}
	
	
	/**
	 * Fixed-key encryption for the current userId; it returns null on empty input, and an empty
	 * string if priencrypt fails, because pritoHex maps null to "".
	 */
	public static String encrypt(String clear)
	{
		if (TextUtils.isEmpty(clear))
		{
			MyLog.e(TAG, "The plainText put in is null");
			return null;
		}
		// Uses the default charset; decrypt rebuilds the String with the default charset too, so a
		// round trip needs the same charset at both ends.
		byte[] rawKey = toByte(getAESKey());

		byte[] result = priencrypt(rawKey, clear.getBytes());
		return pritoHex(result);
	}

	/**
	 * Byte overload used to wrap the raw salt; a null input gives null and a cipher failure gives
	 * an empty string.
	 */
	private static String encrypt(byte[] rawclear)
	{

		byte[] rawKey = toByte(getAESKey());
		if (rawclear == null)
		{
			MyLog.e(TAG, "The plainText put in is null");
			return null;
		}
		byte[] result = priencrypt(rawKey, rawclear);
		return pritoHex(result);
	}

	/**
	 * Reverses encrypt and expects hex from pritoHex made under the same userId. It returns null
	 * on empty input or failed decryption. Non-hex characters make toByte throw
	 * NumberFormatException, which is not caught here.
	 */
	public static String decrypt(String encrypted)
	{
		if (TextUtils.isEmpty(encrypted))
		{
			MyLog.e(TAG, "The encrypted text is null");
			return null;
		}

		byte[] rawKey = toByte(getAESKey());
		byte[] enresult = toByte(encrypted);
		byte[] result = pridecrypt(rawKey, enresult);
		if (result == null)
		{
			return null;
		}
		return new String(result);
	}
	
	/**
	 * Byte-returning counterpart of decrypt, used to unwrap the salt without converting it to a
	 * String.
	 */
	private static byte[] decryptBytes(String encrypted)
	{
		byte[] rawKey = toByte(getAESKey());
		if (TextUtils.isEmpty(encrypted))
		{
			MyLog.e(TAG, "The encrypted text is null");
			return null;
		}
		byte[] enresult = toByte(encrypted);
		byte[] result = pridecrypt(rawKey, enresult);
		return result;
	}

	/**
	 * One-shot encryption with the fixed IV from getALGORITHMPARA; each listed JCE exception is
	 * logged with its stack trace and turns into a null result.
	 */
	private static byte[] priencrypt(byte[] priraw, byte[] priclear)
	{
		try
		{
			SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);
			// 数据的加密模式，加密方式，填充方式
			Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);

			IvParameterSpec priiv = new IvParameterSpec(getALGORITHMPARA()
					.getBytes());
			pricipher.init(Cipher.ENCRYPT_MODE, priskeySpec, priiv);

			return pricipher.doFinal(priclear);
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

		return null;

	}

	/**
	 * Writes each byte as two upper-case hex digits; for example, byte -1 (0xFF) gives "FF". A
	 * null input gives "" rather than null.
	 */
	private static String pritoHex(byte[] pribuf)
	{
		if (pribuf == null)
			return "";

		StringBuffer result = new StringBuffer(2 * pribuf.length);
		for (int i = 0; i < pribuf.length; i++)
		{
			priappendHex(result, pribuf[i]);
		}
		return result.toString();
	}

	private static void priappendHex(StringBuffer prisb, byte prib)
	{
		// The shift sign-extends negative bytes, so the 0x0f mask keeps the index in 0..15; for
		// 0xA5 the indexes are 10 ('A') and 5.
		prisb.append(HEX.charAt((prib >> 4) & 0x0f)).append(
				HEX.charAt(prib & 0x0f));
	}

	/**
	 * Mirror of priencrypt in DECRYPT_MODE with the same fixed IV; any caught exception returns
	 * null, which callers treat as a decryption failure.
	 */
	private static byte[] pridecrypt(byte[] priraw, byte[] priencrypted)
	{

		try
		{
			SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);

			// 数据的加密模式，加密方式，填充方式,初始向量:系统已经限定好
			Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);

			String priivpara = getALGORITHMPARA();

			IvParameterSpec priiv = new IvParameterSpec(priivpara.getBytes());

			pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, priiv);

			return pricipher.doFinal(priencrypted);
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

		return null;

	}

	/**
	 * Unwraps the IV source with the fixed key, encodes it as UTF-8 and stretches it with the same
	 * salt and iteration count as the encrypting side, so both ends reach the same IV.
	 */
	private static byte[] pridecryptrandom(byte[] priraw, byte[] priencrypted,String priivpara,byte[] prisalt, int iteration)
	{
		String priivparastr1 = decrypt(priivpara);
		
		// A null or empty result from decrypt means the wrapped IV could not be decrypted, so
		// nothing further is tried.
		if(TextUtils.isEmpty(priivparastr1))
		{
			MyLog.e(TAG, "The priivparastr1 is null");
			return null;
		}
		try
		{
			// 使用盐对初始化向量进行硬化
			byte[] ivpara = get128RawKey(priivparastr1.getBytes("utf-8"), prisalt,iteration);
			SecretKeySpec priskeySpec = new SecretKeySpec(priraw, ALGORITHM);

			// 数据的加密模式，加密方式，填充方式
			Cipher pricipher = Cipher.getInstance(ALGORITHMMODE);

			IvParameterSpec priiv = new IvParameterSpec(ivpara);

			pricipher.init(Cipher.DECRYPT_MODE, priskeySpec, priiv);

			return pricipher.doFinal(priencrypted);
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

		return null;

	}

	/**
	 * Parses two hex characters per byte in either case; "7f" gives 127, and "FF" gives -1 through
	 * byteValue. A trailing odd character is ignored, and a null argument throws
	 * NullPointerException.
	 */
	private static byte[] toByte(String hexString)
	{
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}
	
	
	   
	/**
	 * Same flow as the deprecated overload, but the iteration count comes from the caller and both
	 * the key seed and the clear text use UTF-8. The empty check runs after the key and salt are
	 * made, so empty input still costs one derivation before it returns null.
	 */
	public static Map<String, String> encryptRandom(String userid, String clear, int iteration)
    {
        synchronized (obj)
        {
            try {
                userId = userid;
                
                // 获取一个随机的私钥
                String clearkey = getRandomKey();
                
                byte[] rawsalt = getSalt();

                // 获取原始的私钥
                byte[] rawkey = getRawKey(clearkey.getBytes("utf-8"), rawsalt, iteration);
                
                if (TextUtils.isEmpty(clear))
                {
                    MyLog.e(TAG, "The plainText put in is null");
                    return null;
                }
                
                Map<String,String> innerresult = priencryptrandom(rawkey, clear.getBytes(DEFAULT_ENCODING), rawsalt, iteration);
                
                //客户端使用的ivparameter
                String ivparameter = innerresult.get(IVPARA);
                
                //客户端使用的加密后的密文
                String encrypted = innerresult.get(ENCRYPTED);
                
                //需要给服务器端的用户私钥
                String ectrptkey = encrypt(clearkey);

                //需要给服务器端的盐值
                String encrptsalt = encrypt(rawsalt);
                
                Map<String,String> result = new HashMap<String, String>();
                result.put(IV, ivparameter);
                result.put(ENCRYPTTEXT, encrypted);
                result.put(ENCRYPTTKEY, ectrptkey);
                result.put(ENCRYPTTSALT, encrptsalt);
                
                return result;
            } catch (UnsupportedEncodingException e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return null;
            }

        }
    }

    
    /**
     * Must be given the iteration count used by encryptRandom; a different count derives a
     * different key and IV, and the result is then null. The result is decoded as UTF-8, matching
     * the newer encryptRandom.
     */
    public static String decryptRandom(String userid, String encrypted, String encryptvector, String encryptkey, String encryptsalt, int iteration)
    {
        synchronized (obj)
        {
            if (TextUtils.isEmpty(encrypted) || TextUtils.isEmpty(encryptvector) || TextUtils.isEmpty(encryptkey))
            {
                MyLog.e(TAG, "The encrypted text or ivparameter or encryptkey is null");
                return null;
            }
            
            userId = userid;
            
            // 客户端传过来的用户加密key
            String clearkey = decrypt(encryptkey);
            
            if(TextUtils.isEmpty(clearkey))
            {
                MyLog.e(TAG, "The encrypted key is null");
                return null;
            }
            try {
                // 客户端传过来的盐值
                byte[] rawsalt = decryptBytes(encryptsalt);

                // 获取原始的私钥
                byte[] rawkey = getRawKey(clearkey.getBytes("utf-8"), rawsalt, iteration);

                //返回的的加密文
                byte[] enresult = toByte(encrypted);    
    
                byte[] clearresult = pridecryptrandom(rawkey, enresult, encryptvector, rawsalt, iteration);
                
                if (clearresult != null)
                {
                    return new String(clearresult, DEFAULT_ENCODING);
                }
                return null;
            } catch (UnsupportedEncodingException e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return null;
            }
        }
    }
    
    /**
     * ALGORITHM is the key type for SecretKeySpec; ALGORITHMMODE sets CBC with PKCS5 padding for
     * every Cipher in this class.
     */
    private static final String ALGORITHM = "AES";
    private static final String ALGORITHMMODE = "AES/CBC/PKCS5Padding";
    private static final String DEFAULT_ENCODING = "utf-8";
    /**
     * Iteration count that the deprecated overloads use at both ends.
     */
    private static final int DEFAULT_ITERATION = 1000;

}
