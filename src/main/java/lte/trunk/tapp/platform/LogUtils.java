/*
 * Masks values before they reach logs: text is cut down to a fixed eight-character form, index
 * ranges are replaced, identifiers keep only a prefix and suffix, and digits in exception traces
 * become asterisks. Several helpers funnel into toSafeText(String), which delegates to getTextSec,
 * so changing that mask changes what toSafeUris, toSafeId, getSafeUrl and safePrintIP produce.
 * getStackTraceString renders traces but returns empty whenever the cause chain holds an
 * UnknownHostException, and toSafeException(Exception) builds on it. The rest check for
 * XML-special characters and normalise URL strings.
 */
package lte.trunk.tapp.platform;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * To print safe log
 */
public class LogUtils
{

    /**
     * DEBUG TAG
     */
    private static final String TAG = LogUtils.class.getSimpleName();

    /**
     * @param orgText text to mask
     * @return masked text
     */
    public static String toSafeText(final String orgText)
    {
        return getTextSec(orgText);
    }

    /**
     * Masks the text into eight characters, keeping a few leading and trailing characters.
     *
     * @param orgText text to mask
     * @return masked text
     */
    private static String getTextSec(String orgText)
    {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(orgText))
        {
            return orgText;
        }
        StringBuffer buf = new StringBuffer("********");
        int len = orgText.length();
        if (len <= 0)
        {
            return "";
        }
        // The output is eight characters whatever the input length, so the length is hidden: "ab"
        // gives "a*******", "abc" gives "a******c", "abcd" gives "a*****cd", and "abcdefgh12"
        // gives "ab****12".
        switch (len)
        {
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
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
            default:
                buf.setCharAt(0, orgText.charAt(0));
                buf.setCharAt(1, orgText.charAt(1));
                buf.setCharAt(6, orgText.charAt(len - 2));
                buf.setCharAt(7, orgText.charAt(len - 1));
                break;
        }
        return buf.toString();
    }

    /**
     * @param orgText text need to replace
     * @param start start index
     * @param end end index
     * @return
     */
    public static String toSafeText(final String orgText, final int start, final int end)
    {
        if (TextUtils.isEmpty(orgText))
        {
            return orgText;
        }

        int len = orgText.length();

        StringBuffer buf = new StringBuffer(orgText);
        // replace removes characters from start up to but excluding end and inserts "***":
        // "1234567890" with start 2 and end 5 becomes "12***67890". end must be below the length,
        // otherwise the fixed "****" is returned.
        if ((start <= end) && (end < len))
        {
            buf.replace(start, end, "***");
            return buf.toString();
        }
        else
        {
            return "****";
        }
    }

    /**
     * @param e exception to print
     * @return stack trace of the exception with digits masked
     */
    public static String toSafeException(Exception e)
    {

        if (e == null)
        {
            return "";
        }

        // Every digit is masked, so frame positions such as "Foo.java:42" become "Foo.java:**"; a
        // trace whose chain holds an UnknownHostException comes back as "".
        String regEx = "\\d";
        String result  = getStackTraceString((Throwable) e);

        if (TextUtils.isEmpty(result))
        {
            return "";
        }

        result = result.replaceAll(regEx, "*");

        if (TextUtils.isEmpty(result))
        {
            return "";
        }
        else
        {
            return result;
        }
    }

    /**
     * @param tr need to handle the exception
     * @return the string of the exception
     */
    public static String getStackTraceString(Throwable tr)
    {
        if (tr == null)
        {
            return "";
        }

        Throwable t = tr;
        // Walks the whole cause chain, so an UnknownHostException at any depth suppresses the
        // entire trace, not just that cause.
        while (t != null)
        {
            if (t instanceof UnknownHostException)
            {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the message, frames and "Caused by" sections; the flush makes
        // sure all of it is in sw before it is read.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * @param e string of the exception
     * @return safe string of the exception
     */
    public static String toSafeException(String e)
    {
        String result;
        // Null or empty input is returned as is, so null stays null here, whereas the Exception
        // overload returns "".
        if (TextUtils.isEmpty(e))
        {
            return e;
        }

        // mask all digits
        String regEx = "\\d";
        result = e.replaceAll(regEx, "*");

        if (TextUtils.isEmpty(result))
        {
            return "";
        }
        else
        {
            return result;
        }
    }

    /**
     * Joins the masked URIs with ":::" in the set's iteration order; a null set gives "".
     */
    public static String toSafeUris(Set<String> uris)
    {
        String result = "";

        if (null == uris)
        {
            return result;
        }

        for (String uri : uris)
        {
            // Tests whether result is empty rather than whether this is the first URI, so after an
            // empty or null URI the next one is placed without a leading separator.
            if (TextUtils.isEmpty(result))
            {
                result = toSafeText(uri);
            }
            else
            {
                result += ":::" + toSafeText(uri);
            }
        }

        return result;
    }

    public static boolean checkIllegalCharforXml(String msg)
    {
        // A null or empty message counts as containing none of the listed strings.
        if (TextUtils.isEmpty(msg))
        {
            return false;
        }

        String[] illegalArr = new String[] {"&", ">", "<", "\" ", "'"};
        for (String ch : illegalArr)
        {
            if (msg.contains(ch))
            {
                return true;
            }
        }
        return false;
    }

    public static String toSafeId(final String id)
    {
        String result = "";
        if (TextUtils.isEmpty(id))
        {
            return result;
        }
        int len = id.length();
        // IDs of up to ten characters fall back to the eight-character mask.
        if (len <= 10)
        {
            return toSafeText(id);
        }
        // Keeps everything up to and including the first underscore, or the first five characters
        // when there is none, plus the last six characters.
        int start = id.indexOf("_");
        if (start == -1)
        {
            start = 4;
        }
        int end = len - 6;
        // When the underscore lies within the last six characters, there is nothing to mask
        // between prefix and suffix, so the eight-character mask is used instead.
        if (end <= start)
        {
            return toSafeText(id);
        }
        StringBuffer buf = new StringBuffer(id);
        StringBuffer replaceStr = new StringBuffer();
        // Exactly as many stars as characters removed keeps the length: "user_1234567890" has
        // start 4 and end 9, so replace(5, 9, "****") gives "user_****567890"; "abcdefghijkl"
        // gives "abcde*ghijkl".
        for (int i = 0; i < (end - start - 1); i++)
        {
            replaceStr.append("*");
        }
        buf.replace(start + 1, end, replaceStr.toString());

        return buf.toString();
    }

    public static void safePrintIP(String TAG, Exception e)
    {
        // Because the trace comes from getStackTraceString, an exception chain holding an
        // UnknownHostException arrives as an empty message and the overload below returns at once.
        safePrintIP(TAG, getStackTraceString(e));
    }

    /**
     * safe log IP
     * 
     * @param TAG
     * @param msg
     */
    public static void safePrintIP(String TAG, String msg)
    {
        if (TextUtils.isEmpty(msg))
            return;

        String re = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        try
        {
            Pattern pattern = Pattern.compile(re);
            Matcher matcher = pattern.matcher(msg);
            // Only the first match in the message is examined; group 0 is the whole matched text.
            if (matcher.find())
            {
                int length = matcher.groupCount();
                if (length > 0)
                {
                    String url = matcher.group(0);
                    // URI.create throws IllegalArgumentException on an unparsable match, which the
                    // catch below absorbs.
                    URI uri = URI.create(url);
                    if (uri == null)
                    {
                        return;
                    }
                    int port = uri.getPort();
                    // Host and port each go through the eight-character mask; a missing port
                    // (getPort returns -1) becomes null, which toSafeText passes back unchanged.
                    String addurl = uri.getScheme() + "://" + toSafeText(uri.getHost()) + ":" + (toSafeText(port == -1 ? null : port + ""));
                }
            }
        }
        catch (Exception ex)
        {
        }
        return;
    }

    /**
     * mask urls
     * 
     * @param url
     * @return
     */
    public static String getSafeUrl(String url)
    {
        if (url == null)
        {
            // Null stays null; anything else gets the same eight-character mask as toSafeText.
            return null;
        }
        return toSafeText(url);
    }

    /**
     * checkcode urls
     * 
     * @param url
     * @return
     */
    public static String checkcodeURL(String url)
    {
        // URL is empty
        if (TextUtils.isEmpty(url))
        {
            return null;
        }

        // replace backslashes with slashes
        if (url.contains("\\"))
        {
            // The regex "\\\\" matches a single backslash, so every backslash becomes a forward
            // slash, e.g. "host\path" becomes "host/path".
            url = url.replaceAll("\\\\", "/");
            MyLog.d(TAG, "url after checkcode:");
        }
        else
        {
            MyLog.d(TAG, "url neednot checkcode.");
        }

        if (!url.startsWith("http"))
        {
            MyLog.d(TAG, "URL is not beginning with https://");
            url = "https://" + url;
        }
        return url;
    }
}
