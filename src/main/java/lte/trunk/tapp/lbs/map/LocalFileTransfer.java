/*
 * Thin front end that hands one LocalFileTransferTaskManager, created with the context and -1, the
 * calls to add a transfer (returning its task id), cancel one by id and shut the manager down.
 */
package lte.trunk.tapp.lbs.map;

import android.content.Context;

import lte.trunk.tapp.sdk.filex.IExTransferListenter;
import lte.trunk.tapp.sdk.log.MyLog;

public class LocalFileTransfer {

    private static final String TAG = "LocalFileTransfer";
    private LocalFileTransferTaskManager mTransferManager = null;
    private Context mContext = null;

    public LocalFileTransfer(Context context) {
        mContext = context;
        mTransferManager = new LocalFileTransferTaskManager(mContext, -1);
    }

    protected String startTransfer(LocalFileTransferInfo mtaskinfo,
                                   IExTransferListenter mlistenter) {
        String taskid = mTransferManager.addTask(mtaskinfo, mlistenter);
        return taskid;
    }

    protected boolean cancelTransfer(String taskid) {
        Boolean result = mTransferManager.removeTask(taskid);
        MyLog.i(TAG, " task cancel " + result);
        return result;
    }

    protected void shutDown() {
        mTransferManager.exit();
    }
}
