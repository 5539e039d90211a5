/*
 * Boots the terminal and registers a TransportStateListener with TransportManager. It then sends
 * an encoded short message from the subscriber to itself. The send must return 1, and the listener
 * must receive a message whose text equals what was sent.
 */
package lte.trunk.ecomm.common.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.ecomm.common.transport.nasparser.NasParser;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class NasShortMessageTest
{
    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    @Test
    public void messageSentThroughTheTransportServiceToOneselfArrivesAtTheListener() throws Exception
    {
        BtruncTerminal.boot();
        // A copy-on-write list, because delivery to the listener and the polling in await may run
        // on different threads.
        final List<NasMessage> received = new CopyOnWriteArrayList<NasMessage>();
        TransportManager.getInstance().registerListener(new TransportStateListener()
        {
            @Override
            public void onNewMsgArraied(NasMessage message)
            {
                received.add(message);
            }
        });

        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put(NasMessage.NAS_USERDATA_TIMESTAMP_USED_KEY, true);
        contents.put(NasMessage.NAS_USERDATA_TIMESTAMP_KEY, System.currentTimeMillis());
        contents.put(NasMessage.NAS_USERDATA_TEXT_CODE_SCHEME_KEY, 2);
        contents.put(NasMessage.NAS_USERDATA_TEXT_KEY, "status 1");
        // Both parties are the subscriber that boot configures, so the message is routed back to
        // this terminal.
        NasMessage message = new NasMessage(1, 2, "8613800000001", "8613800000001", contents);
        // send takes the string PDU built by NasParser, and 1 is the return value the test
        // requires.
        assertEquals(1, TransportManager.getInstance().send(NasParser.parseMessageToString(message)));

        assertTrue(BtruncTerminal.await(() -> !received.isEmpty()));
        // Only the first received message is checked, after it has been decoded on the receiving
        // side.
        assertEquals("status 1", received.get(0).getText());
    }
}
