/*
 * Runs the camera directory path against a CameraServer holding two cameras, 90001 and 90002. A
 * search for "Car" must return only 90002, and the server's first request must be the login.
 * 90001's name must stay unknown until updateCameraList fetches the whole list.
 */
package lte.trunk.tapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.video.CameraInfo;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.video.server.CameraServer;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.server.AasServer;

/**
 * Job 7: once a user has logged in, CameraListManager logs in to the camera directory server, a
 * search returns a camera of the server, and the camera list is stored in cameras.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, PeekService.class})
public class CameraDirectoryTest
{
    // Runs once when the class loads, ahead of every test method.
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    private final CameraServer cameras = new CameraServer();

    // Runs after each test whether it passed or failed, so both servers' ports and resources are
    // released.
    @After
    public void stopServers() throws Exception
    {
        aas.stop();
        cameras.stop();
    }

    @Test
    public void camerasAreListedIntoTheDatabaseAndFoundBySearch() throws Exception
    {
        cameras.addCamera("90001", "Gate North");
        cameras.addCamera("90002", "Car Park");
        // serverTls must come before trustServerTls, which reads the key store path that serverTls
        // records. Trusting waits until after login, as trustServerTls requires.
        int port = cameras.start(VideoTerminal.serverTls());
        VideoTerminal.loginWithVideoService(aas);
        VideoTerminal.trustServerTls();
        DataManager.getDefaultManager().setString(DataManager.getUriFor("runtime", "CAMERA_LIST_SERVER"), "127.0.0.1:" + port);

        // the first request logs in to the server, which then answers the session
        final VideoEngine engine = VideoEngine.getInstance();
        engine.searchCamerasList("Car", 0, 10);
        // Work happens off the test thread, so the result list is polled until it is non-empty.
        TmsTerminal.waitUntil(() -> !engine.getsearchedCamerasList().getCameraInfoList().isEmpty());
        List<?> found = engine.getsearchedCamerasList().getCameraInfoList();
        assertEquals(1, found.size());
        assertEquals("90002", ((CameraInfo) found.get(0)).getCameraDn());
        assertEquals("/cameralist/1.0/login", cameras.getRequests().get(0));

        // The search alone has not put 90001 into the name lookup.
        assertNull(engine.queryCameraName("90001"));
        engine.updateCameraList();
        TmsTerminal.waitUntil(() -> engine.queryCameraName("90001") != null);
        // The server's request list is the failure message, to show which calls were made.
        assertEquals(cameras.getRequests().toString(), "Gate North", engine.queryCameraName("90001"));
    }
}
