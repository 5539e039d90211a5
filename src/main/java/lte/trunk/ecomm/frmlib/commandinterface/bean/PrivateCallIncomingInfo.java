/*
 * Describes an incoming call: id, called number, type, attribute, priority, audio and video
 * descriptions, an e2eKey string and a Container message. It is built either empty, with a fresh
 * object or empty string for every reference field and 0 for the ints, or in one go by the
 * nine-argument constructor. Each field then has a plain getter and setter.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class PrivateCallIncomingInfo {
    private int callId = 0;
    private String calledNum = "";
    private int callType = 0;
    /**
     * These defaults are fresh objects, so a default-constructed instance can be read without null
     * checks; the nine-argument constructor and the setters overwrite them with the caller's
     * references, nulls included.
     */
    private CallAttribute callAttribute = new CallAttribute();
    /**
     * Priority defaults to 0 here, whereas the call-progress base record defaults it to -1, so the
     * two records differ when no priority is supplied.
     */
    private int callPriority = 0;
    private AudioDescription audioDescription = new AudioDescription();
    private VideoDescription videoDescription = new VideoDescription();
    private String e2eKey = "";
    private Container transMsg = new Container();

    public PrivateCallIncomingInfo(){

    }

    /**
     * Stores every argument by reference without copying or checking, so a caller that later
     * mutates, say, its Container changes this record too.
     */
    public PrivateCallIncomingInfo(int callId, String calledNum, int callType, CallAttribute callAttribute,
                                   int callPriority, AudioDescription audioDescription, VideoDescription videoDescription,
                                   String e2eKey, Container transMsg) {
        this.callId = callId;
        this.calledNum = calledNum;
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.callPriority = callPriority;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
        this.transMsg = transMsg;
    }

    public Container getTransMsg() {
        return transMsg;
    }

    public void setTransMsg(Container transMsg) {
        this.transMsg = transMsg;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }
    public String getCalledNum() {
        return calledNum;
    }

    public void setCalledNum(String calledNum) {
        this.calledNum = calledNum;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public CallAttribute getCallAttribute() {
        return this.callAttribute;
    }

    public void setCallAttribute(CallAttribute callAttribute) {
        this.callAttribute = callAttribute;
    }

    public int getCallPriority() {
        return this.callPriority;
    }

    public void setCallPriority(int callPriority) {
        this.callPriority = callPriority;
    }

    public AudioDescription getAudioDescription() {
        return this.audioDescription;
    }

    public void setAudioDescription(AudioDescription audioDescription) {
        this.audioDescription = audioDescription;
    }

    public VideoDescription getVideoDescription() {
        return this.videoDescription;
    }

    public void setVideoDescription(VideoDescription videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getE2eKey() {
        return this.e2eKey;
    }

    public void setE2eKey(String e2eKey) {
        this.e2eKey = e2eKey;
    }
}
