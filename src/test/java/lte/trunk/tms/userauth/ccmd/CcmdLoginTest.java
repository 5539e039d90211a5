/*
 * Drives a terminal through a CCMD user login against two in-process fake servers. The AAS server
 * handles the device login and gives the CCMD server's address in a device-login field; the CCMD
 * server holds the user account and its tokens. The test fails one login with a wrong password,
 * then logs in, checks the token at the CCMD server, and logs out. Each step records the broadcast
 * it expects before triggering it and then waits on that list, so the intent cannot arrive before
 * listening starts.
 */
package lte.trunk.tms.userauth.ccmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import lte.trunk.tms.api.sm.CcmdAccountManager;
import lte.trunk.tms.server.AasServer;
import lte.trunk.tms.server.CcmdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class CcmdLoginTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    /** the API key the terminal's code carries */
    private final CcmdServer ccmd = new CcmdServer("CCMD_API_KEY_PLACEHOLDER");

    /**
     * Runs after each test, even a failing one, and stops the servers in the reverse of their
     * start order.
     */
    @After
    public void stopServers()
    {
        ccmd.stop();
        aas.stop();
    }

    @Test
    public void wrongPasswordThenLoginAndLogoutAtThePassportServer() throws Exception
    {
        aas.start();
        ccmd.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.setDeviceLoginField("CCMDServer", ccmd.getAddress());
        ccmd.addUser("erin", "secret1", "1005");
        TmsTerminal.boot(aas);
        // the server switched the terminal to CCMD, then the device logs in
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.action.SOLUTION_CHANGE_REMOTE")
                .putExtra("userLoginType", 4), "lte.trunk.permission.READ_USER_STATE");
        // Recorded before the relogin broadcast so that the device-login result cannot be missed.
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);
        CcmdAccountManager accounts = CcmdAccountManager.getDefaultManager();

        List<Intent> ui = TmsTerminal.record("lte.trunk.action.CCMD_LOGIN_ACTIVITY_LAUNCH");
        accounts.login("erin", "wrong", false);
        TmsTerminal.waitFor(ui);
        // A wrong password comes back as a launch of the login activity with error code 110, not
        // as a user-login broadcast.
        assertEquals("110", ui.get(0).getStringExtra("error_code"));

        List<Intent> login = TmsTerminal.record("lte.trunk.action.CCMD_USER_LOGIN");
        accounts.login("erin", "secret1", false);
        TmsTerminal.waitFor(login);
        assertEquals("id-erin", login.get(0).getStringExtra("userId"));
        // Per these asserts, status 0 means logged in and 2 means logged out.
        assertEquals(0, accounts.getLoginStatus());
        String token = accounts.getUserAASToken();
        assertTrue(ccmd.isTokenValid(token));

        List<Intent> logout = TmsTerminal.record("lte.trunk.action.CCMD_USER_LOGOUT");
        accounts.logout(false);
        TmsTerminal.waitFor(logout);
        // The token must be revoked at the CCMD server itself, not only dropped on the terminal.
        assertFalse(ccmd.isTokenValid(token));
        assertEquals(2, accounts.getLoginStatus());
    }
}
