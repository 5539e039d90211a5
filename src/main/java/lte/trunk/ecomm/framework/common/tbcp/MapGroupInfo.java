/*
 * Holds the data for one group mapping: group ID, call-type flag bits, priority, TMGI list, IP
 * version, address and port strings, status, map type and key-related strings. Each constructor
 * fills its own subset of fields, and the rest keep the defaults set at their declarations.
 * Equality depends on groupID alone. A static helper picks one of two instances, looking at the
 * emergency bit before numeric priority. The session info is created on first read when none was
 * given, and toString also triggers this.
 */
package lte.trunk.ecomm.framework.common.tbcp;

import java.util.ArrayList;
import java.util.List;

public class MapGroupInfo {
    /**
     * The call-type constants are single bits, so one callType value can carry several of them
     * combined with bitwise OR and tested with AND.
     */
    public static final int           CALL_TYPE_DUAL_FLOOR               = 0x0200;
    /** 是否支持排队 */
    public static final int   CALL_TYPE_QUEUEING_SUPPORTED              = 0x0400;
    public static final int   CALL_TYPE_IMMINENT_PERIL                  = 0x0800;
    /** TBCP 组呼Emergency：是 */
    public static final int   CALL_TYPE_EMERGENCY                       = 0x1000;
    /** 系统组 */
    public static final int   CALL_TYPE_SYSTEM                          = 0x2000;
    /** 广播组 */
    public static final int   CALL_TYPE_BROADCAST_GROUP                 = 0x4000;
    /** 普通组 */
    public static final int   CALL_TYPE_NORMAL                          = 0x8000;
    /** 临时组 */
    public static final int   CALL_TYPE_TEMPORARY_GROUP                 = 0x0100;

    /** 多播模式 */
    public static final int MULTICAST_MODE_MULTICAST_GROUP_MAP                 = 0x00;
    /** 单播模式 */
    public static final int MULTICAST_MODE_UNICAST_GROUP_MAP                 = 0x01;



    public int referCsq = -1;
    public String groupID = "";
    /**
     * Stays null when the object comes from one of the two constructors without a SessionIdInfo,
     * until getSessionIdInfo fills it.
     */
    private SessionIdInfo mSessionIdInfo = null;
    public boolean isNeedAck = false;
    public int callType = 0;
    public int priority = 0;
    /**
     * The list constructors store the caller's list reference, so later changes by the caller show
     * here; passing null makes hasTmgi return false and toString leave the list out.
     */
    public List<String> mTMGIList = new ArrayList<String>();
    public int ipVersion = 0;
    public String ip = "";
    public String floorRtcpPort = "";
	public String mediaRtpPort = "";
    public int groupStatus = 0;
    public int mapType = 0;
    /**
     * Keeps -1 unless one of the two constructors that take mAudioMLineNumber is used.
     */
    public int audioMLineNumber = -1;
    /**
     * Starts true and changes only through setMapValid.
     */
    private boolean mapValid = true;
    /** kdc 秘钥 */
    private String kdcKeyInfo = "";
    /**
     * Only the value 1 makes isKdcEncryptCall return true; the default 0 and any other value count
     * as not encrypted.
     */
    private  int kdcEncryptStatus = 0;
    private String kdcKeyRequest = "";
    
    public MapGroupInfo(SessionIdInfo sessionIdInfo, String groupID,
            int callType, int priority, int groupStatus, int mapType)
    {
        super();
        this.mSessionIdInfo = sessionIdInfo;
        this.groupID = groupID;
        this.callType = callType;
        this.priority = priority;
        this.groupStatus = groupStatus;
        this.mapType = mapType;
    }
    
    public MapGroupInfo(SessionIdInfo sessionIdInfo, String groupID,
            int callType, int priority, int groupStatus, int mapType, String kdcSecKeyInfo,
            int kdcEncryptCall, String kdcKeyRequest)
    {
        super();
        this.mSessionIdInfo = sessionIdInfo;
        this.groupID = groupID;
        this.callType = callType;
        this.priority = priority;
        this.groupStatus = groupStatus;
        this.mapType = mapType;
        this.kdcKeyInfo = kdcSecKeyInfo;
        this.kdcEncryptStatus = kdcEncryptCall;
        this.kdcKeyRequest = kdcKeyRequest;
    }
    
	/**
	 * Leaves mSessionIdInfo null and isNeedAck false, so a session object appears only once
	 * getSessionIdInfo is called.
	 */
	public MapGroupInfo(String groupID, int callType, int priority,
			List<String> tMGIToMap, int ipVersion, String ip,
			String floorRtcpPort, String mediaRtpPort)
	{
		super();
		this.groupID = groupID;
		this.callType = callType;
		this.priority = priority;
		this.mTMGIList = tMGIToMap;
		this.ipVersion = ipVersion;
		this.ip = ip;
		this.floorRtcpPort = floorRtcpPort;
		this.mediaRtpPort = mediaRtpPort;
	}
	
	   public MapGroupInfo(String groupID, int callType, int priority,
	            List<String> tMGIToMap, int ipVersion, String ip,
	            String floorRtcpPort, String mediaRtpPort, String kdcSecKeyInfo,
	                     int kdcEncryptCall, String kdcKeyRequest)
	    {
	        super();
	        this.groupID = groupID;
	        this.callType = callType;
	        this.priority = priority;
	        this.mTMGIList = tMGIToMap;
	        this.ipVersion = ipVersion;
	        this.ip = ip;
	        this.floorRtcpPort = floorRtcpPort;
	        this.mediaRtpPort = mediaRtpPort;
	        this.kdcKeyInfo = kdcSecKeyInfo;
	        this.kdcEncryptStatus = kdcEncryptCall;
	        this.kdcKeyRequest = kdcKeyRequest;
	    }
	
    /**
     * The only constructors that set isNeedAck and audioMLineNumber are this one and the next.
     */
    public MapGroupInfo(SessionIdInfo sessionIdInfo, boolean isNeedAck,
            String groupID, int callType, int priority, List<String> mTMGIList,
            int mAudioMLineNumber, int ipVersion, String ip,
            String floorRtcpPort, String mediaRtpPort)
    {
        super();
        this.mSessionIdInfo = sessionIdInfo;
        this.isNeedAck = isNeedAck;
        this.groupID = groupID;
        this.callType = callType;
        this.priority = priority;
        this.mTMGIList = mTMGIList;
        this.audioMLineNumber = mAudioMLineNumber;
        this.ipVersion = ipVersion;
        this.ip = ip;
        this.floorRtcpPort = floorRtcpPort;
        this.mediaRtpPort = mediaRtpPort;
    }

    public MapGroupInfo(SessionIdInfo sessionIdInfo, boolean isNeedAck,
            String groupID, int callType, int priority, List<String> mTMGIList,
            int mAudioMLineNumber, int ipVersion, String ip,
            String floorRtcpPort, String mediaRtpPort, String kdcSecKeyInfo,
                        int kdcEncryptCall, String kdcKeyRequest)
    {
        super();
        this.mSessionIdInfo = sessionIdInfo;
        this.isNeedAck = isNeedAck;
        this.groupID = groupID;
        this.callType = callType;
        this.priority = priority;
        this.mTMGIList = mTMGIList;
        this.audioMLineNumber = mAudioMLineNumber;
        this.ipVersion = ipVersion;
        this.ip = ip;
        this.floorRtcpPort = floorRtcpPort;
        this.mediaRtpPort = mediaRtpPort;
        this.kdcKeyInfo = kdcSecKeyInfo;
        this.kdcEncryptStatus = kdcEncryptCall;
        this.kdcKeyRequest = kdcKeyRequest;
    }

    public boolean isMapValid()
    {
        return mapValid;
    }

    public void setMapValid(boolean mapValid)
    {
        this.mapValid = mapValid;
    }
    
    /**
     * mSessionIdInfo
     * @return mSessionIdInfo 如果为null，返回新创建的对象。
     */
    public SessionIdInfo getSessionIdInfo()
    {
        // Lazy creation means the getter never returns null, but it changes the object on first
        // call, toString included.
        if(mSessionIdInfo == null)
        {
            mSessionIdInfo = new SessionIdInfo();
        }

        return mSessionIdInfo;
    }

    public void setSessionIdInfo(SessionIdInfo mSessionIdInfo)
    {
        this.mSessionIdInfo = mSessionIdInfo;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        
        if (this == obj)
        {
            return true;
        }
        
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        MapGroupInfo other = (MapGroupInfo) obj;
        // Two distinct objects are equal when their groupIDs match, whatever their other fields; a
        // null groupID makes every comparison with another object false, while the same instance
        // still matches itself through the check above.
        if (groupID != null
                && groupID.equals(other.groupID))
        {
            return true;
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public static MapGroupInfo getHigherPriorityOne(MapGroupInfo groupA,
            MapGroupInfo groupB)
    {
        // If either argument is null the result is null, not the other group.
        if (groupA != null && groupB != null)
        {
            // 仅B为紧急组呼时B优先级高
            if (!groupA.isEmergencyGroup() && groupB.isEmergencyGroup())
            {
                return groupB;
            }
            // 紧急组呼优先级高
            if (groupA.isEmergencyGroup())
            {
                return groupA;
            }
            // 同组呼类型数字高的优先级高(包含相等)
            if (groupA.priority >= groupB.priority)
            {
                return groupA;
            }
            else
            {
                return groupB;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        
        str.append(super.toString());
        str.append(",groupID:");
        str.append(Utils.toSafeText(groupID));
        str.append(",sessionID:");
        // getSessionIdInfo is used instead of the field so a null session does not throw here, but
        // it leaves a new SessionIdInfo stored on the object.
        str.append(Utils.toSafeText(getSessionIdInfo().id));
        str.append(",callType:");
        str.append(callType);
        str.append(",priority:");
        str.append(priority);
		// Skipped when the list is null, because calling toString on it would throw.
		if (mTMGIList != null) {
			str.append(",mTMGIList:");
			str.append(mTMGIList.toString());
		}
        str.append(",ipVersion:");
        str.append(ipVersion);
        str.append(",ip:");
        str.append(Utils.toSafeText(ip));
        str.append(",audioMLineNumber:");
        str.append(audioMLineNumber);
        str.append(",floorRtcpPort:");
        str.append(Utils.toSafeText(floorRtcpPort));
        str.append(",mediaRtpPort:");
        str.append(Utils.toSafeText(mediaRtpPort));
        str.append(",groupStatus:");
        str.append(groupStatus);
        str.append(",mapType:");
        str.append(mapType);
        str.append(",mKdcEncryptStatus:");
        str.append(kdcEncryptStatus);
        str.append(",mKdcKeyInfo:");
        str.append(Utils.toSafeText(kdcKeyInfo));
        str.append(",mKdcKeyRequest:");
        str.append(Utils.toSafeText(kdcKeyRequest));
        
        return str.toString();
    }

	public boolean hasTmgi(String tmgi) {
		// A null list counts as holding no TMGI, so false is returned instead of an exception.
		if (mTMGIList != null && mTMGIList.contains(tmgi)) {
			return true;
		}
		return false;
	}

    
    /** 是否是紧急组呼*/
	public boolean isEmergencyGroup() {
		
		   // Tests the 0x1000 bit alone; for callType 0x9000 (0x8000 | 0x1000) the AND gives
		   // 0x1000, so the group counts as emergency.
		   if ((callType & CALL_TYPE_EMERGENCY) != 0)
		   {
		       return true;
		   }
		   return false;
	}
	public String getKdcKeyInfo() {
		return kdcKeyInfo;
	}

	public void setKdcKeyInfo(String kdcKeyInfo) {
		this.kdcKeyInfo = kdcKeyInfo;
	}

	public boolean isKdcEncryptCall() {
		return (kdcEncryptStatus == 1)?true:false;
	}
	

	/**
	 * Any int is stored as given; only 1 is read back as encrypted by isKdcEncryptCall.
	 */
	public void setKdcEncryptStatus(int kdcEncryptCall) {
		this.kdcEncryptStatus = kdcEncryptCall;
	}
	
	public int getKdcEncryptStatus() {
	    
	    return kdcEncryptStatus;
	}

	public String getKdcKeyRequest() {
		return kdcKeyRequest;
	}

	public void setKdcKeyRequest(String kdcKeyRequest) {
		this.kdcKeyRequest = kdcKeyRequest;
	}
	
}
