/*
 * Sets up an AasServer, a UisServer built on it and a PushServer on the loopback address. The
 * terminal then logs in as a device and then as user carol. The device push token the terminal
 * stored is read from DataStoreUtils and used to push two commands. A "DownLoad"/"Profile" command
 * must lead to a PROFILE_REQUEST broadcast with that token and to the changed user name in the
 * SMManager profile. A "Kickout" command must lead to a USER_LOGOUT broadcast for carol's number
 * and to login status 2.
 */
package lte.trunk.tms.devauth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.server.AasServer;
import lte.trunk.tms.server.PushServer;
import lte.trunk.tms.server.UisServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class DevicePushCommandTest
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
    public void profileRequestAndKickoutPushedToTheDeviceTokenTakeEffect() throws Exception
    {
        push = new PushServer("127.0.0.1");
        push.start();
        aas.start();
        // Links the AAS to the push server before the device logs in.
        aas.setPushServer(push);
        uis.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("carol", "secret1", "1003");
        // Adds a UserServer field holding the UIS address to the AAS's user login data.
        aas.setUserLoginField("UserServer", uis.getAddress());
        uis.setProfileField("1003", "UserName", "Carol");
        List<Intent> devResult = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(devResult);
        // Waiting for PROFILE_UPDATE after login means the profile has been fetched once, and the
        // push token stored, before the push commands are sent.
        List<Intent> profile = TmsTerminal.record("lte.trunk.action.PROFILE_UPDATE");
        sm.login("carol", "secret1", false);
        TmsTerminal.waitFor(profile);
        // The device token is read from the data store under RUNTIME_PUSHTOKEN_ID; the push server
        // addresses this terminal by that token.
        String deviceToken = DataStoreUtils.getString("RUNTIME_PUSHTOKEN_ID", null);

        // the operator changed the profile and tells the terminal to fetch it
        uis.setProfileField("1003", "UserName", "Caroline");
        List<Intent> request = TmsTerminal.record("lte.trunk.action.PROFILE_REQUEST");
        Map<String, String> download = new HashMap<String, String>();
        download.put("pushmsgcmd", "DownLoad");
        download.put("para", "Profile");
        push.push(deviceToken, download);
        // The wait ends on the profile value itself, not on the PROFILE_REQUEST broadcast. The
        // asserts after it read request.get(0), so they expect that broadcast to have been
        // recorded by then.
        TmsTerminal.waitUntil(() -> "Caroline".equals(sm.getUserProfile().getString("UserName")));
        assertEquals(deviceToken, request.get(0).getStringExtra("tokenid"));
        assertEquals("Caroline", sm.getUserProfile().getString("UserName"));

        // the user logged in elsewhere: he is logged out here
        List<Intent> logout = TmsTerminal.record("lte.trunk.action.USER_LOGOUT");
        Map<String, String> kickout = new HashMap<String, String>();
        kickout.put("pushmsgcmd", "Kickout");
        kickout.put("KickOutType", "0");
        push.push(deviceToken, kickout);
        TmsTerminal.waitFor(logout);
        assertEquals("1003", logout.get(0).getStringExtra("userISDN"));
        // 2 is the login status after logout; WitenUserLoginTest expects the same value after a
        // failed login and after a logout.
        assertEquals(2, sm.getLoginStatus());
    }
}
