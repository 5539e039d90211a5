/*
 * Sends HTTP and HTTPS requests to one URL fixed at construction and returns the response body,
 * either as raw bytes or wrapped with the headers and status code. For https URLs,
 * getHttpURLConnection first runs checkCertInit to build an SSLContext whose trust managers accept
 * only certificates from a key store bundled as an asset. It then wraps that context's socket
 * factory in PreferredCipherSuiteSSLSocketFactory, which pins the cipher suites and TLS versions,
 * and installs a hostname verifier. sendHttpPostRequest streams a file from an offset as a chunked
 * POST, while sendHttpRequest buffers a body and retries sendHttpRequestToUdc, which sends GET,
 * POST or PUT with caller headers and unpacks gzip bodies. The connection, SSL context and cached
 * socket factory are instance fields that these methods assign and clear as each request runs.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each instance is bound to the URL given to its constructor; when that constructor rejects its
 * input, mHttpUrl stays null and every send method returns null.
 */
public class OtaConnectionUtils {

    /** Returned If Download Successful */
    public static final int DOWNLOAD_OK = 0;

    /** Returned If An Exception Happen */
    public static final int DOWNLOAD_ERROR = -1;

    /** Returned If File Already Downloaded */
    public static final int DOWNLOAD_ALREADY_FINISHED = 1;

    private static final String TAG = "ECConnectionUtils";

    /**
     * Connect timeout in milliseconds, 10 * 1000 = 10 s; getHttpURLConnection applies it together
     * with the read timeout of the same length.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;

    private static final int HTTP_READ_TIMEOUT = 10 * 1000;

    /**
     * Chunk size for chunked streaming and the size of the upload read buffer, so each read sends
     * at most 4096 bytes; a 10000-byte body goes out in at least three reads, e.g. 4096, 4096 and
     * 1808.
     */
    private static final int HTTP_CHUNK_LEN = 4096;

    /**
     * Size of the buffer getHttpResponse fills on each read while draining a response stream.
     */
    private static final int HTTP_RCV_BUF_LEN = 4096;

    private static final String ENCODE_UTF8 = "UTF-8";

    /**
     * Number of attempts sendHttpRequest makes, counting the first; with a 10 s pause after each
     * null result, three failures add 30 s of sleeping on top of any connection timeouts.
     */
    private static final int HTTP_MAX_RETRY_COUNT = 3;

    private static final int HTTP_RETRY_DURATION = 10 * 1000;

    /**
     * Constant true, so every https connection runs checkCertInit before it is opened.
     */
    private static final boolean mCheckCert = true;

    /**
     * Asset name of the key store that checkCertInit loads as the only source of trusted
     * certificates.
     */
    private static final String mTrustStoreFile = "ep820trust.bks";

    /**
     * Password passed to KeyStore.load when reading that asset.
     */
    private static final String mTrustPassword = "";

    /**
     * One verifier shared by all instances and set on each https connection.
     */
    private static myHostnameVerifier mHnv = new myHostnameVerifier();

    /**
     * Inner, non-static class: it reads mTlsProtolcs from the enclosing instance, so it can only
     * be created from an OtaConnectionUtils object, as getHttpURLConnection does. Every
     * createSocket variant gets a socket from the wrapped factory and narrows its cipher suites
     * and protocols before returning it.
     */
    public class PreferredCipherSuiteSSLSocketFactory extends SSLSocketFactory
    {

    	/**
    	 * Nine names used below Android O; the last one only signals support for secure
    	 * renegotiation and is not a real cipher.
    	 */
    	private final String[] preferredCipherSuites =
                {
                            "TLS_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"
        };

    	/**
    	 * Same list without the two DHE_RSA suites, seven entries, used from Android O (API 26)
    	 * on.
    	 */
    	private final String[] preferredCipherSuitesForDiffAndroidVersion =
                {
                            "TLS_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                            "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"
        };

        /**
         * Factory from mSslContext that does the actual socket creation and TLS setup.
         */
        private final SSLSocketFactory delegate;

        public PreferredCipherSuiteSSLSocketFactory(SSLSocketFactory d)
        {
            this.delegate = d;
        }

        /**
         * Reports the version-dependent preferred list as the defaults, and the method below
         * returns the same array as the supported list, so callers see only these names.
         */
        @Override
        public String[] getDefaultCipherSuites()
        {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				return preferredCipherSuitesForDiffAndroidVersion;
			} else {
				return preferredCipherSuites;
			}
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				return preferredCipherSuitesForDiffAndroidVersion;
			} else {
				return preferredCipherSuites;
			}
        }

        /**
         * Layered variant that wraps the already connected socket s. setEnabledCipherSuites throws
         * IllegalArgumentException if the provider does not support a listed name, and the cast
         * requires the delegate to return an SSLSocket. getSession() starts the handshake if it
         * has not run yet, so the log line completes the TLS handshake before the socket is
         * returned.
         */
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
        {
			ECLog.i(TAG,"enter createSocket");
            Socket socket = delegate.createSocket(s, host, port, autoClose);
            ((SSLSocket) socket).setEnabledCipherSuites((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? preferredCipherSuitesForDiffAndroidVersion : preferredCipherSuites);
			((SSLSocket) socket).setEnabledProtocols(mTlsProtolcs);
			ECLog.i(TAG, "curTlsProtocol="+ ((SSLSocket) socket).getSession().getProtocol());
            return socket;
        }

        /**
         * Same narrowing as the layered variant, applied to a new socket that the delegate opens
         * to host:port.
         */
        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
             ((SSLSocket) socket).setEnabledCipherSuites((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? preferredCipherSuitesForDiffAndroidVersion : preferredCipherSuites);
			 ((SSLSocket) socket).setEnabledProtocols(mTlsProtolcs);
			 ECLog.i(TAG, "curTlsProtocol="+ ((SSLSocket) socket).getSession().getProtocol());
            return socket;
        }

        /**
         * Same narrowing as above; this variant also binds the local side to localHost:localPort.
         */
        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
                UnknownHostException {
            Socket socket = delegate.createSocket(host, port, localHost, localPort);
             ((SSLSocket) socket).setEnabledCipherSuites((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? preferredCipherSuitesForDiffAndroidVersion : preferredCipherSuites);
			 ((SSLSocket) socket).setEnabledProtocols(mTlsProtolcs);
			 ECLog.i(TAG, "curTlsProtocol="+ ((SSLSocket) socket).getSession().getProtocol());
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException
        {
            Socket socket = delegate.createSocket(address, port, localAddress, localPort);
             ((SSLSocket) socket).setEnabledCipherSuites((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? preferredCipherSuitesForDiffAndroidVersion : preferredCipherSuites);
			 ((SSLSocket) socket).setEnabledProtocols(mTlsProtolcs);
			 ECLog.i(TAG, "curTlsProtocol="+ ((SSLSocket) socket).getSession().getProtocol());
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException
        {
            Socket socket = delegate.createSocket(host, port);
             ((SSLSocket) socket).setEnabledCipherSuites((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) ? preferredCipherSuitesForDiffAndroidVersion : preferredCipherSuites);
			 ((SSLSocket) socket).setEnabledProtocols(mTlsProtolcs);
			 ECLog.i(TAG, "curTlsProtocol="+ ((SSLSocket) socket).getSession().getProtocol());
            return socket;
        }
    }

    /**
     * Installed on each https connection by getHttpURLConnection; the platform default verifier is
     * fetched on every verify call, so whichever one is set process-wide at that moment decides.
     */
    private static class myHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            /* hostname is checked by the platform's default verifier */
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Holds one response as body bytes exposed as a stream, the header map and the status code;
     * sendHttpRequestToUdc builds it after reading the connection and before disconnecting.
     */
    public static class HttpRespond
    {
        private InputStream mInputStream;

        private Map<String, List<String>> mHeader;

        private int mStatusCode;

        /**
         * httpResponse must not be null, because ByteArrayInputStream throws NullPointerException
         * for a null array.
         */
        public HttpRespond(byte[] httpResponse, Map<String, List<String>> header, int statusCode) {
            mInputStream = new ByteArrayInputStream(httpResponse);
            mHeader = header;
            mStatusCode = statusCode;
        }

        /**
         * Returns the same stream each time, so reading advances one shared position;
         * ByteArrayInputStream.reset() goes back to the start.
         */
        public InputStream getBody() {
            return mInputStream;
        }

        public Map<String, List<String>> getHeader() {
            return mHeader;
        }

        /**
         * Looks up fieldName exactly as given and returns only its first value; returns null when
         * there is no header map or no such field.
         */
        public String getInfoFromHeader(String fieldName)
        {
            if (null == mHeader)
            {
                return null;
            }

            List<String> valuelist = mHeader.get(fieldName);
            if (null == valuelist)
            {
                ECLog.e(TAG, "there is no [" + IoUtils.getConfusedText(fieldName) + "] in response header!");
                return null;
            }
            ECLog.i(TAG, "current [" + IoUtils.getConfusedText(fieldName) + "] is: " +
                    IoUtils.getConfusedText(valuelist.get(0)));
            return valuelist.get(0);
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * Starts false and the constructor sets it to false again; isValidConnection reports it.
     */
    private boolean mConnectionValid = false;

    /**
     * Connection of the request in progress: each send method assigns it from getHttpURLConnection
     * and sets it to null again after disconnecting.
     */
    private HttpURLConnection mUrlConnection = null;

    /**
     * Target URL, set only when the constructor's checks pass; while it is null every send method
     * returns null.
     */
    private String mHttpUrl = null;

    /**
     * Header map read by getETag, getLastModified and getContentLength; while it is null they
     * return null or -1.
     */
    private Map<String, List<String>> mHttpGetResponseHeader = null;

    /**
     * Cached wrapper around mSslContext's factory, built lazily in getHttpURLConnection;
     * sendHttpRequestToUdc clears it after each request, so its next connection wraps the latest
     * context.
     */
    private SSLSocketFactory preferredCipherSuiteSSLSocketFactory = null;

    /**
     * Replaced by every checkCertInit call, and getHttpURLConnection makes that call for each
     * https URL.
     */
    private SSLContext mSslContext = null;

    private Context mContext = null;

	private final String[] mTlsProtolcs = { "TLSv1.1", "TLSv1.2"}; // only these protocols are enabled

    /**
     * Accepts only the exact, case-sensitive names GET, POST and PUT; "get" or "DELETE" is
     * rejected and mHttpUrl stays null. The method is only checked here and not stored, since each
     * send call passes its own.
     */
    public OtaConnectionUtils(String httpUrl, String httpMethod, Context context)
    {
        mConnectionValid = false;
        mContext = context;
        if (TextUtils.isEmpty(httpUrl) || TextUtils.isEmpty(httpMethod)) {
            ECLog.e(TAG, "Constructor: httpUrl/httpMethod error!");
            return;
        }

        /* we check ONLY for: GET, POST, PUT */
        if(!httpMethod.equals("GET") && !httpMethod.equals("POST") && !httpMethod.equals("PUT")) {
            ECLog.e(TAG, "Constructor: httpUrl/httpMethod error!");
            return;
        }

        // Only on valid input is the process-wide default CookieHandler cleared below, so
        // HttpURLConnection in the whole process stops storing and sending cookies until something
        // sets a handler again.
        mHttpUrl = httpUrl;

        /**
         * Disable CookieHandler
         */
        CookieHandler.setDefault(null);
    }

    public boolean isValidConnection()
    {
        return mConnectionValid;
    }

    /**
     * Returns the first ETag value from the stored header map, matching the key exactly.
     */
    public String getETag()
    {
        if (null == mHttpGetResponseHeader)
        {
            return null;
        }

        List<String> eTag = mHttpGetResponseHeader.get("ETag");
        if (null == eTag)
        {
            ECLog.e(TAG, "there is no ETag in response header!");
            return null;
        }
        ECLog.i(TAG, "current ETag is: " + eTag.get(0));
        return eTag.get(0);
    }

    /**
     * Parses the first Last-Modified value with Long.valueOf, so it must be decimal digits: "1500"
     * gives 1500, and any other text throws NumberFormatException to the caller. -1 means there is
     * no header map or no such field.
     */
    public long getLastModified()
    {
        if (null == mHttpGetResponseHeader) {
            return -1;
        }

        List<String> lastModifiedList = mHttpGetResponseHeader.get("Last-Modified");
        if (null == lastModifiedList) {
            return -1;
        } else {
            String  lastModifiedStr = lastModifiedList.get(0);
            Long long_modified = Long.valueOf(lastModifiedStr);
            return long_modified;
        }
    }

    /**
     * Returns the header text unparsed, e.g. "4096", and leaves conversion to the caller.
     */
    public String getContentLength()
    {
        if (null == mHttpGetResponseHeader)
        {
            return null;
        }

        List<String> contentLength = mHttpGetResponseHeader.get("Content-Length");
        if (null == contentLength)
        {
            return null;
        }
        return contentLength.get(0);
    }

    public Map<String, List<String>> getHttpGetResponseHeader()
    {
        return mHttpGetResponseHeader;
    }

    /******************************* CHECK CERT ***********************************************/

    public int checkCertInit()
    {
        // Builds mSslContext so that its trust managers accept only certificates chaining to
        // entries in the asset key store; returns 0 on success and -1 on any exception. A failure
        // while loading the store leaves the previous mSslContext in place.
        InputStream fileInputStreamTrust = null;
        try
        {
            ECLog.i(TAG, "checkCertInit: begin");
            /** load trust */
            ECLog.i(TAG, KeyStore.getDefaultType());
            // The key store type is the platform default, so the asset must be stored in that
            // format.
            KeyStore ksTrust = KeyStore.getInstance(KeyStore.getDefaultType());
            // mContext must be non-null here; the stream is closed in finally whatever the
            // outcome.
            fileInputStreamTrust = mContext.getAssets().open(mTrustStoreFile);
            ksTrust.load(fileInputStreamTrust, mTrustPassword.toCharArray());

            String algorithmTrust = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithmTrust);
            tmf.init(ksTrust);

            /**
             * Create an SSLContext that uses our TrustManager
             */
            mSslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            mSslContext.init(null, tmf.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            ECLog.e(TAG, "checkCertInit, GeneralSecurityException.");
            return -1;
        }
        catch (IOException e)
        {
            ECLog.e(TAG, "checkCertInit, IOException.");
            return -1;
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "checkCertInit, Exception.");
            return -1;
        }
        finally
        {
            if (null != fileInputStreamTrust)
            {
                try
                {
                    fileInputStreamTrust.close();
                }
                catch (IOException e)
                {
                    ECLog.e(TAG, "checkCertInit:close fileInputStreamTrust fail!");
                }
            }
        }
        return 0;
    }

    /*************************************
     * send HttpRequest with Http Post, starting
     * at offset in the stream; returns the
     * response body on HTTP 200
     *******************************************/
    public byte[] sendHttpPostRequest(BufferedInputStream bis, long dataLength, long offset) {
        BufferedOutputStream out = null;
        byte[] httpResponse = null;

        // Preconditions: a stream, a non-zero dataLength and 0 <= offset <= dataLength; otherwise
        // the method returns null without touching the network.
        if (null == bis || 0 == dataLength || offset < 0 || offset > dataLength) {
            return null;
        }
        if (null == mHttpUrl) {
            ECLog.e(TAG, "mHttpUrl is null!");
            return null;
        }

        // getHttpURLConnection sets doOutput for POST, which getOutputStream below requires.
        mUrlConnection = getHttpURLConnection(mHttpUrl, "POST");
        if (null == mUrlConnection) {
            ECLog.e(TAG, "mUrlConnection is null!");
            return null;
        }

        try {
            ECLog.i(TAG, "sendHttpPostRequest: offset=" + offset);
            // skip may move fewer than offset bytes; in that case nothing is sent and httpResponse
            // stays null, but the method still closes the streams and disconnects.
            if (offset != bis.skip(offset)) {
                ECLog.e(TAG, "sendHttpPostRequest:skip(offset)!=" + offset);
            } else {
                // Chunked mode has to be set before getOutputStream; the body then goes out in
                // 4096-byte chunks instead of being buffered to compute a Content-Length.
                mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);
                byte[] bufferOut = new byte[HTTP_CHUNK_LEN];
                int byteReadFromFile = 0;
                int byteRead = 0;
                // Tells the server how many bytes remain: a dataLength of 1000 with an offset of
                // 200 gives 800.
                mUrlConnection.setRequestProperty("Upload-Content-Length",
                        String.valueOf(dataLength - offset));
                out = new BufferedOutputStream(mUrlConnection.getOutputStream());
                // Sends everything left in bis after the skip, whatever dataLength says.
                while ((byteRead = bis.read(bufferOut)) != -1) {
                    byteReadFromFile += byteRead;
                    ECLog.i(TAG, "readBytes is: " + byteRead
                            + ", totalReadbytes is: " + byteReadFromFile);
                    out.write(bufferOut, 0, byteRead);

                }
                out.flush();
                // getResponseCode completes the request and reads the status line; only 200
                // produces a body, and any other code leaves the result null.
                int statusCode = mUrlConnection.getResponseCode();
                ECLog.i(
                        TAG,
                        "StatusCode=" + IoUtils.getConfusedText(String.valueOf(statusCode))
                                + "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/Internal Server Error(500)/Others HTTP status]");
                /** get response as byte[] **/
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    httpResponse = getHttpResponse(new BufferedInputStream(
                            mUrlConnection.getInputStream()));
                }
            }
        } catch (IOException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        } catch (IllegalStateException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        } catch (NullPointerException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            try {
                // bis is closed here on every path, so the caller must not use it again.
                bis.close();
            } catch (IOException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }
        // Reached only on the non-exception path, which disconnects and clears the shared
        // connection.
        mUrlConnection.disconnect();
        mUrlConnection = null;
        return httpResponse; // OK even if httpResponse is null!
    }

    /*************************************
     * reads the whole stream into a byte array;
     * returns null if nothing was read
     *****************************************/
    private byte[] getHttpResponse(BufferedInputStream inputStream) {
        byte[] returnData = null;

        if (null == inputStream) {
            ECLog.e(TAG, "getHttpResponse: inputStream=null!");
            return returnData;
        }

        // The body builds up in memory through 4096-byte reads; an IOException part way through
        // also returns null and drops what was already read.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[HTTP_RCV_BUF_LEN];
        int readedlen = 0;
        int totalLen = 0;
        try {
            while ((readedlen = inputStream.read(data)) != -1) {
                totalLen += readedlen;
                outputStream.write(data, 0, readedlen);
            }
            ECLog.i(TAG, "totalLen=" + totalLen);
            if (0 < totalLen) {
                returnData = outputStream.toByteArray();
            } else {
                ECLog.w(TAG, "getHttpResponse, returnData will return null.");
            }
        } catch (IOException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        } finally {
            // Closing the caller's stream also closes the connection's input stream that it wraps.
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        return returnData;
    }

    /**
     * Returns a configured connection that is not yet connected, or null for a null argument, a
     * scheme other than http or https, or a malformed URL, because MalformedURLException is an
     * IOException and is caught below.
     */
    private HttpURLConnection getHttpURLConnection(String httpUrl, String httpMethod)
    {
        if (null == httpUrl || null == httpMethod)
        {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(httpUrl);
            String scheme = url.getProtocol();
            ECLog.i(TAG, "scheme=" + scheme);

            if (scheme.equals("https"))
            {
                if (mCheckCert)
                {
                    ECLog.i(TAG, "mCheckCert=true");
                    ECLog.i(TAG, "execute checkCertInit()");
                    // The result is only logged, so the steps below use whatever mSslContext holds
                    // after this call.
                    if (0 != checkCertInit()) {
                        ECLog.i(TAG, "checkCertInit() fail!");
                        // we continue anyway!
                    }
                }
            }
            else if (scheme.equals("http"))
            {
                // plain http needs no certificate setup
            }
            else
            {
                ECLog.i(TAG, "this scheme is not surpoted!");
                return null;
            }

            ECLog.i(TAG, "getHttpURLConnection: begin to url.openConnection.");
            // openConnection does not connect; the request goes out only when a send method opens
            // a stream or reads the status.
            urlConnection = (HttpURLConnection) url.openConnection();
            if (null == urlConnection)
            {
                ECLog.e(TAG, "url.openConnection() fail!");
                return null;
            }

            if (scheme.equals("https"))
            {
                ECLog.i(TAG, "preferredCipherSuiteSSLSocketFactory: " +
                        preferredCipherSuiteSSLSocketFactory +
                        " mSslContext: " + mSslContext);
                /** new SSLSocketFactory(), this is the place where cache mechanism works */
                if (null == preferredCipherSuiteSSLSocketFactory)
                {
					// The factory is reused while it is non-null, so one built by an earlier call
					// keeps wrapping the context that was current then, even though checkCertInit
					// above has just replaced mSslContext.
					preferredCipherSuiteSSLSocketFactory = new PreferredCipherSuiteSSLSocketFactory(
							mSslContext.getSocketFactory());
                }

                /**
                 * Our own PreferredCipherSuiteSSLSocketFactory restricts the
                 * enabled cipher suites and protocols.
                 */
                ((HttpsURLConnection) urlConnection)
                        .setSSLSocketFactory(preferredCipherSuiteSSLSocketFactory);

                ((HttpsURLConnection) urlConnection).setHostnameVerifier(mHnv);
            }

            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
            urlConnection.setDoInput(true);
            // Only POST turns on output here; GET and PUT leave doOutput at its default.
            if ("POST".equals(httpMethod)) {
                /**
                 * To indicate that an application intends to write data to the
                 * URL connection, we set the doOutput flag to true.
                 */
                urlConnection.setDoOutput(true);
            }
            urlConnection.setRequestMethod(httpMethod);
            /* other requestProperty,or requestHeader,is set by the caller */

        } catch (IOException e) {
            ECLog.e(TAG, "getHttpURLConnection, IOException.");
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }

        return urlConnection;
    }

    /**
     * Reads bis fully into memory once, so every attempt can resend the same bytes from a fresh
     * stream. Makes up to three attempts: a null result (an exception, or a status other than 200
     * or 404) waits 10 s before the next try, including after the last attempt, and a non-null
     * result ends the loop.
     */
    public HttpRespond sendHttpRequest(BufferedInputStream bis,
                                       String[] headerKeys, String[] headerValues, String httpMethod) {
        HttpRespond respond = null;

        // change InputStream to byte array
        byte[] input = Utils.getHttpResponse(bis);
        if (input == null) {
            ECLog.e(TAG, "sendHttpRequest: input is null");
            return null;
        }

        for (int i = 0; i < HTTP_MAX_RETRY_COUNT; i++) {
            ECLog.i(TAG, "sendHttpRequest retryTimes is " + i);
            // A new stream for each attempt, because sendHttpRequestToUdc reads it to the end.
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(input));
            respond = sendHttpRequestToUdc(is, headerKeys, headerValues, httpMethod);

            // close is
            try {
                is.close();
            } catch (IOException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                // A failure to close this stream ends all remaining attempts with null.
                return null;
            }

            // check respond
            if (respond == null) {
                try {
                    Thread.sleep(HTTP_RETRY_DURATION);
                } catch (InterruptedException e)
                {
                    // An interrupt only cuts the pause short; the loop goes on to the next
                    // attempt.
                    ECLog.i(TAG, "InterruptedException.");
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            } else {
                break;
            }
        }
        return respond;
    }

    /**
     * Makes one request with no retry: it sets the caller's headers, streams bis as a chunked
     * body, and builds an HttpRespond for status 200 (body unzipped if needed) or 404 (empty
     * body). Any other status, or a caught exception, gives null.
     */
    public HttpRespond sendHttpRequestToUdc(BufferedInputStream bis,
                                            String[] headerKeys, String[] headerValues, String httpMethod) {
        BufferedOutputStream out = null;
        HttpRespond respond = null;

        if (null == mHttpUrl) {
            ECLog.e(TAG, "mHttpUrl is null!");
            return null;
        }

        // Unlike the constructor, this check trims spaces, so " POST " passes; httpMethod must be
        // non-null.
        if(httpMethod.trim().equals("GET") || httpMethod.trim().equals("POST") || httpMethod.trim().equals("PUT")) {

        } else {
            ECLog.e(TAG, "unsupport httpMethod : " + httpMethod);
            return null;
        }

        mUrlConnection = getHttpURLConnection(mHttpUrl, httpMethod);
        if (null == mUrlConnection) {
            ECLog.e(TAG, "mUrlConnection is null!");
            return null;
        }

        ECLog.i(TAG, "mHttpUrl = " + IoUtils.getConfusedText(mHttpUrl));

        // headerValues is indexed alongside headerKeys, so it must be at least as long; a pair
        // whose key is null is skipped.
        if (null != headerKeys && headerKeys.length > 0) {
            for (int i = 0; i < headerKeys.length; i++) {
                String requestPropertyKey = headerKeys[i];
                String requestPropertyValue = headerValues[i];

                if (null != requestPropertyKey) {
                    mUrlConnection.setRequestProperty(requestPropertyKey, requestPropertyValue);
                }
            }
        }

        // On API levels above 13, the request asks the server not to keep the connection alive
        // after the response.
        if (null != Build.VERSION.SDK && Build.VERSION.SDK_INT > 13) {
            ECLog.i(TAG, "setRequestProperty(Connection, close).");
            mUrlConnection.setRequestProperty("Connection", "close");
        }

        try {
            // The body is always sent chunked, whatever the method.
            mUrlConnection.setChunkedStreamingMode(HTTP_CHUNK_LEN);
            byte[] bufferOut = new byte[HTTP_CHUNK_LEN];
            int byteReadFromFile = 0;
            int byteRead = 0;
            out = new BufferedOutputStream(mUrlConnection.getOutputStream());
            while ((byteRead = bis.read(bufferOut)) != -1) {
                byteReadFromFile += byteRead;
                ECLog.i(TAG, "readBytes is: " + byteRead
                        + ", totalReadbytes is: " + byteReadFromFile);
                out.write(bufferOut, 0, byteRead);
            }
            out.flush();
            int statusCode = mUrlConnection.getResponseCode();
            ECLog.i(
                    TAG,
                    "StatusCode=" + IoUtils.getConfusedText(String.valueOf(statusCode))
                            + "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/Internal Server Error(500)/Others HTTP status]");

            if (statusCode == HttpURLConnection.HTTP_OK) {
                // The stream is unzipped with GZIPInputStream when Content-Encoding mentions gzip;
                // the stored headers are still those of the encoded response.
                boolean isGzip = isGZIP(mUrlConnection);
                ECLog.d(TAG, "response header gzip = " +  isGzip);
                InputStream inputStream = null;
                if (isGzip) {
                    inputStream = new GZIPInputStream(mUrlConnection.getInputStream());
                } else {
                    inputStream = mUrlConnection.getInputStream();
                }
                byte[] httpResponse = null;
                // An empty 200 body comes back as null here, so the HttpRespond constructor throws
                // NullPointerException, the catch below logs it, and respond stays null.
                httpResponse = getHttpResponse(new BufferedInputStream(inputStream));
                // Headers are captured here, before the finally block disconnects.
                respond = new HttpRespond(httpResponse, mUrlConnection.getHeaderFields(), statusCode);
            } else if (statusCode == 404) {
                /* 404 is answered with an empty body */
                byte[] httpResponse = "".getBytes("UTF-8");
                respond = new HttpRespond(httpResponse, mUrlConnection.getHeaderFields(), statusCode);
            }
        } catch (IOException e) {
            ECLog.e(TAG, "sendHttpRequestToUdc, IOException.");
            ECLog.e(TAG, IoUtils.toSafeException(e));
            Log.e(TAG, e.toString());
        } catch (IllegalStateException e) {
            ECLog.e(TAG, "sendHttpRequestToUdc, IllegalStateException.");
            ECLog.e(TAG, IoUtils.toSafeException(e));
        } catch (NullPointerException e) {
            ECLog.e(TAG, "sendHttpRequestToUdc, NullPointerException.");
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        } finally {
            // the socket factory is rebuilt for the next connection
            preferredCipherSuiteSSLSocketFactory = null;
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }

            // all header info and InputStream have been got above
            if (null != mUrlConnection) {
                mUrlConnection.disconnect();
                mUrlConnection = null;
            }
        }
        return respond;
    }

    /**
     * Case-insensitive substring test on Content-Encoding, so both "gzip" and "x-gzip" count; a
     * missing header or a null connection gives false.
     */
    private boolean isGZIP(HttpURLConnection conn) {
        if(null == conn) {
            return false;
        }
        String contentEncoding = conn.getContentEncoding();
        //is content encoding gzip
        String gzip = "gzip".toLowerCase();
        if(null != contentEncoding && contentEncoding.toLowerCase().contains(gzip)) {
            return true;
        }
        //not gzip
        return false;
    }
}
