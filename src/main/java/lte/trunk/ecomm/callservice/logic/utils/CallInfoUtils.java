/*
 * Converts base-phone call sessions (private, video and group) into API info beans, remapping
 * state, floor and camera codes and choosing a resolution from the codec mode. It also decides
 * whether a ringing call's refresh flag must be cleared by comparing an old and a new snapshot. It
 * builds log strings that pass names and numbers through Utils.toSafeText. Group floor control
 * resolves a speaker name through one shared static Contact. The order tried is a local name of
 * type "1", then the name carried by the floor, then a contact name, then the number itself.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.text.TextUtils;

import lte.trunk.ecomm.api.groupcall.FloorInfo;
import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.privatecall.CallSessionInfo;
import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.api.video.VideoCallInfo;
import lte.trunk.ecomm.api.video.VideoCallSessionInfo;
import lte.trunk.ecomm.callservice.basephone.FloorControl;
import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AtVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CameraIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.FixCameraInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.VideoGroupNumber;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.dc.contacts.NameTypeItem;
import lte.trunk.tapp.sdk.log.MyLog;

public class CallInfoUtils {
    private static final String TAG = "CallInfoUtils";

    /**
     * One Contact instance is created at class load and shared by every call to covertFloorControl
     * and querySpeakLocalNameByNum.
     */
    private static Contact mContact = new Contact();

    /**
     * Returns null for a null session or for any call type other than 4, 1, 10 or 11; types 2 and
     * 3 are handled by covertVideocallSession instead. The state goes through
     * covertPrivateCallState, and the voice floor talker name and number are copied unchanged.
     */
    public static CallSessionInfo covertCallSession(
            PrivateCallSession callSession, boolean isMute) {
        if (callSession == null) {
            return null;
        }

        if (callSession.getCallType() != 4
                && callSession.getCallType() != 1
                && callSession.getCallType() != 10
                && callSession.getCallType() != 11) {
            return null;
        }

        CallSessionInfo sessionInfo = new CallSessionInfo();

        sessionInfo.setCallType(callSession.getCallType());
        sessionInfo.setContactNumber(callSession.getCallNumber());
        sessionInfo.setIsEmergency(callSession.getAttribute().isEmergency());
        sessionInfo.setAcceptTime(callSession.getAcceptTime());
        sessionInfo.setState(covertPrivateCallState(callSession.getState()));
        sessionInfo.setCause(callSession.getCause());
        sessionInfo.setIsMute(isMute);

        // Only call type 1 gets a resolution here; for the other accepted types the bean's
        // resolution field keeps whatever default it has.
        if (callSession.getCallType() == 1) {
            sessionInfo.setResolutionRatio(ResolutionUtils
                    .corventResolutionToVideoFormat(getResolutionRadio(callSession)));
        }

        sessionInfo.getFloorControl().setTalkerName(
                callSession.getVoiceFloorCtl().getTalkerName());
        sessionInfo.getFloorControl().setTalkerNumber(
                callSession.getVoiceFloorCtl().getTalkerNumber());

        // Base floor states 1 and 2 are swapped in the API representation
        switch (callSession.getVoiceFloorCtl().getState()) {
            case 0:
                sessionInfo.getFloorControl().setState(0);
                break;
            case 1:
                sessionInfo.getFloorControl().setState(2);
                break;
            case 2:
                sessionInfo.getFloorControl().setState(1);
                break;
            // Any base floor state other than 0, 1 or 2 is reported as 0, so for example a base
            // state of 3 becomes 0.
            default:
                sessionInfo.getFloorControl().setState(0);
                break;
        }

        return sessionInfo;
    }

    /**
     * Base states 5 and 6 both collapse to 1; every other value passes through unchanged. For
     * example, 6 becomes 1 and 2 stays 2.
     */
    private static int covertPrivateCallState(int baseState) {
        int state = baseState;
        switch (baseState) {
            case 6:
            case 5:
                state = 1;
                break;
            default:
                break;
        }
        return state;
    }

    /**
     * 判断当前通话中是否有目标业务
     */
    public static boolean hasVideoBusinessByType(VideoCallInfo sessionInfo, int type) {
        // Slots are checked in the order foreground, ringing, background, and the method returns
        // at the first match. A null info or null slots yield false.
        boolean result = false;

        if (null != sessionInfo) {
            result |= isAssignType(sessionInfo.getForegroundCall(), type);
            if (result) {
                return result;
            }

            result |= isAssignType(sessionInfo.getRingingCall(), type);
            if (result) {
                return result;
            }

            result |= isAssignType(sessionInfo.getBackgroundCall(), type);
            if (result) {
                return result;
            }
        }
        return result;
    }

    /**
     * True only when all three slots are null; sessionInfo itself is dereferenced, so callers pass
     * a non-null value.
     */
    public static boolean isCallInfoEmpty(VideoCallInfo sessionInfo) {
        return sessionInfo.getForegroundCall() == null &&
                sessionInfo.getRingingCall() == null &&
                sessionInfo.getBackgroundCall() == null;
    }

    /**
     * A null session never matches, so empty call slots count as "not this type".
     */
    public static boolean isAssignType(VideoCallSessionInfo sessionInfo, int type) {
        boolean result = false;
        if (null != sessionInfo) {
            result = sessionInfo.getCallType() == type;
        }
        return result;
    }

    /**
     * Accepts only call types 2 and 3 and returns null for anything else; a null session is logged
     * before returning null. Unlike covertCallSession, the resolution is always set and no floor
     * control is copied.
     */
    public static VideoCallSessionInfo covertVideocallSession(PrivateCallSession callSession, boolean isMute) {

        if(callSession == null){
            MyLog.e(TAG, "covertVideocallSession error: callSession is null");
            return null;
        }

        int callType = callSession.getCallType();

        if (callType != 2
                && callType != 3) {
            return null;
        }

        VideoCallSessionInfo sessionInfo = new VideoCallSessionInfo();

        sessionInfo.setCallType(callType);
        sessionInfo.setCallDirection(callSession.getCallDirection());
        sessionInfo.setState(covertPrivateCallState(callSession.getState()));

        sessionInfo.setAcceptTime(callSession.getAcceptTime());
        sessionInfo.setContactNumber(callSession.getCallNumber());
        // Confirm mode is 0 when the session's attribute indicates manual answer, and 1 otherwise.
        sessionInfo.setConfirmMode(callSession.getAttribute().isManuAnswerIndicate() ?
                0 : 1);
        sessionInfo.setIsMute(isMute);
        sessionInfo.setResolutionRadio(ResolutionUtils.corventResolutionToVideoFormat(getResolutionRadio(callSession)));
        sessionInfo.setCause(callSession.getCause());

        // These three container fields are read without null checks, so the container must supply
        // all of them.
        VideoGroupNumber videoGroupNumber = callSession.getContainer().getVideoGroupNumber();
        FixCameraInfo fixCameraInfo = callSession.getContainer().getFixCameraInfo();
        CameraIndicate cameraIndicate = callSession.getContainer().getCameraIndicate();

        // The group number is copied only when the field reports a value; otherwise the bean keeps
        // its default.
        if (videoGroupNumber.hasValue()) {
            sessionInfo.setGroupNumber(videoGroupNumber.getGroupNumber());
        }

        //videoSourceInfo
        AtVideoSourceInfo videoSourceInfo = callSession.getVideoSourceInfo();
        // Without source info, the id and name keep the bean defaults.
        if (videoSourceInfo != null) {
            sessionInfo.setVideoSourceId(videoSourceInfo.getVideoSourceId());
            sessionInfo.setVideoSourceName(videoSourceInfo.getVideoSourceName());
        }

        //fixCameraInfo
        sessionInfo.setIsFixedCamera(fixCameraInfo.isFixCameraIndicate());
        sessionInfo.setIsPTZCapability(fixCameraInfo.isCloudControlCapability());

        //cameraInfo
        MyLog.i(TAG, "covertVideocallSession cameraType: " + cameraIndicate.getCameraType());
        // The camera type is inverted between layers: base 0 becomes 1, base 1 becomes 0, and any
        // other value becomes 0.
        switch (cameraIndicate.getCameraType()) {
            case 0:
                sessionInfo.setCameraType(1);
                break;
            case 1:
                sessionInfo.setCameraType(0);
                break;
            default:
                sessionInfo.setCameraType(0);
                break;
        }

        return sessionInfo;
    }

    /**
     * Codec mode 1002 selects the H264 ratio, 1003 selects the H265 ratio, and any other mode
     * yields 0. The result is the raw ratio, which callers turn into a format through
     * ResolutionUtils.
     */
    public static int getResolutionRadio(PrivateCallSession session) {
        if (session.getVideoParam().getCodecMode() == 1002) {
            return session.getVideoParam().getH264ResolutionRatio();
        } else if (session.getVideoParam().getCodecMode() == 1003) {
            return session.getVideoParam().getH265ResolutionRatio();
        }

        return 0;
    }

    /**
     * Same selection as the session overload, but a null VideoParam also yields 0. The group
     * conversion uses 0 to mean "no resolution, try the next parameter".
     */
    private static int getResolutionRadio(VideoParam videoParam) {
        if (videoParam == null) {
            return 0;
        }

        if (videoParam.getCodecMode() == 1002) {
            return videoParam.getH264ResolutionRatio();
        } else if (videoParam.getCodecMode() == 1003) {
            return videoParam.getH265ResolutionRatio();
        }

        return 0;
    }

    /**
     * Returns null for a null session. Unlike the private-call conversions, state and call type
     * are copied without remapping, while both floor controls go through covertFloorControl.
     */
    public static GroupCallInfo covertGroupCallSession(
            GroupCallSession groupCallSession,
            boolean hotMicStatus,
            boolean isGroupOwner) {
        if (groupCallSession == null) {
            return null;
        }

        GroupCallInfo info = new GroupCallInfo();
        info.setState(groupCallSession.getState());
        info.setCallType(groupCallSession.getCallType());
        info.setHotMicStatus(hotMicStatus);
        info.setGroupOwner(isGroupOwner);
        info.setIsEmergency(groupCallSession.isEmergencyCall());
        info.setGroupNumber(groupCallSession.getGroupId());
        info.setIsBroadCastGroup(groupCallSession.isBroadCastGroup());
        info.setVoiceFloorInfo(covertFloorControl(groupCallSession.getVoiceFloorCtl()));
        info.setVideoFloorInfo(covertFloorControl(groupCallSession.getVideoFloorCtl()));

        // The resolution comes from getVideoParam first and falls back to getDownVideoParam only
        // when that gives 0. For example, if the first param's codec mode is neither 1002 nor
        // 1003, the down param's ratio is used.
        int radio = getResolutionRadio(groupCallSession.getVideoParam());
        if (radio == 0) {
            radio = getResolutionRadio(groupCallSession.getDownVideoParam());
        }
        info.setResolutionRadio(ResolutionUtils.corventResolutionToVideoFormat(radio));

        //videoSourceInfo
        info.setVideoSourceId(groupCallSession.getVideoSourceInfo().getVideoSourceId());
        info.setVideoSourceName(groupCallSession.getVideoSourceInfo().getVideoSourceName());

        return info;
    }

    /**
     * Does nothing for a null info. When the group is null, the name falls back to the group
     * number and the type is set to 1; otherwise both come from the group.
     */
    public static void updateGroupInfo(GroupCallInfo groupCallInfo, Group group) {
        if (groupCallInfo != null) {
            groupCallInfo.setGroupName(group == null ? groupCallInfo.getGroupNumber() : group.getGroupName());
            groupCallInfo.setGroupType(group == null ? 1 : group.getGroupType());
        }
    }


    /**
     * Returns null when the base floor control is null. Name resolution only runs when a talker
     * number is present and the base state is 1. In every other case the carried talker name is
     * kept as is, even when it is empty.
     */
    private static FloorInfo covertFloorControl(FloorControl baseFloorControl) {
        FloorInfo floorControl = null;
        if (baseFloorControl != null) {
            floorControl = new FloorInfo();

            String talkerNumber = baseFloorControl.getTalkerNumber();
            String talkerName = baseFloorControl.getTalkerName();

            // With state 1 and a number, a local name of type "1" wins. Otherwise a non-empty
            // carried name is kept. Only when the carried name is empty does the contact lookup
            // run, and the number itself is used if that lookup finds nothing.
            if((!TextUtils.isEmpty(talkerNumber)) && baseFloorControl.getState() == 1) {
                String localTalkerName = querySpeakLocalNameByNum(talkerNumber);
                if(!TextUtils.isEmpty(localTalkerName)) {
                    talkerName = localTalkerName;
                } else if(TextUtils.isEmpty(talkerName)) {
                    String contactName = mContact.queryContactNameFormPhoneNUM(talkerNumber, false);
                    if(!TextUtils.isEmpty(contactName)) {
                        talkerName = contactName;
                    } else {
                        talkerName = talkerNumber;
                    }
                }
            }
            floorControl.setTalkerNumber(talkerNumber);
            floorControl.setTalkerName(talkerName);
            floorControl.setTalkerNumber(baseFloorControl.getTalkerNumber());
            // Base states 4 and above are reported as 0, while 0 to 3 pass through. For example, 5
            // becomes 0 and 3 stays 3.
            if(baseFloorControl.getState() >= 4){
                floorControl.setState(0);
            } else {
                floorControl.setState(baseFloorControl.getState());
            }
        }
        return floorControl;
    }

    /**
     * Only ever clears the new ringing call's refresh flag; it never sets it to true. When a
     * change is detected, the new bean keeps whatever refresh value it already had. Both call
     * infos must be non-null or nothing happens.
     */
    public static void setPrivateRingCallRefreshFlag(PrivateCallInfo oldCallInfo, PrivateCallInfo newCallInfo) {

        if (oldCallInfo == null || newCallInfo == null){
            MyLog.i(TAG, "setPrivateRingCallRefreshFlag oldCallInfo or newCallInfo is null");
            return;
        }

        CallSessionInfo oldRingCallInfo = oldCallInfo.getRingingCall();
        CallSessionInfo newRingCallInfo = newCallInfo.getRingingCall();

        MyLog.i(TAG, "setPrivateRingCallRefreshFlag oldRingCallInfo = " + convertCallSessionInfoToSafe(oldRingCallInfo));
        MyLog.i(TAG, "setPrivateRingCallRefreshFlag newRingCallInfo = " + convertCallSessionInfoToSafe(newRingCallInfo));

        // isRingCallRefresh returns false only when both ringing calls are non-null, so
        // newRingCallInfo can be dereferenced here.
        if (!isRingCallRefresh(oldRingCallInfo, newRingCallInfo)) {
            newRingCallInfo.setIsRefresh(false);
            MyLog.i(TAG, "setPrivateCallRefresh false");
        }

    }

    /**
     * Returns false, meaning "same ringing call", only when all of these hold: the old ring is in
     * state 2, the new ring has the same state and call type, and both carry the same non-empty
     * contact number. For example, old state 2 and type 4 against new state 2, type 4 and the same
     * number gives false. If the new state changes to 3, the result is true.
     */
    private static boolean isRingCallRefresh(CallSessionInfo oldRing, CallSessionInfo newRing) {
        return ((oldRing == null)
                || (newRing == null)
                || (oldRing.getState() != 2)
                || (oldRing.getState() != newRing.getState())
                || (oldRing.getCallType() != newRing.getCallType())
                || TextUtils.isEmpty(oldRing.getContactNumber())
                || !oldRing.getContactNumber().equals(newRing.getContactNumber()));
    }

    /**
     * Null outer infos are tolerated by treating their ringing calls as null, which counts as a
     * refresh, so no flag is cleared in that case.
     */
    public static void setVideoRingCallRefreshFlag(VideoCallInfo oldCallInfo, VideoCallInfo newCallInfo) {
        VideoCallSessionInfo oldRingCallInfo = null;
        VideoCallSessionInfo newRingCallInfo = null;

        if (oldCallInfo != null){
            oldRingCallInfo = oldCallInfo.getRingingCall();
        }

        if (newCallInfo != null){
            newRingCallInfo = newCallInfo.getRingingCall();
        }

        MyLog.i(TAG, "setVideoRingCallRefreshFlag oldVideoRingCallInfo = " + convertVideoCallSessionInfoToSafe(oldRingCallInfo));
        MyLog.i(TAG, "setVideoRingCallRefreshFlag newVideoRingCallInfo = " + convertVideoCallSessionInfoToSafe(newRingCallInfo));

        if (!isRingVideoCallRefresh(oldRingCallInfo, newRingCallInfo)) {
            newRingCallInfo.setIsRefresh(false);
            MyLog.i(TAG, "setVideoCallRefresh false");
        }
    }

    /**
     * Same rule as isRingCallRefresh, with one addition: a change in mute state between the two
     * snapshots also counts as a refresh.
     */
    private static boolean isRingVideoCallRefresh(VideoCallSessionInfo oldRing, VideoCallSessionInfo newRing) {
        return ((oldRing == null)
                || (newRing == null)
                || (oldRing.getState() != 2)
                || (oldRing.getState() != newRing.getState())
                || (oldRing.getCallType() != newRing.getCallType())
                || TextUtils.isEmpty(oldRing.getContactNumber())
                || !oldRing.getContactNumber().equals(newRing.getContactNumber())
                || (oldRing.isMute() != newRing.isMute()));
    }

    /**
     * Returns a name only when the contact lookup, called with true, returns an item whose type is
     * exactly "1". An empty number, a missing item or any other type yields null.
     */
    private static String querySpeakLocalNameByNum(String userNum) {
        String speakerName = null;

        if (TextUtils.isEmpty(userNum)){
            return speakerName;
        }

        NameTypeItem nameItem = mContact.queryContactNameAndTypeFormPhoneNUM(userNum, true);
        if(nameItem != null){
            String nameType = nameItem.getType();
            if((nameType != null) && "1".equals(nameType)) {
                speakerName = nameItem.getName();
            }
        }

        return speakerName;
    }

    /**
     * Returns null for null input. Only the contact name and number are passed through
     * Utils.toSafeText; the other fields are appended raw, and the floor control is rendered by
     * its own toString.
     */
    public static String convertCallSessionInfoToSafe(CallSessionInfo info){
        if (info == null){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("CallSessionInfo{");
        sb.append("mResolutionRatio: " + info.getResolutionRatio());
        sb.append(", mIsEmergency: " + info.isEmergency());
        sb.append(", mContactName: " + Utils.toSafeText(info.getContactName()));
        sb.append(", mContactNumber: " + Utils.toSafeText(info.getContactNumber()));
        sb.append(", callType: " + info.getCallType());
        sb.append(", mState: " + info.getState());
        sb.append(", isMute: " + info.isMute());
        sb.append(", mAcceptTime: " + info.getAcceptTime());

        sb.append(", mCause: " + info.getCause());
        sb.append(", mIsRefresh: " + info.isRefresh());
        sb.append(", mFloorControl: " + info.getFloorControl());
        sb.append("}");

        return sb.toString();
    }

    /**
     * Returns null for null input. The contact name, contact number and group number go through
     * Utils.toSafeText, and the remaining fields are appended raw.
     */
    public static String convertVideoCallSessionInfoToSafe(VideoCallSessionInfo videoInfo){
        if (videoInfo == null){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("VideoCallSessionInfo{");
        sb.append("mContactName: " + Utils.toSafeText(videoInfo.getContactName()));
        sb.append(", mContactNumber: " + Utils.toSafeText(videoInfo.getContactNumber()));
        sb.append(", mGroupNumber: " + Utils.toSafeText(videoInfo.getGroupNumber()));
        sb.append(", callType: " + videoInfo.getCallType());
        sb.append(", mState: " + videoInfo.getState());
        sb.append(", isMute: " + videoInfo.isMute());
        sb.append(", mAcceptTime: " + videoInfo.getAcceptTime());
        sb.append(", mCallDirection: " + videoInfo.getCallDirection());
        sb.append(", mConfirmMode: " + videoInfo.getConfirmMode());
        sb.append(", mCameraType: " + videoInfo.getCameraType());
        sb.append(", mResolutionRadio: " + videoInfo.getResolutionRadio());
        sb.append(", mCause: " + videoInfo.getCause());
        sb.append(", isPTZCapability: " + videoInfo.getIsPTZCapability());
        sb.append(", isFixedCamera: " + videoInfo.getIsFixedCamera());
        sb.append(", mIsRefresh: " + videoInfo.isRefresh());
        sb.append("}");

        return sb.toString();
    }

    /**
     * Each slot is rendered by convertCallSessionInfoToSafe. An empty slot appears as the text
     * "null" because a null String is concatenated into the builder.
     */
    public static String convertPrivateCallInfoToSafe(PrivateCallInfo privateCallInfo){
        if (privateCallInfo == null){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("PrivateCallInfo{");
        sb.append("mRingingCall = " + convertCallSessionInfoToSafe(privateCallInfo.getRingingCall()));
        sb.append(", mBackgroundCall = " + convertCallSessionInfoToSafe(privateCallInfo.getBackgroundCall()));
        sb.append(", mForegroundCall = " + convertCallSessionInfoToSafe(privateCallInfo.getForegroundCall()));
        sb.append("}");

        return sb.toString();
    }

    /**
     * Works the same way as convertPrivateCallInfoToSafe, but uses the video session formatter for
     * each of the three slots.
     */
    public static String convertVideoCallInfoToSafe(VideoCallInfo videoCallInfo){
        if (videoCallInfo == null){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("VideoCallInfo{");
        sb.append("mRingingCall = " + convertVideoCallSessionInfoToSafe(videoCallInfo.getRingingCall()));
        sb.append(", mBackgroundCall = " + convertVideoCallSessionInfoToSafe(videoCallInfo.getBackgroundCall()));
        sb.append(", mForegroundCall = " + convertVideoCallSessionInfoToSafe(videoCallInfo.getForegroundCall()));
        sb.append("}");

        return sb.toString();
    }
}
