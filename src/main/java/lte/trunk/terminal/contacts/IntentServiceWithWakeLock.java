/*
 * Each intent is handled by the subclass's doWakefulWork() while one shared wake lock is held, and
 * the lock is released even if that work throws.
 */
package lte.trunk.terminal.contacts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the CPU awake (partial wake lock) while it handles each intent.
 */
public abstract class IntentServiceWithWakeLock extends IntentService {

    private PowerManager.WakeLock mWakeLock;

    public IntentServiceWithWakeLock(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        PowerManager.WakeLock lock = getLock();
        // The lock is reference-counted, so each acquire here is matched by exactly one release in
        // the finally block.
        lock.acquire();
        try {
            doWakefulWork(intent);
        } finally {
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }

    /**
     * Synchronized lazy creation, so one lock per service instance, tagged with the subclass's
     * simple name.
     */
    private synchronized PowerManager.WakeLock getLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            mWakeLock.setReferenceCounted(true);
        }
        return mWakeLock;
    }
}
