// Stand-in for the terminal's lte.trunk.location.LocationManagerEx, the system call that switches a
// location provider on or off.
package lte.trunk.location;

import android.content.Context;
import android.provider.Settings;

/**
 * It writes the allowed-providers setting as the system does; there is no location batching
 * hardware.
 */
public class LocationManagerEx {
    private final Context mContext;

    public LocationManagerEx(Context context) {
        mContext = context;
    }

    public void enableProvider(String provider) {
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "+" + provider);
    }

    public void disableProvider(String provider) {
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "-" + provider);
    }

    public boolean isBatchingSupport() {
        return false;
    }
}
