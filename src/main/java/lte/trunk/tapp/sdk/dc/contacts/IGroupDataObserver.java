/*
 * Callback that GroupDataManager invokes on its handler thread after observed group data changes.
 */
package lte.trunk.tapp.sdk.dc.contacts;

public interface IGroupDataObserver {
    /**
     * Takes no arguments, so implementers must re-query the data they need.
     */
    public void dataChangeCallBack();
}
