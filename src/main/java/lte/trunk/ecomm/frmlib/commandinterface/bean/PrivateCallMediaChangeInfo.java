/*
 * Records a media change on a call: id, new audio and video descriptions, a message type and a
 * cause.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateCallMediaChangeInfo {

    private int callId = 0;

    /**
     * AudioDescription
     */
    private AudioDescription audioDescription = new AudioDescription();

    /**
     * VideoDescription
     */
    private VideoDescription videoDescription = new VideoDescription();

    /**
     * msgType and cause hold -1 until the five-argument constructor supplies them; the no-argument
     * constructor keeps -1 for both.
     */
    private int msgType = -1;

    private int cause = -1;

    public PrivateCallMediaChangeInfo() {}

    /**
     * Keeps the passed media objects as they are, replacing the fresh defaults, so passing null
     * stores null and later changes by the caller are seen here.
     */
    public PrivateCallMediaChangeInfo(int callId, AudioDescription audioDescription, VideoDescription videoDescription,int msgType, int cause) {
        this.callId = callId;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.msgType = msgType;
        this.cause = cause;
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

}
