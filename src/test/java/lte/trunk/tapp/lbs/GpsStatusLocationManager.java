package lte.trunk.tapp.lbs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * LocationManager as Android gives it to an app of targetSdkVersion 30: the GpsStatus listener
 * is taken (Robolectric refuses it on every SDK above 30, whatever the app's target).
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager
{
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener)
    {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener)
    {
    }
}
