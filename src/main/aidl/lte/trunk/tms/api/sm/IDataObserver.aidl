package lte.trunk.tms.api.sm;

/**
 * Told the uri of each value that changes in the device-auth data center.
 */
interface IDataObserver
{
    void onDataChanged(String uri);
}
