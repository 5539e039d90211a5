/*
 * Boots the terminal and reads two values that the data center loaded into the part
 * cm_tapp_config. It then changes one value and copies the whole part into a string map.
 * CmXmlProcessor writes that map to an XML file under a temporary folder with business type "tapp"
 * and parses it back. The file must carry the changed value and a value left unchanged, and five
 * keys in all. A template lookup for an unknown business type returns null.
 */
package lte.trunk.tms.om.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tms.TmsTerminal;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest
{
    static
    {
        TmsTerminal.publicTerminal();
    }

    /**
     * JUnit's TemporaryFolder rule gives each test a new directory and deletes it afterwards, so
     * the written tapp.xml never outlives the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void shippedTemplateFillsTheStoreAndTheStoreIsWrittenBackAsXml() throws Exception
    {
        TmsTerminal.boot(null);
        // the data center loaded the shipped template (res/raw/configure.xml) into cm_tapp_config
        DataManager dc = DataManager.getDefaultManager();
        // T1316 is read as a string and T1007 as an int; both defaults differ from the expected
        // values, so a missing key fails the checks.
        assertEquals("2", dc.getString(DataManager.getUriFor("cm_tapp_config", "T1316"), null));
        assertEquals(240, dc.getInt(DataManager.getUriFor("cm_tapp_config", "T1007"), 0));

        // Changed before the part is read out, so the written file shows the store's current
        // value, "4", not the template's "2".
        dc.setString(DataManager.getUriFor("cm_tapp_config", "T1316"), "4");
        Bundle stored = dc.getValuesByPart(DataManager.getUriFor("cm_tapp_config"));
        Map<String, String> values = new HashMap<String, String>();
        for (String key : stored.keySet())
        {
            // String.valueOf turns each stored value into text, so an int such as 240 is written
            // as "240".
            values.put(key, String.valueOf(stored.get(key)));
        }
        CmXmlProcessor xml = new CmXmlProcessor(RuntimeEnvironment.getApplication());
        File out = new File(dir.getRoot(), "tapp.xml");
        assertTrue(xml.writeXml(values, null, null, out.getPath(), "tapp"));

        List<String> keys = new ArrayList<String>();
        // parseXml fills the keys list as it reads, and the size check counts those five keys.
        Map<String, String> back = xml.parseXml(null, keys, out.getPath());
        assertEquals("4", back.get("T1316"));
        assertEquals("50", back.get("T1317"));
        assertEquals(5, keys.size());
        // an unknown business type has no template
        assertNull(xml.parseXmlFromTemplate("other", null));
    }
}
