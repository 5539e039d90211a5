package lte.trunk.tapp.sdk.filex;

/**
 * this is transfer listener inherit from transfer listener
 */
public interface IExTransferListenter extends ITransferListener {

  /** 
   * on progress
   * 
   * @param taskid param
   * @param currentSize param
   * @param totalSize param
   */
  public void onProgress(String taskid, long currentSize,long totalSize);
}
