/*
 * Drives the call service's private call binder directly. A listener records number:state for the
 * foreground, background and ringing call of every report, and the test waits for those strings. A
 * call to one number must reach state 3 and then, after hangup, state 7. A dial with an empty
 * number must end in state 7 without ever reaching 3.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import static org.junit.Assert.assertFalse;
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
import lte.trunk.ecomm.api.privatecall.CallSessionInfo;
import lte.trunk.ecomm.api.privatecall.IPrivateCallStateListener;
import lte.trunk.ecomm.api.privatecall.IPrivteCallInterface;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PrivateCallTest
{
    /** "number:state" of each call the service reports. */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    /**
     * Fails with all recorded reports if the string does not appear within await's limit of about
     * 5 s.
     */
    private void await(final String call) throws Exception
    {
        assertTrue(calls.toString(), BtruncTerminal.await(() -> calls.contains(call)));
    }

    @Test
    public void callConnectsAndHangsUpAndAnEmptyNumberEndsUnconnected() throws Exception
    {
        BtruncTerminal.boot();
        // Calls are placed only after EnableManager reports registration, which boot does not wait
        // for.
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));
        IPrivteCallInterface call = CallServiceManager.getInstance().getServiceProxy().getPriviteCallProxy();
        call.registerListener(new IPrivateCallStateListener.Stub()
        {
            @Override
            public void onPrivateCallInfoChanged(PrivateCallInfo info)
            {
                // All three call slots are checked, because a call may be reported in any of them;
                // empty slots are null and skipped.
                for (CallSessionInfo session : new CallSessionInfo[] {info.getForegroundCall(),
                        info.getBackgroundCall(), info.getRingingCall()})
                {
                    if (session != null)
                    {
                        calls.add(session.getContactNumber() + ":" + session.getState());
                    }
                }
            }

            @Override
            public void onNotifyProcessEvent(int event, int reason)
            {
            }
        });

        call.dial("8613800000002", 4, 0, false);
        await("8613800000002:3");
        call.hangup();
        await("8613800000002:7");

        // With an empty contact number the recorded string starts with the colon, as in ":7".
        call.dial("", 4, 0, false);
        await(":7");
        // This is checked only after the end state has arrived; reports are appended in order, so
        // any connected report would already be in the list.
        assertFalse(calls.contains(":3"));
    }
}
