/*
 * Notified by BatchingClient when its binding to the batching service connects or disconnects.
 */
package lte.trunk.tapp.lbs.gis_refactor.batching;

public interface BatchingServiceConnection {
    public void onServiceConnected();
    public void onServiceDisconnected();
}
