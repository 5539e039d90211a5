package lte.trunk.ecomm.frmlib.commandinterface.bean;

import android.os.Message;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

/**
 *  btrunc话权请求消息实体
 *
 */
public class BtruncFloorRequestInfo {
    /**
     * This bundles the arguments of the eight-argument floorRequest, plus a Container, for
     * floorRequest(BtruncFloorRequestInfo). The int fields default to -1 and the object fields to
     * null. The setters check nothing, so any code that reads the fields must handle each one that
     * was left unset.
     */
    private int mCallType = -1; //呼叫类型
    private CallAttribute mAttr = null; //呼叫属性
    /**
     * The group number and key default to "" rather than null, unlike the other object fields.
     */
    private String mGrpNum = ""; //组号码
    private AudioDescription mAudioDescription = null; //音频描述信息
    private VideoDescription mVideoDescription = null; //视频描述信息
    private String mE2eKey = ""; //端到端安全参数
    private Container mContainer = null; //地图属性
    private int mCallId = -1; //呼叫ID
    /**
     * The reply Message is stored as given, like every other field. It is null until setMsg is
     * called.
     */
    private Message mMsg = null; //发消息到接收端

    /**
     * 获取呼叫类型
     *
     * @return 呼叫类型
     */
    public int getCallType() {
        return mCallType;
    }

    /**
     * 设置呼叫类型
     *
     * @param mCallType 呼叫类型
     */
    public void setCallType(int mCallType) {
        this.mCallType = mCallType;
    }

    /**
     * 获取呼叫属性
     *
     * @return 呼叫属性
     */
    public CallAttribute getAttr() {
        return mAttr;
    }

    /**
     * 设置呼叫属性
     *
     * @param mAttr 呼叫属性
     */
    public void setAttr(CallAttribute mAttr) {
        this.mAttr = mAttr;
    }

    /**
     * 获取组号码
     *
     * @return 组号码
     */
    public String getGrpNum() {
        return mGrpNum;
    }

    /**
     * 设置组号码
     *
     * @param mGrpNum 组号码
     */
    public void setGrpNum(String mGrpNum) {
        this.mGrpNum = mGrpNum;
    }

    /**
     * 获取音频描述信息
     *
     * @return 音频描述信息
     */
    public AudioDescription getAudioDescription() {
        return mAudioDescription;
    }

    /**
     * 设置音频描述信息
     *
     * @param mAudioDescription 音频描述信息
     */
    public void setAudioDescription(AudioDescription mAudioDescription) {
        this.mAudioDescription = mAudioDescription;
    }

    /**
     * 获取视频描述信息
     *
     * @return 视频描述信息
     */
    public VideoDescription getVideoDescription() {
        return mVideoDescription;
    }

    /**
     * 设置视频描述信息
     *
     * @param mVideoDescription 视频描述信息
     */
    public void setVideoDescription(VideoDescription mVideoDescription) {
        this.mVideoDescription = mVideoDescription;
    }

    /**
     * 获取端到端安全参数
     *
     * @return 端到端安全参数
     */
    public String getE2eKey() {
        return mE2eKey;
    }

    /**
     * 设置端到端安全参数
     *
     * @param mE2eKey 端到端安全参数
     */
    public void setE2eKey(String mE2eKey) {
        this.mE2eKey = mE2eKey;
    }

    /**
     * 获取地图属性
     *
     * @return 地图属性
     */
    public Container getContainer() {
        return mContainer;
    }

    /**
     * 设置地图属性
     *
     * @param mContainer 地图属性
     */
    public void setContainer(Container mContainer) {
        this.mContainer = mContainer;
    }

    /**
     * 获取呼叫ID
     *
     * @return 呼叫ID
     */
    public int getCallId() {
        return mCallId;
    }

    /**
     * 设置呼叫ID
     *
     * @param mCallId 呼叫ID
     */
    public void setCallId(int mCallId) {
        this.mCallId = mCallId;
    }

    /**
     * 获取发消息到接收端
     *
     * @return 发消息到接收端
     */
    public Message getMsg() {
        return mMsg;
    }

    /**
     * 设置发消息到接收端
     *
     * @param mMsg 发消息到接收端
     */
    public void setMsg(Message mMsg) {
        this.mMsg = mMsg;
    }
}
