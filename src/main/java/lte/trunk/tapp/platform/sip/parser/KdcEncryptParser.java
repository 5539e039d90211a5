/*
 * Extracts a key's value from one section of a SIP message body in two steps.
 * parseEncryptStrFromBody cuts the body from the first occurrence of the encryption type marker up
 * to a boundary or the body's end, and trims a trailing "\r\n\r\n--" tail. analysisKdcEncryptInfo
 * then finds the key in that section, requires '=' directly after it and returns everything from
 * there to the section's end. parseKdcKeyInfo and parseErrorKdcInfo chain the two steps, and any
 * failed step yields null.
 */
package lte.trunk.tapp.platform.sip.parser;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * KDC加密解析类
 *
 */
public class KdcEncryptParser
{

    private static final String TAG = "KdcEncrypt";

    private static KdcEncryptParser mParser = null;

    private KdcEncryptParser()
    {

    }

    /**
     * Double-checked lazy creation; every caller gets the same parser.
     */
    public static KdcEncryptParser getParser()
    {
        if (null == mParser)
        {
            synchronized (KdcEncryptParser.class)
            {
                if (null == mParser)
                {
                    mParser = new KdcEncryptParser();
                }
            }
        }
        return mParser;
    }

    /**
     * 解析呼叫消息体
     * 
     * @param body
     *            消息体
     * @param encryptType
     *            加密类型
     * @param boundary
     *            分隔符
     * @param keySign
     *            关键字
     * @return
     */
    public String parseKdcKeyInfo(String body, String encryptType, String boundary, String keySign)
    {

        // 解析KDC加密的相关内容
        String encryptBody = parseEncryptStrFromBody(body, encryptType, boundary);

        // encryptBody may be null when the marker or boundary is missing; the next step then
        // returns null too.
        String keyInfo = analysisKdcEncryptInfo(encryptBody, keySign);

        return keyInfo;
    }

    /**
     * 解析呼叫消息的消息体中的错误码
     * 
     * @param body
     * @param encryptType
     * @param keySign
     * @return
     */
    public String parseErrorKdcInfo(String body, String encryptType, String keySign)
    {
        // A null boundary makes the section run to the end of the body.
        String encryptBody = parseEncryptStrFromBody(body, encryptType, null);

        String keyInfo = analysisKdcEncryptInfo(encryptBody, keySign);

        return keyInfo;
    }

    public String parseEncryptStrFromBody(String body, String encryptType, String boundary)
    {
        if (textIsEmpty(body) || textIsEmpty(encryptType))
        {
            MyLog.i(TAG, "KDC parse the body is null");
            return null;
        }

        // The cut starts at the marker itself, so the marker text stays at the front of the
        // section.
        int startIndex = body.indexOf(encryptType);
        if (startIndex < 0)
        {
            return null;
        }

        int endIndex;

        if (!textIsEmpty(boundary))
        {
            // The search starts at the marker, so a boundary earlier in the body is ignored; if
            // none follows, indexOf gives -1.
            endIndex = body.indexOf(boundary, startIndex);
        }
        else
        {
            endIndex = body.length();
        }

        // Also catches the missing-boundary case, since any startIndex of 0 or more is greater
        // than -1.
        if (startIndex > endIndex)
        {
            MyLog.i(TAG, "KDC parse the body eroor");
            return null;
        }

        String encryptBody = body.substring(startIndex, endIndex);
        MyLog.i(TAG, "KDC parse the body encryptBody=" + Utils.toSafeText(encryptBody));

        // "\r\n\r\n--" is the end of body
        int taileIndex = encryptBody.indexOf("\r\n\r\n--");
        // A tail found at index 0 is not trimmed. For example, the section "t;k=v\r\n\r\n--b" is
        // cut to "t;k=v".
        if (taileIndex > 0)
        {
            return encryptBody.substring(0, taileIndex);
        }

        return encryptBody;
    }

    /**
     * 根据body内容，解析出key对应的值
     * 
     * @param body
     * @param key
     * @return
     */
    public String analysisKdcEncryptInfo(String body, String key)
    {
        if (textIsEmpty(body) || textIsEmpty(key))
        {
            MyLog.i(TAG, "KDC analysisKdcEncryptInfo " + "the body or the key is empty, return;");
            return null;
        }

        // Only the first occurrence of the key is used, even if it sits inside a longer word.
        int beginIndex = body.indexOf(key);
        if (beginIndex == -1)
        {
            return null;
        }
        // The value runs to the end of the section; no terminator such as ';' or a line break is
        // searched for.
        int endIndex = body.length();
        if (endIndex == -1)
        {
            return null;
        }

        // the key must be followed by '='
        beginIndex = beginIndex + key.length() - 1;
        // beginIndex now points at the key's last character, so beginIndex + 1 is the character
        // right after the key. For body "k=v" and key "k", it is 0, and charAt(1) is '='.
        if (beginIndex + 1 >= body.length() || body.charAt(beginIndex + 1) != '=')
        {
            return null;
        }
        // This moves to the first value character, which is 2 for "k=v", so the value returned is
        // "v".
        beginIndex = beginIndex + 2;

        // Rejects an empty value: for body "k=", beginIndex 2 is not less than length 2.
        if ((beginIndex >= body.length()) || (endIndex > body.length()) || (beginIndex >= endIndex))
        {
            MyLog.i(TAG, "KDC analysisKdcEncryptInfo index is over length, " + "beginIndex="
                    + beginIndex + "    endIndex=" + endIndex + "    length=" + body.length());
            return null;
        }

        String kdcEncryptInfo = body.substring(beginIndex, endIndex);
        // The value is masked by toSafeText before it is logged.
        MyLog.i(TAG, "KDC analysisKdcEncryptInfo kdcEncryptInfo="
                + Utils.toSafeText(kdcEncryptInfo));

        return kdcEncryptInfo;

    }

    private boolean textIsEmpty(String str)
    {
        return (str == null || str.length() == 0);
    }
}
