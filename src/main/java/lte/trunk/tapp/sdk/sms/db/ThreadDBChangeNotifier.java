/*
 * Singleton relay that passes lists of thread ids, after an update, delete or insert, to at most
 * one ThreadDBChangeListener. getInstance creates the single instance lazily. addListener sets the
 * sole subscriber and removeListener clears it. Each notify method reads the current listener once
 * and calls the matching callback on the caller's own thread, or logs an error if none is set.
 */
package lte.trunk.tapp.sdk.sms.db;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;

public class ThreadDBChangeNotifier {
	
    private static final String TAG = "ThreadDBChangeNotifier";

    /**
     * Notifier的唯一实例
     */
    private static volatile ThreadDBChangeNotifier mInstance = null;

    /**
     * 上层订阅者
     */
    private ThreadDBChangeListener listener;

    /**
     * 获取Notifier的唯一实例
     * 
     * @return ThreadDBChangeNotifier
     * @exception/throw 无
     */
    public static ThreadDBChangeNotifier getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from creating two
        // instances. The volatile field lets other threads see the instance once it is assigned.
        if (null == mInstance) {
            synchronized (ThreadDBChangeNotifier.class) {
                if (null == mInstance) {
                    mInstance = new ThreadDBChangeNotifier();
                    MyLog.i(TAG, "ThreadDBChangeNotifier get Instance ");
                }
            }
        }
        return mInstance;
    }

    /**
     * 私有的默认构造方法
     * 
     * @exception/throw 无
     */
    private ThreadDBChangeNotifier() {
    }

    /**
     * 增加订阅者
     * 
     */
    public void addListener(ThreadDBChangeListener listener) {
        // There is a single slot, so a second call replaces the first listener, which then gets no
        // further events.
        this.listener = listener;
    }

    /**
     * 删除订阅者
     * 
     */
    public void removeListener() {
    	// Clears the slot no matter which listener was registered.
    	this.listener = null;
    }

    /**
     * 订阅者刷新
     * 
     */
    public void notifyThreadUpdate(List<Integer> IdList) {
        // read the field once so a concurrent removeListener cannot null it between check and call
        ThreadDBChangeListener currentListener = this.listener;
        if (null != currentListener) {
            // Runs synchronously, so the caller waits for the callback and any exception it throws
            // reaches the caller.
            currentListener.onThreadUpdate(IdList);
        } else {
            // The event is dropped, not queued, so a listener added later never receives it.
            MyLog.e(TAG, "listener is null, notify thread update failed");
        }
    }

    /**
     * 订阅者删除Thread
     * 
     */
    public void notifyThreadDelete(List<Integer> IdList) {
        ThreadDBChangeListener currentListener = this.listener;
        if (null != currentListener) {
            currentListener.onThreadDelete(IdList);
        } else {
            MyLog.e(TAG, "listener is null, notify thread delete failed");
        }
    }
    
    /**
     * 订阅者插入Thread
     * 
     */
    public void notifyThreadInsert(List<Integer> IdList) {
        ThreadDBChangeListener currentListener = this.listener;
        if (null != currentListener) {
            currentListener.onThreadInsert(IdList);
        } else {
            MyLog.e(TAG, "listener is null, notify thread insert failed");
        }
    }


    /**
     * 线程数据库监听器
     * 
     */
    public interface ThreadDBChangeListener {

        /**
         * 线程更新通知
         * 
         */
        void onThreadUpdate(List<Integer> IdList);

        /**
         * 线程删除通知
         * 
         */
        void onThreadDelete(List<Integer> IdList);
        
        /**
         * 线程增加通知
         * 
         */
        void onThreadInsert(List<Integer> IdList);
    }

}
