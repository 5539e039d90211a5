/*
 * Mutable record of one video call session's settings and state, read and written directly through
 * public fields. Every int field starts at -1, and the boolean flags start false.
 */
package lte.trunk.ecomm.video.internal;

public class VideoSessionClass {
	/**
	 * callName and callNumber have no initializer, so they stay null until assigned; the other
	 * strings start as "" or "CIF".
	 */
	public String callName;
	public String callNumber;
	public int callSid = -1; // 呼叫ID
	public int videoCallType = -1; // 视频方式 predefinedVideoCall（1）;
									// 0livevideoCall（0）;
	public int videoCameraType = -1; // 视频类型0：前摄像头；1：后摄像头；2：复合与摄像头3:后置双目
	public String videoFormat = "CIF"; // 视频格式/默认为普通，可选高清
	public int confirmMode = -1; // 是否PTT确认摄像1：需要，0；不需要。
	public int emergency = -1; // 是否加急,1：需要，0；不需要。
	public int autoUpload = -1; // 是否自动上传服务器。
	public int mute = -1;// 是否需要mute。
	public int videoCallStatus = -1; // 视频呼叫的状态。
	public int videoInOrOutStatus = -1; // 是否入会或者出会。
	public boolean isSecCallAccept = false;
	public int notifyId = -1;
	public String audiodirection = "";
	public String videodirection = "";
	public boolean haveBatteryOverheatDialogShow = false;
	public String videoGroupSource = "";
}
