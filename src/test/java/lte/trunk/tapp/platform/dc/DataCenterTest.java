/*
 * Robolectric test of the data center's startup and persistence. It clears the static DataCenter
 * and DataOpenHelper instances so boot starts from nothing. It listens for the permission-guarded
 * availability broadcast, boots the host, and expects that broadcast exactly once. It then writes
 * a string and an int through DataManager and reads them back. Finally it clears only the
 * DataCenter instance and reads both values from a new DataCenter obtained with getDC.
 */
package lte.trunk.tapp.platform.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.sdk.dc.DCConstants;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class DataCenterTest
{
    /** A TD terminal's data center announces itself only after TMS device authentication. */
    @org.junit.BeforeClass
    public static void publicTerminal()
    {
        // Runs once before any test in the class, so every test here sees this terminal setting.
        lte.trunk.tapp.start.TerminalSetting.use("Altania", "AT100");
    }

    @Test
    public void valueIsStoredAndSurvivesARestartOfTheDataCenter() throws Exception
    {
        // A fresh process: the data center and its database helper are process-wide.
        ReflectionHelpers.setStaticField(DataCenter.class, "sDataCenter", null);
        ReflectionHelpers.setStaticField(DataOpenHelper.class, "mDataOpenHelper", null);
        Application app = RuntimeEnvironment.getApplication();
        // Listening as the platform's own listeners do (ConfigManagerImpl, NetworkManagerImpl).
        final List<Intent> available = new ArrayList<Intent>();
        // Registered before Host.boot so a broadcast sent during boot is caught; the permission
        // argument means only senders holding that permission are delivered.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                available.add(intent);
            }
        }, new IntentFilter("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE"), "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        Host.boot();
        // Exactly one announcement: none would mean the data center never became available, and
        // two would mean it announced itself twice during one boot.
        assertEquals(1, available.size());
        // Two different stores are covered: a plain key in the store data, and an entry named T100
        // in the OM config table.
        String stored = DataManager.getUriFor(DCConstants.STORE_DATA, "KEY_TEST");
        String table = DataManager.getUriFor(DCConstants.OM_CONFIG_DATA, "T100");
        DataManager dc = new DataManager(app);

        assertTrue(dc.setString(stored, "v1"));
        // The int is written here and later read back as the string "45" through getValue, so the
        // stored form must round-trip as text.
        assertTrue(dc.setInt(table, 45));
        assertEquals("v1", dc.getString(stored, null));
        // An absent key yields the caller's default ("dflt") rather than null or an empty string.
        assertEquals("dflt", dc.getString(DataManager.getUriFor(DCConstants.STORE_DATA, "KEY_NONE"), "dflt"));

        // A new process of the data center reads everything back from its stores.
        ReflectionHelpers.setStaticField(DataCenter.class, "sDataCenter", null);
        // The database helper singleton is left in place, so the new DataCenter reads from the
        // same stores the first one wrote to.
        DataCenter restarted = DataCenter.getDC(app);
        assertEquals("v1", restarted.getValue(stored));
        assertEquals("45", restarted.getValue(table));
    }
}
