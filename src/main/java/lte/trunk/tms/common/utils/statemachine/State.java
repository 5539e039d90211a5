package lte.trunk.tms.common.utils.statemachine;

import android.os.Message;

/**
 * Base of the states of a StateMachine: nothing to do on enter/exit, messages not handled
 * go to the parent state.
 */
public class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
