/*
 * Tracks which clients still have requests outstanding. startTracking adds a serial to the
 * client's set, and stopTracking removes it and drops the client once its set is empty.
 * isClientActive reports whether a set still exists. Every method locks the tracker, so calls from
 * different threads do not interleave.
 */
package lte.trunk.ecomm.frmlib.atcomponent.utils.hidlabout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, per client, the RIL request serials that hold the wake lock. A client is active while
 * one of its requests is outstanding.
 */
public class ClientWakelockTracker {

    private final Map<String, Set<Integer>> mClients = new HashMap<String, Set<Integer>>();

    /**
     * Only clientId and serial are kept; a serial the client already holds is stored once.
     */
    public synchronized void startTracking(String clientId, int request, int serial, int activeRequests) {
        Set<Integer> serials = mClients.get(clientId);
        if (serials == null) {
            serials = new HashSet<Integer>();
            mClients.put(clientId, serials);
        }
        serials.add(serial);
    }

    /**
     * An unknown client or serial leaves the map unchanged.
     */
    public synchronized void stopTracking(String clientId, int request, int serial, int activeRequests) {
        Set<Integer> serials = mClients.get(clientId);
        if (serials != null) {
            serials.remove(serial);
            if (serials.isEmpty()) {
                mClients.remove(clientId);
            }
        }
    }

    public synchronized void stopTrackingAll() {
        mClients.clear();
    }

    public synchronized boolean isClientActive(String clientId) {
        return mClients.containsKey(clientId);
    }
}
