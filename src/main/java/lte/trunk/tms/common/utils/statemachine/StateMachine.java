/*
 * Subclasses build the tree with addState, set the initial state and then call start. Every enter,
 * exit and processMessage call runs on the machine's own HandlerThread, so the state fields are
 * touched only there. A message sent before start's runnable has run finds no current state and
 * goes to unhandledMessage.
 */
package lte.trunk.tms.common.utils.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchical state machine running on its own thread. A message goes to the current state
 * and, while not handled, to its parents. A transition requested while handling exits the
 * states up to the common parent and enters those down to the destination; deferred messages
 * are then queued again in front of the others.
 */
public class StateMachine {

    private final String mName;

    /**
     * Child to parent. A root maps to null, and a state never added also gets null from get, so it
     * acts as a root in every walk.
     */
    private final Map<IState, IState> mParents = new HashMap<IState, IState>();

    /**
     * Holds copies until the next transition queues them again; clearDefferMessage drops them.
     */
    private final List<Message> mDeferredMessages = new ArrayList<Message>();

    private final SmHandler mSmHandler;

    private IState mInitialState;

    private IState mCurrentState;

    /**
     * Set by transitionTo while a message is handled, and acted on only after processMessage
     * returns, in performTransitions. If it is set twice during one message, the last call wins.
     */
    private IState mDestState;

    protected StateMachine(String name) {
        mName = name;
        // getLooper waits until the thread's looper exists, so the handler is bound before the
        // constructor returns.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mSmHandler = new SmHandler(thread.getLooper());
    }

    public final String getName() {
        return mName;
    }

    protected final void addState(State state) {
        addState(state, null);
    }

    protected final void addState(State state, State parent) {
        mParents.put(state, parent);
    }

    protected final void setInitialState(State initialState) {
        mInitialState = initialState;
    }

    public void start() {
        mSmHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null common parent makes enterFrom enter the whole chain, from the root down
                // to the initial state, before that state becomes current.
                enterFrom(null, mInitialState);
                mCurrentState = mInitialState;
            }
        });
    }

    protected final void transitionTo(IState destState) {
        mDestState = destState;
    }

    protected final void deferMessage(Message msg) {
        // The looper recycles the original message once handleMessage returns, so a copy is stored
        // instead.
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        mDeferredMessages.add(copy);
    }

    /** Drops the messages deferred so far. */
    protected final void clearDefferMessage() {
        mDeferredMessages.clear();
    }

    protected final void removeMessages(int what) {
        mSmHandler.removeMessages(what);
    }

    public final IState getCurrentState() {
        return mCurrentState;
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(mSmHandler, what);
    }

    public void sendMessage(int what) {
        mSmHandler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(int what, Object obj) {
        mSmHandler.sendMessage(mSmHandler.obtainMessage(what, obj));
    }

    public void sendMessage(int what, int arg1) {
        mSmHandler.sendMessage(mSmHandler.obtainMessage(what, arg1, 0));
    }

    public void sendMessage(int what, int arg1, int arg2) {
        mSmHandler.sendMessage(mSmHandler.obtainMessage(what, arg1, arg2));
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        mSmHandler.sendMessage(mSmHandler.obtainMessage(what, arg1, arg2, obj));
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        mSmHandler.sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    /** Called for a message that no state handled. */
    protected void unhandledMessage(Message msg) {
    }

    private void enterFrom(IState common, IState dest) {
        List<IState> path = new ArrayList<IState>();
        // The walk climbs from dest and prepends each state, so parents are entered before
        // children. For A>B>C with common A, the path is [B, C] and A is not entered again.
        for (IState s = dest; s != null && s != common; s = mParents.get(s)) {
            path.add(0, s);
        }
        for (IState s : path) {
            s.enter();
        }
    }

    private boolean isAncestorOrSelf(IState ancestor, IState state) {
        for (IState s = state; s != null; s = mParents.get(s)) {
            if (s == ancestor) {
                return true;
            }
        }
        return false;
    }

    private void performTransitions() {
        // Loops because an enter() may call transitionTo again, which chains one more transition.
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;
            IState common = mCurrentState;
            // Climbs from the current state to the first state that is dest or an ancestor of it.
            // For current C under B under A, and dest D under A, the climb stops at A: C and then
            // B exit, and D is entered. A transition to the current state itself exits and enters
            // nothing.
            while (common != null && !isAncestorOrSelf(common, dest)) {
                common = mParents.get(common);
            }
            for (IState s = mCurrentState; s != null && s != common; s = mParents.get(s)) {
                s.exit();
            }
            enterFrom(common, dest);
            mCurrentState = dest;
            // Walking backwards while pushing each message to the front leaves the oldest first:
            // deferred m1, m2 are pushed as m2 and then m1.
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                Message deferred = mDeferredMessages.get(i);
                // Only what, arg1, arg2 and obj are carried into the new message.
                mSmHandler.sendMessageAtFrontOfQueue(mSmHandler.obtainMessage(deferred.what,
                    deferred.arg1, deferred.arg2, deferred.obj));
            }
            mDeferredMessages.clear();
        }
    }

    private class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            IState state = mCurrentState;
            while (state != null && !state.processMessage(msg)) {
                state = mParents.get(state);
            }
            if (state == null) {
                unhandledMessage(msg);
            }
            // Transitions run after every message, handled or not.
            performTransitions();
        }
    }
}
