/*
 * Checks that the app host boots with a service named "contactsvc" and that ContactServiceManager
 * stores and returns two kinds of data: the address book and group server cookies, and typed
 * shared-preference values, including removing one. The @BeforeClass setup has to run before
 * Host.boot, because the existing comment ties the resident services' start to the terminal type.
 * Host.idle runs between the writes and the reads. The last assertion shows that the address book
 * cookie set through the manager is the value EcontactsSessionManager returns as the session id,
 * so the two classes share it.
 */
package lte.trunk.terminal.contacts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;
import lte.trunk.tapp.start.TerminalSetting;
import lte.trunk.terminal.contacts.EcontactsSessionManager;
import lte.trunk.tapp.start.PeekService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 10: the resident "contactsvc" keeps cookies and preferences for its clients, and
 * EcontactsManagerService hands out the address book session id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostContext.class, PeekService.class})
public class ContactServiceTest
{
    @BeforeClass
    public static void publicTerminal()
    {
        // a public terminal: on a TD one the resident services wait for the terminal's own login
        TerminalSetting.use("Google", "Pixel");
    }

    @Test
    public void contactServiceKeepsCookiesAndPreferencesAndGivesTheSessionId()
    {
        Application app = Host.boot();
        // The message argument prints the full list of registered names, so a failure shows what
        // did register in place of "contactsvc".
        assertTrue(Host.registeredNames().toString(), Host.registeredNames().contains("contactsvc"));

        ContactServiceManager manager = ContactServiceManager.getDefaultManager();
        manager.setAddressbookServerCookie("JSESSIONID=a1");
        manager.setGroupServerCookie("JSESSIONID=g1");
        manager.setSharedPreferencesValue("contacts_test", "count", 7);
        manager.setSharedPreferencesValue("contacts_test", "name", "x");
        // Lets work queued on the app run before anything is read back, so the reads see the
        // values set above.
        Host.idle();

        assertEquals("JSESSIONID=a1", manager.getAddressbookServerCookie());
        assertEquals("JSESSIONID=g1", manager.getGroupServerCookie());
        // The typed getter takes the key's class and a default, and the default comes back when
        // the key is absent; 7 was stored as an int under "count".
        assertEquals(Integer.valueOf(7), manager.getSharedPreferencesValue("contacts_test", "count", Integer.class, 0));
        assertEquals("x", manager.getSharedPreferencesValue("contacts_test", "name", String.class, null));
        manager.removeSharedPreferenceValue("contacts_test", "count");
        // Once "count" is removed, the same read falls back to the default argument, so 0 comes
        // back, not the earlier 7.
        assertEquals(Integer.valueOf(0), manager.getSharedPreferencesValue("contacts_test", "count", Integer.class, 0));

        assertEquals("JSESSIONID=a1", EcontactsSessionManager.getInstance(app).getEContactsServerSessionId());
    }
}
