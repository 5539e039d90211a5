package lte.trunk.tapp.sdk.filex;

import java.util.List;

/**
 * file transfer interface
 * 
 */
public interface IFileTransfer
{

    /**
     * start transfer function
     * by calling this method to start transfer task which run in background.
     * @param info <type>transfer task information.</type>
     * @param l <type>transfer listener.</type>
     * @return String <type>Task ID.</type>
     */
    public String start(TransferInfo info, ITransferListener l);

    /**
     * resume task,if data not finish,it can continue to transfer
     * @param taskid task id
     * @param transinfo information of transfer
     * @param l transfer listener
     */
    public void resume(String taskid, TransferInfo transinfo,
            ITransferListener l);

    /**
     * resume task,if data not finish,it can continue to transfer
     * @param taskid task id
     * @param l transfer listener
     */
    public void resume(String taskid, ITransferListener l);

    /**
     * cancel transfer which can finish task.
     * @param taskid task id
     */
    public void cancel(String taskid);

    /**
     * cancel all transfer tasks whose tagName equals.
     * @param tagName task label
     */
    public void cancelAll(String tagName);

    /**
     * pause the task transfering.
     * @param taskid task id
     */
    public void pause(String taskid);

    /**
     * pause all transfer tasks whose tagName equals.
     * @param tagName task label
     */
    public void pauseAll(String tagName);

    /**
     * pause all default transfer tasks whose tagName equals.
     * @param tagName task label
     */
    public void pauseDefaultAll(String tagName);

    /**
     * cancel default all transfer tasks whosw tagName equals.
     * @param tagName task label
     */
    public void cancelDefaultAll(String tagName);

    /**
     * query single task by task id.
     * @param taskid task id
     * @return TransferTaskInfo <type>TransferTaskInfo.</type>
     */
    public TransferTaskInfo queryTask(String taskid);

    /**
     * query default all upload task by tagName.
     * @param tagName task label
     * @return List<TransferTaskInfo> <type>TransferTaskInfo.</type>
     */
    public List<TransferTaskInfo> queryDefaultUploadTasks(String tagName);

    /**
     * qurey default all download task by tagName.
     * @param tagName task label
     * @return List<TransferTaskInfo> <type>TransferTaskInfo.</type>
     */
    public List<TransferTaskInfo> queryDefaultDownloadTasks(String tagName);

    /**
     * query user all upload task by tagName.
     * @param tagName task label
     * @return List<TransferTaskInfo> <type>TransferTaskInfo.</type>
     */
    public List<TransferTaskInfo> queryUserUploadTasks(String tagName);

    /**
     * query user all download task by tagName.
     * @param tagName task label
     * @return List<TransferTaskInfo> <type>TransferTaskInfo.</type>
     */
    public List<TransferTaskInfo> queryUserDownloadTasks(String tagName);

    /**
     * upddate the task server url.
     * @param taskid task id
     * @param serverUrl server url
     */
    public boolean updateTaskServerUrl(String taskid, String serverUrl);
}
