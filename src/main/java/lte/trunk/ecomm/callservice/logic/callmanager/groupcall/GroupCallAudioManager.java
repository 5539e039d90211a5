/*
 * Wraps TAppAudioManager, and the platform AudioManager for parameters, so that every operation
 * runs on one single-thread executor, one at a time and in submission order. Query methods submit
 * a FutureTask and block the caller for up to 5 seconds, returning a fixed fallback (-1, 0, 1 or
 * false) on timeout, interruption or exception and cancelling the task. Update methods submit a
 * Runnable and return at once. Until setmTAppAudioManager supplies a manager, each task returns
 * its fallback or does nothing. mNewestMode keeps the last mode requested through setAudioMode for
 * GroupCallAmrPdcp.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import android.content.Context;
import android.media.AudioManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallAudioManager
{
    private static String TAG = "GroupCallAudioManager";

    private AudioManager mAudioManager;

    private TAppAudioManager mTAppAudioManager;

    /**
     * Starts at -1 and is written only on the executor thread, when setAudioMode runs with a
     * manager present.
     */
    private int mNewestMode = -1;

    /**
     * Because it has a single worker, a slow task delays every later one, and that waiting time
     * counts against the 5-second limit of blocking calls.
     */
    private ExecutorService mExecutorAudioService;

    public GroupCallAudioManager() {
        // Used only by setParameters.
        mAudioManager = (AudioManager) RuntimeEnv.appContext
                .getSystemService(Context.AUDIO_SERVICE);
        // 创建跑audio相关操作的service
        mExecutorAudioService = Executors.newSingleThreadExecutor();
    }

    /**
     * Every audio method depends on this being set first; before that they only return fallbacks.
     */
    public void setmTAppAudioManager(TAppAudioManager tAppAudioManager) {
        mTAppAudioManager = tAppAudioManager;
    }

    /**
     * Fire and forget: the parameter string is applied later on the executor, and only on TD
     * terminals with an AudioManager available.
     */
    public void setParameters(final String parameterType) {
        Runnable setParameters = new Runnable()
        {
            public void run() {
                if (null == mAudioManager)
                    return;
                if (DeviceInfo.isTDTerminal()) {
                    mAudioManager.setParameters(parameterType);
                }
            }
        };
        mExecutorAudioService.execute(setParameters);
    }

    /**
     * 请求会话
     * 
     * @param type 通话类型
     * @param direction 呼叫方向
     * @param emergency 紧急模式
     * @param confirmMode confirm模式
     * @param priority 优先级
     * @return session ID
     */
    public int requestAudioSid(final int type, final int direction, final int emergency,
            final int confirmMode, final int priority) {
        // 捕获CallableClass的返回值
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            public Integer call() {
                // Returns the same -1 as a failed wait, so callers see one failure value for both
                // cases.
                if (null == mTAppAudioManager)
                    return -1;
                int sid = mTAppAudioManager.requestAudioSid(type, direction, emergency, confirmMode,
                        priority);
                return sid;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        // Blocks until the session id arrives or 5 seconds pass. cancel(true) stops a task that is
        // still queued and interrupts one that is already running.
        try {
            //.get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "requestAudioSid, Exception, return -1");
            task.cancel(true);
        }

        return -1;
    }

    /**
     * 为KPI专自定义Emergency值
     * 
     * @param type 通话类型
     * @param direction 呼叫方向
     * @param emergency 仅仅为KPI需求定义的int型EmergencyMode值
     * @param confirmMode confirm模式
     * @param priority 优先级
     * @return session ID
     */
    public int requestAudioSidForKpiDemo(final int type, final int direction, final int emergency,
            final int confirmMode, final int priority) {
        // 捕获CallableClass的返回值
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            // Same flow as requestAudioSid but calls requestAudioSidForKPI with the caller's
            // emergency value.
            public Integer call() {
                if (null == mTAppAudioManager)
                    return -1;
                int sid = mTAppAudioManager.requestAudioSidForKPI(type,
                                                                direction,
                                                                emergency,
                                                                confirmMode,
                                                                priority);
                return sid;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        // Returns -1 on timeout, interruption or exception, after cancelling the task.
        try {
            // task.get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "requestAudioSidForKpiDemo, Exception, return -1");
            task.cancel(true);
        }

        return -1;
    }

    /**
     * The mode is recorded before it is passed to TAppAudioManager. The wait's result is ignored,
     * so a timeout is only logged; if the task is cancelled before it runs, mNewestMode keeps its
     * old value.
     */
    void setAudioMode(final int sid, final int mode) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call() {
                MyLog.i(TAG, "setAudioMode begin , sid = " + sid + "; mode = " + mode);
                if (null == mTAppAudioManager)
                    return false;
                mNewestMode = mode;
                mTAppAudioManager.setAudioMode(sid, mode);
                MyLog.i(TAG, "setAudioMode end");
                return true;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // task.get(5, TimeUnit.SECONDS)是阻塞式
            task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "getAudioIdByType, Exception, return false");
            task.cancel(true);
        }
    }

    /**
     * 请求呼叫
     * 
     * @param audioId 字面定义
     * @return 状态 Audio模块的状态
     */
    public int requestToCall(final int audioId) {
        // Returns 1 both when no manager is set and when the wait fails, and otherwise the value
        // TAppAudioManager gives.
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            public Integer call() {
                if (null == mTAppAudioManager)
                    return 1;
                int result = mTAppAudioManager.requestToCall(audioId);
                return result;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "requestToCall, Exception, return REJECTED");
            task.cancel(true);
        }

        return 1;
    }

    // 释放session,目前是根据audioId来释放，更好的方式是传入sessionKey释放
    public void releaseSession(final int audioId) {
        // Blocks for up to 5 seconds so that the release is ordered before whatever the caller
        // does next; a failure is only logged.
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call() {
                if (null == mTAppAudioManager)
                    return false;
                mTAppAudioManager.releaseSession(audioId);
                return true;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "release Session, Exception, return -1");
            task.cancel(true);

        }
    }

    /**
     * Returns -1 on any failure, the value GroupCallAmrPdcp treats as no audio id.
     */
    public int getAudioIdByType(final int type) {
        int audioId = -1;
        // 捕获CallableClass的返回值
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            public Integer call() {
                if (null == mTAppAudioManager)
                    return -1;
                int audioId = mTAppAudioManager.getAudioIdByGroupCallType(type);
                return audioId;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "getAudioIdByType, Exception, return -1");
            task.cancel(true);
        }
        return audioId;
    }

    /**
     * 该接口直接连接本地audio控制类，是同步接口
     */
    public boolean isBluetoothConnectedPoc() {
        // Goes through the same queue as every other call and can block the caller for up to 5
        // seconds, returning false on failure or with no manager.
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call() {
                if (null == mTAppAudioManager)
                    return false;
                return mTAppAudioManager.isBluetoothConnectedPoc();
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "getAudioIdByType, Exception, return false");
            task.cancel(true);
        }

        return false;
    }

    /**
     * The fallback of 1 is used both for a missing manager and for a failed wait.
     */
    public int getCallConflictResultByAudioId(final int audioId) {
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            public Integer call() {
                if (null == mTAppAudioManager)
                    return 1;
                int result = mTAppAudioManager.getCallConflictResultByAudioId(audioId);
                return result;
            }
        });
        // 添加到AudioService队列
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "getCallConflictResultByAudioId, Exception, return REJECTED");
            task.cancel(true);
        }

        return 1;
    }

    /**
     * Asynchronous, but because of the single worker it still runs before any task submitted after
     * it.
     */
    public void updateAudioCallPriority(final int audioId, final int priority) {
        Runnable updateAudioCallPriority = new Runnable()
        {
            public void run() {
                if (null == mTAppAudioManager)
                    return;
                mTAppAudioManager.updateAudioCallPriority(audioId, priority);
            }
        };
        mExecutorAudioService.execute(updateAudioCallPriority);
    }

    /**
     * Queued like the priority update and returns without waiting.
     */
    public void updateAudioInfoDirection(final int audioId, final int direction) {
        Runnable updateAudioInfoDirection = new Runnable()
        {
            public void run() {
                if (null == mTAppAudioManager)
                    return;
                mTAppAudioManager.updateAudioInfoDirection(audioId, direction);
            }
        };
        mExecutorAudioService.execute(updateAudioInfoDirection);
    }

    /**
     * Queued update of all session attributes for the audio id; the caller does not learn whether
     * it succeeded.
     */
    public void updateAudioInfoBySid(final int audioId, final int type, final int direction,
            final int emergency, final int confirmMode, final int priority) {
        Runnable updateAudioInfoBySid = new Runnable()
        {
            public void run() {
                if (null == mTAppAudioManager)
                    return;
                mTAppAudioManager.updateAudioInfoBySid(audioId,
                                                       type,
                                                       direction,
                                                       emergency,
                                                       confirmMode,
                                                       priority);
            }
        };
        mExecutorAudioService.execute(updateAudioInfoBySid);
    }

    /**
     * Falls back to 0 when no manager is set or the wait fails.
     */
    public int getEmergencyModeByAudioId(final int audioId) {
        // 捕获CallableClass的返回值
        FutureTask<Integer> task = new FutureTask<Integer>(new Callable<Integer>()
        {
            public Integer call() {
                if (null == mTAppAudioManager)
                    return 0;
                int emergency = mTAppAudioManager.getEmergencyModeByAudioId(audioId);
                return emergency;
            }
        });
        mExecutorAudioService.execute(task);
        try {
            // .get(5, TimeUnit.SECONDS)是阻塞式
            return task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "getEmergencyModeByAudioId, Exception, return NORMAL");
            task.cancel(true);
        }
        return 0;
    }

    public int getNewestMode() {
        // Read on the caller's thread; it reflects the last setAudioMode task that ran, or -1
        // before any.
        return mNewestMode;
    }
}
