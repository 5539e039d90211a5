package lte.trunk.tapp.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.poc.PocConstants;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PocCallTest
{
    @Test
    public void pressNeedsASelectedGroup()
    {
        Application app = Host.boot();
        assertTrue(Host.registeredNames().contains(PocManager.SVC_NAME));
        PocManager poc = new PocManager(app);

        assertEquals(PocConstants.POC_SELECT_GROUP_FAIL, poc.pocPress());
        assertEquals(0, poc.getPocSession().sessionExist);

        assertEquals(PocConstants.POC_SUCCESS, poc.pocSelectGroup(true, "9001"));
        assertEquals("9001", poc.getPocConfigSelectGroup());
        assertEquals(PocConstants.POC_SELECT_SAME_GROUP_FAIL, poc.pocSelectGroup(true, "9001"));
    }
}
