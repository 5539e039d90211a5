package lte.trunk.tapp.lbs.utils;

/**
 * Helpers for XMPP address names and for converting between hex strings and bytes.
 */
public class StringUtils {
	/**
	 * 
	 * @param xmppAddr
	 *            "user@lte1"
	 * @return "user"
	 */
	public static String parseName(String xmppAddr) {
		if (xmppAddr == null) {
			return null;
		}
		// lastIndexOf keeps everything before the final '@', so "a@b@c" gives "a@b". No '@', or a
		// leading '@', gives "".
		int index = xmppAddr.lastIndexOf("@");
		if (index <= 0) {
			return "";
		} else {
			return xmppAddr.substring(0, index);
		}

	}
	
	
	/**
	 * change byte array to hexadecimal digit string
	 * 
	 * @param bArray
	 *            byte array
	 * @return lowercase hexadecimal digit string, which is twice length of bArray
	 */

	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		byte digitHigh;
		byte digitLow;
		for (int i = 0; i < bArray.length; i++) {
			// The mask after the shift drops sign-extended bits of negative bytes. For example,
			// (byte)0xA5 gives 0x0A and 0x05, so "a5".
			digitHigh = (byte) ((byte) (bArray[i] >> 4) & 0x0F);
			digitLow = (byte) (bArray[i] & 0x0F);
			sb.append(Integer.toHexString(digitHigh));
			sb.append(Integer.toHexString(digitLow));
		}
		return sb.toString();
	}
	
	/**
	 * change hexadecimal digit string to byte array
	 * 
	 * @param hex
	 *            hexadecimal digit string
	 * @return byte array
	 */

	public static byte[] hexStringToByte(String hex) {
		// An odd trailing character is ignored. Upper and lower case digits both decode, and a
		// non-hex character makes Integer.decode throw NumberFormatException.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		int byteHigh;
		int byteLow;
		String tmp_0;
		String tmp_1;
		for (int i = 0; i < len; i++) {
			tmp_0 = "0x" + hex.charAt(i * 2);
			tmp_1 = "0x" + hex.charAt(i * 2 + 1);
			byteHigh = Integer.decode(tmp_0);
			byteLow = Integer.decode(tmp_1);
			// For "a5": (10 << 4) + 5 = 165, which is stored as the byte -91.
			result[i] = (byte) ((byteHigh << 4) + byteLow);
		}
		return result;
	}

}
