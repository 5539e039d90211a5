package lte.trunk.tms.devauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;

@RunWith(RobolectricTestRunner.class)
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
    public void deviceLogsInAtTheAasAndBroadcastsTheTokenAndServers() throws Exception
    {
        aas.start();
        aas.addDevice(TmsTerminal.IMEI);
        aas.setDeviceLoginField("PushServer", "localhost:5222");
        List<Intent> results = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        SMManager sm = TmsTerminal.boot(aas);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"),
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(results);

        Intent result = results.get(0);
        assertEquals(0, result.getIntExtra("AasLoginResult", -1));
        assertEquals(aas.getAddress(), result.getStringExtra("AASAddr"));
        assertEquals("localhost:5222", result.getStringExtra("PushServer"));
        String token = result.getStringExtra("SSOTOKEN");
        assertTrue(aas.isTokenValid(token));
        assertEquals(token, sm.getDeviceAASToken());
        assertEquals("AAServer/4.0", sm.getNetworkVer());
    }
}
