/*
 * Btrunc phone front end built on the shared Phone. It keeps the group and private call trackers
 * it is given and builds four more trackers over the same command interface: group configuration,
 * short messages, registration and RIL connection. Most methods simply forward to one of these or
 * to the command interface. Call-control operations check airplane mode first and, when it is on,
 * return an error code instead of reaching the base class. Loss of registration, loss of service,
 * power off and some group call type changes all clear the private sessions and then the group
 * sessions.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.basephone.bean.FloorRequest;
import lte.trunk.ecomm.callservice.basephone.channelmachine.BtruncServiceState;
import lte.trunk.ecomm.callservice.basephone.channelmachine.StateChangeListener;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.AirModeUtils;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.atcomponent.convert.UECapabilityConvert;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;

public class BtruncPhone extends Phone
{

    private final String TAG = "eComm#CallSrv#BtruncPhone";

    /**
     * The what code for registration status updates, which this phone subscribes to for itself in
     * the constructor.
     */
    private static final int EVENT_REGIST_STATUS_CHANGED = 0;

    private BtruncGroupCallTracker mGct;

    private BtruncPrivateCallTracker mPct;

    private BtruncRegisterTracker mRegistert;

    private BtruncRiljConnectTracker mRct;

    private BtruncGroupConfigTracker mGcfgt;

    private BtruncMessageTracker mMsgt;

    private BtruncCommandInterface mCi;

    /**
     * Fixed at true, so the registration-state log lines are always written.
     */
    private static final boolean DEBUG = true;

    /**
     * Set when registerListener creates the SME call type listener. It stays null on terminals
     * that are not enterprise terminals.
     */
    private CallTypeStateListener mListener = null;

    public BtruncPhone(BtruncGroupCallTracker gct, BtruncPrivateCallTracker pct, BtruncCommandInterface ci)
    {

        super(gct, pct, ci);

        mGct = gct;
        mPct = pct;
        mCi = ci;

        // Each of these trackers subscribes to its own events on ci in its constructor, so
        // creating them here starts event delivery.
        mGcfgt = new BtruncGroupConfigTracker(ci);
        mMsgt = new BtruncMessageTracker(ci);
        mRegistert = new BtruncRegisterTracker(ci);
        mRct = new BtruncRiljConnectTracker(ci);
        // The order matters here. registForBtruncRegistStatus delegates to mRegistert, which must
        // already exist. The listeners set up in registerListener use mPct and mGct, which are
        // assigned above.
        registerListener();
        registForBtruncRegistStatus(this, EVENT_REGIST_STATUS_CHANGED, null);

    }

    public void handleMessage(Message msg)
    {
        // Only registration status is handled here; every other what code goes to the Phone base
        // handler.
        switch (msg.what)
        {
            case EVENT_REGIST_STATUS_CHANGED:
                handleBtruncRegistStatusChanged(msg);
                break;
            default:
            {
                super.handleMessage(msg);
            }
        }

    }

    private void handleBtruncRegistStatusChanged(Message msg)
    {
        // If the message yields no BtruncRegInfo, the update is logged and ignored, and sessions
        // are left untouched.
        BtruncRegInfo info = (BtruncRegInfo) MsgToObjUtils.covertMessageToObj(msg);
        if (null == info)
        {
            MyLog.i(TAG, "BtruncRegInfo info = null");
            return;
        }
        // status 1 means registered
        if (info.getStatus() != 1)
        {
            if (DEBUG)
            {
                MyLog.i(TAG, "register info not in STATE REGISTED");
            }
            // Any status other than 1, for example 0, clears the private sessions first and then
            // the group sessions. Status 1 only logs.
            mPct.notifyClearAllSession();
            mGct.notifyClearAllSession();
        }
        else
        {
            if (DEBUG)
            {
                MyLog.i(TAG, "register info in STATE REGISTED");
            }
        }

    }

    public void startRegister(int priority, UECapability ueTrunkCap, AudioCodecCapability acc, VideoCodecCapability vcc)
    {
        // UECapabilityConvert packs the capability object into an int bit field. The registration
        // tracker then sends it along with the priority and the codec capabilities.
        int ueTrunkCapTmp = UECapabilityConvert.toBit(ueTrunkCap);
        mRegistert.btruncRegister(priority, ueTrunkCapTmp, acc, vcc);
    }

    public void queryRegStatus()
    {
        mRegistert.queryBtruncRegStatus();
    }

    public void queryGroupList()
    {
        mRegistert.queryGroupList();
    }

    public void registForGroupListChanged(Handler h, int what, Object obj)
    {
        mGcfgt.registForGroupListChanged(h, what, obj);
    }

    public void unregistForGroupListChanged(Handler h)
    {
        mGcfgt.unregistForGroupListChanged(h);
    }

    /**
     * Declared final, so the constructor's call to this method cannot be redirected by a subclass
     * override.
     */
    public final void registForBtruncRegistStatus(Handler h, int what, Object obj)
    {
        mRegistert.registForBtruncRegistStatus(h, what, obj);
    }

    public void unregistForBtruncRegistStatus(Handler h)
    {
        mRegistert.unregistForBtruncRegistStatus(h);
    }

    public final void registForBtruncRiljConnect(Handler h, int what, Object obj)
    {
        mRct.registForBtruncRiljConnect(h, what, obj);
    }

    /**
     * Returns the RIL connection tracker's current status value unchanged.
     */
    public int riljConnectStatus()
    {
        return mRct.riljConnectStatus();
    }

    /**
     * Returns whatever the group tracker returns. Airplane mode is not checked on this path.
     */
    public int floorRequestForFastPtt()
    {
        return mGct.floorRequestForFastPtt();
    }

    /**
     * Subscribed handlers receive incoming short messages as the AsyncResult posted by the command
     * interface.
     */
    public void registForMessageArriaved(Handler h, int what, Object obj)
    {
        mMsgt.registMessageArriaved(h, what, obj);
    }

    public void unRegistForMessageArriaved(Handler h)
    {
        mMsgt.unRegistMessageArriaved(h);
    }

    public void sendShortMsg(int msgType, int smsc, String pdu, Message response)
    {
        // Sending goes through the message tracker, which hands the caller's response Message on
        // to the command interface.
        mMsgt.sendShortMsg(msgType, smsc, pdu, response);
    }

    public void configUeTrunkCap(UECapability ueCap, AudioCodecCapability acc,
                                 VideoCodecCapability vcc, BTruncContainer container)
    {
        // This call and the later direct command-interface calls in this class pass null as the
        // response Message and return nothing to the caller.
        mCi.configUeTrunkCap(ueCap, acc, vcc, container, null);

    }

    public void clearUeCapbility()
    {
        mCi.clearUeCapbility(null);
    }

    public void priSwitch(boolean priSwitch)
    {
        mCi.setPriSwitchConfig(priSwitch, null);
    }

    public void registForSipMsg(Handler h, int what, Object obj)
    {
        mCi.registForSipMsg(h, what, obj);
    }

    @Override
    public void setCapability(boolean isSupportGroup, boolean isSupportPrivate, boolean isSupportDuplex)
    {
        mCi.setCapability(isSupportGroup, isSupportPrivate, isSupportDuplex, null);
    }

    @Override
    public void hangupGroupCallListing(String dn)
    {
        MyLog.i(TAG, "hangupGroupCallListing,groupDn=" + SecurityUtils.toSafeText(dn));
        mCi.hangupGroupCallListing(dn, null);
    }

    @Override
    public void setLocalAudioPort(int port)
    {
        MyLog.i(TAG, "setLocalAudioPort,port=" + SecurityUtils.toSafeText(String.valueOf(port)));
        mCi.setLocalAudioPort(port, null);
    }

    @Override
    public int joinGroup(String gSummary, String groupNo, boolean isEmg, boolean isImpact)
    {
        // In airplane mode, joinGroup through floorRelease return 1. The half-duplex floor,
        // alerting, dial, accept, hangup and refuse paths return 1021 instead. In both cases the
        // base class is not called.
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1;
        }
        return super.joinGroup(gSummary, groupNo, isEmg, isImpact);
    }

    @Override
    public int closeGroup(int listeType)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1;
        }
        return super.closeGroup(listeType);
    }

    @Override
    public int configScanGroupList(
            ArrayList<String> scanDnList, Message response)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1;
        }
        return super.configScanGroupList(scanDnList, response);
    }

    @Override
    public int floorRequest(FloorRequest request)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1;
        }
        return  super.floorRequest(request);
    }

    @Override
    public int floorRelease(int sid, int cause)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1;
        }
        return  super.floorRelease(sid, cause);
    }

    @Override
    public int floorRequestForHalf(
            int sessionId, int callType, CallAttribute attr, String selfPttId)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return super.floorRequestForHalf(sessionId, callType, attr, selfPttId);
    }

    @Override
    public int floorReleaseForHalf(int sessionId, int callType, int cause)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return  super.floorReleaseForHalf(sessionId, callType, cause);
    }

    @Override
    public int alerting(int sid, IpParam audio, IpParam video)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return  super.alerting(sid, audio, video);
    }

    @Override
    public int dial(String dn, int callType)
    {
        // The short form fills in priority 15, no call attribute, no audio or video IP parameters,
        // no PTT id and an empty Container. It then goes through the full dial, so the airplane
        // check still applies.
        return dial(dn, callType, 15, null,
                null, null, null, new Container());
    }

    @Override
    public int dial(String destination, int callType, int priority,
                    CallAttribute callAttr, IpParam audio,
                    IpParam video, String selfPttId, Container container)
    {
        MyLog.i(TAG, "dial()");
        if (AirModeUtils.isAirPlaneMode())
        {
            MyLog.i(TAG, "dial() in airPlane!");
            return 1021;
        }
        return  super.dial(destination, callType, priority, callAttr, audio, video, selfPttId, container);
    }

    @Override
    public int accept(int sessionId, Container container)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return  super.accept(sessionId, container);
    }

    @Override
    public int hangup(int sid)
    {
        // Uses cause 0 and reaches the airplane check through the two-argument hangup.
        return hangup(sid, 0);
    }

    @Override
    public int hangup(int sid, int cause)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return  super.hangup(sid, cause);
    }

    @Override
    public int refuse(int sessionId, int reason)
    {
        if (AirModeUtils.isAirPlaneMode())
        {
            return 1021;
        }
        return  super.refuse(sessionId, reason);
    }

    @Override
    public void setUSBConnected(boolean isUsbConnected) {
        // USB connection state goes only to the private call tracker.
        mPct.setUSBConnected(isUsbConnected);
    }

    /*
     * Clears all sessions when the supported group call type changes, the terminal
     * powers off or loses service, or the btrunc service leaves the in-service state.
     */
    private void registerListener()
    {
        // The SME call type listener and the Tmo service listener are attached only on enterprise
        // terminals. The BtruncServiceState listener further down is attached on every terminal.
        if (Ability.isEnterpriseTerminal())
        {
            // mListener is created only while it is null, whereas the Tmo listener below is
            // created fresh on each call of this method.
            if (mListener == null)
            {
                mListener = new CallTypeStateListener()
                {
                    @Override
                    public void onCurrentSupportGrpCallTypeChanged(int currentGprType)
                    {
                        MyLog.i(TAG, "onCurrentSupportGrpCallTypeChanged currentGprType = " + currentGprType);
                        // Any group call type other than 8 clears the private and then the group
                        // sessions; type 8 leaves them in place.
                        if (currentGprType != 8)
                        {
                            mPct.notifyClearAllSession();
                            mGct.notifyClearAllSession();
                        }
                    }

                    // Changes to the private call type are received but ignored.
                    @Override
                    public void onCurrentSupportPtpCallTypeChanged(int currentPtpType)
                    {

                    }
                };

                SMEManager.getDefault().listen(mListener, 1);

            }
            TmoManager.getDefault().listen(new TmoPhoneStateListener()
            {
                @Override
                public void onServiceStateChanged(int serviceState)
                {
                    // 2: power off, 0: out of service
                    if (2 == serviceState || serviceState == 0)
                    {
                        // Service state values other than power off and out of service are
                        // ignored.
                        MyLog.i(TAG, "receive POWER_OFF or OUT_OF_SERVICE, clear session");
                        mPct.notifyClearAllSession();
                        mGct.notifyClearAllSession();
                    }
                }
            }, 1);
        }

        StateChangeListener listener = new StateChangeListener()
        {
            @Override
            public void stateChange(int state)
            {
                MyLog.i(TAG, "registerListener, stateChange, state=" + state);
                // Any state other than STATE_IN_SERVICE clears the sessions, so repeated
                // non-service notifications clear them each time.
                if (BtruncServiceState.STATE_IN_SERVICE != state)
                {
                    mPct.notifyClearAllSession();
                    mGct.notifyClearAllSession();
                }
            }
        };
        BtruncServiceState.getInstance().reisteStateChangeListener(listener);
    }

    /**
     * Registers for the select group response.
     * @param handler
     * @param what
     * @param obj
     */
    public void registForSelectGroupResponse(Handler handler, int what, Object obj)
    {
        // Delegated unchanged to the group call tracker.
        mGct.registForSelectGroupResponse(handler,what,obj);
    }
}
