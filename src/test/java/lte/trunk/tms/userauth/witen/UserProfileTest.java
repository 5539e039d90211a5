/*
 * Checks that after a user login the terminal fetches the user's profile from a user-info server
 * and exposes it through SMManager. Three fake servers run in process. The push server is wired
 * into the AAS server. The AAS server holds the device and user bob. The UIS server holds profile
 * fields keyed by the ISDN 1002. The profile-update broadcast is recorded before login, and the
 * fields are then read back.
 */
package lte.trunk.tms.userauth.witen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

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
import lte.trunk.tms.server.PushServer;
import lte.trunk.tms.server.UisServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class UserProfileTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    private final AasServer aas = new AasServer();

    private final UisServer uis = new UisServer(aas);

    private PushServer push;

    @After
    public void stopServers() throws Exception
    {
        uis.stop();
        aas.stop();
        push.stop();
    }

    @Test
    public void profileIsDownloadedFromTheUserServerAfterLogin() throws Exception
    {
        // The push server listens on the loopback address.
        push = new PushServer("127.0.0.1");
        push.start();
        aas.start();
        aas.setPushServer(push);
        uis.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("bob", "secret1", "1002");
        // The UIS address reaches the terminal as a field of the user-login answer.
        aas.setUserLoginField("UserServer", uis.getAddress());
        uis.setProfileField("1002", "UserName", "Bob");
        uis.setProfileField("1002", "GroupCallPriority", "3");
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);

        List<Intent> profile = TmsTerminal.record("lte.trunk.action.PROFILE_UPDATE");
        sm.login("bob", "secret1", false);
        TmsTerminal.waitFor(profile);

        // The broadcast identifies the user by the ISDN that keys the profile, not by the user
        // name.
        assertEquals("1002", profile.get(0).getStringExtra("userISDN"));
        Bundle fields = sm.getUserProfile();
        assertEquals("Bob", fields.getString("UserName"));
        assertEquals("3", fields.getString("GroupCallPriority"));
    }
}
