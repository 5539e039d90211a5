/*
 * Runs a condition check on an Android Handler after a delay and repeats it at the same interval
 * until it succeeds or the allowed attempts are used up. Each attempt posts a fresh Runnable, and
 * its result picks the Action callback: onSuccess ends the chain, while onFail is told whether
 * that attempt was the last one.
 */
package lte.trunk.ecomm.common.video.utils;

import android.os.Handler;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 
 * Handler相关工具类
 * 
 */
public class HandlerUtil
{
    private static final String TAG = "ThreadUtil";

    /** 延时任务接口定义。如果{@link #perform()}返回成功，则调用{@link #onSuccess()}，{@link #onFail(boolean)}方法将
     * 不会再被调用， 反之{@link #perform()}返回false，{@link #onFail(boolean)}会被调用。
     * 一般适用于那种检查条件判断中需要使用到一些变量，通过延时检查这些变量的值，来达到条件检查。
     *  
     */
    public interface Action
    {
        /** 执行任务。如果返回true，则任务将不会再继续重试，反之，任务将会重试，直到重试次数到为止 
         *  @return true表示成功。
         */
        boolean perform();

        /** 在 {@link #perform()} 返回true时调用。 */
        void onSuccess();

        /** 在 {@link #perform()}返回false时调用。 */
        void onFail(boolean isEndTime);
    }

    /**
     * 延时执行任务，失败时按相同间隔重试
     * 
     * @param handler 执行任务的Handler
     * @param action 要执行的任务
     * @param eachTime 每次延时的毫秒数
     * @param retryCount 最多执行次数
     */
    public static void postDelayed(final Handler handler, final Action action, final long eachTime,
            final int retryCount)
    {
        // Any invalid argument only logs and returns, so nothing is posted and no Action callback
        // ever runs.
        if (null == handler)
        {
            MyLog.i(TAG, "postDelayed error: handler is null");
            return;
        }

        if (null == action)
        {
            MyLog.i(TAG, "postDelayed error: action is null");
            return;
        }

        if (eachTime <= 0)
        {
            MyLog.i(TAG, "postDelayed error: eachTime <= 0");
            return;
        }

        if (retryCount <= 0)
        {
            MyLog.i(TAG, "postDelayed error: retryCount <= 0");
            return;
        }

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // retryCount counts the attempts left, including this one, so 1 marks the final
                // try. With retryCount 3 and eachTime 500, up to three checks run about 500 ms
                // apart, and three failures report onFail(false), onFail(false), then
                // onFail(true).
                final boolean isLastRetry = (retryCount == 1);

                if (action.perform())
                {
                    action.onSuccess();
                    return;
                }

                action.onFail(isLastRetry);

                if (isLastRetry)
                {
                    return;
                }

                // Recurses with one fewer attempt; the next delay starts when this run ends, not
                // from the first post.
                postDelayed(handler, action, eachTime, retryCount - 1);
            }
        }, eachTime);
    }
}
