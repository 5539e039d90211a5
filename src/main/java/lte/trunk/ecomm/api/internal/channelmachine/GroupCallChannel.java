/*
 * Group-call channel. On construction it registers for call-state and service-state callbacks with
 * call type 5. It turns each accepted group update into a GroupCallInfo for a single
 * GroupCallStateListener. It also exposes join, floor request and release, emergency call, close
 * group and close hot mic as calls to the remote channel interface. Updates are copied field by
 * field into one GroupCallInfo kept for the channel's life, and that same object goes to the
 * listener each time. Floor operations send the group number stored there. Each operation returns
 * the service's int result, or CHANNEL_ERROR or CHANNEL_NOT_SUPPORT without calling out.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.RemoteException;
import android.text.TextUtils;

import lte.trunk.ecomm.api.groupcall.FloorInfo;
import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.groupcall.GroupCallStateListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallChannel extends BaseChannel {
    private static final String TAG = "GroupCallChannel";

    private GroupCallStateListener mStateListener = null;
    /**
     * Reused and mutated on every accepted update; the listener receives this same instance, so
     * any reference it keeps sees later changes.
     */
    private GroupCallInfo mGroupCallInfo = new GroupCallInfo();

    public GroupCallChannel() {
        // If the service is unreachable at construction, both registrations are only logged and
        // skipped, and this instance receives no callbacks.
        registerChannelStateListener(5);
        registerChannelServiceStateListener(5);
    }

    private GroupCallInfo getGroupCallInfo() {
        return mGroupCallInfo;
    }

    private GroupCallStateListener getStateListener() {
        return mStateListener;
    }

    public void setStateListener(GroupCallStateListener listener) {
        if (listener == null) {
            MyLog.i(TAG, "setStateListener is null");
        } else {
            MyLog.i(TAG, "setStateListener");
        }

        mStateListener = listener;
    }

    @Override
    public void clearListener() {
        // Drops the local listener before unregistering remotely, so messages already queued on
        // the handler find no listener and are ignored.
        setStateListener(null);
        super.clearListener();

        MyLog.i(TAG, "clearListener");
    }

    @Override
    protected void onCallStateChanged(CallState state) {
        if (state == null) {
            MyLog.e(TAG, "CallState is null");
            return;
        }

        GroupCallState groupCallState = state.getGroupCallState();
        // Only updates with a non-empty group number and the update flag set pass. For example, a
        // state with isUpdate() false is ignored, and mGroupCallInfo keeps its previous values.
        if (TextUtils.isEmpty(groupCallState.getGroupNumber()) || !groupCallState.isUpdate()) {
            MyLog.i(TAG, "not group call state changed");
            return;
        }

        MyLog.i(TAG, "transformStateData floorState = " + groupCallState.getFloorState()
                + " talkerName = " + Utils.toSafeText(groupCallState.getSpeakerName())
                + " talkerNumber = " + Utils.toSafeText(groupCallState.getSpeakerNumber())
                + " groupState = " + groupCallState.getGroupState()
                + " isGroupOwner = " + groupCallState.isGroupOwner()
                + " priority = " + groupCallState.getPriority());

        // The listener check comes before the copy, so with no listener the stored info is not
        // updated either.
        GroupCallStateListener listener = getStateListener();
        if (listener == null) {
            MyLog.e(TAG, "listener is null");
            return;
        }

        GroupCallInfo groupCallInfo = getGroupCallInfo();
        // transformStateData returns false only for null input, so each accepted update that
        // reaches here notifies the listener.
        if (transformStateData(groupCallState, groupCallInfo)) {
            listener.onGroupCallInfoChanged(groupCallInfo);
        }
    }

    @Override
    protected void onCallProcessChanged(int processType, int reason) {
        GroupCallStateListener listener = getStateListener();
        if (listener == null) {
            MyLog.e(TAG, "listener is null");
            return;
        }
        // Process events are forwarded unfiltered and do not touch mGroupCallInfo.
        listener.onNotifyProcessEvent(processType, reason);
    }

    private boolean transformStateData(GroupCallState groupCallState, GroupCallInfo groupCallInfo) {
        if (groupCallInfo == null || groupCallState == null) {
            MyLog.e(TAG, "Invalid data");
            return false;
        }

        // Writes into the FloorInfo already held by groupCallInfo instead of setting a new one, so
        // getVoiceFloorInfo must return a non-null object.
        FloorInfo floorInfo = groupCallInfo.getVoiceFloorInfo();
        floorInfo.setState(groupCallState.getFloorState());
        floorInfo.setTalkerName(groupCallState.getSpeakerName());
        floorInfo.setTalkerNumber(groupCallState.getSpeakerNumber());

        groupCallInfo.setState(groupCallState.getGroupState());
        groupCallInfo.setCallType(groupCallState.getCallType());
        groupCallInfo.setGroupOwner(groupCallState.isGroupOwner());
        groupCallInfo.setGroupNumber(groupCallState.getGroupNumber());
        groupCallInfo.setGroupName(groupCallState.getGroupName());
        // Priority 0 marks the call as emergency; any other value, e.g. 1, clears the flag.
        groupCallInfo.setIsEmergency((groupCallState.getPriority() == 0 ? true : false));
        return true;
    }

    public int joinGroup(String groupId) {
        // Null or empty ids are rejected before the service is checked.
        if (TextUtils.isEmpty(groupId)) {
            return CHANNEL_ERROR;
        }

        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().joinGroup(groupId);
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int floorRequest(int callType) {
        // Only call type 5 is accepted; e.g. floorRequest(4) returns CHANNEL_NOT_SUPPORT without
        // contacting the service.
        if (callType != 5) {
            MyLog.e(TAG, "Not support call type " + callType);
            return CHANNEL_NOT_SUPPORT;
        }

        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            // Targets the group number from the last accepted update; before any update it is
            // whatever GroupCallInfo starts with.
            return getChannelInterface().floorRequest(getGroupCallInfo().getGroupNumber(), 1);
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int floorRelease(int callType) {
        if (callType != 5) {
            MyLog.e(TAG, "Not support call type " + callType);
            return CHANNEL_NOT_SUPPORT;
        }

        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            // Releases the floor on the same stored group number that floorRequest uses.
            return getChannelInterface().floorRelease(getGroupCallInfo().getGroupNumber());
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int emergencyCall() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            // Sends no group number, unlike the floor operations.
            return getChannelInterface().emergencyCall();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int closeGroup() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            // As in the other operations, a RemoteException becomes CHANNEL_ERROR instead of
            // propagating.
            return getChannelInterface().closeGroup();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }

    public int closeHotMic() {
        if (!isServiceExist()) {
            MyLog.e(TAG, "Channel Service not exist");
            return CHANNEL_ERROR;
        }

        try {
            return getChannelInterface().closeHotMic();
        } catch (RemoteException ex) {
            MyLog.e(TAG, "Channel Service RemoteException");
            return CHANNEL_ERROR;
        }
    }
}
