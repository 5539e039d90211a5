/*
 * Builds and caches Volley request queues and picks one per request. Except for the tagged
 * overload, the add methods send URLs beginning with "https" to TLS queues and all other URLs to
 * queues on Volley's default stack. The TLS stacks use a socket factory built from the SSLContext
 * that VolleySSLContext supplies, limited to a fixed cipher list and TLS 1.1/1.2. Each queue is
 * created lazily on first use and reused afterwards, and one socket factory is shared by both TLS
 * queues. Every constructor call replaces the static instance, so getInstance returns the most
 * recently built manager.
 */
package lte.trunk.tms.common.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.okhttp.OkHttpClient;
import com.android.okhttp.OkUrlFactory;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class VolleyManager {
    /**
     * Stack selectors: getRequestQueue builds queues only for HURLSTACK and OKHTTP. setStackType
     * accepts only HURLSTACK and HTTPCLIENT, while the two-argument constructor takes any value.
     */
    public static final int HTTP_STACK_HURLSTACK = 0;
    public static final int HTTP_STACK_HTTPCLIENT = 1;
    public static final int HTTP_STACK_OKHTTP = 2;

    public static final String TAG = "Volley";

    /**
     * Per-attempt timeout of 10 s with one retry. With DefaultRetryPolicy's multiplier of 1.0, the
     * retry's timeout grows by its own length, so the attempts allow 10 s and then 20 s.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final int RETRY_COUNT = 1;

    /**
     * TLS queues: the first keeps the default redirect behaviour, and the NoJump one turns
     * redirect following off on each connection.
     */
    private RequestQueue mRequestQueue;
    private RequestQueue mRequestQueueNoJump;

    /**
     * Queues on Volley's default stack, with and without redirect following.
     */
    private RequestQueue mNormalRequestQueue;
    private RequestQueue mNormalRequestQueueNoJump;

    private Context mContext;

    // 支持的TLS版本
    private String [] mTlsProtolcs = new String[] { "TLSv1.1", "TLSv1.2" };

    private static VolleyManager sInstance;

    /**
     * Created once, on the first TLS queue build that gets a non-null SSLContext, and then shared
     * by both TLS queues. If the context is null the field stays null and the stack is given null.
     */
    private PreferredCipherSuiteSSLSocketFactory sslSocketFactory;

    private int httpStackType = HTTP_STACK_HURLSTACK;

    /**
     * Replaces the static instance even when one exists, so callers that got the earlier instance
     * keep a different manager from later getInstance callers.
     */
    public VolleyManager(Context context) {
        mContext = context;
        sInstance = this;
        httpStackType = HTTP_STACK_HURLSTACK;
    }

    public VolleyManager(Context context, int type) {
        mContext = context;
        sInstance = this;
        httpStackType = type;
    }

    /**
     * Values other than HURLSTACK and HTTPCLIENT are ignored. The change only affects queues not
     * yet built, because built queues are cached.
     */
    public void setStackType(int type) {
        if (type == HTTP_STACK_HURLSTACK || type == HTTP_STACK_HTTPCLIENT) {
            httpStackType = type;
        }
    }

    /**
     * Creates a HURLSTACK manager only when none exists; the context passed on later calls is
     * ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyManager(context);
        }
        return sInstance;
    }

    /**
     * The stack type read on the first call decides the stack for the life of the queue. OKHTTP
     * and HURLSTACK share the socket factory setup. HTTPCLIENT, or any other type, matches no
     * branch, leaves the field null and returns null.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Log.i(TAG, "getRequestQueue: " + httpStackType);
            switch(httpStackType) {
                case HTTP_STACK_OKHTTP:
                case HTTP_STACK_HURLSTACK:
                    // A new VolleySSLContext is built each time a TLS queue is created, but its
                    // socket factory is used only if none exists yet.
                    VolleySSLContext volleySSLContext = new VolleySSLContext(mContext);
                    SSLContext ctx = volleySSLContext.getSSLContext();
                    if (sslSocketFactory == null && ctx != null) {
                        sslSocketFactory = new PreferredCipherSuiteSSLSocketFactory(ctx.getSocketFactory());
                    }
                    if (HTTP_STACK_HURLSTACK == httpStackType) {
                        MyHurlStack hurlStack = new MyHurlStack(sslSocketFactory);
                        mRequestQueue = Volley.newRequestQueue(mContext, hurlStack);
                    } else if (HTTP_STACK_OKHTTP == httpStackType) {
                        OkHttpStack httpStack = new OkHttpStack(sslSocketFactory);
                        mRequestQueue = Volley.newRequestQueue(mContext, httpStack);
                    }
                    break;
                default:
                    break;
            }
        }
        return mRequestQueue;
    }

    public RequestQueue getRequestQueueNoJump() {
        if (mRequestQueueNoJump == null) {
            Log.i(TAG, "getRequestQueue: " + httpStackType);
            switch(httpStackType) {
                case HTTP_STACK_OKHTTP:
                case HTTP_STACK_HURLSTACK:
                    VolleySSLContext volleySSLContext = new VolleySSLContext(mContext);
                    SSLContext ctx = volleySSLContext.getSSLContext();
                    if (sslSocketFactory == null && ctx != null) {
                        sslSocketFactory = new PreferredCipherSuiteSSLSocketFactory(ctx.getSocketFactory());
                    }
                    if (HTTP_STACK_HURLSTACK == httpStackType) {
                        // Passing false turns off redirect following on every connection this
                        // queue opens.
                        MyHurlStack hurlStack = new MyHurlStack(sslSocketFactory, false);
                        mRequestQueueNoJump = Volley.newRequestQueue(mContext, hurlStack);
                    } else if (HTTP_STACK_OKHTTP == httpStackType) {
                        // For OKHTTP the NoJump queue gets the same kind of OkHttpStack as the
                        // other TLS queue, with no redirect setting.
                        OkHttpStack httpStack = new OkHttpStack(sslSocketFactory);
                        mRequestQueueNoJump = Volley.newRequestQueue(mContext, httpStack);
                    }
                    break;
                default:
                    break;
            }
        }
        return mRequestQueueNoJump;
    }

    public RequestQueue getNormalRequestQueue() {
        if (mNormalRequestQueue == null) {
            Log.i(TAG, "getRequestQueue: " + httpStackType);
            // Uses Volley's default stack, so neither the custom socket factory nor the cipher and
            // protocol limits apply.
            mNormalRequestQueue = Volley.newRequestQueue(mContext);
        }

        return mNormalRequestQueue;
    }

    public RequestQueue getNormalRequestQueueNoJump() {
        if (mNormalRequestQueueNoJump == null) {
            Log.i(TAG, "getRequestQueue: " + httpStackType);
            // Anonymous stack that only turns off redirect following, so 3xx replies reach the
            // request's parser instead of being followed.
            HurlStack hurlStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    connection.setInstanceFollowRedirects(false);
                    return connection;
                }
            };
            mNormalRequestQueueNoJump = Volley.newRequestQueue(mContext, hurlStack);
        }

        return mNormalRequestQueueNoJump;
    }

    public <D> void addToRequestQueue(Request<D> req, String tag) {
        // An empty or null tag falls back to TAG. Unlike the other overloads, this one keeps the
        // request's own cache and retry settings and always uses the TLS queue, whatever the
        // scheme.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <D> void addToRequestQueue(Request<D> req) {
        req.setTag(TAG);
        // Caching is turned off and the retry policy replaced, overriding whatever the caller set
        // on the request.
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_COUNT, 1.0f));
        String url = req.getUrl();

        if (url.startsWith("https")) {
            getRequestQueue().add(req);
        } else {
            getNormalRequestQueue().add(req);
        }
    }

    public <D> void addToRequestQueue(Request<D> req, boolean redirectPolicy) {
        req.setTag(TAG);
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_COUNT, 1.0f));
        String url = req.getUrl();
        // false selects the NoJump queues, which hand 3xx replies back instead of following them;
        // true routes exactly like the one-argument overload.
        if (!redirectPolicy) {
            if (url.startsWith("https")) {
                getRequestQueueNoJump().add(req);
            } else {
                getNormalRequestQueueNoJump().add(req);
            }
        } else {
            if (url.startsWith("https")) {
                getRequestQueue().add(req);
            } else {
                getNormalRequestQueue().add(req);
            }
        }
    }

    /**
     * Only the default TLS queue is cancelled; requests in the NoJump and plain queues stay
     * pending.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Wraps the context's factory so that every socket it returns has its enabled suites and
     * protocols replaced by the fixed lists, whichever createSocket overload is used.
     */
    private class PreferredCipherSuiteSSLSocketFactory extends SSLSocketFactory {

        private final SSLSocketFactory delegate;

        /**
         * Reported as both the default and the supported suites and enabled on each socket.
         * setEnabledCipherSuites throws IllegalArgumentException if the platform lacks any of
         * these names. The last entry is the renegotiation signalling value, not a real suite.
         */
        private final String[] preferredCipherSuites = {
                "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                "TLS_RSA_WITH_AES_128_CBC_SHA",
                "TLS_RSA_WITH_AES_256_CBC_SHA",
                "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"
        };

        public PreferredCipherSuiteSSLSocketFactory(
                SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return preferredCipherSuites;
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return preferredCipherSuites;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException {
            Log.i(TAG, "enter createSocket");
            Socket sock = delegate
                    .createSocket(socket, host, port, autoClose);
            ((SSLSocket) sock).setEnabledCipherSuites(preferredCipherSuites);
            ((SSLSocket) sock).setEnabledProtocols(mTlsProtolcs);
            // getSession() starts the handshake if none has run, so the handshake happens here,
            // inside createSocket, after the restricted suites and protocols are set. A failed
            // handshake doesn't throw at this point; getSession returns an invalid session
            // instead.
            Log.i(TAG, "curTlsProtocol=" + ((SSLSocket) sock) .getSession().getProtocol());
            return sock;
        }
        @Override
        public Socket createSocket(InetAddress host,
                int port, InetAddress localHost, int localPort)
                throws IOException {
            Socket sock = delegate.createSocket(host, port, localHost,
                    localPort);
            // Looks up a static verifyHostname(Socket, String) on the platform certificate socket
            // factory by reflection and calls it with host.getHostName(), which may trigger a
            // reverse lookup for a bare address.
            try {
                Method verify = Class
                        .forName("android.net.SSLCertificateSocketFactory")
                        .getMethod("verifyHostname", Socket.class,
                                String.class);
                verify.invoke(null, sock, host.getHostName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            ((SSLSocket) sock).setEnabledCipherSuites(preferredCipherSuites);
            ((SSLSocket) sock).setEnabledProtocols(mTlsProtolcs);
            Log.i(TAG, "curTlsProtocol=" + ((SSLSocket) sock) .getSession().getProtocol());
            return sock;
        }
        @Override
        public Socket createSocket(InetAddress host, int port)
                throws IOException {
            Socket sock = delegate.createSocket(host, port);
            // Same reflective host name call as the overload that takes a local address and port.
            try {
                Method verify = Class
                        .forName("android.net.SSLCertificateSocketFactory")
                        .getMethod("verifyHostname", Socket.class,
                                String.class);
                verify.invoke(null, sock, host.getHostName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            ((SSLSocket) sock).setEnabledCipherSuites(preferredCipherSuites);
            ((SSLSocket) sock).setEnabledProtocols(mTlsProtolcs);
            Log.i(TAG, "curTlsProtocol=" + ((SSLSocket) sock) .getSession().getProtocol());
            return sock;
        }
        @Override
        public Socket createSocket(String host, int port,
                InetAddress localHost, int localPort) throws IOException,
                UnknownHostException {
            // The host-name overloads skip the reflective verifyHostname call made by the
            // InetAddress overloads.
            Socket sock = delegate.createSocket(host, port, localHost,
                    localPort);
            ((SSLSocket) sock).setEnabledCipherSuites(preferredCipherSuites);
            ((SSLSocket) sock).setEnabledProtocols(mTlsProtolcs);
            Log.i(TAG, "curTlsProtocol=" + ((SSLSocket) sock) .getSession().getProtocol());
            return sock;
        }
        @Override
        public Socket createSocket(String host, int port)
                throws IOException, UnknownHostException {
            Socket sock = delegate.createSocket(host, port);
            ((SSLSocket) sock).setEnabledCipherSuites(preferredCipherSuites);
            ((SSLSocket) sock).setEnabledProtocols(mTlsProtolcs);
            Log.i(TAG, "curTlsProtocol=" + ((SSLSocket) sock) .getSession().getProtocol());
            return sock;
        }
    }

    /**
     * Stack that opens connections through an OkHttp URL factory instead of the platform one.
     * HurlStack applies the shared socket factory to https connections after createConnection
     * returns.
     */
    private class OkHttpStack extends HurlStack {
        private final OkUrlFactory okUrlFactory;

        public OkHttpStack(SSLSocketFactory sslSocketFactory) {
            super(null, sslSocketFactory);
            // One OkHttpClient per stack instance, so each OKHTTP queue has its own client.
            okUrlFactory = new OkUrlFactory(new OkHttpClient());
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            final HttpURLConnection connection = okUrlFactory.open(url);
            String protocol = url.getProtocol();
            if ("https".equals(protocol)) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hostnameVerifier.verify("tms-server.example", session);
                    }
                });
            }
            return connection;
        }
    }

    private class MyHurlStack extends HurlStack {
        /**
         * Starts from the process-wide default, which is true unless changed through
         * HttpURLConnection.setFollowRedirects.
         */
        private boolean mRedirectPolicy = HttpURLConnection.getFollowRedirects();

        private void setRedirectPolicy(boolean redirectPolicy) {
            mRedirectPolicy = redirectPolicy;
        }

        public MyHurlStack(SSLSocketFactory sslSocketFactory) {
            super(null, sslSocketFactory);
        }

        /**
         * Only a false argument changes the policy; passing true keeps the process-wide default
         * rather than forcing redirects on.
         */
        public MyHurlStack(SSLSocketFactory sslSocketFactory, boolean redirectPolicy) {
            super(null, sslSocketFactory);
            if (!redirectPolicy) {
                setRedirectPolicy(redirectPolicy);
            }
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            final HttpURLConnection connection = super.createConnection(url);
            // Set per connection, so one queue can stop following redirects without changing the
            // process-wide setting.
            connection.setInstanceFollowRedirects(mRedirectPolicy);
            String protocol = url.getProtocol();
            if ("https".equals(protocol)) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hostnameVerifier.verify("tms-server.example", session);
                    }
                });
            }
            return connection;
        }
    }
}
