package lte.trunk.tms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lte.trunk.tapp.start.Host;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.keystore.AndroidKeyStoreProvider;
import lte.trunk.tms.server.AasServer;

/**
 * Boots the app as a public terminal whose AAS setting points at the AAS stand-in on this
 * machine. A test class calls publicTerminal() in its static initializer.
 */
public final class TmsTerminal
{
    public static final String IMEI = "860000000000001";

    private TmsTerminal()
    {
    }

    /** A public terminal (the TD ones keep their device store on a partition of their own). */
    public static void publicTerminal()
    {
        System.setProperty("tapp.manufacturer", "Google");
        System.setProperty("tapp.model", "Pixel");
    }

    /** Boots; aas null leaves the AAS setting empty. */
    public static SMManager boot(AasServer aas) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device's key store, which the plain JVM lacks
        AndroidKeyStoreProvider.install();
        Host.boot();
        SMManager sm = SMManager.getDefaultManager();
        if (aas != null)
        {
            sm.setAAServerIP(aas.getAddress());
        }
        // the user has allowed the system service, as the login screen asks
        sm.setSystemNotification(0);
        return sm;
    }

    /** The broadcasts of these actions, as they were when received. */
    public static List<Intent> record(String... actions)
    {
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
        {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(new Intent(intent));
            }
        }, filter);
        return received;
    }

    /** Runs the app (and its clock) until some broadcast has been recorded or 10 s have passed. */
    public static void waitFor(final List<Intent> received) throws InterruptedException
    {
        waitUntil(new BooleanSupplier()
        {
            @Override
            public boolean getAsBoolean()
            {
                return !received.isEmpty();
            }
        });
    }

    /** Runs the app (and its clock) until the condition holds or 10 s have passed. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }
}
