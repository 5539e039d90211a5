/*
 * Holds the mutable state of one private call: id, state and type codes, number, cause, direction,
 * accept times, priority, a reject flag, and the floor-control, attribute, audio, video, container
 * and video-source objects. The constructor gives every object field a fresh instance, and clone
 * relies on that when it deep-copies each one. equals and hashCode take all sixteen fields, so two
 * sessions match only when every value matches. toString and validFieldsToString list the same
 * fields in the same order, masking the call number, while isVideoCall and isSupportAudioOption
 * classify the CallType code.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.utils.ObjectUtil;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AtVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class PrivateCallSession implements Cloneable, Verifiable {
    /**
     * Defaults are state IDLE (0), type VOICE_CALL (4), direction 1 and both accept times 0;
     * mCallId, mCause and mCallPriority start at 0 and mCallNumber at null.
     */
    private int mState = State.IDLE;
    private int mCallId;
    private int mCallType = CallType.VOICE_CALL;
    private String mCallNumber;
    private int mCause;
    private int mCallDirect = 1;
    private CallAttribute mAttribute;
    private Container mContainer;
    private long mAcceptTime = 0L;
    private long mAcceptSysTime = 0L;
    private int mCallPriority;

    private AudioParam mAudioParam;
    private VideoParam mVideoParam;
    private AtVideoSourceInfo mVideoSourceInfo;
    private boolean isRejectFlag = false;

    private FloorControl mVoiceFloorCtl;


    /**
     * Every object field gets its own new instance, so a new session shares nothing and clone can
     * call clone on each without a null check. The video source starts as a CallVideoSourceInfo
     * although the field is typed AtVideoSourceInfo.
     */
    public PrivateCallSession() {
        mVoiceFloorCtl = new FloorControl();
        mAttribute = new CallAttribute();
        mAudioParam = new AudioParam();
        mVideoParam = new VideoParam();
        mContainer = new Container();
        mVideoSourceInfo = new CallVideoSourceInfo();
    }

    /**
     * Returns the stored object itself, so changes made through it alter this session and its
     * equals and hashCode results.
     */
    public CallAttribute getAttribute() {
        return mAttribute;
    }

    public Container getContainer() {
        return mContainer;
    }

    public void setContainer(Container container) {
        mContainer = container;
    }

    /***update container**/
    public void updateContainer(Container container) {
        // Unlike setContainer, this keeps the current Container reference and hands both
        // containers to Container.updateContainer, so anyone holding the old reference from
        // getContainer still sees the same object.
        Container.updateContainer(mContainer, container);
    }

    public void setAttribute(CallAttribute attribute) {
        mAttribute = attribute;
    }


    public int getCause() {
        return mCause;
    }

    public void setCause(int cause) {
        mCause = cause;
    }


    public void setCallDirection(int diection) {
        mCallDirect = diection;
    }

    public int getCallDirection() {
        return mCallDirect;
    }

    public AudioParam getAudioParam() {
        return mAudioParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public VideoParam getVideoParam() {
        return mVideoParam;
    }

    public void setVideoParam(VideoParam videoParam) {
        mVideoParam = videoParam;
    }

    public String getCallNumber() {
        return mCallNumber;
    }

    public void setCallNumber(String callNumber) {
        mCallNumber = callNumber;
    }

    public void setAcceptTime(long acceptTime) {
        mAcceptTime = acceptTime;
    }

    public long getAcceptTime() {
        return mAcceptTime;
    }

    public void setAcceptSysTime(long acceptSysTime) {
        mAcceptSysTime = acceptSysTime;
    }

    public long getAcceptSysTime() {
        return mAcceptSysTime;
    }

    public void setCallPriority(int callPriority) {
        this.mCallPriority = callPriority;
    }

    public AtVideoSourceInfo getVideoSourceInfo() {
        return mVideoSourceInfo;
    }

    public void setVideoSourceInfo(AtVideoSourceInfo videoSourceInfo) {
        mVideoSourceInfo = videoSourceInfo;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a PrivateCallSession, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PrivateCallSession that = (PrivateCallSession) o;

        // Primitive fields are checked first; the object fields follow through ObjectUtil.equals.
        if (mCallId != that.mCallId) {
            return false;
        }
        if (mState != that.mState) {
            return false;
        }
        if (mCallType != that.mCallType) {
            return false;
        }
        if (mCause != that.mCause) {
            return false;
        }
        if (mCallDirect != that.mCallDirect) {
            return false;
        }
        if (mAcceptTime != that.mAcceptTime) {
            return false;
        }
        if (mAcceptSysTime != that.mAcceptSysTime) {
            return false;
        }
        if (mCallPriority != that.mCallPriority) {
            return false;
        }
        if (isRejectFlag != that.isRejectFlag) {
            return false;
        }
        if (!ObjectUtil.equals(mCallNumber, that.mCallNumber)) {
            return false;
        }
        if (!ObjectUtil.equals(mVoiceFloorCtl, that.mVoiceFloorCtl)) {
            return false;
        }
        if (!ObjectUtil.equals(mAttribute, that.mAttribute)) {
            return false;
        }
        if (!ObjectUtil.equals(mAudioParam, that.mAudioParam)) {
            return false;
        }
        if (!ObjectUtil.equals(mVideoParam, that.mVideoParam)) {
            return false;
        }
        if (!ObjectUtil.equals(mContainer, that.mContainer)) {
            return false;
        }

        if (!ObjectUtil.equals(mVideoSourceInfo, that.mVideoSourceInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 combination over the same sixteen fields that equals
        // compares, so equal sessions hash equally; since the setters change these fields, a
        // session must not be mutated while it sits in a hash-based collection.
        int result = mCallId;
        result = 31 * result + mState;
        result = 31 * result + mCallType;
        result = 31 * result + (mCallNumber != null ? mCallNumber.hashCode() : 0);
        result = 31 * result + mCause;
        result = 31 * result + mCallDirect;
        // Folds the 64-bit time into 32 bits: for 0x100000002 the high word 1 is XORed into the
        // low word 2, giving 3.
        result = 31 * result + (int) (mAcceptTime ^ (mAcceptTime >>> 32));
        result = 31 * result + (int) (mAcceptSysTime ^ (mAcceptSysTime >>> 32));
        result = 31 * result + mCallPriority;
        result = 31 * result + (isRejectFlag ? 1 : 0);
        result = 31 * result + (mVoiceFloorCtl != null ? mVoiceFloorCtl.hashCode() : 0);
        result = 31 * result + (mAttribute != null ? mAttribute.hashCode() : 0);
        result = 31 * result + (mAudioParam != null ? mAudioParam.hashCode() : 0);
        result = 31 * result + (mVideoParam != null ? mVideoParam.hashCode() : 0);
        result = 31 * result + (mContainer != null ? mContainer.hashCode() : 0);
        result = 31 * result + (mVideoSourceInfo != null ? mVideoSourceInfo.hashCode() : 0);
        return result;
    }

    public boolean isRejectFlag() {
        return isRejectFlag;
    }

    public void setRejectFlag(boolean rejectFlag) {
        isRejectFlag = rejectFlag;
    }

    public int getCallPriority() {
        return mCallPriority;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallId(int callId) {
        mCallId = callId;
    }

    public int getCallId() {
        return mCallId;
    }


    public FloorControl getVoiceFloorCtl() {
        return mVoiceFloorCtl;
    }

    public void setVoiceFloorCtl(FloorControl voiceFloorCtl) {
        mVoiceFloorCtl = voiceFloorCtl;
    }


    @Override
    public PrivateCallSession clone() throws CloneNotSupportedException {
        // super.clone copies the primitives and the String reference; each object field is then
        // replaced with its own clone so the copy does not share those objects. A null stored
        // through any of the object setters makes this throw NullPointerException.
        PrivateCallSession tmp = (PrivateCallSession) super.clone();
        tmp.mVoiceFloorCtl = mVoiceFloorCtl.clone();
        tmp.mAttribute = mAttribute.clone();
        tmp.mAudioParam = mAudioParam.clone();
        tmp.mVideoParam = mVideoParam.clone();
        tmp.mContainer = mContainer.clone();
        tmp.mVideoSourceInfo = mVideoSourceInfo.clone();
        return tmp;
    }

    @Override
    public String toString() {
        // The call number goes through SecurityUtils.toSafeText before printing; nested objects
        // print through their own toString.
        return "PrivateCallSession{" +
                "mCallId=" + mCallId +
                ", mState=" + mState +
                ", mCallType=" + mCallType +
                ", mCallNumber='" + SecurityUtils.toSafeText(mCallNumber) + '\'' +
                ", mCause=" + mCause +
                ", mCallDirect=" + mCallDirect +
                ", mAcceptTime=" + mAcceptTime +
                ", mAcceptSysTime=" + mAcceptSysTime +
                ", mCallPriority=" + mCallPriority +
                ", isRejectFlag=" + isRejectFlag +
                ", mVoiceFloorCtl=" + mVoiceFloorCtl +
                ", mAttribute=" + mAttribute +
                ", mAudioParam=" + mAudioParam +
                ", mVideoParam=" + mVideoParam +
                ", mContainer=" + mContainer +
                ", mVideoSourceInfo=" + mVideoSourceInfo +
                '}';
    }

    //视频相关呼叫 1 普通视频呼叫  2 虚拟视频pull 3 虚拟视频push
    public boolean isVideoCall() {
        // True for every type code except VOICE_CALL (4), HALF_DUPLEX (10) and AMBIENT_CALL (11):
        // 1, 2 and 3 give true, 10 gives false, and a code outside CallType such as 0 also gives
        // true.
        return mCallType != CallType.VOICE_CALL &&
                	mCallType != CallType.HALF_DUPLEX &&
                		mCallType != CallType.AMBIENT_CALL;
    }

    //是否支持音频设置 true：支持音频设置
    public boolean isSupportAudioOption() {
        // Only VIDEO_PULL (2) and VIDEO_PUSH (3) qualify; an ordinary VIDEO_CALL (1) counts as a
        // video call above but returns false here.
        return (mCallType == CallType.VIDEO_PULL || mCallType == CallType.VIDEO_PUSH);
    }
    public class State {
        public static final int IDLE = 0;
        public static final int DIALING = 1;
        public static final int RINGING = 2;
        public static final int OFFHOOK = 3;
        public static final int DISCONNECTING = 4;
        public static final int PROCEEDING = 5;
        public static final int ALERTINGING = 6;
        public static final int DISCONNECTED = 7;
    }

    /**
     * The codes are not contiguous: 4 is voice, then 10 and 11, so range checks would misclassify;
     * isVideoCall tests each non-video code by equality.
     */
    public class CallType {
       // video / video pull / video push / voice / half-duplex / ambient
        public static final int VIDEO_CALL = 1;
        public static final int VIDEO_PULL = 2;
        public static final int VIDEO_PUSH = 3;
        public static final int VOICE_CALL = 4;
        public static final int HALF_DUPLEX = 10;
        public static final int AMBIENT_CALL = 11;
    }

    @Override
    public String validFieldsToString() {
        // Appends every field in the same order as toString, with the number passed through
        // appendBySafe instead of plain append; the final string is whatever
        // StringUtil.validFieldsToString makes of the builder.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PrivateCallSession{");
        StringUtil.append(stringBuilder, "mCallId", mCallId);
        StringUtil.append(stringBuilder, "mState", mState);
        StringUtil.append(stringBuilder, "mCallType", mCallType);
        StringUtil.appendBySafe(stringBuilder, "mCallNumber", mCallNumber);
        StringUtil.append(stringBuilder, "mCause", mCause);
        StringUtil.append(stringBuilder, "mCallDirect", mCallDirect);
        StringUtil.append(stringBuilder, "mAcceptTime", mAcceptTime);
        StringUtil.append(stringBuilder, "mAcceptSysTime", mAcceptSysTime);
        StringUtil.append(stringBuilder, "mCallPriority", mCallPriority);
        StringUtil.append(stringBuilder, "isRejectFlag", isRejectFlag);
        StringUtil.append(stringBuilder, "mVoiceFloorCtl", mVoiceFloorCtl);
        StringUtil.append(stringBuilder, "mAttribute", mAttribute);
        StringUtil.append(stringBuilder, "mAudioParam", mAudioParam);
        StringUtil.append(stringBuilder, "mVideoParam", mVideoParam);
        StringUtil.append(stringBuilder, "mContainer", mContainer);
        StringUtil.append(stringBuilder, "mVideoSourceInfo", mVideoSourceInfo);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
