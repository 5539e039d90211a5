/*
 * Holds one process-wide cached thread pool that runs logged tasks. getInstance creates it lazily,
 * and shutdown stops the pool and clears the singleton, so the next getInstance builds a fresh
 * manager.
 */
package lte.trunk.ecomm.common.video.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 线程池管理类
 */
public class VideoThreadPoolManager {
    /**
     * TAG.
     */
    private static final String TAG = "video#thread";

    /**
     * single.
     */
    private static volatile VideoThreadPoolManager ins = null;

    /**
     * 线程池
     */
    private ExecutorService mThreadPool;

    private VideoThreadPoolManager() {
        mThreadPool = Executors.newCachedThreadPool();
        setRejectPolicy();
    }

    private void setRejectPolicy() {
        if (mThreadPool != null && mThreadPool instanceof ThreadPoolExecutor) {
            MyLog.i(TAG, "setRejectedExecutionHandler DiscardOldestPolicy");
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) mThreadPool;
            // When the pool rejects a task, DiscardOldestPolicy drops the oldest queued task and
            // retries the new one.
            threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public static VideoThreadPoolManager getInstance() {
        if (ins == null) {
            // The volatile field publishes the fully built instance to other threads, and the
            // second check inside the lock stops two racing callers from each creating a pool.
            synchronized (VideoThreadPoolManager.class) {
                if (ins == null) {
                    ins = new VideoThreadPoolManager();
                }
            }
        }
        return ins;
    }

    /**
     * execute
     *
     * @param runnable
     *            runnable
     * @param executeTag
     *            executeTag
     */
    public void execute(Runnable runnable, String executeTag) {
        MyLog.i(TAG, "execute tag: " + executeTag);
        mThreadPool.execute(runnable);
    }

    /**
     * shutdown：停止线程池工作。已提交的Runnable不受影响。
     */
    public void shutdown() {
        MyLog.i(TAG, "shutdown");
        mThreadPool.shutdown();
        // After this the old instance's pool field is null, so callers must obtain a new instance
        // through getInstance rather than reuse a held reference.
        mThreadPool = null;
        ins = null;
    }
}
