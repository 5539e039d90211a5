/*
 * Walks one dynamic group through three changes sent to GroupLogService as start-service intents:
 * type 11 with a name and a member list, type 12 with the group number and a new name, and type 13
 * with the group number alone. After each change the groups provider is polled by name until the
 * change shows. The test expects the number "7001" from the group server, the same number after
 * the rename, and no group rows at the end.
 */
package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import lte.trunk.terminal.contacts.server.UdcServer;
import lte.trunk.tapp.start.PeekService;
import lte.trunk.tms.TmsTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 8: a dynamic group is set up on the group server and kept in com.altania.egroups, then
 * renamed and deleted, through the dynamic-group change that GroupLogService handles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class DynamicGroupTest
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

    /**
     * Each change goes to GroupLogService by explicit class, carrying the type and up to two
     * string extras; the delete passes null for the second pair.
     */
    private static void change(int type, String key, String value, String key2, String value2)
    {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE")
                .setClass(app, GroupLogService.class).putExtra("type", type).putExtra(key, value).putExtra(key2, value2));
    }

    private static String groupNumber(String name)
    {
        // Returns the group_number of the first row whose group_name matches, or null when no row
        // matches or the query gives no cursor; that null is what the waits below poll for.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(GROUPS, new String[] {"group_number"},
                "group_name = ?", new String[] {name}, null);
        try
        {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    @Test
    public void setUpRenameAndDeleteADynamicGroup() throws Exception
    {
        UdcServer udc = terminal.udc;
        udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        udc.addContact(new UdcServer.Contact("1002", "Bob", "13800000002"));
        terminal.login();
        // No change is sent until login has got as far as the scan-group request.
        TmsTerminal.waitUntil(() -> udc.getRequests().contains("/group/1.0/scaninggroup"));

        change(11, "dgroupbuildname", "Convoy", "dgroupbuildlist", "1002");
        TmsTerminal.waitUntil(() -> groupNumber("Convoy") != null);
        final String dn = groupNumber("Convoy");
        // The rename and the delete below address the group by this number, not by its name.
        assertEquals("7001", dn);

        change(12, "dgroupmodifydn", dn, "dgroupmodifyname", "Convoy 2");
        TmsTerminal.waitUntil(() -> groupNumber("Convoy 2") != null);
        assertEquals(dn, groupNumber("Convoy 2"));

        change(13, "dgroupdeletedn", dn, null, null);
        TmsTerminal.waitUntil(() -> groupNumber("Convoy 2") == null);
        assertNull(groupNumber("Convoy 2"));
        // With no selection this counts every group row; the user was put in no other group, so
        // zero shows the delete left nothing behind.
        assertEquals(0, ContactsTerminal.count(GROUPS, null));
    }
}
