/*
 * Robolectric tests of SIP registration, calls and subscriptions against a local SipServer.
 * startSip starts the server and boots the host. It then starts SipService and writes the server
 * address, local IP, user and local port into the data center. After sending the availability
 * broadcast it creates a SipManager with a feature tag and returns the engine's UserAgent taken by
 * reflection. Tests register through that agent, and await polls the server's received log. Call
 * and notify callbacks land in mEventList, which awaitEvent polls. A correct empty password
 * registers, and a wrong one ends in a 403 with nothing registered.
 */
package lte.trunk.tapp.platform.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.tapp.sip.server.SipServer;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class SipRegistrationTest
{
    /**
     * Set by startSip; the tests call and subscribe through it and ask it whether registration
     * succeeded.
     */
    private SipManager mSip;

    /**
     * Copy-on-write because callbacks arrive on threads other than the test's while the test reads
     * the list.
     */
    private final List<String> mEventList = new CopyOnWriteArrayList<String>();

    /**
     * Only the accepted and notify callbacks are recorded, each as a string with its call id; both
     * return true.
     */
    private final BaseSipProxy mEvents = new BaseSipProxy()
    {
        @Override
        public boolean onCallAccepted(SipInfo sipInfo)
        {
            mEventList.add("accepted " + sipInfo.callId);
            return true;
        }

        @Override
        public boolean onDlgNotify(SipInfo sipInfo)
        {
            mEventList.add("notify " + sipInfo.callId);
            return true;
        }
    };

    /**
     * Polls at most 50 times at 100 ms, about 5 s, and idles the host each round; it returns
     * quietly on timeout, so the caller's assertion reports the failure.
     */
    private void awaitEvent(String event) throws Exception
    {
        for (int i = 0; i < 50 && !mEventList.contains(event); i++)
        {
            Thread.sleep(100);
            Host.idle();
        }
    }

    private UserAgent startSip(SipServer server, String user) throws Exception
    {
        // start returns the server's port, which goes into the video server address below.
        int port = server.start();
        Application app = Host.boot();
        // The settings go in once the service is up, as TMS writes them after login.
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, SipService.class)));
        Host.idle();
        DataManager dc = DataManager.getDefaultManager();
        // The version written here matches the "5.1.0" the SipServer is constructed with.
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        dc.setString(DataManager.getUriFor("runtime", "VIDEO_SERVER_ADDRESS"), "127.0.0.1:" + port);
        // The user agent takes 127.0.0.1 for "no network"; 127.0.0.2 is this machine too.
        dc.setString(DataManager.getUriFor("runtime", "KEY_LOCAL_IP"), "127.0.0.2");
        // The user number given to startSip becomes the SIP user name that the server checks
        // against addUser.
        dc.setString(DataManager.getUriFor("storedata", "KEY_TUN"), user);
        // Local SIP port 0: any free port.
        dc.setInt(DataManager.getUriFor("cm_tapp_config", "T1208"), 0);
        // The data center announces itself once TMS (not in this build) has taken over its data.
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"), "lte.trunk.permission.DATACENTER_MANAGER");
        Host.idle();
        mSip = new SipManager(app, mEvents, "+g.altania.voip");
        mSip.registerServer("+g.altania.voip");
        Host.idle();
        // mUa is a private field of the engine singleton, so it is read by reflection.
        return ReflectionHelpers.getField(SipEngine.getInstance(), "mUa");
    }

    /**
     * Polls the server's received log for the given text for at most about 5 s. It then waits 200
     * ms more and idles the host so the agent can process the reply that follows.
     */
    private void await(SipServer server, String firstLine) throws Exception
    {
        for (int i = 0; i < 50 && !server.getReceived().toString().contains(firstLine); i++)
        {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        Host.idle();
    }

    /**
     * The REGISTER that RegisterManager sends once the user has logged in to TMS (not in this
     * build): the engine's user agent registers with its feature tags.
     */
    @Test
    public void registerAnswersTheDigestChallenge() throws Exception
    {
        SipServer server = new SipServer("127.0.0.1", "5.1.0");
        // An empty password on the server matches the agent, which is given none, so the digest
        // challenge can be answered.
        server.addUser("1001", "");
        UserAgent ua = startSip(server, "1001");
        // The same feature tag that SipManager was created with.
        ua.addTypes("+g.altania.voip");

        // register returns true once the request is sent, so the outcome is checked afterwards in
        // the server log and on both sides.
        assertTrue(ua.register(3600, false, null, 0L, 0));
        await(server, "SIP/2.0 200 OK");
        assertTrue(server.isRegistered("1001"));
        assertTrue(mSip.isRegisted());
    }

    @Test
    public void callIsAnsweredAndHungUpAndSubscriptionGetsItsNotify() throws Exception
    {
        SipServer server = new SipServer("127.0.0.1", "5.1.0");
        server.addUser("1001", "");
        UserAgent ua = startSip(server, "1001");
        ua.addTypes("+g.altania.voip");
        ua.register(3600, false, null, 0L, 0);
        await(server, "SIP/2.0 200 OK");

        SipInfo call = new SipInfo();
        call.remoteNum = "1002";
        // A call type of 1 with a local audio RTP port is what this test sends for a plain call.
        call.callType = 1;
        call.localAudioRtpPort = 40000;
        String callId = mSip.call(call);
        awaitEvent("accepted " + callId);
        assertTrue(mEventList.contains("accepted " + callId));
        // The caller's own hangup is not reported back to it; the server sees the BYE.
        mSip.hangupCall(callId, 0);
        await(server, "BYE ");
        assertTrue(server.getReceived().toString().contains("BYE "));

        // subscribe maps each number to its dialog id; the notify event is recorded under that
        // dialog id, not under the number.
        HashMap<String, String> subscriptions = mSip.subscribe(new ArrayList<String>(Arrays.asList("1002")));
        String dialog = subscriptions.get("1002");
        awaitEvent("notify " + dialog);
        // The message argument shows every recorded event if the notify is missing.
        assertTrue(mEventList.toString(), mEventList.contains("notify " + dialog));
    }

    @Test
    public void wrongCredentialsTakeTheFailurePath() throws Exception
    {
        SipServer server = new SipServer("127.0.0.1", "5.1.0");
        // The server expects "secret", but the agent is configured without a password, so
        // authentication fails.
        server.addUser("1001", "secret");
        UserAgent ua = startSip(server, "1001");
        ua.addTypes("+g.altania.voip");

        // The request is still sent; the failure shows only in the 403 and in neither side
        // counting as registered.
        assertTrue(ua.register(3600, false, null, 0L, 0));
        await(server, "SIP/2.0 403");
        assertFalse(server.isRegistered("1001"));
        assertFalse(mSip.isRegisted());
    }
}
