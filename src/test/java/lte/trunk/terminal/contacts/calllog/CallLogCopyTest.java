/*
 * Runs on the default TD terminal with no server. Two in-process content providers are registered,
 * one as call_log holding three calls and one as the launcher's badge settings, and stale files in
 * the user's database directory are deleted. The host is booted and a USER_LOGIN broadcast for
 * "1001" is sent. The test then polls, calling Host.idle() between tries, until the calls provider
 * holds the three copied calls, and checks that the unread missed call kept its values. Last it
 * starts WriteMissedCallService's badge action and expects badge 1 at the launcher provider.
 */
package lte.trunk.terminal.contacts.calllog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.altania.providers.econtacts.SHA256;

import lte.trunk.tapp.platform.appdal.TdEnvironment;
import lte.trunk.tapp.start.Host;
import lte.trunk.terminal.contacts.WriteMissedCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 11, on the default TD terminal: when the user's database comes online the terminal's call
 * log is copied into com.altania.ecalls, and the missed-call badge counts the unread missed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogCopyTest
{
    /** The terminal's own call log (content://call_log), which the device brings. */
    public static class DeviceCallLog extends ContentProvider
    {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
         * starts empty and nothing stays on disk between runs.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate()
        {
            // addCall sets only number, date, type and is_read; the other columns stay null, and
            // photo_id falls back to its default of 0.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, numbertype INTEGER, is_read INTEGER, photo_id INTEGER NOT NULL DEFAULT 0,"
                    + " geocoded_location TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // The URI is ignored and projection, selection, arguments and sort order go straight
            // to the calls table, so any path under the authority reads the same table.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // The new row id is appended to the given URI; db.insert returns -1 on failure, which
            // would give a URI ending in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }
    }

    /** The launcher's badge settings: keeps the badge numbers it is given. */
    public static class Launcher extends ContentProvider
    {
        /**
         * Static so the test can read what any provider instance received, and copy-on-write
         * because call may run on another thread than the test's polling loop.
         */
        static final List<Integer> badges = new CopyOnWriteArrayList<Integer>();

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            // Only change_badge is recorded; a missing badgenumber reads as 0, and other methods
            // are ignored.
            if ("change_badge".equals(method))
            {
                badges.add(extras.getInt("badgenumber"));
            }
            return null;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }
    }

    /**
     * Inserts through the provider object, not the resolver, so it works before the host is
     * booted; every call gets the same fixed date. Type 3 is CallLog.Calls.MISSED_TYPE and 1 is
     * INCOMING_TYPE.
     */
    private static void addCall(DeviceCallLog log, String number, int type, int read)
    {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", 1700000000000L);
        values.put("type", type);
        values.put("is_read", read);
        log.insert(android.provider.CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Returns -1 when the query gives no cursor, so the polling loop keeps waiting rather than
     * failing on a provider that is not there yet.
     */
    private static int count(Uri uri, String selection)
    {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        try
        {
            return c == null ? -1 : c.getCount();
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
    public void loginCopiesTheCallLogAndCountsMissedCalls() throws Exception
    {
        // "call_log" is the authority of CallLog.Calls.CONTENT_URI, so the app's reads of the
        // device call log land on this provider.
        DeviceCallLog log = Robolectric.setupContentProvider(DeviceCallLog.class, "call_log");
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        // Three calls: missed and unread (1002), incoming and read (1003), missed and read (1004);
        // this leaves one unread missed call.
        addCall(log, "1002", 3, 0);
        addCall(log, "1003", 1, 1);
        addCall(log, "1004", 3, 1);

        // the app's device-protected data directory, which Android makes at install time; a TD
        // terminal keeps the users' databases there, so what an earlier run left is removed
        File app = new File(TdEnvironment.getDataDirectoryPath(), "lte.trunk.tapp");
        app.mkdirs();
        // The user's directory is named by SHA256.Encrypt of "1001" under Users; when it does not
        // exist yet listFiles gives null and the loop does nothing.
        File[] old = new File(new File(app, "Users"), SHA256.Encrypt("1001")).listFiles();
        for (int i = 0; old != null && i < old.length; i++)
        {
            old[i].delete();
        }
        Application application = Host.boot();
        // tms announces the user's login
        application.sendBroadcast(new Intent("lte.trunk.action.USER_LOGIN").putExtra("userISDN", "1001"),
                "lte.trunk.permission.SECURITY_MANAGER");
        Uri ecalls = Uri.parse("content://com.altania.ecalls/calls");
        // At most 50 tries 100 ms apart, about five seconds, before the assertion below reports
        // the count it last saw.
        for (int i = 0; i < 50 && count(ecalls, null) != 3; i++)
        {
            Thread.sleep(100);
            Host.idle();
        }
        assertEquals(3, count(ecalls, null));
        // The copy keeps number, type and is_read: the one unread missed call shows up once with
        // the same values.
        assertEquals(1, count(ecalls, "number = '1002' AND type = 3 AND is_read = 0"));

        // the dialer asks for the badge once the log has changed; with no user session in tms
        // only the terminal's own log counts
        Launcher.badges.clear();
        application.startService(new Intent(WriteMissedCallService.ACTION_CHANGE_MISSED_CALL_BADGE)
                .setClass(application, WriteMissedCallService.class));
        // Same bounded wait as above; it ends at the first badge number the launcher provider
        // receives.
        for (int i = 0; i < 50 && Launcher.badges.isEmpty(); i++)
        {
            Thread.sleep(100);
            Host.idle();
        }
        // Badge 1: of the two missed calls only 1002 is unread. Only the first badge number
        // received is checked.
        assertEquals(Integer.valueOf(1), Launcher.badges.get(0));
    }
}
