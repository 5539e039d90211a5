/*
 * Loads a BKS trust store from a raw resource and builds an SSLContext whose trust managers come
 * from that store, so peers are checked against its certificates. Both constructors do the same
 * work. The second takes the protocol name instead of "TLS" and does not keep the trust managers.
 * Failures are logged and swallowed: fields assigned before the failing step keep their values,
 * later ones stay null, and a null context skips all work.
 */
package lte.trunk.tapp.sdk.common;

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

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.common.utils.ResourceUtil;

public class TappSSLContext
{
	private SSLContext sslContext = null;
	private String TAG = "TappSSLContext";
	private Context mContext;
    private String mTrustPassword = "";
	private TrustManager[] mTrustManagers;
	private KeyStore trustStore = null;
	
    /**
     * Order matters here. The keystore must be loaded before the factory is initialized from it,
     * and the factory before SSLContext.init receives its managers. Passing null for key managers
     * and for the random source lets the installed providers pick defaults.
     */
    public TappSSLContext(Context context){
		if (context == null) return;
	    mContext = context;
	    InputStream trustStream = null;
	 
	    try {
	    	    // The raw id is looked up through RuntimeEnv.appContext, while the stream is
	    	    // opened from the passed context's resources.
	    	    trustStream = mContext.getResources().openRawResource(ResourceUtil.getRawId(RuntimeEnv.appContext, "ep820trust"));
		    trustStore = KeyStore.getInstance("BKS");
		    trustStore.load(trustStream, mTrustPassword.toCharArray());
		    sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(trustStore);
			mTrustManagers = tmf.getTrustManagers();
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
        }  catch (Exception e) {
            MyLog.e(TAG, "TappSSLContext occur Exception", e);
        } finally {
        	// The stream is closed on success and failure alike; a failure to close is only
        	// logged.
        	if(trustStream != null) {
        		try {
        			trustStream.close();
        		} catch (IOException e) {
        			MyLog.e(TAG, "ins.close()", e);
        		}
        	}
        }
	}
    
    /**
     * Runs the same steps with the given protocol, for example "TLSv1.2". An unknown name throws
     * NoSuchAlgorithmException, which is logged and leaves sslContext null. The trust managers go
     * straight to init without being stored, so getTrustManagers returns null for objects built by
     * this constructor.
     */
    public TappSSLContext(Context context, String tlsversion){
		if (context == null) return;
	    mContext = context;
	    InputStream trustStream = null;
	    
	    try {
	    	    trustStream = mContext.getResources().openRawResource(ResourceUtil.getRawId(RuntimeEnv.appContext, "ep820trust"));
		    trustStore = KeyStore.getInstance("BKS");
		    trustStore.load(trustStream, mTrustPassword.toCharArray());
		    sslContext = SSLContext.getInstance(tlsversion);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(trustStore);
			sslContext.init(null, tmf.getTrustManagers(), null);
			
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
        }  catch (Exception e) {
            MyLog.e(TAG, "TappSSLContext occur Exception", e);
        } finally {
        	if(trustStream != null) {
        		try {
        			trustStream.close();
        		} catch (IOException e) {
        			MyLog.e(TAG, "ins.close()", e);
        		}
        	}
        }
	}

    /**
     * Returns the field as it is. A non-null result may still be uninitialized if init threw after
     * getInstance succeeded.
     */
    public SSLContext getSSLContext() {
		if(sslContext != null){
		   return sslContext;
		}else{
		   return null;
		}
	}
	/**
	 * Returns the field as it is. A non-null keystore may be unloaded if load threw after
	 * getInstance succeeded.
	 */
	public KeyStore getKeyStore() {
		if(trustStore != null){
		   return trustStore;
		}else{
		   return null;
		}
	}

	public final TrustManager[] getTrustManagers() {
		return mTrustManagers;
	}

}
