/*
 * Exercises the group-file exchange. After login stores group 9001, an EXPECT_GROUP_FILE broadcast
 * with expectGroups true is sent. The server then gains group 9002, and a GroupList push with the
 * new GEtag sets off an update. The test waits for EXPECT_GROUP_FILE_RESULT, reads the JSON at its
 * filePath and expects both group numbers and the new name in it. It then writes the JSON back
 * with "Rescue" renamed, sends it as a file URI with machine.GROUP_LIST_UPDATE, and expects two
 * groups, one of them named "Rescue East".
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.terminal.contacts.ContactsTerminal;
import lte.trunk.terminal.contacts.server.UdcServer;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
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
 * Job 9, machine SDK: once a group file is expected, the next group update writes the groups to a
 * file and announces its path with EXPECT_GROUP_FILE_RESULT; a group file handed back with
 * machine.GROUP_LIST_UPDATE is imported into com.altania.egroups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class GroupFileTest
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
    public void groupFileIsExportedAfterTheUpdateAndImported() throws Exception
    {
        final UdcServer udc = terminal.udc;
        udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        udc.putGroup("9001", "Patrol", 1, ContactsTerminal.USER, Arrays.asList(ContactsTerminal.USER));
        terminal.login();
        // The group file is not asked for until login has got as far as the scan-group request.
        TmsTerminal.waitUntil(() -> udc.getRequests().contains("/group/1.0/scaninggroup"));

        Application app = RuntimeEnvironment.getApplication();
        // Recording starts before the request and the push, so a result that is sent quickly is
        // still caught.
        List<Intent> result = TmsTerminal.record("lte.trunk.action.EXPECT_GROUP_FILE_RESULT");
        // The expectation is set before the push, so the update the push sets off comes after it.
        app.sendBroadcast(new Intent("lte.trunk.action.EXPECT_GROUP_FILE").putExtra("expectGroups", true));
        udc.putGroup("9002", "Rescue", 1, "1002", Arrays.asList("1002", ContactsTerminal.USER));
        Map<String, String> push = new HashMap<String, String>();
        push.put("pushmsgcmd", "DownLoad");
        push.put("para", "GroupList");
        push.put("GEtag", String.valueOf(udc.getGroupEtag()));
        terminal.push.push(ContactServiceManager.getDefaultManager().getGroupPushToken(), push);
        TmsTerminal.waitFor(result);

        assertFalse(result.isEmpty());
        // The path comes from the first result's filePath extra, and the whole file is read as
        // UTF-8.
        String json = new String(Files.readAllBytes(new File(result.get(0).getStringExtra("filePath")).toPath()),
                StandardCharsets.UTF_8);
        // The JSON is the assertion message, so a failure shows the file's content.
        assertTrue(json, json.contains("9001") && json.contains("9002") && json.contains("Rescue"));

        // the machine hands a group file back: the groups in it replace the stored ones
        File back = new File(app.getFilesDir(), "groups-back.json");
        // String.replace changes every occurrence of "Rescue", so any other field holding that
        // text changes too; the file is written in the app's files directory.
        Files.write(back.toPath(), json.replace("Rescue", "Rescue East").getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(new Intent("lte.trunk.action.machine.GROUP_LIST_UPDATE")
                .putExtra("contacts_uri", Uri.fromFile(back).toString()));
        TmsTerminal.waitUntil(() -> ContactsTerminal.count(GROUPS, "group_name = 'Rescue East'") == 1);
        assertEquals(1, ContactsTerminal.count(GROUPS, "group_name = 'Rescue East'"));
        // Two rows in all, 9001 and 9002, show the import replaced the stored groups rather than
        // adding a third row.
        assertEquals(2, ContactsTerminal.count(GROUPS, null));
    }
}
