/*
 * Masks sensitive values before they reach the logs. The central routine reduces any non-empty
 * text to a fixed 8-character mask that keeps only a few edge characters. The ID, URI-set, URL and
 * address-logging helpers all build on that routine, while the exception helpers star out every
 * digit in a stack trace. checkcodeURL is different: it normalises a URL by turning backslashes
 * into slashes and adding an https scheme when none is present.
 */
package lte.trunk.tapp.sdk.common;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 工具类
 *
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
	
	/**
	 * 
	 * @param orgText 取得原始的字符串
	 * @return 安全的字符串
	 */
	public static String toSafeText(String orgText) {
		return getTextSec(orgText);
	}
		
	/**
	 * 根据原始字符串获取安全打印的字符串
	 * @param orgText 取得原始的字符串
	 * @return 安全的字符串
	 */
	private static String getTextSec(String orgText) {
        // Null and "" come back unchanged. Every other input yields exactly 8 characters, so the
        // output never reveals the original length.
        if (TextUtils.isEmpty(orgText)) {
        	return orgText;
        }    	 
    	StringBuffer buf = new StringBuffer("********");
    	int len =orgText.length();
    	if (len <= 0) {
    		return "";
    	}
    	// Worked cases: "ab" gives "a*******", "abc" gives "a******c", "abcd" gives "a*****cd",
    	// and "abcdef" gives "ab****ef".
    	switch(len) {
    	case 1:
    	case 2:
    		buf.setCharAt(0, orgText.charAt(0));
    		break;
    	case 3:
    		buf.setCharAt(0, orgText.charAt(0));
    		buf.setCharAt(7, orgText.charAt(2));
    		break;
    	case 4:
    		buf.setCharAt(0, orgText.charAt(0));
    		buf.setCharAt(6, orgText.charAt(len -2));
    		buf.setCharAt(7, orgText.charAt(len -1));
    		break;
    	default:
    		buf.setCharAt(0, orgText.charAt(0));
    		buf.setCharAt(1, orgText.charAt(1));
    		buf.setCharAt(6, orgText.charAt(len -2));
    		buf.setCharAt(7, orgText.charAt(len -1));
    	}
    	
    	return buf.toString();
    }
	
	public static String toSafeText(String orgText,int start,int end) {
        if (TextUtils.isEmpty(orgText)) {
        	return orgText;
        }    	 
        int len =orgText.length();
    	StringBuffer buf = new StringBuffer(orgText);
    	// Positions are zero-based and the span is end-exclusive. For example, "13800001234" with
    	// start 3 and end 7 gives "138***1234". An out-of-order span, or an end at or past the
    	// length, gives the fixed "****" instead.
    	if (start > end || end>=len) {
    		return "****";
    	}
    	buf.replace(start,end,"***");
    	return buf.toString();
	}
	
	/**
	 * 根据异常获取安全的异常栈信息
	 * @param e 异常
	 * @return 安全的异常栈信息
	 */
	public static String toSafeException(Exception e) {
		if (e == null) {
			return "";
		}
		final String regEx = "\\d";
		String result = Log.getStackTraceString(e);
		
		if (TextUtils.isEmpty(result)) {
			return "";
        } 		
		// Every digit becomes '*'. This hides line numbers as well as any numbers, addresses or
		// IDs that appear in the exception messages.
		result = result.replaceAll(regEx, "*");
		if (TextUtils.isEmpty(result)) {
			return "";
        } 		
		
		return result;
	}
	
	/**
	 * 根据异常栈信息获取安全的异常栈信息
	 * @param exception 异常栈信息
	 * @return 安全的异常栈信息 
	 */
	public static String toSafeException(String exception) {
		if (TextUtils.isEmpty(exception)) {
			return exception;
        } 		
		final String regEx = "\\d";
		String result = exception;
		
		result = result.replaceAll(regEx, "*");
		if (TextUtils.isEmpty(result)) {
			return "";
        } 			
		
		return result;
	}
	
	/**
	 * 将uri集合转换为安全打印的字符串
	 * 
	 * @return 各uri的安全字符串，以":::"分隔
	 */
	public static String toSafeUris(Set<String> uris) {
		String result = "";
		if (uris == null) {
			return result;
        } 
		// The order follows the Set's iteration order. Because "is result still empty" decides
		// whether to add the ":::" separator, an empty first entry is followed by no separator.
		for (String uri : uris) {
			if (TextUtils.isEmpty(result)) {
				result = toSafeText(uri);
			} else {
				result += (":::" + toSafeText(uri));	
			}			 
		}
		return result;		
	}
	
	/**
	 * 检查字符串是否包含xml敏感字符
	 * @param msg 检查的字符串
	 * @return true包含敏感字符
	 */
	public static boolean checkIllegalCharforXml(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return false;
        }
		String[] illegalArr ={"&",">","<","\" ","'"};
		for (String s : illegalArr) {
			if (msg.contains(s)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * get safe id for get few code start
	 * @param id to format
	 * @return safe id
	 */
	public static String toSafeId(String id) {
	    String result = "";
	    if (TextUtils.isEmpty(id)) {
	        return result;
	    }
	    int len = id.length();
	    // IDs of up to 10 characters get the plain 8-character mask.
	    if (len <= 10) {
	        return toSafeText(id);
	    }
	    // The kept prefix runs through the first '_', or is the first 5 characters if there is
	    // none. The last 6 characters are always kept.
	    int start = id.indexOf("_");
	    if (start == -1) {
	        start = 4;
	    }
	    int end = len - 6;
	    if (end <= start) {
	        return toSafeText(id);
	    }
	    StringBuffer buf = new StringBuffer(id);
	    StringBuffer replaceStr = new StringBuffer();
	    for (int i = 0; i < end - start - 1; i++) {
	        replaceStr.append("*");
	    }
	    // The star run has the same length as the span it replaces, so the length is preserved.
	    // For example, "abcd_1234567890" (start 4, end 9) becomes "abcd_****567890", and
	    // "ABCDEFGHIJKL" becomes "ABCDE*GHIJKL".
	    buf.replace(start + 1, end, replaceStr.toString());
	    return buf.toString();
	}
		
	/**
     * 安全的打印网址中的IP地址
     * @param e exception
     */
    public static void safePrintIP(String TAG,final Exception e) {        
        safePrintIP(TAG, Log.getStackTraceString(e));
    }  
    
   /**
    * 安全的打印网址中的IP地址
        * @param msg
    */
    public static void safePrintIP(String TAG, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The TAG parameter shadows the class TAG, so these messages are logged under the caller's
        // tag.
        final String re = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        try {
            Pattern pattern = Pattern.compile(re);

            Matcher matcher = pattern.matcher(msg);

            if (matcher.find()) {
                if (matcher.groupCount() > 0) {
                    // Only the first match is used, and group(0) is the whole matched URL.
                    // URI.create throws IllegalArgumentException on bad syntax, which lands in the
                    // catch below.
                    String url = matcher.group(0);
                    URI uri = URI.create(url);
                    if (uri == null) {
                        MyLog.e(TAG, "uri is null");
                        return;
                    }
                    int port = uri.getPort();
                    String strUri = uri.getScheme() + "://" + toSafeText(uri.getHost())
                            + ":" + toSafeText(port == -1?null:(""+port));
                    MyLog.i(TAG, "url:"+strUri);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "safePrintIp Exception");
        }
    }
    
    public static String getSafeUrl(String url) {
        if (url == null) {
            return null;
        }
        
        return toSafeText(url);
    }
    
    public static String checkcodeURL(String url) {
        if (TextUtils.isEmpty(url)) {
            MyLog.d(TAG, "url is null");
            return null;
        }
        if (url.contains("\\")) {
            // The regex "\\\\" matches one literal backslash. For example, "host\a\b" becomes
            // "host/a/b".
            url = url.replaceAll("\\\\", "/");
            MyLog.d(TAG, "url after checkcode:");
        } else {
            MyLog.d(TAG, "url neednot checkcode.");
        }
        if (!url.startsWith("http")) {
            MyLog.d(TAG, "URL is not beginning with https://");
            url= "https://"+url;
        }
        return url;
    }
}
