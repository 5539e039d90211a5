package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * 话权状态
 *
 */
public class PcFloorGrantInfo {

    /**
     * Same numbers as the GrpFloorGrantInfo constants but declared separately. floorState values
     * are not range-checked anywhere in this class.
     */
    public static final int FLOOR_STATE_GRANTED = 0;
    public static final int FLOOR_STATE_WAITING = 1;
    public static final int FLOOR_STATE_REJECTED = 2;

    /**
     * 业务场景id
     * 默认值是-1
     */
    private int callId;

    /**
     * 呼叫类型
     * 默认值是0
     */
    private int callType ;

    /**
     * 话权状态 0已授权 1申请中 2已拒绝 默认值 0
     *
     */
    private int floorState;

    /**
     * 音频描述
     * 默认值是空对象
     */
    private AudioDescription audioDescription;

    /**
     * 视频描述
     * 默认值是空对象
     */
    private VideoDescription videoDescription;

    /**
     * 1 tsm cause
     * 默认值是-1
     */
    private int tsmCause;

    /**
     * Only floorState comes from the caller, unchecked. The rest get the no-argument defaults:
     * callId -1, callType 0, tsmCause -1 and new empty audio and video descriptions.
     */
    public PcFloorGrantInfo(int floorState) {
        callId = -1;
        callType = 0;
        this.floorState = floorState;
        audioDescription = new AudioDescription();
        videoDescription = new VideoDescription();
        tsmCause = -1;
    }

    public PcFloorGrantInfo() {
        callId = -1;
        callType = 0;
        floorState = FLOOR_STATE_GRANTED;
        audioDescription = new AudioDescription();
        videoDescription = new VideoDescription();
        tsmCause = -1;
    }

    /**
     * get tsm cause
     *
     * @return tsm cause
     */
    public int getTsmCause() {
        return tsmCause;
    }

    /**
     * set tsm cause
     *
     * @param tsmCause 原因
     */
    public void setTsmCause(int tsmCause) {
        this.tsmCause = tsmCause;
    }

    /**
     * get call id
     *
     * @return callID
     */

    public int getCallId() {
        return callId;
    }

    /**
     * 设置业务id
     *
     * @param callId 业务id
     */
    public void setCallId(int callId) {
        this.callId = callId;
    }

    /**
     * Stores every argument as given. Unlike the other two constructors, it does not create
     * description objects, so null arguments make the getters return null.
     */
    public PcFloorGrantInfo(int callId, int callType, int floorState, AudioDescription audioDescription,
                            VideoDescription videoDescription, int tsmCause) {
        this.callId = callId;
        this.callType = callType;
        this.floorState = floorState;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.tsmCause = tsmCause;
    }

    /**
     * get call type
     *
     * @return 呼叫类型
     */
    public int getCallType() {
        return callType;
    }

    /**
     * set call type
     *
     * @param callType 呼叫类型
     */
    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * get floor state
     * see {@link #FLOOR_STATE_GRANTED} ,{@link #FLOOR_STATE_REJECTED}
     * {@link #FLOOR_STATE_WAITING}
     *
     * @return 话权状态
     */
    public int getFloorState() {
        return floorState;
    }

    /**
     * set floor state
     * see {@link #FLOOR_STATE_GRANTED} ,{@link #FLOOR_STATE_REJECTED}
     * {@link #FLOOR_STATE_WAITING}
     *
     * @param floorState 话权状态
     */
    public void setFloorState(int floorState) {
        // Any int is stored, and this class has no mapping from the value to a name.
        this.floorState = floorState;
    }

    /**
     * get audio description
     *
     * @return 音频描述
     */
    public AudioDescription getAudioDescription() {
        return audioDescription;
    }

    /**
     * set audio description
     *
     * @param audioDescription 音频描述
     */
    public void setAudioDescription(AudioDescription audioDescription) {
        this.audioDescription = audioDescription;
    }

    /**
     * get video description
     *
     * @return 视频描述
     */
    public VideoDescription getVideoDescription() {
        return videoDescription;
    }

    /**
     * set video description
     *
     * @param videoDescription 视频描述
     */
    public void setVideoDescription(VideoDescription videoDescription) {
        this.videoDescription = videoDescription;
    }
}
