/*
 * Covers the failed address-book login. The login answer points AddressBookServer at a second UDC
 * server with no contacts, while the terminal's own UDC server still serves groups and knows the
 * user. After login the test polls Robolectric's shadow alarm manager for an alarm whose pending
 * intent targets FailureRetryAlarmService. It then checks that the alarm is of type RTC and that
 * the empty server received an address-book login request.
 */
package lte.trunk.terminal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 3, error path: when the address-book server refuses the login (it doesn't know the user),
 * the login schedules the failure retry alarm, which starts FailureRetryAlarmService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeekService.class)
public class EcontactsLoginRetryTest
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

    /**
     * Only started inside the test, because its address is read after start and written into the
     * login answer before login().
     */
    private final UdcServer addressBook = new UdcServer();

    @After
    public void stopServers() throws Exception
    {
        terminal.stop();
        addressBook.stop();
    }

    @Test
    public void refusedLoginSchedulesTheRetryAlarm() throws Exception
    {
        // the group server knows the user, the address-book server has no contacts
        terminal.udc.addContact(new UdcServer.Contact(ContactsTerminal.USER, "Alice", "13800000001"));
        addressBook.start();
        // Overrides the AddressBookServer field that start() set, so only address-book traffic
        // goes to the empty server; UserGroupServer still names the terminal's UDC server.
        terminal.aas.setUserLoginField("AddressBookServer", addressBook.getAddress());
        terminal.login();

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // retryAlarm is run again on each poll, since the alarm may be set some time after login()
        // returns.
        TmsTerminal.waitUntil(() -> retryAlarm(alarms) != null);
        assertNotNull(retryAlarm(alarms));
        // AlarmManager.RTC is wall-clock time that does not wake the device, as opposed to
        // RTC_WAKEUP or the elapsed-time types.
        assertEquals(AlarmManager.RTC, retryAlarm(alarms).type);
        assertTrue(addressBook.getRequests().contains("/addressbook/1.0/login"));
    }

    /** The scheduled alarm that starts FailureRetryAlarmService, or null */
    private static ShadowAlarmManager.ScheduledAlarm retryAlarm(ShadowAlarmManager alarms)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // Alarms without a PendingIntent have a null operation and are skipped; for the others
            // the shadow gives back the intent the pending intent was made from.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            // Matching is by component class name, so broadcasts without a component and alarms
            // for other services are passed over; the first match is returned.
            if (intent != null && intent.getComponent() != null
                    && FailureRetryAlarmService.class.getName().equals(intent.getComponent().getClassName()))
            {
                return alarm;
            }
        }
        return null;
    }
}
