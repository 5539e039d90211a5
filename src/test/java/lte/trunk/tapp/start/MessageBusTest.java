/*
 * Checks the message path from TAppService to a client. A BaseServiceProxy for "tappsvc" with a
 * listener must report itself connected, and one message the service sends must reach the listener
 * exactly once, with its id and object intact.
 */
package lte.trunk.tapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.platform.server.TAppService;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class MessageBusTest
{
    @Test
    public void proxyListenerReceivesWhatTheServiceSends()
    {
        Application app = Host.boot();
        final TAppService service = Host.service(TAppService.class);
        final List<EMessage> received = new ArrayList<EMessage>();
        IMessageListener listener = new IMessageListener.Stub()
        {
            @Override
            public void processMessage(EMessage msg)
            {
                received.add(msg);
            }
        };
        // The overridden getMsgMgr gives the proxy the manager binder of the same TAppService
        // instance that sendMsg is called on below, so sending and listening meet on one object.
        BaseServiceProxy proxy = new BaseServiceProxy(app, "tappsvc", listener)
        {
            @Override
            protected IMessageManager getMsgMgr() throws RemoteException
            {
                return IMessageManager.Stub.asInterface(service.getMsgMgrBinder());
            }
        };
        assertTrue(proxy.isConnected());

        // The size is checked right after sendMsg, with no idling or waiting, so the test expects
        // delivery to finish inside the call.
        service.sendMsg(new EMessage(7, "hello", "body"));

        assertEquals(1, received.size());
        assertEquals(7, received.get(0).getMsgId());
        // Only the id and the third constructor argument are checked; "hello" is not.
        assertEquals("body", received.get(0).getObj());
    }
}
