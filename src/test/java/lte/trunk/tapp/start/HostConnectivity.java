package lte.trunk.tapp.start;

import android.net.ConnectivityManager;
import android.net.LinkProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The terminal's connectivity service answers getActiveLinkProperties (the addresses of the
 * default network); Robolectric keeps link properties per network only. Here the active network's.
 */
@Implements(ConnectivityManager.class)
public class HostConnectivity extends ShadowConnectivityManager
{
    @Implementation
    protected LinkProperties getActiveLinkProperties()
    {
        return getLinkProperties(getActiveNetwork());
    }
}
