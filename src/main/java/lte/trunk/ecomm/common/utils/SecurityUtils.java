/*
 * Masks sensitive strings so they can be shown or logged without being recovered. Masking is done
 * by length tier, by an index range, by replacing digits in exception messages, or element by
 * element for URI sets.
 */
package lte.trunk.ecomm.common.utils;

import android.text.TextUtils;

import java.util.Set;

public class SecurityUtils
{
    /**
     * 保护用户输入信息中的敏感信息，用于不需要进行数据还原的场景
     * 限制：目前有四种处理策略
     * 策略1: 对于长度为2位及以下者，全部隐藏，用** 取代
     * 策略2：对于长度为 3,4,5 的，将倒数第三、第二个字符替换为 *
     * 策略3：对于长度为6,7的，保留首尾各两个字符，中间用 **** 取代
     * 策略4：对于长度>=8的，保留前两个和后三个字符，中间用 **** 取代
     * @param orgText
     *            原始字符串
     * @return 处理之后的保护字符串
     */
    public static String toSafeText(String orgText)
    {
        if (TextUtils.isEmpty(orgText))
        {
            return orgText;
        }
        
        int len = orgText.length();
        if (len <= 2)
        {
            return "**";
        }
        else if (len <= 5)
        {
            StringBuffer buf = new StringBuffer(orgText);
            
            // For example, "abcde" becomes "ab**e" and "abc" becomes "**c"; the length is
            // unchanged.
            buf.setCharAt(len - 3, '*');
            buf.setCharAt(len - 2, '*');
            
            return buf.toString();
        }
        else if (len <= 7)
        {
            StringBuffer buf = new StringBuffer(orgText);
            
            // The middle is replaced, not overwritten, so the output can be longer: "abcdef"
            // becomes "ab****ef".
            buf.replace(2, len - 2, "****");
            
            return buf.toString();
        }
        else
        {
            StringBuffer buf = new StringBuffer(orgText);
            
            // For example, "abcdefgh" becomes "ab****fgh"; for longer input, everything but the
            // first two and last three characters collapses into four stars.
            buf.replace(2, len - 3, "****");
            
            return buf.toString();
        }
    }
    
    /**
     * 保护用户输入信息中的敏感信息，用于不需要进行数据还原的场景
     * eg：“12345678901”, 3 ,7 ->"123***8901";
     * 如果start end 与 orgText不匹配，返回****
     * @param orgText
     *            原始字符串
     * @param start
     *            起始位置
     * @param end
     *            结束位置
     * @return 保护字符串
     */
    public static String toSafeText(String orgText, int start, int end)
    {
        if (TextUtils.isEmpty(orgText))
        {
            return orgText;
        }
        
        int len = orgText.length();
        StringBuffer buf = new StringBuffer(orgText);
        
        // end is exclusive for StringBuffer.replace, so the character at end survives. A range
        // with end equal to len is rejected and returns "****", so the last character is kept
        // whenever masking happens.
        if (start <= end && end < len)
        {
            buf.replace(start, end, "***");
            return buf.toString();
        }
        return "****";
        
    }
    
    public static String toSafeException(Exception e)
    {
        if (e == null)
        {
            return "";
        }
        // Each digit becomes its own star, so "port 8080 busy" becomes "port **** busy".
        String regEx = "\\d";
        String result = e.getMessage();
        
        // A null or empty message yields "" rather than null.
        if (TextUtils.isEmpty(result))
        {
            return "";
        }
        
        result = result.replaceAll(regEx, "*");
        
        if (TextUtils.isEmpty(result))
        {
            return "";
        }
        
        return result;
    }
    
    public static String toSafeException(String strException)
    {
        // Null or empty input is returned as is, so null stays null here, unlike in the Exception
        // overload.
        if (TextUtils.isEmpty(strException))
        {
            return strException;
        }
        String regEx = "\\d";
        String result = strException;
        
        result = result.replaceAll(regEx, "*");
        
        if (TextUtils.isEmpty(result))
        {
            return "";
        }
        
        return result;
    }
    
    /**
     * 将用户组信息中的敏感信息，保护起来
     */
    public static String toSafeUris(Set<String> uris)
    {
        String result = "";
        
        if (uris == null)
        {
            return result;
        }
        
        for (String uri : uris)
        {
            
            // An empty masked element leaves result empty, so the next element starts the string
            // and no leading ":::" appears. Elements are joined in the set's iteration order.
            if (TextUtils.isEmpty(result))
            {

                result = toSafeText(uri);
            }
            else
            {
                result = result + ":::" + toSafeText(uri);
            }
        }
        
        return result;
    }
}
