/*
 * Checks the BaiduGeoBroker plugin's replies built from a last-known network-provider fix: a
 * one-off getLocation, an addWatch, and the failure when there is no fix.
 */
package com.zendetro.mobile.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class BaiduGeoBrokerTest {

    @Test
    public void getLocationAnswersTheFixAndAWatchKeepsItsCallback() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(120.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        CordovaHost host = new CordovaHost();

        PluginResult once = host.exec("BaiduGeoBroker", "getLocation", "[10000]");
        PluginResult watched = host.exec("BaiduGeoBroker", "addWatch", "[\"w1\"]");

        assertEquals(PluginResult.Status.OK.ordinal(), once.getStatus());
        // The message is a JSON object, and its longitude is a double, so it is compared within
        // 1e-9.
        assertEquals(120.6, new JSONObject(once.getMessage()).getDouble("longitude"), 1e-9);
        assertEquals(false, once.getKeepCallback());
        // The one-off reply releases its callback, while the watch keeps it so that later results
        // can reach the page on the same callback id.
        assertEquals(true, watched.getKeepCallback());
    }

    @Test
    public void withoutAFixTheRequestFails() throws Exception {
        // No fix is set here, so the request fails, and code 2 in the JSON message marks the
        // failure.
        PluginResult r = new CordovaHost().exec("BaiduGeoBroker", "getLocation", "[10000]");

        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals(2, new JSONObject(r.getMessage()).getInt("code"));
    }
}
