/*
 * Checks that setting the affiliated groups uploads the new scan list and reports success. The
 * terminal logs in with two groups on the group server, the test waits for the scan-group request
 * that login makes, then calls GroupManager with only "9002". Callback results are collected in a
 * copy-on-write list, as the callback may run on another thread than the test. The test expects
 * exactly one result of 0, and the server's scan list for the user holding only "9002".
 */
package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lte.trunk.ecomm.api.contacts.group.GroupManager;
import lte.trunk.ecomm.api.contacts.group.IAffiliatedCallback;
import lte.trunk.terminal.contacts.server.UdcServer;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 7: IContactService.setAffiliatedGroups, as the call service's GroupManager calls it, uploads
 * the scan list to the group server and reports the result through IGroupAffiliatedCallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class AffiliatedGroupsTest
{
    static
    {
        ContactsTerminal.publicTerminal();
    }

    private final ContactsTerminal terminal = new ContactsTerminal();

    @Before
    public void startServers() throws Exception
    {
        terminal.start();
    }

    @After
    public void stopServers() throws Exception
    {
        terminal.stop();
    }

    @Test
    public void affiliatedGroupsAreUploadedAndReported() throws Exception
    {
        final UdcServer udc = terminal.udc;
        udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        udc.putGroup("9001", "Patrol", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER));
        udc.putGroup("9002", "Rescue", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER));
        terminal.login();
        // The scan-group request marks that login's group work has reached the server, so
        // setAffiliatedGroups is only called after it.
        TmsTerminal.waitUntil(() -> udc.getRequests().contains("/group/1.0/scaninggroup"));

        final List<Integer> results = new CopyOnWriteArrayList<Integer>();
        GroupManager.getInstance().setAffiliatedGroups(Arrays.asList("9002"), new IAffiliatedCallback()
        {
            @Override
            public void onAffiliatedFinish(int result)
            {
                results.add(result);
            }
        });
        TmsTerminal.waitUntil(() -> !results.isEmpty());
        // A one-element list of 0 shows the callback ran exactly once and with result 0.
        assertEquals(Collections.singletonList(0), results);
        assertEquals(Arrays.asList("9002"), udc.getScanGroups(ContactsTerminal.USER));
    }
}
