/*
 * ELbsMsg is a Parcelable message bean for the location service. It carries addressing, a string
 * type code with text, radio measurements, an optional GpsInfo, task parameters and raw key or
 * payload bytes between processes. writeToParcel and readFromParcel must handle the fields in
 * exactly the same order, and CREATOR rebuilds an instance through the Parcel constructor. Every
 * path that sets the destination goes through setTo, so LbsStringUtil.crrectAddress is applied to
 * it. Message identity in equals and hashCode rests only on the timestamp, which the field
 * constructors take from the clock at creation.
 */
package lte.trunk.tapp.sdk.lbs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * A low level Data transfer Bean
 */
public class ELbsMsg implements Parcelable {
	private static final String TAG = "ELbsMsg";
	public static final String TO_STATUS_ADDRESS = "statusServer";
	/**
	 * The subscribe codes have two characters and the data codes have four. isLbsMsgType compares
	 * whole strings, so a code must match one of these exactly.
	 */
	public static final String MSG_TYPE_SUBSCRIBE = "07";
	public static final String MSG_TYPE_UNSUBSCRIBE = "08";
	public static final String MSG_TYPE_SUBSCRIBE_ACK = "17";
	public static final String MSG_TYPE_UNSUBSCRIBE_ACK = "18";
	public static final String MSG_TYPE_GIS = "0006";
	public static final String MSG_TYPE_GIS_ENC = "0106";
	public static final String MSG_TYPE_FAIL = "0011";
	public static final String MSG_TYPE_CDS = "0015";
	public static final String MSG_TYPE_BTACH_GIS = "0019";
	
	/**
	 * Direction starts as MSG_DIRECTION_IDLE until a constructor or setDirection supplies receive
	 * or send.
	 */
	public static final int MSG_DIRECTION_IDLE = -1;
	public static final int MSG_DIRECTION_RECIEVE = 0;
	public static final int MSG_DIRECTION_SEND = 1;
	public static final int RETURNCODE_POS = 100;
	public static final int TYPE_NORMAL = 100;
	public static final int TYPE_CHAT = 200;
	public static final int TYPE_GROUP_CHAT = 300;
	public static final int TYPE_ERROR = 400;
	public static final int TYPE_INFO = 500;
	/**
	 * The gisType and autoResub fields start at -1, not at these constants, and -1 travels
	 * unchanged through a parcel.
	 */
	public static final int AUTO_RESUB_DEFAULT = 0x0; 
	public static final int AUTO_RESUB_TRUE = 0x1;  
	public static final int DEFAULT_BATCH_REQUEST_COUNT = 100;
	public static final int DEFAULT_GIS_TYPE = 0x1;     

	/**
	 * A new message is a chat message unless setType or a parcel sets another kind.
	 */
	private int mType = TYPE_CHAT;
	private String mTo = null;			// 发送地址		
	private String mFrom = null;		// 源地址
	private String msgGroup = null;		// 消息组
	private String msgExpiredTime = null;
	private String msgStatus = null;
	private String msgLongitude = null;
	private String msgLatitude = null;
	private String msgRSRP = null;
	private String msgSINR = null;
	private String msgPCI = null;
	private String msgGTCH_BLER = null;
	private String msgDevType = null;
	private String msgNetworkType = null;
	/**
	 * The timestamp is also the message identity: equals and hashCode use only this value, and
	 * toString labels it as the package id.
	 */
	private long mTimestamp = 0;
	private String msgType = null;
	private String msgText = null;
	private int direction = MSG_DIRECTION_IDLE;
	/**
	 * Initialised when the object is created. Both field constructors then overwrite it with
	 * mTimestamp, and the Parcel constructor overwrites it with the value that was read.
	 */
	private long curentTime = System.currentTimeMillis();
	
	/**
	 * sendedCount is public and crosses the parcel. returnCode is not written to the parcel, so a
	 * received copy always has 0.
	 */
	public int sendedCount = 0;
	private int returnCode = 0;

	private String orientation = null;

	private String mbms = null;
	private int rtpRatio = -1;
	/**
	 * Unlike most string fields, sessionId starts as an empty string rather than null.
	 */
	private String  sessionId = "";
	private int unicastMulticastMode = 0x0;
	private int mBatchRequest = -1;
	private byte[] encBytes;
	private String errMsg;
	private String errBody;
	private String condition;
	/**
	 * -1 marks gisType, autoResub and mBatchRequest as unset.
	 */
	private int gisType = -1;
	private int autoResub = -1; 
	private GpsInfo gpsInfo;
	/**
	 * gpsExtendInfo is not parcelled, so a received message has it null.
	 */
	private String gpsExtendInfo; 
	
    private byte[] msgKey;

    private String msgUser = null;
	private String taskId = null;
	private String taskName = null;
	private String taskDiscrption = null;
	private long beginTime = 0L;
	private long endTime = 0L;
	private int distance = 0;
	private int period = 0;
	
	public ELbsMsg(){
		
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Each value written here is read back by position in readFromParcel. A new field must be
	 * appended at the same place on both sides, or every later field is misread.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(getType());
		parcel.writeString(getTo());
		parcel.writeString(getMsgGroup());
		parcel.writeString(getExpiredTime());
		parcel.writeString(getFrom());
		parcel.writeLong(getTimestamp());
		parcel.writeString(msgType);
		parcel.writeString(msgText);
		parcel.writeString(orientation);
		parcel.writeInt(direction);
		parcel.writeInt(sendedCount);
		parcel.writeString(msgStatus);
		parcel.writeString(msgLongitude);
		parcel.writeString(msgLatitude);
		parcel.writeString(msgRSRP);
		parcel.writeString(msgSINR);
		parcel.writeString(msgDevType);
		parcel.writeString(msgNetworkType);

		parcel.writeString(mbms);
		parcel.writeInt(rtpRatio);

		parcel.writeString(sessionId);
		parcel.writeInt(unicastMulticastMode);
		parcel.writeString(errMsg);
		parcel.writeString(errBody);
		
		parcel.writeString(condition);
		// When gpsInfo is null, writeParcelable writes a null marker and readParcelable then
		// returns null.
		parcel.writeParcelable(gpsInfo, flags);
		
		parcel.writeString(msgUser);
		parcel.writeString(taskId);
		parcel.writeString(taskName);
		parcel.writeString(taskDiscrption);
		parcel.writeLong(beginTime);
		parcel.writeLong(endTime);
		parcel.writeInt(distance);
		parcel.writeInt(period);
		parcel.writeString(getMsgPCI());
		parcel.writeString(getMsgGTCH_BLER());
		parcel.writeLong(getCurentTime());
		// byte arrays travel as strings; null is written as an empty string
		if (encBytes != null) {
			// The String constructor decodes with the platform default charset. readFromParcel
			// turns the string back into bytes with getBytes() in that same charset.
			parcel.writeString(new String(encBytes));
		} else {
			parcel.writeString("");
		}
		if (msgKey != null) {
			parcel.writeString(new String(msgKey));
		} else {
			parcel.writeString("");
		}

		// The three trailing ints default to -1 when unset and are read back in this same order.
		parcel.writeInt(mBatchRequest);  		
		parcel.writeInt(gisType);  
		parcel.writeInt(autoResub); 
	}

	/**
	 * Mirrors writeToParcel one read per written value, with the same types in the same sequence.
	 */
	private final void readFromParcel(Parcel in) {

		setType(in.readInt());
		// setTo runs crrectAddress again on the received address.
		setTo(in.readString());
		setMsgGroup(in.readString());
		setExpiredTime(in.readString());
		setFrom(in.readString());
		setTimestamp(in.readLong());
		msgType = in.readString();
		msgText = in.readString();
		orientation = in.readString();
		direction = in.readInt();
		sendedCount = in.readInt();
		setMsgStatus(in.readString());
		setMsgLongitude(in.readString());
		setMsgLatitude(in.readString());
		setMsgRSRP(in.readString());
		setMsgSINR(in.readString());
		setMsgDevType(in.readString());
		setMsgNetworkType(in.readString());
		setMbms(in.readString());
		setRtpRatio(in.readInt());
		setSessionId(in.readString());
		setUnicastMulticastMode(in.readInt());
		setErrMsg(in.readString());
		setErrBody(in.readString());
		setCondition(in.readString());
		// The GpsInfo class loader is required so the parcel can create that class. A null marker
		// gives null.
		gpsInfo = in.readParcelable(GpsInfo.class.getClassLoader());

		setMsgUser(in.readString());
		
		setTaskId(in.readString());
		setTaskName(in.readString());
		setTaskDiscrption(in.readString());
		setBeginTime(in.readLong());
		setEndTime(in.readLong());
		setDistance(in.readInt());
		setPeriod(in.readInt());
		setMsgPCI(in.readString());
		setMsgGTCH_BLER(in.readString());
		setCurentTime(in.readLong());

		// An absent array arrives as an empty string, so after a round trip encBytes and msgKey
		// are zero-length arrays, never null.
		encBytes = in.readString().getBytes();
		msgKey = in.readString().getBytes();
		setmBatchRequest(in.readInt());
		setGisType(in.readInt()); 
		setAutoResub(in.readInt());
	}

	/**
	 * Android finds this static field by the name CREATOR when it unparcels an ELbsMsg.
	 */
	public static final Parcelable.Creator<ELbsMsg> CREATOR = new Parcelable.Creator<ELbsMsg>() {
		public ELbsMsg createFromParcel(Parcel in) {
			return new ELbsMsg(in);
		}

		public ELbsMsg[] newArray(int size) {
			return new ELbsMsg[size];
		}

	}; // end CREATOR

	/**
	 * Create this message from a parcel
	 */
	public ELbsMsg(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Creates a new outgoing or incoming message and stamps it with the current time. That time
	 * becomes its identity for equals and hashCode.
	 */
	public ELbsMsg(String to, String from, String msgType, String msgText,
			String msgGroup, int direction) {
		super();
		String newTo = LbsStringUtil.crrectAddress(to);
		setTo(newTo);
		setFrom(from);
		setTimestamp(System.currentTimeMillis());
		this.msgType = msgType;
		this.msgText = msgText;
		this.msgGroup = msgGroup;
		this.direction = direction;
		// curentTime is given the same millisecond as the timestamp, so at first both values are
		// equal.
		setCurentTime(getTimestamp());
	}

	public ELbsMsg(String to, String from, String msgType, String msgText,
			String msgGroup, int direction, GpsInfo gpsInfo) {
		super();
		String newTo = LbsStringUtil.crrectAddress(to);
		setTo(newTo);
		setFrom(from);
		setTimestamp(System.currentTimeMillis());
		this.msgType = msgType;
		this.msgText = msgText;
		this.msgGroup = msgGroup;
		this.direction = direction;
		// keep a private copy of the gps info
		if (null != gpsInfo)
		{
    		// If clone throws, gpsInfo stays null and only an info log line records it. The
    		// constructor still completes.
    		try {
                GpsInfo newGpsInfo = (GpsInfo) gpsInfo.clone();
    			setGpsInfo(newGpsInfo);
			} catch (CloneNotSupportedException e) {
				MyLog.i(TAG, "error when clone gps info to send");
			}			
		}

		setCurentTime(getTimestamp());
	}	
	

	/**
	 * Returns true for 07, 08, 0006, 17, 18, 0015 and 0019, and false for null, empty or any other
	 * string. For example, "0106" and "0011" are defined above but give false, as does "6".
	 */
	public static boolean isLbsMsgType(String Msgtype)
	{
	    boolean ret = false;
	    
	    if (TextUtils.isEmpty(Msgtype))
        {
            return ret;
        }
               
        if (MSG_TYPE_SUBSCRIBE.equals(Msgtype))
        {
            ret = true;
        }
        else if (MSG_TYPE_UNSUBSCRIBE.equals(Msgtype))
        {
            ret = true;
        }
        else if (MSG_TYPE_GIS.equals(Msgtype))
        {
            ret = true;
        }
        else if (MSG_TYPE_SUBSCRIBE_ACK.equals(Msgtype))
        {
            ret = true;
        }
        else if (MSG_TYPE_UNSUBSCRIBE_ACK.equals(Msgtype))
        {
            ret = true;
        }
        else if (MSG_TYPE_CDS.equals(Msgtype))
        {
            ret = true;
        }
	    else if (MSG_TYPE_BTACH_GIS.equals(Msgtype))
        {
            ret = true;
            
        }
        
        return ret;
	}

	/**
	 * The address, group, timestamp and text go through Utils.toSafeText. The type, orientation,
	 * direction and curentTime are shown as they are, and the output ends with a period.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("mTo=").append(Utils.toSafeText(getTo())).append(",");
		sb.append("mFrom=").append(Utils.toSafeText(getFrom())).append(",");
		sb.append("msgGroup=").append(Utils.toSafeText(getMsgGroup())).append(
				",");
		sb.append("mTimestamp(packageId)=").append(
				Utils.toSafeText(String.valueOf(getTimestamp()))).append(",");
		sb.append("curentTime=").append(getCurentTime()).append(",");
		sb.append("msgType=").append(msgType).append(",");
		sb.append("msgText=").append(Utils.toSafeText(msgText)).append(",");
		sb.append("orientation=").append(orientation).append(",");
		sb.append("direction=").append(direction).append(".");
		return sb.toString();
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String messageType) {
		this.msgType = messageType;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getTo() {
		return mTo;
	}

	/**
	 * The stored value is the result of crrectAddress, so getTo may return something other than
	 * the argument given here.
	 */
	public void setTo(String to) {
		String newTo = LbsStringUtil.crrectAddress(to);
		this.mTo = newTo;
	}

	public void setFrom(String fromWhere) {
		this.mFrom = fromWhere;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getMsgGroup() {
		return msgGroup;
	}

	public void setExpiredTime(String msgTime) {
		this.msgExpiredTime= msgTime;
	}
	
	public String getExpiredTime() {
		return msgExpiredTime;
	}
	
	public void setMsgGroup(String msggroup) {
		this.msgGroup = msggroup;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus){
		this.msgStatus = msgStatus;
	}
	
	public String getMsgLongitude() {
		return msgLongitude;
	}

	public void setMsgLongitude(String msgLongitude){
		this.msgLongitude = msgLongitude;
	}
	
	public String getMsgLatitude() {
		return msgLatitude;
	}

	public void setMsgLatitude(String msgLatitude){
		this.msgLatitude = msgLatitude;
	}
	
	public String getMsgRSRP() {
		return msgRSRP;
	}

	public void setMsgRSRP(String msgRSRP){
		this.msgRSRP = msgRSRP;
	}
	
	public String getMsgSINR() {
		return msgSINR;
	}

	public void setMsgSINR(String msgSINR){
		this.msgSINR = msgSINR;
	}
	
	public String getMsgPCI() {
		return msgPCI;
	}

	public void setMsgPCI(String msgPCI){
		this.msgPCI = msgPCI;
	}
	
	public String getMsgGTCH_BLER() {
		return msgGTCH_BLER;
	}
	
	public String getMsgDevType(){
		return msgDevType;
	}
	
	public String getMsgNetworkType(){
		return msgNetworkType;
	}
	
	public void setMsgDevType(String MsgDevType){
		this.msgDevType = MsgDevType;
	}
	
	public void setMsgNetworkType(String MsgNetworkType){
		this.msgNetworkType = MsgNetworkType;
	}

	public void setMsgGTCH_BLER(String msgGTCH_BLER){
		this.msgGTCH_BLER = msgGTCH_BLER;
	}
	
	/**
	 * This changes the message identity. If it is called while the message is in a hash-based
	 * collection, the message will be filed under its old hash.
	 */
	public void setTimestamp(long date) {
		this.mTimestamp = date;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public long getCurentTime() {
		return curentTime;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMbms() {
		return mbms;
	}

	public void setMbms(String mbms) {
		this.mbms = mbms;
	}

	public int getRtpRatio() {
		return rtpRatio;
	}
	
	public void setRtpRatio(int rtpRatio) {
		this.rtpRatio = rtpRatio;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public int getUnicastMulticastMode() {
		return unicastMulticastMode;
	}
	
	public void setUnicastMulticastMode(int uniCast) {
		this.unicastMulticastMode = uniCast;
	}

	public int getmBatchRequest() {
		return mBatchRequest;
	}

	public void setmBatchRequest(int mBatchRequest) {
		this.mBatchRequest = mBatchRequest;
	}

	public int getGisType() {
		return gisType;
	}

	public void setGisType(int gisType) {
		this.gisType = gisType;
	}
	
	public int getAutoResub() {
		return autoResub;
	}
	
	/**
	 * The parameter is named gisType, but it sets autoResub.
	 */
	public void setAutoResub(int gisType) {
		this.autoResub = gisType;
	}

	/**
	 * Casting the long to int keeps its low 32 bits. For example, 4294967301L (2^32 + 5) gives 5.
	 * Equal timestamps always give equal hashes, which matches equals.
	 */
	public int hashCode() {
		return ((int) getTimestamp());
	}

	/**
	 * Any ELbsMsg, or any subclass instance, with the same timestamp is equal, whatever its other
	 * fields hold.
	 */
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof ELbsMsg)) {
			ELbsMsg messageObject = (ELbsMsg) o;
			return messageObject.getTimestamp() == this.getTimestamp();
		}
		return false;
	}

	/**
	 * set the message's currentTime
	 * 
	 * @param currentTime
	 */
	public void setCurentTime(long currentTime) {
		// The Parcel constructor calls this from readFromParcel and the field constructors call it
		// with the timestamp. After that, only explicit callers change it.
		this.curentTime = currentTime;
	}

	public String getGpsExtendInfo() {
		return this.gpsExtendInfo;
	}

	public void setGpsExtendInfo(String gpsExtendInfor) {
		this.gpsExtendInfo = gpsExtendInfor;
	}
	public byte[] getEncBytes() {
		return encBytes;
	}
	public void setEncBytes(byte[] encBytes) {
		this.encBytes = encBytes;
	}
	public byte[] getMsgKey() {
		return msgKey;
	}
	public void setMsgKey(byte[] msgKey) {
		this.msgKey = msgKey;
	}
	
	public String getErrBody() {
		return errBody;
	}

	public void setErrBody(String errBody) {
		this.errBody = errBody;
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public GpsInfo getGpsInfo() {
		return gpsInfo;
	}
	public void setGpsInfo(GpsInfo gpsInfo) {
		this.gpsInfo = gpsInfo;
	}

	 /**
	  * Returns the same code as MSG_TYPE_GIS.
	  */
	 public static String getMsgTypeGis()
	{
		 return "0006";
	}

	public String getMsgUser() {
		return msgUser;
	}

	public void setMsgUser(String msgUser) {
		this.msgUser = msgUser;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDiscrption() {
		return taskDiscrption;
	}

	public void setTaskDiscrption(String taskDiscrption) {
		this.taskDiscrption = taskDiscrption;
	}

	/**
	 * beginTime and endTime default to 0 and travel as longs after the task description.
	 */
	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
	
	
	
}
