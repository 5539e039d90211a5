/*
 * Supplies AESNew with three per-user key parts, a per-user value, a salt and two key derivations
 * from seed, salt and iteration count.
 */
package lte.trunk.tms.common.security.aes_tui;

/**
 * AES加密解密相关接口类
 */
public interface IAES {
	String getAESKey(String userId);

	String getAESKeyB(String userId);

	String getAESKeyC(String userId);

	String getALGORITHMPARA(String userId);

	byte[] getAes256RawKey(byte[] seed, byte[] salt, int iterations);

	byte[] getAes128RawKey(byte[] seed, byte[] salt, int iterations);

	byte[] getSalt();

}
