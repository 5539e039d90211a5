/*
 * Boots the host as a public terminal, starts BluetService and drives BLEManager: enabling
 * Bluetooth, then a scan that no device answers. The scan's end is forced by idling the service's
 * own handler looper for the scan period, and the finish broadcast is caught by a receiver
 * registered beforehand.
 */
package lte.trunk.tapp.platform.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.sdk.ble.BLEManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.TerminalSetting;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class BLEServiceTest
{
    /** BLE accessories belong to public terminals: on a TD terminal BluetService keeps no adapter. */
    @BeforeClass
    public static void publicTerminal()
    {
        // Runs once before any test, so the service sees this terminal type from its first start.
        TerminalSetting.use("Altania", "AT100");
    }

    @Test
    public void managerEnablesBluetoothAndScanEndsWithItsBroadcast() throws Exception
    {
        Application app = Host.boot();
        final List<Intent> finished = new ArrayList<Intent>();
        // Takes only broadcasts whose sender holds the BLE manager permission; it must exist
        // before the scan ends to catch the one finish broadcast.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finished.add(intent);
            }
        }, new IntentFilter("lte.trunk.tapp.action.ACTION_SCAN_BLE_FINISH"), "lte.trunk.permission.BLE_MANAGER", null);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        // The watchdog starts the resident services with this intent once the TMS services and
        // the data center are up; the TMS services are not in this build yet.
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, BluetService.class)));
        Host.idle();
        BLEManager ble = BLEManager.getInstance();

        assertTrue(ble.enable(true));
        assertTrue(ble.isEnabled());
        // The manager's view must agree with the adapter's own state.
        assertEquals(adapter.isEnabled(), ble.isEnabled());

        ble.scan();
        // Scanning registers exactly one LE scan callback with the shadow adapter.
        assertEquals(1, shadowAdapter.getLeScanCallbacks().size());

        // No accessory answers: after the 20 s scan period the scan stops and reports no device.
        Handler handler = ReflectionHelpers.getField(Host.service(BluetService.class), "mHandler");
        // Runs the service handler's delayed work up to 20 s ahead, where the scan stop is posted;
        // Host.idle then lets the broadcast be delivered.
        shadowOf(handler.getLooper()).idleFor(Duration.ofSeconds(20));
        Host.idle();
        assertEquals(0, shadowAdapter.getLeScanCallbacks().size());
        assertEquals(1, finished.size());
        // An empty name array, not a missing extra, is the no-device result.
        assertArrayEquals(new String[0], finished.get(0).getStringArrayExtra("deviceNames"));
    }
}
