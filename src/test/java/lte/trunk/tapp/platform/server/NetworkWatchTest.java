/*
 * Robolectric test of the platform's local-IP watch. changeConnectivity plays the system's role:
 * it sets the shadow connectivity manager's active Wi-Fi network and, when an address is given,
 * link properties holding it. It then broadcasts the connectivity change and advances the main
 * looper by two seconds. The test checks that each real change is stored under the runtime
 * KEY_LOCAL_IP entry and broadcast once with the new address. Repeating the same address stays
 * silent, and losing the network clears the stored value and broadcasts without the extra.
 */
package lte.trunk.tapp.platform.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.TerminalSetting;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class NetworkWatchTest
{
    /** A TD terminal's data center becomes available only after TMS device authentication. */
    @BeforeClass
    public static void publicTerminal()
    {
        TerminalSetting.use("Altania", "AT100");
    }

    /** The system's side of a change: the default network (with the address, if any) and its broadcast. */
    private static void changeConnectivity(Application app, String address) throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        // The state is CONNECTED when an address is given and DISCONNECTED when it is null; the
        // network is marked available in both cases, and connected only with an address.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(address != null ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, address != null));
        if (address != null)
        {
            LinkProperties link = new LinkProperties();
            // The /24 prefix length goes with the address; only the address is asserted later.
            link.addLinkAddress(new LinkAddress(InetAddress.getByName(address), 24));
            // Link properties are set only for a connected network; on disconnect the watch has no
            // address to read.
            connectivity.setLinkProperties(cm.getActiveNetwork(), link);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The watch waits out the network's fluctuation before it looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void localIpChangeIsStoredAndBroadcast() throws Exception
    {
        // Host.boot returns the application, so the receiver below is registered after boot.
        Application app = Host.boot();
        final List<Intent> changes = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                changes.add(intent);
            }
        }, new IntentFilter("lte.trunk.tapp.action.LOCAL_IP_CHANGED"), "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        // The same runtime URI is read back after each change to see what the watch stored.
        String localIp = DataManager.getUriFor("runtime", "KEY_LOCAL_IP");

        changeConnectivity(app, "10.20.30.40");
        assertEquals("10.20.30.40", DataManager.getDefaultManager().getString(localIp, null));
        assertEquals(1, changes.size());
        // The new address is both stored in the data center and carried as an extra on the
        // broadcast.
        assertEquals("10.20.30.40", changes.get(0).getStringExtra("lte.trunk.tapp.extra.LOCAL_IP"));

        // The same address again is no change.
        changeConnectivity(app, "10.20.30.40");
        // Still one broadcast: the count did not grow for the repeated address.
        assertEquals(1, changes.size());

        // Losing the network clears the address.
        changeConnectivity(app, null);
        assertNull(DataManager.getDefaultManager().getString(localIp, null));
        assertEquals(2, changes.size());
        // The second broadcast carries no address extra, matching the cleared stored value.
        assertNull(changes.get(1).getStringExtra("lte.trunk.tapp.extra.LOCAL_IP"));
    }
}
