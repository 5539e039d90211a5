package lte.trunk.tapp.sms.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for the message send jobs, so they leave the binder and main threads and run
 * in the order they were handed in.
 */
public class SmsSendExecutor {

    private static SmsSendExecutor instance = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SmsSendExecutor() {
    }

    public static synchronized SmsSendExecutor getInstance() {
        if (instance == null) {
            instance = new SmsSendExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
