/*
 * Starts a PushServer on the loopback address with one account, boots the terminal and connects a
 * PushManager to that server using the account's name and token. After connecting, the test
 * requests a token for app "3001", which arrives through the registered callback. It pushes a
 * message to that token, which must reach processMessage with its property and token id. The
 * server must then receive an acknowledgement of type 2002 with the notify id it returned and
 * return code 000. A push to an unknown token returns null.
 */
package lte.trunk.tms.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.server.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class PushTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private PushServer server;

    @After
    public void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * Turns the checked exception of getAcks into an AssertionError, so the call can be used
     * inside a BooleanSupplier lambda.
     */
    private List<Map<String, String>> acks()
    {
        try
        {
            return server.getAcks();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tokenForAnAppThenAPushMessageIsDeliveredAndAcknowledged() throws Exception
    {
        server = new PushServer("127.0.0.1");
        // The account name and token must match "username" and "usertoken" in the connect config
        // below.
        server.addAccount("1001", "aastoken1001");
        server.start();
        TmsTerminal.boot(null);

        final List<Token> tokens = new CopyOnWriteArrayList<Token>();
        final List<PushMsg> messages = new CopyOnWriteArrayList<PushMsg>();
        PushManager push = new PushManager(RuntimeEnvironment.getApplication());
        push.addCallback("3001", new PushCallback()
        {
            @Override
            public void onTokenObtained(Token token)
            {
                tokens.add(token);
            }

            @Override
            public void onTokenReleased(ReturnInfo info)
            {
            }

            @Override
            public void processMessage(PushMsg msg)
            {
                messages.add(msg);
            }
        });
        Bundle config = new Bundle();
        config.putString("pushserver", "127.0.0.1");
        config.putInt("pushport", server.getPort());
        config.putString("username", "1001");
        config.putString("usertoken", "aastoken1001");
        push.connectToServer(config);
        // connectToServer returns before the link is up, so the test polls isConnected while
        // driving the looper.
        TmsTerminal.waitUntil(push::isConnected);

        // 0 only means the request was accepted; the token itself arrives later through
        // onTokenObtained.
        assertEquals(0, push.requestToken("3001"));
        TmsTerminal.waitUntil(() -> !tokens.isEmpty());
        Token token = tokens.get(0);
        assertEquals("3001", token.getAppId());

        // The returned notify id is what the acknowledgement must echo back.
        String notifyId = server.push(token.getTokenID(), Collections.singletonMap("para", "hello"));
        TmsTerminal.waitUntil(() -> !messages.isEmpty());
        assertEquals("hello", messages.get(0).getProperty("para"));
        assertEquals(token.getTokenID(), messages.get(0).getTokenId());
        final List<Map<String, String>> acks = new CopyOnWriteArrayList<Map<String, String>>();
        // addAll returns true only when the server's list was not empty, so the loop stops after
        // the first fetch that returns any acknowledgement.
        TmsTerminal.waitUntil(() -> acks.addAll(acks()));
        assertEquals("2002", acks.get(0).get("msgtype"));
        assertEquals(notifyId, acks.get(0).get("notifyid"));
        assertEquals("000", acks.get(0).get("returncode"));
        // a token the server never issued reaches nobody
        assertNull(server.push("unknown", Collections.<String, String>emptyMap()));
    }
}
