/*
 * Follows a video call from the intent that opens the call screen to what that screen shows. One
 * test dials from the VideoContacts screen and the other sends the incoming-call broadcast. Each
 * test builds VideoCallActivity from the intent started in the step before, then checks which
 * bottom layout is visible and which in-call message appears.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetro.cloud.gsmanagement.R;

import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class VideoCallActivityTest {

    @Test
    public void testScreenDialsAVideoCallThroughTheVideoManager() throws Exception {
        Host.boot();
        // Host.boot runs first so that the activity starts against the booted host.
        VideoContacts screen = Robolectric.buildActivity(VideoContacts.class).setup().get();
        ((EditText) screen.findViewById(R.id.test_get_target_id)).setText("2002");
        screen.findViewById(R.id.btn_test_my).performClick();
        // The click only records the started intent, so the call screen is launched from that
        // intent by hand.
        Intent call = shadowOf(screen).getNextStartedActivity();

        VideoCallActivity callScreen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
        // Host.idle runs between setup and the checks, so the views are read only after it
        // returns.
        Host.idle();

        assertEquals(View.VISIBLE, callScreen.findViewById(R.id.video_bottom_call_layout).getVisibility());
        assertEquals("正在等待对方接听", ((TextView) callScreen.findViewById(R.id.video_incall_message)).getText().toString());
    }

    @Test
    public void incomingCallBroadcastOpensTheAnswerScreen() throws Exception {
        Application app = Host.boot();
        // Only receivers that hold the incoming-call permission get this intent. It carries
        // session 5 from number 2002, call type 1 and format 720P/30.
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.VIDEO_CALL_INCOMING").putExtra("SessionId", 5)
                .putExtra("CallNum", "2002").putExtra("CallType", 1).putExtra("Format", "720P/30"),
                "lte.trunk.permission.VIDEO_CALL_INCOMING");
        Host.idle();
        // The receiver starts the answer screen from the application, so the intent is read from
        // the application's shadow and not from an activity's.
        Intent call = shadowOf(app).getNextStartedActivity();

        VideoCallActivity callScreen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();

        assertEquals(View.VISIBLE, callScreen.findViewById(R.id.video_bottom_incall_layout).getVisibility());
        assertEquals("您有视频来电", ((TextView) callScreen.findViewById(R.id.video_incall_message)).getText().toString());
    }
}
