package lte.trunk.tapp.sdk.poc;

/**
 * POC Constants Class
 * 
 */
public class PocConstants
{
    
    /** ----- POC Action Change Begin ----- **/
   
    /** 
     * Register group select ready action
     */
    public static final String ACTION_POC_REGISTER_GROUP_SELECT_READY = "lte.trunk.tapp.action.REGISTER_GROUP_SELECT_READY";
    
    /**
     * <p>
     * POC Service Action
     */
    public static final String ACTION_POC_SERVICE = "lte.trunk.tapp.action.POC_SERVICE";
    
    /**
     * <p>
     * POC Update Token Information Service Action
     */
    public static final String ACTION_POC_TOKEN = "lte.trunk.tapp.action.POC_TOKEN";
    
    /**
     * <p>
     * POC Session Information Service Action
     */
    public static final String ACTION_POC_SESSION = "lte.trunk.tapp.action.POC_SESSION";
    
    /**
     * <p>
     * POC remote service ready action
     */
    public static final String ACTION_POC_REMOTE_SERVICE_READY = "lte.trunk.tapp.action.POC_REMOTE_SERVICE_READY";
    
    /**
     * <p>
     * POC public terminal change mode action
     */
    public static final String ACTION_POC_PUBLIC_TERMINAL_CHANGE_MODE = "lte.trunk.tapp.action.POC_PUBLIC_TERMINAL_CHANGE_MODE";
    
	/**
	 * 
	 * <p>
	 * EMERGENCY press but auto restart while hotmic on
	 */
	public static final String ACTION_POC_EMERGENCY_AUTO_RESTART = "lte.trunk.tapp.action.POC_EMERGENCY_AUTO_RESTART";
    
    /** ----- POC Action Change End ----- **/

    /** ----- POC Service Information Key Begin ----- **/

    /**
     * <p>
     * POC Service Information - Name
     */
    public static final String GROUP_NAME = "GroupName";

    /**
     * <p>
     * POC Speaker information - Name
     */
    public static final String SPEAKMAN_NAME = "SpeakmManName";

    /**
     * <p>
     * POC Speaker Information - Number
     */
    public static final String SPEAKMAN_NUMBER = "SpeakManNumber";

    /**
     * <p>
     * POC Session information
     */
    public static final String POC_SESSION = "PocSession";
    
    /**
     * <p>
     * Whether the POC call is a KDC call
     */
    public static final String POC_IS_KDC_CALL = "PocIsKDCCall";
    
    /**
     * <p>
     * POC Group call self permission information
     * 
     */
    public static final String GROUP_CALL_INFO = "group_call_info";
    
    /**
     * <p>
     * POC Token Information Action
     */
    public static final String TOKEN_ACTION = "Action";

    /**
     * <p>
     * POC Token Information Failed Reason
     */
    public static final String TOKEN_ACTION_FAIL = "FailReason";

    /**
     * <p>
     * POC Session Information Type
     */
    public static final String SESSION_TYPE = "Type";

    /**
     * <p>
     * POC Session Information Action
     */
    public static final String SESSION_ACT = "Action";

    /**
     * <p>
     * POC Session Information Reason
     */
    public static final String SESSION_REASON = "Reason";

    /**
     * <p>
     * POC Session Information Srtp Crypt
     */
    public static final String SESSION_SRTP_CRYPT = "SrtpCrypt";

    /**
     * BROADCAST_IND_VALUE
     */
    public static final String BROADCAST_IND_VALUE = "broadcastIndValue";

    /**
     * BROADCAST_IND_ON
     */
    public static final String BROADCAST_IND_ON = "on";

    /**
     * BROADCAST_IND_OFF
     */
    public static final String BROADCAST_IND_OFF = "off";
    
    /**
     * <p>
     * SD or Sai
     */
    public static final String SFN_HARD_CODED = "3GPP-EUTRAN-TDD";

    /**
     * <p>
     * SFN(Sai) head
     */
    public static final String SFN_SAI_HEAD = "utran-sai-3gpp";

    /**
     * <p>
     * SFN(Sai) GroupID Key
     */
    public static final String SFN_SAI_GROUP_ID = "mcptt-group-id";
    
    /**
     * <p>
     * Session types
     */
    public static final int SESSION_TYPE_DEFAULT = -1;
    
    /**
     * Session type values. SESSION_TYPE_DEFAULT (-1) lies outside this 0..2 range, so it never
     * equals a normal, ad hoc or broadcast type.
     */
    public static final int SESSION_TYPE_NORMAL = 0;
    
    public static final int SESSION_TYPE_ADHOC = 1;
    
    /**
     * Highest session type in use. A new type would need a value other than -1, 0, 1 or 2 to stay
     * distinguishable.
     */
    public static final int SESSION_TYPE_BROADCAST = 2;

    /**
     * SIP session type key
     */
    public static final String SIP_SESSION_TYPE = "SipSessionType";

    /** ----- POC Service Information Key End ----- **/
    
    /** ----- POC Application Status Information Definition Begin ----- **/
    
    /** 
     * Success
     */
    public static final int POC_SUCCESS = 1000;

    /** 
     * 1001:POC API inovking error, there is already a call that can't run other call.
     */
    public static final int POC_EXIST_CALL_FAIL = POC_SUCCESS + 1;

    /**
     * 1002:POC service is not running
     */
    public static final int POC_SERVICE_NOT_RUNNING = POC_SUCCESS + 2;

    /**
     * 1003:POC Service invoking error
     */
    public static final int POC_SERVICE_INVOKE_ERROR = POC_SUCCESS + 3;

    /**
     * 1004:POC Service is not registered
     */
    public static final int POC_SERVICE_UNREGISTER = POC_SUCCESS + 4;

    /**
     * 1005:POC Call without remote number
     */
    public static final int POC_CALL_REMOTENUM_CANNOT_BE_NULL = POC_SUCCESS + 5;

    /**
     * 1006:The key is invalid
     */
    public static final int POC_PRESS_INVALID = POC_SUCCESS + 6;

    /**
     * 1007:Audio has been hijacked
     */
    public static final int POC_AUDIO_HIJACKED = POC_SUCCESS + 7;

    /**
     * 1009:POC page group fail
     */
    public static final int POC_SELECT_GROUP_FAIL = POC_SUCCESS + 9;

    /**
     * 1008:POC call state error, can't choose group
     */
    public static final int POC_STATE_ERROR = POC_SUCCESS + 8;

    /**
     * 1010:select group from group list, but there is no call, time out
     */
    public static final int POC_SESSION_TIMEOUT = POC_SUCCESS + 10;

    /**
     * 1011:The media link between the speaker and me fails, and the call is hijacked by POC
     */
    public static final int POC_HIJACKED_BY_NORMAL = POC_SUCCESS + 11;

    /**
     * 1012:POC call is hijacked by TE first, and then hijacked by POC
     */
    public static final int POC_HIJACKED_BY_EMEGENCY = POC_SUCCESS + 12;

    /**
     * 1013:Through the Audio Manager close voice call
     */
    public static final int POC_CLOSE_BY_AUDIO_MANAGER = POC_SUCCESS + 13;

    /**
     * 1014:Through the POC Service to close voice call
     */
    public static final int POC_CLOSE_BY_POC_SERVICE = POC_SUCCESS + 14;

    /**
     * 1015:Other calls are in progress
     */
    public static final int POC_AUDIO_REJECTED = POC_SUCCESS + 15;

    /**
     * 1016:Media can't link through Audio Manager
     */
    public static final int POC_SESSION_CALL_FAIL = POC_SUCCESS + 16;

    /**
     * 1017:POC session be cancelled.
     */
    public static final int POC_SESSION_BE_REFUSED = POC_SUCCESS + 17;

    /**
     * 1018:POC media link time out
     */
    public static final int POC_MEDIA_LINK_TIMEOUT = POC_SUCCESS + 18;

    /**
     * 1019:POC service limited.
     */
    public static final int POC_SERVICE_LIMITED = POC_SUCCESS + 19;

    /**
     * 1020:POC process may be dead.
     */
    public static final int POC_CLIENT_DEAD = POC_SUCCESS + 20;

    /**
     * 1021:POC token is being requested.
     */
    public static final int POC_TOKEN_REQUESTING = POC_SUCCESS + 21;

    /**
     * 1022:SIP 403
     */
    public static final int POC_SIP_403 = POC_SUCCESS + 22;
    /**
     * 1023:SIP 404
     */
    public static final int POC_SIP_404 = POC_SUCCESS + 23;
    /**
     * 1024:SIP 480
     */
    public static final int POC_SIP_480 = POC_SUCCESS + 24;
    /**
     * 1025:SIP 503
     */
    public static final int POC_SIP_503 = POC_SUCCESS + 25;

    /**
     * 1026:POC forced to release floor
     */
    public static final int POC_FORCED_TO_RELEASE_FLOOR = POC_SUCCESS + 26;

    /**
     * 1027:POC emergency pre es reset
     */
    public static final int POC_MCPTT_PRE_ES_RESET = POC_SUCCESS + 27;

    /**
     * 1028:POC emergency hot mic reset
     */
    public static final int POC_EMERGENCY_HOTMIC_RESET = POC_SUCCESS + 28;

    /**
     * 1029:POC emergency hot mic open
     */
    public static final int POC_EMERGENCY_HOTMIC_OPEN = POC_SUCCESS + 29;

    /**
     * 1030:POC select same group fail
     */
    public static final int POC_SELECT_SAME_GROUP_FAIL = POC_SUCCESS + 30;

    /**
     * 1031:POC SIP 383
     */
    public static final int POC_SIP_383 = POC_SUCCESS + 31;

    /**
     * 1032:POC set srtp switch fail
     */
    public static final int POC_SRTP_SWITCH_NOT_MATCH = POC_SUCCESS + 32;

    /** ----- POC Application Status Information Definition End ----- **/

    /** ----- POC BaseError Information Definition Begin ----- **/
    
    /**
     * <p>
     * Base of the POC error codes
     */
    public static final int POC_ERROR_BASE = POC_SUCCESS ;
    
    /** ----- POC BaseError Information Definition End ----- **/
    
    /** ----- POC Constants Definition Begin ----- **/

    /**
     * <p>
     * SOLUTION MODE
     */

    public static final String KEY_SM_SOLUTION_MODE_TYPE_LOCAL = "SOLUTION_MODE_TYPE_LOCAL";
    /**
     * String form of the 3GPP-only solution mode. SOLUTION_MODE_3GPP_VALUE below is its int form,
     * and the two must change together.
     */
    public static final String SOLUTION_MODE_3GPP = "3GPPOnly";
    /**
     * The int values do not follow declaration order: 3GPP is 1, Btrunc is 0 and unknown is 2.
     */
    public static final int SOLUTION_MODE_3GPP_VALUE = 1;

    public static final String SOLUTION_MODE_BTRUNC = "BtruncOnly";
    public static final int SOLUTION_MODE_BTRUNC_VALUE = 0;

    /**
     * Unlike the two single modes, this combined mode name has no int value of its own in this
     * class.
     */
    public static final String SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";
    /**
     * Kept distinct from BTRUNC (0) and 3GPP (1), so an unknown mode never reads as either.
     */
    public static final int SOLUTION_MODE_UNKNOWN = 2;

    /**
     * Name under which solution-mode data is stored locally, with KEY_SM_SOLUTION_MODE_TYPE_LOCAL
     * as its key. Data written under an old name is not found after a rename.
     */
    public static final String SOLUTION_MODE_SHAREDPREFERENCES_LOCAL = "solutionmodepreferences";

    /**
     * <p>
     * YES/NO
     */
    public static final int NO = 0;
    /**
     * NO=0 and YES=1. EMEGENCY and NORMAL below use the same 1/0 encoding.
     */
    public static final int YES = 1;

    /**
     * <p>
     * EMERGENCY
     */
    public static final int EMEGENCY = 1;

    /**
     * <p>
     * NORMAL
     */
    public static final int NORMAL = 0;

    /**
     * <p>
     * Listen Mode TBCP_AS
     */
    public static final int TBCP_AS = 204;

    /**
     * <p>
     * TBCP Receive Local Port
     */
    public static final int TBCP_RECEIVE_LOCAL_PORT = 21800;

    /**
     * <p>
     * TOKEN_DENY
     */
    public static final int TOKEN_DENY = 2;

    /**
     * <p>
     * TOKEN_FAIL_Conflict
     */
    public static final int TOKEN_FAIL_Conflict = 1;

    /**
     * <p>
     * TOKEN_GRANTED
     */
    public static final int TOKEN_GRANTED = 1;

    /**
     * <p>
     * TOKEN_IDLE
     */
    public static final int TOKEN_IDLE = 3;

    /**
     * <p>
     * TOKEN_RELEASED
     */
    public static final int TOKEN_RELEASED = 4;

    /**
     * <p>
     * TOKEN_RELEASING
     */
    public static final int TOKEN_RELEASING = 5;

    /**
     * <p>
     * TOKEN_REQUEST_FAIL
     */
    public static final int TOKEN_REQUEST_FAIL = 6;

    /**
     * <p>
     * TOKEN_TAKEN
     */
    public static final int TOKEN_TAKEN = 7;

    /**
     * <p>
     * EMERGENCY TYPE
     */
    public static final String POC_EMG_TYPE_ASSIGN_GROUP = "1";

    /**
     * <p>
     * POC EMERGENCY PRESS OUTGOING AND INCOMING
     */
    public static final int POC_NON_EMERGENCY = 0;
    /**
     * Emergency states run 0..2. PocManager.getPocEmergencyStatus can also return 1002 or 1003,
     * which never collide with these small values.
     */
    public static final int POC_OUTGOING_EMERGENCY = 1;
    public static final int POC_INCOMING_EMERGENCY = 2;

    /**
     * <p>
     * ACT_BE_INVOLVED
     */
    public static final int ACT_BE_INVOLVED = 0;

    /**
     * <p>
     * ACT_CREATED
     */
    public static final int ACT_CREATED = 1;

    /**
     * <p>
     * POC information results
     */
    public static final int POC_INFO_ACCEPT = 0;

    /**
     * Info results are 0 accept, 1 reject and 2 timeout.
     */
    public static final int POC_INFO_REJECT = 1;

    public static final int POC_INFO_TIMEOUT = 2;

    /**
     * AMR-WB mode-set indices, with the bitrate in bit/s in the name. For example, 12650 is 12.65
     * kbit/s at index 2. Indices 0 and 1 are declared further down, and together they form the
     * contiguous range 0..8.
     */
    public static final int AUDIO_AMRWB_MODESET_12650 = 2;

    public static final int AUDIO_AMRWB_MODESET_14250 = 3;

    public static final int AUDIO_AMRWB_MODESET_15850 = 4;

    public static final int AUDIO_AMRWB_MODESET_18250 = 5;

    public static final int AUDIO_AMRWB_MODESET_19850 = 6;
    
    public static final int AUDIO_AMRWB_MODESET_23050 = 7;
    
    /**
     * Index 8, the highest AMR-WB speech mode at 23.85 kbit/s.
     */
    public static final int AUDIO_AMRWB_MODESET_23850 = 8;

    /**
     * <p>
     * Audio hijack states
     */
    public static final int AUDIO_HIJACKED = 20;

    /**
     * Hijack state pair 20/21. These are states, separate from the 1007 result code
     * POC_AUDIO_HIJACKED.
     */
    public static final int AUDIO_RESTORED = 21;

    /** ----- POC Constants Definition End ----- **/

    /**
     * <p>
     * AUDIO AMRWB MODE
     */
    public static final int AUDIO_AMRWB_MODESET_6600 = 0;
    /**
     * Completes the 0..8 AMR-WB range that starts above at index 2.
     */
    public static final int AUDIO_AMRWB_MODESET_8850 = 1;

    /**
     * <p>
     * POC SPEAKER NAME
     */
    public static final String SPEAKING_NONE = "";
    /**
     * Speaker text paired with SPEAKING_NONE. Any code comparing speaker text against it depends
     * on this exact string.
     */
    public static final String SPEAKING_ME = "speaking...";
    
    
}
