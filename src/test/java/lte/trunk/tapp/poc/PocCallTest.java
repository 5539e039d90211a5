/*
 * Robolectric tests of push-to-talk calls through PocManager. startPoc boots the host and, when
 * given a SipServer, first writes the SIP settings, starts SipService, broadcasts data-center
 * availability and waits for the user agent to restart. With or without a server it then starts
 * PocService and checks that the service name is registered before returning a manager. await
 * polls the session's existence and token state. Without a server only group selection and press
 * rules are tested; with one, a full select, press, release and hang-up is checked against the
 * server's floor holder and received messages.
 */
package lte.trunk.tapp.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.platform.sip.SipService;
import lte.trunk.tapp.poc.service.PocService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.poc.PocConstants;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sip.server.SipServer;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.TerminalSetting;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PocCallTest
{
    /** A public terminal keeps its server addresses in its own data center. */
    @BeforeClass
    public static void publicTerminal()
    {
        // Runs once before both tests, so the terminal setting holds for each.
        TerminalSetting.use("Altania", "AT100");
    }

    private static PocManager startPoc(SipServer server) throws Exception
    {
        Application app = Host.boot();
        // A null server skips all SIP setup, so pressNeedsASelectedGroup runs with PocService
        // alone.
        if (server != null)
        {
            DataManager dc = DataManager.getDefaultManager();
            dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
            // server.start() runs here and returns the port, so the server is already listening
            // before SipService is started.
            dc.setString(DataManager.getUriFor("runtime", "VIDEO_SERVER_ADDRESS"), "127.0.0.1:" + server.start());
            // The user agent takes 127.0.0.1 for "no network"; 127.0.0.2 is this machine too.
            dc.setString(DataManager.getUriFor("runtime", "KEY_LOCAL_IP"), "127.0.0.2");
            dc.setString(DataManager.getUriFor("storedata", "KEY_TUN"), "1001");
            // A local SIP port of 0 lets the agent take any free port.
            dc.setInt(DataManager.getUriFor("cm_tapp_config", "T1208"), 0);
            app.startService(ServiceManager.createServiceIntent(new ComponentName(app, SipService.class)));
            Host.idle();
            app.sendBroadcast(new Intent("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"), "lte.trunk.permission.DATACENTER_MANAGER");
            // the user agent restarts on the data center's changes; the call comes after that
            Thread.sleep(1000);
            Host.idle();
        }
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, PocService.class)));
        Host.idle();
        // Fails early if PocService did not register itself, before any call is made through the
        // manager.
        assertTrue(Host.registeredNames().contains(PocManager.SVC_NAME));
        return new PocManager(app);
    }

    /**
     * Polls at most 80 times at 100 ms, about 8 s, and idles the host each round; it returns
     * quietly on timeout, so the caller's assertions report the failure.
     */
    private static void await(PocManager poc, int sessionExist, int tokenState) throws Exception
    {
        for (int i = 0; i < 80; i++)
        {
            if (poc.getPocSession().sessionExist == sessionExist && poc.getPocSession().tokenState == tokenState)
            {
                return;
            }
            Thread.sleep(100);
            Host.idle();
        }
    }

    @Test
    public void pressNeedsASelectedGroup() throws Exception
    {
        PocManager poc = startPoc(null);

        // Pressing with no group selected fails with POC_SELECT_GROUP_FAIL and opens no session.
        assertEquals(PocConstants.POC_SELECT_GROUP_FAIL, poc.pocPress());
        assertEquals(0, poc.getPocSession().sessionExist);

        assertEquals(PocConstants.POC_SUCCESS, poc.pocSelectGroup(true, "9001"));
        assertEquals("9001", poc.getPocConfigSelectGroup());
        // Selecting the group that is already selected is refused with its own code.
        assertEquals(PocConstants.POC_SELECT_SAME_GROUP_FAIL, poc.pocSelectGroup(true, "9001"));
    }

    /** Select, press (INVITE, floor granted by the server's floor control), release, hang up. */
    @Test
    public void groupCallGetsAndGivesBackTheFloor() throws Exception
    {
        SipServer server = new SipServer("127.0.0.1", "5.1.0");
        server.addUser("1001", "");
        PocManager poc = startPoc(server);

        assertEquals(PocConstants.POC_SUCCESS, poc.pocSelectGroup(true, "9001"));
        assertEquals(PocConstants.POC_SUCCESS, poc.pocPress());
        await(poc, PocConstants.YES, PocConstants.TOKEN_GRANTED);
        // The received log is printed on failure; the INVITE must be addressed to group 9001.
        assertTrue(server.getReceived().toString(), server.getReceived().toString().contains("INVITE sip:9001"));
        assertEquals(PocConstants.TOKEN_GRANTED, poc.getPocSession().tokenState);
        // The server's floor control gives the floor to user 1001 for group 9001.
        assertEquals("1001", server.getFloorHolder("9001"));

        assertEquals(PocConstants.POC_SUCCESS, poc.pocRelease());
        await(poc, PocConstants.YES, PocConstants.TOKEN_IDLE);
        assertEquals(PocConstants.TOKEN_IDLE, poc.getPocSession().tokenState);
        // After release the server's floor holder for the group is null.
        assertEquals(null, server.getFloorHolder("9001"));

        poc.hangup();
        await(poc, PocConstants.NO, PocConstants.TOKEN_IDLE);
        assertEquals(PocConstants.NO, poc.getPocSession().sessionExist);
        // The session can already show as gone before the BYE reaches the server, so the test
        // waits 300 ms before checking the log.
        Thread.sleep(300);
        assertTrue(server.getReceived().toString().contains("BYE "));
    }
}
