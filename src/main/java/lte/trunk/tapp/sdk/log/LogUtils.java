/*
 * String masking helpers for log output. They hide most of a text, a character range, every digit,
 * the middle of an id, every third character of a URL, or the host and port of a URL found in a
 * message, and they detect XML-special characters. toSafeText(String) is the core mask, reused by
 * toSafeUris, toSafeId and safePrintIP. No state is kept, and null or empty input is handled by an
 * early return.
 */
package lte.trunk.tapp.sdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtils {
    public static String toSafeText(String orgText) {
        return getTextSec(orgText);
    }

    @SuppressWarnings("boxing")
    private static String getTextSec(String orgText) {
        if (TextUtils.isEmpty(orgText)) {
            return orgText;
        }
        // For non-empty input the result is always eight characters, so the length is hidden too,
        // and at most two leading and two trailing characters show: ab gives a*******, abc gives
        // a******c, abcd gives a*****cd, abcdefg gives ab****fg.
        StringBuffer buf = new StringBuffer("********");
        int len = orgText.length();
        if (len <= 0) {
            return "";
        }
        switch (len) {
        case 1:
        case 2: {
            buf.setCharAt(0, orgText.charAt(0));
            break;
        }
        case 3: {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(7, orgText.charAt(2));
            break;
        }
        case 4: {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(6, orgText.charAt(len - 2));
            buf.setCharAt(7, orgText.charAt(len - 1));
            break;
        }
        default: {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(1, orgText.charAt(1));
            buf.setCharAt(6, orgText.charAt(len - 2));
            buf.setCharAt(7, orgText.charAt(len - 1));
        }
        }
        return buf.toString();

    }

    /**
     * Replaces characters start through end-1 with ***, e.g. 123456 with 1 and 3 gives 1***456.
     * When start exceeds end or end reaches the length, the whole text becomes ****.
     */
    public static String toSafeText(String orgText, int start, int end) {
        if (TextUtils.isEmpty(orgText)) {
            return orgText;
        }
        int len = orgText.length();
        StringBuffer buf = new StringBuffer(orgText);
        if (start <= end && end < len) {
            buf.replace(start, end, "***");
            return buf.toString();
        } else {
            return "****";
        }
    }

    public static String toSafeException(Exception e) {
        if (null == e) {
            return "";
        }

        String regEx = "\\d";
        String result = Log.getStackTraceString(e);

        if (TextUtils.isEmpty(result)) {
            return "";
        }

        // Every digit in the trace becomes *, e.g. port 8080 becomes port ****.
        result = result.replaceAll(regEx, "*");

        if (TextUtils.isEmpty(result)) {
            return "";
        }

        return result;
    }

    public static String toSafeException(String orgText) {
        if (TextUtils.isEmpty(orgText)) {
            return orgText;
        }

        String regEx = "\\d";
        String result = orgText.replaceAll(regEx, "*");

        if (TextUtils.isEmpty(result)) {
            return "";
        }

        return result;
    }

    /**
     * Masks each entry with toSafeText and joins them with ::: in the set's iteration order; a
     * null set gives an empty string.
     */
    public static String toSafeUris(Set<String> uris) {
        String result = "";
        if (uris == null) {
            return result;
        }
        for (String uri : uris) {
            if (TextUtils.isEmpty(result)) {
                result = LogUtils.toSafeText(uri);
            } else {
                result += ":::" + LogUtils.toSafeText(uri);
            }
        }
        return result;
    }

    /**
     * 检查日志记录中是否包含非法字符.
     * 对于USER_ID、MTAG等文本内容，写入xml文件时，需要进行转义处理。
     * 如果内容中包含：&,<,>,"""," ' ",则返回true.
     *
     * @param msg String 日志内容
     * @return 是否包含非法字符
     */
    public static boolean checkIllegalCharforXml(String msg) {
        if(TextUtils.isEmpty(msg))
        {
            return false;
        }
        String[] illegalArr = new String[]{"&", ">", "<", "\"", "'"};
        for (String s:illegalArr){
            if (msg.contains(s))
            {
               return true; 
            }
        }
        return false;
    }
    
    /**
     * get safe user id: masks the characters between the first '_' (or index 4)
     * and the last six characters.
     */
    public static String toSafeId(String id) {
        String result = "";
        if (TextUtils.isEmpty(id)) {
            return result;
        }
        int len = id.length();
        if (len <= 10) {
            return toSafeText(id);
        }

        int start = id.indexOf("_");
        if (-1 == start) {
            start = 4;
        }

        // Keeps everything up to and including the first underscore (or the first five characters
        // when there is none) plus the last six. For user_1234567890 (15 chars), start is 4 and
        // end is 9, giving user_****567890. Ids of ten characters or fewer, or ones whose kept
        // parts would meet, get toSafeText's fixed mask instead.
        int end = len - 6;

        if (end <= start) {
            return toSafeText(id);
        }

        StringBuffer buf = new StringBuffer(id);
        StringBuffer replaceStr = new StringBuffer();

        // end - start - 1 stars exactly fill indices start+1 to end-1, so the id keeps its length.
        for (int i = 0; i < ((end - start) - 1); i++) {
            replaceStr.append("*");
        }

        buf.replace((start + 1), end, replaceStr.toString());
        return buf.toString();
    }

    public static void safePrintIP(String TAG, Exception e) {
        // Only a URL found in the stack trace text is logged, masked; the trace itself is not
        // written out.
        safePrintIP(TAG, Log.getStackTraceString(e));
    }

    /**
     * Prints the first URL found in the message with its host and port masked.
     *
     * @param msg String [打印信息]
     */
    public static void safePrintIP(String TAG, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        String re = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)"
                + "|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";

        try {
            Pattern pattern = Pattern.compile(re);
            Matcher matcher = pattern.matcher(msg);

            if (matcher.find() && matcher.groupCount() > 0) {
                String url = matcher.group(0);
                URI uri = URI.create(url);
                if (uri == null) {
                    MyLog.e(TAG, "uri is null");
                    return;
                }
                int port = uri.getPort();
                String strUri =
                        (uri.getScheme() + "://" + toSafeText(uri.getHost()) + ":" + toSafeText(port == -1 ? null
                                : "" + port));
                MyLog.i(TAG, "url:" + strUri);
            }
        }
        catch (Exception e) {
            MyLog.e(TAG, "safePrintIp Exception");
        }

    }

    /**
     * Keeps the length and replaces each character whose index leaves remainder 1 when divided by
     * 3, so abcdef becomes a*cd*f.
     */
    public static String getSafeUrl(String url) {
        if (url == null) {
            return null;
        }
        char[] newChar = new char[url.length()];
        for (int i = 0; i < url.length(); i++) {
            if (i % 3 == 1) {
                newChar[i] = '*';
            }
            else {
                newChar[i] = url.charAt(i);
            }
        }
        return new String(newChar);
    }
}
