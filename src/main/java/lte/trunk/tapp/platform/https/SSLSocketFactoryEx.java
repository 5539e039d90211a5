/*
 * Wraps an SSLContext's socket factory so that connected sockets are limited to TLSv1.1 and
 * TLSv1.2 and to a fixed list of CBC cipher suites. The constructor picks that list by Android SDK
 * level, and getInstance builds a new factory on every call. Each createSocket overload delegates
 * to the context's own factory. All but the no-argument one then set protocols and suites on the
 * result. The overloads that take an InetAddress target or local address also run a reflective
 * hostname check first.
 */
package lte.trunk.tapp.platform.https;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lte.trunk.tapp.sdk.log.MyLog;

public class SSLSocketFactoryEx extends SSLSocketFactory {
    /**
     * Replaced by each getInstance call that succeeds, and kept from before when construction
     * throws.
     */
    private static SSLSocketFactoryEx instance = null;
    private SSLContext sslContext = null;
    /**
     * Returned by both cipher suite getters and enabled on every connected socket this factory
     * returns.
     */
    private String[] mCiperSuites = null;
    private String[] mTlsProtolcs = {"TLSv1.1","TLSv1.2"};

    /**
     * 初始化SSLSocketFactory
     *
     * @param nSSLContext
     * @param truststore
     */
    public SSLSocketFactoryEx(SSLContext nSSLContext, KeyStore truststore) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        this.sslContext = nSSLContext;

        // On SDK 26 and above the two DHE_RSA suites are left out, giving seven names instead of
        // the nine used below.
        if(Build.VERSION.SDK_INT >= 26){
            mCiperSuites = new String[]{"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"};
        }else{
            mCiperSuites = new String[]{"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                    "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"};
        }
    }

    /**
     * A new factory is created on each call and is not reused. If the constructor throws, the
     * error is logged, and the previously stored instance, or null on the first call, is returned.
     */
    public static SSLSocketFactoryEx getInstance(SSLContext nSSLContext, KeyStore truststore) {
        try {
            instance = new SSLSocketFactoryEx(nSSLContext, truststore);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e("HTTP", " ", e);
        } catch (KeyStoreException e) {
            MyLog.e("HTTP", " ", e);
        } catch (KeyManagementException e) {
            MyLog.e("HTTP", " ", e);
        } catch (UnrecoverableKeyException e) {
            MyLog.e("HTTP", " ", e);
        }
        return instance;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mCiperSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {

        return mCiperSuites;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        // The context's factory does the TLS work. Protocols and suites are enabled before the
        // socket is returned so that they take effect before the handshake starts.
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        ss.setEnabledProtocols(mTlsProtolcs);
        ss.setEnabledCipherSuites(mCiperSuites);

        return ss;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns the unconnected socket from the context's factory as it is; protocols and suites
        // are not set here.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket( host, port);
        ss.setEnabledProtocols(mTlsProtolcs);
        ss.setEnabledCipherSuites(mCiperSuites);
        return ss;
    }



    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
        verifyHostname(ss,localHost);
        ss.setEnabledProtocols(mTlsProtolcs);
        ss.setEnabledCipherSuites(mCiperSuites);
        return ss;
    }

    @Override
    public Socket createSocket( InetAddress host, int port) throws IOException {
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
        // The check uses the target address's host name and runs before protocols and suites are
        // set.
        verifyHostname(ss,host);
        ss.setEnabledProtocols(mTlsProtolcs);
        ss.setEnabledCipherSuites(mCiperSuites);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket( address, port, localAddress, localPort);
        verifyHostname(ss,address);
        ss.setEnabledProtocols(mTlsProtolcs);
        ss.setEnabledCipherSuites(mCiperSuites);
        return ss;
    }

    /**
     * Looks up android.net.SSLCertificateSocketFactory.verifyHostname by reflection and calls it
     * statically with the socket and arg0's host name; a null address skips the call. getHostName
     * may need a reverse lookup when the address was built from a bare IP. Every reflective error,
     * including one thrown by the invoked check and wrapped in InvocationTargetException, is
     * printed and not rethrown, so the caller still gets the socket.
     */
    private void verifyHostname(Socket socket, InetAddress arg0) {
        try {
            Class clazz = Class.forName("android.net.SSLCertificateSocketFactory");
            Method method = clazz.getMethod("verifyHostname", Socket.class, String.class);
            if (arg0 != null) {
                method.invoke(null, socket, arg0.getHostName());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
