package lte.trunk.ecomm.callservice.logic.enable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.tapp.start.Host;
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
    public void modemRegistrationOfTheSubscriberIsBroadcast() throws InterruptedException
    {
        Application app = BtruncTerminal.boot();

        boolean registered = false;
        for (int i = 0; i < 50 && !registered; i++)
        {
            Thread.sleep(100);
            Host.idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents())
            {
                registered |= "lte.trunk.ecomm.action.BTRUNC_REGISTED".equals(intent.getAction());
            }
        }
        assertTrue(registered);
        assertTrue(EnableManager.getInstance().hasRegister());
    }
}
