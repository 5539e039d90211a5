/*
 * Starts an XcapServer holding one ue-config document, boots the terminal with an empty AAS
 * setting and fetches documents through CMManager.sendXCAPRequest. Each request runs on a thread
 * of its own. Meanwhile the test thread drives the main looper through TmsTerminal.waitUntil, and
 * the outcome comes back through a thread-safe list. The stored path returns status 200 with the
 * exact body, and a path the server does not hold yields a null response.
 */
package lte.trunk.tms.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.xcap.IXCAPRequest;
import lte.trunk.tms.api.cmc.xcap.IXCAPResponse;
import lte.trunk.tms.server.XcapServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class XcapProfileTest
{
    /**
     * Runs once when the class loads, so the public-terminal properties are set before the test
     * boots the app.
     */
    static
    {
        TmsTerminal.publicTerminal();
    }

    private static final String UE_CONFIG = "/org.3gpp.mcptt.ue-config/users/sip:1001@mcptt.example/ue-config.xml";

    private final XcapServer xcap = new XcapServer();

    @After
    public void stopServer()
    {
        xcap.stop();
    }

    /** Sends as a client does, from a thread of its own, while the app runs. */
    private IXCAPResponse send(final String uri) throws Exception
    {
        // Holds either the response or the marker "none". A null response therefore still ends
        // waitUntil at once, instead of after its full 100 rounds of 100 ms sleep, about 10 s.
        final List<Object> result = new CopyOnWriteArrayList<Object>();
        new Thread()
        {
            @Override
            public void run()
            {
                IXCAPResponse response = CMManager.getDefaultManager().sendXCAPRequest(
                        new IXCAPRequest(0, uri, null, null, null));
                result.add(response == null ? "none" : response);
            }
        }.start();
        TmsTerminal.waitUntil(() -> !result.isEmpty());
        // The marker, or any non-response entry, becomes null here. If waitUntil gave up with the
        // list still empty, get(0) throws IndexOutOfBoundsException.
        return result.get(0) instanceof IXCAPResponse ? (IXCAPResponse) result.get(0) : null;
    }

    @Test
    public void ueConfigurationIsFetchedOverXcap() throws Exception
    {
        xcap.start();
        String document = "<?xml version=\"1.0\"?><mcptt-UE-configuration><Common><Private-call>"
                + "<Max-private-call-duration>60</Max-private-call-duration></Private-call></Common>"
                + "</mcptt-UE-configuration>";
        // The document is stored before boot, so it is already there when the first request
        // arrives.
        xcap.putDocument(UE_CONFIG, document);
        TmsTerminal.boot(null);

        IXCAPResponse response = send(xcap.getXcapRoot() + UE_CONFIG);
        assertEquals(200, response.getStatusCode());
        assertEquals(document, response.getBody());
        // a document the server does not hold gives no response
        assertNull(send(xcap.getXcapRoot() + "/org.3gpp.mcptt.ue-config/users/sip:1002@mcptt.example/ue-config.xml"));
    }
}
