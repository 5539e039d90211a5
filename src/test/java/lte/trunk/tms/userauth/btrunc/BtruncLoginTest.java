/*
 * Logs in a B-TrunC account at an AasServer. The test first sends a BTRUNC_START broadcast with
 * the account "+33612345678/frank". It waits until SMManager reports the country code "+33" and
 * checks that the full number with its plus sign is kept as the user number. Then comes the device
 * login and the user login. The USER_LOGIN broadcast must carry the number as the AAS holds it,
 * without the plus, and a user token the server accepts.
 */
package lte.trunk.tms.userauth.btrunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class BtruncLoginTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    @After
    public void stopServer()
    {
        aas.stop();
    }

    @Test
    public void btruncAccountLogsInAtTheAas() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        // The AAS holds the number without the plus sign; the login broadcast is checked against
        // this form.
        aas.addUser("frank", "secret1", "33612345678");
        SMManager sm = TmsTerminal.boot(aas);
        // the B-TrunC stack started with its account (full number / user name), then the device logs in
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.action.BTRUNC_START")
                .putExtra("btrunc_account", "+33612345678/frank"), "lte.trunk.permission.SEND_TAPP_BROADCAST");
        // Waiting on the country code confirms that the account broadcast was handled before the
        // device login starts.
        TmsTerminal.waitUntil(() -> "+33".equals(sm.getBtruncCountryCode()));
        assertEquals("+33612345678", sm.getBtruncUserdn());
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);

        List<Intent> login = TmsTerminal.record("lte.trunk.action.USER_LOGIN");
        sm.login("frank", "secret1", false);
        TmsTerminal.waitFor(login);
        assertEquals("33612345678", login.get(0).getStringExtra("userISDN"));
        assertTrue(aas.isTokenValid(sm.getUserAASToken()));
    }
}
