/*
 * Runs a hierarchical state machine whose state callbacks all run on its own HandlerThread. States
 * are registered with optional parents into stateInfoMap. startFsm then finds the deepest chain,
 * loads the chain from the root to the initial state onto stateStack and posts a start message
 * that enters it. Each later message goes to the innermost active state and passes up through its
 * parents until one returns true. After that, any target set by setDestFsmState is applied by
 * exiting states down to the common active ancestor and entering the new chain. quitFsm uses the
 * same path toward stopState, after which onQuit runs and clear releases the thread and all
 * tables.
 */
package lte.trunk.tapp.poc.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

import lte.trunk.tapp.sdk.log.MyLog;

public class FiniteStateMachine
{
    /**
     * msgQuit is intercepted while running and msgStart only before start, so a caller message
     * with either value is taken the same way.
     */
    private static final int msgStart = -1;
    private static final int msgQuit = -2;
    
    private static final String TAG = "FiniteStateMachine";
    
    private String fsmName;
    private HandlerThread handlerThread = null;
    private Handler mHandler = null;
    private boolean hasStarted = false;
    /**
     * stateStack holds the active chain root-first up to stateStackTop; tempStack holds a chain
     * built leaf-first before it is copied over reversed; both have stateStackSize slots, the
     * depth of the deepest registered chain.
     */
    private StateInfo[] stateStack;
    private int stateStackTop = -1;
    private StateInfo[] tempStack;
    private int stateStackSize = 0;
    private int tempStackSize;
    private HashMap<FsmState, StateInfo> stateInfoMap = new HashMap<FsmState, StateInfo>();
    
    private FsmState initialState;
    /**
     * Pending transition target consumed by performTransitions after the current message; null
     * means no transition.
     */
    private FsmState destState;
    
    /* 终止状态 */
    FsmState stopState = new FsmState()
    {
        @Override
        public void enter()
        {
            MyLog.i(TAG, "mFsmStopState.enter");
        }
        
        @Override
        public void exit()
        {
            MyLog.i(TAG, "mFsmStopState.exit");
        }
        
        @Override
        public boolean processMsg(Message msg)
        {
            return false;
        }
    };
    
    /**
     * Tree node for one registered state; active marks nodes in the entered part of stateStack,
     * which buildTempStack uses to find where a new chain joins the current one.
     */
    private class StateInfo
    {
        FsmState state;
        
        StateInfo parent;
        
        boolean active;
    }
    
    /**
     * Registers stopState first and starts the handler thread, so enter, exit and processMsg all
     * run on that thread in message order.
     */
    protected FiniteStateMachine(String name)
    {
        fsmName = name;
        addFsmState(stopState);
        handlerThread = new HandlerThread(name);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Before start only msgStart is acted on; any other message is just logged and the
                // callback returns false.
                if (hasStarted)
                {
                    if (msg.what != msgQuit)
                    {
                        // Offers the message innermost-first, then to each ancestor until one
                        // returns true; if none does, unhandledMessage gets it. Example: with
                        // active chain A, B, C, if C declines and B accepts, A never sees the
                        // message.
                        StateInfo fsmStateInfo = stateStack[stateStackTop];
                        do
                        {
                            if (!fsmStateInfo.state.processMsg(msg))
                            {
                                fsmStateInfo = fsmStateInfo.parent;
                            }
                            else
                            {
                                break;
                            }
                        }
                        while (fsmStateInfo != null);
                        if (fsmStateInfo == null)
                        {
                            unhandledMessage(msg);
                        }
                    }
                    else
                    {
                        // Quitting is an ordinary transition, so every active state gets exit()
                        // before onQuit.
                        setDestFsmState(stopState);
                    }
                    // Runs after each dispatch so transitions requested inside processMsg take
                    // effect only once dispatch has finished.
                    performTransitions();
                }
                else
                {
                    if (msg.what == msgStart && !hasStarted)
                    { // 启动状态机
                        enterStates(0);
                        hasStarted = true;
                    }
                    else
                    {
                        MyLog.i(TAG, "msg not handled, mHasStartFsm:" + hasStarted + " msg.what:" + msg.what);
                        return false;
                    }
                }
                return true;
            }
        });
    }
    
    protected FiniteStateMachine()
    {
        this(TAG);
    }
    
    /**
     * Every state must be registered before this call because initialize sizes the stacks from the
     * current tree; the states are entered later, on the handler thread.
     */
    public final void startFsm(FsmState initialFsmState)
    {
        MyLog.i(TAG, "startFsm:initialFsmState=" + initialFsmState);
        setInitialState(initialFsmState);
        initialize();
    }
    
    public final void sendMessage(int what)
    {
        MyLog.i(TAG, "sendMessage:what=" + what);
        // Reads the field once so the null check and the send use the same handler even if clear()
        // nulls the field in between; after clear the message is logged and dropped.
        Handler handler = mHandler;
        if (null == handler)
        {
            MyLog.i(TAG, "sendMessage:mHandler is null,the FSM had been stopped.");
            return;
        }
        handler.obtainMessage(what).sendToTarget();
    }
    
    public final void sendMessage(int what, Object obj)
    {
        Handler handler = mHandler;
        if (null == handler)
        {
            MyLog.i(TAG, "sendMessage:mHandler is null,the FSM had been stopped.");
            return;
        }
        handler.obtainMessage(what, obj).sendToTarget();
    }
    
    public final void sendMessage(int what, int arg1, int arg2, Object obj)
    {
        Handler handler = mHandler;
        if (null == handler)
        {
            MyLog.i(TAG, "sendMessage:mHandler is null,the FSM had been stopped.");
            return;
        }
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }
    
    public final void sendMessage(Message msg)
    {
        Handler handler = mHandler;
        if (null == handler)
        {
            MyLog.i(TAG, "sendMessage:mHandler is null,the FSM had been stopped.");
            return;
        }
        handler.sendMessage(msg);
    }
    
    public final void sendMessageDelayed(Message msg, long delayMillis)
    {
        Handler handler = mHandler;
        if (null == handler)
        {
            MyLog.i(TAG, "sendMessageDelayed:mHandler is null,the FSM had been stopped.");
            return;
        }
        // Posts a fresh message carrying only msg.what; arg1, arg2 and obj are not carried over.
        handler.sendMessageDelayed(handler.obtainMessage(msg.what), delayMillis);
    }
    
    public Handler getHandler()
    {
        return mHandler;
    }
    
    public final String getFsmName()
    {
        return fsmName;
    }
    
    /**
     * Only records the target, which takes effect after the current message; an argument that is
     * not an FsmState makes the cast throw ClassCastException.
     */
    protected final void setDestFsmState(IFsmState destFsmState)
    {
        destState = (FsmState)destFsmState;
    }
    
    /**
     * An unregistered parentState is first added as a root; re-adding a state under a different
     * parent than the one it has throws RuntimeException.
     */
    protected final void addFsmState(FsmState state, FsmState parentState)
    {
        addStateInternal(state, parentState);
    }
    
    protected final void addFsmState(FsmState state)
    {
        addStateInternal(state, null);
    }
    
    protected void unhandledMessage(Message msg)
    {
        MyLog.i(TAG, "unhandledMessage:msg.what=" + msg.what);
    }
    
    protected void onQuit()
    {
        MyLog.i(TAG, "onQuit");
    }
    
    /**
     * Asynchronous: the quit message waits behind earlier queued ones, and after clear() the call
     * does nothing.
     */
    protected final void quitFsm()
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            handler.obtainMessage(msgQuit).sendToTarget();
        }
    }
    
    /**
     * Returns null before initialize has run, since stateStackSize is 0, and after clear(), since
     * stateStackTop is -1.
     */
    final IFsmState getCurrentState()
    {
        if (stateStackSize <= 0 || stateStackTop < 0 || stateStackTop >= stateStackSize)
        {
            return null;
        }
        return stateStack[stateStackTop].state;
    }
    
    private void setInitialState(FsmState initialState)
    {
        this.initialState = initialState;
    }
    
    /**
     * Walks every registered chain to find the deepest. Example: stopState alone has depth 1,
     * while A, B under A and C under B give depth 3, so both stacks get 3 slots.
     */
    private void initialize()
    {
        int maxStackDepth = 0;
        int tmpDepth = 0;
        StateInfo currFsmStateInfo;
        StateInfo parentFsmStateInfo;
        
        for (StateInfo mapInfo: stateInfoMap.values())
        {
            currFsmStateInfo = mapInfo;
            parentFsmStateInfo = currFsmStateInfo;
            tmpDepth = 0;
            while (parentFsmStateInfo != null)
            {
                parentFsmStateInfo = parentFsmStateInfo.parent;
                tmpDepth++;
            }
            if (maxStackDepth < tmpDepth)
            {
                maxStackDepth = tmpDepth;
            }
        }
        MyLog.i(TAG, "startInitFsmState, maxStackDepth:" + maxStackDepth);
        
        stateStackSize = maxStackDepth;
        stateStack = new StateInfo[maxStackDepth];
        tempStack = new StateInfo[maxStackDepth];
        
        // Collects the initial state and its ancestors leaf-first for moveTempToStack to lay
        // root-first on the empty stack; an unregistered initial state leaves the stack empty.
        StateInfo initFsmStateInfo = stateInfoMap.get(initialState);
        for (tempStackSize = 0; initFsmStateInfo != null; tempStackSize++)
        {
            tempStack[tempStackSize] = initFsmStateInfo;
            initFsmStateInfo = initFsmStateInfo.parent;
        }
        
        // Sets up the initial active state and setup state stack state.
        stateStackTop = -1;
        moveTempToStack();
        dumpStateStack();
        // Entering is deferred to the FSM thread so that enter() never runs on the caller's
        // thread.
        mHandler.obtainMessage(msgStart).sendToTarget();
    }
    
    /**
     * Creates the node on first registration; a repeat with the same parent, or with a parent for
     * a state that had none, only updates the node and clears active.
     */
    private StateInfo addStateInternal(FsmState stateToAdd, FsmState parentStateToAdd)
    {
        StateInfo parentStateInfoToAdd = null;
        
        if (parentStateToAdd != null)
        {
            parentStateInfoToAdd = stateInfoMap.get(parentStateToAdd);
            if (parentStateInfoToAdd == null)
            {
                // Recursively add our parent as a new state.
                parentStateInfoToAdd = addStateInternal(parentStateToAdd, null);
            }
        }
        
        StateInfo fsmStateInfoToAdd = stateInfoMap.get(stateToAdd);
        if (fsmStateInfoToAdd == null)
        {
            fsmStateInfoToAdd = new StateInfo();
            stateInfoMap.put(stateToAdd, fsmStateInfoToAdd);
        }
        
        if (fsmStateInfoToAdd.parent != null && fsmStateInfoToAdd.parent != parentStateInfoToAdd)
        {
            throw new RuntimeException("state already exist!");
        }
        fsmStateInfoToAdd.state = stateToAdd;
        fsmStateInfoToAdd.parent = parentStateInfoToAdd;
        fsmStateInfoToAdd.active = false;
        return fsmStateInfoToAdd;
    }
    
    /**
     * Repeats the exit and enter cycle while enter or exit keeps setting a new destination, so
     * chained transitions settle before the next message.
     */
    private void performTransitions()
    {
        FsmState destFsmState = destState;
        if (destFsmState != null)
        {
            while (true)
            {
                StateInfo fsmStateInfoToExit = buildTempStack(destFsmState);
                exitStates(fsmStateInfoToExit);
                int startIndex = moveTempToStack();
                enterStates(startIndex);
                if (destFsmState != destState)
                {
                    destFsmState = destState;
                }
                else
                {
                    break;
                }
            }
            destState = null;
        }
        // destFsmState still holds the last target here, so reaching stopState through quitFsm or
        // through a state's own setDestFsmState shuts the machine down.
        if (destFsmState == stopState)
        {
            onQuit();
            clear();
        }
    }
    
    /**
     * Pops and exits states innermost-first until the common ancestor is on top; with null, every
     * state is exited and stateStackTop ends at -1.
     */
    private void exitStates(StateInfo fsmStateInfoToExit)
    {
        while (stateStackTop >= 0)
        {
            if (stateStack[stateStackTop] != fsmStateInfoToExit)
            {
                IFsmState nodeState = stateStack[stateStackTop].state;
                nodeState.exit();
                stateStack[stateStackTop].active = false;
                stateStackTop -= 1;
            }
            else
            {
                break;
            }
        }
    }
    
    private void enterStates(int startIndex)
    {
        for (int i = startIndex; i <= stateStackTop; i++)
        {
            stateStack[i].state.enter();
            stateStack[i].active = true;
        }
    }
    
    /**
     * Copies tempStack reversed above the current top and returns the first new index. Example:
     * top 0 with temp [C, B] gives slot 1 = B and slot 2 = C, and returns 1.
     */
    private int moveTempToStack()
    {
        int startIndex = stateStackTop + 1;
        int j = startIndex;
        int i = tempStackSize - 1;
        while (i >= 0)
        {
            stateStack[j] = tempStack[i];
            j += 1;
            i -= 1;
        }
        stateStackTop = j - 1;
        return startIndex;
    }
    
    /**
     * Collects the inactive nodes from the destination upward, leaf-first, and returns the first
     * active ancestor or null; the destination must be registered. Example: with A, B, C active
     * and D under A, the temp stack is [D] and A is returned; choosing C as the destination
     * returns B, so C is exited and entered again.
     */
    private StateInfo buildTempStack(FsmState destFsmState)
    {
        tempStackSize = 0;
        StateInfo curFsmStateInfo = stateInfoMap.get(destFsmState);
        do
        {
            tempStack[tempStackSize++] = curFsmStateInfo;
            curFsmStateInfo = curFsmStateInfo.parent;
            if (curFsmStateInfo == null || curFsmStateInfo.active)
            {
                break;
            }
        }
        while (true);
        return curFsmStateInfo;
    }
    
    private void dumpStateStack()
    {
        String parentname = null;
        
        // only the filled part of the stack holds entries
        for (int i = 0; i <= stateStackTop; i++) {
            if (stateStack[i].parent != null)
            {
                parentname = stateStack[i].parent.state.getName();
            }
            MyLog.i(TAG, "fsm state:" + stateStack[i].state.getName() + ",parent fsm state:" + parentname);
        }
    }
    
    /**
     * Quitting the HandlerThread ends its looper; the nulled handler turns later sends and quitFsm
     * into no-ops, and the registry is emptied, stopState included.
     */
    private void clear()
    {
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
            mHandler = null;
        }
        stateStack = null;
        tempStack = null;
        stateStackTop = -1;
        stateInfoMap.clear();
        initialState = null;
        destState = null;
        hasStarted = false;
    }
}
