/*
 * The @Before method logs the device in at an AasServer that knows user alice and waits until a
 * login-screen update is broadcast. The test then walks through a user session, waiting on
 * broadcasts recorded before each step. A wrong password must produce an update with error code
 * 101, one counted failure and login status 2. The right password must produce a USER_LOGIN
 * broadcast with the user's number and a token the server accepts, and status 0. A password change
 * must be confirmed with code 000 and stored at the server. Logout must invalidate the token and
 * return status 2.
 */
package lte.trunk.tms.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class WitenUserLoginTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    private SMManager sm;

    @Before
    public void deviceLogin() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("alice", "secret1", "1001");
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        sm = TmsTerminal.boot(aas);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);
        // no user has logged in on this terminal yet: the login screen is asked for
        TmsTerminal.waitFor(TmsTerminal.record("lte.trunk.action.LOGIN_ACTIVITY_UPDATE"));
    }

    @After
    public void stopServer()
    {
        aas.stop();
    }

    @Test
    public void wrongPasswordThenLoginPasswordChangeAndLogout() throws Exception
    {
        // Recorded after the setup's own wait, so only updates caused by the wrong login are
        // collected.
        final List<Intent> ui = TmsTerminal.record("lte.trunk.action.LOGIN_ACTIVITY_UPDATE");
        sm.login("alice", "wrong", false);
        // Several updates may arrive, so the wait checks the newest one for error code 101.
        TmsTerminal.waitUntil(() -> !ui.isEmpty() && "101".equals(ui.get(ui.size() - 1).getStringExtra("error_code")));
        assertEquals("alice", ui.get(ui.size() - 1).getStringExtra("user_name"));
        // ReflectionHelpers reads the private field mUserLogin of the running UserAuthService to
        // reach the per-user failure count.
        UserLogin userLogin = ReflectionHelpers.getField(Host.service(UserAuthService.class), "mUserLogin");
        assertEquals(1, userLogin.getPreUser().getUserErrorLoginCount("alice"));
        assertEquals(2, sm.getLoginStatus());

        List<Intent> login = TmsTerminal.record("lte.trunk.action.USER_LOGIN");
        sm.login("alice", "secret1", false);
        TmsTerminal.waitFor(login);
        assertEquals("1001", login.get(0).getStringExtra("userISDN"));
        // loginMode 0 is what the broadcast carries for this login(..., false) call.
        assertEquals(0, login.get(0).getIntExtra("loginMode", -1));
        String token = sm.getUserAASToken();
        assertEquals(token, login.get(0).getStringExtra("token"));
        assertTrue(aas.isTokenValid(token));
        assertEquals(0, sm.getLoginStatus());

        List<Intent> modified = TmsTerminal.record("lte.trunk.tapp.action.TAPP_MODIFY_PWD");
        sm.modifyPassword("secret1", "secret2");
        TmsTerminal.waitFor(modified);
        assertEquals("000", modified.get(0).getStringExtra("error_code"));
        assertEquals("secret2", aas.getUserPassword("alice"));

        List<Intent> logout = TmsTerminal.record("lte.trunk.action.USER_LOGOUT");
        sm.logout(false);
        TmsTerminal.waitFor(logout);
        assertEquals("1001", logout.get(0).getStringExtra("userISDN"));
        assertFalse(aas.isTokenValid(token));
        // Back to 2, the same status as after the failed login.
        assertEquals(2, sm.getLoginStatus());
    }
}
