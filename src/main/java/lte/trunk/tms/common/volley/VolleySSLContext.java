/*
 * Builds a TLS SSLContext whose trust managers come from a keystore stored as a raw Android
 * resource, so sockets made from it check servers against the certificates in that keystore. The
 * constructor does all the loading once, and the two getters only return what it left behind.
 * Every failure is logged and swallowed, so a caller must null-check both results.
 */
package lte.trunk.tms.common.volley;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.CR;

/**
 * Create ssl context
 *
 */
public class VolleySSLContext
{
    private SSLContext sslContext = null;

    private String TAG = "VolleySSLContext";

    private static final String mTrustStoreFileName = "ep820trust";

    private static final String mTrustPassword = "";

    private KeyStore trustStore = null;

    private static final String ENCODE_UTF8 = "UTF-8";

    private Context mContext;

    /**
     * A null context returns at once and leaves both the SSL context and the keystore null.
     */
    public VolleySSLContext(Context mhttpcontext)
    {
        if (mhttpcontext == null)
        {
            return;
        }
        mContext = mhttpcontext;

        InputStream ins = null;
        MyLog.i(TAG, "VolleySSLContext");
        try
        {
            int truststoreId = CR.getRawId(mContext, mTrustStoreFileName);
            ins = mContext.getResources().openRawResource(truststoreId); // 证书文件
            // The keystore uses the platform default type, so the raw file must be stored in that
            // format for load to succeed.
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(ins, mTrustPassword.toCharArray()); // 读取证书文件，中间的password和生成证书时的password
                                                            // 保持一致
            sslContext = SSLContext.getInstance("TLS");
            // The default algorithm name is only logged; the factory below is requested by the
            // fixed name "X509".
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            MyLog.i(TAG, "getDefaultAlgorithm: " + defaultAlgorithm);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(trustStore);
            // Null key managers mean no client certificate is offered, and a null random source
            // lets the provider choose its own.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            MyLog.i(TAG, "sslContext.init");
        }
        catch (IOException ex)
        {
            Log.e(TAG, "VolleySSLContext occur IOException", ex);
            // /CHECKSTYLE:OFF
        }
        catch (NoSuchAlgorithmException ex)
        {
            Log.e(TAG, "VolleySSLContext occur NoSuchAlgorithmException", ex);
        }
        catch (CertificateException ex)
        {
            Log.e(TAG, "VolleySSLContext occur CertificateException", ex);
        }
        catch (KeyStoreException ex)
        {
            Log.e(TAG, "VolleySSLContext occur KeyStoreException", ex);
        }
        catch (KeyManagementException ex)
        {
            Log.e(TAG, "VolleySSLContext occur KeyManagementException", ex);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "VolleySSLContext occur Exception", ex);
            // /CHECKSTYLE:ON
        }
        finally
        {
            // Runs after success and after every caught failure, so the resource stream is closed
            // either way.
            if (ins != null)
            {
                try
                {
                    ins.close();
                }
                catch (IOException ex)
                {
                    Log.e(TAG, "ins.close()", ex);
                }
            }
        }
    }

    /**
     * Both branches return the field, so the result is null whenever the constructor returned
     * early or failed before getInstance ran.
     */
    public SSLContext getSSLContext()
    {
        if (sslContext != null)
        {
            return sslContext;
        }
        return null;
    }

    /**
     * The keystore is assigned before it is loaded, so a non-null result does not show that
     * loading or context setup finished.
     */
    public KeyStore getKeyStore()
    {
        if (trustStore != null)
        {
            return trustStore;
        }
        return null;
    }

}
