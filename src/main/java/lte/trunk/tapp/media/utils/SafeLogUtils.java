/*
 * Masks sensitive fields in log text, such as IP addresses, ports, session numbers, SSRC values
 * and media parameters. Each public filter runs the string through a fixed chain of regex passes,
 * and each pass works on the previous pass's output. aFilter replaces each match of one pattern
 * with the text Utils.toSafeText returns for it. aPickFilter first finds a larger context match
 * and masks only the digit runs inside it, so numbers elsewhere stay intact. A null input string
 * gives a null result.
 */
package lte.trunk.tapp.media.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.common.Utils;

public class SafeLogUtils
{
    private static final String TAG = "SafeLogUtils";

    /**
     * 过滤关键字,防止ump视频在日志中泄露用户敏感信息
     *
     * @param str 需要安全日志过滤的字符串
     * @return 过滤后的字符串
     */
    public static String filterAmbaLog(String str)
    {
        if (str == null)
        {
            MediaLog.i(TAG, "filterAmbaLog, str is null");
            return null;
        }
        String tmpStr = str;

        // 过滤ip字段
        String ipPattern = "(\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3})";
        tmpStr = aFilter(tmpStr, ipPattern);

        // 过滤profile-level-id字段
        String profileId = "(?<=profile-level-id=)[0-9]+(?=;)";
        tmpStr = aFilter(tmpStr, profileId);

        // 过滤sprop-parameter-sets字段
        String spropPattern = "(?<=sprop-parameter-sets=).+";
        // The lookbehind keeps the key, and everything after '=' up to the end of the line is
        // masked, because '.' does not match line terminators by default.
        tmpStr = aFilter(tmpStr, spropPattern);

        // 过滤Media_header字段
        String mediaHeader = "(?<=Media_header:MEDIAINFO=).+(?=;)";
        tmpStr = aFilter(tmpStr, mediaHeader);

        // 过滤o=- mmLDB字段
        String mmLDB = "o=- [0-9]+ [0-9]+";
        String mmPort = "\\d{4,20}";
        // Within each "o=- <n> <n>" match, only digit runs of 4 to 20 digits are masked, so
        // shorter numbers stay readable; for example "o=- 12 345678" keeps 12 and masks 345678.
        tmpStr = aPickFilter(tmpStr, mmLDB, mmPort);

        // 过滤Session字段, Session: 260799200109(12+1=13位数字)
        String sessionValue = "(?<=[Ss]ession:\\s{1,11})[0-9]+(?=[,;\r\n])";
        // Matches the digits after "Session:" or "session:" with 1 to 11 whitespace characters in
        // between, ending before a comma, semicolon, CR or LF; "Session: 260799200109;timeout=60"
        // masks the 12 digits.
        tmpStr = aFilter(tmpStr, sessionValue);

        // 过滤newsession字段
        String newSessionValue = "(?<=new:\\s{1,11})[0-9]+(?=;timeout)";
        tmpStr = aFilter(tmpStr, newSessionValue);

        // 过滤updateSession字段
        // updateSession, old:260776414312, target:260776414312, old session compare is equal.
        String updateSessionValue = "(?<=updateSession, old:)[0-9]+(?=,)";
        tmpStr = aFilter(tmpStr, updateSessionValue);

        // 过滤Session字段, Session: 260799200109
        String sessionValue1 = "(?<=\\s{1,11})[0-9]+(?=;timeout)";
        // Masks any whitespace-preceded digit run that is followed by ";timeout", with no key
        // required before it.
        tmpStr = aFilter(tmpStr, sessionValue1);

        // 过滤客户端端口信息，client_port=14004-14005字段
        String clientPortPattern = "client_port=[0-9]+[-][0-9]+";
        String subClientPortPattern = "\\d{4,9}";
        // For example, "client_port=14004-14005" is found as a whole, both 5-digit numbers are
        // masked inside that fragment, and the fragment then replaces the first remaining
        // client_port match in the string.
        tmpStr = aPickFilter(tmpStr, clientPortPattern, subClientPortPattern);

        // 过滤端口信息，server_port=22548-22569字段
        String serverPortPattern = "server_port=[0-9]+[-][0-9]+";
        String subServerPortPattern = "\\d{4,9}";
        tmpStr = aPickFilter(tmpStr, serverPortPattern, subServerPortPattern);

        // 过滤客户端同步源标志ID，ssrc字段
        String ssrcPattern = "(?<=ssrc=)\\w+(?=;)";
        tmpStr = aFilter(tmpStr, ssrcPattern);

        String rvalPattern = "(?<=rval:)[0-9]+(?=,)";
        tmpStr = aFilter(tmpStr, rvalPattern);

        String rvalPattern1 = "(?<=\"rval\":\\s{0,5})[0-9]+(?=,)";
        tmpStr = aFilter(tmpStr, rvalPattern1);

        return tmpStr;
    }

    /**
     * 过滤catch字符串
     *
     * @param str 需要过滤的字符串
     * @return 过滤后的字符串
     */
    public static String filterCatchException(String str)
    {
        if (str == null)
        {
            MediaLog.i(TAG, "filterCatchException, str is null");
            return null;
        }
        String tmpStr = str;

        // 过滤ip字段,不能改变原字符串内容,需要拷贝到中间变化
        String ipPattern = "(\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3})";
        tmpStr = aFilter(tmpStr, ipPattern);

        // 过滤port字段, (port 7443), (port 10913)
        String portPattern = "(?<=\\(port )[0-9]+(?=\\))";
        tmpStr = aFilter(tmpStr, portPattern);

        return tmpStr;
    }

    /**
     * 按正则过滤
     *
     * @param str 需要过滤的字符串
     * @param aPattern 需要过滤的pattern字串,正则表达式,需要级联
     * @return 过滤后的字符串
     */
    private static String aFilter(String str, String aPattern)
    {
        if (str == null)
        {
            MediaLog.i(TAG, "aFilter, str is null");
            return null;
        }

        if (aPattern == null)
        {
            MediaLog.i(TAG, "aFilter, aPattern is null");
            return str;
        }
        String tmpStr = str;

        Pattern mAddressPattern = Pattern.compile(aPattern);
        Matcher mm = mAddressPattern.matcher(tmpStr);

        // The matcher walks the input as it was on entry, while replaceFirst rescans the growing
        // result from its start, so each iteration replaces whatever is then the first match of
        // the pattern.
        while (mm.find())
        {
            String safeText = Utils.toSafeText(mm.group(0));
            if (safeText == null)
            {
                MediaLog.i(TAG, "aFilter, safeText is null, matcher.group(0):" + mm.group(0));
                // If masking any match yields null, the whole original string is returned and
                // replacements already made in this call are dropped.
                return str;
            }
            tmpStr = tmpStr.replaceFirst(aPattern, safeText);
        }
        return tmpStr;
    }

    /**
     * 过滤
     *
     * @param str 需要过滤的字符串
     * @param pickPattern 需要过滤的pattern字串,正则表达式
     * @param filterPattern 需要过滤的pattern字串,正则表达式
     * @return 过滤后的字符串
     */
    private static String aPickFilter(String str, String pickPattern, String filterPattern)
    {
        if (str == null)
        {
            MediaLog.i(TAG, "aPickFilter, str is null");
            return null;
        }

        if (pickPattern == null)
        {
            MediaLog.i(TAG, "aPickFilter, pickPattern is null");
            return str;
        }

        if (filterPattern == null)
        {
            MediaLog.i(TAG, "aPickFilter, filterPattern is null");
            return str;
        }
        String tmpStr = str;

        Pattern pickUpPattern = Pattern.compile(pickPattern);
        Matcher pickUpMatcher = pickUpPattern.matcher(tmpStr);

        while (pickUpMatcher.find())
        {
            // Masking is applied to the picked fragment alone, so the filter pattern never touches
            // text outside the context match.
            String safeText = aFilter(pickUpMatcher.group(), filterPattern);
            if (safeText != null)
            {
                tmpStr = tmpStr.replaceFirst(pickPattern, safeText);
            }
            else
            {
                MediaLog.i(TAG, "aClientPortFilter, safeText is null, matcher.group(0):" + pickUpMatcher.group(0));
            }
        }
        return tmpStr;
    }

    /**
     * 客户端端口转换
     *
     * @param str 需要过滤的字段
     * @param aPattern 需要匹配的字段
     * @return 过滤后的字符串
     */
    private static String aClientPortFilter(String str, String aPattern)
    {
        if (str == null)
        {
            MediaLog.i(TAG, "aClientPortFilter, str is null");
            return null;
        }

        if (aPattern == null)
        {
            MediaLog.i(TAG, "aClientPortFilter, aPattern is null");
            return str;
        }
        String tmpStr = str;

        // Same procedure as aPickFilter, with the inner pattern fixed to runs of 4 to 9 digits.
        String subPattern = "\\d{4,9}";
        Pattern mAddressPattern = Pattern.compile(aPattern);
        Matcher mm = mAddressPattern.matcher(tmpStr);

        while (mm.find())
        {
            String safeText = aFilter(mm.group(), subPattern);
            if (safeText != null)
            {
                tmpStr = tmpStr.replaceFirst(aPattern, safeText);
            }
            else
            {
                MediaLog.i(TAG, "aClientPortFilter, safeText is null, matcher.group(0):" + mm.group(0));
            }
        }
        return tmpStr;
    }
}
