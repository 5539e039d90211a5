/*
 * Sits between callers and the group-call subsystem, passing most calls straight to the shared
 * GroupCallManager, a GroupManager it creates itself, and the static MediaOperation helpers. The
 * constructor registers mHandler for group-call update (104) and error (105) events and for the
 * BtruncPhone's registration status. The handler forwards those events to the handlers callers
 * added to the two RegistrantLists. When a session is established with an idle floor but no
 * visible default group exists, it sends an emptied session to those handlers instead.
 * floorRequest runs a fixed chain of checks before delegating, and the media methods act only
 * while a group call type is set.
 */
package lte.trunk.ecomm.callservice.logic.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.groupcall.GroupInfo;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.callmanager.CallManager;
import lte.trunk.ecomm.callservice.logic.callmanager.GroupCallManager;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.group.GroupManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.GroupErrorStringUtil;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallEngine
{
    private static final String TAG = "GroupCallEngine";
    /**
     * Shared manager taken from the CallManager singleton; session state, call type and floor
     * state are all read from it rather than cached here.
     */
    private GroupCallManager mGroupCallManager;
    private GroupManager mGroupManager;
    /**
     * Handlers that callers add through registGroupCallUpdate; they get the events mHandler relays
     * and the emptied session from sendNullGroupSessionToUI.
     */
    private RegistrantList mGroupCallUpdateList;
    /**
     * Handlers that callers add through registGroupCallError; mHandler relays manager error events
     * (what 105) to them.
     */
    private RegistrantList mGroupCallErrorList;
    private static final int MSG_REGISTER_STATUS_CHANGE = 1;
    private BtruncPhone mPhone;
    
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the engine; that thread must have a Looper, and every relayed event is handled on
     * it in arrival order.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REGISTER_STATUS_CHANGE:
                    configScanGroupList(msg);
                    break;
                // Update event from the manager. If the session is established with an idle floor
                // and the default group is missing or hidden, the stored old call info is cleared
                // and an emptied session is sent instead of the update. Otherwise the manager's
                // AsyncResult is passed on unchanged.
                case 104:
                    boolean isSendNullGroupInfo = false;

                    // established session with idle floor
                    if (mGroupCallManager.getGroupSession().getState() == 1
                            && mGroupCallManager.getGroupSession().getFloorState() == 0)
                    {
                        Group g = mGroupManager.getCurrentDefaultGroup();
                        if (g == null || !g.isVisiable())
                        {
                           
                            MyLog.i(TAG, "no current group, send null group to UI");
                            
                            mGroupCallManager.setOldGroupCallInfo(null);
                            sendNullGroupSessionToUI();
                            isSendNullGroupInfo = true;
                        }
                    }
                    if (!isSendNullGroupInfo)
                    {
                        notifyGroupCallSync(mGroupCallUpdateList, (AsyncResult)msg.obj);
                    }
                    break;
                // Error event. It is swallowed only when the session is established, the floor is
                // idle and no visible default group exists; an emptied session is sent instead. In
                // every other case the error reaches the error registrants.
                case 105:
                    if (mGroupCallManager.getGroupSession().getState() == 1
                            && mGroupCallManager.getGroupSession().getFloorState() == 0)
                    {
                        Group g = mGroupManager.getCurrentDefaultGroup();
                        if (g == null || !g.isVisiable())
                        {
                            mGroupCallManager.setOldGroupCallInfo(null);
                            sendNullGroupSessionToUI();
                        }
                        else
                        {
                            MyLog.i(TAG, "send err to UI 1");
                            notifyGroupCallSync(mGroupCallErrorList, (AsyncResult)msg.obj);
                        }
                    }
                    else
                    {
                        MyLog.i(TAG, "send err to UI 2");
                        notifyGroupCallSync(mGroupCallErrorList, (AsyncResult)msg.obj);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Order matters: both RegistrantLists must exist before the handler is registered with the
     * manager, because a relayed event calls notifyGroupCallSync on them. The Btrunc registration
     * listener is attached once here, to the phone held at construction time.
     */
    public GroupCallEngine(Context context)
    {
        mGroupCallManager = CallManager.getInstance().getGroupCallManager();
        mGroupManager = new GroupManager();
        
        mGroupCallUpdateList = new RegistrantList();
        mGroupCallErrorList = new RegistrantList();
        
        mPhone = PhoneFactory.getBtruncPhone();
        initBtruncPhoneEvent(mPhone);
        
        mGroupCallManager.registGroupCallError(mHandler, 105, null);
        mGroupCallManager.registGroupCallUpdate(mHandler, 104, null);
        
        GroupErrorStringUtil.init(context);
    }
    
    public boolean isStartEmgGroupCall()
    {
        return mGroupCallManager.isStartEmgGroupCall();
    }

    public void setStartEmgGroupCall(boolean isStart)
    {
        mGroupCallManager.setStartEmgGroupCall(isStart);
    }
    
    /**
     * Works on a clone, so the shared session keeps its real state while the copy gets state 0 and
     * empty default and current group ids. The copy is converted with the current hot-mic and
     * owner flags and sent to the update registrants. This runs on a new thread, not the handler
     * thread. If cloning fails, nothing is sent.
     */
    private void sendNullGroupSessionToUI()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                GroupCallSession mGroupSession = null;
                try
                {
                    mGroupSession = mGroupCallManager.getGroupSession().clone();
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
                if (mGroupSession != null)
                {
                    MyLog.i(TAG, "sendNullGroupSessionToUI");
                    mGroupSession.setState(0);
                    mGroupSession.setDefaultGroupId("");
                    mGroupSession.setGroupId("");
                    GroupCallInfo groupInfo = CallInfoUtils.covertGroupCallSession(mGroupSession, mGroupCallManager.getHotMicStatus(),mGroupCallManager.isGroupOwner());
                    notifyGroupCallSync(mGroupCallUpdateList, new AsyncResult(null, groupInfo, null));
                }
            }
        }).start();
    }

    /**
     * Reacts to a registration status change. Status 0 clears the NAS groups and the current
     * group. Status 1 pushes the scan group list to the CP, unless a group call invite is pending,
     * in which case the push is skipped. Any other status, or a message that yields no
     * BtruncRegInfo, does nothing.
     */
    private void configScanGroupList(Message msg)
    {
        MyLog.i(TAG, "configScanGroupList");
        
        BtruncRegInfo regInfo = (BtruncRegInfo)MsgToObjUtils.covertMessageToObj(msg);
        
        if (regInfo == null)
        {
            MyLog.i(TAG, "configScanGroupList, BtruncRegInfo is null, return");
            return;
        }
        
        if (regInfo.getStatus() == 0)
        {
            mGroupManager.clearNasGroupsAndCurrentGroup();
        }

        if (regInfo.getStatus() == 1)
        {
            if (mGroupCallManager.isExistGroupCallInvite())
            {
                MyLog.e(TAG, "configScanGroupList, exist groupcall, return,");
                return;
            }
            mGroupManager.configScanGroupListToCp(true);
        }
    }

    /**
     * Only replaces the stored reference; the registration-status listener added in the
     * constructor stays on the phone passed then.
     */
    public void setBtruncPhone(BtruncPhone phone)
    {
        this.mPhone = phone;
    }
    
    private void initBtruncPhoneEvent(BtruncPhone phone)
    {
        if(phone != null)
        {
            phone.registForBtruncRegistStatus(mHandler, MSG_REGISTER_STATUS_CHANGE, null);
        }
    }
    
    public String getCurrentGroupId()
    {
        return mGroupCallManager.getGroupSession().getGroupId();
    }

    public String getDefaultGroupId()
    {
        return mGroupCallManager.getGroupSession().getDefaultGroupId();
    }

    public Group getCurrentDefaultGroup()
    {
        return mGroupManager.getCurrentDefaultGroup();
    }

    public Group findGroupById(String groupId)
    {
        return mGroupManager.findGroupById(groupId);
    }

    public GroupCallInfo getCurrentGroupCallInfo()
    {
        return mGroupCallManager.getCurrentGroupCallInfo();
    }

    public boolean isInCurrentGroupSetting()
    {
        return mGroupManager.isInCurrentGroupSetting();
    }
    
    /**
     * Always joins within the GroupManager's current cluster.
     */
    public int joinGroup(String groupId, boolean isEmgGroup, boolean isUserOp)
    {
        return joinGroup(mGroupManager.getCurrentClusterId(), groupId, isEmgGroup, isUserOp);
    }

    /**
     * A null or empty clusterId falls back to the current cluster. For example, joinGroup("",
     * "g1", false, true) joins g1 in getCurrentClusterId(). The int result comes straight from
     * GroupManager.joinGroup.
     */
    public int joinGroup(String clusterId, String groupId, boolean isEmgGroup, boolean isUserOp)
    {
        String tempClusterId = clusterId;
        if (TextUtils.isEmpty(clusterId))
        {
            tempClusterId = mGroupManager.getCurrentClusterId();
        }

        MyLog.i(TAG, "joinGroup by Dialog");
        return mGroupManager.joinGroup(tempClusterId, groupId, isEmgGroup, isUserOp);
    }

    public List<GroupInfo> getGroups()
    {
        return mGroupManager.getGroups();
    }
    
    public int configScanGroupListToDbAndCp(ArrayList<String> scanList)
    {
        return mGroupManager.configScanGroupListToDbAndCp(scanList);
    }
    
    public ArrayList<String> getScanGroupList()
    {
        return mGroupManager.getScanGroupList();
    }

    public String getJoinedGroup()
    {
        return mGroupManager.getCurrentGroupId();
    }

    /**
     * The manager reports -1 when no group call type is set; every media method below checks this
     * first, so none of them touches MediaOperation without a call type.
     */
    private boolean validCallType()
    {
        return mGroupCallManager.getGroupCallType() != -1;
    }

    /**
     * The checks run in a fixed order and the first one that fails returns its code, so callers
     * see only one reason: switch off gives 1019, missing UDC permission gives 1032, unregistered
     * gives 1004. Media service down, group setting in progress or an implicit-group refusal all
     * give 1006. Every failure except the permission one also tries ring and shake. Only when all
     * checks pass does the manager's floorRequest result come back.
     */
    public int floorRequest(int groupCallType, int callMode, String groupId, boolean isMulticastGroupCall, boolean isFastPttMod)
    {
        MyLog.i(TAG, "floorRequest: callType=" + groupCallType + ", callMode=" + callMode + ", groupId=" + SecurityUtils.toSafeText(groupId)
                + ", isMulticastGroupCall=" + isMulticastGroupCall + ", isFastPttMod=" + isFastPttMod);
        if (!EnableManager.getInstance().isGroupCallSwitchOn())
        {
            MyLog.e(TAG, "floorRequest, GroupCallSwitchOn is false, return fail");
            TipsUtils.getInstance().tryRingAndShake(2, false);
            return 1019;
        }
        
        if (!EnableManager.getInstance().checkUdcPermission(groupCallType))
        {
            MyLog.e(TAG, "floorRequest, checkUdcPermission,has not permission, return fail");
            return 1032;
        }
        
        if (!EnableManager.getInstance().hasRegister())
        {
            MyLog.e(TAG, "floorRequest, not register, return fail");
            TipsUtils.getInstance().tryRingAndShake(3, false);
            return 1004;
        }
        if (!MediaOperation.isMediaSrvRunning())
        {
            MyLog.e(TAG, "floorRequest, mIsMediaSrvRunning is not running, return fail.");
            TipsUtils.getInstance().tryRingAndShake(3, false);
            return 1006;
        }
        
        if (mGroupManager.isInCurrentGroupSetting())
        {
            MyLog.e(TAG, "floorRequest, current group is in Setting, return fail");
            TipsUtils.getInstance().tryRingAndShake(3, false);
            return 1006;
        }
        // Passes the current isExistGroupCall() result, so the implicit-group decision depends on
        // whether a group call already exists.
        if (!mGroupManager.isEnableGroupCallForImplicitGroup(groupId, callMode, isExistGroupCall()))
        {
            MyLog.e(TAG, "floorRequest, EnableImplicitGroupCall is false, return fail");
            TipsUtils.getInstance().tryRingAndShake(3, false);
            return 1006;
        }

        
        return mGroupCallManager.floorRequest(groupCallType, callMode, groupId, isMulticastGroupCall, isFastPttMod);
    }

    public int floorRelease(int groupCallType, int cause)
    {
        return mGroupCallManager.floorRelease(groupCallType, cause);
    }

    /**
     * A cause of 1000 is dropped. Any other cause is packed into a Message, with the event in arg1
     * and the cause in arg2, and raised through the manager's event dispatch as a group call
     * error.
     */
    public void notifyGroupCallProcessEvent(int groupCallEvent, int cause)
    {
        if (cause != 1000)
        {
            Message msg = new Message();
            msg.arg1 = groupCallEvent;
            msg.arg2 = cause;
            mGroupCallManager.getEventDispatch().notifyGroupCallError(new AsyncResult(null, msg, null));
        }
    }

    public int closeGroup(int cause)
    {
        return mGroupCallManager.closeGroup(cause);
    }

    public boolean isExistGroupCall()
    {
        return mGroupCallManager.isExistGroupCall();
    }
    
    public boolean isExistGroupCallInvite()
    {
        return mGroupCallManager.isExistGroupCallInvite();
    }
    
    /**
     * Compares the manager's call state with the given value exactly; the engine keeps no state of
     * its own.
     */
    public boolean checkIsGroupCallState(int state)
    {
        return mGroupCallManager.getGroupCallState() == state;
    }
    
    public boolean isEmgGroupOwner()
    {
        return mGroupCallManager.isEmgGroupOwner();
    }

    public boolean checkIsGroupCallFloorCtlState(int state)
    {
        return mGroupCallManager.getGroupSession().getFloorState() == state;
    }
    
    public boolean isSessionForbidRobRight()
    {
        return mGroupCallManager.isSessionForbidRobRight();
    }
    
    public boolean isEmergencyGroupCall()
    {
        return mGroupCallManager.isEmergencyGroupCall();
    }

    public boolean isHotMicStatusOn()
    {
        return mGroupCallManager.getHotMicStatus();
    }

    public void setHotMicStatus(boolean mode,boolean isSyncUI)
    {
        mGroupCallManager.setHotMicStatus(mode,isSyncUI);
    }
    
    /**
     * In channel mode, a non-null surface is swapped in by stopping rendering, resetting the
     * surface and starting again, while a null surface just stops rendering. Outside channel mode,
     * only a non-null surface is applied and rendering is left as it is.
     */
    public void setRemoteView(Surface face)
    {
        if (!validCallType())
        {
            return;
        }
        int groupCallType = mGroupCallManager.getGroupCallType();
        if (PlatformOperator.isChannelMode())
        {
        	if(null != face)
        	{
        		 MediaOperation.stopRendering(groupCallType);
                 MediaOperation.resetDisplaySurface(groupCallType,face);
                 MediaOperation.startRendering(groupCallType);
        	}
        	else
        	{
        		MediaOperation.stopRendering(groupCallType);
        	}
        }
        else
        {
        	if(null != face)
        	{
        	  MediaOperation.resetDisplaySurface(groupCallType, face);
        	}
        }
    }

    /**
     * Same pattern as setRemoteView, applied to video sampling. Channel mode stops sampling, sets
     * the recorder surface and restarts it, or only stops sampling for null. Other modes only set
     * a non-null surface.
     */
    public void setLocalView(Surface face)
    {
    	if (!validCallType())
        {
            return;
        }
        int groupCallType = mGroupCallManager.getGroupCallType();
        
        if (PlatformOperator.isChannelMode())
        {
        	if(null != face)
        	{
        		MediaOperation.stopSamplingVideo(groupCallType);
                MediaOperation.setRecorderSurface(groupCallType, face);
                MediaOperation.startSamplingVideo(groupCallType);
        	}
        	else
        	{
        		MediaOperation.stopSamplingVideo(groupCallType);
        	}
        }
        else
        {
        	if(null != face)
        	{
        	  MediaOperation.setRecorderSurface(groupCallType, face);
        	}
        }
    }
    public boolean setMute(boolean mute)
    {
        return false;
    }

    public void switchCamera()
    {
    }
    
    public void setPttKeyDown(boolean isDown)
    {
        mGroupCallManager.setPttKeyDown(isDown);
    }

    public boolean isPttKeyDown()
    {
        return mGroupCallManager.isPttKeyDown();
    }

    /**
     * addUnique means registering the same handler again does not add a second entry.
     */
    public void registGroupCallUpdate(Handler h, int what, Object object)
    {
        mGroupCallUpdateList.addUnique(h, what, object);
    }

    public void unRegistGroupCallUpdate(Handler h)
    {
        mGroupCallUpdateList.remove(h);
    }

    /**
     * The same handler, what and object are also registered for the GroupManager's NAS group info,
     * so one handler receives both kinds of message under one what code.
     */
    public void registGroupCallError(Handler h, int what, Object object)
    {
        mGroupCallErrorList.addUnique(h, what, object);
        mGroupManager.registerNasGroupsInfo(h, what, object);
    }

    /**
     * Removes the handler from both lists that registGroupCallError added it to.
     */
    public void unRegistGroupCallError(Handler h)
    {
        mGroupCallErrorList.remove(h);
        mGroupManager.unRegisterNasGroupsInfo(h);
    }
    
    private void notifyGroupCallSync(RegistrantList list, AsyncResult ar)
    {
        if (null != list)
        {
            list.notifyRegistrants(ar);
        }
    }
    
    /**
     * Acts on the manager's own error list, not on mGroupCallErrorList; handlers added through
     * registGroupCallError stay registered.
     */
    public void unRegistEmgGroupCallError(Handler h)
    {
        mGroupCallManager.unRegistGroupCallError(h);
    }
    
    /**
     * Returns false without touching the recorder when no call type is set; otherwise returns the
     * recorder's own result for that call type.
     */
    public boolean setRecordOnBackgroundFlag(boolean onBackground)
    {
        if (validCallType())
        {
            int type = mGroupCallManager.getGroupCallType();
            return MediaOperation.getProxyRecorder(type).setRecordOnBackgroundFlag(onBackground);
        }
        return false;
    }
    
    public boolean startSamplingVideo()
    {
        if (validCallType())
        {
            return MediaOperation.getProxyRecorder(mGroupCallManager.getGroupCallType()).startSamplingVideo();
        }
        return false;
    }

    public boolean stopSamplingVideo()
    {
        if (validCallType())
        {
            return MediaOperation.getProxyRecorder(mGroupCallManager.getGroupCallType()).stopSamplingVideo();
        }
        return false;
    }
    
    public void setVideoRecordDirection(int orientation)
    {
        if (validCallType())
        {
            MediaOperation.getProxyRecorder(mGroupCallManager.getGroupCallType()).setVideoRecordDirection(orientation);
        }
    }
    
    public void setRcdVideoSize(int width, int height)
    {
        if (validCallType())
        {
            MediaOperation.getProxyRecorder(mGroupCallManager.getGroupCallType()).setVideoSize(width, height);
        }
    }
    
    /**
     * Unlike setRemoteView, this resets the surface without stopping or restarting rendering and
     * passes a null surface straight through.
     */
    public void resetDisplaySurface(Surface face)
    {
        if (validCallType())
        {
            MediaOperation.resetDisplaySurface(mGroupCallManager.getGroupCallType(), face);
        }
    }
    
    public void startRender()
    {
        if (validCallType())
        {
            MediaOperation.startRendering(mGroupCallManager.getGroupCallType());
        }
    }

    public void stopRender()
    {
        if (validCallType())
        {
            MediaOperation.stopRendering(mGroupCallManager.getGroupCallType());
        }
    }

    public void stopPlayer()
    {
        if (validCallType())
        {
            MediaOperation.stopPlayer(mGroupCallManager.getGroupCallType());
        }
    }
    
    public void startRecorder()
    {
        if (validCallType())
        {
            MediaOperation.startRecorder(mGroupCallManager.getGroupCallType());
        }
    }
    
    public void stopRecorder()
    {
        if (validCallType())
        {
            MediaOperation.stopRecorder(mGroupCallManager.getGroupCallType());
        }
    }
    
    /**
     * Reports true as soon as the mute is applied for type 9; any other call type is logged and
     * returns false with nothing changed.
     */
    public boolean setGroupVideoMute(Boolean mute)
    {
        boolean ret = false;
        
        // only group video calls carry player audio to mute
        if (mGroupCallManager.getGroupCallType() == 9)
        {
            MediaOperation.setPlayerAudioMute(9, mute);
            ret = true;
        }
        else
        {
            MyLog.e(TAG, "setGroupVideoMute illegal call type:" + mGroupCallManager.getGroupCallType());
        }

        return ret;
    }

    public boolean isVisibleGroup(String defaultGroupId)
    {
        return mGroupManager.isVisibleGroup(defaultGroupId);
    }
    
    /**
     * Only one listener is held by the manager, since unregistering takes no argument.
     */
    public void registerSessionDataListener(ISessionDataListener listener)
    {
    	mGroupCallManager.registerSessionDataListener(listener);
    }
    
    public void unregisterSessionDataListener()
    {
    	mGroupCallManager.unregisterSessionDataListener();
    }
}
