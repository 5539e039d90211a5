/*
 * Holds the per-video-type settings for an ongoing-call notification: an icon, four status texts
 * chosen by call direction and state, a target activity class name, and the pending intents
 * launched on tap. VideoNotifyProcess stores one instance per videoType and reads it through these
 * getters each time it builds a notification broadcast.
 */
package lte.trunk.tapp.video.service;

import android.app.PendingIntent;

public class VideoNotifyData {
    //视频通话发送状态栏通知类型
    int videoType;
    //图标ID
    int iconid;
    //展示文字:呼入
    String callinfoIncoming;
    //展示文字:呼出
    String callinfoOutgoing;
    //展示文字:通话中
    String callinfoOngoingIn;
    //展示文字:通话中
    String callinfoOngoingOut;
    //Activity名
    String className;
    //通话中点击通知，跳转intent
    PendingIntent ongoingPIntent;
    //呼叫中点击通知，跳转intent
    PendingIntent outgoingPIntent;
    
    /**
     * Fields stay 0 or null until the setters fill them. The notification code reads the texts and
     * intents directly, so anything left unset goes out as null.
     */
    public VideoNotifyData(){};
    
    /**
     * Argument order differs from field order. The outgoing text comes before the incoming one,
     * and ongoing-out comes before ongoing-in, so callers must pass them exactly in this order.
     */
    public VideoNotifyData(int videoType, int iconid, String callinfo_outgoing,String callinfo_incoming, String callinfo_ongoing_out,
            String callinfo_ongoing_in, String className, PendingIntent ongoing_PendingIntent, PendingIntent outgoing_PendingIntent){
        this.videoType = videoType;
        this.iconid = iconid;
        this.callinfoOutgoing = callinfo_outgoing;
        this.callinfoIncoming= callinfo_incoming;
        this.callinfoOngoingOut = callinfo_ongoing_out;
        this.callinfoOngoingIn = callinfo_ongoing_in;
        this.className = className;
        this.ongoingPIntent = ongoing_PendingIntent;
        this.outgoingPIntent = outgoing_PendingIntent;
    }
    
    public String getCallinfo_outgoing() {
        return callinfoOutgoing;
    }
    public void setCallinfo_outgoing(String callinfo_outgoing) {
        this.callinfoOutgoing = callinfo_outgoing;
    }
    public String getCallinfo_incoming() {
        return callinfoIncoming;
    }
    public void setCallinfo_incoming(String callinfo_incoming) {
        this.callinfoIncoming = callinfo_incoming;
    }
    public int getVideoType() {
        return videoType;
    }
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
    public int getIconid() {
        return iconid;
    }
    public void setIconid(int iconid) {
        this.iconid = iconid;
    }
    public String getClassName() {
        return className;
    }
    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * Joins the fields that feed a notification into a multi-line string for logging.
     */
    @Override
    public String toString(){
        String str1 = "videoType : "+this.videoType;
        String str2 = "iconid : "+this.iconid;
        String str3 = "className : "+this.className; 
        String str4 = "callinfo_incoming : "+this.callinfoIncoming; 
        String str5 = "callinfo_outgoing : "+this.callinfoOutgoing; 
        String str6 = "ongoing_PendingIntent : " + this.ongoingPIntent; 
        String str7 = "outgoing_PendingIntent : " + this.outgoingPIntent;
        return str1+"\n"+str2+"\n"+str3+"\n"+str4+"\n"+str5+"\n"+str6+str7;
    }
    /**
     * Attached as the notification's pendingIntent only when the call state is ongoing (2).
     */
    public PendingIntent getOngoing_pIntent() {
        return ongoingPIntent;
    }
    public void setOngoing_pIntent(PendingIntent ongoing_pIntent) {
        this.ongoingPIntent = ongoing_pIntent;
    }
    /**
     * Attached only when the call state is outgoing (1). For hangup (3), neither intent is
     * attached.
     */
    public PendingIntent getOutgoing_pIntent() {
        return outgoingPIntent;
    }
    public void setOutgoing_pIntent(PendingIntent outgoing_pIntent) {
        this.outgoingPIntent = outgoing_pIntent;
    }

    /**
     * Shown for a call whose direction is not 0 while its state is ongoing. In every other state
     * such a call shows the outgoing text instead.
     */
    public String getCallinfo_ongoing_out() {
        return callinfoOngoingOut;
    }

    public void setCallinfo_ongoing_out(String callinfo_ongoing_out) {
        this.callinfoOngoingOut = callinfo_ongoing_out;
    }

    /**
     * Shown for a direction-0 call while its state is ongoing. In other states the incoming text
     * is used.
     */
    public String getCallinfo_ongoing_in() {
        return callinfoOngoingIn;
    }

    public void setCallinfo_ongoing_in(String callinfo_ongoing_in) {
        this.callinfoOngoingIn = callinfo_ongoing_in;
    }
    
    
}
