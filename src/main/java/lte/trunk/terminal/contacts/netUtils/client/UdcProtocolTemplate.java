/*
 * Runs one UDC exchange as a template. execute asks the subclass for an XML body and sends it
 * through OtaConnectionUtils, using the URL, method and headers the subclass supplies. It then
 * reads the whole reply into memory, checks that the reply carries a return_code element, and only
 * then hands control to the subclass parser. The last response object, the raw reply bytes and the
 * return code are kept in fields, so the getters reflect the most recent execute call. execute
 * returns 0, or one of 501 to 504 to name the stage that failed.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.content.Context;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

/**
 * UDC 协议模板类
 */
public abstract class UdcProtocolTemplate
{
    private final String TAG = "UdcProtocolTemplate";

    /**
     * Response of the last sendHttpRequest; execute reads its body stream once and keeps the bytes
     * in mHttpResponse.
     */
    private OtaConnectionUtils.HttpRespond mHttpRespond = null;
    /**
     * Server return code; it is -1 until a numeric return_code is parsed, and it keeps its
     * previous value if a later code is not numeric.
     */
    private int mUdcReturnCode = -1;
    /**
     * Whole reply body held as bytes, so parseUdcReturnCode and the subclass parser (through
     * getHttpReply) can each read it from a fresh stream.
     */
    private byte[] mHttpResponse = null;

    public OtaConnectionUtils.HttpRespond getHttpRespond()
    {
        return mHttpRespond;
    }

    /**
     * Null before execute has read a reply, and also when the reply body was empty or failed to
     * read.
     */
    public byte[] getHttpReply()
    {
        return mHttpResponse;
    }

    /**
     * 执行 UDC 协议，包括建立 HTTP 请求、发送 HTTP 请求、接收 HTTP 响应、解析 UDC 返回码
     *
     * @param context 上下文
     * @return 执行结果，0表示成功，其他失败
     */
    public int execute(Context context)
    {
        int errNo = 0;
        // A null body aborts with 501 before any network work is done.
        byte[] udcBody = buildRequestBody();
        if (null == udcBody)
        {
            ECLog.e(TAG, "execute, buildRequestBody failed.");
            errNo = 501;
            return errNo;
        }
        // sendHttpRequest returns non-zero only for a missing URL; connection errors are caught
        // inside it and show up here only through mHttpRespond.
        errNo = sendHttpRequest(udcBody, context);
        if (0 == errNo)
        {
            if (null == mHttpRespond)
            {
                ECLog.e(TAG, "execute, mHttpResponse is null, sendHttpRequest failed.");
                errNo = 504;
                return errNo;
            }
            // Drains the body fully into memory; Utils.getHttpResponse also closes the stream it
            // is given.
            mHttpResponse = Utils.getHttpResponse(new BufferedInputStream(mHttpRespond.getBody()));
            // The subclass parser runs only when the reply contains a return_code element; the
            // value of the code is not checked here, so callers read it through getUdcReturnCode.
            if (0 == parseUdcReturnCode())
            {
                try
                {
                    // The int result of parser is ignored, and its exceptions are only logged, so
                    // execute still returns 0 in those cases.
                    parser();
                }
                catch (IOException ioException)
                {
                    ECLog.e(TAG, "execute, ioException caught = " + ioException.toString());
                }
                catch (XmlPullParserException e)
                {
                    ECLog.e(TAG, "execute, xmlPullParserException caught");
                }
            }
            else
            {
                ECLog.e(TAG, "execute, parseUdcReturnCode failed.");
                errNo = 503;
                return errNo;
            }
        }
        else
        {
            ECLog.e(TAG, "execute, url is null,sendHttpRequest failed.");
            errNo = 502;
            return errNo;
        }
        return errNo;
    }

    public int getUdcReturnCode()
    {
        return mUdcReturnCode;
    }

    /**
     * 自定义的 XML 解析函数，需子类实现
     */
    public abstract int parser() throws IOException, XmlPullParserException;

    /**
     * 构造 XML 格式的 UDC 请求，需子类实现
     */
    public abstract byte[] buildRequestBody();

    /**
     * HTTP 请求 URL 地址，需子类实现
     */
    public abstract String getHttpUrl();

    /**
     * HTTP 请求方法，需子类实现
     */
    public abstract String getHttpMethod();

    /**
     * HTTP 请求 Header keys数组描述，需子类实现
     */
    public abstract String[] getHeaderKeys();

    /**
     * HTTP 请求 Header values数组描述，需子类实现
     */
    public abstract String[] getHeaderValues();

    /**
     * 发送 HTTP 请求
     * @param data HTTP body
     * @param context 上下文
     * @return 请求结果，0表示成功，其他失败
     */
    public int sendHttpRequest(final byte[] data, Context context)
    {
        // Only a null URL yields -1; every other failure is logged and 0 is still returned,
        // leaving mHttpRespond as it was before the call.
        int errCode = 0;
        String url = getHttpUrl();
        if (null == url)
        {
            ECLog.e(TAG, "sendHttpRequest, http url is invalid.");
            errCode = -1;
            return errCode;
        }
        // The URL is logged only after passing through IoUtils.getConfusedText.
        ECLog.i(TAG, "sendHttpRequest, http url = " + IoUtils.getConfusedText(url));

        InputStream inputStream = IoUtils.byteTOInputStream(data);
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        try
        {
            // getHttpMethod is called twice, once for the connection and once for the send, so it
            // must return the same value on both calls.
            OtaConnectionUtils conn = new OtaConnectionUtils(url, getHttpMethod(), context);
            String[] headerKeys = getHeaderKeys();
            String[] headerVaules = getHeaderValues();
            mHttpRespond = conn.sendHttpRequest(bis, headerKeys, headerVaules, getHttpMethod());
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "sendHttpRequest Exception = "+ Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // Closes the request stream whether the send succeeded or threw.
            IoUtils.closeStream(bis);
        }
        return errCode;
    }

    /**
     * 解析 return code
     * @return 请求结果，0表示成功，其他失败
     */
    public int parseUdcReturnCode()
    {
        // A null body, which comes from an empty or unreadable reply, fails with -1 before any
        // parsing.
        if (null == mHttpResponse)
        {
            ECLog.e(TAG, "parseUdcReturnCode, httpRespond body is null.");
            return -1;
        }
        InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(mHttpResponse));
        Bundle retBundle;
        try
        {
            // Any parse failure returns -1, so retBundle is always assigned by the time the
            // return_code lookup runs.
            retBundle = IoUtils.linearXmlParser(inputStream);
        }
        catch (IOException ioException)
        {
            ECLog.e(TAG, "parseUdcReturnCode ioException = " + ioException.toString());
            return -1;
        }
        catch (XmlPullParserException e)
        {
            ECLog.e(TAG, "parseUdcReturnCode xmlPullParserException.");
            return -1;
        }
        finally
        {
            // Closed in finally, so the stream is released on both the success path and the error
            // paths.
            IoUtils.closeStream(inputStream);
        }
        CharSequence retCharCodeS = retBundle.getCharSequence("return_code");
        if (null == retCharCodeS)
        {
            ECLog.e(TAG, "parseUdcReturnCode, httpRespond get return-code exception.");
            return -1;
        }
        else
        {
            try
            {
                // A non-numeric value such as 1a is only logged: 0 is still returned, and
                // mUdcReturnCode keeps its previous value, which is -1 on a fresh instance.
                mUdcReturnCode = Integer.parseInt(retCharCodeS.toString());
            }
            catch (NumberFormatException e)
            {
                ECLog.e(TAG, "parseUdcReturnCode NumberFormatException：" + e.toString());
            }
            return 0;
        }
    }

}
