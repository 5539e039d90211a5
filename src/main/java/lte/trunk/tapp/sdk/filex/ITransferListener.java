package lte.trunk.tapp.sdk.filex;

/**
 * this is tranfer listener interface
 * 
 */
public interface ITransferListener
{
    /**
     * on progress
     * @param taskid task id
     * @param progress progress
     */
    void onProgress(String taskid, int progress);

    /**
     * on result
     * @param taskid task id
     * @param result result
     */
    void onResult(String taskid, Object result);
}
