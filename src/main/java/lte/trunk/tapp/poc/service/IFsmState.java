package lte.trunk.tapp.poc.service;

import android.os.Message;

/**
 * A state of the state machine. processMsg answers with HANDLED or UNHANDLED below, which are
 * plain true and false.
 */
public interface IFsmState
{
    boolean HANDLED = true;
    boolean UNHANDLED = false;

    /**
     * 状态进入时的行为动作;
     */
    void enter();

    /**
     * 状态退出时的行为动作
     */
    void exit();

    /**
     * 根据消息在状态中进行处理
     * @param msg
     * @return HANDLED, UNHANDLED
     */
    boolean processMsg(Message msg);

    /**
     * 获取状态名称
     * @return Name
     */
    String getName();

}
