package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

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
 * Job 3: once the user is online and push has given the address book its token,
 * EcontactsLogService logs in to the address-book server and downloads the contacts into
 * com.altania.econtacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class EcontactsLoginTest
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
    public void loginDownloadsTheAddressBook() throws Exception
    {
        terminal.udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        terminal.udc.addContact(new UdcServer.Contact("1002", "Bob", "13800000002"));
        terminal.login();

        // the contact's data rows: its DN (kind 101) and its mobile phone (kind 2)
        final Uri data = Uri.parse("content://com.altania.econtacts/econtactsdata");
        TmsTerminal.waitUntil(() -> ContactsTerminal.count(data, "dataset1 = '1002' AND dataset2 = '101'") == 1);
        assertEquals(1, ContactsTerminal.count(data, "dataset1 = '1002' AND dataset2 = '101'"));
        assertEquals(1, ContactsTerminal.count(data, "dataset1 = '13800000002' AND dataset2 = '2'"));
        assertTrue(terminal.udc.getRequests().toString(), terminal.udc.getRequests().contains("/addressbook/1.0/login"));
    }
}
