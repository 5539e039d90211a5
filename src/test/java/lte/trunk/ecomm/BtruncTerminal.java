package lte.trunk.ecomm;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.platform.server.ServiceManagerImpl;
import lte.trunk.tapp.platform.server.SvcWatchDog;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.start.Host;

/**
 * Boots the TD terminal with a B-TrunC subscriber on the modem stand-in (the setting
 * tapp.btrunc.user). A test class calls {@link #detach()} in its @After.
 */
public final class BtruncTerminal
{
    public static final String USER = "8613800000001";

    private BtruncTerminal()
    {
    }

    public static Application boot()
    {
        System.setProperty("tapp.btrunc.user", USER);
        // Alarms go off when the app's clock reaches them, as on the terminal.
        ShadowAlarmManager.setAutoSchedule(true);
        Application app = Host.boot();
        if (!Host.registeredNames().contains("callsvc"))
        {
            // On a TD terminal with the platform app only (no -Dtapp.systemApps=lte.trunk.tmscore)
            // the data center never announces itself, so the watchdog's priority group never
            // reports ready: the resident services are started as the watchdog then does.
            SvcWatchDog watchDog = ReflectionHelpers.getField(ServiceManagerImpl.getDefault(), "watchDog");
            watchDog.onPriorityServiceReady();
            Host.settle();
        }
        // The host has no network link: the terminal's address is this machine's, stored as the
        // platform's network manager stores the link address.
        DataManager.getDefaultManager().setString(DataManager.getUriFor("runtime", "KEY_LOCAL_IP"), "127.0.0.1");
        // The terminal runs a few seconds more: the retries scheduled during the start (the NAS
        // router's 2 s wait for the transport service) go off.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return app;
    }

    public static void detach()
    {
        System.clearProperty("tapp.btrunc.user");
    }

    /** A state of the app that a test waits for. */
    public interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Runs the app (and its clock) until the condition holds or 5 s have passed; returns the condition. */
    public static boolean await(Condition condition) throws Exception
    {
        for (int i = 0; i < 50 && !condition.holds(); i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return condition.holds();
    }
}
