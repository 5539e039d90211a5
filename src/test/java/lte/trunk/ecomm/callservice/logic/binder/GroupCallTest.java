/*
 * Joins group 9001 as a subscriber configured with groups 9001 and 9002, then requests the voice
 * floor, releases it and closes the group. After each step the test waits for the matching report.
 * Every listener report is flattened into a group:state:floor string, so the test can wait for one
 * exact combination.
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
import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.groupcall.IGroupCallInterface;
import lte.trunk.ecomm.api.groupcall.IGroupCallStateListener;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class GroupCallTest
{
    /** "group:state:voice floor state" of each report. */
    private final List<String> reports = new CopyOnWriteArrayList<String>();

    @After
    public void detachSubscriber()
    {
        // Both the group list and the subscriber are system properties, which outlive the test, so
        // both are cleared.
        System.clearProperty("tapp.btrunc.groups");
        BtruncTerminal.detach();
    }

    /**
     * Waits for the exact report string and fails with every report seen so far.
     */
    private void await(final String report) throws Exception
    {
        assertTrue(reports.toString(), BtruncTerminal.await(() -> reports.contains(report)));
    }

    @Test
    public void floorIsGrantedInTheJoinedGroupAndReleasedAndTheGroupClosed() throws Exception
    {
        // Set before boot, just as boot sets the subscriber property before starting the host.
        System.setProperty("tapp.btrunc.groups", "9001,9002");
        BtruncTerminal.boot();
        assertTrue(BtruncTerminal.await(() -> EnableManager.getInstance().hasRegister()));
        final IGroupCallInterface group = CallServiceManager.getInstance().getServiceProxy().getGroupCallProxy();
        group.registerListener(new IGroupCallStateListener.Stub()
        {
            @Override
            public void onGroupCallInfoChanged(GroupCallInfo info)
            {
                reports.add(info.getGroupNumber() + ":" + info.getState() + ":"
                        + (info.getVoiceFloorInfo() == null ? -1 : info.getVoiceFloorInfo().getState()));
            }

            @Override
            public void onNotifyProcessEvent(int event, int reason)
            {
            }
        });

        group.joinGroup("", "9001");
        // The join completes asynchronously, so getJoinedGroup is polled until it reports 9001
        // before the floor is requested.
        assertTrue(BtruncTerminal.await(() -> "9001".equals(group.getJoinedGroup())));
        group.floorRequest(0);
        // The awaits trace this order: the request gives group state 2 with floor 2, the release
        // keeps group state 2 with floor 0, and the close gives group state 1 with floor 0.
        await("9001:2:2");
        group.floorRelease(0);
        await("9001:2:0");
        group.closeGroup();
        await("9001:1:0");
    }
}
