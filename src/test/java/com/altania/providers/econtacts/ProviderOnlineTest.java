/*
 * Drives the contacts providers through the platform's login and clear-data broadcasts and checks
 * what each one changes. A login as user 1001 must produce an online status broadcast naming that
 * user. After it, the profile, calls and unified-calls providers answer from an econtacts.db file
 * in a directory named by SHA256.Encrypt of the number. A second login as 2002 must show empty
 * tables, and clearing 1001 must remove that user's directory. Each broadcast goes through send,
 * which calls Host.idle before the test asserts anything.
 */
package com.altania.providers.econtacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 1 and 2: on login the provider opens the user's own database and announces itself online;
 * the providers serve that database; clear user data removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class ProviderOnlineTest
{
    /**
     * Runs once when the class is initialized, so both properties are set before any test boots
     * the host.
     */
    static
    {
        // a public terminal: a TD terminal keeps the users' databases on its device partition
        System.setProperty("tapp.manufacturer", "Google");
        System.setProperty("tapp.model", "Pixel");
    }

    private static final Uri PROFILE = Uri.parse("content://com.altania.eprofile/profile");

    private static final Uri CALLS = Uri.parse("content://com.altania.ecalls/calls");

    /**
     * The permission argument limits delivery to receivers that hold it, and Host.idle follows so
     * callers assert only after it returns.
     */
    private static void send(Application app, String action, String isdn)
    {
        app.sendBroadcast(new Intent(action).putExtra("userISDN", isdn), "lte.trunk.permission.SECURITY_MANAGER");
        Host.idle();
    }

    /**
     * A null cursor fails the test at once, and the finally block closes the cursor even when
     * getCount throws.
     */
    private static int count(ContentResolver cr, Uri uri)
    {
        Cursor c = cr.query(uri, null, null, null, null);
        assertNotNull(c);
        try
        {
            return c.getCount();
        }
        finally
        {
            c.close();
        }
    }

    /** Removes what an earlier run left in a user directory outside the test's own files */
    private static void deleteUser(Context context, String isdn)
    {
        File dir = new File(UserInfoPublic.getInstance().getDBPath(context), SHA256.Encrypt(isdn));
        // listFiles gives null when the directory is absent, which the loop condition covers. Only
        // files one level deep are removed, and the directory delete just returns false if
        // anything is left.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            files[i].delete();
        }
        dir.delete();
    }

    @Test
    public void loginOpensOwnDatabaseAndClearRemovesIt() throws Exception
    {
        Application app = Host.boot();
        final List<Intent> status = new ArrayList<Intent>();
        // Registered before the first login so that the status broadcast sent during it lands in
        // the list.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                status.add(intent);
            }
        }, new IntentFilter("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED"));
        ContentResolver cr = app.getContentResolver();
        // Both users are cleared first so no rows from an earlier run reach the counts below.
        deleteUser(app, "1001");
        deleteUser(app, "2002");

        send(app, "lte.trunk.action.USER_LOGIN", "1001");
        assertFalse("no provider status broadcast", status.isEmpty());
        // Only the last status broadcast is checked, so any sent earlier do not affect the result.
        assertEquals("online", status.get(status.size() - 1).getStringExtra("providerstatus"));
        assertEquals("1001", status.get(status.size() - 1).getStringExtra("userDn"));

        ContentValues profile = new ContentValues();
        profile.put("userid", "1001");
        assertNotNull(cr.insert(PROFILE, profile));
        ContentValues call = new ContentValues();
        call.put("number", "1002");
        call.put("type", 3);
        // The row goes in through the calls provider. The update then reaches it by its returned
        // URI, and the unified query reaches it through the separate unicalls authority.
        Uri callUri = cr.insert(CALLS, call);
        assertEquals(1, count(cr, CALLS));
        ContentValues read = new ContentValues();
        read.put("is_read", 1);
        assertEquals(1, cr.update(callUri, read, null, null));
        Cursor unified = cr.query(Uri.parse("content://com.altania.unicalls/unicalls"), new String[] {"number"}, null, null, null);
        assertTrue(unified.moveToFirst());
        assertEquals("1002", unified.getString(0));
        unified.close();
        // The same directory deleteUser computes: the database path plus the hashed number.
        File userDir = new File(UserInfoPublic.getInstance().getDBPath(app), SHA256.Encrypt("1001"));
        assertTrue(new File(userDir, "econtacts.db").exists());

        // After this login the rows written for 1001 must no longer be visible through either
        // provider.
        send(app, "lte.trunk.action.USER_LOGIN", "2002");
        assertEquals(0, count(cr, PROFILE));
        assertEquals(0, count(cr, CALLS));

        send(app, "lte.trunk.action.CLEAR_USER_DATA", "1001");
        // the clear service is an IntentService: it deletes on its own worker thread
        for (int i = 0; i < 50 && userDir.exists(); i++)
        {
            Thread.sleep(100);
        }
        // Reached once the directory is gone or after 50 polls of 100 ms, about 5 s; in the second
        // case this assertion fails.
        assertFalse(userDir.exists());
    }
}
