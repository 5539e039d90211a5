/*
 * Carries the result of a group floor (talk-right) request: the floor state, call type and id,
 * group number, priority, audio and video descriptions, an end-to-end key, a tsm cause and an
 * optional Container. Every field has a declared default, so each constructor overwrites only the
 * values it takes and the rest keep 0, -1, "" or new empty objects. getFloorStateName is static
 * and turns a floorState value into a short label without needing an instance.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class GrpFloorGrantInfo {

    /**
     *     呼叫类型
     *     默认值是 0
     */
    private int callType = 0;

    /**
     * 呼叫属性
     * 默认值是空对象
     */
    private CallAttribute callAttribute = new CallAttribute();

    /**
     *         1 呼叫优先级
     *         默认值是0
     *
     */
    private int priority = 0;

    /**
     * 0 话权状态  0已授权 1申请中 2已拒绝 默认值 0
     * 0 已授权
     * 1 申请中
     * 2 已拒绝
     */
    private int floorState = 0;

    /**
     * 音频描述
     * 默认值是空对象
     */
    private AudioDescription audioDescription = new AudioDescription();

    /**
     * 字符串 群号码
     * 默认值是""
     */
    private String grpNum = "";

    /**
     * 视频描述
     * 默认值是空对象
     */
    private VideoDescription videoDescription = new VideoDescription();

    /**
     * 字符串 端到端加密号码
     * 默认值 ""
     */
    private String e2eKey = "";

    /**
     * 话权状态 0 已授权 1申请中 2已拒绝
     * 默认值是 0
     */
    public static final int FLOOR_STATE_GRANTED = 0;
    /**
     * floorState is a plain int, and these constants are its only named values. setFloorState
     * accepts values outside 0 to 2, and getFloorStateName reports them as "unknown".
     */
    public static final int FLOOR_STATE_WAITING = 1;
    public static final int FLOOR_STATE_REJECTED = 2;

    /**
     * 1 tsm cause
     * 默认值是 -1
     */
    private int tsmCause = -1;

    /**
     * 1 呼叫id
     * 默认值是-1
     */
    private int callId = -1;

    /**
     * 主叫私有属性
     */
    private Container mContainer = null;

    /**
     * All fields keep their declared defaults, including a null Container. No constructor sets the
     * Container; only setContainer gives it a value.
     */
    public GrpFloorGrantInfo() {
    }

    /**
     * Sets priority but not grpNum or tsmCause, so an object built here has grpNum "" and tsmCause
     * -1.
     */
    public GrpFloorGrantInfo(int callType, CallAttribute callAttribute,
                             int priority, int floorState,
                             AudioDescription audioDescription,
                             VideoDescription videoDescription,
                             String e2eKey, int callId) {
        this.callType = callType;
        // Call attribute and description objects are stored by reference; a null here replaces the
        // default empty object, and the getters then return null.
        this.callAttribute = callAttribute;
        this.priority = priority;
        this.floorState = floorState;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
        this.callId = callId;
    }

    /**
     * Sets grpNum and tsmCause but not priority, so priority stays at its default of 0 unless
     * setPriority is called afterwards.
     */
    public GrpFloorGrantInfo(int callType,
                             CallAttribute callAttribute,
                             String grpNum,
                             int floorState,
                             AudioDescription audioDescription,
                             VideoDescription videoDescription,
                             String e2eKey,
                             int callId, int tsmCause) {
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.grpNum = grpNum;
        this.floorState = floorState;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
        this.callId = callId;
        this.tsmCause = tsmCause;
    }

    public int getTsmCause() {
        return tsmCause;
    }

    public void setTsmCause(int tsmCause) {
        this.tsmCause = tsmCause;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    /**
     *     呼叫类型
     *     默认值是 0
     */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * 呼叫属性
     * 默认值是空对象
     */
    public CallAttribute getCallAttribute() {
        return callAttribute;
    }

    public void setCallAttribute(CallAttribute callAttribute) {
        this.callAttribute = callAttribute;
    }

    /**
     * 1 呼叫优先级
     * 默认值是0
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 0 话权状态  0已授权 1申请中 2已拒绝 默认值 0
     */
    public int getFloorState() {
        return floorState;
    }

    public void setFloorState(int floorState) {
        this.floorState = floorState;
    }

    /**
     * 音频描述
     * 默认值是空对象
     */
    public AudioDescription getAudioDescription() {
        return audioDescription;
    }

    public void setAudioDescription(AudioDescription audioDescription) {
        this.audioDescription = audioDescription;
    }

    /**
     * 字符串 群号码
     * 默认值是""
     */
    public String getGrpNum() {
        return grpNum;
    }

    public void setGrpNum(String grpNum) {
        this.grpNum = grpNum;
    }

    /**
     * 视频描述
     * 默认值是空对象
     */
    public VideoDescription getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(VideoDescription videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * 字符串 端到端加密号码
     * 默认值 ""
     */
    public String getE2eKey() {
        return e2eKey;
    }

    public void setE2eKey(String e2eKey) {
        this.e2eKey = e2eKey;
    }

    /**
     * 主叫私有属性
     *
     * @return 主叫私有属性
     * {@link Container}
     */
    public Container getContainer() {
        // Returns null when setContainer has not been called, since the field starts as null.
        return mContainer;
    }

    /**
     * 设置主叫私有属性
     *
     * @param container 主叫私有属性
     */
    public void setContainer(Container container) {
        mContainer = container;
    }

    /**
     * 根据话权状态值获取状态名
     *
     * @param floorState 话权状态值
     * @return floorstateName
     */
    public static String getFloorStateName(int floorState) {
        String floorStateName;
        // Maps the three floor constants to labels. For example, 2 yields "rejected", while -1 or
        // 3 fall to the default branch and yield "unknown", so the method never returns null.
        switch (floorState) {
            case FLOOR_STATE_GRANTED:
                floorStateName = "granted";
                break;
            case FLOOR_STATE_WAITING:
                floorStateName = "waiting";
                break;
            case FLOOR_STATE_REJECTED:
                floorStateName = "rejected";
                break;
            default:
                floorStateName = "unknown";
        }

        return floorStateName;
    }
}
