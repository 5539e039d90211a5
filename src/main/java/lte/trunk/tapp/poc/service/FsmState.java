/*
 * Base state for FiniteStateMachine: enter and exit do nothing, processMsg declines every message
 * so it passes to the parent, and the name is the simple class name.
 */
package lte.trunk.tapp.poc.service;

import android.os.Message;

public class FsmState implements IFsmState
{
    protected FsmState()
    {
        super();
    }

    @Override
    public void enter()
    {
    }

    @Override
    public void exit()
    {
    }

    @Override
    public boolean processMsg(Message msg)
    {
        return false;
    }

    /**
     * Name of the state.
     */
    @Override
    public String getName() {
        String name = getClass().getSimpleName();
        return name;
    }
}
