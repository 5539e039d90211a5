/*
 * Checks that saving the web login and calling start through the LoginInfo plugin leads to an
 * uploaded track point and a scheduled next run. A local GridPatrolServer receives the app's HTTP
 * traffic through proxy properties that are set before each test and cleared after it. The test
 * sets a last-known GPS fix and a running task based on MainActivity. It then starts
 * LocTimingService from the intent the plugin started and polls until the server records a point.
 */
package com.zendetro.cloud.gsmanagement.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;
import com.zendetro.cloud.gsmanagement.MainActivity;
import com.zendetro.cloud.gsmanagement.server.GridPatrolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class LocTimingServiceTest {

    private GridPatrolServer server;

    /**
     * The standard http.proxyHost and http.proxyPort properties route plain HTTP from URL
     * connections to the local server, whatever host the app addresses.
     */
    @Before
    public void pointServerAddressesHere() throws Exception {
        server = new GridPatrolServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        // Clearing the properties keeps the proxy setting out of later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void webLoginStartsTimedUploadOfTheDevicesFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CordovaHost host = new CordovaHost();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(120.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The shadowed ActivityManager returns this single task, with MainActivity as its base, to
        // any code that lists running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // These use call, not exec, so neither action is waited on. save receives the user id u1
        // and the grid id grid-7.
        host.call("LoginInfo", "save", "[\"u1\",\"grid-7\"]");
        host.call("LoginInfo", "start", "[]");
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built from the
        // started intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(LocTimingService.class, started).create().startCommand(0, 1);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time until the
        // server holds a point.
        for (int i = 0; i < 500 && server.trackPoints.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // The point combines the saved ids u1 and grid-7 with the fix's longitude 120.6 and
        // latitude 31.3; the address is null.
        assertEquals("userId=u1;id=grid-7;longitude=120.6;latitude=31.3;address=null", server.trackPoints.get(0));
        // The next timed start is armed.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
