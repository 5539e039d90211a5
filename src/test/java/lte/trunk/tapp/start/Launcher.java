package lte.trunk.tapp.start;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program under Robolectric:
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class Launcher
{
    @Test
    public void start()
    {
        Host.boot();
        System.out.println("Terminal: " + Build.MANUFACTURER + " " + Build.MODEL);
        System.out.println("Registered services: " + Host.registeredNames());
    }
}
