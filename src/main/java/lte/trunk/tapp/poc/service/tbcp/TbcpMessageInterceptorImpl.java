/*
 * Remembers recently added session requests for about 3 seconds, so shouldIntercept can tell
 * whether a matching one is still held. addRequest stamps a record with System.nanoTime and queues
 * it unless an equal record is already queued. A background thread started by the constructor
 * removes the head record once it is 3 s old. Every queue access happens under one ReentrantLock,
 * whose condition wakes the thread when the queue gains an entry. Records match by session id, or
 * by group number when the session id is null, empty or "null-id".
 */
package lte.trunk.tapp.poc.service.tbcp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lte.trunk.tapp.sdk.log.MyLog;

public class TbcpMessageInterceptorImpl implements TbcpMessageInterceptor<SessionIdRequest> {
    /**
     * Tag用作打印日志前缀
     */
    private static final String TAG = "";
    /**
     * 设置超时为3s
     */
    private static final long TIMEOUT_NANOS = 3000000000L;

    /**
     * 同步锁
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * 队列非空条件
     */
    private final Condition condition = lock.newCondition();
    /**
     * 队列里的SessionRecord拥有3s生存权
     */
    private BlockingQueue<SessionRecord> requestQueue = new LinkedBlockingQueue<>();

    public TbcpMessageInterceptorImpl() {
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                // Records are queued in order of their timestamps, so only the head, which is the
                // oldest, needs checking on each pass.
                for (;;) {
                    lock.lock();
                    try {
                        while (requestQueue.isEmpty()) {
                            // Waiting releases the lock so addRequest can enqueue and signal. The
                            // while loop re-checks emptiness after every wake-up.
                            condition.awaitUninterruptibly();
                        }
                        SessionRecord holder = requestQueue.peek();
                        if (System.nanoTime() - holder.value >= TIMEOUT_NANOS) {
                            requestQueue.poll();
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }, "Thread TbcpMessageInterceptor");
        runner.start();
    }

    @Override
    public void addRequest(SessionIdRequest req) {
        // Illegal requests are dropped, with a log line, and never reach the queue.
        if (isIllegalRequest(req)) return;
        lock.lock();
        try {
            // The timestamp 0 is a placeholder, because equals ignores it. The real time is set
            // only for a new record. A duplicate therefore keeps the original record's 3 s window
            // and does not extend it.
            SessionRecord p = new SessionRecord(req.getSessionId(), req.getGroupNumber(), 0);
            if (!requestQueue.contains(p)) {
                p.value = System.nanoTime();
                requestQueue.offer(p);
                condition.signal();
            } else {
                MyLog.i(TAG, "Same session id exist, do nothing");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean shouldIntercept(SessionIdRequest req) {
        if (isIllegalRequest(req)) return false;
        lock.lock();
        try {
            // The result is true only while an equal record is still queued, which means it was
            // added within roughly the last 3 s.
            return requestQueue.contains(new SessionRecord(req.getSessionId(), req.getGroupNumber(), 0));
        } finally {
            lock.unlock();
        }
    }

    /**
     * 检查请求是否符合规定
     */
    private boolean isIllegalRequest(SessionIdRequest req) {
        if (req == null) {
            MyLog.i(TAG, "illegal request, return false");
            return true;
        }
        String sessionId = req.getSessionId();
        // A usable session id is enough on its own. Otherwise the group number must be non-empty.
        // For example, ("null-id", "g1") is legal and matched by group number, while (null, "") is
        // illegal: it is not added, and shouldIntercept returns false.
        if (sessionId != null && !sessionId.equals("null-id") && !sessionId.equals("")) {
            return false; //sessionId非空，允许
        }
        String groupNumber = req.getGroupNumber();
        if (groupNumber == null || groupNumber.equals("")) {
            MyLog.i(TAG, "illegal request session id and group number, return false");
            return true;
        }
        return false;
    }

    /**
     * 会话记录
     */
    private static class SessionRecord {
        /**
         * 标记会话id
         */
        String sessionId;
        /**
         * 标记组编号
         */
        String groupNumber;

        /**
         * 记录加入队列的时间(纳秒)
         */
        long value;
        /**
         * 哈希码缓存
         */
        volatile int hashCache;

        SessionRecord(String sessionId, String groupNumber, long value) {
            this.sessionId = sessionId;
            this.groupNumber = groupNumber;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o == this) return true;
            if (o instanceof SessionRecord) {
                SessionRecord p = (SessionRecord) o;
                // This record's own session id decides which field is compared. If it is null,
                // empty or "null-id", only the group numbers are compared, with null equal to
                // null.
                if (sessionId == null || sessionId.equals("") || sessionId.equals("null-id")) {
                    return groupNumber == null ? p.groupNumber == null : groupNumber.equals(p.groupNumber);
                } else {
                    return sessionId.equals(p.sessionId);
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A value of 0 means the hash is not cached yet. The hash is 32 * sessionHash +
            // groupHash. For example, hashes 1 and 2 give 34. The timestamp is not part of it.
            int result = hashCache;
            if (result == 0) {
                result += sessionId == null ? 0 : sessionId.hashCode();
                result += (result * 31) + (groupNumber == null ? 0 : groupNumber.hashCode());
                hashCache = result;
            }
            return result;
        }
    }
}
