/*
 * Starts a pulled video call to one number through the call service's video binder, then hangs it
 * up, waiting each time for the listener to report the matching state. The listener is registered
 * for the pull call type only and records number:state of the foreground session. The expected
 * states come from VideoCallSessionInfo's OFFHOOK and DISCONNECTED constants rather than fixed
 * numbers.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.ecomm.api.CallServiceManager;
import lte.trunk.ecomm.api.video.IVideoCallStateListener;
import lte.trunk.ecomm.api.video.IVideoInterface;
import lte.trunk.ecomm.api.video.VideoCallInfo;
import lte.trunk.ecomm.api.video.VideoCallSessionInfo;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class VideoCallTest
{
    /** "number:state" of each call the service reports. */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    private void await(final String call) throws Exception
    {
        // Polls through BtruncTerminal.await and fails with every report seen.
        assertTrue(calls.toString(), BtruncTerminal.await(() -> calls.contains(call)));
    }

    @Test
    public void pulledVideoConnectsAndHangsUp() throws Exception
    {
        BtruncTerminal.boot();
        // Registration must be reported before the call starts, and boot alone does not wait for
        // it.
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));
        IVideoInterface video = CallServiceManager.getInstance().getServiceProxy().getVideoProxy();
        // The listener is registered with the same call type that the call is started with below.
        video.registerListener(VideoCallSessionInfo.CALL_TYPE_VIDEO_PULL, new IVideoCallStateListener.Stub()
        {
            @Override
            public void onVideoCallInfoChanged(VideoCallInfo info)
            {
                VideoCallSessionInfo call = info.getForegroundCall();
                // Reports with no foreground call are skipped.
                if (call != null)
                {
                    calls.add(call.getContactNumber() + ":" + call.getState());
                }
            }

            @Override
            public void onNotifyProcessEvent(int event, int cause)
            {
            }
        });

        video.startVideoCall("8613800000003", VideoCallSessionInfo.CALL_TYPE_VIDEO_PULL, 1);
        // The expected text is built from the constant, so it follows whatever value OFFHOOK
        // holds.
        await("8613800000003:" + VideoCallSessionInfo.OFFHOOK);
        video.hangup();
        await("8613800000003:" + VideoCallSessionInfo.DISCONNECTED);
    }
}
