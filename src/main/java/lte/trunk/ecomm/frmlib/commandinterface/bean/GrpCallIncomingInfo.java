/*
 * Carries an incoming group call event: the group and calling numbers, call type and priority, an
 * end-to-end key, and call, audio and video descriptions. It also holds a BTruncContainer of
 * forwarded data and a private attribute object. Field initializers give every member a default
 * before any constructor body runs, so the shorter constructors only overwrite what they take.
 * Setters replace references without copying, and toString builds one text line from all ten
 * fields.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;

/**
 * 群呼来话事件
 */
public class GrpCallIncomingInfo {

    /**
     * 字符串 群号码
     * 默认值是 ""
     */
    private String grpNum = "";

    /**
     * 1  群呼类型
     * 默认值是 0
     */
    private int callType = 0;

    /**
     * 1 呼叫优先级
     * 默认值是 -1
     */
    private int callPriority = -1;

    /**
     * 字符串 主叫号码
     * 默认值是 ""
     */
    private String callingNum = "";

    /**
     * 字符串 端到端加密号码
     * 默认值是 ""
     */
    private String e2eKey = "";


    /**
     * 呼叫属性
     * 默认值是空对象
     */
    private CallAttribute mCallAttribute = new CallAttribute();

    /**
     * 音频描述
     * 默认值是空对象
     */
    private AudioDescription mAudioDescription = new AudioDescription();

    /**
     * 视频描述
     * 默认值是空对象
     */
    private VideoDescription mVideoDescription = new VideoDescription();

    /**
     * 转发消息
     */
    private BTruncContainer transMsg = new BTruncContainer();

    /**
     * 私有属性
     */
    private PrivateAttribute privateAttr = new PrivateAttribute();

    /**
     * Stores all ten values as given, replacing the field defaults. A null call attribute,
     * description or private attribute passed here makes toString throw NullPointerException
     * later, because toString calls toString on those objects directly.
     */
    public GrpCallIncomingInfo(String grpNum, int callType, int callPriority, String callingNum, String e2eKey,
                               CallAttribute mCallAttribute, AudioDescription mAudioDescription,
                               VideoDescription mVideoDescription, BTruncContainer transMsg, PrivateAttribute privateAttr) {
        this.grpNum = grpNum;
        this.callType = callType;
        this.callPriority = callPriority;
        this.callingNum = callingNum;
        this.e2eKey = e2eKey;
        this.mCallAttribute = mCallAttribute;
        this.mAudioDescription = mAudioDescription;
        this.mVideoDescription = mVideoDescription;
        this.transMsg = transMsg;
        this.privateAttr = privateAttr;
    }

    /**
     * Leaves callPriority at -1 and callingNum at "". transMsg and privateAttr keep the new
     * objects created by their field initializers.
     */
    public GrpCallIncomingInfo(String grpNum, int callType, String e2eKey, CallAttribute mCallAttribute, AudioDescription mAudioDescription, VideoDescription mVideoDescription) {
        this.grpNum = grpNum;
        this.callType = callType;
        this.e2eKey = e2eKey;
        this.mCallAttribute = mCallAttribute;
        this.mAudioDescription = mAudioDescription;
        this.mVideoDescription = mVideoDescription;
    }

    /**
     * The field initializers already create these three objects, so this body replaces them with
     * new empty instances of the same types. The other fields keep their declared defaults of 0,
     * -1 and "".
     */
    public GrpCallIncomingInfo() {
        mCallAttribute = new CallAttribute();
        mAudioDescription = new AudioDescription();
        mVideoDescription = new VideoDescription();
    }

    @Override
    public String toString() {
        // The three string fields pass through SecurityUtils.toSafeText before being joined, while
        // the numbers are printed raw. transMsg is concatenated rather than called, so a null
        // there prints "null" instead of throwing.
        return "GrpCallIncomingInfo{" +
                "grpNum='" + SecurityUtils.toSafeText(grpNum) + '\'' +
                ", callType=" + callType +
                ", callPriority=" + callPriority +
                ", callingNum='" + SecurityUtils.toSafeText(callingNum) + '\'' +
                ", e2eKey='" + SecurityUtils.toSafeText(e2eKey) + '\'' +
                ", mCallAttribute=" + mCallAttribute.toString() +
                ", mAudioDescription=" + mAudioDescription.toString() +
                ", mVideoDescription=" + mVideoDescription.toString() +
                ", transMsg=" + transMsg +
                ", privateAttr=" + privateAttr.toString() +
                '}';
    }

    public BTruncContainer getTransMsg() {
        return transMsg;
    }

    public void setTransMsg(BTruncContainer transMsg) {
        this.transMsg = transMsg;
    }

    public PrivateAttribute getPrivateAttr() {
        return privateAttr;
    }

    /**
     * The argument is stored by reference, so later changes to the same PrivateAttribute object
     * are visible through this instance.
     */
    public void setPrivateAttr(PrivateAttribute privateCallAttr) {
        this.privateAttr = privateCallAttr;
    }

    /**
     * 字符串 群号码
     * 默认值是 ""
     */
    public String getGrpNum() {
        return grpNum;
    }

    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * 1  群呼类型
     * 默认值是 0
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * 1 呼叫优先级
     * 默认值是 -1
     */
    public int getCallPriority() {
        return callPriority;
    }

    public void setCallPriority(int callPriority) {
        this.callPriority = callPriority;
    }

    /**
     * 字符串 主叫号码
     * 默认值是 ""
     */
    public String getCallingNum() {
        return callingNum;
    }

    public void setCallingNum(String callingNum) {
        this.callingNum = callingNum;
    }

    /**
     * 字符串 端到端加密号码
     * 默认值是 ""
     */
    public String getE2eKey() {
        return e2eKey;
    }

    public void setE2eKey(String e2eKey) {
        this.e2eKey = e2eKey;
    }

    /**
     * 呼叫属性
     * 默认值是空对象
     */
    public CallAttribute getCallAttribute() {
        return mCallAttribute;
    }

    public void setCallAttribute(CallAttribute callAttribute) {
        this.mCallAttribute = callAttribute;
    }

    /**
     * 音频描述
     * 默认值是空对象
     */
    public AudioDescription getAudioDescription() {
        return mAudioDescription;
    }

    public void setAudioDescription(AudioDescription audioDescription) {
        this.mAudioDescription = audioDescription;
    }

    /**
     * 视频描述
     * 默认值是空对象
     */
    public VideoDescription getVideoDescription() {
        return mVideoDescription;
    }

    public void setVideoDescription(VideoDescription videoDescription) {
        this.mVideoDescription = videoDescription;
    }
}
