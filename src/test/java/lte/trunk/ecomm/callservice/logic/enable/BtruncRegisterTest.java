/*
 * Boots the terminal and waits for the BTRUNC_REGISTED broadcast, then checks that EnableManager
 * also reports the subscriber as registered.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class BtruncRegisterTest
{
    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    @Test
    public void modemRegistrationOfTheSubscriberIsBroadcast() throws Exception
    {
        final Application app = BtruncTerminal.boot();

        // The broadcast is looked up among Robolectric's recorded intents, and hasRegister is
        // asserted only after it is found, so both signals must agree once registration is
        // announced.
        assertTrue(BtruncTerminal.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "lte.trunk.ecomm.action.BTRUNC_REGISTED".equals(intent.getAction()))));
        assertTrue(EnableManager.getInstance().hasRegister());
    }
}
