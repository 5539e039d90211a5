/*
 * Boots the Host as a public terminal and checks three things: TAppService is running, "tappsvc",
 * "heartbeat" and "statemanager" are among the registered names, and each resident service the
 * manifest declares that the Host built has been created.
 */
package lte.trunk.tapp.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.platform.server.TAppService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class HostTest
{
    /**
     * A public terminal: on a TD one without the TMS core package the tms clients use the
     * terminal's own SM, which no one here serves, so the data center never announces itself.
     */
    @BeforeClass
    public static void publicTerminal()
    {
        // TerminalSetting.use only sets system properties, which TerminalSetting reads when
        // Robolectric sets up the Application, so it has to run in a static @BeforeClass, before
        // the first test's Application exists.
        TerminalSetting.use("Google", "Pixel");
    }

    @Test
    public void hostRegistersItsServicesAndStartsTheResidentOnes()
    {
        Application app = Host.boot();

        assertNotNull(Host.service(TAppService.class));
        Set<String> names = Host.registeredNames();
        // The whole set is the failure message, so a missing name shows what was registered
        // instead.
        assertTrue(names.toString(), names.contains("tappsvc"));
        assertTrue(names.toString(), names.contains("heartbeat"));
        assertTrue(names.toString(), names.contains("statemanager"));

        Intent resident = new Intent("lte.trunk.tapp.action.START_SERVICE")
                .addCategory("lte.trunk.tapp.category.RESIDENT_SERVICE");
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(resident, 0))
        {
            // Manifest entries the Host did not build are skipped rather than failed.
            if (Host.isBuilt(info.serviceInfo.name))
            {
                assertTrue(info.serviceInfo.name + " not started", Host.isCreated(info.serviceInfo.name));
            }
        }
    }
}
