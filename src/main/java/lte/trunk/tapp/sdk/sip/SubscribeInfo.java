/*
 * Carries the application-level parts of a subscription across process boundaries as a Parcelable:
 * configuration and group lists, expiry, target URL, an extra Bundle, refresh flag, call id,
 * result, element index and the diff_processing string. writeToParcel and the Parcel constructor
 * read and write the same ten fields in the same order, and CREATOR depends on that match to
 * rebuild instances. The setters store the caller's references and the getters return them, so
 * lists and the Bundle are shared with callers, not copied. toString builds a log line in which
 * the lists, URL and call id pass through LogUtils.toSafeText.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lte.trunk.tapp.platform.LogUtils;

/**
 * 存储订阅信息中与业务应用相关的信息
 */
public class SubscribeInfo implements Parcelable{

    private List<String> configInfo = null;//会议全局配置

    private List<String> groupFileInfo = null; //组操作

    /**
     * Stays -1 until setExpires or unparceling assigns a value.
     */
    private int expires = -1; //订阅时长

    private String urlTarget = null; // 目标URL

    private Bundle bundle = null; // 存储其它信息

    private boolean isRefresh = false; //标识是否为主动刷新订阅

    private String callId = null;  //会话ID

    /**
     * Stays -1 until setResult or unparceling assigns a value; no meaning for any result value is
     * defined in this class.
     */
    private int result = -1; //订阅结果

    /**
     * Unlike the other int fields, this starts at 1, not -1, so a fresh instance already points at
     * the first element.
     */
    private int subscribeIndex = 1; //订阅的element编号索引,默认从1开始

    private String diff_processing = ""; //备份数据是返回客户端还是直接处理

    /**
     * 构造器
     */
    public SubscribeInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read onto the wrong bytes.
     * isRefresh comes back from a single byte, where any non-zero value means true. A null list or
     * string written by writeToParcel comes back as null, not as the field default, so
     * diff_processing can be null after a round trip.
     */
    protected SubscribeInfo(Parcel in) {
    	configInfo = in.createStringArrayList();
    	groupFileInfo = in.createStringArrayList();
    	expires = in.readInt();
    	urlTarget = in.readString();
    	bundle = in.readBundle();
    	isRefresh = in.readByte() != 0;
    	callId = in.readString();
    	result = in.readInt();
    	subscribeIndex = in.readInt();
    	diff_processing = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild SubscribeInfo objects from a Parcel;
     * createFromParcel hands the parcel straight to the protected constructor.
     */
    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel in) {
            return new SubscribeInfo(in);
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new SubscribeInfo[size];
        }
    };

    /**
     * The boolean is written as one byte, 1 for true and 0 for false, because that is what the
     * constructor decodes. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeStringList(configInfo);
    	dest.writeStringList(groupFileInfo);
    	dest.writeInt(expires);
    	dest.writeString(urlTarget);
    	dest.writeBundle(bundle);
    	dest.writeByte((byte) (isRefresh ? 1 : 0));
    	dest.writeString(callId);
    	dest.writeInt(result);
    	dest.writeInt(subscribeIndex);
    	dest.writeString(diff_processing);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * 获取会议全局配置信息
     * @return
     */
    public List<String> getConfigInfo() {
        return configInfo;
    }

    /**
     * 设置获取会议全局配置信息
     * @param configInfo
     */
    public void setConfigInfo(List<String> configInfo) {
        this.configInfo = configInfo;
    }

    /**
     * 获取组操作
     * @return
     */
    public List<String> getGroupFileInfo() {
        return groupFileInfo;
    }

    /**
     * 设置组操作
     * @param groupInfo
     */
    public void setGroupFileInfo(List<String> groupInfo) {
        this.groupFileInfo = groupInfo;
    }

    /**
     * 获取订阅时长
     * @return
     */
    public int getExpires() {
        return this.expires;
    }

    /**
     * 设置订阅时长
     * @param expires
     */
    public void setExpires(int expires) {
        this.expires = expires;
    }

    /**
     * 获取url
     * @return
     */
    public String getUrlTarget(){
        return this.urlTarget;
    }

    /**
     * 设置url
     * @param uri
     */
    public void setUrlTarget(String uri) {
        this.urlTarget = uri;
    }

    /**
     * 获取其它参数
     * @return
     */
    public Bundle getBundle(){
        return bundle;
    }

    /**
     * 设置其它参数
     * @param bundle
     */
    public void setBundle(Bundle bundle){
        this.bundle = bundle;
    }

    /**
     * 是否为刷新订阅
     * @return
     */
    public boolean isRefresh(){
        return isRefresh;
    }

    /**
     * 设置是否为刷新订阅
     * @param isRefresh
     */
    public void setRefresh(boolean isRefresh){
        this.isRefresh = isRefresh;
    }

    /**
     * 获取订阅callid
     * @return
     */
    public String getCallId(){
        return callId;
    }

    /**
     * 设置callid
     * @param callid
     */
    public void setCallId(String callid){
        this.callId = callid;
    }
    
    /**
     * Plain accessor; the int is passed through unchanged in both directions.
     */
    public int getResult(){
        return result;
    }
    
    public void setResult(int result){
        this.result = result;
    }

    public int getSubscribeIndex() {
    	return subscribeIndex;
	}

    public void setSubscribeIndex(int subscribeIndex) {
    	this.subscribeIndex = subscribeIndex;
	}

    public String getDiffProcessing() {
    	return diff_processing;
	}

    /**
     * Keeps the caller's value as given, including null, which overrides the default.
     */
    public void setDiffProcessing(String diffProcessing) {
    	this.diff_processing = diffProcessing;
	}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // String.valueOf turns a null list into the text "null" before it reaches toSafeText. The
        // Bundle, the numbers, the refresh flag and diff_processing are appended as they are.
        builder.append("SubscribeInfo: configInfo = ").append(LogUtils.toSafeText(String.valueOf(configInfo)))
        .append("; groupFileInfo = ").append(LogUtils.toSafeText(String.valueOf(groupFileInfo)))
        .append("; expires = ").append(expires)
        .append("; urlTarget = ").append(LogUtils.toSafeText(urlTarget))
        .append("; bundle = ").append(bundle)
        .append("; isRefresh= ").append(isRefresh)
        .append("; callId = ").append(LogUtils.toSafeText(callId))
        .append("; result = ").append(result)
        .append("; subscribeIndex = ").append(subscribeIndex)
        .append("; diff_processing = ").append(diff_processing);
        return builder.toString();
    }

}
