package lte.trunk.tapp.start;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program under Robolectric:
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * as a public terminal unless -Dtapp.manufacturer/-Dtapp.model name another: on a TD terminal the
 * resident services wait for the terminal's own SM, which this build does not hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class Launcher
{
    @org.junit.BeforeClass
    public static void terminal()
    {
        if (System.getProperty("tapp.manufacturer") == null)
        {
            TerminalSetting.use("Google", "Pixel");
        }
    }

    @Test
    public void start()
    {
        Host.boot();
        System.out.println("Terminal: " + Build.MANUFACTURER + " " + Build.MODEL);
        System.out.println("Registered services: " + Host.registeredNames());
    }
}
