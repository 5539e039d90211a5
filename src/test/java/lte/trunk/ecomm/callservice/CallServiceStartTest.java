/*
 * Boots the terminal once and checks two things: the call and transport services registered as
 * callsvc and transsvc, and CallServiceProxy then hands out non-null private, group and video call
 * proxies.
 */
package lte.trunk.ecomm.callservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.ecomm.api.CallServiceManager;
import lte.trunk.ecomm.api.CallServiceProxy;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class CallServiceStartTest
{
    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    @Test
    public void callAndTransportServicesRegisterAndTheProxyGetsTheCallBinders()
    {
        BtruncTerminal.boot();

        Set<String> names = Host.registeredNames();
        // The full set of registered names is the failure message.
        assertTrue(names.toString(), names.contains("callsvc"));
        assertTrue(names.toString(), names.contains("transsvc"));

        // No await is needed here, because boot has already run the main looper for 3 s.
        CallServiceProxy proxy = CallServiceManager.getInstance().getServiceProxy();
        assertNotNull(proxy.getPriviteCallProxy());
        assertNotNull(proxy.getGroupCallProxy());
        assertNotNull(proxy.getVideoProxy());
    }
}
