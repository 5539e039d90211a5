/*
 * Joins group 9001, then presses and releases the PTT key through PttKeyManager, checking that the
 * joined group's floor is granted and then released. The listener records only the voice floor
 * state of 9001 reports that carry floor information. The list is therefore a timeline of floor
 * states.
 */
package lte.trunk.ecomm.callservice.logic.hardware;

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
import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.groupcall.IGroupCallInterface;
import lte.trunk.ecomm.api.groupcall.IGroupCallStateListener;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class PttKeyTest
{
    /** The voice floor state of each report of the group 9001. */
    private final List<Integer> floor = new CopyOnWriteArrayList<Integer>();

    @After
    public void detachSubscriber()
    {
        // Both properties are system properties, so both are cleared for later tests.
        System.clearProperty("tapp.btrunc.groups");
        BtruncTerminal.detach();
    }

    @Test
    public void keyRequestsAndReleasesTheFloorOfTheJoinedGroup() throws Exception
    {
        // Only group 9001 is configured, and it is set before boot just as the subscriber is.
        System.setProperty("tapp.btrunc.groups", "9001");
        BtruncTerminal.boot();
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));
        final IGroupCallInterface group = CallServiceManager.getInstance().getServiceProxy().getGroupCallProxy();
        group.registerListener(new IGroupCallStateListener.Stub()
        {
            @Override
            public void onGroupCallInfoChanged(GroupCallInfo info)
            {
                if ("9001".equals(info.getGroupNumber()) && info.getVoiceFloorInfo() != null)
                {
                    floor.add(info.getVoiceFloorInfo().getState());
                }
            }

            @Override
            public void onNotifyProcessEvent(int event, int reason)
            {
            }
        });
        group.joinGroup("", "9001");
        // The key is pressed only after the join has been reported.
        assertTrue(BtruncTerminal.await(() -> "9001".equals(group.getJoinedGroup())));

        lte.trunk.terminal.pttkeymanager.PttKeyManager.getDefault().keyDown(0);
        // Floor state 2 is the state this test takes as granted, as GroupCallTest does.
        assertTrue(floor.toString(), BtruncTerminal.await(() -> floor.contains(2)));
        lte.trunk.terminal.pttkeymanager.PttKeyManager.getDefault().keyUp(0);
        // Passes only if a 0 comes after the first 2. For example, [0, 2, 0] gives 2 > 1 and
        // passes, while [0, 2] gives 0 > 1 and fails, so a 0 from before the grant does not count.
        assertTrue(floor.toString(), BtruncTerminal.await(() -> floor.lastIndexOf(0) > floor.indexOf(2)));
    }
}
