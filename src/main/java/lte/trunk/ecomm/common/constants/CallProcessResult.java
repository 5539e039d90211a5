/*
 * Defines result and event codes for call processing: top-level event ids, a private-call code set
 * and a group-call code set. Both code sets start at 1000 and overlap numerically. For example,
 * 1002 means a resource failure in PrivateCallCode but service-not-running in GroupCallCode, so
 * the set must be known before a code is read. The inner classes hold only compile-time constants
 * and need no instance.
 */
package lte.trunk.ecomm.common.constants;

public class CallProcessResult {

    /**
     * Top-level values 0 to 5 and 16 are distinct from each other and lie below both 1000-based
     * code sets.
     */
    public static final int OP_SUCCESS = 0;

    public static final int OP_FAIL = 1;

    public static final int PTP_CALL_FAILURE_EVENT = 2;

    public static final int VIDEO_CALL_FAILURE_EVENT = 3;

    // private call return code base is 1000.
    private static final int RETURN_CODE_BASE = 1000;

    /**
     * PROCESS_SUCCESS through SERVICE_INVOKE_ERROR are literals, while the rest add
     * RETURN_CODE_BASE, so changing the base moves only the derived ones. With the base at 1000,
     * CREATE_SESSION_FAIL is 1006 and AIRLINE_MODE_REJECT is 1021.
     */
    public class PrivateCallCode {
        public static final int PROCESS_SUCCESS = 1000;

        public static final int EXIST_CALL_FAIL = 1001;

        public static final int RESCOURSE_FAIL = 1002;

        public static final int FORMAT_UNSUPPORT = 1003;

        public static final int SERVICE_NOT_RUNNING = 1004;

        public static final int SERVICE_INVOKE_ERROR = 1005;

        public static final int CREATE_SESSION_FAIL = RETURN_CODE_BASE + 6;

        public static final int SERVICE_UNREGISTER = RETURN_CODE_BASE + 7;

        /**
         * RING_TOKEN_FAIL (1009) is declared before ALLOC_TOKEN_FAIL (1008), so declaration order
         * is not numeric order here.
         */
        public static final int RING_TOKEN_FAIL = RETURN_CODE_BASE + 9;

        public static final int ALLOC_TOKEN_FAIL = RETURN_CODE_BASE + 8;

        /**
         * Evaluates to 1010, the same number as GroupCallCode.SESSION_TIMEOUT.
         */
        public static final int TYPE_ERROR = RETURN_CODE_BASE + 10;

        public static final int SESSION_START_FAIL = RETURN_CODE_BASE + 11;

        public static final int GET_CAMERA_PARAS_FAIL = RETURN_CODE_BASE + 12;

        public static final int GET_CAMERA_INST_FAIL = RETURN_CODE_BASE + 13;

        public static final int SESSION_OR_CALLINFO_ERROR = RETURN_CODE_BASE + 14;

        public static final int CALL_REMOTENUM_CANNOT_BE_SELF = RETURN_CODE_BASE + 15;

        public static final int CALL_REMOTENUM_CANNOT_BE_NULL = RETURN_CODE_BASE + 16;

        public static final int CALL_TIME_OUT = RETURN_CODE_BASE + 17;

        public static final int CALL_NOT_PERMISSION = RETURN_CODE_BASE + 18;

        public static final int GET_CAMERA_NOT_PERMISSION = RETURN_CODE_BASE + 19;

        public static final int FLOOR_REQUEST_REJECT = RETURN_CODE_BASE + 20;

        public static final int AIRLINE_MODE_REJECT = RETURN_CODE_BASE + 21;

        /**
         * Evaluates to 1100, leaving a gap after 1021 in this set.
         */
        public static final int HALF_DUPLEX_RELEASE = RETURN_CODE_BASE + 100;
    }

    /**
     * Numbered with literals from 1000 to 1036 in declaration order, without gaps, and independent
     * of RETURN_CODE_BASE.
     */
    public class GroupCallCode {
        public static final int PROCESS_SUCCESS = 1000;

        public static final int EXIST_CALL_FAIL = 1001;

        public static final int SERVICE_NOT_RUNNING = 1002;

        public static final int SERVICE_INVOKE_ERROR = 1003;

        public static final int SERVICE_UNREGISTER = 1004;

        public static final int CALL_REMOTENUM_CANNOT_BE_NULL = 1005;

        public static final int PRESS_INVALID = 1006;

        public static final int AUDIO_HIJACKED = 1007;

        public static final int STATE_ERROR = 1008;

        public static final int SELECT_GROUP_FAIL_FOR_SERVICE_CONFLICTS = 1009;

        public static final int SESSION_TIMEOUT = 1010;

        public static final int HIJACKED_BY_NORMAL = 1011;

        public static final int HIJACKED_BY_EMEGENCY = 1012;

        public static final int CLOSE_BY_AUDIO_MANAGER = 1013;

        public static final int CLOSE_BY_SERVICE = 1014;

        public static final int AUDIO_REJECTED = 1015;

        public static final int SESSION_CALL_FAIL = 1016;

        public static final int SESSION_BE_REFUSED = 1017;

        public static final int MEDIA_LINK_TIMEOUT = 1018;

        public static final int SERVICE_LIMITED = 1019;

        public static final int CLIENT_DEAD = 1020;

        public static final int TOKEN_REQUESTING = 1021;

        /**
         * The SIP constants carry a SIP status in their names, but their values are 1022 to 1025.
         */
        public static final int SIP_403 = 1022;

        public static final int SIP_404 = 1023;

        public static final int SIP_480 = 1024;

        public static final int SIP_503 = 1025;

        public static final int FORCED_TO_RELEASE_FLOOR = 1026;

        public static final int MCPTT_PRE_ES_RESET = 1027;

        public static final int EMERGENCY_HOTMIC_RESET = 1028;

        public static final int EMERGENCY_HOTMIC_OPEN = 1029;

        public static final int SELECT_SAME_GROUP_FAIL = 1030;

        public static final int MEDIA_CREAT_PORTS_FAILED = 1031;

        public static final int NO_PERMISSION = 1032;

        public static final int EMG_CALLTYPE_UNDEFINE = 1033;

        public static final int GROUPS_FROM_NAS_UPDATE = 1034;

        public static final int GROUP_CALL_ENABLE_SWITCH_UPDATE = 1035;
        
        public static final int SELECT_GROUP_FAIL = 1036;

    }

    // -----------------------Common Call---------------------------------
    public static final int COMMON_SPEAKER_CHANGE_EVENT = 16;

    // ------------------------Group call------------------------------------
    public static final int GROUP_CALL_FAILURE_EVENT = 4;

    /**
     * Follows the failure events 2, 3 and 4; all top-level events stay distinct.
     */
    public static final int GROUPS_EVENT = 5;

}
