/*
 * Checks two rules of the service registry around TAppService. onBind answers only an intent built
 * by ServiceManager.createServiceIntent, with the same binder that ServiceManager.getService
 * returns for "tappsvc". A BaseServiceProxy whose binder dies tells its death recipient once and
 * connects again, so messages sent afterwards still reach its listener.
 */
package lte.trunk.tapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.platform.server.TAppService;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.server.ServiceManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class ServiceRegistryTest
{
    @Test
    public void servicesBindOnlyWithTheServiceManagerIntent()
    {
        Application app = Host.boot();
        TAppService service = Host.service(TAppService.class);
        ComponentName cn = new ComponentName(app, TAppService.class);

        assertNotNull(service.onBind(ServiceManager.createServiceIntent(cn)));
        // The same component without what createServiceIntent adds gets null.
        assertNull(service.onBind(new Intent().setComponent(cn)));
        // assertSame requires the very binder object the registry holds, not just an equal one.
        assertSame(service.onBind(ServiceManager.createServiceIntent(cn)), ServiceManager.getService("tappsvc"));
        // A name no service registered reports not alive; it does not throw.
        assertFalse(ServiceManager.isAlive("nosuchsvc"));
    }

    @Test
    public void proxyTellsOfDeathAndRebindsWithItsListener()
    {
        Application app = Host.boot();
        final TAppService service = Host.service(TAppService.class);
        // The counters are final AtomicIntegers so that the anonymous listener and recipient can
        // change them.
        final AtomicInteger received = new AtomicInteger();
        final AtomicInteger deaths = new AtomicInteger();
        BaseServiceProxy proxy = new BaseServiceProxy(app, "tappsvc", new IMessageListener.Stub()
        {
            @Override
            public void processMessage(EMessage msg)
            {
                received.incrementAndGet();
            }
        })
        {
            @Override
            protected IMessageManager getMsgMgr() throws RemoteException
            {
                return IMessageManager.Stub.asInterface(service.getMsgMgrBinder());
            }
        };
        proxy.linkToDeath(new IDeathRecipient()
        {
            @Override
            public void onDeath()
            {
                deaths.incrementAndGet();
            }
        });

        // The death is produced by calling binderDied directly; no real binder goes away.
        proxy.binderDied();
        assertEquals(1, deaths.get());

        // No reconnect is requested by the test, so the connected state and the one counted
        // message show that the proxy rebound by itself and kept its listener.
        assertTrue(proxy.isConnected());
        service.sendMsg(new EMessage(2, "after rebind", null));
        assertEquals(1, received.get());
    }
}
