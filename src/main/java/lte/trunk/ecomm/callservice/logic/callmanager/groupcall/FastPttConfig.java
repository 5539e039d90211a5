/*
 * Decides whether fast PTT mode is switched on in TmoManager, and what group call capability the
 * phone reports, from three inputs. The inputs are a network status (pushed by a TmoManager
 * listener on enterprise terminals), a group call switch in Settings.System, and the UDC
 * permission check for type 5. Each change handler refreshes its own input and then recomputes
 * both outputs through updateFastPttAbility and updateGroupCallCapability. A move to network
 * status 1 creates and caches call type 5 media ports, whose first RTP port is handed to the
 * phone. Leaving status 1 clears the cache and releases those ports. Both outputs stay untouched
 * until setBtruncPhone supplies a phone.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import android.content.Context;
import android.provider.Settings;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;

public class FastPttConfig
{
    private static final String TAG = "FastPttConfig";

    /**
     * Settings.System key read as an int; only the value 1 counts as the switch being on.
     */
    private static final String URI_PLT_GROUP_CALL_SWITCH = "shut_down_group_call_switch";

    private Context mContext;

    // 网络状态
    private int mNetWorkStatus;

    // 集群开关状态
    private boolean mGroupCallSwitchIsOn;

    // 快速PTT端口信息
    private IpParam[] mFastPttPorts = null;

    private GroupCallMediaManager mGroupCallMediaManager;

    /**
     * Refreshed only in the constructor and in pttPermissionChangeProcess, so a later permission
     * change is missed unless that handler is called.
     */
    private boolean mHasPttPermission;

    /**
     * Both update methods return early while this is null, so nothing reaches TmoManager or the
     * phone before setBtruncPhone.
     */
    private Phone mPhone = null;

    /**
     * Only reads the initial state; no update method runs here, so fast PTT mode is first pushed
     * on the first change event after setBtruncPhone.
     */
    public FastPttConfig(GroupCallMediaManager groupCallMediaManager) {
        mGroupCallMediaManager = groupCallMediaManager;

        mContext = RuntimeEnv.appContext;

        if (Ability.isEnterpriseTerminal()) {
            TmoManager.getDefault().listen(new TmoPhoneStateListener() {
                @Override
                public void onServiceStateChanged(int status) {
                    MyLog.i(TAG, "network status change");
                    // Only statuses 0, 1 and 2 are forwarded; any other reported value is logged
                    // and dropped.
                    if((0 == status) || 1 == status|| 2 == status)
                    {
                         networkStatusChangeProcess(status);
                    }
                }
            },
            1);
        }


        // Starts at 0 whatever the real network state, so the first report of status 1 passes the
        // gate in networkStatusChangeProcess.
        refreshNetWorkStatus(0);

        refreshGroupCallSwitchStatus();

        refreshPttPermission();
    }

    private void releaseLocalMediaPorts(int calltype) {
        mGroupCallMediaManager.releaseMediaPorts(calltype);
    }

    /**
     * Always returns the freshly created ports. The cache is replaced and fast PTT recomputed only
     * for call type 5 while status is 1, when the first port differs from the cache, and when
     * inServiceCreate is false. The network-change path passes true because it stores the result
     * and recomputes itself.
     */
    public IpParam[] createMediaIpPorts(int calltype, boolean inServiceCreate) {
        IpParam[] mgbFPtts = mGroupCallMediaManager.createMediaIpPorts(calltype);
        if((5 == calltype) && (1 == mNetWorkStatus)) {
            if(isVoicePortsDiffirent(mgbFPtts, mFastPttPorts) && !inServiceCreate) {
                MyLog.i(TAG, "createMediaIpPorts, locall prots change");
                mFastPttPorts = mgbFPtts;
                updateFastPttAbility();
            }
        }

        return mgbFPtts;
    }
    /**
     * Outside Btrunc solution mode the status is frozen once it reaches 1. After that, only
     * changes into or out of 1 are handled: from 0 to 2 returns without even recording the new
     * status. From 1 to 0 in Btrunc mode the ports are released, and from 1 to 1 they are created
     * again.
     */
    private void networkStatusChangeProcess(int status){
        if(PlatformOperator.isBtruncSolutionMode()){
        }else {
            if(1 == mNetWorkStatus){
                return;
            }
        }
        if((1 != status)
         &&(1 != mNetWorkStatus)) {
            return;
        }
        refreshNetWorkStatus(status);

        if(1 == status){
            // The type 5 media engine is fetched before the ports for that type are created.
            mGroupCallMediaManager.getMediaEngine(5);
            mFastPttPorts = createMediaIpPorts(5,true);
        } else {
            // The cache is cleared before the release so that the following updateFastPttAbility
            // sees no port and turns the mode off.
            mFastPttPorts = null;
            releaseLocalMediaPorts(5);
        }

        updateFastPttAbility();

        updateGroupCallCapability();
    }

    public void groupCallSwitchStatusChangeProcess(){
        refreshGroupCallSwitchStatus();
        updateFastPttAbility();

        updateGroupCallCapability();
    }

    public void pttPermissionChangeProcess(){
        refreshPttPermission();

        updateFastPttAbility();

        updateGroupCallCapability();
    }

    private void refreshNetWorkStatus(int status){

        mNetWorkStatus = status;
        MyLog.i(TAG, "refreshNetWorkStatus, mNetWorkStatus = " + mNetWorkStatus);
    }

    private void refreshGroupCallSwitchStatus(){

        // The default of 0 makes a missing setting read as switch off.
        mGroupCallSwitchIsOn = (1 == Settings.System.getInt(mContext.getContentResolver(),
            URI_PLT_GROUP_CALL_SWITCH, 0));

        MyLog.i(TAG, "refreshGroupCallSwitchStatus, mGroupCallSwitchIsOn = " + mGroupCallSwitchIsOn);
    }

    /**
     * Compares only the first element's RTCP and RTP ports. A null or empty array on either side
     * counts as different, so the first creation always replaces an empty cache.
     */
    private boolean isVoicePortsDiffirent(IpParam[] ports1, IpParam[] ports2) {
        if((null == ports1) || (null == ports2)) {
            return true;
        }

        if((1 > ports1.length) || (1 > ports2.length)) {
            return true;
        }

        if((ports1[0].getRtcpPort() == ports2[0].getRtcpPort())
         &&(ports1[0].getRtpPort() == ports2[0].getRtpPort())) {
            return false;
        }

        return true;
    }

    /**
     * Turns the mode on only in Btrunc mode with status 1, a cached first port, the switch off and
     * the permission held. Every other case sets it off, so any single failing input, such as the
     * switch turning on, disables it.
     */
    private void updateFastPttAbility() {
        if (!Ability.isEnterpriseTerminal()) {
            return;
        }
        if (null == mPhone) {
            return;
        }
        boolean isSuprotFastPtt = false;

        if(!PlatformOperator.isBtruncSolutionMode()) {
            isSuprotFastPtt = false;
        } else if(1 == mNetWorkStatus) {
            if((null == mFastPttPorts)||(mFastPttPorts.length < 1)||(null == mFastPttPorts[0])) {
                isSuprotFastPtt = false;
            } else if(mGroupCallSwitchIsOn){
                isSuprotFastPtt = false;
            } else if(!mHasPttPermission){
                isSuprotFastPtt = false;
            } else {
                isSuprotFastPtt = true;
            }
        } else {
            isSuprotFastPtt = false;
        }

        if(isSuprotFastPtt){
            MyLog.i(TAG, "updateFastPttAbility: true; " + mFastPttPorts[0].toString());

            // The phone gets the local RTP port before the mode is enabled.
            mPhone.setLocalAudioPort(mFastPttPorts[0].getRtpPort());
            TmoManager.getDefault().setFastPttMode(true);
        } else {
            MyLog.i(TAG, "updateFastPttAbility: false");
            TmoManager.getDefault().setFastPttMode(false);
        }
    }

    public void setBtruncPhone(Phone phone) {
        mPhone = phone;
    }

    /**
     * Updates the capability only in Btrunc mode at status 1, with the first flag true when the
     * switch is off and the permission is held. At any other status no call is made, so the phone
     * keeps its last capability.
     */
    private void updateGroupCallCapability() {
        if (!Ability.isEnterpriseTerminal()) {
            return;
        }
        if(null == mPhone) {
            return;
        }

        if(PlatformOperator.isBtruncSolutionMode()) {
        } else {
            return;
        }

        if(1 == mNetWorkStatus) {
            boolean isSuportPttPermission = false;
            if((!mGroupCallSwitchIsOn)&&(mHasPttPermission)){
                isSuportPttPermission = true;
            }

            mPhone.setCapability( isSuportPttPermission, true, true);
            MyLog.i(TAG, "updateGroupCallCapability: " + isSuportPttPermission);
        }
    }

    private void refreshPttPermission() {
        // Queries the permission for type 5, the same call type used for the fast PTT ports.
        mHasPttPermission = EnableManager.getInstance().checkUdcPermission(5);
        MyLog.i(TAG, "refreshPttPermission, mHasPttPermission = " + mHasPttPermission);
    }
}
