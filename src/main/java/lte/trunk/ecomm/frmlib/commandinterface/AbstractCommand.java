/*
 * Collects UI-facing listeners for call, group-call and floor events, one list per event type, and
 * leaves the actual call commands to subclasses. Each register method passes the caller's handler,
 * message code and extra object to its own list through addUnique; nothing here reads or notifies
 * the lists. The lists are public and final, so code holding the command can reach them directly.
 * Because the class is abstract and does not implement the interface's command methods (joinGroup,
 * dial, hangup, floorRequest and the rest), a concrete subclass must supply them. Extending
 * Handler also lets that subclass take Messages.
 */
package lte.trunk.ecomm.frmlib.commandinterface;

import android.os.Handler;

import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;

/**
 * 提供给UI层的可执行命令的基类。
 * <p>
 */
public abstract class AbstractCommand extends Handler implements ICommandInterface {
    /**
     * 提供给应用的呼叫消息的注册列表
     */
    public final RegistrantList mCallProceedingRegistrants = new RegistrantList();

    /**
     * Each of these lists, from the call-level ones down to the talker-timeout list, is filled by
     * exactly one register method below.
     */
    public final RegistrantList mCallAlertingRegistrants = new RegistrantList();

    public final RegistrantList mCallConnectedRegistrants = new RegistrantList();

    public final RegistrantList mCallIncommingRegistrants = new RegistrantList();

    public final RegistrantList mCallConnectResultRegistrants = new RegistrantList();

    public final RegistrantList mCallReleasedRegistrants = new RegistrantList();

    public final RegistrantList mCallMediaChangedRegistrants = new RegistrantList();

    public final RegistrantList mCallFloorGrantRegistrants = new RegistrantList();

    public final RegistrantList mCallFloorReleaseRegistrants = new RegistrantList();

    public final RegistrantList mCallVoiceTalkerInfoRegistrants = new RegistrantList();

    /**
     * 提供给应用抢占消息的注册列表
     */
    public final RegistrantList mBtruncBreakCallIndRegistrants = new RegistrantList();

    /**
     * 提供给应用的摄像源描述变更消息的注册列表
     */
    public final RegistrantList mCallVideoSourceInfoRegistrants = new RegistrantList();

    /**
     * 提供给应用的组呼消息的注册列表
     */
    public final RegistrantList mGroupFloorGrantRegistrants = new RegistrantList();

    /**
     * Group floor grant and release lists are fed by registForFloorGranted and
     * registForFloorReleased, not by the "Private" methods.
     */
    public final RegistrantList mGroupFloorReleaseRegistrants = new RegistrantList();

    public final RegistrantList mGroupSetupRegistrants = new RegistrantList();

    public final RegistrantList mGroupClosedRegistrants = new RegistrantList();

    public final RegistrantList mGroupVoiceTalkerInfoRegistrants = new RegistrantList();

    public final RegistrantList mGroupVideoTalkerInfoRegistrants = new RegistrantList();

    /**
     * Filled by registForTalkerTimeOutIndMsg; the register method name and the list name differ.
     */
    public final RegistrantList mBtruncTalkerTimeOutRegistrants = new RegistrantList();

    @Override public void registForCallProceeding(Handler handler, int what, Object object) {
        mCallProceedingRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForCallAlerting(Handler handler, int what, Object object) {
        mCallAlertingRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForCallConnected(Handler handler, int what, Object object) {
        mCallConnectedRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForCallInComming(Handler handler, int what, Object object) {
        mCallIncommingRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForCallConnectResult(Handler handler, int what, Object object) {
        mCallConnectResultRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForCallReleased(Handler handler, int what, Object object) {
        mCallReleasedRegistrants.addUnique(handler, what, object);
    }

    /**
     * The "Private" floor methods feed the mCall lists, so one-to-one floor events reach different
     * listeners than group floor events.
     */
    @Override public void registerForPrivateFloorGranted(Handler handler, int what, Object object) {
        mCallFloorGrantRegistrants.addUnique(handler, what, object);
    }

    @Override public void registerForPrivateFloorReleased(Handler handler, int what, Object object) {
        mCallFloorReleaseRegistrants.addUnique(handler, what, object);
    }

    /**
     * Voice talker info for one-to-one calls goes to the call list; the group equivalent is
     * registForVoiceFloorInfo.
     */
    @Override public void registerForPrivateVoiceFloorInfo(
            Handler handler, int what, Object object) {
        mCallVoiceTalkerInfoRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForMediaChangedMsg(Handler handler, int what, Object object) {
        mCallMediaChangedRegistrants.addUnique(handler, what, object);
    }

    /**
     * Pre-emption (break call) indications go to their own list, separate from the release list.
     */
    @Override public void registForBreakCallIndMsg(Handler handler, int what, Object object) {
        mBtruncBreakCallIndRegistrants.addUnique(handler, what, object);
    }

    /**
     * Group floor grant uses this short name, whereas the one-to-one variant is
     * registerForPrivateFloorGranted.
     */
    @Override public void registForFloorGranted(Handler handler, int what, Object object) {
        mGroupFloorGrantRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForFloorReleased(Handler handler, int what, Object object) {
        mGroupFloorReleaseRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForGroupCallSetup(Handler handler, int what, Object object) {
        mGroupSetupRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForVoiceFloorInfo(Handler handler, int what, Object object) {
        mGroupVoiceTalkerInfoRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForVideoFloorInfo(Handler handler, int what, Object object) {
        mGroupVideoTalkerInfoRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForGroupCallClosed(Handler handler, int what, Object object) {
        mGroupClosedRegistrants.addUnique(handler, what, object);
    }

    @Override public void registForTalkerTimeOutIndMsg(Handler handler, int what, Object object) {
        mBtruncTalkerTimeOutRegistrants.addUnique(handler, what, object);
    }

    /**
     * Video source description changes are kept in a call-level list.
     */
    @Override
    public void registerForVideoSourceInfo(Handler handler, int what, Object object) {
        mCallVideoSourceInfoRegistrants.addUnique(handler, what, object);
    }
}
