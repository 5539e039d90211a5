/*
 * Extracts the text from an HTTP Warning header in a HttpResponseInfo when the header contains a
 * given agent token and a given warning code. The header is split on the agent: the part before it
 * is the code, and the part after it is the text, with surrounding quotes removed.
 */
package lte.trunk.ecomm.common.video.utils;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class HttpUtil
{
    private static final String TAG = "HttpUtil";
    
    public static final String KEY_WARNING = "Warning";
    public static final String WARN_CODE_901 = "901";
    public static final String MRS = "mrs";
    
    /**
     * 从响应的Warning头中取出指定代码对应的告警文本
     * 
     * @param warnAgent 告警代理标识
     * @return 告警文本，不匹配时返回null
     */
    public static String getWarnText(HttpResponseInfo info, String warnAgent, String expWarnCode)
    {
        if(null == info)
        {
            MyLog.i(TAG, "getWarnText error: info is null");
            // Every mismatch or missing piece returns null, so callers cannot tell a missing
            // header from a different code.
            return null;
        }
        
        /** <code><element> <mrs> "xxx"<code>。  如：01  mrs  "Busy"*/
        String warning = info.getHeadValue(KEY_WARNING);
        
        if(TextUtils.isEmpty(warning))
        {
            return null;
        }
        
        MyLog.i(TAG, "getWarnText warning = " + warning + ", warnAgent = " + warnAgent);
        
        if(!warning.contains(warnAgent))
        {
            MyLog.i(TAG, "getWarnText error: warning.contains(mrs) is false");
            return null;
        }
        
        // String.split treats warnAgent as a regular expression. For 901 mrs "Busy" with agent
        // mrs, this gives "901 " and a second piece that trims to "Busy" in quotes; texts[1] stops
        // at any second match of the agent.
        String[] texts = warning.split(warnAgent);
        
        final int size = ListUtil.size(texts);
        if(size < 2)
        {
            MyLog.i(TAG, "getWarnText error: size < 2, size = " + size);
            return null;
        }
        
        String warnCode = texts[0].trim();
        
        if(!TextUtils.equals(expWarnCode, warnCode))
        {
            MyLog.i(TAG, "getWarnText expWarnCode = " + expWarnCode + ", warnCode = " + warnCode);
            return null;
        }
        
        String warnText = texts[1].trim();
        
        final int len = warnText.length();
        
        // len > 1 keeps a lone quote character from being cut with substring(1, 0); the quotes are
        // removed only when both ends have one.
        if(warnText.startsWith("\"") && warnText.endsWith("\"") && len > 1)
        {
            warnText = warnText.substring(1, len - 1);
        }
        
        MyLog.i(TAG, "getWarnText warnText = " + warnText);
        
        return warnText;
    }
}
