/*
 * Robolectric tests of XmppService through XmppManager against one local XmppServer shared by the
 * class, with users 1001 and 1002. connect boots the host, starts the service and stores the SMS
 * server address. It then resolves that address through ServerAddressHelper, creates and connects
 * a connection with the listener attached, and waits for a first state or error. One test
 * exchanges chat messages in both directions with a Smack client logged in as the other user. The
 * other test checks that a wrong password reaches onProcessError and that no state change is
 * reported.
 */
package lte.trunk.tapp.platform.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.XmppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class XmppServiceTest
{
    /**
     * Started once before and stopped once after all tests, so both tests share one server and its
     * users.
     */
    private static XmppServer sServer;

    private XmppManager mXmpp;

    /**
     * The lists are instance fields, and JUnit makes a new instance per test, so each test starts
     * with empty lists; copy-on-write because callbacks come from other threads.
     */
    private final List<XmppPacket> mPackets = new CopyOnWriteArrayList<XmppPacket>();

    private final List<Integer> mStates = new CopyOnWriteArrayList<Integer>();

    private final List<Integer> mErrors = new CopyOnWriteArrayList<Integer>();

    private final XmppListener mListener = new XmppListener()
    {
        @Override
        public void onReceive(XmppPacket message)
        {
            mPackets.add(message);
        }

        @Override
        public void onStateChange(int state)
        {
            mStates.add(state);
        }

        @Override
        public void onProcessError(int error)
        {
            mErrors.add(error);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception
    {
        sServer = new XmppServer("127.0.0.1").addUser("1001", "pw1001").addUser("1002", "pw1002");
        sServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        sServer.stop();
    }

    /** The SMS module's way in: the server address from the data center, its own user id. */
    private String connect(String user, String password) throws Exception
    {
        Application app = Host.boot();
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, XmppService.class)));
        Host.idle();
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "5.1.0");
        // The address carries the shared server's actual port, and the helper below reads it back
        // from here.
        dc.setString(DataManager.getUriFor("runtime", "SMS_SERVER_ADDRESS"), "127.0.0.1:" + sServer.getPort());
        mXmpp = new XmppManager(app);
        Host.idle();
        ServerAddress server = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer, 5222);
        String id = mXmpp.createConnection(server.getHostname(), server.getPort(), user, password);
        mXmpp.addListener(id, mListener);
        // "SmsMms" is passed again to disconnect at the end of the message test.
        assertTrue(mXmpp.connect(id, "SmsMms"));
        // Waits at most about 10 s for the first state change or error; on timeout both lists may
        // be empty and the tests' get(0) calls then fail.
        for (int i = 0; i < 100 && mStates.isEmpty() && mErrors.isEmpty(); i++)
        {
            Thread.sleep(100);
        }
        return id;
    }

    @Test
    public void messagesGoToAndComeFromAnotherAccount() throws Exception
    {
        String id = connect("1001", "pw1001");
        // A first reported state of 1 is what the test takes as connected.
        assertEquals(Integer.valueOf(1), mStates.get(0));
        assertTrue(mXmpp.isLinkAvaliable(id));

        // The peer connects without TLS to the same local server as user 1002.
        XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(sServer.getDomain()).setHostAddress(java.net.InetAddress.getByName("127.0.0.1"))
                .setPort(sServer.getPort()).setUsernameAndPassword("1002", "pw1002")
                .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled).build());
        final List<Message> received = new CopyOnWriteArrayList<Message>();
        // Only message stanzas reach this listener, so the cast to Message holds.
        peer.addSyncStanzaListener(stanza -> received.add((Message) stanza),
                org.jivesoftware.smack.filter.StanzaTypeFilter.MESSAGE);
        peer.connect().login();
        try
        {
            XmppMessage out = new XmppMessage("1002@" + sServer.getDomain(), XmppMessage.Type.chat);
            out.setBody("hello from 1001");
            assertTrue(mXmpp.sendMessage(id, out));
            for (int i = 0; i < 50 && received.isEmpty(); i++)
            {
                Thread.sleep(100);
            }
            assertEquals("hello from 1001", received.get(0).getBody());
            // The sender is compared as a bare JID, which drops the terminal's resource.
            assertEquals("1001@" + sServer.getDomain(), received.get(0).getFrom().asBareJid().toString());

            // The terminal's resource is its model.
            Message in = new Message(JidCreate.from("1001@" + mXmpp.getFrom(id) + "/" + Build.MODEL), "hello from 1002");
            in.setType(Message.Type.chat);
            peer.sendStanza(in);
            for (int i = 0; i < 50 && mPackets.isEmpty(); i++)
            {
                Thread.sleep(100);
            }
            XmppMessage got = (XmppMessage) mPackets.get(0);
            assertEquals("hello from 1002", got.getBody());
            // startsWith because the sender may include the peer's resource after the bare JID;
            // the full value is printed on failure.
            assertTrue(got.getFrom(), got.getFrom().startsWith("1002@" + sServer.getDomain()));
        }
        finally
        {
            // Both connections are closed even when an assertion fails, so the shared server is
            // not left with live sessions.
            peer.disconnect();
            mXmpp.disconnect(id, "SmsMms");
        }
    }

    @Test
    public void wrongPasswordIsReportedToTheListener() throws Exception
    {
        connect("1001", "wrong");
        // The error list is printed on failure; the first error must be the login-password code.
        assertEquals(mErrors.toString(), Integer.valueOf(XmppManager.ERROR_LOGIN_PASSWORD), mErrors.get(0));
        // A failed login reports no state change at all.
        assertTrue(mStates.isEmpty());
    }
}
