/*
 * Sets the emergency number the network assigns, then boots the terminal and waits for
 * registration. It broadcasts the emergency key event and waits until some recorded broadcast asks
 * to call that number as an emergency.
 */
package lte.trunk.ecomm.callservice.logic.emergency;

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
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class EmergencyKeyTest
{
    @After
    public void detachSubscriber()
    {
        // Clears the emergency number so it does not reach later tests in the same JVM.
        System.clearProperty("tapp.btrunc.emergency");
        BtruncTerminal.detach();
    }

    /** The network assigns a private emergency number: the key asks the dialer to call it as an emergency. */
    @Test
    public void emergencyKeyCallsTheNumberTheNetworkAssigned() throws Exception
    {
        System.setProperty("tapp.btrunc.emergency", "8613800000110");
        final Application app = BtruncTerminal.boot();
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));

        // The key press is simulated by broadcasting the key event's action.
        app.sendBroadcast(new Intent("lte.trunk.action.KEYEVENT_EMERGENCY"));

        // Robolectric keeps every sent broadcast. The check looks for an lte.trunk.action.CALL
        // intent whose data is the tel: URI of the assigned number and whose emergency extra is 1.
        // A missing extra reads as 0 and does not match.
        assertTrue(BtruncTerminal.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> "lte.trunk.action.CALL".equals(intent.getAction())
                        && "tel:8613800000110".equals(intent.getDataString())
                        && intent.getIntExtra("emergency", 0) == 1)));
    }
}
