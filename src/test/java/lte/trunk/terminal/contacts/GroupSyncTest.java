/*
 * Checks the group download at login and the incremental download on push. Login must store one
 * group with two members and broadcast DATABASE_READY. The server then gains a second group, and a
 * GroupList push carries its GEtag. The test expects two groups and four member rows, a
 * groupsincrement request, and the full groups request made only once.
 */
package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
 * Job 4: at login GroupLogService downloads the user's groups and their members from the group
 * server into com.altania.egroups and announces the database ready; a group-list push with a new
 * GEtag then fetches only what changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class GroupSyncTest
{
    static
    {
        ContactsTerminal.publicTerminal();
    }

    private static final Uri GROUPS = Uri.parse("content://com.altania.egroups/groups");

    private static final Uri MEMBERS = Uri.parse("content://com.altania.egroups/groupsmembers");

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
    public void fullDownloadAtLoginThenIncrementByEtag() throws Exception
    {
        UdcServer udc = terminal.udc;
        udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        udc.addContact(new UdcServer.Contact("1002", "Bob", "13800000002"));
        udc.putGroup("9001", "Patrol", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER, "1002"));
        // Recording starts before login(), since the ready broadcast may be sent while login() is
        // still running.
        final List<Intent> ready = TmsTerminal.record("lte.trunk.terminal.contacts.action.DATABASE_READY");
        terminal.login();

        // Both conditions are waited for, as the broadcast and the member rows need not arrive
        // together; the two members are the user and "1002" in group 9001.
        TmsTerminal.waitUntil(() -> !ready.isEmpty() && ContactsTerminal.count(MEMBERS, null) == 2);
        assertFalse(ready.isEmpty());
        assertEquals(1, ContactsTerminal.count(GROUPS, null));
        assertEquals(2, ContactsTerminal.count(MEMBERS, null));

        // the group server adds a group and pushes its new GEtag
        udc.putGroup("9002", "Rescue", 1, "1002", Arrays.asList("1002", ContactsTerminal.USER));
        Map<String, String> push = new HashMap<String, String>();
        push.put("pushmsgcmd", "DownLoad");
        push.put("para", "GroupList");
        // The tag is read after the second group is added, so the push carries the server's
        // current GEtag.
        push.put("GEtag", String.valueOf(udc.getGroupEtag()));
        terminal.push.push(ContactServiceManager.getDefaultManager().getGroupPushToken(), push);
        // Four member rows, two per group, since both groups list the user and "1002".
        TmsTerminal.waitUntil(() -> ContactsTerminal.count(MEMBERS, null) == 4);
        assertEquals(2, ContactsTerminal.count(GROUPS, null));
        assertEquals(4, ContactsTerminal.count(MEMBERS, null));
        assertTrue(udc.getRequests().toString(), udc.getRequests().contains("/group/1.0/groupsincrement"));
        // A single full groups request shows the push was served by the increment alone, without a
        // second full download.
        assertEquals(1, Collections.frequency(udc.getRequests(), "/group/1.0/groups"));
    }
}
