package lte.trunk.terminal.contacts;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import com.altania.providers.econtacts.SHA256;
import com.altania.providers.econtacts.UserInfoPublic;

import lte.trunk.terminal.contacts.server.UdcServer;
import lte.trunk.tms.TmsTerminal;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.server.AasServer;
import lte.trunk.tms.server.PushServer;

import org.robolectric.RuntimeEnvironment;

/**
 * A public terminal whose user "1001" logs in through tms against the AAS stand-in, whose login
 * answer names the UDC stand-in as address book and group server; tms's push service is then
 * connected to the push stand-in, as tms does once logged in. Test classes call publicTerminal()
 * in their static initializer, start() in @Before and stop() in @After.
 */
public final class ContactsTerminal
{
    public static final String USER = "1001";

    public final AasServer aas = new AasServer();

    public final UdcServer udc = new UdcServer();

    public PushServer push;

    public SMManager sm;

    public static void publicTerminal()
    {
        TmsTerminal.publicTerminal();
    }

    /**
     * Starts the servers; the caller fills the UDC stand-in before login(). The user's database
     * lies outside the test's own files, so what an earlier run left there is removed first.
     */
    public void start() throws Exception
    {
        File dir = new File(UserInfoPublic.getInstance().getDBPath(RuntimeEnvironment.getApplication()),
                SHA256.Encrypt(USER));
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            files[i].delete();
        }
        udc.start();
        aas.start();
        aas.addDevice(TmsTerminal.IMEI, null);
        aas.addUser("alice", "secret1", USER);
        aas.setUserLoginField("AddressBookServer", udc.getAddress());
        aas.setUserLoginField("UserGroupServer", udc.getAddress());
        push = new PushServer("127.0.0.1");
        push.start();
    }

    /** Device login, user login, then the push connection; returns once push is connected. */
    public void login() throws Exception
    {
        List<Intent> device = TmsTerminal.record("lte.trunk.action.DEVICE_LOGIN_RESULT");
        sm = TmsTerminal.boot(aas);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("lte.trunk.tapp.action.ACTION_RELOGIN"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        TmsTerminal.waitFor(device);
        List<Intent> online = TmsTerminal.record("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        sm.login("alice", "secret1", false);
        TmsTerminal.waitFor(online);
        // the push account of the user; tms signs in with the device's AAS token
        push.addAccount(USER, sm.getDeviceAASToken());
        final PushManager pushManager = new PushManager(app);
        Bundle config = new Bundle();
        config.putString("pushserver", "127.0.0.1");
        config.putInt("pushport", push.getPort());
        config.putString("username", USER);
        config.putString("usertoken", sm.getDeviceAASToken());
        pushManager.connectToServer(config);
        TmsTerminal.waitUntil(pushManager::isConnected);
    }

    public void stop() throws Exception
    {
        udc.stop();
        aas.stop();
        if (push != null)
        {
            push.stop();
        }
    }

    /** The rows of a provider URI, -1 when it gives none. */
    public static int count(Uri uri, String selection)
    {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        if (c == null)
        {
            return -1;
        }
        try
        {
            return c.getCount();
        }
        finally
        {
            c.close();
        }
    }
}
