/*
 * Receives each batch of locations the batching service pushes to BatchingClient's sink.
 */
package lte.trunk.tapp.lbs.gis_refactor.batching;

import android.location.Location;

public interface BatchingLocationCallback {
    public void onLocationAvailable(Location[] locations);
}
