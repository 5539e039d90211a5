/*
 * Holds the state of one group call session: call id, state, call type and mode, group ids, the
 * initiating party's number, priority, an encryption key, separate voice and video floor-control
 * objects, video source info, call attributes, and uplink and downlink audio and video parameters.
 * The floor accessors pick the voice or video FloorControl from the current call type, so the call
 * type must be set before floor data is written or read. clear resets the session to defaults, and
 * clearToIdle does the same but keeps the default group and the second group id, then sets state
 * 1. The isExist* queries combine the session state with the floor state. equals and hashCode
 * compare every field except the container, and clone copies the nested objects but shares the
 * container.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.constants.GroupState;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCallSession implements Cloneable {

    private static final String TAG = "GroupCallSession";

    /**
     * Because this is true, the guarded logs in setGroupId, setGroupId2 and setState always run.
     */
    private static final boolean DEBUG = true;



    /**
     * Not reset by clear, left out of equals and hashCode, and shared by reference between a
     * session and its clone.
     */
    private Container mContainer;

    private int mCallId;

    /**
     * Only changed through setState, clear and clearToIdle; the isExist* queries test it for 2.
     */
    private int mState = 0;

    /**
     * Starts at 5, a voice group call type, so a new session routes floor calls to the voice
     * FloorControl; clear does not reset it.
     */
    private int mCallType = 5;

    private int mCallMode;

    /**
     * Kept across clearToIdle, which also copies it into mGroupId.
     */
    private String mDefaultGroupId = "";

    private String mGroupId = "";

    /**
     * The second group id that clearToIdle keeps.
     */
    private String mGroupId2 = "";

    // 组呼发起方号码
    private String mGroupOwner = "";

    private String mEncryptKey = "";


    // 优先级
    private int mPriority;

    // 语音组呼上下文需要的属性
    private FloorControl mVoiceFloorCtl = new FloorControl();


    // 视频会话上下文需要的属性
    private FloorControl mVideoFloorCtl = new FloorControl();

    /**
     * Replaced with a fresh instance by clear and copied with its own clone() by clone.
     */
    private VideoSourceInfo mVideoSourceInfo = new VideoSourceInfo();



    private CallAttribute mAttribute = new CallAttribute();

    private PrivateAttribute mPrivateAttribute = new PrivateAttribute();

    private AudioParam mAudioParam = new AudioParam();

    private VideoParam mVideoParam = new VideoParam();

    private AudioParam mDownAudioParam = new AudioParam();

    private VideoParam mDownVideoParam = new VideoParam();

    public String getGroupOwner()
    {
        return this.mGroupOwner;
    }

    public void setGroupOwner(String groupOwner)
    {
        mGroupOwner = groupOwner;
    }

    /**
     * Call types 5 and 9 go to the voice control, and every other value, including ones that
     * isFloorLocalIdle treats as neither voice nor video, goes to the video control; each floor
     * getter and setter below uses the same rule.
     */
    public void setFloorState(int floorState)
    {
        if (isForVoiceGroupCall(mCallType))
        {
            getVoiceFloorCtl().setState(floorState);
        }
        else
        {
            getVideoFloorCtl().setState(floorState);
        }
    }

    /**
     * Reads the control that setFloorState wrote to only if mCallType has not changed in between;
     * after a switch from 5 to 12, this reads the video control's state, not the value set during
     * the voice call.
     */
    public int getFloorState()
    {
        if (isForVoiceGroupCall(mCallType))
        {
            return getVoiceFloorCtl().getState();
        }
        else
        {
            return getVideoFloorCtl().getState();
        }
    }

    public void setFloorTalkerName(String talkerName)
    {
        if (isForVoiceGroupCall(mCallType))
        {
            getVoiceFloorCtl().setTalkerName(talkerName);
        }
        else
        {
            getVideoFloorCtl().setTalkerName(talkerName);
        }
    }

    public String getFloorTalkerName()
    {
        if (isForVoiceGroupCall(mCallType))
        {
            return getVoiceFloorCtl().getTalkerName();
        }
        else
        {
            return getVideoFloorCtl().getTalkerName();
        }
    }

    public void setFloorTalkerNumber(String talkerNumber)
    {
        if (isForVoiceGroupCall(mCallType))
        {
            getVoiceFloorCtl().setTalkerNumber(talkerNumber);
        }
        else
        {
            getVideoFloorCtl().setTalkerNumber(talkerNumber);
        }
    }

    public String getFloorTalkerNumber()
    {
        if (isForVoiceGroupCall(mCallType))
        {
            return getVoiceFloorCtl().getTalkerNumber();
        }
        else
        {
            return getVideoFloorCtl().getTalkerNumber();
        }
    }

    public void setFloorTalkerShortNumber(String talkerShortNumber)
    {
        if (isForVoiceGroupCall(mCallType))
        {
            getVoiceFloorCtl().setTalkerShortNumber(talkerShortNumber);
        }
        else
        {
            getVideoFloorCtl().setTalkerShortNumber(talkerShortNumber);
        }
    }

    /**
     * Unlike setGroupId, this log does not depend on DEBUG, and it is written even when the value
     * does not change.
     */
    public void setDefaultGroupId(String defaultGroupId)
    {
        MyLog.i(
                TAG,
                "setDefaultGroupId("
                    + SecurityUtils.toSafeText(mDefaultGroupId)
                    + "-->"
                    + SecurityUtils.toSafeText(defaultGroupId)
                    + ")");

        this.mDefaultGroupId = defaultGroupId;
    }

    public String getDefaultGroupId()
    {
        return this.mDefaultGroupId;
    }

    public String getFloorTalkerShortNumber()
    {
        if (isForVoiceGroupCall(mCallType))
        {
            return getVoiceFloorCtl().getTalkerShortNumber();
        }
        else
        {
            return getVideoFloorCtl().getTalkerShortNumber();
        }
    }


    /**
     * Unlike the other floor methods, unknown call types do not fall through to the video control:
     * with mCallType 7 this returns true without consulting either control, while getFloorState
     * would read the video control.
     */
    public boolean isFloorLocalIdle()
    {
        switch (mCallType)
        {
            // voice group call types
            case 5:
            case 9:
            {
                return getVoiceFloorCtl().isLocalIdle();
            }

            // video call types
            case 12:
            case 18:
            {
                return getVideoFloorCtl().isLocalIdle();
            }

            default:
            {
                return true;
            }
        }
    }

    /**
     * Only 5 and 9 count as voice; this decides the voice or video branch in every floor getter
     * and setter.
     */
    private boolean isForVoiceGroupCall(int callType)
    {
        return (
            5 == callType
                || 9 == callType);
    }

    public boolean isEmergencyCall()
    {
        return mAttribute.isEmergency();
    }


    /**
     * Call type and container are not reset, and priority becomes 15 although a new instance
     * starts at 0, so a cleared session does not equal a freshly built one. Nested objects are
     * replaced rather than emptied, so references obtained earlier from getters no longer affect
     * this session.
     */
    public void clear()
    {
        MyLog.i(TAG, "group call session clear");
        mCallId = 0;
        mState = 0;
        mCallMode = 0;
        mDefaultGroupId = "";
        mGroupId = "";
        mGroupId2 = "";
        mGroupOwner = "";
        mPriority = 15;
        mEncryptKey = "";

        mVoiceFloorCtl = new FloorControl();
        mVideoFloorCtl = new FloorControl();
        mVideoSourceInfo = new VideoSourceInfo();

        mAttribute = new CallAttribute();
        mPrivateAttribute = new PrivateAttribute();
        mAudioParam = new AudioParam();
        mVideoParam = new VideoParam();
        mDownAudioParam = new AudioParam();
        mDownVideoParam = new VideoParam();
    }

    public void clearToIdle()
    {
        MyLog.i(TAG, "in clearToIdle");
        // Both ids must be read before clear() empties them.
        String defaultGroudId = mDefaultGroupId;
        String deviceGroudId2 = mGroupId2;
        clear();
        setDefaultGroupId(defaultGroudId);
        // The current group id is restored to the default group, not to its previous value: with
        // default "A", group "B" and second id "C", the result is default "A", group "A", second
        // id "C".
        setGroupId(defaultGroudId);
        setGroupId2(deviceGroudId2);
        // clear() left the state at 0, so this always counts as a change and is logged.
        setState(1);

    }

    /**
     * Returns the live object, so changes to it alter this session; a null set through
     * setAttribute makes isEmergencyCall, the floor-request checks and clone throw
     * NullPointerException.
     */
    public CallAttribute getAttribute()
    {
        return this.mAttribute;
    }

    public void setAttribute(CallAttribute attribute)
    {
        this.mAttribute = attribute;
    }

    public PrivateAttribute getPrivateAttribute()
    {
        return this.mPrivateAttribute;
    }

    public void setPrivateAttribute(PrivateAttribute privateAttribute)
    {
        this.mPrivateAttribute = privateAttribute;
    }

    public String getEncryptKey()
    {
        return this.mEncryptKey;
    }

    public void setEncryptKey(String encryptKey)
    {
        this.mEncryptKey = encryptKey;
    }

    /**
     * Gives the same result as isForbidRobRightIndicate; both read the same attribute flag.
     */
    public boolean isForbiddenFloorRequest()
    {
        return mAttribute.isForbidRobRightIndicate();
    }

    public boolean isBroadCastGroup()
    {
        return mPrivateAttribute.isBroadCastGroup();
    }

    /**
     * The getters and setters for the parameter objects hand over and store references without
     * copying, so the caller and the session share one object.
     */
    public AudioParam getAudioParam()
    {
        return this.mAudioParam;
    }

    public void setAudioParam(AudioParam audioParam)
    {
        this.mAudioParam = audioParam;
    }

    public VideoParam getVideoParam()
    {
        return this.mVideoParam;
    }

    public void setVideoParam(VideoParam videoParam)
    {
        this.mVideoParam = videoParam;

    }

    public AudioParam getDownAudioParam()
    {
        return this.mDownAudioParam;
    }

    public void setDownAudioParam(AudioParam audioParam)
    {
        this.mDownAudioParam = audioParam;

    }

    public VideoParam getDownVideoParam()
    {
        return this.mDownVideoParam;
    }

    public void setDownVideoParam(VideoParam videoParam)
    {
        this.mDownVideoParam = videoParam;

    }

    public int getPriority()
    {
        return this.mPriority;
    }

    /**
     * No range check; any int is stored, and clear sets 15.
     */
    public void setPriority(int priority)
    {
        this.mPriority = priority;
    }

    public int getCallId()
    {
        return this.mCallId;
    }

    public void setCallId(int callId)
    {
        this.mCallId = callId;
    }

    public String getGroupId()
    {
        return this.mGroupId;
    }

    /**
     * The log shows the old and new id, both passed through SecurityUtils.toSafeText.
     */
    public void setGroupId(String groupId)
    {
        if (DEBUG)
        {
            MyLog.i(
                TAG,
                "setGroupId(" + SecurityUtils.toSafeText(mGroupId) + "-->"
                + SecurityUtils.toSafeText(groupId) + ")");
        }
        this.mGroupId = groupId;
    }

    public String getGroupId2()
    {
        return this.mGroupId2;
    }

    public void setGroupId2(String groupId2)
    {
        if (DEBUG)
        {
            MyLog.i(
                TAG,
                "setGroupId2(" + SecurityUtils.toSafeText(this.mGroupId2) + "-->"
                + SecurityUtils.toSafeText(groupId2) + ")");
        }
        this.mGroupId2 = groupId2;
    }

    public int getState()
    {
        return this.mState;
    }

    /**
     * Setting the current value again returns early, so repeated calls change nothing and write no
     * log.
     */
    public void setState(int state)
    {
        if (mState == state)
        {
            return;
        }

        if (DEBUG)
        {
            MyLog.i(
                TAG,
                "setState(" + GroupState.getStateName(mState) + "--->"
                + GroupState.getStateName(state) + ")");
        }
        this.mState = state;
    }

    public int getCallType()
    {
        return this.mCallType;
    }

    public void setCallType(int callType)
    {
        this.mCallType = callType;
    }

    public int getCallMode()
    {
        return this.mCallMode;
    }

    public void setCallMode(int callMode)
    {
        this.mCallMode = callMode;
    }

    public Container getContainer()
    {
        return this.mContainer;
    }

    public void setContainer(Container container)
    {
        this.mContainer = container;
    }

    public FloorControl getVoiceFloorCtl() {
        return mVoiceFloorCtl;
    }

    public FloorControl getVideoFloorCtl() {
        return mVideoFloorCtl;
    }

    public void setVoiceFloorCtl(FloorControl floorCtl) {
        this.mVoiceFloorCtl = floorCtl;

    }

    public void setVideoFloorCtl(FloorControl floorCtl) {
        this.mVideoFloorCtl = floorCtl;
    }

    public VideoSourceInfo getVideoSourceInfo() {
        return this.mVideoSourceInfo;
    }

    public void setVideoSourceInfo(VideoSourceInfo value) {
        this.mVideoSourceInfo = value;
    }

    /**
     * True when the floor state is 2, whatever the session state, or when the session state is 2
     * and the floor state is 0 or 1; for example state 0 with floor 2 gives true, state 2 with
     * floor 1 gives true, and state 2 with floor 3 gives false. This equals isExistGroupCallInvite
     * or isExistGroupCallListening, without the listening log.
     */
    public boolean isExistGroupCall()
    {
        if (2 == getFloorState())
        {
            return true;
        }

        if (2 == mState)
        {
            if (0 == getFloorState()
                    || 1 == getFloorState())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isExistGroupCallInvite()
    {
        return (2 == getFloorState());
    }

    /**
     * Writes a log line on every call, so frequent polling fills the log.
     */
    public boolean isExistGroupCallListening()
    {
        boolean ret = false;
        if (2 == mState)
        {
            if (0 == getFloorState()
                    || 1 == getFloorState())
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }
        MyLog.i(TAG, "isExistGroupCallListening=" + ret);
        return ret;
    }


    public boolean isForbidRobRightIndicate()
    {
        return this.mAttribute.isForbidRobRightIndicate();

    }

    /**
     * Compares every field except mContainer, and uses the equals methods of the nested floor,
     * source, attribute and parameter objects; each object field is compared null-safely because
     * setters accept null.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GroupCallSession that = (GroupCallSession) o;

        if (mCallId != that.mCallId)
        {
            return false;
        }
        if (mState != that.mState)
        {
            return false;
        }
        if (mCallType != that.mCallType)
        {
            return false;
        }
        if (mCallMode != that.mCallMode)
        {
            return false;
        }
        if (mPriority != that.mPriority)
        {
            return false;
        }
        if (mDefaultGroupId != null ? !mDefaultGroupId.equals(that.mDefaultGroupId)
                : that.mDefaultGroupId != null)
        {
            return false;
        }
        if (mGroupId != null ? !mGroupId.equals(that.mGroupId) : that.mGroupId != null)
        {
            return false;
        }
        if (mGroupId2 != null ? !mGroupId2.equals(that.mGroupId2) : that.mGroupId2 != null)
        {
            return false;
        }
        if (mGroupOwner != null ? !mGroupOwner.equals(that.mGroupOwner)
                : that.mGroupOwner != null)
        {
            return false;
        }
        if (mEncryptKey != null ? !mEncryptKey.equals(that.mEncryptKey)
                : that.mEncryptKey != null)
        {
            return false;
        }
        if (mVoiceFloorCtl != null ? !mVoiceFloorCtl.equals(that.mVoiceFloorCtl)
                : that.mVoiceFloorCtl != null)
        {
            return false;
        }
        if (mVideoFloorCtl != null ? !mVideoFloorCtl.equals(that.mVideoFloorCtl)
                : that.mVideoFloorCtl != null)
        {
            return false;
        }
        if (mVideoSourceInfo != null ? !mVideoSourceInfo.equals(that.mVideoSourceInfo)
                : that.mVideoSourceInfo != null)
        {
            return false;
        }
        if (mAttribute != null ? !mAttribute.equals(that.mAttribute) : that.mAttribute != null)
        {
            return false;
        }
        if (mPrivateAttribute != null ? !mPrivateAttribute.equals(that.mPrivateAttribute)
                : that.mPrivateAttribute != null)
        {
            return false;
        }
        if (mAudioParam != null ? !mAudioParam.equals(that.mAudioParam) : that.mAudioParam != null)
        {
            return false;
        }
        if (mVideoParam != null ? !mVideoParam.equals(that.mVideoParam) : that.mVideoParam != null)
        {
            return false;
        }
        if (mDownAudioParam != null ? !mDownAudioParam.equals(that.mDownAudioParam)
                : that.mDownAudioParam != null)
        {
            return false;
        }
        return mDownVideoParam != null ? mDownVideoParam.equals(that.mDownVideoParam)
                : that.mDownVideoParam == null;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields that equals compares, so equal sessions get equal hashes; the int
        // products wrap silently on overflow.
        int result = mCallId;
        result = 31 * result + mState;
        result = 31 * result + mCallType;
        result = 31 * result + mCallMode;
        result = 31 * result + (mDefaultGroupId != null ? mDefaultGroupId.hashCode() : 0);
        result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
        result = 31 * result + (mGroupId2 != null ? mGroupId2.hashCode() : 0);
        result = 31 * result + (mGroupOwner != null ? mGroupOwner.hashCode() : 0);
        result = 31 * result + mPriority;
        result = 31 * result + (mEncryptKey != null ? mEncryptKey.hashCode() : 0);
        result = 31 * result + (mVoiceFloorCtl != null ? mVoiceFloorCtl.hashCode() : 0);
        result = 31 * result + (mVideoFloorCtl != null ? mVideoFloorCtl.hashCode() : 0);
        result = 31 * result + (mVideoSourceInfo != null ? mVideoSourceInfo.hashCode() : 0);
        result = 31 * result + (mAttribute != null ? mAttribute.hashCode() : 0);
        result = 31 * result + (mPrivateAttribute != null ? mPrivateAttribute.hashCode() : 0);
        result = 31 * result + (mAudioParam != null ? mAudioParam.hashCode() : 0);
        result = 31 * result + (mVideoParam != null ? mVideoParam.hashCode() : 0);
        result = 31 * result + (mDownAudioParam != null ? mDownAudioParam.hashCode() : 0);
        result = 31 * result + (mDownVideoParam != null ? mDownVideoParam.hashCode() : 0);
        return result;
    }

    /**
     * Unlike equals, this includes mContainer; call id, group ids, owner and key go through
     * SecurityUtils.toSafeText, while nested objects use their own toString.
     */
    @Override
    public String toString()
    {
        return "GroupCallSession{"
            + "mCallId="
            + SecurityUtils.toSafeText("" + mCallId)
            + ", mState="
            + mState
            + ", mCallType="
            + mCallType
            + ", mCallMode="
            + mCallMode
            + ", mDefaultGroupId='"
            + SecurityUtils.toSafeText(mDefaultGroupId)
            + '\''
            + ", mGroupId='"
            + SecurityUtils.toSafeText(mGroupId)
            + '\''
            + ", mGroupId2='"
            + SecurityUtils.toSafeText(mGroupId2)
            + '\''
            + ", mGroupOwner='"
            + SecurityUtils.toSafeText(mGroupOwner)
            + '\''
            + ", mPriority="
            + mPriority
            + ", mEncryptKey='"
            + SecurityUtils.toSafeText(mEncryptKey)
            + '\''
            + ", mVoiceFloorCtl="
            + mVoiceFloorCtl
            + ", mVideoFloorCtl="
            + mVideoFloorCtl
            + ", mVideoSourceInfo="
            + mVideoSourceInfo
            + ", mAttribute="
            + mAttribute
            + ", mPrivateAttribute="
            + mPrivateAttribute
            + ", mAudioParam="
            + mAudioParam
            + ", mVideoParam="
            + mVideoParam
            + ", mDownAudioParam="
            + mDownAudioParam
            + ", mDownVideoParam="
            + mDownVideoParam
            + ", mContainer="
            + mContainer
            + '}';
    }

    @Override
    public GroupCallSession clone() throws CloneNotSupportedException
    {
        // super.clone copies the primitives and all references, so strings and the container stay
        // shared; the lines below replace each mutable nested object with its own clone so that
        // later changes do not leak between copies.
        GroupCallSession tmp = (GroupCallSession) super.clone();
        // Each nested clone() is called without a null check, so any field set to null through a
        // setter makes clone throw NullPointerException.
        tmp.mVoiceFloorCtl = mVoiceFloorCtl.clone();
        tmp.mVideoFloorCtl = mVideoFloorCtl.clone();
        tmp.mVideoSourceInfo = mVideoSourceInfo.clone();

        tmp.mAudioParam = mAudioParam.clone();
        tmp.mVideoParam = mVideoParam.clone();

        tmp.mDownAudioParam = mDownAudioParam.clone();
        tmp.mDownVideoParam = mDownVideoParam.clone();

        tmp.mAttribute = mAttribute.clone();
        tmp.mPrivateAttribute = mPrivateAttribute.clone();

        return tmp;
    }

}
