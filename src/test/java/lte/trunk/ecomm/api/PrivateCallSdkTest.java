/*
 * Checks the public PrivateCallManager SDK end to end. After the terminal boots and EnableManager
 * reports registration, a listener collects the states of the foreground call to one number. Dial
 * must then bring state 3 into that list, and hangup must bring state 7. Each step waits with
 * BtruncTerminal.await, which advances the main looper, because the states arrive asynchronously
 * from the call service.
 */
package lte.trunk.ecomm.api;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lte.trunk.ecomm.BtruncTerminal;
import lte.trunk.ecomm.api.privatecall.CallSessionInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallManager;
import lte.trunk.ecomm.api.privatecall.PrivateCallStateListener;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PrivateCallSdkTest
{
    /**
     * Clears the subscriber property that boot set, so later test classes start without it.
     */
    @After
    public void detachSubscriber()
    {
        BtruncTerminal.detach();
    }

    @Test
    public void sdkCallReachesTheServiceAndItsListenerHearsTheStates() throws Exception
    {
        BtruncTerminal.boot();
        // The call is placed only after EnableManager reports registration; boot itself does not
        // wait for it.
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));
        // A copy-on-write list, because the callbacks and the polling in await may run on
        // different threads.
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        PrivateCallManager calls = PrivateCallManager.getInstance();
        assertTrue(calls.registerListener(new PrivateCallStateListener()
        {
            @Override
            public void onPrivateCallInfoChanged(PrivateCallInfo info)
            {
                CallSessionInfo call = info.getForegroundCall();
                // Reports with no foreground call, or for other numbers, are ignored, so the list
                // holds only this call's states.
                if (call != null && "8613800000004".equals(call.getContactNumber()))
                {
                    states.add(call.getState());
                }
            }
        }));

        calls.dial("8613800000004", PrivateCallManager.CALL_TYPE_VOICE_CALL);
        // The list is the failure message, showing which states did arrive before time ran out.
        assertTrue(states.toString(), BtruncTerminal.await(() -> states.contains(3)));
        calls.hangup();
        assertTrue(states.toString(), BtruncTerminal.await(() -> states.contains(7)));
    }
}
