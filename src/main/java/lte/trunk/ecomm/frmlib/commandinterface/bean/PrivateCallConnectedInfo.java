/*
 * Describes a connected call: its id, audio and video descriptions, a Container message and an
 * optional call attribute. The no-argument constructor gives fresh non-null media and Container
 * objects. The other constructors and the setters store whatever references they receive, so the
 * object shares them with the caller and a null argument is kept as null.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class PrivateCallConnectedInfo {

    private int callId = 0;

    /**
     * AudioDescription
     */
    private AudioDescription audioDescription = new AudioDescription();

    /**
     * VideoDescription
     */
    private VideoDescription videoDescription = new VideoDescription();

    private Container transMsg = new Container();


    /**
     * 呼叫属性信息
     */
    private CallAttribute callAttribute = null;

    public PrivateCallConnectedInfo() {}

    /**
     * Same as the five-argument form except that callAttribute is left null.
     */
    public PrivateCallConnectedInfo(int callId, AudioDescription audioDescription, VideoDescription videoDescription, Container transMsg) {
        this.callId = callId;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.transMsg = transMsg;
    }

    public PrivateCallConnectedInfo(int callId, AudioDescription audioDescription, VideoDescription videoDescription, Container transMsg, CallAttribute callAttribute) {
        this.callId = callId;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.transMsg = transMsg;
        this.callAttribute = callAttribute;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this object.
     */
    public Container getTransMsg() {
        return transMsg;
    }

    public void setTransMsg(Container transMsg) {
        this.transMsg = transMsg;
    }

    public int getCallId(){
        return this.callId;
    }

    public void setCallId(int callId){
        this.callId = callId;
    }

    public AudioDescription getAudioDescription(){
        return this.audioDescription;
    }

    public void setAudioDescription(AudioDescription audioDescription){
        this.audioDescription = audioDescription;
    }

    public VideoDescription getVideoDescription(){
        return this.videoDescription;
    }

    public void setVideoDescription(VideoDescription videoDescription){
        this.videoDescription = videoDescription;
    }


    public CallAttribute getCallAttribute() {
        return callAttribute;
    }

    public void setCallAttribute(CallAttribute callAttribute) {
        this.callAttribute = callAttribute;
    }
}
