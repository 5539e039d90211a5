/*
 * Converts NasMessage objects to and from a string of hex digits, in both directions, with static
 * methods and no shared state. Encoding writes one nibble for the transaction identifier, one
 * nibble for the PDU type, then the calling and called numbers, each as a length octet plus
 * swapped-BCD digits, then a tail that depends on the PDU type. Decoding walks the same layout by
 * character offsets and builds a NasMessage from a map of the decoded fields. PDU types 0, 1, 2, 3
 * and 6 are handled. For type 2 the text block holds a flag and scheme byte, a timestamp and the
 * hex-encoded text.
 */
package lte.trunk.ecomm.common.transport.nasparser;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import lte.trunk.ecomm.common.transport.NasMessage;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * short message btrunc csfb解析器
 * 用于解析nas消息，址供解析规则
 *
 */
public class NasParser 
{
    private static final String TAG = "NasParser";
    
	/**
	 * nas message --> AL string
	 */
	public static String getALString(NasMessage nasBaseMessage)
	{
		// Builds the text block that getSpecificStringForShortMessage places after its data-length
		// octet.
		String alString = getSubmitPduforBtrunc(nasBaseMessage.isTimeStampUsed(),
														  nasBaseMessage.getTextCodeSecheme(),
														  nasBaseMessage.getTimeStamp(), 
														  nasBaseMessage.getText());
		
		return alString;
	}
	
	
	/**
	 * nas message --> serial string
	 */
	public static  String parseMessageToString(NasMessage nasBaseMessage)
	{
		// Each part below goes into the buffer in wire order, because parseStringToMsg reads the
		// parts back at fixed offsets.
		String callingparty = nasBaseMessage.getCallingParty();
		String calledparty = nasBaseMessage.getCalledParty();
		int pduType = nasBaseMessage.getPduType();
		int transactionIdentifier = nasBaseMessage.getTransactionIdentifier();
		StringBuffer tlStringBuffer = new StringBuffer();
		
		//set transaction 
		transactionIdentifier = transactionIdentifier & (0xf);
		// Only the low nibble is kept, so the field is one hex digit. For example, an identifier
		// of 18 becomes 2 and is written as '2'.
		tlStringBuffer.append("0123456789abcdef".charAt(transactionIdentifier));
		
		//set pduType
		pduType = pduType & (0xf);
		// The type is masked to one hex digit here, but getSpecificString tests the unmasked
		// value, so the two can disagree for values above 15.
		tlStringBuffer.append("0123456789abcdef".charAt(pduType));
		
		//set calling party
		String callingPartyString = getPduCallPartyStringFromOriginalAddress(callingparty);	
		tlStringBuffer.append(callingPartyString);
		
		//set called party
		String calledPartyString = getPduCallPartyStringFromOriginalAddress(calledparty);
		tlStringBuffer.append(calledPartyString);
		
		//get and set specific string
		tlStringBuffer.append(getSpecificString(nasBaseMessage));

		return tlStringBuffer.toString();
	}

	/**
	 * Decodes a string built by parseMessageToString. It returns null for null input, for input
	 * too short, for an unsupported PDU type, or when an offset runs past the end or a field is
	 * not hex.
	 */
	public static NasMessage parseStringToMsg(String msgString)
	{
		// Four characters cover the transaction digit, the type digit and the calling-party length
		// octet. These are the first fields read without any length check.
		if (msgString == null || msgString.length() < 4)
		{
			MyLog.i(TAG, "parseStringToMsg: message too short");
			return null;
		}
		try
		{
			// Offsets come from length octets inside the string itself, so a bad length causes the
			// IndexOutOfBoundsException or NumberFormatException caught below.
			return getBtruncPdusms(msgString);
		}
		catch (IndexOutOfBoundsException e)
		{
			MyLog.i(TAG, "parseStringToMsg: malformed message " + e.toString());
			return null;
		}
		catch (NumberFormatException e)
		{
			MyLog.i(TAG, "parseStringToMsg: malformed message " + e.toString());
			return null;
		}
	}
	
	/**
	 * 根据PDU消息类型从nas消息中获取对应的PDU字符串
	 */
    private static String getSpecificString(NasMessage nasBaseMessage)
    {
    	String specificString  = "";
		// Types 2, 3, 6, 0 and 1 have a tail. Any other type gets an empty tail, so only the
		// header and the two party numbers are sent.
		if(nasBaseMessage.getPduType() == 2)
		{
			specificString = getSpecificStringForShortMessage(nasBaseMessage);
		}
		else if(nasBaseMessage.getPduType() == 3)
		{
			specificString = getSpecificStringForShortAck(nasBaseMessage);
		}
		else if(nasBaseMessage.getPduType() == 6)
		{
			specificString = getSpecificStringForShortReceipt(nasBaseMessage);
		}
		else if(nasBaseMessage.getPduType() == 0)
		{
			specificString = getSpecificStringForStatus(nasBaseMessage);
		}
		else if(nasBaseMessage.getPduType() == 1)
		{
			specificString = getSpecificStringForStatusAck(nasBaseMessage);
		}
   		return specificString;
    }
    
    /**
     * 根据PDU类型获取对应的PDU字符串
     */
    private static String getSpecificStringForShortMessage(NasMessage shortMessage)
    {
    	// The tail is laid out as mode, protocol identifier, data length and text block, with each
    	// of the first three as two hex digits. This is the order getBtruncPdusms reads them back
    	// in.
    	StringBuffer sb = new StringBuffer();
    	
    	//set mode
    	int mode = shortMessage.getMode();
		// Only the low 8 bits of mode are written. For example, mode 0x15 gives "15", and 0x115
		// also gives "15".
		int b  = (mode >> 4) & (0xf);
		
		sb.append("0123456789abcdef".charAt(b));
		b = mode & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		//set protocalId
		int protocalIdentifier = shortMessage.getProtocalId();
		b  = (protocalIdentifier >> 4) & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		b = protocalIdentifier & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		//get pdu used by alphabet
		String alString = getALString(shortMessage);

		//set data length
		int datalength = alString.length()/2;
		b  = (datalength >> 4) & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		b = datalength & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		//set alphabet
		sb.append(alString);
		
		return sb.toString();
    }
    
    /**
     * 根据PDU类型获取对应的PDU字符串
     */
    private static String getSpecificStringForShortAck(NasMessage shortMessageAck)
    {
    	// The cause is written as two hex digits, and getBtruncCause reads back the same two.
    	StringBuffer sb = new StringBuffer();
    	
    	//set cause
    	int cause = shortMessageAck.getCause();
		int b  = (cause >> 4) & (0xf);
		
		sb.append("0123456789abcdef".charAt(b));
		b = cause & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		return sb.toString();
    }
    
    private static String getSpecificStringForShortReceipt(NasMessage shortMessageReceipt)
    {
    	// The tail for type 6 is just the receipt timestamp as hex. On decoding,
    	// getRecipientTimeStamp reads its first 12 hex digits.
    	long readTimeStamp = shortMessageReceipt.getReceiptTimeStamp();

    	byte[] temp2 = Util.timeStampLongToNasByte(readTimeStamp);

        String readTimeStampString = Util.bytesToHexString(temp2);

		return readTimeStampString;
    }
    
    private static String getSpecificStringForStatus(NasMessage statusMessage)
    {
    	// The tail is written as two digits for mode, then four digits for the precode status.
    	StringBuffer sb = new StringBuffer();
    	int mode = statusMessage.getMode();
    	int precodeStatus = statusMessage.getPreCodeStatus();
    	
    	//set mode
		int b  = (mode >> 4) & (0xf);
		
		sb.append("0123456789abcdef".charAt(b));
		b = mode & (0xf);
		sb.append("0123456789abcdef".charAt(b));
    	
    	//set precdeStatus
    	int procesedPrecodeStatus = precodeStatus;
		// The four nibbles are taken from high to low, so status 0x1234 gives "1234". Bits above
		// 16 are dropped.
		b = (procesedPrecodeStatus >> 12) & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		b = (procesedPrecodeStatus >> 8 ) & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		b = (procesedPrecodeStatus >> 4) & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		b = procesedPrecodeStatus & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		return sb.toString();
    }
    
    private static String getSpecificStringForStatusAck(NasMessage statusMessageAck)
    {
    	StringBuffer sb = new StringBuffer();
    	
    	//set cause
    	int cause = statusMessageAck.getCause();
		// This is the same two-digit cause encoding that getSpecificStringForShortAck uses.
		int b  = (cause >> 4) & (0xf);
		
		sb.append("0123456789abcdef".charAt(b));
		b = cause & (0xf);
		sb.append("0123456789abcdef".charAt(b));
		
		return sb.toString();
    }
    
    
	/**
     * 构造 BTRUNC 短消息的 AL 字符串
     * @param timestampused
     * @param textcodingscheme
     * @param timeStamp
     * @param text
     */
    private static String getSubmitPduforBtrunc(boolean timestampused,
    		int textcodingscheme,long timeStamp, String text){
		// Builds the text block: one octet of flag and scheme, the timestamp bytes, then the text
		// as hex.
		StringBuilder ret = new StringBuilder();
        byte[] temp = new byte[1];
        MyLog.i(TAG, "BTURNCSMSTEST:enter NasParser.getSubmitPduforBtrunc");
        
		// Schemes 1 to 4 are kept as they are, and any other value is written as 2. This matches
		// the fallback in getBtruncTextCodingScheme.
		switch(textcodingscheme) {
		case 1:
			temp[0] = 1;
			break;
		case 2:
			temp[0] = 2;
			break;
		case 3:
			temp[0] = 3;
			break;
		case 4:
			temp[0] = 4;
			break;
		default:
			temp[0] = 2;
			break;
		}

    	if(timestampused) {
    		// Bit 7 marks that a timestamp is present. For example, scheme 2 with a timestamp
    		// gives 0x82, and getTimeStampUsed tests this bit.
    		temp[0] |= 0x80;
    	}

        String firstbyte = Util.bytesToHexString(temp);
    	
    	ret.append(firstbyte);

        // The timestamp bytes are appended whether timestampused is true or false.
        byte[] temp2 = Util.timeStampLongToNasByte(timeStamp);

        String timeStampString = Util.bytesToHexString(temp2);
        
    	ret.append(timeStampString);
    	
    	String msgTxt = "";
    	// Schemes 1, 3 and 4 throw in btruncmsgTxt, and unknown schemes return nothing. In both
    	// cases the text part stays empty, and the first octet and timestamp are still sent.
    	try {
    		msgTxt = btruncmsgTxt(text, textcodingscheme);
    	} catch (UnsupportedEncodingException e) {
    		MyLog.d(TAG, "msgText subscription");
    	}
    	ret.append(msgTxt);
        
        return ret.toString();
    }
    
    
    
    private static String btruncmsgTxt(String msgTxt, int encodeScheme)
			throws UnsupportedEncodingException {
		byte[] textPart2;
		String text3 = "";
		// Only scheme 2 gives text, as the hex of its UTF-8 bytes. For example, "Hi" becomes the
		// bytes 0x48 0x69. Unknown schemes return an empty string.
		switch(encodeScheme) {
		case 2:
			textPart2 = msgTxt.getBytes("utf-8");

	        text3 = Util.byte2hex(textPart2);
			break;
		case 1:
		case 3:
		case 4:
			throw new UnsupportedEncodingException();
		default:
			break;
		}
					
		return text3;
	}

	private static int getBtruncPduType(String sms){
    	// The PDU type is the second hex digit of the message, after the transaction digit.
    	return Util.hexCharToInt((sms).charAt(1));
    }
    
    private static int getBtruncTransactionIdentifier(String sms){
    	return Util.hexCharToInt((sms).charAt(0));
    }
    
    private static int getBtruncCause(String sms){
    	// The caller passes a substring that starts at the cause octet, so only the first two
    	// digits are parsed.
    	int cause = Integer.parseInt(sms.substring(0, 2),16);
    	return cause;
    }

    private static long getRecipientTimeStamp(String subSms){
    	// Only the first 12 hex digits are used, and any digits after them are ignored.
    	String timeStampString = subSms.substring(0, 12);
    	long timeStamp = Util.nasStringTotimeStampLong(timeStampString);
    	return timeStamp;
    }

    private static String getBtruncCallParty(String subsms){
    	// The first two digits give the number of octets, not digits. Each octet holds two swapped
    	// digits, so the loop reads 2 * calllength characters starting at index 2.
    	int calllength = Integer.parseInt(subsms.substring(0, 2),16);
        StringBuilder ret = new StringBuilder(calllength * 2);
        // get call party, swapping the two digits of each octet back
        for (int i = 0; i < calllength; i++) {
        	int i1 = 0;
        	try {
        		// Swapping back each pair works like this: "03214365" gives "123456". With an odd
        		// digit count, "0221f3" gives "123f", and the trailing f is removed below.
        		i1 = i * 2 + 2 + 1;
        		ret.append(subsms.charAt(i1));
        		ret.append(subsms.charAt(i * 2 + 2));
        	} catch(Exception e)
        	{
        		MyLog.i(TAG, "getBtruncCallParty Exception is "+e.toString());
        		// On a short input this returns the literal text "null" instead of throwing.
        		// getBtruncPdusms still works out its offsets from the length octet.
        		return "null";
        	}
        }
        
        String callparty = ret.toString();
        // A length of zero gives an empty string. It is returned before charAt, because charAt(-1)
        // would throw.
        if(callparty.isEmpty())
        {
        	return callparty;
        }
        // The last character is the filler from an odd digit count. It is dropped only if it is f,
        // in either case.
        char endchar = callparty.charAt(calllength * 2 - 1);
        if((endchar == 'F') || (endchar == 'f'))
        {
        	return callparty.substring(0, calllength * 2 - 1);
        }
        else
        {
        	return callparty;
        }
    }
    
    /**
     * get pdu call party string with binary coded digits and number length
     * 
     *        name                         size (bits)
     * ___________________________________________________________________
     * 
     *      (Length)                          8 
     * ___________________________________________________________________
     *      BCD Digits
     *      
     *      BCD digit format:  
     *      The two digits of each octet are swapped. If the number of
     *      digits is odd then the final octet is "f" followed by the
     *      last digit. If the number of digits is even then the final
     *      octet fills completely with digits.
     *              
     * @param address
     */
    private static String getPduCallPartyStringFromOriginalAddress(String address)
    {
    	int stringLength = 0;
    	String lengthString;
    	// A null or empty address is encoded as just "00", with no digits after it.
    	if (address == null || TextUtils.isEmpty(address)) 
    	{
    		lengthString = "00";
    	}
    	else
    	{
    		stringLength = address.length(); 
    		// The octet count is the digit count halved and rounded up. For example, "12345" has 5
    		// digits, which gives 3 octets and is written as "03".
    		int octLength = (stringLength/2 + stringLength%2) ;
    		lengthString = Integer.toHexString(octLength);
    		if(lengthString.length() < 2)
    		{
    			lengthString = "0" + lengthString;
    		}
    		else
    		{
    			// Counts over 255 need three hex digits, and only the first two are kept. For
    			// example, 0x100 becomes "10".
    			lengthString = lengthString.substring(0, 2);
    		}    		
    	}
    	StringBuilder pduCallPartyStringBuffer = new StringBuilder();
    	
    	pduCallPartyStringBuffer.append(lengthString);
    	
    	if(stringLength > 0)
    	{
    		// Each pair of digits is written in swapped order. For example, "12345" gives "2143",
    		// and the odd last digit then gives "f5", for a result of "032143f5".
    		for(int i=0; i<(stringLength/2); i++)
    		{
    			pduCallPartyStringBuffer.append(address.charAt(2*i + 1));
    			pduCallPartyStringBuffer.append(address.charAt(2*i));
    		}
    		if((stringLength%2) == 1)
    		{
    			pduCallPartyStringBuffer.append("f");
    			pduCallPartyStringBuffer.append(address.charAt(stringLength -1));
    		}
    	}
    	
		String result = pduCallPartyStringBuffer.toString();
    	return result;
    }


    private static int getBtruncProtocolIdentifier(String subsms){
    	
    	// This reads the octet that follows the mode in a type 2 body.
    	return Integer.parseInt(subsms.substring(0, 2),16);
    }

    private static int getBtruncMode(String subsms){
    	
    	// This is used for type 2 and type 0 bodies, where the mode is the first octet.
    	return Integer.parseInt(subsms.substring(0, 2),16);	
    }

    private static String getBtruncUserdata(String subsms){
    	// The data-length octet is parsed only so that a value which is not hex throws. It is then
    	// skipped, and the rest of the string is returned.
    	Integer.parseInt(subsms.substring(0, 2),16);
    	return subsms.substring(2, subsms.length());
    }
    
    private static int getBtruncTextCodingScheme(String userdata){
    	
    	// Only the low 7 bits are used, because bit 7 holds the timestamp flag. Values outside 1
    	// to 4 fall back to 2, so 0x82 gives 2.
    	int i = Integer.parseInt(userdata.substring(0, 2),16);
    	i = ((i & 0x7f) >>> 0);
    	MyLog.i(TAG, "BTURNCSMSTEST:SMSDispatcher.getBtruncTextCodingScheme, textCodingScheme:"
    			+ i);
    	
    	int textCodingScheme = 2;
    	switch(i) {
    		case 1:
    			textCodingScheme = 1;
    			break;
    		case 2:
    			textCodingScheme = 2;
    			break;
    		case 3:
    			textCodingScheme = 3;
    			break;
    		case 4:
    			textCodingScheme = 4;
    			break;
    		default:
    			textCodingScheme = 2;
    			break;
    	}
    	return textCodingScheme;
    }
    
    private static boolean getTimeStampUsed(String userdata){
    	// Only bit 7 of the first userdata octet is tested. For example, 0x82 means a timestamp is
    	// present and 0x02 means none.
    	int i = Integer.parseInt(userdata.substring(0, 2),16);
    	i = (i & 0x80);
    	MyLog.i(TAG, "BTURNCSMSTEST:SMSDispatcher.getTimeStampUsed, timeStampUsed:"
    			+ i);
    	return (i != 0);
    }
    
    private static String getBtruncTimeStamp(String userdata){
    	// The 12 hex digits right after the flag and scheme octet.
    	return userdata.substring(2, 14);
    }
    
    private static String getBtruncText(String userdata, boolean timeStampUsed)
    {
    	// The text starts after the first octet, at index 2, and also after the 12 timestamp
    	// digits when the flag is set, at index 14.
    	if(timeStampUsed) {
        	return userdata.substring(14, userdata.length());
        } else {
        	return userdata.substring(2, userdata.length());
        }
    }
    
    private static int getBtruncPrecodeStatus(String subsms){       
    	// The precode status is four hex digits, which is 16 bits. This matches the four nibbles
    	// that getSpecificStringForStatus writes.
    	int preCodeStatus = Integer.parseInt(subsms.substring(0, 4),16);
		int decodeStatus = preCodeStatus;
		return decodeStatus;
    }

    
    private static NasMessage getBtruncPdusms(String sms){
    	MyLog.i(TAG, "getBtruncPdusms: input string is "+Utils.toSafeText(sms));
    	
        	long timeStamp = 0;
        	
        	// get transactionIdentifier
        	int transactionIdentifier = getBtruncTransactionIdentifier(sms);
        	MyLog.i(TAG, "getBtruncPdusms: transactionIdentifier is "+Utils.toSafeText(String.valueOf(transactionIdentifier)));
    	
    	// Fixed offsets: index 0 holds the transaction digit, index 1 the PDU type, and indexes
    	// 2–3 the calling-party length octet. The calling digits start at index 4.
    	int pdutype = getBtruncPduType(sms);
    	MyLog.i(TAG, "getBtruncPdusms: pdutype is "+pdutype);

    	String callingparty = getBtruncCallParty(sms.substring(2, sms.length()));
    	// This is the length in hex characters, not in octets, so it can be added straight to
    	// string offsets.
    	int callingPartyLen = Integer.parseInt(sms.substring(2, 4),16) * 2;
    	MyLog.i(TAG, "getBtruncPdusms: callingPartyLen is "+callingPartyLen);
    	
    	
    	// The called party's length octet starts right after the calling digits. For example, a
    	// calling length octet of "03" places it at 4 + 6 = 10.
    	String calledparty = getBtruncCallParty(sms.substring(4 + callingPartyLen, sms.length()));
    	int calledPartyLen = Integer.parseInt(sms.substring(4 + callingPartyLen, 4 + callingPartyLen+2),16) * 2 ;
    	MyLog.i(TAG, "getBtruncPdusms: calledPartyLen is "+calledPartyLen);
    	
		// The body of each type starts after both parties at 4 + 2 + callingPartyLen +
		// calledPartyLen. In the example above, with a called length of 2 octets, that is 4 + 2 +
		// 6 + 4 = 16.
		if(pdutype == 2){
    		
    		int mode = getBtruncMode(sms.substring(4+2+callingPartyLen + calledPartyLen, sms.length()));
    		int protocolIdentifier = getBtruncProtocolIdentifier(sms.substring(4+2+callingPartyLen + calledPartyLen + 2, sms.length()));
    		
    		// The offset skips the mode and protocol octets. getBtruncUserdata then drops the
    		// data-length octet, so userdata starts with the flag and scheme octet.
    		String userdata = getBtruncUserdata(sms.substring(4+2+callingPartyLen + calledPartyLen + 2 + 2, sms.length()));

        	int textCodingScheme = getBtruncTextCodingScheme(userdata);
        	
        	boolean timeStampUsed = getTimeStampUsed(userdata);
        	
        	if(timeStampUsed)
        	{
        		String timeStampString = getBtruncTimeStamp(userdata);
        		// When the flag is clear, the timestamp stays 0.
        		timeStamp = Util.nasStringTotimeStampLong(timeStampString);
        	}
            
        	String text = getBtruncText(userdata, timeStampUsed);
        	
        	String reallyString = getDecodedTextString(text, textCodingScheme);
        	
        	HashMap<String, Object> contents = new HashMap<String, Object>();
        	contents.put("mode", mode);
        	contents.put("protocal_identifier", protocolIdentifier);
        	// The data length is worked out from the userdata received, not taken from the
        	// transmitted length octet, so the two can differ.
        	contents.put("data_length", userdata.length()/2);
        	contents.put("time_stamp_used", timeStampUsed);
        	contents.put("time_stamp", timeStamp);
        	contents.put("text_code_scheme", textCodingScheme);
        	contents.put("text", reallyString);
        	
    		return new NasMessage(transactionIdentifier, pdutype, callingparty, calledparty, contents);
    	}
    	else if(pdutype == 3){
    		
    		// A type 3 body is just the cause octet.
    		int cause = getBtruncCause(sms.substring(4+2+callingPartyLen + calledPartyLen, sms.length()));
    	
    		HashMap<String, Object> contents = new HashMap<String, Object>();
        	contents.put("cause", cause);
        	
        	MyLog.i(TAG, "getBtruncPdusms:shortMessageAck:cause:"+cause);
    		
    		return new NasMessage(transactionIdentifier, pdutype, callingparty, calledparty, contents);
    	}
    	else if(pdutype == 6) {
    		MyLog.i(TAG, "receive receipt msg");
    		
    		// A type 6 body is the receipt timestamp. Any characters after its first 12 digits are
    		// ignored.
    		long receiptTimeStamp = getRecipientTimeStamp(sms.substring(4+2+callingPartyLen + calledPartyLen, sms.length()));

        	MyLog.i(TAG, "getBtruncPdusms:shortMessageReceipt:receiptTimeStamp:"+receiptTimeStamp);
        	
        	HashMap<String, Object> contents = new HashMap<String, Object>();
        	contents.put("receipt_timestamp", receiptTimeStamp);
        	
    		return new NasMessage(transactionIdentifier, pdutype, callingparty, calledparty, contents);
    	}
    	else if (pdutype == 0)
    	{
    		int mode = getBtruncMode(sms.substring(4+2+callingPartyLen + calledPartyLen, sms.length()));
    		// The precode status follows the one-octet mode, so it starts two characters later.
    		int precodesta = getBtruncPrecodeStatus(sms.substring(4+2+callingPartyLen + calledPartyLen + 2, sms.length()));
    	    		
    		HashMap<String, Object> contents = new HashMap<String, Object>();
    		contents.put("mode", mode);
        	contents.put("precod_status", precodesta);
        	
    		return new NasMessage(transactionIdentifier, pdutype, callingparty, calledparty, contents);
    	}
    	else if (pdutype == 1)
    	{
    		// A type 1 body has the same one-octet cause layout as type 3.
    		int cause = getBtruncCause(sms.substring(4+2+callingPartyLen + calledPartyLen, sms.length()));
        	
    		HashMap<String, Object> contents = new HashMap<String, Object>();
        	contents.put("cause", cause);
        	
        	return  new NasMessage(transactionIdentifier, pdutype, callingparty, calledparty, contents);
    	}
    	else
    	{
    		MyLog.i(TAG, "getBtruncPdusms:pduType unsupported pdutype is "+pdutype);
    		return null;
    	}
    }
    
	/**
	 * Decodes the hex text with the given text coding scheme;
	 * unknown schemes give an empty string.
	 */
    private static String getDecodedTextString(String text, int textCodingScheme)
    {
    	String realString = "";
		// The decoder covers four schemes, while the encoder here only produces text for scheme 2.
		// Schemes 1, 3 and 4 map to US-ASCII, UTF-16BE and UTF-16LE.
		byte[] textByte = Util.hex2byte(text);
		try {
			switch(textCodingScheme) {
    		case 1:
    			realString = new String((textByte),"US-ASCII");
    			break;
    		case 2:
    			realString = new String(textByte,"UTF-8");
    			break;
    		case 3:
    			realString = new String(textByte,"UTF-16BE");
    			break;
    		case 4:
    			realString = new String(textByte,"UTF-16LE");
    			break;
    		default:
    			break;
			
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			MyLog.e(TAG, " unSupported coding : " + e);
		}
		
		return realString;
    }
}
