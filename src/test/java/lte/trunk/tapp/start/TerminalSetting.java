package lte.trunk.tapp.start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowBuild;

/**
 * The terminal the host pretends to be, set before Robolectric creates the Application: the app
 * reads Build.MANUFACTURER/MODEL once (DeviceInfo.isTDTerminal()). Settings: -Dtapp.manufacturer,
 * -Dtapp.model (default a TD terminal, TD-TECH EP820); a test class that runs on another terminal
 * calls {@link #use} from its @BeforeClass (each test class has its own JVM). Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class TerminalSetting implements TestEnvironmentLifecyclePlugin
{
    /** The terminal for the test class's Application, e.g. use("Altania", "AT100") for a public one. */
    public static void use(String manufacturer, String model)
    {
        System.setProperty("tapp.manufacturer", manufacturer);
        System.setProperty("tapp.model", model);
    }

    /**
     * The other packages of the terminal's system image, -Dtapp.systemApps (comma separated,
     * default none). With the TMS core, lte.trunk.tmscore (whose services this build holds
     * itself), a TD terminal's tms clients reach those services; without it they take the path of
     * a terminal with the platform app only, whose SM is the terminal's own.
     */
    static void installSystemApps(android.app.Application app)
    {
        for (String name : System.getProperty("tapp.systemApps", "").split(","))
        {
            if (!name.trim().isEmpty())
            {
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = name.trim();
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
    }

    @Override
    public void onSetupApplicationState()
    {
        ShadowBuild.setManufacturer(System.getProperty("tapp.manufacturer", "TD-TECH"));
        ShadowBuild.setModel(System.getProperty("tapp.model", "EP820"));
        // Android's default key store type is BKS (the app's trust stores are); the JVM's own
        // trust store keeps the JVM's type.
        if (!"BKS".equals(java.security.KeyStore.getDefaultType()))
        {
            System.setProperty("javax.net.ssl.trustStoreType", java.security.KeyStore.getDefaultType());
            java.security.Security.setProperty("keystore.type", "BKS");
        }
    }
}
