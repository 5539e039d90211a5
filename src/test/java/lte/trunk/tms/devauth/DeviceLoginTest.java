/*
 * Drives a device login against an AasServer and then a token refresh. The server knows the IMEI
 * that TmsTerminal.boot puts on the telephony shadow, and a relogin broadcast starts the login.
 * The result broadcast must carry code 0, the server's address and a token that both the server
 * and SMManager accept. The test then fires the scheduled token-overdue alarm by hand. After the
 * resulting TOKEN_UPDATE broadcast, the old token must be rejected and the token now stored must
 * be accepted.
 */
package lte.trunk.tms.devauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class DeviceLoginTest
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
    public void deviceLogsInAtTheAasAndRenewsItsTokenOnTheTimer() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        // The receiver is registered before boot and before the relogin broadcast, so any result
        // sent from then on is kept.
        List<Intent> results = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);

        // The second argument is a receiver permission, so only receivers holding it get the
        // relogin request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(results);

        Intent result = results.get(0);
        // The default of -1 tells a missing extra apart from the success code 0.
        assertEquals(0, result.getIntExtra("AasLoginResult", -1));
        assertEquals(aas.getAddress(), result.getStringExtra("AASAddr"));
        String token = result.getStringExtra("SSOTOKEN");
        assertTrue(aas.isTokenValid(token));
        assertEquals(token, sm.getDeviceAASToken());
        assertEquals("AAServer/4.0", sm.getNetworkVer());

        // the refresh timer of the token fires: a new token replaces the old one
        List<Intent> updates = TmsTerminal.record("lte.trunk.action.TOKEN_UPDATE");
        // The TOKEN_UPDATE recorder is made before the alarm fires, so the update cannot arrive
        // unrecorded.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Robolectric's alarm manager only lists scheduled alarms, so the test sends each pending
        // intent whose saved action is the token-overdue one; all other alarms are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
        {
            if ("lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
            {
                alarm.operation.send();
            }
        }
        TmsTerminal.waitFor(updates);
        assertEquals("0", updates.get(0).getStringExtra("AASTokenType"));
        assertFalse(aas.isTokenValid(token));
        assertTrue(aas.isTokenValid(sm.getDeviceAASToken()));
    }
}
