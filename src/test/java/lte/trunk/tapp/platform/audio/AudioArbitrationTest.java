package lte.trunk.tapp.platform.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class AudioArbitrationTest
{
    @Test
    public void secondOutgoingCallIsRefusedUntilTheFirstReleasesTheToken() throws Exception
    {
        // Android grants the permissions the manifest asks for at install.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host.boot();
        // The watchdog starts the resident services with this intent once the TMS services and
        // the data center are up; the TMS services are not in this build yet.
        app.startService(ServiceManager.createServiceIntent(new ComponentName(app, AudioService.class)));
        Host.idle();
        TAppAudioManager audio = new TAppAudioManager(app);
        int voice = audio.requestAudioSid(TAppAudioManager.AUDIO_CALL, TAppAudioManager.OUT_GOINGING_CALL, 0, 1, 0);
        int video = audio.requestAudioSid(TAppAudioManager.VIDEO_CALL, TAppAudioManager.OUT_GOINGING_CALL, 0, 1, 0);

        assertEquals(TAppAudioManager.ALLOWED, audio.requestToRing(voice));
        assertEquals(TAppAudioManager.ALLOWED, audio.requestToCall(voice));
        // An outgoing call is not prior to the call that holds the token.
        assertTrue(TAppAudioManager.isRejected(audio.requestToRing(video)));
        assertTrue(TAppAudioManager.isRejected(audio.requestToCall(video)));

        assertTrue(audio.releaseSession(voice));
        assertEquals(TAppAudioManager.ALLOWED, audio.requestToRing(video));
        assertEquals(TAppAudioManager.ALLOWED, audio.requestToCall(video));
    }
}
