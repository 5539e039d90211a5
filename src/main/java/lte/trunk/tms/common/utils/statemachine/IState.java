package lte.trunk.tms.common.utils.statemachine;

import android.os.Message;

/**
 * Interface for states of a HierarchicalStateMachine.
 */
public interface IState {
    /**
     * Returned value when message was processed by this state or one of
     * its predecessors.
     */
    boolean HANDLED = true;

    /**
     * Returned value when message wasn't processed by this state or one
     * of its predecessors.
     */
    boolean NOT_HANDLED = false;

    /**
     * Called when a state is entered.
     */
    public void enter();

    /**
     * Called when a state is exited.
     */
    public void exit();

    /**
     * Called when a message is to be processed by the
     * state machine.
     *
     * This routine is never reentered thus no synchronization
     * is needed as only one message will be processed by a
     * state at any given time.
     *
     * @param msg to process
     * @return HANDLED if processing has completed and NOT_HANDLED
     *         if the message should be deferred to a parent state.
     */
    public boolean processMessage(Message msg);

    /**
     * Name of State for debugging purposes.
     *
     * @return name of state.
     */
    public String getName();
}
