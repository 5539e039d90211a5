package lte.trunk.ecomm;

import android.app.Application;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.platform.server.ServiceManagerImpl;
import lte.trunk.tapp.platform.server.SvcWatchDog;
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
        Application app = Host.boot();
        if (!Host.registeredNames().contains("callsvc"))
        {
            // Until the data center announces itself on a TD terminal, the watchdog's priority
            // group never reports ready: the resident services are started as the watchdog then does.
            SvcWatchDog watchDog = ReflectionHelpers.getField(ServiceManagerImpl.getDefault(), "watchDog");
            watchDog.onPriorityServiceReady();
            Host.idle();
        }
        return app;
    }

    public static void detach()
    {
        System.clearProperty("tapp.btrunc.user");
    }

    /** Runs the app until the condition holds or 5 s have passed; returns the condition. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            Host.idle();
        }
        return condition.getAsBoolean();
    }
}
