/*
 * Process-wide holder for one single-thread executor and one concurrent map of download tasks
 * keyed by profile tag. Because there is one worker thread, submitted runnables run one at a time
 * in submission order. The instance is created lazily by the holder class on the first getInstance
 * call.
 */
package lte.trunk.tms.cm.cmc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import lte.trunk.tms.api.log.MyLog;

public class CmcExecutor
{
    private final String TAG = "TMS_CM";

    private ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Entries are added by FullCmcUpdate and removed from the download thread, so the map must
     * tolerate access from several threads.
     */
    private volatile Map<String, DownloadTask> downTaskMap = new ConcurrentHashMap<>();

    private CmcExecutor()
    {

    }

    private static class SingletonInstance
    {
        private static final CmcExecutor instance = new CmcExecutor();
    }

    public static CmcExecutor getInstance()
    {
        return SingletonInstance.instance;
    }

    public ExecutorService getExecutor()
    {
        return SINGLE_TASK_EXECUTOR;
    }

    /**
     * A rejected or null runnable is only logged, so the caller gets no signal that the work was
     * dropped.
     */
    public void execute(Runnable runnable)
    {
        try
        {
            getExecutor().execute(runnable);
        }
        catch (RejectedExecutionException e)
        {
            MyLog.e(TAG, "CmcExecutor rejected RejectedExecutionException");
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "CmcExecutor NullPointerException");
        }
    }

    public Map<String, DownloadTask> getDownTaskMap()
    {
        return downTaskMap;
    }

    public void clearTask()
    {
        downTaskMap.clear();
    }
}
