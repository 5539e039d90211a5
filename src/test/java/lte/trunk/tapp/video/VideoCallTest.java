/*
 * Places one video call from user 1001 to 2002 against a SipServer. It checks registration, the
 * accepted callback for the returned session id, the INVITE and then the BYE seen by the server,
 * and a call-log row for 2002. The AAS and SIP servers belong to each test instance and are
 * stopped in @After. Waits use TmsTerminal.waitUntil because the call runs on other threads.
 */
package lte.trunk.tapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.dc.contacts.CallLogItem;
import lte.trunk.tapp.sdk.video.CallInfoUi;
import lte.trunk.tapp.sdk.video.IVideoCallbackImp;
import lte.trunk.tapp.sdk.video.VideoManager;
import lte.trunk.tapp.sip.server.SipServer;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.server.AasServer;

/**
 * Job 5: VideoManager places a video call through "videosvc": the INVITE goes to the SIP server,
 * the answer is accepted, hanging up sends BYE and writes a call-log row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, PeekService.class})
public class VideoCallTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    private final SipServer sip = new SipServer("127.0.0.1", "5.1.0");

    @After
    public void stopServers()
    {
        aas.stop();
        sip.stop();
    }

    @Test
    public void callIsAnsweredAndHangUpWritesTheCallLog() throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        VideoTerminal.loginWithVideoService(aas, sip);
        // Dialing waits until 1001 has registered with the server.
        TmsTerminal.waitUntil(() -> sip.isRegistered("1001"));

        // A copy-on-write list lets the callback thread add events while the test thread reads
        // them in waitUntil.
        final List<String> events = new CopyOnWriteArrayList<String>();
        VideoManager video = new VideoManager(RuntimeEnvironment.getApplication(), new IVideoCallbackImp()
        {
            @Override
            public void onCallAccepted(CallInfoUi callInfo)
            {
                events.add("accepted " + callInfo.sid);
            }
        });
        Host.idle();
        final int sid = video.videoCall(new CallInfoUi("2002", 1, 0, "CIF", 0, 0, 0));
        // The session id returned for the call has to lie in 1 to 10.
        assertTrue(sid >= 1 && sid <= 10);
        // The event text carries the session id, so an acceptance for any other session would not
        // match.
        TmsTerminal.waitUntil(() -> events.contains("accepted " + sid));
        assertTrue(events.contains("accepted " + sid));
        // The received SIP traffic is searched as one string, which must contain a request line
        // inviting 2002.
        assertTrue(sip.getReceived().toString(), sip.getReceived().toString().contains("INVITE sip:2002@"));

        // The test expects 1000 as hangup's result.
        assertEquals(1000, video.hangup(sid));
        TmsTerminal.waitUntil(() -> sip.getReceived().toString().contains("BYE "));
        assertTrue(sip.getReceived().toString().contains("BYE "));
        final CallLog callLog = VideoEngine.getInstance().getCallLogMgr();
        // The call-log row is written off the test thread, so the query is polled until it returns
        // a row before the first entry is read.
        TmsTerminal.waitUntil(() -> !callLog.queryHistoryCalls(104, 105, 106).isEmpty());
        List<CallLogItem> log = callLog.queryHistoryCalls(104, 105, 106);
        // Only the number of the first row is checked.
        assertEquals("2002", log.get(0).getNumber());
    }
}
