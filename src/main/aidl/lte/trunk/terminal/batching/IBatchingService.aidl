// Binder interface of the terminal's location batching service (lte.trunk.terminal.batching,
// another app on the device): sink registration and batching control.
package lte.trunk.terminal.batching;

import lte.trunk.terminal.batching.IFusedLocationHardwareSink;

interface IBatchingService {
    void registerSink(IFusedLocationHardwareSink sink);

    void unregisterSink(IFusedLocationHardwareSink sink);

    void startBatching(long batchingPeriodNanos, int sourcesToUse, int flags, double maxPowerAllocationMW);

    void stopBatching();

    void requestBatchOfLocations(int batchSizeRequest);
}
