/*
 * Runs one video upload end to end against local AAS and media record servers. The MRS is started
 * with the server TLS material, the terminal logs in with the video service and trusts that TLS,
 * and the MRS_SERVER runtime setting is pointed at the loopback port before the engine is asked to
 * upload. The test then polls the engine's records with status 0 until one appears, and checks
 * that record's task id and the bytes the server received.
 */
package lte.trunk.tapp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.video.server.MrsServer;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.server.AasServer;

/**
 * Job 8: VideoUploadManager asks the media record server for a file request, posts the file to it
 * and records the finished upload in uploadrecord.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, PeekService.class})
public class VideoUploadTest
{
    static
    {
        // Runs once, when the class is loaded and before any test method, so every test starts
        // from the public-terminal setup.
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    private final MrsServer mrs = new MrsServer();

    @After
    public void stopServers()
    {
        // Runs after each test even when it fails, so neither server keeps its port or threads
        // into the next test.
        aas.stop();
        mrs.stop();
    }

    @Test
    public void fileIsPostedAndItsUploadRecorded() throws Exception
    {
        // The port is only known once the server is up, so the MRS_SERVER setting is written from
        // it just below, before the upload starts.
        int port = mrs.start(VideoTerminal.serverTls());
        VideoTerminal.loginWithVideoService(aas);
        VideoTerminal.trustServerTls();
        DataManager.getDefaultManager().setString(DataManager.getUriFor("runtime", "MRS_SERVER"), "127.0.0.1:" + port);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        byte[] content = "not really a video".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), content);

        final VideoEngine engine = VideoEngine.getInstance();
        // The returned task id is what the finished record must carry; completion is awaited by
        // polling below rather than assumed on return.
        String taskId = engine.uploadVideoFile(video.getPath(), new byte[] {1, 2});
        assertNotNull(taskId);
        // The query is made twice per check because it may give null before any record exists; the
        // wait ends once the status-0 list is non-empty.
        TmsTerminal.waitUntil(() -> engine.queryUploadRecordByStatus(0) != null && !engine.queryUploadRecordByStatus(0).isEmpty());
        List<Bundle> done = engine.queryUploadRecordByStatus(0);
        assertEquals(1, done.size());
        assertEquals(taskId, done.get(0).getString("taskid"));
        // The server's file is looked up by the name "clip.mp4", so the upload must keep the local
        // file's name; the bytes are compared one for one.
        assertArrayEquals(content, mrs.getFile("clip.mp4"));
    }
}
