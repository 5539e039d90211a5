package lte.trunk.tapp.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.RuntimeEnvironment;

import lte.trunk.tapp.platform.sip.SipService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sip.server.SipServer;
import lte.trunk.tapp.video.service.VideoService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

/**
 * The terminal the video tests run on: a public terminal (TmsTerminal.publicTerminal() in the test
 * class's static initializer) whose user has logged in, and the servers' TLS.
 */
final class VideoTerminal
{
    private VideoTerminal()
    {
    }

    private static File sKeyStore;

    /**
     * The client trusts the certificate of serverTls() from now on. Called once the user has
     * logged in: the terminal management's own server is trusted through the system trust store.
     */
    static void trustServerTls()
    {
        System.setProperty("javax.net.ssl.trustStore", sKeyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** TLS with a certificate for the server name the client checks (tapp-server.example). */
    static SSLContext serverTls() throws Exception
    {
        File keyStore = File.createTempFile("server", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=tapp-server.example", "-ext", "SAN=dns:tapp-server.example",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "secret")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        sKeyStore = keyStore;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** A public terminal with user alice (1001) logged in and VideoService running. */
    static void loginWithVideoService(AasServer aas) throws Exception
    {
        loginWithVideoService(aas, null);
    }

    /** The same, with the SIP settings pointing at the SIP server stand-in (null: none). */
    static void loginWithVideoService(AasServer aas, SipServer sip) throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("alice", "secret1", "1001");
        List<Intent> device = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        List<Intent> loginScreen = TmsTerminal.record("lte.trunk.action.LOGIN_ACTIVITY_UPDATE");
        SMManager sm = TmsTerminal.boot(aas);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(device);
        // no user has logged in on this terminal yet: the login screen is asked for
        TmsTerminal.waitFor(loginScreen);
        // The watchdog starts the resident services once the data center announces itself (TMS).
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, VideoService.class)));
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        if (sip != null)
        {
            sip.addUser("1001", "");
            dc.setString(DataManager.getUriFor("runtime", "VIDEO_SERVER_ADDRESS"), "127.0.0.1:" + sip.start());
            // The user agent takes 127.0.0.1 for "no network"; 127.0.0.2 is this machine too.
            dc.setString(DataManager.getUriFor("runtime", "KEY_LOCAL_IP"), "127.0.0.2");
            dc.setString(DataManager.getUriFor("storedata", "KEY_TUN"), "1001");
            // Local SIP port 0: any free port.
            dc.setInt(DataManager.getUriFor("cm_tapp_config", "T1208"), 0);
            app.startService(ServiceManager.createServiceIntent(new ComponentName(app, SipService.class)));
        }
        List<Intent> login = TmsTerminal.record("lte.trunk.action.USER_LOGIN");
        sm.login("alice", "secret1", false);
        TmsTerminal.waitFor(login);
    }
}
