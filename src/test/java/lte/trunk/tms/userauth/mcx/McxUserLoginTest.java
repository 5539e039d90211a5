/*
 * Checks that a terminal switched to the 3GPP MCX login path fails a user login when no IdMS is
 * configured. The device first logs in to a fake AAS server. A remote solution-change broadcast
 * with userLoginType 1 then replaces the login handler in the user-auth service, and the test
 * polls until that handler is an McxUserLogin. Login-activity updates are recorded before the
 * login call, and the test waits for one that carries an error code.
 */
package lte.trunk.tms.userauth.mcx;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;
import lte.trunk.tms.userauth.UserAuthService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class McxUserLoginTest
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
    public void mcxLoginWithoutIdmsConfiguration() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        // Recorded before boot, so a result sent at any point after boot is caught.
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);
        // the server switched the terminal to 3GPP MCX
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.action.SOLUTION_CHANGE_REMOTE")
                .putExtra("userLoginType", 1), "lte.trunk.permission.READ_USER_STATE");
        // The switch happens asynchronously, so the private field is polled by reflection; logging
        // in before it changes would use the previous login type.
        TmsTerminal.waitUntil(() -> ReflectionHelpers.getField(Host.service(UserAuthService.class), "mUserLogin")
                instanceof McxUserLogin);

        final List<Intent> ui = TmsTerminal.record("lte.trunk.action.LOGIN_ACTIVITY_UPDATE");
        sm.login("dave", "secret1", false);
        // Waits on the last update only, because earlier updates may carry no error code.
        TmsTerminal.waitUntil(() -> !ui.isEmpty() && ui.get(ui.size() - 1).getStringExtra("error_code") != null);
        // no IdMS is known (no initial UE configuration, and the client secret comes from a native
        // library this build lacks): the authorization request gets no answer, the login fails
        assertEquals("105", ui.get(ui.size() - 1).getStringExtra("error_code"));
        // A failed login leaves status 2, the same value the CCMD test sees after logout.
        assertEquals(2, sm.getLoginStatus());
    }
}
