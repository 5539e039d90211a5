package lte.trunk.ecomm.frmlib.sipcomponent;

import android.os.Handler;

import lte.trunk.ecomm.frmlib.commandinterface.ICommandInterface;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;

/**
 * I3GppCommandInterface <br/>
 */
public interface I3GppCommandInterface extends ICommandInterface {
    /**
     * registerSipRegisterStatus <br/>
     *
     * @param h Handler
     * @param r what
     * @param obj 其他信息
     */
    void registerSipRegisterStatus(Handler h, int r, Object obj);

    /**
     * registerSipOperatorTimeOut <br/>
     *
     * @param h Handler
     * @param r what
     * @param obj 其他信息
     */
    void registerSipOperatorTimeOut(Handler h, int r, Object obj);

    /**
     * registerEmergencyCallModity <br/>
     *
     * @param h Handler
     * @param r what
     * @param obj 其他信息
     */
    void registerEmergencyCallModity(Handler h, int r, Object obj);

    /**
     * registerReinvertAccpted <br/>
     *
     * @param h Handler
     * @param r what
     * @param obj 其他信息
     */
    void registerReinvertAccpted(Handler h, int r, Object obj);

    /**
     * rraAbilityRequest <br/>
     *
     * @param source source
     * @param groupId groupId
     * @return 结果
     */
    int rraAbilityRequest(int source, String groupId);

    /**
     * getTUN <br/>
     *
     * @return TUN
     */
    String getTUN();

    /**
     * stopTimer <br/>
     *
     * @param timerId 时间id
     */
    void stopTimer(int timerId);

    /**
     * requestUpGradeToEmergency <br/>
     *
     * @param type 呼叫类型
     * @return 结果
     */
    int requestUpGradeToEmergency(int type);

    /**
     * setMediaTBCP <br/>
     *
     * @param ipMediaEngine IProxyMediaEngine
     * @param statusNum int
     * @param sessionId long
     */
    void setMediaTBCP(IProxyMediaEngine ipMediaEngine, int statusNum, long sessionId);
}
