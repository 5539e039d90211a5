/*
 * Calls AsrPlugin through CordovaHost with and without the speech service package installed, and
 * checks the error code each call answers with.
 */
package com.zendetro.mobile.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class AsrPluginTest {

    @Test
    public void withoutTheSpeechServiceEveryCallAsksToInstallIt() throws Exception {
        // No package for the speech service is installed in this test's environment.
        PluginResult r = new CordovaHost().exec("AsrPlugin", "init", "[\"app1\"]");

        // The service app is not among the assets either, so it cannot be installed (code 1).
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("1", r.getMessage());
    }

    @Test
    public void speakingAnswersOnlyWithTheSpeechResult() throws Exception {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.iflytek.speechcloud";
        // A PackageInfo carrying only the package name is enough for the shadowed package manager
        // to list the service as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        CordovaHost host = new CordovaHost();
        // init goes through call, not exec, so the test does not wait for its result before
        // startSpeaking.
        host.call("AsrPlugin", "init", "[\"app1\"]");

        PluginResult r = host.exec("AsrPlugin", "startSpeaking", "[\"你好\"]");

        // The service refuses to play here (code 3); no invalid-action error follows it.
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("3", r.getMessage());
    }
}
