/*
 * Checks that a capability report request stores the back camera's formats in the data center and
 * sends a CAPABILITY_OPTION broadcast. One back-facing camera is registered before boot, and the
 * media and video services are started by hand. The e-app version is set, then REPORT_CAPABILITY
 * is broadcast. The Host is idled until the option broadcast shows up or ten seconds pass.
 */
package lte.trunk.tapp.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import lte.trunk.tapp.media.service.MediaService;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.video.service.VideoService;

/**
 * Job 10: the formats of the terminal's cameras are written to the data center and the
 * capability broadcast goes out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class CapabilityReportTest
{
    /**
     * Scans every broadcast the shadow application recorded and returns true at the first one with
     * the option action; its extras are not looked at.
     */
    private static boolean optionSent(Application app)
    {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if ("lte.trunk.tapp.action.CAPABILITY_OPTION".equals(intent.getAction()))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cameraFormatsAreWrittenToTheDataCenterAndReported() throws Exception
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered with ShadowCamera before anything is booted.
        ShadowCamera.addCameraInfo(0, back);
        Application app = Host.boot();
        // The watchdog starts the resident services once the data center announces itself (TMS).
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, MediaService.class)));
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, VideoService.class)));
        Host.idle();
        DataManager dc = DataManager.getDefaultManager();
        // the e-app has registered its version, as it does at its start
        dc.setString(DataManager.getUriFor("runtime", "KEY_EAPP_VER"), "eapp/3.0.0");

        // The request is sent requiring the SEND_TAPP_BROADCAST permission of its receivers.
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.REPORT_CAPABILITY"),
                "lte.trunk.permission.SEND_TAPP_BROADCAST");
        // The deadline is ten seconds on nanoTime. Each round idles the Host and sleeps 50 ms, so
        // about 200 rounds pass before the loop gives up.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!optionSent(app) && System.nanoTime() < end)
        {
            Host.idle();
            Thread.sleep(50);
        }

        // Checked again after the loop, so a timeout fails here instead of passing unnoticed.
        assertTrue(optionSent(app));
        String formats = dc.getString(DataManager.getUriFor("runtime", "BACK_CAMERA_FORMAT"), null);
        assertNotNull(formats);
        // Only the leading "/" of the stored value is checked, not the formats themselves.
        assertTrue(formats, formats.startsWith("/"));
    }
}
