// Stand-in for the terminal's lte.trunk.terminal.conflict.ConflictManager, which arbitrates the
// call token and the ring token between the terminal's call services.
package lte.trunk.terminal.conflict;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * It keeps both tokens: a request is allowed when the token is free, already held by the same
 * service type, or held with a lower priority (a larger number), in which case the holder's
 * listeners are told to release it; otherwise it is rejected. Every change is reported to all
 * listeners through onStateChanged.
 */
public class ConflictManager {
    private static final int REJECTED = 1;
    private static final int ALLOWED = 2;
    private static final ConflictManager sInstance = new ConflictManager();

    /** Listener -> the service type it listens for. */
    private final Map<TokenStateListener, Integer> mListeners = new LinkedHashMap<TokenStateListener, Integer>();
    private CallInfo mCallToken;
    private CallInfo mRingToken;

    public static ConflictManager getDefault() {
        return sInstance;
    }

    /** events 0 removes the listener. */
    public synchronized void listen(TokenStateListener listener, int events, int serviceType) {
        if (events == 0) {
            mListeners.remove(listener);
        } else {
            mListeners.put(listener, serviceType);
        }
    }

    public synchronized ConflictInfo getConflictInfo() {
        ConflictInfo info = new ConflictInfo();
        info.mForegroundCall = mCallToken;
        info.mRingingCall = mRingToken;
        return info;
    }

    public int requestCall(CallInfo info, boolean notify) {
        CallInfo preempted;
        synchronized (this) {
            if (!mayTake(mCallToken, info)) {
                return REJECTED;
            }
            preempted = mCallToken != null && mCallToken.type != info.type ? mCallToken : null;
            mCallToken = info;
        }
        for (TokenStateListener listener : listenersOf(preempted)) {
            listener.onReleaseCall(preempted);
        }
        notifyStateChanged();
        return ALLOWED;
    }

    public int requestRing(CallInfo info) {
        CallInfo preempted;
        synchronized (this) {
            if (!mayTake(mRingToken, info)) {
                return REJECTED;
            }
            preempted = mRingToken != null && mRingToken.type != info.type ? mRingToken : null;
            mRingToken = info;
        }
        for (TokenStateListener listener : listenersOf(preempted)) {
            listener.onReleaseRing(preempted);
        }
        notifyStateChanged();
        return ALLOWED;
    }

    public void releaseCall(int serviceType) {
        synchronized (this) {
            if (mCallToken == null || mCallToken.type != serviceType) {
                return;
            }
            mCallToken = null;
        }
        notifyStateChanged();
    }

    public void releaseRing(int serviceType) {
        synchronized (this) {
            if (mRingToken == null || mRingToken.type != serviceType) {
                return;
            }
            mRingToken = null;
        }
        notifyStateChanged();
    }

    private static boolean mayTake(CallInfo holder, CallInfo request) {
        return holder == null || holder.type == request.type || request.priority < holder.priority;
    }

    private synchronized List<TokenStateListener> listenersOf(CallInfo holder) {
        List<TokenStateListener> result = new ArrayList<TokenStateListener>();
        if (holder != null) {
            for (Map.Entry<TokenStateListener, Integer> entry : mListeners.entrySet()) {
                if (entry.getValue() == holder.type) {
                    result.add(entry.getKey());
                }
            }
        }
        return result;
    }

    private void notifyStateChanged() {
        List<TokenStateListener> listeners;
        CallInfo ring;
        CallInfo call;
        synchronized (this) {
            listeners = new ArrayList<TokenStateListener>(mListeners.keySet());
            ring = mRingToken;
            call = mCallToken;
        }
        for (TokenStateListener listener : listeners) {
            listener.onStateChanged(ring, call);
        }
    }
}
