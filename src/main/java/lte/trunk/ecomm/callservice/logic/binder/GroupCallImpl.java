/*
 * Exposes the group-call service to other processes over Binder. Each public call checks a
 * permission and then either reads straight from the GroupCallEngine or posts a message to
 * mGroupCallHandler, so engine changes run one at a time, in arrival order, on the handler's
 * thread. Queued calls return a fixed value at once, so that value never reflects what the engine
 * did. Engine failures reach clients instead as process event 4, with the engine's result code as
 * the cause. Client listeners live in mListenerMap, keyed by binder, and the engine feeds call
 * updates and errors back into the same handler under G_CALL_UPDATE and G_CALL_EVENT.
 */
package lte.trunk.ecomm.callservice.logic.binder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.groupcall.GroupInfo;
import lte.trunk.ecomm.api.groupcall.IGroupCallInterface;
import lte.trunk.ecomm.api.groupcall.IGroupCallStateListener;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.api.media.IVideoSizeChangedListener;
import lte.trunk.ecomm.callservice.logic.engine.GroupCallEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaCallBackManager;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Binder stub whose writes are serialised through mGroupCallHandler and whose reads (getGroups,
 * getAffilicatedGroups, getJoinedGroup) run directly on the calling binder thread, so a read can
 * see state from before a still-queued request.
 */
public class GroupCallImpl extends IGroupCallInterface.Stub
{
    private static final String TAG = "GroupCallImpl";

    /**
     * State listeners keyed by each client's binder, so a second registration from the same client
     * replaces its listener rather than adding another entry; the concurrent map lets the death
     * callback remove entries while the handler iterates.
     */
    private ConcurrentHashMap<IBinder, Record> mListenerMap = new ConcurrentHashMap<IBinder, Record>();

    /**
     * Invoked through ClientDeathRecipient when a registered client's process dies, dropping that
     * client so later updates and events are no longer sent to it.
     */
    private ClientDeathRecipient.BinderRecipientCallBack mBinderCallBack =
        new ClientDeathRecipient.BinderRecipientCallBack()
        {

            @Override
            public void binderDied(IBinder binder)
            {
                // Removing before unlinking means the dead binder is out of the map before any
                // further broadcast loop can reach it.
                Record record = mListenerMap.remove(binder);
                record.mBinder.unlinkToDeath(record.mCdr, 0);
            }

        };

    /**
     * Engine that performs every group-call operation; supplied once in the constructor and used
     * by every handler case.
     */
    private GroupCallEngine mGroupCallEngine = null;

    private Context mContext = null;

    /**
     * Set after construction through setMediaCallBackManager; the video-size listener methods call
     * it directly, so it must be set before those methods are used.
     */
    private MediaCallBackManager mMediaCallBackManager = null;

    /**
     * SDK由事件错误传递给APP层的事件
     * 
     */
    private class GroupCallEvent
    {
        /** 加入组呼 **/
        public static final int G_CALL_JOIN_GROUP = 0;

        /** 抢话或者发话请求 **/
        public static final int G_CALL_FLOOR_REQUEST = 1;

        /** 结束发话 **/
        public static final int G_CALL_FLOOR_RELEASE = 2;

        /** 通知AP退出组呼 **/
        public static final int G_CALL_CLOSE_GROUP = 3;

        /** 关闭热麦 **/
        public static final int G_CALL_CLOSE_HOT_MIC = 4;

        /** 设置远端Surface **/
        public static final int G_CALL_SET_REMOTE_VIEW = 5;

        /** 设置本地显示Surface **/
        public static final int G_CALL_SET_LOCAL_VIEW = 6;

        /** 设置静音 **/
        public static final int G_CALL_SET_MUTE = 7;

        /** 切换前后摄像头 **/
        public static final int G_CALL_SWITCH_CAMERA = 8;

        /** 设置后台录像标志 **/
        public static final int G_CALL_RECORD_BACKGROUD = 13;

        /** 开始采视频 **/
        public static final int G_CALL_START_SAMPLING = 14;

        /** 暂停采集视频 **/
        public static final int G_CALL_STOP_SAMPLING = 15;

        /** 设置视频录制的方向 **/
        public static final int G_CALL_SET_DIRECTION = 16;

        /** 设置视频输出大小 **/
        public static final int G_CALL_SET_RCD_SIZE = 17;

        /** 设置显示的surface **/
        public static final int G_CALL_RESET_DISPLAY_SURFACE = 18;

        /** 开始渲染视频 **/
        public static final int G_CALL_START_RENDER = 19;

        /** 开始录制视频 **/
        public static final int G_CALL_START_RECORDER = 20;

        /** 停止渲染视频 **/
        public static final int G_CALL_STOP_RENDER = 21;

        /** 停止播放 **/
        public static final int G_CALL_STOP_PLAYER = 22;

        /** 停止录制视频 **/
        public static final int G_CALL_STOP_RECORDER = 23;

        /** 设置组呼listener **/
        public static final int G_CALL_REGISTER_LISTENER = 24;

        /** 反注册组呼listener **/
        public static final int G_CALL_UNREGISTER_LISTENER = 25;

        /** 视频回显mute **/
        public static final int G_CALL_SET_VIDEO_PLAY_MUTE = 26;

        /** 设置订阅组列表 */
        public static final int G_CALL_SET_AFFILICATED_GROUPS = 27;

        /** 注册透传listener **/
        public static final int G_CALL_REGISTER_SESSION_DATA_LISTENER = 28;

        /** 反注册透传listener **/
        public static final int G_CALL_UNREGISTER_SESSION_DATA_LISTENER = 29;

        /** 组呼信息更新 ***/
        public static final int G_CALL_UPDATE = 202;

        /** 组呼事件 **/
        public static final int G_CALL_EVENT = 203;
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * GroupCallImpl; every engine write and every listener callback in this class runs there, one
     * message at a time.
     */
    private Handler mGroupCallHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int msgId = msg.what;
            switch (msgId)
            {
                case GroupCallEvent.G_CALL_JOIN_GROUP:
                {
                    handleGroupCallJoin(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_CLOSE_GROUP:
                {
                    // closeGroup sends no payload, so the cause passed to the engine is always
                    // this fixed code, whatever the caller did.
                    handleGroupCallCloseGroup(1547);
                    break;
                }

                case GroupCallEvent.G_CALL_FLOOR_REQUEST:
                {
                    handleGroupCallFloorRequest(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_FLOOR_RELEASE:
                {
                    handleGroupCallFloorRelease(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_CLOSE_HOT_MIC:
                {
                    handleGroupCallCloseHotMic();
                    break;
                }

                case GroupCallEvent.G_CALL_EVENT:
                {
                    handleGroupCallEvent(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_SET_REMOTE_VIEW:
                    // msg.obj is cast as-is, so a null Surface from the caller reaches the engine
                    // unchanged.
                    mGroupCallEngine.setRemoteView((Surface) msg.obj);
                    break;

                case GroupCallEvent.G_CALL_SET_LOCAL_VIEW:
                    mGroupCallEngine.setLocalView((Surface) msg.obj);
                    break;

                case GroupCallEvent.G_CALL_UPDATE:
                    handleGroupCallUpdate(msg);
                    break;

                case GroupCallEvent.G_CALL_SET_MUTE:
                {
                    handleGroupCallSetMute(msg);
                    break;
                }
                case GroupCallEvent.G_CALL_SWITCH_CAMERA:
                {
                    mGroupCallEngine.switchCamera();
                    break;
                }

                case GroupCallEvent.G_CALL_RECORD_BACKGROUD:
                {
                    // The Boolean was autoboxed when setRecordOnBackgroundFlag queued the message.
                    mGroupCallEngine.setRecordOnBackgroundFlag((Boolean) msg.obj);
                    break;
                }

                case GroupCallEvent.G_CALL_START_SAMPLING:
                {
                    mGroupCallEngine.startSamplingVideo();
                    break;
                }

                case GroupCallEvent.G_CALL_STOP_SAMPLING:
                {
                    mGroupCallEngine.stopSamplingVideo();
                    break;
                }

                case GroupCallEvent.G_CALL_SET_DIRECTION:
                {
                    // Only arg1 carries data; setVideoRecordDirection fills arg2 with -1, which is
                    // not read here.
                    mGroupCallEngine.setVideoRecordDirection(msg.arg1);
                    break;
                }

                case GroupCallEvent.G_CALL_SET_RCD_SIZE:
                {
                    // The keys must match the ones written by setRcdVideoSize, or getInt returns 0
                    // for the missing dimension.
                    Bundle size = (Bundle) msg.obj;
                    int width = size.getInt("width");
                    int height = size.getInt("height");
                    mGroupCallEngine.setRcdVideoSize(width, height);
                    break;
                }

                case GroupCallEvent.G_CALL_RESET_DISPLAY_SURFACE:
                {
                    // Unlike the remote and local view cases, a null or non-Surface payload is
                    // skipped here without calling the engine.
                    if (msg.obj instanceof Surface)
                    {
                        mGroupCallEngine.resetDisplaySurface((Surface) msg.obj);
                    }
                    break;
                }

                case GroupCallEvent.G_CALL_START_RENDER:
                {
                    mGroupCallEngine.startRender();
                    break;
                }

                case GroupCallEvent.G_CALL_STOP_RENDER:
                {
                    mGroupCallEngine.stopRender();
                    break;
                }

                case GroupCallEvent.G_CALL_START_RECORDER:
                {
                    mGroupCallEngine.startRecorder();
                    break;
                }

                case GroupCallEvent.G_CALL_STOP_PLAYER:
                {
                    mGroupCallEngine.stopPlayer();
                    break;
                }

                case GroupCallEvent.G_CALL_STOP_RECORDER:
                {
                    mGroupCallEngine.stopRecorder();
                    break;
                }

                case GroupCallEvent.G_CALL_REGISTER_LISTENER:
                {
                    handleGroupCallRegister(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_UNREGISTER_LISTENER:
                {
                    handleGroupCallUnRegister(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_SET_VIDEO_PLAY_MUTE:
                {
                    handleGroupVideoCallMute(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_SET_AFFILICATED_GROUPS:
                {
                    configScanGroupListToDbAndCp(msg);
                    break;
                }

                case GroupCallEvent.G_CALL_REGISTER_SESSION_DATA_LISTENER:
                {
                    mGroupCallEngine.registerSessionDataListener((ISessionDataListener) msg.obj);
                    break;
                }

                case GroupCallEvent.G_CALL_UNREGISTER_SESSION_DATA_LISTENER:
                {
                    mGroupCallEngine.unregisterSessionDataListener();
                    break;
                }

                // Unknown message ids are ignored.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Field initialisers run before this body, so mGroupCallHandler already exists when it is
     * handed to the engine below.
     */
    public GroupCallImpl(Context context, GroupCallEngine groupEngin)
    {
        mContext = context;
        mGroupCallEngine = groupEngin;

        // 注册组呼相关信息和事件.
        mGroupCallEngine.registGroupCallUpdate(
            mGroupCallHandler, GroupCallEvent.G_CALL_UPDATE, null);
        // Engine errors arrive as G_CALL_EVENT and are unpacked by handleGroupCallEvent into a
        // listener event id and cause.
        mGroupCallEngine.registGroupCallError(
            mGroupCallHandler, GroupCallEvent.G_CALL_EVENT, null);
    }

    /**
     * Must be called before registerVideoSizeChangedListener or
     * unRegisterVideoSizeChangedListener, which dereference the manager without a check.
     */
    public void setMediaCallBackManager(MediaCallBackManager mediaCallBackManager)
    {
        this.mMediaCallBackManager = mediaCallBackManager;
    }

    /**
     * Delegates to RuntimeEnv with the POC_MANAGER permission and the name of the calling
     * operation; getJoinedGroup uses a different permission and calls RuntimeEnv itself.
     */
    private void checkPermission(String name)
    {
        RuntimeEnv.checkPermission(
            TAG, mContext, "lte.trunk.permission.POC_MANAGER", name);
    }

    @Override
    public int joinGroup(String clusterId, String groupId) throws RemoteException
    {
        checkPermission("joinGroup");

        // Both ids travel in one array, read back as info[0] and info[1] by handleGroupCallJoin,
        // so the order must stay cluster first, group second.
        String[] groupNumber = new String[] { clusterId, groupId };
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_JOIN_GROUP, groupNumber).sendToTarget();

        // Returned before the join runs; the join's result reaches clients only as process event 4
        // if it fails.
        return 0;
    }

    @Override
    public List<GroupInfo> getGroups()
    {
        checkPermission("getGroups");
        return mGroupCallEngine.getGroups();
    }

    @Override
    public void setAffilicatedGroups(List<String> groups)
    {
        checkPermission("setAffilicatedGroups");
        // Copying into a fresh ArrayList keeps the queued list independent of later changes to the
        // caller's list and matches the ArrayList cast in configScanGroupListToDbAndCp.
        ArrayList<String> newScanGroups = new ArrayList<String>();
        newScanGroups.addAll(groups);
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_AFFILICATED_GROUPS, newScanGroups).sendToTarget();
    }

    @Override
    public List<String> getAffilicatedGroups()
    {
        // Checked under the name getScanGroupList, not the interface method's own name.
        checkPermission("getScanGroupList");
        return mGroupCallEngine.getScanGroupList();
    }

    @Override
    public String getJoinedGroup()
    {
        // Requires GROUP_CALL rather than the POC_MANAGER permission used by the other methods.
        RuntimeEnv.checkPermission(
            TAG, mContext, "lte.trunk.permission.GROUP_CALL", "getJoinedGroup");

        return mGroupCallEngine.getJoinedGroup();
    }

    @Override
    public int floorRequest(int floorType) throws RemoteException
    {
        checkPermission("floorRequest");
        // floorType is autoboxed to Integer here and unboxed by handleGroupCallFloorRequest.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_FLOOR_REQUEST, floorType).sendToTarget();

        return 0;
    }

    @Override
    public int floorRelease(int floorType) throws RemoteException
    {
        checkPermission("floorRelease");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_FLOOR_RELEASE, floorType).sendToTarget();

        return 0;
    }

    @Override
    public int closeGroup() throws RemoteException
    {
        checkPermission("closeGroup");
        // No payload is sent; the handler supplies the close cause itself.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_CLOSE_GROUP).sendToTarget();

        return 0;
    }

    @Override
    public boolean closeHotMic() throws RemoteException
    {
        checkPermission("closeHotMic");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_CLOSE_HOT_MIC).sendToTarget();

        // true only means the request was queued; closing the hot mic happens later on the handler
        // thread.
        return true;
    }

    @Override
    public void setRemoteView(Surface remoteFace) throws RemoteException
    {
        checkPermission("setRemoteView");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_REMOTE_VIEW, remoteFace).sendToTarget();
    }

    @Override
    public void setLocalView(Surface localFace) throws RemoteException
    {
        checkPermission("setLocalView");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_LOCAL_VIEW, localFace).sendToTarget();
    }

    @Override
    public boolean setMute(boolean bMute) throws RemoteException
    {
        checkPermission("setMute");
        // Wrapped as a Boolean so handleGroupCallSetMute can cast msg.obj back.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_MUTE, Boolean.valueOf(bMute)).sendToTarget();

        return true;
    }

    @Override
    public void switchCamera() throws RemoteException
    {
        checkPermission("switchCamera");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SWITCH_CAMERA).sendToTarget();

    }

    @Override
    public void registerListener(IGroupCallStateListener listener) throws RemoteException
    {
        checkPermission("registerListener");
        // Registration is queued, so a listener registered right after a queued request is added
        // only after that request has run and any failure event for it has been sent.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_REGISTER_LISTENER, listener).sendToTarget();
    }

    @Override
    public void unRegisterListener(IGroupCallStateListener listener) throws RemoteException
    {
        checkPermission("unRegisterListener");
        // Also queued, so events already in the queue ahead of this message can still reach the
        // listener.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_UNREGISTER_LISTENER, listener).sendToTarget();
    }

    @Override
    public boolean setRecordOnBackgroundFlag(boolean recordOnBackground) throws RemoteException
    {
        checkPermission("setRecordOnBackgroundFlag");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_RECORD_BACKGROUD, recordOnBackground).sendToTarget();

        // Returns false without waiting for the engine, so the result carries no outcome.
        return false;
    }

    @Override
    public boolean startSamplingVideo() throws RemoteException
    {
        checkPermission("startSamplingVideo");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_START_SAMPLING).sendToTarget();

        // Same fixed false as setRecordOnBackgroundFlag; sampling starts later on the handler
        // thread.
        return false;
    }

    @Override
    public boolean stopSamplingVideo() throws RemoteException
    {
        checkPermission("stopSamplingVideo");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_STOP_SAMPLING).sendToTarget();

        return false;
    }

    @Override
    public void setVideoRecordDirection(int video_direction) throws RemoteException
    {
        checkPermission("setVideoRecordDirection");

        // The direction goes in arg1 and no object is attached.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_DIRECTION, video_direction, -1).sendToTarget();
    }

    @Override
    public void setRcdVideoSize(int width, int height) throws RemoteException
    {
        checkPermission("setRcdVideoSize");

        // Width and height travel in one Bundle so the handler receives both values in a single
        // message.
        Bundle size = new Bundle();
        size.putInt("width", width);
        size.putInt("height", height);

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_RCD_SIZE, size).sendToTarget();
    }

    @Override
    public void resetDisplaySurface(Surface playSurface) throws RemoteException
    {
        checkPermission("resetDisplaySurface");

        // A null or non-Surface value is dropped by the handler rather than reaching the engine.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_RESET_DISPLAY_SURFACE,
        	playSurface).sendToTarget();

    }

    @Override
    public void startRender() throws RemoteException
    {
        checkPermission("startRender");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_START_RENDER).sendToTarget();
    }

    @Override
    public void stopRender() throws RemoteException
    {
        checkPermission("stopRender");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_STOP_RENDER).sendToTarget();
    }

    @Override
    public void stopPlayer() throws RemoteException
    {
        checkPermission("stopPlayer");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_STOP_PLAYER).sendToTarget();
    }

    @Override
    public void startRecorder() throws RemoteException
    {
        checkPermission("startRecorder");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_START_RECORDER).sendToTarget();
    }

    @Override
    public void stopRecorder() throws RemoteException
    {
        checkPermission("stopRecorder");

        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_STOP_RECORDER).sendToTarget();
    }

    @Override
    public void registerVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener)
        throws RemoteException
    {
        // Runs on the calling binder thread and goes straight to MediaCallBackManager, bypassing
        // the handler queue and mListenerMap.
        mMediaCallBackManager.registerVideoSizeChangedListener(callType, listener);
    }

    @Override
    public void unRegisterVideoSizeChangedListener(int callType, IVideoSizeChangedListener listener)
        throws RemoteException
    {
        mMediaCallBackManager.unRegisterVideoSizeChangedListener(callType, listener);
    }

    @Override
    public boolean setVideoPlayerMute(boolean bMute) throws RemoteException
    {
        // Checked under the name setMute, the same name used by the audio mute method.
        checkPermission("setMute");
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_SET_VIDEO_PLAY_MUTE, Boolean.valueOf(bMute)).sendToTarget();

        return true;
    }

    @Override
    public void registerSessionDataListener(ISessionDataListener listener)
    {
        checkPermission("registerSessionDataListener");

        // The engine is handed the listener object itself; this class keeps no record of it and no
        // death link for it.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_REGISTER_SESSION_DATA_LISTENER, listener).sendToTarget();
    }

    @Override
    public void unregisterSessionDataListener()
    {
        checkPermission("unregisterSessionDataListener");

        // Takes no listener argument, so whichever session-data listener the engine holds is
        // cleared.
        mGroupCallHandler.obtainMessage(GroupCallEvent.G_CALL_UNREGISTER_SESSION_DATA_LISTENER).sendToTarget();
    }

    /**
     * 保存注册用户的Binder及注册的IGroupCallStateListener
     */
    private static class Record
    {
        // 注册的Binder
        IBinder mBinder;

        // 注册Binder对应的CDR
        ClientDeathRecipient mCdr;

        /**
         * Replaced in place when the same client binder registers again; the death link created at
         * first registration is kept.
         */
        IGroupCallStateListener mListener;
    }

    /**
     * Turns an engine update into a GroupCallInfo enriched with its group, then fans it out.
     * Example: with no listeners registered, an incoming call is announced as a broadcast that
     * only holders of CALL_INCOMING receive; with two listeners, both get onGroupCallInfoChanged
     * and no broadcast is sent.
     */
    @SuppressLint("WrongConstant")
    private void handleGroupCallUpdate(Message msg)
    {
        if (null == msg)
        {
            return;
        }

        Set<Map.Entry<IBinder, Record>> sets = mListenerMap.entrySet();

        GroupCallInfo info = (GroupCallInfo) MsgToObjUtils.covertMessageToObj(msg);
        Group groupInfo = null;
        if (info != null)
        {
            // The group lookup happens only when info was decoded; otherwise groupInfo stays null.
            groupInfo = mGroupCallEngine.findGroupById(info.getGroupNumber());
        }
        // Called even when info or groupInfo is null; the info reference sent below is the same
        // object either way.
        CallInfoUtils.updateGroupInfo(info, groupInfo);

        // Whether to broadcast depends only on whether any listener is registered at this moment,
        // not on the content of the update.
        if (0 == sets.size())
        {
            MyLog.i(TAG, "send incoming  group call:" + (info == null ? "" : info.toString()));

            Intent intent = new Intent("lte.trunk.ecomm.action.GROUP_CALL");
            intent.addFlags(0x01000000);
            intent.putExtra("data", info);
            // The broadcast is limited to receivers holding the CALL_INCOMING permission.
            mContext.sendBroadcast(intent, "lte.trunk.permission.CALL_INCOMING");
        }
        else
        {
            for (Map.Entry<IBinder, Record> m : sets)
            {
                try
                {

                    // A RemoteException from one client is skipped so the rest still receive the
                    // update; that client stays in the map until its death callback or an
                    // unregister removes it.
                    m.getValue().mListener.onGroupCallInfoChanged(info);

                }
                catch (RemoteException e)
                {
                    continue;
                }
            }
        }
    }

    /**
     * The engine's error payload is itself a Message whose arg1 is the event id and arg2 the
     * cause; if it cannot be decoded, nothing is sent.
     */
    private void handleGroupCallEvent(Message msg)
    {
        Message event = (Message) MsgToObjUtils.covertMessageToObj(msg);
        if (null != event)
        {
            handleGroupCallProcessEvent(event.arg1, event.arg2);
        }
    }

    /**
     * Sends one event to every registered listener and nobody else; with no listeners the event is
     * lost, because there is no broadcast here as there is for updates.
     */
    private void handleGroupCallProcessEvent(int eventId, int eventCause)
    {
        Set<Map.Entry<IBinder, Record>> sets = mListenerMap.entrySet();

        if (null == sets)
        {
            return;
        }

        for (Map.Entry<IBinder, Record> m : sets)
        {
            try
            {
                m.getValue().mListener.onNotifyProcessEvent(eventId, eventCause);
            }
            catch (RemoteException e)
            {
                continue;
            }
        }
    }

    /**
     * 1000 is the engine's success code throughout this class; any other code is sent as event 4.
     * Example: a join returning 1005 gives each listener onNotifyProcessEvent(4, 1005).
     */
    private void handleGroupCallJoin(Message msg)
    {
        String[] info = (String[]) msg.obj;

        int result = mGroupCallEngine.joinGroup(info[0], info[1], false, true);
        if (result != 1000)
        {
            handleGroupCallProcessEvent(4, result);
        }
    }

    /**
     * Applies the list copied by setAffilicatedGroups and reports a result other than 1000 to
     * listeners as event 4.
     */
    private void configScanGroupListToDbAndCp(Message msg)
    {
        @SuppressWarnings("unchecked")
        ArrayList<String> groups = (ArrayList<String>) msg.obj;

        int result = mGroupCallEngine.configScanGroupListToDbAndCp(groups);
        if (result != 1000)
        {
            handleGroupCallProcessEvent(4, result);
        }
    }

    /**
     * With an emergency group call active, a hot mic that is on is turned off first; if the
     * floor-control state is then 2 the request stops there, otherwise it goes on in call mode 1.
     * A pending invite with current call type 5 also stops it. Neither early exit sends anything
     * to listeners.
     */
    private void handleGroupCallFloorRequest(Message msg)
    {
        int callMode = 0;
        if (mGroupCallEngine.isStartEmgGroupCall())
        {
            // 如果存在紧急组呼，需要发监听给ui告知抢话的组不是紧急组呼（热麦），需要关闭热麦
            if (mGroupCallEngine.isHotMicStatusOn())
            {
                mGroupCallEngine.setHotMicStatus(false, true);
                if (mGroupCallEngine.checkIsGroupCallFloorCtlState(2))
                {
                    MyLog.i(TAG,
                        "handlePttKeyDown,ui,exist emergency group call,so close HotMic and return");
                    return;
                }
            }
            callMode = 1;
        }

        // 存在组呼邀请且当前呼叫类型为5时，不能再发话
        if (mGroupCallEngine.isExistGroupCallInvite())
        {
            GroupCallInfo mGCInfo = mGroupCallEngine.getCurrentGroupCallInfo();
            if (mGCInfo != null && (mGCInfo.getCallType() == 5))
            {
                MyLog.i(TAG, "handlePttKeyDown,ui,exist call and state=talking, return");
                return;
            }
        }

        // 由engine进行抢发话
        int result = mGroupCallEngine.floorRequest((Integer) msg.obj, callMode, mGroupCallEngine.getCurrentGroupId(), false, false);

        // 如果抢话请求失败、不在发话状态、热麦开启且非紧急组呼，关闭热麦
        if (1000 != result &&
            !mGroupCallEngine.checkIsGroupCallFloorCtlState(2) &&
            mGroupCallEngine.isHotMicStatusOn() && !mGroupCallEngine.isStartEmgGroupCall())
        {
            mGroupCallEngine.setHotMicStatus(false, true);
        }

        if (result != 1000)
        {
            handleGroupCallProcessEvent(4, result);
        }

    }

    /**
     * The floor type is passed along with a fixed cause; a result other than 1000 is sent to
     * listeners as event 4.
     */
    private void handleGroupCallFloorRelease(Message msg)
    {
        int result = mGroupCallEngine.floorRelease((Integer) msg.obj, 1547);

        if (result != 1000)
        {
            handleGroupCallProcessEvent(4, result);
        }
    }

    /**
     * The only caller passes the fixed cause from the G_CALL_CLOSE_GROUP case.
     */
    private void handleGroupCallCloseGroup(int cause)
    {
        int result = mGroupCallEngine.closeGroup(cause);
        if (result != 1000)
        {
            handleGroupCallProcessEvent(4, result);
        }
    }

    private void handleGroupCallCloseHotMic()
    {
        // Uses (false, false), while the floor-request path uses (false, true).
        mGroupCallEngine.setHotMicStatus(false, false);
    }

    private void handleGroupCallSetMute(Message msg)
    {
        mGroupCallEngine.setMute((Boolean) msg.obj);
    }
    
    /**
     * A failed video mute is only logged and never reported to listeners.
     */
    private void handleGroupVideoCallMute(Message msg) {
        if(!mGroupCallEngine.setGroupVideoMute((Boolean) msg.obj)){
            MyLog.i(TAG, "GroupVideoCallMute NG:"+msg.obj);
        }
    
    }

    /**
     * A binder already in the map only has its listener replaced. A new binder is linked to death
     * before it is stored, so if linkToDeath throws, the listener is not kept.
     */
    private void handleGroupCallRegister(Message msg)
    {
        IGroupCallStateListener listener = (IGroupCallStateListener) msg.obj;

        if (null != listener)
        {
            if (mListenerMap.containsKey(listener.asBinder()))
            {
                mListenerMap.get(listener.asBinder()).mListener = listener;
            }
            else
            {
                try
                {
                    Record r = new Record();
                    r.mBinder = listener.asBinder();
                    r.mListener = listener;
                    r.mCdr =
                        new ClientDeathRecipient(
                            listener.asBinder(), mBinderCallBack);
                    r.mBinder.linkToDeath(r.mCdr, 0);
                    mListenerMap.put(listener.asBinder(), r);
                }
                catch (RemoteException e)
                {

                }
            }
        }
        // Runs whether the client was new, re-registered, or failed to link, so each register call
        // pushes the current call state to that listener at once.
        notifySessionInRegister(listener);
    }

    /**
     * Sends this single listener a snapshot of the engine's current call, enriched the same way as
     * handleGroupCallUpdate; a RemoteException is swallowed.
     */
    private void notifySessionInRegister(IGroupCallStateListener listener)
    {
        if (null != listener)
        {
            try
            {
                GroupCallInfo info = mGroupCallEngine.getCurrentGroupCallInfo();
                Group groupInfo = null;
                if (info != null)
                {
                    groupInfo = mGroupCallEngine.findGroupById(info.getGroupNumber());
                }
                CallInfoUtils.updateGroupInfo(info, groupInfo);
                // info is whatever getCurrentGroupCallInfo returned, so with no current call the
                // listener receives null.
                listener.onGroupCallInfoChanged(info);
            }
            catch (RemoteException e)
            { 
            }
        }
    }

    /**
     * Removing the Record and unlinking its death recipient stops later callbacks for this client;
     * a listener whose binder was never registered is ignored.
     */
    private void handleGroupCallUnRegister(Message msg)
    {
        IGroupCallStateListener listener = (IGroupCallStateListener) msg.obj;

        if (null != listener)
        {
            if (mListenerMap.containsKey(listener.asBinder()))
            {
                Record r = mListenerMap.remove(listener.asBinder());
                r.mBinder.unlinkToDeath(r.mCdr, 0);
            }
        }
    }
}
