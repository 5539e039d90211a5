/*
 * Adapts the shared private-call tracker to B-trunC. Session creation, audio/video description
 * building, media negotiation and parameter updates are handed to B-trunC classes
 * (BtruncPrivateCallSession, AudioParamUtil, VideoParamUtil, MediaConsult). Incoming-call messages
 * are screened before the base class sees them: handleMessage runs an interceptor that may hang up
 * or refuse the call. When a USB camera is attached, the interceptor also narrows the offered
 * resolutions; only calls it does not consume reach super.handleMessage. The USBConnected flag,
 * set through setUSBConnected, steers that screening. setSupportH265 rewrites class-level codec
 * tables used by video negotiation.
 */
package lte.trunk.ecomm.callservice.btrunc;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.basephone.PrivateCallTracker;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.btrunc.consult.SupportVideoCodecConsult;
import lte.trunk.ecomm.callservice.btrunc.utils.AudioParamUtil;
import lte.trunk.ecomm.callservice.btrunc.utils.MediaConsult;
import lte.trunk.ecomm.callservice.btrunc.utils.VideoParamUtil;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.common.video.adapter.contacts.ContactManager;
import lte.trunk.ecomm.common.video.paramslist.H264SupportList;
import lte.trunk.ecomm.common.video.paramslist.VideoSupportList;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.devicemanager.DevicePolicyManager;

public class BtruncPrivateCallTracker extends PrivateCallTracker {
    private static final String      TAG                   = "Btrunc_PCT";

    /**
     * Same list object handed to the base constructor, so both classes see one set of sessions.
     */
    private ArrayList<Object>        PrivateCallSessions;

    /**
     * Kept for the DTMF call; everything else reaches the command interface through the base
     * class.
     */
    private BtruncCommandInterface   mCi;

    /**
     * Starts false, so USB-camera rules stay off until setUSBConnected(true); read by the
     * incoming-call interceptor and isUsbUpload.
     */
    private boolean USBConnected = false;

    public BtruncPrivateCallTracker(ArrayList<Object> pcs,
            BtruncCommandInterface ci) {
        super(pcs, ci);
        mCi = ci;
        PrivateCallSessions = pcs;
    }

    /**
     * Factory hook, so sessions the base class creates are BtruncPrivateCallSession instances.
     */
    @Override
    protected PrivateCallSession generatePrivateCallSession() {

        return new BtruncPrivateCallSession();

    }

    /**
     * The reject flag is set whenever the session exists, even if the state swap below does not
     * apply. An unknown sid gives a null session and goes straight to the base refuse. The swap
     * needs at least two ringing calls, this session in state 2 and a non-emergency attribute. The
     * synchronous notification is sent before super.refuse, so listeners see state 7 first.
     */
    @Override
    public int refuse(int sid, int cause) {

		PrivateCallSession session=findSessionById(sid);
		if(session != null ){
			session.setRejectFlag(true);
		}
		List<PrivateCallSession> ringcalls =  findRingCalls();
		if( ringcalls.size()>=2 && session!=null
			&& session.getState() == 2 //加判断条件，如果是RING_IN状态，才特殊处理
			&& !session.getAttribute().isEmergency()){
			session.setState(7);//因为RIL层上报冲突时，会判断是Originating状态来判定需要释放，为解决该问题，需要做一个状态切换。
			notifyPrivateCallStateChangedSync(session);
		}
        return super.refuse(sid, cause);
    }

    //*************************************************************************************************
    // About baseCall Codec negotiation
    //*************************************************************************************************

    @Override
    protected AudioDescription generateAudioDescription(IpParam ipParam,
            int callModType) {

        return AudioParamUtil.generateAudioDescription(ipParam, callModType);
    }

    @Override
    protected VideoDescription generateVideoDescription(IpParam ipParam,
            int callType, int cameraIndicate, boolean isBackCamera) {

        return VideoParamUtil.generateVideoDescription(ipParam,
                callType, cameraIndicate, isBackCamera);
    }

    @Override
    protected AudioDescription toAudioDescription(AudioParam audioParam) {

        return AudioParamUtil.toAudioDescription(audioParam);
    }

    @Override
    protected VideoDescription toVideoDescription(VideoParam videoParam) {

        return VideoParamUtil.toVideoDescription(videoParam);
    }

    @Override
    protected boolean audioConsult(PrivateCallIncomingInfo message,
            PrivateCallSession call) {

        return MediaConsult.audioConsult(message, call);
    }

    /**
     * Passes the call container's priorityResolution, read through the B-trunC container view, as
     * the resolution preference for video negotiation.
     */
    @Override
    protected boolean videoConsult(PrivateCallIncomingInfo message,
            PrivateCallSession call) {

        return MediaConsult.videoConsult(message, call,
                BTruncContainer.convertToBtruncContainer(call
                        .getContainer()).priorityResolution);
    }

    @Override
    protected void updateAudioParam(AudioParam audioParam,
            AudioDescription audioParamUpdate) {

        AudioParamUtil.updateAudioParam(audioParam, audioParamUpdate);
    }

    @Override
    protected void updateVideoParam(VideoParam videoParam,
            VideoDescription videoParamUpdate) {

        VideoParamUtil.updateVideoParam(videoParam, videoParamUpdate);
    }

    /**
     * Sets up the voice floor once a call connects. For call type 10, direction 1 puts the floor
     * in state 2 with the local user as talker. Any other direction gives state 1 with the remote
     * call number as talker. Call type 11 always gets state 2 with the local user. Each branch
     * clears the talker name; other call types are left untouched.
     */
    @Override
    protected void handleCallConnectedMsgSpecial(
            PrivateCallSession callSession,
            PrivateCallConnectedInfo pcConnectedInfo) {

        if (10 == callSession
                .getCallType()) {

            if (1 == callSession.getCallDirection()) {
                callSession
                        .getVoiceFloorCtl()
                        .setState(
                                2);
                callSession.getVoiceFloorCtl()
                        .setTalkerNumber(UserNumberUtil.getUserNumber());
                callSession.getVoiceFloorCtl().setTalkerName("");
            } else {
                callSession
                        .getVoiceFloorCtl()
                        .setState(
                                1);
                callSession.getVoiceFloorCtl().setTalkerNumber(
                        callSession.getCallNumber());
                callSession.getVoiceFloorCtl().setTalkerName("");
            }

        } else if (11 == callSession
                .getCallType()) {

            callSession
                    .getVoiceFloorCtl()
                    .setState(
                            2);
            callSession.getVoiceFloorCtl().setTalkerNumber(UserNumberUtil.getUserNumber());
            callSession.getVoiceFloorCtl().setTalkerName("");
        }
    }

    /**
     * Empty, so proceeding indications get only what the base class does.
     */
    @Override
    protected void handleCallProceedingSepcial(PrivateCallSession callSession,
            PrivateCallProcessInfo pcProcessInfo) {

    }

    @Override
    protected void handleCallBreakSpecial(PrivateCallSession callSession,
            PrivateCallBreakIndInfo message) {
        // Carries the priority from the break indication into the session.
        callSession.setCallPriority(message.getPriority());
    }

    @Override
    public void handleMessage(Message msg) {

        boolean hasIntercepted = false;
        // The interceptor runs first; the base class handles only messages it reports as not
        // consumed.
        hasIntercepted = handleMessageInterceptor(msg);
        if (!hasIntercepted) {
            // 非拦截消息，由父类处理
            super.handleMessage(msg);
        }
    }

    @Override
    public int hangup(int sessionId,int cause){
        return super.hangup(sessionId, cause);
    }

    /**
     * Returns true when the message was consumed. Only what == 11 is inspected; every other
     * message returns false and goes to the base class.
     */
    private boolean handleMessageInterceptor(Message msg) {
        boolean needIntercept = false;

        // 解析到来的消息message，检查是否需要拦截处理
        switch (msg.what) {
        case 11:
            needIntercept = handleCallInComingIntercept(msg);
            break;
        default:
            break;
        }

        return needIntercept;

    }// for handleMessageInterceptor

    /**
     * needIntercept is never changed. Returning needIntercept (false) hands the call on to the
     * base class; returning !needIntercept (true) means it was hung up or refused here. Checks run
     * in a fixed order: missing payload, camera-less device, restricted device, USB resolution
     * trim, busy video push, busy half-duplex, then video pull group.
     */
    private boolean handleCallInComingIntercept(Message msg) {
        boolean needIntercept = false;

        // 对到来的PrivateCallSipIncomingIndMessage消息进行解析
        PrivateCallIncomingInfo message = (PrivateCallIncomingInfo) MsgToObjUtils.covertMessageToObj(msg);

        if (null == message) {
            // A payload that cannot be converted is not consumed, so the base class still gets the
            // message.
            MyLog.i(TAG, "handleCallInComingIntercept info is null");
            return needIntercept;
        }

        int cameraType;

        // baseCall定制化，如果设备不支持摄像功能，则视频推送和视频连线直接结束
        if (!Ability.isCarryingCamera()) {
            cameraType = message.getTransMsg().cameraIndicate.getCameraType();
            MyLog.i(TAG, "handleCallInComingIntercept no CarryingCamera cameraType: "+cameraType+", USBConnected: "+USBConnected);

            /*
            * 判断当前USB是否连接
            * 已连接 除前置摄像头外都允许接入
            * 未连接 就都停止接入
            */
            if ( (message.getCallType() == 3)
                    && (USBConnected?(isFrontCamera(cameraType)):true) ) {
                // Reached for a video push (type 3) when no USB camera is connected, or when one
                // is connected but the front camera (type 0) is asked for. Example: USBConnected
                // true with camera type 1 skips this and continues.
                MyLog.i(TAG, "handleCallInComingIntercept, this device no camera, VIDEO_PUSH hangup");
                hangup(message.getCallId(), 1562);
                return !needIntercept;
            }
            if (message.getCallType() == 1) {
                // A video call (type 1) is hung up on a camera-less device whether or not USB is
                // connected.
                MyLog.i(TAG, "handleCallInComingIntercept, this device no camera, VIDEO_CALL hangup");
                hangup(message.getCallId(), 1562);
                return !needIntercept;
            }
        }

        if (((Ability.isEV751()
                || ((DeviceInfo.isTDTerminal() && DevicePolicyManager.getInstance().getInternalCameraDisabled(null))))
                && ((message.getCallType() == 3)||(message.getCallType() == 1)))) {

            // EV751 devices, and TD terminals whose internal camera is disabled by device policy,
            // hang up both video push and video call with the same cause, even if they carry a
            // camera.
            MyLog.i(TAG, "handleCallInComingIntercept, this device does not support such operation, hangup");
            hangup(message.getCallId(), 1562);
            return !needIntercept;
        }

        //这里对推送或通话进行处理
        MyLog.i(TAG, "handleCallInComingIntercept USBConnected: "+USBConnected+", callType: "+message.getCallType()+", cameraType: "+message.getTransMsg().cameraIndicate.getCameraType());
        // The trim applies only to a type 3 call while USB is connected, with camera type -1 or 1.
        if (isUsbUpload(message.getCallType()) && isRearCamera(message.getTransMsg().cameraIndicate.getCameraType())) {
            //判断后置才进行Usb分辨率限制的赋值
            //仅过滤UsbCamera的分辨率，如果过滤后空缺的的话，给默认值
            MyLog.i(TAG, "handleCallInComingIntercept old priorityResolution: "+message.getTransMsg().priorityResolution.toString());
            // An empty resolution preference is left as is.
            if(message.getTransMsg().priorityResolution.hasValue()){
                List<Integer> priList = message.getTransMsg().priorityResolution.getPriorityResolutions();
                for(int i=0;i<priList.size();i++){
                    if(!supportUsbResolution(priList.get(i).intValue()) ){
                        // Removing by index shifts later entries down, so i is stepped back to
                        // recheck that slot. Example: [3003, 5, 3009] loses 5 at index 1, i
                        // returns to 0, and the loop then checks 3009 at index 1.
                        priList.remove(i);
                        i--;
                    }
                }
                // If every entry was removed, the list is refilled from H264SupportList with
                // arguments (3, 2, false), so negotiation never gets an empty list.
                if( priList.size() <=0 ){
                    priList.addAll(H264SupportList.getResolutionSupportList(3, 2, false)); //仅取Usb的默认值
                }
            }
        }

        //返回的session无论内容是否为空都不影响后面的步骤
        PrivateCallSession session = findUploadRingCall();
        MyLog.i(TAG, "handleCallInComingIntercept session: "+(session!=null?session.toString():null));

        // Refuses a new video push with cause 1539 when another push is already ringing, the new
        // call is not marked for manual answer, and the auto-confirm setting is 1. super.refuse is
        // called directly, so this class's refuse override (reject flag and state swap) is
        // skipped.
        if (session != null && session.getCallType() == 3 //2、来点是video_push
                && message.getCallType() == 3            //3、来电类型也是video_push
                && !message.getCallAttribute().isManuAnswerIndicate()                 //4、来电不是手动应答
                && isAutoConfirmed()) {                                                     //6、开启UPLOAD自动拒绝

            super.refuse(message.getCallId(), 1539);
            return !needIntercept;
        }

        if (message.getCallType() == 10 &&
            findSessionByCallType(10) != null) {
            MyLog.i(TAG, "refuse other incoming half_duplex call");
            super.refuse(message.getCallId(), 1539);
            return !needIntercept;
        }

        // For a video pull (type 2), an empty group number or a group that ContactManager supports
        // passes to the base class; any other group is refused with 1539.
        if (message.getCallType() == 2) {
            String videoNumber = message.getTransMsg().videoGroupNumber.getGroupNumber();
            if(TextUtils.isEmpty(videoNumber)) {
                MyLog.i(TAG, "handleCallInComingIntercept, CallType = PRIVATE_VIDEO_PULL, but container groupNum is null, donothing");
                return needIntercept;
            } else if(ContactManager.getInstance().isVideoGroupCallSupported(true, videoNumber)) {
                return needIntercept;
            }

            MyLog.i(TAG, "refused");
            super.refuse(message.getCallId(), 1539);
            return !needIntercept;
        } else {
            // All remaining call types go to the base class; the log shows the resolution list
            // after any USB trimming.
            MyLog.i(TAG, "handleCallInComingIntercept new priorityResolution: "+message.getTransMsg().priorityResolution.toString());
            return needIntercept;
        }
    }

    /**
     * Only 3003, 3007 and 3009 pass; every other value returns false.
     */
    private boolean supportUsbResolution(int resolution) {

        boolean isSupport = false;
        //USB摄像头仅支持以下分辨率
        if(resolution == 3003){
            isSupport = true;
        }

        if(resolution == 3007){
            isSupport = true;
        }

        if(resolution == 3009){
            isSupport = true;
        }

        return isSupport;
    }

    /**
     * Camera type -1 is treated as rear, along with 1.
     */
    private boolean isRearCamera(int camerType){
        return (camerType == -1 || camerType ==1)? true: false;
    }

    private boolean isFrontCamera(int camerType){
        return (camerType == 0)? true: false;
    }

    private boolean isUsbUpload(int callType) {

        return USBConnected && (callType == 3);
    }

    /**
     * Reads VIDEOUPLOAD_REQUEST_CONFIRM from userdata. A missing value reads as 0, and only
     * exactly 1 returns true.
     */
    private boolean isAutoConfirmed() {
        int time = 0;
        time = DataManager.getDefaultManager()
                .getInt(DataManager.getUriFor("userdata", "VIDEOUPLOAD_REQUEST_CONFIRM"),
                        0);
        if (time == 1) {        //1表示是自动回复
            return true;
        }
        return false;
    }

    /**
     * Returns the first ringing type-3 session in findRingCalls order, or null if none is ringing.
     */
    private PrivateCallSession findUploadRingCall() {

        List<PrivateCallSession> curRingCallSessions = findRingCalls();
        MyLog.i(TAG, "handleCallInComingIntercept ringCallSessions: "+curRingCallSessions.size());
        PrivateCallSession session = null;
        for (PrivateCallSession s : curRingCallSessions) {
            if (s.getCallType() == 3) {
                session = s;
                break;
            }
        }

        return session;
    }

    /**
     * Affects only incoming calls screened after this call; sessions already handled keep their
     * outcome.
     */
    public void setUSBConnected(boolean connected) {
        MyLog.i(TAG, "setUSBConnected: "+connected);
        USBConnected = connected;
    }

    @Override
    public void setSupportH265(boolean supportH265) {
        super.setSupportH265(supportH265);
        MyLog.i(TAG," setSupportH265 : "+supportH265);
        // After the base update, the tables for keys 2 and 13 are rewritten: with true they list
        // 1003 ahead of 1002, with false only 1002. Both upload and download lists change
        // together.
        if(supportH265){
            SupportVideoCodecConsult.setPriorityList(2,   1003, 1002);
            VideoSupportList.setSupportList(13,  1003, 1002);
            VideoSupportList.setSupportList(2,  1003, 1002);
        }else {                 //不支持265，需要同时做Upload 和Download的变动
            SupportVideoCodecConsult.setPriorityList(2,   new int[]{1002});
            VideoSupportList.setSupportList(2,   new int[]{1002});
            VideoSupportList.setSupportList(13,  new int[]{1002});
        }
    }

    @Override
    public void sendDTMFKey(String key) {
        // Sent straight to the command interface rather than through the base class.
        mCi.sendDTMFKey(key);


    }
}
