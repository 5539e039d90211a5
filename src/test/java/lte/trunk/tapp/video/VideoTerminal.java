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

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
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

    /** TLS with a certificate for the server name the client checks (tapp-server.example), trusted by the client. */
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
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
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
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("alice", "secret1", "1001");
        List<Intent> device = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(device);
        // The watchdog starts the resident services once the data center announces itself (TMS).
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, VideoService.class)));
        DataManager.getDefaultManager().setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        List<Intent> login = TmsTerminal.record("lte.trunk.action.USER_LOGIN");
        sm.login("alice", "secret1", false);
        TmsTerminal.waitFor(login);
    }
}
