/*
 * Registers a heartbeat listener with HeartBeatManager and finds the alarm it scheduled through
 * the shadow AlarmManager. The test advances the main looper by one second, after which the alarm
 * may already have gone off. It fires the alarm by hand only if it is still scheduled, so it is
 * not delivered twice. It then waits up to 5 s for the listener's timeout callback.
 */
package lte.trunk.tapp.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class HeartBeatTest
{
    @Test
    public void listenerTimesOutWhenTheAlarmFires() throws Exception
    {
        Application app = Host.boot();
        final CountDownLatch timeouts = new CountDownLatch(1);
        // Extends the generated Stub, so the listener is a binder object as the AIDL-style
        // interface requires.
        IHeartBeatListener listener = new IHeartBeatListener.Stub()
        {
            @Override
            public void timeout()
            {
                timeouts.countDown();
            }
        };

        // A non-null result is the only check that registration succeeded; the 1 passed here is
        // the heartbeat interval argument.
        assertNotNull(HeartBeatManager.getInstance(app).registHeartbeat(listener, 1));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (alarms.getScheduledAlarms().contains(alarm))
        {
            alarms.fireAlarm(alarm);
        }
        // Runs main-looper work the alarm queued; the latch wait then also allows for a callback
        // that arrives on another thread.
        Host.idle();
        assertTrue(timeouts.await(5, TimeUnit.SECONDS));
    }
}
