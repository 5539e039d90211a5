/*
 * Contract a receiver uses to report logout preparation, state changes and incoming packets of
 * type T.
 */
package lte.trunk.tapp.lbs.gismessage.receiver;

public interface IMessageCallBack<T>
{
    /**
    * 准备登出/退出业务
    */
    public int prepareForLoginOut();
    public int processState(int state);
    public int processPacket(T packet);
}
