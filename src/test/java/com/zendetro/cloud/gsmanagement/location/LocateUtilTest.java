/*
 * Calls the LocateUtil plugin's locate action through CordovaHost.exec with fine-location
 * permission granted, and checks the reply with and without a last-known GPS fix.
 */
package com.zendetro.cloud.gsmanagement.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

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
public class LocateUtilTest {

    @Test
    public void locateAnswersLatitudeLongitudeAndAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted in both tests, so only the presence of a fix differs between
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(120.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        PluginResult r = new CordovaHost().exec("LocateUtil", "locate", "[]");

        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        // The message joins latitude, longitude and address with |||, so 31.3, 120.6 and a null
        // address give 31.3|||120.6|||null.
        assertEquals("31.3|||120.6|||null", r.getStrMessage());
    }

    @Test
    public void locateFailsWithoutAFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // No fix is set here, and Robolectric resets the application between tests, so the other
        // test's fix does not carry over.
        PluginResult r = new CordovaHost().exec("LocateUtil", "locate", "[]");

        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
    }
}
