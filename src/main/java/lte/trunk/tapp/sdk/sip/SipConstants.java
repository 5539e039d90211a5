package lte.trunk.tapp.sdk.sip;

/**
 * The constant definition of SIP protocal call subsystem
 *
 */

public class SipConstants {
    public static final String TAG = "SIP";
    // SELF DEFINED AND REUSE CONSTATNT

    public static final String MODULES = "MODULES";
    /**
     * Same value as its own name, like MODULES, so the key and the constant name stay identical.
     */
    public final static String TYPES = "TYPES";

    /**
     * The constant of normal meeting
     */
    public static final int SESSION_TYPE_NORMAL = 0;

    /**
     * The constant of temporary conference
     */
    public static final int SESSION_TYPE_ADHOC = 1;

    /**
     * constant of broadcasting a conference
     */
    public static final int SESSION_TYPE_BROADCAST = 2;

    /**
     * Value for the media psoture playUrl: video only
     */
    public static final int MEDIA_ONLY_VIDEO = 0;

    /**
     * Value for the media offset playUrl: audio only
     */
    public static final int MEDIA_ONLY_AUDIO = 1;

    /**
     * Value for the media Offset PlayUrl: for both
     */
    public static final int MEDIA_BOTH = 2;

    /**
     * Constant indicating that this call is incoming
     */
    public static final int INCOMING_CALL = 0;

    /**
     * Constant indicating that this call is outgoing
     */
    public static final int OUT_GOINGING_CALL = 1;

    /**
     * Constant indicating that this call is oncall
     */
    public static final int SECOND_INCOMING_CALL = 2;

    /**
     * Response value for successful operation
     */
    public static final int OP_SUCCESS = 0;

    /**
     * Response value for failed operation
     */
    public static final int OP_FAIL = 1;

    /**
     * SDP's media transmission type identifier is UDP
     */
    public static final String RTP_OVER_UDP = "0";

    /**
     * SDP's media transmission type identification is TCP
     */
    public static final String RTP_OVER_TCP = "1";

    /**
     * SIP signaling transmission type identifier is UDP
     */
    public static final String SIP_OVER_UDP = "0";

    /**
     * SIP signaling transmission type identifier is TCP
     */
    public static final String SIP_OVER_TCP = "1";

    /**
     * REGISTER is SIP over TLS
     */
    public static final String SIP_OVER_TLS = "1";

    /**
     * One call
     */
    public static final int VIDEO_CALL = 1;

    /**
     * Videos monitoring
     */
    public static final int VIDEO_MONITOR = 2;

    /**
     * Upload a video
     */
    public static final int VIDEO_UPLOAD = 3;

    /**
     * PoC one-to-many and SFN (Single Frequency Network) one-to-many
     */
    public static final int POC_TALKBURST = 5;

    /**
     * Common call
     */
    public static final int AUDIO_CALL = 4;

    /**
     * Receive a video call call start flag
     */
    public static final String ACTION_VIDEO_CALL_INCOMING = "lte.trunk.tapp.action.VIDEO_CALL_INCOMING";

    /**
     * Receive a video call call missed
     */
    public static final String ACTION_VIDEO_CALL_MISSED = "android.intent.action.UPDATE_MISSED_CALL";

    /**
     * SIP remote service ready
     */
    public static final String ACTION_SIP_REMOTE_SERVICE_READY = "lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY";

    /**
     * VIDEO remote service ready
     */
    public static final String ACTION_VIDEO_REMOTE_SERVICE_READY = "lte.trunk.tapp.action.VIDEO_REMOTE_SERVICE_READY";

    /**
     * Receive user information for triggering HJB Release service time
     */
    public static final String ACTION_SIP_RECEIVE_USER_LOGIN = "lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN";

    /**
     * Capability option broadcast action
     */
    public static final String ACTION_CAPABILITY_OPTION = "lte.trunk.tapp.action.CAPABILITY_OPTION";

    /**
     * Confirm call mode: manual confirm
     */
    public static final int CALL_MANU_CONFIRM = 0;

    /**
     * Confirmation mode selection call: automatic confirmation to join
     */
    public static final int CALL_AUTO_CONFIRM = 1;

    /**
     * Call mode: Common call
     */
    public static final int CALL_NORMAL_MODE = 0;

    /**
     * Call mode: Emergency call
     */
    public static final int CALL_EMERGENT_MODE = 1;


    /**
     * Micro mute
     */
    public static final int MICRO_MUTE = 1;

    /**
     * Speaker mute
     */
    public static final int SPEAKER_MUTE = 2;

    // Audio record format
    /**
     * Default recording format (up to now compatible with 3gpp format)
     */
    public static final int RECORD_FORMAT_DEFAULT = 0;

    /**
     * Amr format
     */
    public static final int RECORD_FORMAT_THREE_GPP = 1;

    /**
     * mpeg4 format
     */
    public static final int RECORD_FORMAT_MPEG_4 = 2;

    /**
     * Audio stream type: Normal play
     */
    public static final int AUDIO_NORMAL = 0;

    /**
     * Audio stream type: Sound is muted
     */
    public static final int AUDIO_MUTE = 1;

    // audio channel setting
    /**
     * Audio channel: Default
     */
    public static final int AUDIO_DEFAULT = 0;

    /**
     * Audio channel: Microphone
     */
    public static final int AUDIO_MIC = 1;

    /**
     * Recoding mode: according to data stream record
     */
    public static final int RECORD_MODE_STREAM = 0;

    /**
     * Recoding mode: according to the file record
     */
    public static final int RECORD_MODE_FILE = 1;

    /**
     * Client activation port number.
     */
    public static final int DEFAULT_LOCAL_SIP_PORT = 9000;

    /**
     * Client gives service port
     */
    public static final int DEFAULT_REMOTE_SIP_PORT = 5060;

    /**
     * The index of the tapp number
     */
    public static final int TAPP_NUMBER = 1;

    /**
     * The index of the public mobile number
     */
    public static final int PUBLIC_NUMBER = 0;

    // option need the parma
    /**
     * Delete all the registration information
     */
    public final static String ALL_UNREGISTER = "ALL UNREGISTER";

    /**
     * The remote device supports pan-tilt
     */
    public static final int UE_SUPPORT_PTZ = 1;

    /**
     * User ID flag
     */
    public static final String SESSION_ID = "SessionId";

    /**
     * Identity type flag
     */
    public static final String NUM_TYPE = "NumType";

    /**
     * Identity CallNum mark
     */
    public static final String CALL_NUM = "CallNum";

    /**
     * Video call type
     */
    public static final String VIDEO_TYPE = "CallType";

    /**
     * Record format
     */
    public static final String FORMAT = "Format";

    /**
     * Mute command flag
     */
    public static final String MUTE = "Mute";

    /**
     * Confirmation mode flag
     */
    public static final String CONFIRM_MODE = "ConfirmMode";

    /**
     * User status mode flag
     */
    public static final String USER_STATUS = "userstatus";


    /**
     * Queries capability request code
     */
    public static final String OPTION_URL = "99999999";

    /**
     * Digital solution notation
     */
    public static final String Solution_Mode = "Portrait";

    /**
     * Video capability flag
     */
    public static final String VIDEO = "+g.altania.video";

    /*
     * Capabilities query capabilities flag
     */
    public static final String VIDEO_RRA = "+g.altania.video;+g.altania.rra-ability";
    public static final String SRTP = "+g.altania.srtp";
    public static final String POC = "+g.poc.talkburst";
    public static final String MCPTT = "+g.3gpp.mcptt";
    /**
     * The literal equals POC and MULTICAST joined by a semicolon. It is not built from them, so
     * editing either of those does not update this one.
     */
    public static final String POC_SFN = "+g.poc.talkburst;+g.poc.multicast";
    public static final String MULTICAST = "+g.poc.multicast";
    /**
     * An alias of MULTICAST, so changing MULTICAST's value also changes SFN.
     */
    public static final String SFN = MULTICAST;
    public static final String VOIP = "+g.altania.voip";
    /**
     * Unlike the other capability strings, this one has no "+g." prefix.
     */
    public static final String POC_DYNAMIC_SCAN_ABILITY = "dynamicscan";
    public static final String ISDN_EXPANDING = "+g.altania.ISDNExpanding";
    public static final String POC_SESSION_CHECK = "+g.altania.sessioncheck";
    public static final String RRA = "+g.altania.rra-ability";
    /**
     * A literal join of VOIP and VIDEO with a semicolon. Keep it in step with those by hand.
     */
    public static final String VOIP_VIDEO = "+g.altania.voip;+g.altania.video";
    public static final String MCPTT_SIP_PRE_ES_QUERY = "99910000";
    public static final String FMT_UPDATE_REQ_TAG = "fmt_update_req";
    public static final String FMT_UPDATE_RSP_TAG = "fmt_update_rsp";
    public static final String FMT_UPDATE_NOTIFY_TAG = "fmt_update_notify";
    /**
     * The escaped quotes are part of the value. The string contains literal double quotes around
     * the urn.
     */
    public static final String MCPTT_ICSI_REF = "+g.3gpp.icsi-ref=\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"";
    public static final String PRESETUP_SRTP = "+g.altania.presetup_srtp";
    /**
     * Equals VOIP, VIDEO and RRA joined by semicolons, in that order. Keep it in step with those
     * constants by hand.
     */
    public static final String VOIP_VIDEO_RRA = "+g.altania.voip;+g.altania.video;+g.altania.rra-ability";
    /**
     * Equals MCPTT and MULTICAST joined by a semicolon, also kept in step by hand.
     */
    public static final String MCPTT_MULTICAST = "+g.3gpp.mcptt;+g.poc.multicast";
    public static final String CAMERA_STATUS = "+g.altania.camerastatusquery";
    public static final String SIPQCI = "+g.altania.SIPQCI";
    /**
     * Camera, recorder and player take the distinct values 0, 1 and 2.
     */
    public static final int VIDEO_MEDIA_TYPE_CAMERA = 0;
    public static final int VIDEO_MEDIA_TYPE_RECORDER = 1;
    public static final int VIDEO_MEDIA_TYPE_PLAYER = 2;
    /**
     * These are the SDP direction attribute values. "REV" in the names stands as written; the
     * value is "recvonly".
     */
    public static final String SDP_REV_ONLY = "recvonly";
    public static final String SDP_SEND_ONLY = "sendonly";
    public static final String SDP_REV_SEND = "sendrecv";

    public static final String TAG_SP_KPI = "SP_KPI";

    /*
     * SDP format attribute field key values
     */
    public static final String FMTP_DEFAULT_VALUE = "profile-level-id=42e00d;packetization-mode=1;" +
            "level-asymmetry-allowed=1";

    /*
     * SDP format slice attribute field key value
     */
    public static final int VIDEO_PT_DEFAULT_VALUE_RTX = 103;
    public static final int VIDEO_TIME_DEFAULT_VALUE_RTX = 1000;
    /**
     * Must differ from VIDEO_PT_DEFAULT_VALUE_RTX (103). The two payload types, 102 and 103, both
     * sit in the RTP dynamic range of 96 to 127.
     */
    public static final int VIDEO_PT_DEFAULT_VALUE = 102;
    public static final String INFO_TITLE_SPEECH = "speech";
    public static final String VIDEO_H265_ABILITY_KEY = "VIDEO_H265_ABILITY_KEY";
    public static final String CELL_ID_FLAG = "cellid";
    public static final String CAMERA_TYPE = "cameraType";
    public static final String CAMERA_STATUS_QUERY = "CameraStatusQuery";
    public static final String CELL_ID_REPORT = "CellidReport";
    public static final String FIR = "+g.altania.fir";
    public static final String PIX_CIF = "CIF";
    public static final String PIX_QCIF = "QCIF";
    /**
     * The asterisk is a literal character in the value. Unlike its neighbours, this size is
     * written as width*height rather than a format name.
     */
    public static final String PIX_EXT_640 = "640*480";
    public static final String PIX_D1 = "D1";
    public static final String PIX_720P = "720P";
    public static final String PIX_1080P = "1080P";


    /**
     * Pre-established session restart flag
     */
    public static final String PRE_ESTABLISH_RESET = "presession_restart";

    /**
     * The fallback and ability flags are separate capability strings. Neither contains the other.
     */
    public static final String KDC_ENCRYPT_FALLBACK = "+g.altania.e2efallback";
    public static final String KDC_ENCRYPT_ABILITY = "+g.altania.e2ee";

    /**
     * The spelling "ENCPYPT" is part of the constant names. Callers refer to them as written.
     */
    public static final String KDC_ENCPYPT_SIGN = "e2ee";
    public static final String KDC_ENCPYPT_ACTIVE = "active";
    public static final String KDC_ENCPYPT_INACTIVE = "inactive";
    public static final String KDC_ENCPYPT_CMMSG = "cmmsg";

    /**
     * KDC_ENCPYPT_AVAILABLE is 1 and KDC_ENCPYPT_UNAVAILABLE is 0. A plain int flag is compared
     * against these values.
     */
    public static final int KDC_ENCPYPT_AVAILABLE = 1;
    public static final int KDC_ENCPYPT_UNAVAILABLE = 0;

    /**
     * SRTP is enabled
     */
    public static final int SRTP_OPENED = 1;

    /**
     * SRTP Off
     */
    public static final int SRTP_CLOSED = 0;

    /*
     * Audio stream attribute field key values
     */
    public static final int AUDIO_MODESET_4750 = 0;

    /**
     * The value is the AMR mode index, not the bit rate named in the constant. 4.75 kbit/s is mode
     * 0 and 12.2 kbit/s is mode 7, the highest narrowband mode.
     */
    public static final int AUDIO_MODESET_12200 = 7;

    /**
     * AMR-WB mode indices run from 0 for 6.60 kbit/s to 8 for 23.85 kbit/s. These share numbers
     * with the narrowband set, so 7 means 12.2 kbit/s in AMR but 23.05 kbit/s in AMR-WB.
     */
    public static final int AUDIO_AMRWB_MODESET_6600 = 0;

    public static final int AUDIO_AMRWB_MODESET_8850 = 1;

    public static final int AUDIO_AMRWB_MODESET_12650 = 2;

    public static final int AUDIO_AMRWB_MODESET_14250 = 3;

    public static final int AUDIO_AMRWB_MODESET_15850 = 4;

    public static final int AUDIO_AMRWB_MODESET_18250 = 5;

    public static final int AUDIO_AMRWB_MODESET_19850 = 6;

    public static final int AUDIO_AMRWB_MODESET_23050 = 7;

    public static final int AUDIO_AMRWB_MODESET_23850 = 8;

    /**
     * Written as the literal 7, not as a reference. It equals AUDIO_MODESET_12200, so changing
     * that constant does not move the default.
     */
    public static final int AUDIO_MODESET_DEFAULT = 7;

    /**
     * SIP return success
     */
    public static final int SIP_CALL_PROCESS_SUCCESS = 1000;

    /**
     * Existing Call
     */
    public static final int SIP_EXIST_CALL_FAIL = 1001;
    /**
     * The resources are insufficient and the creation of the call fails
     */
    public static final int SIP_RESCOURSE_FAIL = 1002;
    /**
     * Specify ud Format is not supported
     */
    public static final int SIP_FORMAT_UNSUPPORT = 1003;
    /**
     * Sip service is not running
     */
    public static final int SIP_SERVICE_NOT_RUNNING = 1004;
    /**
     * No Registration
     */
    public static final int SIP_SERVICE_UNREGISTER = 1007;

    /**
     * Base value of the SIP error codes
     */
    public static final int SIP_ERROR_BASE = 1000;

    /**
     * Failed to create multimedia session
     */
    public static final int SIP_CREATE_SESSION_FAIL = 1006;
    /**
     * Error Code constant: Sip calling failed, status code is 1005;
     * this error code is returned when the sip proxy throws an exception directly
     */
    public static final int SIP_SERVICE_INVOKE_ERROR = 1005;


    /**
     * Error Code constant: Got Failover or allocate token failed, status code is 1008.
     */
    public static final int SIP_ALLOC_TOKEN_FAIL = 1008;

    /**
     * Error Code constant: Got Failover or the got increment token value is 0, status code is 1009.
     */
    public static final int SIP_RING_TOKEN_FAIL = 1009;

    /**
     * Error Code constant: type error, status code is 1010.
     */
    public static final int SIP_TYPE_ERROR = 1010;

    /**
     * Error Code constant: Start session fail, status code is 1011.
     */
    public static final int SIP_SESSION_START_FAIL = 1011;


    /**
     * Error Code constant: Get camera parameters fail, status code is 1012.
     */
    public static final int SIP_GET_CAMERA_PARAS_FAIL = 1012;

    /**
     * Error Code constant: Get camera instance fail, status code is 1013.
     */
    public static final int SIP_GET_CAMERA_INST_FAIL = 1013;

    /**
     * Error Code constant: Session or call info error, status code is 1014.
     */
    public static final int SIP_SESSION_OR_CALLINFO_ERROR = 1014;

    /**
     * Error Code constant: The session remote number can not be self, status code is 1015.
     */
    public static final int SIP_CALL_REMOTENUM_CANNOT_BE_SELF = 1015;

    /**
     * Error Code constant: The session remote number can not be null or the length is 0, status code is 1016.
     */
    public static final int SIP_CALL_REMOTENUM_CANNOT_BE_NULL = 1016;


    /**
     * Error Code constant: Call timeout, status code is 1017.
     */
    public static final int SIP_CALL_TIME_OUT = 1017;

    /**
     * Error Code constant: Refuse call fail, status code is 1018.
     */
    public static final int SIP_CALL_REFUSE_FAIL = 1018;

    /**
     * Error Code constant: Ring fai, status code is 1019.
     */
    public static final int SIP_CALL_RING_FAIL = 1019;

    /**
     * Error Code constant: accept fail, status code is 1020.
     */
    public static final int SIP_CALL_ACCEPT_FAIL = 1020;


    // warning code
    // SQ sent by the other party is not matched the SQ of UEsetting
    public static final int WARNING_CODE_SIP_SRTP_SUITES_NOT_SUPPORTED = 410;
    // The caller sent SQother then thelocal SQsetting
    public static final int WARNING_CODE_SRTP_SWITCH_INCONSISTENT = 411;
    // The caller is trying to establish a non SIP over TLS connection
    public static final int WARNING_CODE_SIP_TLS_NOT_MATCH = 412;


    /**
     * These are SIP response status codes, 403 and 488. They are not in the 1000-based
     * SIP_ERROR_BASE range used by the operation error codes above.
     */
    public static final int ERROR_CODE_403_FAILURE = 403;
    public static final int ERROR_CODE_488_FAILURE = 488;
    /**
     * A warning code, kept apart from the 410 to 412 warning codes above. Its value of 387 does
     * not fall in the 1000-based error range.
     */
    public static final int WARNING_CODE_BCC_TOKEN_FAILURE = 387;

    // Monitor the server status  0 Accept, 1 Reject,2 time out
    public static final int POC_INFO_ACCEPT = 0;
    /**
     * Shares its values with OP_FAIL and other 0/1/2 constants in this class, so it is only
     * meaningful in the server-status context.
     */
    public static final int POC_INFO_REFUSE = 1;
    public static final int POC_INFO_TIMEOUT = 2;
}
