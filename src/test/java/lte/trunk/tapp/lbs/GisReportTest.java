/*
 * Follows the emergency GIS report path against local AAS and XMPP servers. The terminal logs in a
 * device and a user and starts the XMPP, SMS and LBS services. A separate XMPP client, logged in
 * as the GIS account, collects the messages it receives. After an emergency state broadcast, a GPS
 * fix is fed to the LocationManager until two messages arrive or five rounds pass. The last
 * message must come from the user's account, have message type 0006 and contain the latitude in
 * its text. The order matters: the AAS comes first, then the device login, the XMPP server and its
 * address, the services, and finally the user login.
 */
package lte.trunk.tapp.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.platform.xmpp.XmppService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sms.service.SmsService;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.XmppServer;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

/**
 * Job 4: the emergency GIS reports of a logged-in user go from the location that the
 * LocationManager gives to the GIS account over XMPP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, PeekService.class, GpsStatusLocationManager.class})
public class GisReportTest
{
    // Runs once when the class loads, ahead of every test in it.
    static
    {
        TmsTerminal.publicTerminal();
    }

    // Created with each test instance; started in the test and stopped in stopServers.
    private final AasServer aas = new AasServer();

    // Assigned only after the device login has completed.
    private XmppServer xmpp;

    // Stays null until the GIS client is built, which stopServers checks before disconnecting.
    private XMPPTCPConnection gis;

    @After
    public void stopServers() throws Exception
    {
        if (gis != null)
        {
            gis.disconnect();
        }
        xmpp.stop();
        aas.stop();
    }

    @Test
    public void emergencyReportsReachTheGisAccount() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        // The user's number 1001 is also the XMPP account name that the report must come from.
        aas.addUser("alice", "secret1", "1001");
        // Recording starts before boot and the relogin broadcast, so the result intent cannot be
        // missed.
        List<Intent> device = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);
        Application app = RuntimeEnvironment.getApplication();
        // Sent with the TAPP broadcast permission, so only receivers holding that permission get
        // it.
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(device);
        // the app addresses server accounts as name@broadcast.<domain>
        xmpp = new XmppServer("127.0.0.1").addVirtualHost("broadcast.127.0.0.1")
                .addUser("gislocator", "broadcast.127.0.0.1", "gis").addUser("1001", "secret1");
        // The server is started before its address is stored, because SMS_SERVER_ADDRESS uses
        // xmpp.getPort().
        xmpp.start();
        DataManager dc = DataManager.getDefaultManager();
        // Both runtime values are stored in the data center before any of the services starts.
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        dc.setString(DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS"), "127.0.0.1:" + xmpp.getPort());
        for (Class<?> service : new Class<?>[] { XmppService.class, SmsService.class, LbsService.class })
        {
            // Each service is started through ServiceManager's intent for its class name.
            app.startService(ServiceManager.createServiceIntent(new ComponentName(app, service.getName())));
        }
        // Recorded before login so the USER_LOGIN broadcast is caught.
        List<Intent> login = TmsTerminal.record("lte.trunk.action.USER_LOGIN");
        sm.login("alice", "secret1", false);
        TmsTerminal.waitFor(login);

        // Logs in as gislocator on the broadcast virtual host with security disabled, just as the
        // local server was set up.
        gis = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("broadcast.127.0.0.1")
                .setHostAddress(java.net.InetAddress.getByName("127.0.0.1")).setPort(xmpp.getPort())
                .setUsernameAndPassword("gislocator", "gis")
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled).build());
        final List<Message> received = new CopyOnWriteArrayList<Message>();
        // Each message stanza is appended as it arrives; the list is copy-on-write because this
        // listener runs on the connection's thread while the test polls.
        gis.addSyncStanzaListener(stanza -> received.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        gis.connect().login();

        // The emergency state is broadcast before the first fix is given.
        app.sendBroadcast(new Intent("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED").putExtra("stat", 1)
                .putExtra("needToSendEMGSMS", false));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1374);
        fix.setLongitude(11.5755);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Up to five rounds, each feeding the same fix and then waiting. The loop stops once two
        // messages are in: if round two brings the second message, rounds three to five are
        // skipped.
        for (int i = 0; i < 5 && received.size() < 2; i++)
        {
            shadowOf(locations).simulateLocation(fix);
            TmsTerminal.waitUntil(() -> received.size() >= 2);
        }
        assertFalse(received.isEmpty());
        // The last message received is the one checked.
        Message report = received.get(received.size() - 1);
        // Compared as a bare JID, so the sender's resource does not affect the result.
        assertEquals("1001@" + xmpp.getDomain(), report.getFrom().asBareJid().toString());
        assertEquals("0006", JivePropertiesManager.getProperty(report, "MsgType"));
        // The message text is the failure message, and it must contain the latitude exactly as it
        // was set.
        assertTrue(String.valueOf(JivePropertiesManager.getProperty(report, "MsgText")), String.valueOf(
                JivePropertiesManager.getProperty(report, "MsgText")).contains("48.1374"));
    }
}
