/*
 * Shared integer and string constants for the encryption layer. They cover result codes for
 * message processing, mode and type identifiers, RTP and AMR lengths, bit flags that describe a
 * packet for SRTP, key-length query selectors, SRTP suite names and crypto work modes.
 */
package lte.trunk.tapp.media.encryption;

public class CryptoConstants {
	/********************************************************
	 * returned value and msg. sign of PROC_FAILED, message process failed.
	 * sign of PROC_NEED_DROP, message need dropped. 0, message process
	 * succeed. sign of PROC_SKIP_THIS_MODULE, this module need skipped.
	 *********************************************************/
	public static final int PROC_OK = 0; // ok

	/**
	 * All failure codes are negative, so each one differs from PROC_OK (0).
	 */
	public static final int PROC_FAILED = -1000; // error code
	public static final int PROC_SKIP_THIS_MODULE = -2000;
	public static final int PROC_NEED_DROP = -3000;
	
	/**
	 * The encryption and session mode sets both use -1 for none and count up from 0.
	 */
	public static final int ENCRYPT_MODE_NONE = -1;
	public static final int ENCRYPT_MODE_DMO = 0;
	public static final int ENCRYPT_MODE_PTP = 1;
	public static final int ENCRYPT_MODE_PTT = 2;
	public static final int ENCRYPT_MODE_VOIP = 3;
	public static final int ENCRYPT_MODE_POC = 4;
	
	public static final int TYPE_ENCRYPT = 0;
	public static final int TYPE_DECRYPT = 1;
	public static final int TYPE_MULTICAST = 100;
	
	public static final int SESSION_MODE_NONE = -1;
	public static final int SESSION_MODE_DMO = 0;
	public static final int SESSION_MODE_TMO = 1;
	public static final int SESSION_MODE_VOIP = 2;
	
	/**
	 * data length of RTP head
	 */
	public static final int RTP_HEAD_LEN = 12;
	public static final int AMR_HEAD = 2;
	public static final int AMR_NB_ALIGN_DATA_LEN = 31;
	

	/**
	 * Single-bit flags that are ORed into one value. For example, a unicast RTP audio packet being
	 * decrypted gets 0x01 | 0x02 | 0x04 = 0x07, and multicast adds 0x08 to give 0x0F.
	 */
	public static final int SRTP_DATA_TYPE_DECRYPT = 0x01;
	public static final int SRTP_DATA_TYPE_AUDIO = 0x02;
	public static final int SRTP_DATA_TYPE_RTP = 0x04;
	public static final int SRTP_DATA_TYPE_MULTICAST = 0x08;

	public static final int SRTP_QUERY_TYPE_CIPHER_KEY_LEN = 0;
	public static final int SRTP_QUERY_TYPE_MASTER_KEY_LEN = 1;
	public static final int SRTP_QUERY_TYPE_MASTER_SALT_LEN = 2;

	/**
	 * SRTP suite names: AES counter mode with a 128-bit key, authenticated by HMAC-SHA1 with a
	 * 32-bit or an 80-bit tag.
	 */
	public static final String AES_CM_128_HMAC_SHA1_32 = "AES_CM_128_HMAC_SHA1_32";
	public static final String AES_CM_128_HMAC_SHA1_80 = "AES_CM_128_HMAC_SHA1_80";
	
    /**
     * Bit values: WORK_MODE_ALL is the OR of the hard and soft bits, 0x01 | 0x02 = 0x03.
     */
    public static final int WORK_MODE_CLEAR_TEXT = 0x00;
    public static final int WORK_MODE_HARD = 0x01;
    public static final int WORK_MODE_SOFT = 0x02;
    public static final int WORK_MODE_ALL = 0x03;
    
}
