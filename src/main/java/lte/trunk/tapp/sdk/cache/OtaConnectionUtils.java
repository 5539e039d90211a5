/*
 * Sends HTTP and HTTPS requests to one URL fixed at construction. It covers POST bodies from
 * strings, byte arrays, name/value lists, streams or files; a multipart file upload; GET requests
 * whose body is returned in memory or appended to a file, with an optional ranged resume; and a
 * request with custom headers tried up to three times. Every request method builds a fresh
 * connection through getHttpURLConnection, keeps it in mUrlConnection while streaming, and
 * disconnects and clears it on its normal exit path. For https, that helper first reloads a trust
 * store from the app assets through checkCertInit. It then installs a hostname verifier that
 * defers to the platform default, and a statically shared socket factory that limits each socket
 * to a fixed cipher suite list and to TLS 1.1 and 1.2. Because the current connection lives in a
 * single instance field, concurrent calls on one instance overwrite each other's connection.
 */
package lte.trunk.tapp.sdk.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Http连接工具类
 */
public class OtaConnectionUtils
{
    public static final String HTTP_METHOD_GET = "GET";

    public static final String HTTP_METHOD_HEAD = "HEAD";

    public static final String HTTP_METHOD_POST = "POST";

    public static final String HTTP_METHOD_PUT = "PUT";

    /** 定义下载文件的错误码 */
    public static final int DOWNLOAD_ERROR = -1;

    /** 定义下载文件的成功码 */
    public static final int DOWNLOAD_OK = 0;

    /** 定义下载文件已经完成 */
    public static final int DOWNLOAD_ALREADY_FINISHED = 1;

    /**
     * Log tag used by every MyLog call in this class and its nested classes.
     */
    private static final String TAG = "ECConnectionUtils";

    /**
     * Size of the read buffer for responses and downloads; the resumable download also cuts an
     * existing partial file back by this many bytes before resuming.
     */
    private static final int HTTP_RCV_BUF_LEN = 4096;

    /**
     * Chunk size passed to setChunkedStreamingMode and size of the buffer used to copy request
     * bodies into the connection.
     */
    private static final int HTTP_CHUNK_LEN = 4096;

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds as HttpURLConnection
     * expects.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 10000;

    /**
     * Name of the trust store asset that checkCertInit opens through the context's AssetManager.
     */
    private static final String mTrustStoreFile =  "ep820trust.bks";

    private static final String mTrustPassword = "";

    private static final String ENCODE_UTF8 = "UTF-8";

    /**
     * Appended to each logged status code as a reminder of the codes a reader is most likely to
     * meet.
     */
    private static final String STATUS_CODE_MEAN = "  Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Others.";

    // 是否使用信任证书校验服务器证书
    private static boolean mCheckCert = true;

    /**
     * One verifier instance shared by all connections; it is installed only on https connections
     * while certificate checking is on.
     */
    private static myHostnameVerifier mHnv = new myHostnameVerifier();

    /**
     * Only the constructor writes this flag, and it sets it to false.
     */
    private boolean mConnectionValid = false;

    /**
     * Connection of the request in progress; each request method assigns it from
     * getHttpURLConnection and sets it back to null after disconnecting.
     */
    private HttpURLConnection mUrlConnection = null;

    /**
     * Target URL; it stays null when the constructor rejects its arguments, and every request
     * method checks it, directly or through getHttpURLConnection, before connecting.
     */
    private String mHttpUrl = null;

    /**
     * Response header map read by getETag, getLastModified and getContentLength; each of them
     * answers null or -1 while it is null.
     */
    private Map<String, List<String>> mHttpGetResponseHeader = null;

    /**
     * TLS context built by checkCertInit with the asset trust store and provider defaults for key
     * managers and randomness; its socket factory seeds the shared cipher-suite factory.
     */
    private SSLContext mSslContext = null;

    /**
     * Needed only to reach the app assets that hold the trust store.
     */
    private Context mContext = null;

    // 如有需要支持更多的TlsProtocol，在此增加。
    private String[] mTlsProtolcs = {"TLSv1.1", "TLSv1.2"};

    /**
     * Built once, from the SSL context of whichever instance first opens an https connection with
     * checking on, then reused by all instances; as an inner class it reads the TLS protocol list
     * of that first instance.
     */
    private static SSLSocketFactory preferredCipherSuiteSSLSocketFactory = null;

    /**
     * <Http连接工具类构造函数>
     */

    public OtaConnectionUtils(String httpUrl, String httpMethod, Context context)
    {
        // Reset first so that an instance rejected below still reports itself as not valid.
        mConnectionValid = false;
        mContext = context;

        // Only GET, POST and PUT are accepted, although HTTP_METHOD_HEAD is defined; the method is
        // checked but not stored, so each request method picks its own verb later.
        if (TextUtils.isEmpty(httpUrl) || TextUtils.isEmpty(httpMethod)
            || !(httpMethod.equals(HTTP_METHOD_GET) || httpMethod.equals(HTTP_METHOD_POST) || httpMethod
                .equals(HTTP_METHOD_PUT)))
        {
            MyLog.e(TAG, "Constructor: httpUrl/httpMethod error!");
            // Returning here leaves mHttpUrl null, which makes every later request method return
            // its failure value without connecting.
            return;
        }
        // 给地址赋值
        mHttpUrl = httpUrl;

        // 重置默认的Cookie处理器，不使用Cookie功能
        CookieHandler.setDefault(null);
        // Runs after the process-wide CookieHandler was cleared just above, so any valid
        // construction turns cookie handling off for all URL connections in the process; this line
        // sets the same two TLS versions the field initializer already holds.
        mTlsProtolcs = new String[]{"TLSv1.1", "TLSv1.2"};
    }

    /**
     * Returns the flag the constructor clears; no method in this class sets it to true.
     */
    public boolean isValidConnection()
    {
        return mConnectionValid;
    }

    /**
     * Returns the first ETag value from mHttpGetResponseHeader, or null when the map is absent or
     * has no ETag entry; the resumable download compares it with the caller's old ETag to choose
     * between finishing, resuming and restarting.
     */
    public String getETag()
    {
        if (mHttpGetResponseHeader == null)
        {
            return null;
        }

        List<String> valuelist = (List<String>)mHttpGetResponseHeader.get("ETag");
        if (valuelist == null)
        {
            MyLog.e(TAG, "there is no ETag in response header!");
            return null;
        }

        MyLog.i(TAG, "current ETag is: " + valuelist.get(0));

        return valuelist.get(0);
    }

    /**
     * Returns the first Last-Modified value parsed as a long, or -1 when the map or the header is
     * absent; since Long.valueOf is used, a value that is not a plain decimal number, such as an
     * HTTP date, throws NumberFormatException to the caller.
     */
    public long getLastModified()
    {
        if (mHttpGetResponseHeader == null)
        {
            return -1L;
        }

        List<String> valuelist = (List<String>)mHttpGetResponseHeader.get("Last-Modified");
        if (valuelist == null)
        {
            return -1L;
        }

        String valuestr = valuelist.get(0);

        //读取Last-Modified值
        return Long.valueOf(valuestr).longValue();
    }

    /**
     * Returns the first Content-Length value as the raw string, or null when the map or the header
     * is absent; callers parse it themselves.
     */
    public String getContentLength()
    {
        if (mHttpGetResponseHeader == null)
        {
            return null;
        }

        List<String> valuelist = (List<String>)mHttpGetResponseHeader.get("Content-Length");
        if (valuelist == null)
        {
            return null;
        }

        //读取Content-Length
        return valuelist.get(0);
    }

    /**
     * Builds mSslContext from the trust store asset: load a key store of the platform default
     * type, feed it to a TrustManagerFactory of the default algorithm, then initialise a TLS
     * context with those trust managers. Returns 0 on success and -1 after logging when a step
     * throws; the asset stream is closed in every case. getHttpURLConnection calls it before each
     * https connection while checking is on.
     */
    public int checkCertInit()
    {
        KeyStore ksTrust = null;
        TrustManagerFactory tmf = null;

        InputStream fileInputStreamTrust = null;

        MyLog.i(TAG, "checkCertInit: getTrustStorePass end");

        // init trust store, load trusted cert from mTrustStoreFile
        try
        {
            // 读取信任证书文件
            MyLog.i(TAG, KeyStore.getDefaultType());

            ksTrust = KeyStore.getInstance(KeyStore.getDefaultType());
            fileInputStreamTrust = mContext.getAssets().open(mTrustStoreFile);
            // KeyStore.load reads the whole asset stream; an IOException here, for a bad format or
            // a wrong password, is caught below and gives -1.
            ksTrust.load(fileInputStreamTrust, mTrustPassword.toCharArray());

            String algorithmTrust = TrustManagerFactory.getDefaultAlgorithm();
            tmf = TrustManagerFactory.getInstance(algorithmTrust);
            tmf.init(ksTrust);

            mSslContext = SSLContext.getInstance("TLS");
            // Only trust managers are supplied; null for the key managers and the random source
            // lets the provider pick its defaults.
            mSslContext.init(null, tmf.getTrustManagers(), null);
        }
        // 捕获几个异常，方便定位哪些方法调用异常处于最后使用的状态时
        catch (GeneralSecurityException e)
        {
            MyLog.e(TAG, "GeneralSecurityException:");

            // 打印异常栈帧中信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));

            return -1;
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException and so must be caught before it;
            // here it means the asset could not be opened.
            MyLog.e(TAG, "FileNotFoundException:");
            // 打印异常栈帧中信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "IOException:");
            // 打印异常栈帧中信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return -1;
        }
        finally
        {
            // Closes the asset stream whether loading worked or not; a close failure is only
            // logged and does not change the result.
            if (fileInputStreamTrust != null)
            {
                try
                {
                    fileInputStreamTrust.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "checkCertInit:close fileInputStreamTrust fail!");
                    // 打印异常栈帧中信息
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }

        return 0;
    };

    /**
     * <发送Http的POST请求>
     * @param params 请求的内容
     * @return <发送请求后,Http的响应，没有为Null>
     */
    public byte[] sendHttpPostRequest(List<NameValuePair> params)
    {
        // A null list is rejected; the list must also hold at least one pair, because the trailing
        // separator is removed by deleting the character at length minus one.
        if (params == null)
        {
            MyLog.e(TAG, "params may not be null!");
            return null;
        }

        int i = 0;
        byte[] requestData = null;
        StringBuffer out = new StringBuffer();
        // Appends each pair's toString() followed by '&'; for three pairs that gives p1&p2&p3&,
        // and the deletion below trims it to p1&p2&p3.
        for (i = 0; i < params.size(); i++)
        {
            out.append(((NameValuePair)params.get(i)).toString()).append("&");
        }

        out = out.deleteCharAt(out.length() - 1);

        // 将http的请求内容写入到输出流中
        try
        {
            // The UTF-8 bytes give both the body and the length passed on, so the length counts
            // bytes, not characters: one two-byte character plus three ASCII letters gives 5.
            requestData = out.toString().getBytes(ENCODE_UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, "UnsupportedEncodingException: " + Arrays.toString(e.getStackTrace()));
            return null;
        }// 使用UTF-8进行编码

        // 使用自定义的流来进行读取
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(requestData));

        // Offset 0 sends the whole body; the stream overload closes bis when it finishes.
        return sendHttpPostRequest(bis, requestData.length, 0);
    }

    /**
     * <发送Http的POST请求>
     * @param params 请求的内容
     * @return <发送请求后,Http的响应，没有为Null>
     */
    public byte[] sendHttpPostRequest(String params)
    {
        // Null is rejected; an empty string becomes a zero-length array, which the stream overload
        // also rejects because dataLength is 0.
        if (params == null)
        {
            return null;
        }

        byte[] requestData = null;

        // 将http的请求内容写入到输出流中
        try
        {
            requestData = params.getBytes(ENCODE_UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, "UnsupportedEncodingException: " + Arrays.toString(e.getStackTrace()));
            return null;
        }// 使用UTF-8进行编码

        // 使用自定义的流来进行读取
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(requestData));

        return sendHttpPostRequest(bis, requestData.length, 0);
    }

    /**
     * <发送Http的POST请求>
     * @param requestData 请求的内容
     * @return <发送请求后,Http的响应，没有为Null>
     */
    public byte[] sendHttpPostRequest(byte[] requestData)
    {
        // Both null and empty arrays return null before any connection is opened.
        if ((requestData == null) || (requestData.length == 0))
        {
            return null;
        }

        int dataLen = requestData.length;
        MyLog.i(TAG, "dataLen=" + dataLen);

        // 使用自定义的流来进行读取
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(requestData));

        return sendHttpPostRequest(bis, requestData.length, 0);
    }

    /**
     * <发送Http的POST请求>
     * @param bis 请求内容的输入流
     * @param dataLength 请求内容的总长度
     * @param offset 开始发送的偏移量
     * @return <发送请求后,Http的响应，没有为Null>
     */

    public byte[] sendHttpPostRequest(BufferedInputStream bis, long dataLength, long offset)
    {
        // Rejects a null stream, a zero length and an offset outside 0..dataLength; an offset
        // equal to dataLength passes and sends an empty chunked body. These early returns leave
        // bis with the caller, while every path past them closes it in the finally block.
        if ((bis == null) || (dataLength == 0) || (offset < 0) || (offset > dataLength))
        {
            return null;
        }

        if (mHttpUrl == null)
        {
            MyLog.e(TAG, "mHttpUrl is null!");
            return null;
        }

        // Each call opens a new connection and stores it in mUrlConnection; a null result covers a
        // bad URL, an unsupported scheme or an I/O error while opening.
        mUrlConnection = getHttpURLConnection(mHttpUrl, HTTP_METHOD_POST);
        if (mUrlConnection == null)
        {
            MyLog.e(TAG, "mUrlConnection is null!");
            return null;
        }

        byte[] responseData = null;
        BufferedOutputStream out = null;

        // skip may return fewer bytes than asked, for example when the stream is shorter than
        // offset; then nothing is sent, responseData stays null, and the method still closes bis
        // and disconnects.
        try
        {
            // for debug
            MyLog.i(TAG, "sendHttpPostRequest: offset=" + offset);

            // skip file before the offset
            if (offset != bis.skip(offset))
            {
                // for debug
                MyLog.e(TAG, "sendHttpPostRequest:skip(offset)!=" + offset);
            }
            else
            {
                // 以4KiB分块发送数据
                mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);
                byte[] bufferOut = new byte[HTTP_CHUNK_LEN];
                int readBytes = 0;
                // totalReadbytes只用于统计读取的总字节数
                int totalReadbytes = 0;

                // 填写HTTP请求头字段Upload-Content-Length
                mUrlConnection.setRequestProperty("Upload-Content-Length",
                    String.valueOf(dataLength - offset));
                // Upload-Content-Length, set just above, carries the bytes still to send: a
                // 10000-byte file posted from offset 4096 announces 5904. Chunked mode and headers
                // must be set before getOutputStream starts the connection; setting them
                // afterwards throws IllegalStateException.
                out = new BufferedOutputStream(mUrlConnection.getOutputStream());
                // Copies the rest of the stream in reads of up to 4096 bytes; with chunked
                // streaming the writes go out as chunks instead of being buffered whole to compute
                // a Content-Length.
                while ((readBytes = bis.read(bufferOut)) != -1)
                {
                    totalReadbytes += readBytes;
                    MyLog.i(TAG, "readBytes is: " + totalReadbytes + ", totalReadbytes is: "
                        + totalReadbytes);
                    out.write(bufferOut, 0, readBytes);
                }

                out.flush();

                // 获取Response码
                int StatusCode = mUrlConnection.getResponseCode();
                MyLog.i(TAG, "StatusCode=" + StatusCode + STATUS_CODE_MEAN);
                // Only 200 yields a body; 206, 401, 404 and every other code return null even
                // though the body was already written.
                if (StatusCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedInputStream rInputStream = new BufferedInputStream(mUrlConnection.getInputStream());
                    responseData = getHttpResponse(rInputStream);
                }
            }
        }
        catch (IOException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));

            return null;
        }
        // 当连接使用了fixed-length streaming mode或者chunked streaming mode时
        // 会抛"already connected"的异常
        catch (IllegalStateException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }
        finally
        {
            try
            {
                // Closes the caller's stream on every path past the early checks, so
                // sendHttpPostRequest(File, long) can hand over a freshly opened file stream
                // without closing it itself.
                bis.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }

        // Reached only on the non-exception path; every catch above returns before this point.
        mUrlConnection.disconnect();
        mUrlConnection = null;

        return responseData;
    }

    /**
     * Posts a file from a byte offset so an upload can continue: with a 10000-byte file and offset
     * 4096, the stream skips 4096 bytes and 5904 are sent. A null or zero-length file, including
     * one that does not exist since File.length then returns 0, gives null without connecting.
     */
    public byte[] sendHttpPostRequest(File fname, long offset)
    {
        // 判断是否为空文件或者不存在的文件，是直接返回失败
        if ((fname == null) || (fname.length() == 0))
        {
            return null;
        }

        // 使用缓冲流进行读取
        BufferedInputStream bis = null;
        try
        {
            bis = new BufferedInputStream(new FileInputStream(fname));
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));

            return null;
        }

        // 输入流由sendHttpPostRequest在发送结束后关闭
        return sendHttpPostRequest(bis, fname.length(), offset);
    }

    /**
     * Uploads a file as one multipart/form-data part named file1 and returns true only when the
     * server answers 200 with a body equal to success, ignoring case. The body is the boundary
     * line, a Content-Disposition line with the file name, a Content-Type line and a blank line,
     * then the raw file bytes, then CRLF, the boundary and two dashes. Any exception, an empty
     * response body included, yields false.
     */
    public boolean uploadMyLogFile(File file)
    {
        if ((file == null) || !file.exists())
        {
            return false;
        }

        // 打开URL连接，进行发送数据
        mUrlConnection = (HttpURLConnection)getHttpURLConnection(mHttpUrl, HTTP_METHOD_POST);
        // A null mHttpUrl also ends here, because getHttpURLConnection returns null for a null
        // URL.
        if (mUrlConnection == null)
        {
            MyLog.e(TAG, "mUrlConnection is null");
            return false;
        }

        BufferedOutputStream outStream = null;
        BufferedInputStream bis = null;
        boolean result = false;

        try
        {
            // 以4KiB分块发送数据
            mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);
            // 定义数据分隔线
            String BOUNDARY = "-------7d4a6d158c9";
            byte[] buffer = new byte[HTTP_CHUNK_LEN];
            // readBytes只用于读取这一次获取的字节数
            int readBytes = 0;
            // totalReadbytes只用于统计读取的总字节数
            int totalReadbytes = 0;

            // 设置请求头
            mUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                + BOUNDARY); // 指明编
            // 码方式
            mUrlConnection.setRequestProperty("CharsetType", "UTF-8");
            // 上传文件标志
            StringBuffer strBuf = new StringBuffer();
            // The part header carries the file's name as the filename parameter; the whole prefix,
            // with the leading boundary line, is encoded as UTF-8 below.
            strBuf.append("Content-Disposition:form-data;name=\"file1\";")
                .append("filename=\"" + file.getName() + "\"\r\n");
            // 写入文件头部的信息
            strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
            // 将strBuf的数据写入dataOutput,设置请求头
            byte[] head_data = ("--" + BOUNDARY + "\r\n" + strBuf.toString()).getBytes(ENCODE_UTF8);
            // The file is opened after the headers are set and before getOutputStream connects; a
            // missing file throws FileNotFoundException, caught as IOException, and gives false.
            bis = new BufferedInputStream(new FileInputStream(file));
            outStream = new BufferedOutputStream(mUrlConnection.getOutputStream());
            // 将请求头写入客户端
            outStream.write(head_data);

            // 将文件的内容写入客户端
            while ((readBytes = bis.read(buffer)) != -1)
            {
                totalReadbytes += readBytes;
                outStream.write(buffer, 0, readBytes);
            }

            // 打印发送的字节数  for debug
            MyLog.i(TAG, "totalReadbytes=" + totalReadbytes);

            // 定义输出内容结束标志
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(ENCODE_UTF8);
            // The closing delimiter is the boundary preceded by CRLF and followed by two dashes,
            // which marks the last part of the form.
            outStream.write(end_data);
            outStream.flush();
            // 读取返回数据
            int StatusCode = mUrlConnection.getResponseCode();
            MyLog.i(TAG, "StatusCode=" + StatusCode + STATUS_CODE_MEAN);
            if (StatusCode == HttpURLConnection.HTTP_OK)
            {
                BufferedInputStream inputStream = new BufferedInputStream(mUrlConnection.getInputStream());
                byte[] responseBytes = getHttpResponse(inputStream);
                // getHttpResponse returns null for an empty body; new String then throws
                // NullPointerException, which the catch below turns into a false result.
                String responseStr = new String(responseBytes, ENCODE_UTF8);

                MyLog.i(TAG, "upload file result is: " + responseStr);
                // 服务器返回"success"表示上传成功
                result = "success".equalsIgnoreCase(responseStr);
            }
        }
        // 当连接使用了fixed-length streaming mode或者chunked streaming mode时
        // 会抛"already connected"的异常
        catch (IllegalStateException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (UnsupportedEncodingException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        catch (IOException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            // Both streams are closed even after a failure; no catch returns early, so the
            // disconnect below runs on every path.
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }
        // 关闭连接
        mUrlConnection.disconnect();
        mUrlConnection = null;
        return result;
    }

    /**
     * <发送Http的GET请求>
     * @return <发送请求后,Http的响应，没有为Null>
     */
    public byte[] sendHttpGetRequest()
    {
        // Reads the whole response body into memory. No status check is made: getInputStream
        // throws IOException for status codes of 400 and above, which gives null, and an empty
        // successful body also gives null through getHttpResponse.
        if (mHttpUrl == null)
        {
            MyLog.e(TAG, "mHttpUrl is null!");
            return null;
        }

        mUrlConnection = (HttpURLConnection)getHttpURLConnection(mHttpUrl, HTTP_METHOD_GET);

        if (mUrlConnection == null)
        {
            MyLog.e(TAG, "mUrlConnection is null!");
            return null;
        }

        BufferedInputStream rInputStream = null;
        byte[] responseData = null;

        try
        {
            // getInputStream sends the request and waits for the response; getHttpResponse closes
            // the stream it is given.
            rInputStream = new BufferedInputStream(mUrlConnection.getInputStream());
            responseData = getHttpResponse(rInputStream);
        }
        catch (IOException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));

            return null;
        }
        // 当连接使用了fixed-length streaming mode或者chunked streaming mode时
        // 会抛"already connected"的异常
        catch (IllegalStateException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }

        // As in the POST overloads, only the non-exception path reaches this disconnect.
        mUrlConnection.disconnect();

        mUrlConnection = null;

        return responseData;
    };

    /**
     * <发送Http的GET请求下载新版本>
     * @param dstFile 下载后文件的保存路径
     * @return <DOWNLOAD_OK表示下载成功，DOWNLOAD_ERROR表示失败>
     */
    public int sendHttpGetRequest(String dstFile)
    {
        // 文件路径不合法，直接返回失败
        if (dstFile == null)
        {
            return DOWNLOAD_ERROR;
        }

        // 访问的URL不合法，直接返回失败
        if (mHttpUrl == null)
        {
            MyLog.e(TAG, "mHttpUrl is null!");
            return DOWNLOAD_ERROR;
        }

        // 如果已存在此文件！删除
        File file = new File(dstFile);
        // A fresh download: an existing file is deleted first so the append-mode stream below
        // starts from an empty file; if the delete fails, the method returns DOWNLOAD_ERROR rather
        // than append to old data.
        if (file.exists())
        {
            boolean ret = file.delete();
            if (!ret)
            {
                MyLog.w(TAG, "delete file: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(dstFile)
                    + " return false");
                return DOWNLOAD_ERROR;
            }
        }

        mUrlConnection = (HttpURLConnection)getHttpURLConnection(mHttpUrl, HTTP_METHOD_GET);
        if (mUrlConnection == null)
        {
            return DOWNLOAD_ERROR;
        }

        // 以4KiB分块传输数据
        mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);

        // used to get recevied data
        InputStream rInputStream = null;
        // used to write data to dstFile
        BufferedOutputStream rOutputStream = null;

        // whole file content received from network
        int rcvedLen = 0;

        // ret starts as DOWNLOAD_OK and changes only when an exception is caught; the status code
        // is logged but not used, so the outcome depends only on whether streaming threw.
        int ret = DOWNLOAD_OK;
        // Received data length for one time input.read()
        int len = -1;

        byte[] rcvBuf = new byte[HTTP_RCV_BUF_LEN];

        try
        {
            // getInputStream throws IOException for status codes of 400 and above, so those end in
            // DOWNLOAD_ERROR before the file is created.
            rInputStream = new BufferedInputStream(mUrlConnection.getInputStream());
            MyLog.i(TAG, "dstFile=" + lte.trunk.tapp.sdk.common.Utils.toSafeText(dstFile));
            // 注意一下这个参数,加上true这个标志是让其跟着文件末尾，不然会重新写
            rOutputStream = new BufferedOutputStream(new FileOutputStream(dstFile, true));

            // Each read is written straight to the file; rcvedLen counts the bytes for the log
            // only.
            while ((len = rInputStream.read(rcvBuf)) != -1)
            {
                rOutputStream.write(rcvBuf, 0, len);
                rcvedLen += len;
            }

            rOutputStream.flush();

            // print received length for debug
            MyLog.i(TAG, "rcvedLen is: " + rcvedLen);
            // 获取Response码
            int StatusCode = mUrlConnection.getResponseCode();
            MyLog.i(TAG, "StatusCode=" + StatusCode + STATUS_CODE_MEAN);
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
            ret = DOWNLOAD_ERROR;
        }
        catch (IndexOutOfBoundsException oobe)
        {
            MyLog.e(TAG, Arrays.toString(oobe.getStackTrace()));
            ret = DOWNLOAD_ERROR;
        }
        finally
        {
            // Streams are closed on every path and close failures are only logged; because the
            // catches set ret instead of returning, the connection below is disconnected after
            // errors too.
            if (rInputStream != null)
            {
                try
                {
                    rInputStream.close();
                }
                catch (IOException ioe)
                {
                    MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
                }
            }

            if (rOutputStream != null)
            {
                try
                {
                    rOutputStream.close();
                }
                catch (IOException ioe)
                {
                    MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
                }
            }
        }

        mUrlConnection.disconnect();

        mUrlConnection = null;

        return ret;
    }

    /**
     * <发送Http的GET请求下载新版本>
     * @param dstFile 下载后文件的保存路径
     * @param ETagOld 下载原有版本ETag
     * @return <DOWNLOAD_OK表示下载成功，DOWNLOAD_ALREADY_FINISHED表示已下载完成，DOWNLOAD_ERROR表示失败>
     */
    public int sendHttpGetRequest(String dstFile, String ETagOld)
    {
        // Resumable download: an existing file is first cut back by HTTP_RCV_BUF_LEN bytes, then
        // its new length and the ETags decide whether the download is finished, restarts from zero
        // or resumes with a Range request; new data is always appended to the file.
        File file = null;
        long curFileLength = 0;

        // 文件路径不合法，直接返回失败
        if ((dstFile == null) || (ETagOld == null))
        {
            return DOWNLOAD_ERROR;
        }

        // 访问的URL不合法，直接返回失败
        if (mHttpUrl == null)
        {
            MyLog.e(TAG, "mHttpUrl is null!");
            return DOWNLOAD_ERROR;
        }

        // 如果已存在此文件！
        file = new File(dstFile);
        RandomAccessFile raf = null;
        // Cutting 4096 bytes drops a tail that may have been written only partly: a 10000-byte
        // file is cut to 5904 and curFileLength becomes 5904, while a 3000-byte file would go
        // below zero and is clamped to 0. When the file does not exist curFileLength stays 0.
        if (file.exists())
        {
            // for exception
            long preLength = file.length();
            long newLength = 0;

            try
            {
                // try to set length of randomaccessfile to
                // cursize-Chunk_Size, so that a broken download can be resumed.
                // 使用RandomAccessFile类对文件进行读写访问
                // 注意RandomAccessFile(File file, String mode)的第一个参数File:
                // 可以是文件或文件路径,如果是文件路径,则此路径必须存在且可写,否则抛 IOException异常.
                raf = new RandomAccessFile(file, "rw");
                newLength = preLength - HTTP_RCV_BUF_LEN;
                // 避免文件长度变成负数
                if (newLength < 0)
                {
                    newLength = 0;
                }

                // for debug
                MyLog.i(TAG, "raf.setLength(): preLength=" + preLength + " newLength=" + newLength);
                // setLength truncates in place; the RandomAccessFile is closed in the finally
                // before any network activity.
                raf.setLength(newLength);

                curFileLength = newLength;
            }
            catch (IOException ioe)
            {
                MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));

                // A failure to open or truncate the file stops here with DOWNLOAD_ERROR.
                return DOWNLOAD_ERROR;
            }
            finally
            {
                if (raf != null)
                {
                    try
                    {
                        raf.close();
                    }
                    catch (IOException ioe)
                    {
                        MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
                    }
                }
            }
        }

        /*
         * get Content-Length and Etag from new version,
         * so that we could check whether current file has already downloaded total file.
         * also if the file cut in Tail, we could resume downloading with If-Range: tag and
         * Range: bytes=cursize-
         */
        long contentLength = 0;
        InputStream rInputStream = null;

        try
        {
            // When Content-Length is absent, getContentLength returns null and Long.valueOf throws
            // NumberFormatException, which is logged and leaves contentLength at 0.
            contentLength = Long.valueOf(getContentLength()).longValue();
        }
        catch (NumberFormatException e)
        {
            // for debug and test
            MyLog.e(TAG, "sendHttpGetRequest:NumberFormatException");
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        // Three outcomes: equal length and matching ETag mean the download is complete, for
        // example 5904 against a Content-Length of 5904; a longer file or a different ETag deletes
        // the file and restarts from 0; otherwise the ETag matches and the file is shorter, so
        // only the missing range is requested. A null getETag never equals ETagOld, so it takes
        // the restart branch.
        if ((curFileLength == contentLength) && (ETagOld.equals(getETag())))
        {
            MyLog.e(TAG, "(curFileLength == contentLength) and (ETagOld == getETag())");
            MyLog.e(TAG, "download already finished!");
            //already finished download
            return DOWNLOAD_ALREADY_FINISHED;
        }
        else if ((curFileLength > contentLength) || !ETagOld.equals(getETag()))
        {
            // for debug
            MyLog.i(TAG, "sendHttpGetRequest:curFileLength > contentLength or !ETagOld.equals(getETag())");
            // previous downloaded file is not exists on server, delete it and download again
            curFileLength = 0;
            // the file is exist, and it should be deleted if could not resume
            if (file.exists() && !file.delete())
            {
                MyLog.e(TAG, "file can not be delete: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(dstFile));
                return DOWNLOAD_ERROR;
            }
        }

        // The connection is opened only after the local file is settled, so no request is made
        // when the download is already complete or the file cannot be deleted.
        mUrlConnection = (HttpURLConnection)getHttpURLConnection(mHttpUrl, HTTP_METHOD_GET);
        if (mUrlConnection == null)
        {
            return DOWNLOAD_ERROR;
        }

        // 以4KiB分块传输数据
        mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);
        // for debug
        MyLog.i(TAG, "ETagOld=" + ETagOld);
        MyLog.i(TAG, "curFileLength=" + curFileLength);
        // Etag比较是一致、且文件cursize>0，可以续传，否则不加If-Range行、Range行是常规方式
        if (ETagOld.equals(getETag()) && (curFileLength > 0))
        {
            // If-Range makes the server send the range only while its ETag still equals ETagOld;
            // Range asks from the first missing byte, for example bytes=5904- after a 10000-byte
            // file was cut to 5904.
            mUrlConnection.setRequestProperty("If-Range", ETagOld);
            mUrlConnection.setRequestProperty("Range", "bytes=" + curFileLength + "-");
        }

        // used to write data to dstFile
        BufferedOutputStream rOutputStream = null;

        // whole file content received from network
        int rcvedLen = 0;

        // As in the plain download, ret changes only on exceptions; the status code, whether 200
        // or 206, is only logged.
        int ret = DOWNLOAD_OK;
        // Received data length for one time input.read()
        int len = -1;

        byte[] rcvBuf = new byte[HTTP_RCV_BUF_LEN];

        try
        {
            rInputStream = new BufferedInputStream(mUrlConnection.getInputStream());
            MyLog.i(TAG, "dstFile=" + lte.trunk.tapp.sdk.common.Utils.toSafeText(dstFile));
            // 注意一下这个参数,加上true这个标志是让其跟着文件末尾，不然会重新写
            rOutputStream = new BufferedOutputStream(new FileOutputStream(dstFile, true));

            // Appends after the bytes kept on disk; with a ranged response the file grows from
            // 5904 back towards the full size.
            while ((len = rInputStream.read(rcvBuf)) != -1)
            {
                rOutputStream.write(rcvBuf, 0, len);
                rcvedLen += len;
            }

            rOutputStream.flush();

            // print received length for debug
            MyLog.i(TAG, "rcvedLen is: " + rcvedLen);
            // 获取Http连接的响应码
            int SC = mUrlConnection.getResponseCode();
            MyLog.i(TAG, "StatusCode=" + SC + STATUS_CODE_MEAN);
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, "sendHttpGetRequest IOException:" + Arrays.toString(ioe.getStackTrace()));

            ret = DOWNLOAD_ERROR;
        }
        catch (IndexOutOfBoundsException oobe)
        {
            MyLog.e(TAG, "sendHttpGetRequest IndexOutOfBoundsException:"
                + Arrays.toString(oobe.getStackTrace()));
            ret = DOWNLOAD_ERROR;
        }
        finally
        {
            MyLog.i(TAG, "enter finally");
            if (rInputStream != null)
            {
                try
                {
                    rInputStream.close();
                }
                catch (IOException ioe)
                {
                    MyLog.e(TAG, "sendHttpGetRequest:close inputStream fail!");
                    MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
                }
            }

            if (rOutputStream != null)
            {
                try
                {
                    rOutputStream.close();
                }
                catch (IOException ioe)
                {
                    MyLog.e(TAG, "sendHttpGetRequest:close bufferedOutputStream fail!");
                    MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
                }
            }
            MyLog.i(TAG, "leaving finally");
        }

        // Disconnect and clearing run on every path once the connection was opened, failed
        // transfers included.
        mUrlConnection.disconnect();
        // 置空,为了重新访问的时候
        mUrlConnection = null;
        MyLog.i(TAG, "leaving sendHttpGetRequest()");
        return ret;
    }

    /**
     * <读取Http的响应>
     * @param rInputStream 响应输入流
     * @return 响应内容，没有为Null
     */
    private byte[] getHttpResponse(BufferedInputStream rInputStream)
    {
        // Drains a response stream into a byte array and closes it. Returns null for a null
        // stream, for an empty body with totalLen 0, and when a read throws, because returnData is
        // assigned only after the whole stream has been read.
        if (rInputStream == null)
        {
            MyLog.e(TAG, "getHttpResponse: inputStream=null!");
            return null;
        }

        ByteArrayOutputStream rOutputStream = new ByteArrayOutputStream();
        byte[] rcvBuf = new byte[HTTP_RCV_BUF_LEN];
        int len = -1;
        int totalLen = 0;

        byte[] returnData = null;

        try
        {
            // 读服务器返回流
            while ((len = rInputStream.read(rcvBuf)) != -1)
            {
                totalLen += len;
                rOutputStream.write(rcvBuf, 0, len);
            }

            // for debug
            MyLog.i(TAG, "totalLen=" + totalLen);
            if (0 < totalLen)
            {
                returnData = rOutputStream.toByteArray();
            }
            else
            {
                MyLog.w(TAG, "getHttpResponse, returnData will return null.");
            }
        }
        catch (IOException ioe)
        {
            MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
        }
        finally
        {
            // Closing the input stream here means callers must not read it again; closing a
            // ByteArrayOutputStream has no effect.
            try
            {
                rInputStream.close();
                rOutputStream.close();
            }
            catch (IOException ioe)
            {
                MyLog.e(TAG, Arrays.toString(ioe.getStackTrace()));
            }
        }

        return returnData;
    }

    /**
     * <获得HttpURLConnection类的实例，用来后续http操作>
     * @param httpUrl 网络地址
     * @param httpMethod Http请求方法,GET、POST或PUT必须之一
     * @return <返回HttpURLConnection实例，失败为Null>
     */
    private HttpURLConnection getHttpURLConnection(String httpUrl, String httpMethod)
    {

        // Creates, but does not connect, a connection for the URL and method. Returns null for
        // null arguments, a scheme other than http or https, or an I/O error, a malformed URL
        // included since MalformedURLException is an IOException. Callers must set all request
        // properties before the first call that starts the connection.
        if ((httpUrl == null) || (httpMethod == null))
        {
            return null;
        }

        HttpURLConnection urlConnection = null;

        try
        {
            URL url = new URL(httpUrl); // 把字符串转换为URL请求地址
            String scheme = url.getProtocol();
            MyLog.i(TAG, "scheme=" + scheme);

            // mCertValidValid = 0 表示服务器证书校验结果有效
            int mCertValidValid = 0;
            // Other schemes, such as ftp, return null here before any connection object is made;
            // plain http skips all TLS setup.
            if (!(scheme.equals("http") || scheme.equals("https")))
            {
                MyLog.i(TAG, "this scheme is not surpoted!");
                return null;
            }

            if (scheme.equals("https"))
            {
                MyLog.i(TAG, "mCheckCert=" + mCheckCert);
                // With checking on, every https connection rebuilds mSslContext from the asset
                // trust store; a non-zero result is only logged and the method goes on.
                if (mCheckCert)
                {
                    MyLog.i(TAG, "execute checkCertInit()");
                    // validate server's cert with trusted ca cert from mTrustStoreFile
                    mCertValidValid = checkCertInit();
                    if (mCertValidValid != 0)
                    {
                        MyLog.i(TAG, "checkCertInit() fail!");
                    }
                }
                else
                {
                    MyLog.i(TAG, "execute trustAllHosts()");
                }
            }

            // 打开连接
            MyLog.i(TAG, "getHttpURLConnection: begin to url.openConnection.");
            urlConnection = (HttpURLConnection)url.openConnection();
            if (urlConnection == null)
            {
                MyLog.e(TAG, "url.openConnection() fail!");
                return null;
            }
            if (scheme.equals("https"))
            {
                if (mCheckCert)
                {
                    // Only the first https connection with checking on creates the factory; the
                    // setters below attach it and the hostname verifier to this connection.
                    if (null == preferredCipherSuiteSSLSocketFactory)
                    {
                        preferredCipherSuiteSSLSocketFactory = new PreferredCipherSuiteSSLSocketFactory(
                            mSslContext.getSocketFactory());
                    }
                    ((HttpsURLConnection)urlConnection)
                        .setSSLSocketFactory(preferredCipherSuiteSSLSocketFactory);

                    ((HttpsURLConnection)urlConnection).setHostnameVerifier(mHnv);
                }
            }

            // 设置连接超时
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);

            // 设置从主机读取数据超时
            urlConnection.setReadTimeout(HTTP_CONNECTION_TIMEOUT);

            // 设置读入
            urlConnection.setDoInput(true);

            // 如果是POST请求必须有这个
            if (HTTP_METHOD_POST.equals(httpMethod))
            {
                // Only POST turns on output here; GET and PUT connections keep the default of no
                // request body.
                urlConnection.setDoOutput(true);
            }

            // setRequestMethod
            urlConnection.setRequestMethod(httpMethod);
        }
        catch (IOException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        // The connection is returned unconnected, with 10000 ms applying both to connecting and to
        // each read.
        return urlConnection;
    }

    /**
     * Logs the host and session, then returns whatever the platform default hostname verifier
     * decides, so the server certificate must match the host that was actually requested.
     */
    private static class myHostnameVerifier implements HostnameVerifier
    {

        public boolean verify(String hostname, SSLSession session)
        {
            MyLog.i(TAG, "URL Host: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(hostname)
                + " session: " + lte.trunk.tapp.sdk.common.Utils.toSafeText(session.toString()));

            // 按实际访问的服务器主机名校验证书
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Http请求内部类
     */
    public static class HttpRespond
    {
        // 响应body
        private InputStream mInputStream = null;

        // 响应头
        private Map<String, List<String>> mHeader = null;

        /**
         * Wraps the body in a ByteArrayInputStream over the same array, which is not copied; a
         * null array throws NullPointerException, which sendHttpRequestToUdc catches when a 200
         * response had an empty body.
         */
        public HttpRespond(byte[] httpResponse, Map<String, List<String>> header)
        {
            mInputStream = new ByteArrayInputStream(httpResponse);
            mHeader = header;
        }

        /**
         * The stream is created once, so a second reader sees only what the first left unread.
         */
        public InputStream getBody()
        {
            return mInputStream;
        }

        public Map<String, List<String>> getHeader()
        {
            return mHeader;
        }

        /**
         * <功能描述>:获取http请求响应头
         * @param fieldName 查找字段
         * @return 查找字段值
         */
        public String getInfoFromHeader(String fieldName)
        {
            String RetStr = null;

            if (mHeader == null)
            {
                return null;
            }

            // Returns the first value stored under fieldName; a missing map or field gives null
            // after logging.
            List<String> valuelist = (List<String>)mHeader.get(fieldName);
            if (valuelist == null)
            {
                MyLog.e(TAG, "there is no [" + lte.trunk.tapp.sdk.common.Utils.toSafeText(fieldName)
                    + "] in response header!");
                return null;
            }

            // The value is logged through IoUtils.getConfusedText, while the unaltered value is
            // what gets returned.
            MyLog.i(TAG, "current [" + lte.trunk.tapp.sdk.common.Utils.toSafeText(fieldName)
                + "] is: " + IoUtils.getConfusedText(valuelist.get(0)));
            RetStr = valuelist.get(0);

            return RetStr;
        }
    }

    /**
     * 限定加密套件和TLS协议版本的SSLSocketFactory
     */
    public class PreferredCipherSuiteSSLSocketFactory extends SSLSocketFactory
    {
        /**
         * Factory from the context built by checkCertInit; every socket is created by it and then
         * restricted by this class.
         */
        private final SSLSocketFactory delegate;

        /**
         * Fixed list reported as both the default and the supported suites, and enabled on every
         * socket this factory returns.
         */
        private String[] preferredCipherSuites = null;

        public PreferredCipherSuiteSSLSocketFactory(SSLSocketFactory delegate)
        {
            // From API level 26 the two DHE_RSA suites are left out; the rest of the list, the
            // renegotiation signalling value included, is the same on every level.
            if (Build.VERSION.SDK_INT >= 26)
            {
                this.preferredCipherSuites = new String[]{"TLS_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"};
            }
            else
            {
                this.preferredCipherSuites = new String[]{"TLS_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_RSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"};
            }
            this.delegate = delegate;

        }

        @Override
        public String[] getDefaultCipherSuites()
        {
            return preferredCipherSuites;
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
            return preferredCipherSuites;
        }

        @Override
        public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose)
            throws IOException
        {
            MyLog.i(TAG, "enter createSocket");
            // Suites and protocols are restricted before the handshake; getSession starts the
            // handshake if needed and blocks until it ends, so the logged protocol is the
            // negotiated one, and on a failed handshake it returns an invalid session instead of
            // throwing.
            Socket socket = delegate.createSocket(plainSocket, host, port, autoClose);
            ((SSLSocket)socket).setEnabledCipherSuites(this.preferredCipherSuites);
            ((SSLSocket)socket).setEnabledProtocols(mTlsProtolcs);
            String curTlsProtocol = ((SSLSocket)socket).getSession().getProtocol();
            MyLog.i(TAG, "curTlsProtocol=" + curTlsProtocol);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException
        {
            // Passes the address's host name to verifyHostname, then restricts suites and
            // protocols as the other overloads do.
            Socket socket = delegate.createSocket(host, port);
            verifyHostname(socket, host);
            ((SSLSocket)socket).setEnabledCipherSuites(this.preferredCipherSuites);
            ((SSLSocket)socket).setEnabledProtocols(mTlsProtolcs);
            String curTlsProtocol = ((SSLSocket)socket).getSession().getProtocol();
            MyLog.i(TAG, "curTlsProtocol=" + curTlsProtocol);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException
        {
            Socket socket = delegate.createSocket(host, port, localHost, localPort);
            verifyHostname(socket, localHost);
            ((SSLSocket)socket).setEnabledCipherSuites(this.preferredCipherSuites);
            ((SSLSocket)socket).setEnabledProtocols(mTlsProtolcs);
            String curTlsProtocol = ((SSLSocket)socket).getSession().getProtocol();
            MyLog.i(TAG, "curTlsProtocol=" + curTlsProtocol);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException
        {
            Socket socket = delegate.createSocket(address, port, localAddress, localPort);
            verifyHostname(socket, address);
            ((SSLSocket)socket).setEnabledCipherSuites(this.preferredCipherSuites);
            ((SSLSocket)socket).setEnabledProtocols(mTlsProtolcs);
            String curTlsProtocol = ((SSLSocket)socket).getSession().getProtocol();
            MyLog.i(TAG, "curTlsProtocol=" + curTlsProtocol);
            return socket;
        }

        @Override
        public Socket createSocket(String name, int port) throws IOException, UnknownHostException
        {
            // Like the layered overload, this one does not call verifyHostname.
            Socket socket = delegate.createSocket(name, port);
            ((SSLSocket)socket).setEnabledCipherSuites(this.preferredCipherSuites);
            ((SSLSocket)socket).setEnabledProtocols(mTlsProtolcs);
            String curTlsProtocol = ((SSLSocket)socket).getSession().getProtocol();
            MyLog.i(TAG, "curTlsProtocol=" + curTlsProtocol);
            return socket;
        }
    }

    /**
     * Calls the static verifyHostname(Socket, String) of android.net.SSLCertificateSocketFactory
     * through reflection with the address's host name; a null address skips the call after the
     * lookup. Every reflection failure, and any exception from the invoked method, which arrives
     * wrapped in InvocationTargetException, is only printed, so the calling createSocket goes on
     * and returns the socket.
     */
    private void verifyHostname(Socket socket, InetAddress address)
    {
        try
        {
            Class<?> clazz = Class.forName("android.net.SSLCertificateSocketFactory");
            Method method = clazz.getMethod("verifyHostname", Socket.class, String.class);

            if (address != null)
            {
                // A null receiver is allowed because the target method is static;
                // InetAddress.getHostName may do a reverse lookup when the address was created
                // without a name.
                method.invoke(null, socket, address.getHostName());
            }
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * <功能描述>:发送Http请求，失败时最多共尝试3次
     * @param bis body BufferedInputStream
     * @param headerKeys 自定义header头key
     * @param headerValues 自定义header头value
     * @param httpMethod httpmethod
     * @return <返回 HttpRespond对象>
     */
    public HttpRespond sendHttpRequest(BufferedInputStream bis, String[] headerKeys,
            String[] headerValues, String httpMethod)
    {
        // Up to three attempts in all: the body is read into memory once, and each attempt gets a
        // fresh stream over the same bytes because sendHttpRequestToUdc consumes its input. The
        // loop stops at the first non-null HttpRespond; a non-200 status or any error yields null
        // and leads to the next attempt.
        int max = 3;
        int count = 0;
        HttpRespond ret = null;
        // A null from Utils.getHttpResponse ends the call before any connection is opened.
        byte[] buffer = Utils.getHttpResponse(bis);
        if (buffer == null)
        {
            MyLog.e(TAG, "sendHttpRequest: input is null");
            return null;
        }
        while (count < max)
        {
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(buffer));
            ret = sendHttpRequestToUdc(is, headerKeys, headerValues, httpMethod);
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                // A failure to close the in-memory stream returns null at once, even if this
                // attempt produced a response.
                return null;
            }
            if (ret != null)
            {
                break;
            }
            count++;
        }
        return ret;
    }

    /**
     * <功能描述>:发送Http请求，并解析Http响应头为字段:内容
     * @param bis body BufferedInputStream
     * @param headerKeys 自定义header头key
     * @param headerValues 自定义header头value
     * @param httpMethod httpmethod
     * @return <返回 HttpRespond对象>
     */
    public HttpRespond sendHttpRequestToUdc(BufferedInputStream bis, String[] headerKeys,
            String[] headerValues, String httpMethod)
    {
        // Sends one request with the given body and extra headers and returns the 200 response as
        // body plus header map, or null. httpMethod must not be null, since trim is called on it
        // outside any try; headerKeys must not be null, and headerValues needs at least as many
        // entries, since they are paired by index.
        if (mHttpUrl == null)
        {
            MyLog.e(TAG, "mHttpUrl is null!");
            return null;
        }

        // GET, POST and PUT pass; HEAD and anything else are refused before a connection is made.
        if (!(httpMethod.trim().equals(HTTP_METHOD_GET) || httpMethod.trim().equals(
            HTTP_METHOD_POST) || httpMethod.trim().equals(HTTP_METHOD_PUT)))
        {
            MyLog.e(TAG, "unsupport httpMethod : " + httpMethod);
            return null;
        }

        mUrlConnection = getHttpURLConnection(mHttpUrl, httpMethod);
        if (mUrlConnection == null)
        {
            MyLog.e(TAG, "mUrlConnection is null!");
            return null;
        }
        // 设置与UDC的各项参数
        for (int i = 0; i < headerKeys.length; i++)
        {
            // Pairs key i with value i: for keys {A, B} and values {1, 2}, header A is 1 and
            // header B is 2.
            mUrlConnection.setRequestProperty(headerKeys[i], headerValues[i]);
        }

        // 以4KiB分块发送数据
        mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);

        byte[] responseData = null;
        HttpRespond ret = null;
        byte[] bufferOut = new byte[HTTP_CHUNK_LEN];
        int readBytes = 0;
        int totalReadbytes = 0;
        BufferedOutputStream out = null;
        try
        {
            out = new BufferedOutputStream(mUrlConnection.getOutputStream());
            while ((readBytes = bis.read(bufferOut)) != -1)
            {
                totalReadbytes += readBytes;
                MyLog.i(TAG, "readBytes is: " + totalReadbytes + ", totalReadbytes is: "
                    + totalReadbytes);
                out.write(bufferOut, 0, readBytes);
            }

            out.flush();

            // 获取Response状态码
            int StatusCode = mUrlConnection.getResponseCode();
            MyLog.i(TAG, "StatusCode=" + StatusCode + STATUS_CODE_MEAN);
            // Only 200 builds an HttpRespond; any other status leaves ret null, which
            // sendHttpRequest treats as a failed attempt and retries.
            if (StatusCode == HttpURLConnection.HTTP_OK)
            {
                BufferedInputStream rInputStream = new BufferedInputStream(mUrlConnection.getInputStream());
                responseData = getHttpResponse(rInputStream);
                // An empty 200 body makes getHttpResponse return null and the HttpRespond
                // constructor throw NullPointerException, caught below as a failure.
                ret = new HttpRespond(responseData, mUrlConnection.getHeaderFields());
            }
        }
        catch (IOException e)
        {
            // 打印堆栈信息
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            // Each error path disconnects and clears the connection itself before returning null,
            // since the return skips the final disconnect below.
            if (mUrlConnection != null)
            {
                mUrlConnection.disconnect();
                mUrlConnection = null;
            }
            return null;
        }
        // 当连接使用了fixed-length streaming mode或者chunked streaming mode时
        // 会抛"already connected"的异常
        catch (IllegalStateException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            if (mUrlConnection != null)
            {
                mUrlConnection.disconnect();
                mUrlConnection = null;
            }
            return null;
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            if (mUrlConnection != null)
            {
                mUrlConnection.disconnect();
                mUrlConnection = null;
            }
            return null;
        }
        finally
        {
            // Only the request stream is closed here; the caller's bis stays open and is closed by
            // sendHttpRequest after each attempt.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }
        mUrlConnection.disconnect();
        mUrlConnection = null;
        return ret;
    }
}
