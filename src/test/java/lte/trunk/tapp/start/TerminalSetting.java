package lte.trunk.tapp.start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowBuild;

/**
 * The terminal the host pretends to be, set before Robolectric creates the Application: the app
 * reads Build.MANUFACTURER/MODEL once (DeviceInfo.isTDTerminal()). Settings: -Dtapp.manufacturer,
 * -Dtapp.model (default a TD terminal, TD-TECH EP820). Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class TerminalSetting implements TestEnvironmentLifecyclePlugin
{
    @Override
    public void onSetupApplicationState()
    {
        ShadowBuild.setManufacturer(System.getProperty("tapp.manufacturer", "TD-TECH"));
        ShadowBuild.setModel(System.getProperty("tapp.model", "EP820"));
    }
}
