/*
 * Boots the terminal, takes SMManager's SMDataCenterProxy and writes a string key and an int key
 * through it. A DataObserver watching only the string key collects the changed keys. The test
 * waits until a change is reported, then reads both values back. It also checks that an unset key
 * returns the given default and that the watched key was among the changes.
 */
package lte.trunk.tms.devauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.dc.DataObserver;
import lte.trunk.tms.api.dc.SMDataCenterProxy;
import lte.trunk.tms.api.sm.SMManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class SMDataStoreTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    @Test
    public void valuesSetThroughTheDataCenterAreReadBackAndObserversAreTold() throws Exception
    {
        TmsTerminal.boot(null);
        SMDataCenterProxy dc = SMManager.getDefaultManager().getSMDataCenterBinder();
        // A synchronized set, so the callback can add keys from any thread while the test thread
        // polls it.
        final Set<String> changed = java.util.Collections.synchronizedSet(new HashSet<String>());
        DataObserver observer = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> changedUris)
            {
                changed.addAll(changedUris);
            }
        };
        // Only the STORE key is watched; RUNTIME_TEST_COUNT is not added, so the final check looks
        // only for the STORE key.
        observer.addUri("STORE_SM_PNNA_SERVER_IP_2");
        dc.addDataObserver(observer);

        // Both setters return true on success, so each write is checked before the wait.
        assertTrue(dc.setString("STORE_SM_PNNA_SERVER_IP_2", "localhost:8013"));
        assertTrue(dc.setInt("RUNTIME_TEST_COUNT", 7));
        TmsTerminal.waitUntil(() -> !changed.isEmpty());

        assertEquals("localhost:8013", dc.getString("STORE_SM_PNNA_SERVER_IP_2", null));
        assertEquals(7, dc.getInt("RUNTIME_TEST_COUNT", 0));
        // A key never set returns the default passed in, here -1.
        assertEquals(-1, dc.getInt("RUNTIME_NOT_SET", -1));
        assertTrue(changed.toString(), changed.contains("STORE_SM_PNNA_SERVER_IP_2"));
    }
}
