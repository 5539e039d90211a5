/*
 * Starts profile downloads for a list of documents and retries failures with growing delays. Each
 * document gets a DownloadTask keyed by profile tag in the CmcExecutor map, and a
 * DownloadProfileThread is queued on the single-thread executor. The thread reports back through
 * mdlTaskCallback: success broadcasts, removes the task and persists its diff. Failure clears the
 * stored diff and posts a delayed retry to a main-looper handler, which increments the retry count
 * and queues the same task again. onCancelRetry drops the pending retries.
 */
package lte.trunk.tms.cm.cmc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.cmc.listener.DownloadTaskCallback;
import lte.trunk.tms.cm.util.BroadcastSender;
import lte.trunk.tms.cm.util.CollectionUtils;
import lte.trunk.tms.cm.util.ProfileUtil;
import lte.trunk.tms.cm.util.SpUtils;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class FullCmcUpdate
{
    /**
     * Delays in seconds, indexed by retryCount / 5 capped at 7: retries 0 to 4 wait 5 s, 5 to 9
     * wait 10 s, and from 35 on every wait is 640 s.
     */
    private static final int[] reDownloadPeriod = new int[] {5, 10, 20, 40, 80, 160, 320, 640};

    private static final String TAG = "TMS_CM";

    private static final int DOWNLOAD_TASK_SUCCESS = 0;

    private final int RETRY_DOWLOAD_TASK = 200;

    private Context mContext;

    /**
     * Runs on the executor thread that performed the download; whatever the result, registered
     * profile callbacks are notified with the raw result code.
     */
    private DownloadTaskCallback mdlTaskCallback = new DownloadTaskCallback() {
        @Override
        public void downloadTaskResult(DownloadTask task, int result)
        {
            MyLog.i(TAG, "[downloadTaskResult] task = " + SensitiveInfo.toSafeText(task.toString()) + " result = " + result);
            String tag = task.getTag();
            String auid = ProfileUtil.getAuidFromTag(tag);
            if (result == DOWNLOAD_TASK_SUCCESS)
            {
                downloadSuccess(tag, task);
            }
            else
            {
                downloadFail(tag, task);
            }
            XCAPAgent.getInstace().notifyProfileDlCallback(ProfileUtil.getProfileTypeMap().get(auid),
                    result, task.isDownloaded());
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == RETRY_DOWLOAD_TASK)
            {
                retryDownload(msg);
            }
            super.handleMessage(msg);
        }
    };

    public FullCmcUpdate(Context cxt)
    {
        mContext = cxt;
    }

    public void saveFullXml(List<DocumentInfo> documentInfoList)
    {
        MyLog.i(TAG, "saveFullXml");
        if (CollectionUtils.isCollectEmpty(documentInfoList))
        {
            MyLog.e(TAG, "saveFullXml documentInfoList == null.");
            return;
        }
        String userDN = SMManager.getDefaultManager().getUserdn();
        if (TextUtils.isEmpty(userDN))
        {
            MyLog.e(TAG, "saveFullXml userDN is empty.");
            return;
        }

        for (DocumentInfo documentInfo : documentInfoList)
        {
            downloadProfileFile(documentInfo);
        }
    }

    private void downloadProfileFile(DocumentInfo documentInfo)
    {
        // The user DN is read again per document because it can change while the list is
        // processed.
        String userDN = SMManager.getDefaultManager().getUserdn();
        if (TextUtils.isEmpty(userDN))
        {
            MyLog.e(TAG, "downloadProfileFile userDN is empty.");
            return;
        }
        if (TextUtils.isEmpty(documentInfo.getDoucmentSel()))
        {
            MyLog.e(TAG, "downloadProfileFile sel is empty.");
            return;
        }
        String tag = ProfileUtil.getProfileTag(documentInfo.getDoucmentSel(), userDN);
        MyLog.i(TAG, "downloadProfileFile tag:" + SensitiveInfo.toSafeText(tag));
        DownloadTask oldTask = CmcExecutor.getInstance().getDownTaskMap().get(tag);

        // With the same etag a download for this tag is already queued, running or awaiting retry,
        // so only its etags are refreshed.
        if (!isChanged(documentInfo, oldTask))
        {
            updateTaskTag(oldTask, documentInfo);
            MyLog.e(TAG, "downloadProfileFile has task doing tag:" + SensitiveInfo.toSafeText(tag));
            return;
        }

        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setDocumentInfo(documentInfo);
        // Any older task for this tag is replaced in the map, though a retry message already
        // posted for it still runs.
        CmcExecutor.getInstance().getDownTaskMap().put(tag, downloadTask);

        excuteThreadpool(new DownloadProfileThread(mContext, downloadTask, mdlTaskCallback));
    }

    private boolean isChanged(DocumentInfo documentInfo, DownloadTask oldTask)
    {
        if (oldTask == null)
        {
            MyLog.i(TAG, "isChanged oldTask null");
            return true;
        }

        // Returns false only when the new etag is non-empty and matches the old task's ignoring
        // case, e.g. "ABC" and "abc"; an empty new etag always counts as changed.
        if (!TextUtils.isEmpty(documentInfo.getNewEtag())
                && documentInfo.getNewEtag().equalsIgnoreCase(oldTask.getDocumentInfo().getNewEtag()))
        {
            MyLog.i(TAG, "isChanged oldTask tag not change");
            return false;
        }
        return true;
    }

    private void updateTaskTag(DownloadTask downloadTask, DocumentInfo documentInfo)
    {
        if (downloadTask.getDocumentInfo() == null)
        {
            return;
        }
        // 更新newEtag
        downloadTask.getDocumentInfo().setNewEtag(documentInfo.getNewEtag());

        // 更新previousEtag
        downloadTask.getDocumentInfo().setPreviousEtag(documentInfo.getPreviousEtag());
    }

    private void downloadSuccess(String tag, DownloadTask task)
    {
        MyLog.i(TAG, "FullUpdate success");
        if (ProfileUtil.isUserProfileAuid(tag))
        {
            // 发广播通知profile初始化完成
            BroadcastSender.sendBroadcast(mContext, XCAPAgent.getInstace().getDocCap(), task.isDownloaded());
        }
        // 删除任务map
        CmcExecutor.getInstance().getDownTaskMap().remove(tag);
        // Persisting the diff lets the next run with identical etags take the no-change path.
        SpUtils.getInstance(mContext).putObject(tag, task.getXcapDiff());
    }

    /**
     * The task is left in the map on failure, so a repeat of the same document only refreshes
     * etags instead of starting a second download.
     */
    private void downloadFail(String tag, DownloadTask task)
    {
        if (ProfileUtil.isUserProfileAuid(tag))
        {
            if (task.isDownloaded())
            {
                if (XCAPAgent.getInstace().isUserInit())
                {
                    MyLog.i(TAG, "[downloadTaskResult] failed : lte.trunk.action.USER_PROFILE_INITIALIZED");
                    BroadcastSender.sendUserProfileInitBroadcast(mContext, XCAPAgent.getInstace().getDocCap());
                }
                else
                {
                    MyLog.i(TAG, "[downloadTaskResult] failed : ...");
                }
            }
        }
        else
        {
            MyLog.w(TAG, "[downloadTaskResult] failed : no action");
        }

        // 按重试次数逐步延长间隔后重新下载
        int retryCount = task.getRetryCount();
        Message message = mHandler.obtainMessage();
        message.what = RETRY_DOWLOAD_TASK;
        message.obj = task;

        // For example, retryCount 12 gives 12 / 5 = 2, a 20 s delay.
        int index = Math.min((reDownloadPeriod.length - 1), retryCount / 5);
        MyLog.w(TAG, "[downloadTaskResult] failed : retry index = " + index);

        // sendMessageDelayed takes milliseconds, hence the factor 1000.
        mHandler.sendMessageDelayed(message, reDownloadPeriod[index] * 1000);

        // The retry then compares against a diff with empty etags instead of the last successfully
        // saved one.
        clearXCapDiff(tag);
    }

    private void clearXCapDiff(String tag)
    {
        if (!TextUtils.isEmpty(tag))
        {
            MyLog.w(TAG, "clearXCapDiff");
            XcapDiff xcapDiff = new XcapDiff();
            xcapDiff.setNewTag("");
            xcapDiff.setPreviousEtag("");
            SpUtils.getInstance(mContext).putObject(tag, xcapDiff);
        }
    }

    private void excuteThreadpool(Runnable runnable)
    {
        CmcExecutor.getInstance().execute(runnable);
    }

    private void retryDownload(Message msg)
    {
        // Messages whose payload is not a DownloadTask are ignored.
        if (!(msg.obj instanceof DownloadTask))
        {
            return;
        }
        DownloadTask downloadTask = (DownloadTask)msg.obj;
        int curCount = downloadTask.getRetryCount();
        // The count is raised before resubmitting, so the first retry runs with count 1.
        curCount ++;
        downloadTask.setRetryCount(curCount);
        MyLog.w(TAG, "[DownloadProfileThread] retry : curCount = " + curCount + " task = " +
                SensitiveInfo.toSafeText(downloadTask.getTag()));

        excuteThreadpool(new DownloadProfileThread(mContext, downloadTask, mdlTaskCallback));
    }

    public void onCancelRetry()
    {
        // Removes pending retries for every task; a download already running can still fail and
        // post a new one.
        if (mHandler.hasMessages(RETRY_DOWLOAD_TASK))
        {
            mHandler.removeMessages(RETRY_DOWLOAD_TASK);
        }
    }
}
