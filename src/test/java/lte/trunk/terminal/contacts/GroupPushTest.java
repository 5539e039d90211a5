/*
 * Checks that a GroupAttribute update push refreshes one stored group. After login stores group
 * 9001 as "Patrol", the server's copy is renamed, and a push carrying the group's DN is sent to
 * the group push token. The test waits until the provider holds "Patrol North" and expects still
 * one group row in total.
 */
package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.contacts.server.UdcServer;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 5: a push message for the groups (InfoReceiver, PushStatusService) names the update to
 * make: here the attributes of one group, which are fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class GroupPushTest
{
    static
    {
        ContactsTerminal.publicTerminal();
    }

    private static final Uri GROUPS = Uri.parse("content://com.altania.egroups/groups");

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
    public void groupAttributePushRenamesTheGroup() throws Exception
    {
        UdcServer udc = terminal.udc;
        udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        udc.putGroup("9001", "Patrol", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER));
        terminal.login();
        TmsTerminal.waitUntil(() -> ContactsTerminal.count(GROUPS, "group_name = 'Patrol'") == 1);
        assertEquals(1, ContactsTerminal.count(GROUPS, "group_name = 'Patrol'"));

        // The server's copy is renamed before the push, so the fetch the push sets off returns the
        // new name.
        udc.putGroup("9001", "Patrol North", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER));
        Map<String, String> push = new HashMap<String, String>();
        push.put("pushmsgcmd", "Update");
        push.put("para", "GroupAttribute");
        push.put("GroupDN", "9001");
        // Addressed to the group push token the contact service holds; the pushmsgcmd, para and
        // GroupDN entries name the command, the kind of update and the group.
        terminal.push.push(ContactServiceManager.getDefaultManager().getGroupPushToken(), push);
        TmsTerminal.waitUntil(() -> ContactsTerminal.count(GROUPS, "group_name = 'Patrol North'") == 1);
        assertEquals(1, ContactsTerminal.count(GROUPS, "group_name = 'Patrol North'"));
        // One row in all shows the rename updated group 9001 in place instead of adding a second
        // row.
        assertEquals(1, ContactsTerminal.count(GROUPS, null));
    }
}
