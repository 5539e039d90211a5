// Binder interface of the terminal's location batching service (lte.trunk.terminal.batching):
// the sink that receives batched locations.
package lte.trunk.terminal.batching;

import android.location.Location;

interface IFusedLocationHardwareSink {
    void onLocationAvailable(in Location[] locations);

    void onDiagnosticDataAvailable(String data);
}
