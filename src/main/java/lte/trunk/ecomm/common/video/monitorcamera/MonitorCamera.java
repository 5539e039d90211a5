/*
 * Runs camera registration and list loading on one background worker and passes results from the
 * base class's notify hooks to a single listener. Each public request wraps its work in a
 * CameraRunnable and queues it. With one thread, tasks run in submission order, so a register task
 * queued before a load task finishes or times out before that load starts. The register task
 * blocks on its own monitor until notifyRegisterCompleted or cancelTask wakes it, found through
 * mCurrentRunnable. Load tasks pass isLocal=true when login, the EApp version or registration
 * fails their check.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class MonitorCamera extends MonitorCameraEvent {
    private static final String TAG = "MonitorCameraModule";
    private static MonitorCamera mInstance = null;
    /**
     * Longest register wait in milliseconds, 35 * 1000 = 35000, passed to Object.wait.
     */
    private static final int WAIT_TIMEOUT = 35 * 1000;

    /**
     * Each notify method reads this once into a local, so a concurrent setListener(null) cannot
     * clear it between the null check and the call.
     */
    private IMonitorCameraListener mListener = null;

    private ThreadPoolExecutor mExecutorService = null;

    /**
     * Task the worker is running, set by CameraRunnable.run around runTask and null between tasks;
     * notifyCurrentRunnable wakes the waiter through it.
     */
    private Runnable mCurrentRunnable = null;

    /**
     * Set by cancelTask and cleared by registerCameraService; only the default-section load task
     * checks it, while next and level loads ignore it.
     */
    private boolean mCancelStatus = false;

    /**
     * Set when registration reports ERROR_NO_MORE_CAMERA_LIST, telling the register task to skip
     * its wait; the task resets it after use.
     */
    private boolean mSyncErrorFlag = false;

    public static synchronized MonitorCamera getInstance() {
        if (mInstance == null) {
            mInstance = new MonitorCamera();
        }
        return mInstance;
    }

    /**
     * <构造函数>
     */
    private MonitorCamera() {
        int threadSize = 1;
        int queueSize = 10;
        // One core and one maximum thread with a queue of ten: one task runs, ten wait, and the
        // discard policy drops further submissions without any error callback.
        initThreadPool(threadSize, threadSize, queueSize);
    }

    /***
     * <注册结果回调监听器>
     * @param listener
     */
    public void setListener(IMonitorCameraListener listener) {
        // addTaskId runs only for a non-null listener that differs by equals from the current one;
        // null skips it but still replaces the field, silencing all callbacks.
        if (listener != null) {
            if (mListener == null) {
                addTaskId();
            } else if (!mListener.equals(listener)) {
                addTaskId();
            }
        }
        mListener = listener;
        MyLog.i(TAG, "setListener " + listener);
    }

    private boolean getCancelStatus() {
        return mCancelStatus;
    }

    private void setCancelStatus(boolean cancelStatus) {
        mCancelStatus = cancelStatus;
    }

    private boolean isValid() {
        // Valid only when the login status is 0 and the EApp version compares at least 400.
        if (SMManager.getDefaultManager().getLoginStatus() != 0) {
            MyLog.i(TAG, "TApp not login");
            return false;
        }

        VersionUtil.ProductVersion version = VersionUtil.getEAppVersion();
        if ((version == null) || (version.compareVersion(400) < 0)) {
            MyLog.i(TAG, "EApp version is too low");
            return false;
        }
        return true;
    }

    /***
     * <取消查询任务以及网络同步任务>
     */
    public void cancelTask() {
        // Removes tasks not yet started; a running task continues, but a register task waiting in
        // joinWait is woken early by the notify below.
        mExecutorService.getQueue().clear();
        setCancelStatus(true);
        notifyCurrentRunnable();
    }

    /***
     * <注册接收查询摄像机数据服务>
     */
    public void registerCameraService() {
        //取消标志位恢复
        setCancelStatus(false);

        //已注册不需要执行
        if (isRegister()) {
            // Checked at submit time, before any already queued register task has run.
            return;
        }

        Runnable runnable = new CameraRunnable() {
            @Override
            public void runTask() {
                boolean result = toRequestRegister();
                if (!result) {
                    return;
                }
                //同步异常不需要等待通知
                if (!mSyncErrorFlag) {
                    joinWait(WAIT_TIMEOUT);
                } else {
                    mSyncErrorFlag = false;
                }
                MyLog.i(TAG, "Wait end");
            }
        };
        submitTask(runnable);
    }

    /***
     * <查询默认区域摄像机列表>
     * loadCount 查询数量
     */
    public void loadDefaultSectionSubNodes(final int loadCount) {
        // The register task is queued first, so the single worker finishes or times it out before
        // this task reads isRegister.
        registerCameraService();
        Runnable runnable = new CameraRunnable() {
            @Override
            public void runTask() {
                if (getCancelStatus()) {
                    MyLog.i(TAG, "loadDefaultSectionSubNodes is cancel");
                    return;
                }
                boolean isLocal = false;
                if (!isValid() || !isRegister()) {
                    isLocal = true;
                }
                toLoadDefaultNodes(loadCount, isLocal);
            }
        };
        submitTask(runnable);
    }

    /***
     * <查询下一批摄像机>
     * parentNodeId    父节点ID
     * offsetSubNodeId 偏移节点ID，后续从offsetSubNodeId后查询
     * loadCount       查询数量
     */
    public void loadNextSectionSubNodes(final String parentNodeId, final String offsetSubNodeId, final int loadCount) {
        Runnable runnable = new CameraRunnable() {
            @Override
            public void runTask() {
                boolean isLocal = false;
                if (!isValid() || !isRegister()) {
                    isLocal = true;
                }
                toLoadSubNodes(parentNodeId, offsetSubNodeId, loadCount, isLocal);
            }
        };
        submitTask(runnable);
    }

    /***
     * <按照级次查询下级数据，实时接口>
     * @param parentNodeId 父节点ID
     * @param loadCount  查询数量
     */
    public void loadLevelSubNodes(final String parentNodeId, final int loadCount) {
        Runnable runnable = new CameraRunnable() {
            @Override
            public void runTask() {
                boolean isLocal = false;
                if (!isValid() || !isRegister()) {
                    isLocal = true;
                }
                toLoadSubNodes(parentNodeId, "", loadCount, isLocal);
            }
        };
        submitTask(runnable);
    }

    @Override
    protected void notifyLoadSuccessResult(String parentNodeId, String offsetSubNodeId,
            int loadLength) {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onLoadCameraListSuccess(parentNodeId, offsetSubNodeId, loadLength);
        }
    }

    @Override
    protected void notifyLoadErrorResult(int errorCode) {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onLoadCameraListFail(errorCode);
        }
    }

    @Override
    protected void notifySearchListResult(int result,
            ArrayList<MonitorCameraEndNode> matchCameraNodesList) {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onSearchCameraListCompleted(result, matchCameraNodesList);
        }
    }

    @Override
    protected void notifyQueryDetailsResult(int result,
            ArrayList<MonitorCameraEndNode> detailCameraNodesList) {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onQueryCameraDetailsCompleted(result, detailCameraNodesList);
        }
    }

    @Override
    protected void notifyCameraStatusChanged(HashMap<String, Integer> cameraStatusMap) {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onCameraStatusChanged(cameraStatusMap);
        }
    }

    @Override
    protected void notifyRegisterCompleted(int result) {
        // ERROR_NO_MORE_CAMERA_LIST sets the skip flag instead of notifying; any other result, 0
        // or a failure, wakes the waiting register task.
        if (result == MonitorCameraConstants.ERROR_NO_MORE_CAMERA_LIST) {
            mSyncErrorFlag = true;
        } else {
            notifyCurrentRunnable();
        }
        if (result != 0) {
            MyLog.e(TAG, "notifyRegisterCompleted register fail");
        }
    }

    @Override
    protected void notifyClear() {
        IMonitorCameraListener listener = mListener;
        if (listener != null) {
            listener.onLocalCameraDataClear();
        }
    }

    private void initThreadPool(int poolSize, int maxPoolSize, int maxQueueSize) {
        // Create the queue for executor,注意队列长度大于0
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(maxQueueSize);
        // Create the rejected handler
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();

        mExecutorService = new ThreadPoolExecutor(poolSize, maxPoolSize, 0, TimeUnit.SECONDS,
                queue, handler);
    }

    private void submitTask(Runnable runnable) {
        if (mExecutorService == null) {
            MyLog.i(TAG, "Executor service is null");
            // Reports ERROR_UPDATE_CAMERA_LIST (-1) through onLoadCameraListFail, whatever kind of
            // task was submitted.
            notifyLoadErrorResult(MonitorCameraConstants.ERROR_UPDATE_CAMERA_LIST);
            return;
        }
        mExecutorService.submit(runnable);
    }

    /***
     * <记录当前执行的任务>
     * @param runnable
     */
    private void setCurrentRunnable(Runnable runnable) {
        mCurrentRunnable = runnable;
    }

    /***
     * <唤醒等待线程>
     */
    private void notifyCurrentRunnable() {
        // notify wakes a thread only if one is already waiting in joinWait on this task.
        Runnable currentRunnable = mCurrentRunnable;
        if (currentRunnable != null) {
            synchronized (currentRunnable) {
                mCurrentRunnable.notify();
                MyLog.i(TAG, "notify runnable");
            }
        }
    }

    /**
     * Base for every queued task: run marks it current for the duration of runTask so
     * notifyCurrentRunnable can reach it.
     */
    abstract class CameraRunnable implements Runnable {
        public abstract void runTask();

        @Override
        public void run() {
            setCurrentRunnable(this);
            runTask();
            setCurrentRunnable(null);
        }

        /**
         * Blocks on this task's monitor for up to waitTimeout ms; notify, timeout and interrupt
         * all just return, so the caller cannot tell which ended the wait.
         */
        public void joinWait(int waitTimeout) {
            synchronized (this) {
                try {
                    this.wait(waitTimeout);
                } catch (InterruptedException e) {
                    MyLog.i(TAG, "Runnable wait interrupted exception");
                }
            }
        }
    }
}
