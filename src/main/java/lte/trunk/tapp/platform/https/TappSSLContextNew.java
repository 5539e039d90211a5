/*
 * Builds an SSLContext whose trust comes only from a BKS trust store packaged as the raw resource
 * ep820trust. Each constructor loads that store and feeds it to an X509 TrustManagerFactory. It
 * then initialises the context with that factory's trust managers, no key managers and the default
 * random source. Any failure is logged and swallowed, so the getters return whatever was set
 * before the failing step, which may be null.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import lte.trunk.tapp.platform.ResourceUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Tapp https的基本操作
 *
 */
public class TappSSLContextNew {
    private SSLContext sslContext = null;
    private String TAG = "TappSSLContext";
    private Context mContext = null;
    private String mTrustPassword = "";
    private KeyStore trustStore = null;

    /**
     * Only the one-argument constructor fills this; after the two-argument constructor it stays
     * null.
     */
    private TrustManager[] mTrustManagers;

    /**
     * 构造函数.
     *
     * @param context
     */
    public TappSSLContextNew(Context context) {
        // With a null context every field stays null, so all getters return null.
        if (context == null) {
            return;
        }
        mContext = context;
        InputStream ins = null;

        try {
            // openRawResource throws a runtime exception for a missing id, which ends in the
            // generic Exception branch below.
            ins = mContext.getResources().openRawResource(ResourceUtil.getRawId(mContext, "ep820trust"));

            trustStore = KeyStore.getInstance("BKS");
            // If loading fails here, trustStore is already non-null but not loaded, and
            // getKeyStore still returns it.
            trustStore.load(ins, mTrustPassword.toCharArray());
            sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManager = TrustManagerFactory.getInstance("X509");
            trustManager.init(trustStore);

            mTrustManagers = trustManager.getTrustManagers();
            sslContext.init(null, mTrustManagers, null);

        } catch (IOException e) {
            MyLog.e(TAG, "TappSSLContext occur IOException", e);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "TappSSLContext occur NoSuchAlgorithmException", e);
        } catch (CertificateException e) {
            MyLog.e(TAG, "TappSSLContext occur CertificateException", e);
        } catch (KeyStoreException e) {
            MyLog.e(TAG, "TappSSLContext occur KeyStoreException", e);
        } catch (KeyManagementException e) {
            MyLog.e(TAG, "TappSSLContext occur KeyManagementException", e);
        } catch (Exception e) {
            MyLog.e(TAG, "TappSSLContext occur Exception", e);
        } finally {
            // Closed in finally so the stream is released whether loading succeeded or failed.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "ins.close()", e);
                }
            }
        }
    }
    /**
     * 构造函数.
     *
     * @param context
     * @param tlsversion
     */
    public TappSSLContextNew(Context context,String tlsversion) {
        if (context == null) {
            return;
        }
        mContext = context;
        InputStream ins = null;

        try {
            ins = mContext.getResources().openRawResource(ResourceUtil.getRawId(mContext, "ep820trust"));

            trustStore = KeyStore.getInstance("BKS");
            trustStore.load(ins, mTrustPassword.toCharArray());
            // tlsversion is passed straight through, for example TLSv1.2. An unknown name throws
            // NoSuchAlgorithmException, which is logged and leaves sslContext null while
            // trustStore stays loaded.
            sslContext = SSLContext.getInstance(tlsversion);

            TrustManagerFactory trustManager = TrustManagerFactory.getInstance("X509");
            trustManager.init(trustStore);


            sslContext.init(null, trustManager.getTrustManagers(), null);

        } catch (IOException e) {
            MyLog.e(TAG, "TappSSLContext occur IOException", e);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "TappSSLContext occur NoSuchAlgorithmException", e);
        } catch (CertificateException e) {
            MyLog.e(TAG, "TappSSLContext occur CertificateException", e);
        } catch (KeyStoreException e) {
            MyLog.e(TAG, "TappSSLContext occur KeyStoreException", e);
        } catch (KeyManagementException e) {
            MyLog.e(TAG, "TappSSLContext occur KeyManagementException", e);
        } catch (Exception e) {
            MyLog.e(TAG, "TappSSLContext occur Exception", e);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "ins.close()", e);
                }
            }
        }
    }


    /**
     * 获取SSLContext.
     *
     * @return SSLContext
     */
    public SSLContext getSSLContext() {
        // Null when construction failed at or before SSLContext.getInstance. If only init failed,
        // the context is returned uninitialised, and asking it for a socket factory throws
        // IllegalStateException.
        if (sslContext != null) {
            return sslContext;
        }
        return null;
    }

    public KeyStore getKeyStore() {
        if (trustStore != null) {
            return trustStore;
        }
        return null;
    }

    public final TrustManager[] getTrustManagers() {
        return mTrustManagers;
    }
}
