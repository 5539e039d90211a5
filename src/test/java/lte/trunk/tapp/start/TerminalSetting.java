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

    @Override
    public void onSetupApplicationState()
    {
        ShadowBuild.setManufacturer(System.getProperty("tapp.manufacturer", "TD-TECH"));
        ShadowBuild.setModel(System.getProperty("tapp.model", "EP820"));
    }
}
