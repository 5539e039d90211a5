/*
 * Shared call-progress record that PrivateCallAlertInfo and PrivateCallProcessInfo extend, holding
 * the call id, status, called number, type, attribute, priority, media descriptions, an e2eKey
 * string and a Container. Four constructors cover the combinations of with or without calledNum
 * and with or without container, and every field has a getter and setter. Unlike most neighbouring
 * records, container has no default object and stays null unless a container-taking constructor or
 * setContainer provides one.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

public class PrivateCallProcessBaseInfo {
    /**
     * Named status values; the callStatus default of 0 equals PROCEEDING, so a default-constructed
     * record reads as proceeding.
     */
    public static final int PROCEEDING = 0;
    public static final int ALERTING = 2;
    private int callId = 0;
    private int callStatus = 0;
    private String calledNum = "";
    private int callType = 0;
    private CallAttribute callAttribute = new CallAttribute();
    /**
     * -1 survives only with the no-argument constructor, since every other constructor assigns
     * callPriority.
     */
    private int callPriority = -1;
    private AudioDescription audioDescription = new AudioDescription();
    private VideoDescription videoDescription = new VideoDescription();
    private String e2eKey = "";
    /**
     * No initializer, so this is null after the no-argument constructor and after the two
     * constructors without a Container parameter.
     */
    private Container container;

    public PrivateCallProcessBaseInfo() {

    }

    /**
     * Used by both subclasses; calledNum keeps its empty-string default and container stays null.
     * For example callId 5 with callStatus ALERTING (2) gives getCallStatus() 2, getCalledNum() ""
     * and getContainer() null.
     */
    public PrivateCallProcessBaseInfo(int callId, int callStatus, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey) {
        this.callId = callId;
        this.callStatus = callStatus;
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.callPriority = callPriority;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
    }

    /**
     * Same as the eight-argument form plus the container; PrivateCallProcessInfo's nine-argument
     * constructor routes here, and calledNum still stays empty.
     */
    public PrivateCallProcessBaseInfo(int callId, int callStatus, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, Container container) {
        this.callId = callId;
        this.callStatus = callStatus;
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.callPriority = callPriority;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
        this.container = container;
    }

    /**
     * Sets calledNum but not container, which therefore remains null.
     */
    public PrivateCallProcessBaseInfo(int callId, int callStatus, String calledNum, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey) {
        this.callId = callId;
        this.callStatus = callStatus;
        this.calledNum = calledNum;
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.callPriority = callPriority;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
    }

    /**
     * The only constructor that sets all ten fields at once.
     */
    public PrivateCallProcessBaseInfo(int callId, int callStatus, String calledNum, int callType, CallAttribute callAttribute, int callPriority, AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey, Container container) {
        this.callId = callId;
        this.callStatus = callStatus;
        this.calledNum = calledNum;
        this.callType = callType;
        this.callAttribute = callAttribute;
        this.callPriority = callPriority;
        this.audioDescription = audioDescription;
        this.videoDescription = videoDescription;
        this.e2eKey = e2eKey;
        this.container = container;
    }

    public int getCallId(){
        return this.callId;
    }

    public void setCallId(int callId){
        this.callId = callId;
    }

    public int getCallStatus(){
        return this.callStatus;
    }

    public void setCallStatus(int callStatus){
        this.callStatus = callStatus;
    }

    public String getCalledNum() {
        return this.calledNum;
    }

    public void setCalledNum(String calledNum) {
        this.calledNum = calledNum;
    }

    public int getCallType(){
        return this.callType;
    }

    public void setCallType(int callType){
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

    public VideoDescription getVideoDescription(){
        return this.videoDescription;
    }

    public void setVideoDescription(VideoDescription videoDescription){
        this.videoDescription = videoDescription;
    }

    public String getE2eKey(){
        return this.e2eKey;
    }

    public void setE2eKey(String e2eKey){
        this.e2eKey = e2eKey;
    }

    /**
     * May return null; see the container field.
     */
    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }
}
