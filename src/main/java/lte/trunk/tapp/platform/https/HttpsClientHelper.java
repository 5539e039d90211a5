/*
 * Supplies one lazily built, process-wide OkHttpClient for HTTPS calls, plus small helpers around
 * OkHttp requests and responses. getHttpClient builds the client once through getOkHttpClient,
 * which takes its socket factory and trust manager from HttpsUtils, and later callers reuse that
 * instance. setRequestInfoWithDigest turns an earlier response's challenge into an Authorization
 * header, and getResponseHeads flattens response headers into a map.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpsClientHelper {
    /**
     * Shared by every caller once built; only getHttpClient assigns it.
     */
    private static OkHttpClient mOkHttpClient = null;
    private static final String mHostName = "tapp-server.example";
    private HttpsClientHelper() {

    }

    /**
     * The context from the first call builds the client; contexts passed on later calls are
     * ignored because the cached instance is returned.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (mOkHttpClient == null) {
            synchronized (HttpsClientHelper.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = getOkHttpClient(context);
                }
            }
        }
        return mOkHttpClient;
    }

    public static void setRequestInfoWithDigest(Request.Builder httpRequest, Response mrsp, String mUrl, boolean isGet) {

        Digest digest = new Digest();

        String uri = mUrl;

        // The header value is computed by Digest from the earlier response mrsp, the URL and
        // whether the request is a GET.
        String authHeader = digest.getDigestHeader(mrsp, uri, isGet);

        // addHeader appends rather than replaces, so calling this twice on one builder leaves two
        // Authorization headers.
        httpRequest.addHeader("Authorization", authHeader);

    }

    /**
     * A null response gives an empty map. A header name that appears more than once keeps only its
     * last value, because put overwrites.
     */
    public static HashMap<String, String> getResponseHeads(Response response) {
        HashMap<String, String> maps = new HashMap<String, String>();
        if (response == null) {
            return maps;
        }
        Headers heads = response.headers();
        if (heads != null) {
            for (int i = 0; i < heads.size(); i++) {
                maps.put(heads.name(i), heads.value(i));
            }
        }

        return maps;
    }

    private static OkHttpClient getOkHttpClient(Context context) {

        SSLSocketFactory sslSocketFactory = HttpsUtils.initSSLSocketFactory(context);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        // Redirects are not followed, so a 3xx response reaches the caller as it is.
        okHttpBuilder.followRedirects(false);
        okHttpBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The certificate is checked against the fixed server host name, not the requested one
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(mHostName, session);
            }
        }).sslSocketFactory(sslSocketFactory, HttpsUtils.initTrustManager());

        OkHttpClient okHttpClient = okHttpBuilder.build();

        return okHttpClient;

    }

}
