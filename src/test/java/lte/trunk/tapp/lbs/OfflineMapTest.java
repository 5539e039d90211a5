/*
 * Serves one 200 KB map from a local TLS server, boots the host with the location service and a
 * logged-in user pointed at that server, then lists, downloads, pauses and resumes the map through
 * LbsManager. Progress is read back from the download row in lbs.db by polling, since the service
 * works asynchronously. The last checks compare the saved file with the served bytes and require
 * the resume request to ask for a byte range.
 */
package lte.trunk.tapp.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import lte.trunk.tapp.lbs.database.DownlogTableProcessor;
import lte.trunk.tapp.lbs.map.DownLogInfo;
import lte.trunk.tapp.lbs.server.MapServer;
import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.LbsManager;
import lte.trunk.tapp.sdk.lbs.LbsStringUtil;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

/** Job 6: the offline map list, and a map download paused and resumed, its state in lbs.db. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class OfflineMapTest
{
    /**
     * Stopped by stopServer after each test, passed or failed.
     */
    private final MapServer server = new MapServer();

    /** A certificate for the server name the client checks (tapp-server.example), trusted by the client. */
    private static SSLContext serverTls() throws Exception
    {
        // Only the unique name is wanted: the empty file is deleted so keytool creates the
        // keystore at that path.
        File keyStore = File.createTempFile("server", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=tapp-server.example", "-ext", "SAN=dns:tapp-server.example",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "secret")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        // The self-signed keystore doubles as the JVM-wide trust store, which is how the client
        // accepts the certificate; the default trust managers read these properties when first
        // built, so they must be set before the client's first TLS connection.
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
        // Only key managers are given: the server presents a certificate and checks none from the
        // client.
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * Polls up to 100 times, 100 ms apart, about 10 s in all, idling the host each round; on
     * timeout it returns quietly and the next assertions report the failure.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            Host.idle();
        }
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    @Test
    public void mapIsListedDownloadedPausedAndResumed() throws Exception
    {
        // Each byte depends on its offset, so a piece written at the wrong place after resuming
        // fails the final comparison; offset 9 holds 279, stored as 23.
        byte[] map = new byte[200 * 1024];
        for (int i = 0; i < map.length; i++)
        {
            map[i] = (byte) (i * 31);
        }
        server.addMap("0755", "Harbour", "3", "harbour.tpk", map);
        // Slows the transfer so the pause lands while bytes are still arriving.
        server.setPieceDelay(20);
        int port = server.start(serverTls());
        Application app = Host.boot();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, LbsService.class)));
        Host.idle();
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        dc.setString(DataManager.getUriFor("runtime", "MAP_SERVER"), "127.0.0.1:" + port);
        app.sendBroadcast(new Intent("lte.trunk.action.tapp.USER_LOGIN").putExtra("loginMode", 0),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        Host.idle();

        // lbs.db lies at a fixed path of the machine: no row of an earlier run stays
        DownlogTableProcessor.deleteDownlogByAreacode("0755", app);
        // the storage's free space, which Robolectric's StatFs knows only when told
        ShadowStatFs.registerStats(new File(LbsStringUtil.getAttachDownloadPathFile("f", "0")).getParentFile(),
                1000000, 1000000, 1000000);
        LbsManager lbs = new LbsManager(app);
        lbs.getMapList(true);
        waitUntil(() -> lbs.getMapList(false) != null && !lbs.getMapList(false).isEmpty());
        List<MapInfo> list = lbs.getMapList(false);
        assertEquals(1, list.size());
        assertEquals("0755", list.get(0).getAreacode());
        assertEquals(map.length, list.get(0).getFileSize());
        assertEquals(LbsManager.DOWNLOAD_STATUS_UNSTART, list.get(0).getStatus());

        lbs.downloadMap(list.get(0));
        // Waits for the row and at least one received byte, so the pause interrupts a transfer in
        // progress.
        waitUntil(() -> info(app) != null && info(app).getCurrentSize() > 0);
        lbs.pauseDownload("0755");
        Host.idle();
        assertEquals(LbsManager.DOWNLOAD_STATUS_PAUSEBYUSER, info(app).getDownstatus());

        lbs.resumeDownload("0755");
        waitUntil(() -> info(app).getDownstatus() == LbsManager.DOWNLOAD_STATUS_COMPLETE);
        DownLogInfo done = info(app);
        assertEquals(LbsManager.DOWNLOAD_STATUS_COMPLETE, done.getDownstatus());
        assertArrayEquals(map, Files.readAllBytes(new File(done.getFullFilename()).toPath()));
        List<String> requests = server.getRequests();
        // A start offset of 1 or more is required, so a resume that began again from byte 0, or
        // sent no Range header, fails.
        assertTrue(requests.toString(), requests.get(requests.size() - 1).matches(".*Range: bytes=[1-9][0-9]*-.*"));
    }

    /**
     * Reads lbs.db afresh on each call so polls see the service's latest writes; null until the
     * download creates its row.
     */
    private static DownLogInfo info(Application app)
    {
        return DownlogTableProcessor.getDownloadMapInfoByAreacode("0755", app);
    }
}
