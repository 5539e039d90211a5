/*
 * Creates the TLS parts of the HTTPS client from the system trust store. initTrustManager finds
 * the store's X.509 trust manager, and initSSLSocketFactory builds a TLS socket factory around it.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.KeyManagementException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * TLS settings of the HTTPS client: the system's trusted certificates.
 */
public class HttpsUtils {
    private static final String TAG = "HTTP";

    public static X509TrustManager initTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            MyLog.e(TAG, "initTrustManager failed", e);
        }
        // Reached when the factory failed or offered no X509TrustManager; a factory failure is
        // logged first.
        throw new IllegalStateException("no X509TrustManager");
    }

    public static SSLSocketFactory initSSLSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and a null
            // SecureRandom takes the default. An IllegalStateException from initTrustManager is
            // not caught here.
            sslContext.init(null, new TrustManager[] { initTrustManager() }, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            MyLog.e(TAG, "initSSLSocketFactory failed", e);
            // On failure, the platform's default socket factory is returned instead.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
