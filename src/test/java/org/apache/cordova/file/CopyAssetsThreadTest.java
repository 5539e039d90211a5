/*
 * Runs CopyAssetsThread under Robolectric to copy the app's www asset folder into a temporary
 * directory, then checks the callback result and the copied index page. A CallbackContext subclass
 * collects each PluginResult in a list instead of sending it to the web view, so the result can be
 * asserted after the thread ends.
 */
package org.apache.cordova.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class CopyAssetsThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesTheWebAppFolderOutOfTheAssets() throws Exception {
        CordovaHost host = new CordovaHost();
        final List<PluginResult> results = new ArrayList<PluginResult>();
        CallbackContext cb = new CallbackContext("copy", host.webView) {
            @Override
            public void sendPluginResult(PluginResult r) {
                results.add(r);
            }
        };
        CopyAssetsThread t = new CopyAssetsThread(host.activity, "www", tmp.getRoot().getPath(), cb);
        t.start();
        // The join makes the thread's result and file writes visible before the asserts run.
        t.join();

        // getStatus returns the status as an int ordinal, hence the comparison with OK.ordinal().
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertTrue(new File(tmp.getRoot(), "www/index.html").length() > 0);
    }
}
