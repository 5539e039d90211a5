package lte.trunk.ecomm.common.constants;

/**
 * dedicated for the error cause defined in hte common area
 * 
 */
public class Cause
{

    /**
     * 3GPP Error Causes
     */
    public static class BtruncAmend
    {

        /**
         * The Base of BTruncAmend
         */
        public static final int BASE = 1500;

        /**
         * PTI not matching
         */
        public static final int PTI_NOTMATCHING = BASE + 1;

        /**
         * Invalid PTI
         */
        public static final int INVALID_PTI = BASE + 2;

        /**
         * Network fail
         */
        public static final int NETWORK_FAIL = BASE + 3;

        /**
         * Congestion
         */
        public static final int CONGEST = BASE + 4;

        /**
         * Insufficient resources
         */
        public static final int INSUFFICIENT_RESOURCES = BASE + 5;

        /**
         * User authentication failed
         */
        public static final int USER_AUTHENTICATION_FAILED = BASE + 6;

        /**
         * Network unspecified error
         */
        public static final int NETWORK_UNSPECIFIED_ERROR = BASE + 7;

        /**
         * Timer overtime
         */
        public static final int TIMER_OVERTIME = BASE + 9;

        /**
         * Bearer build fail
         */
        public static final int BEARER_BUILD_FAIL = BASE + 8;

        /**
         * Illegal user
         */
        public static final int ILLEGAL_USER = BASE + 11;

        /**
         * Forbidden by operator
         */
        public static final int FORBBIDEN_BY_OPERAOR = BASE + 10;

        /**
         * Service not support
         */
        public static final int SERVICE_NOT_SUPPORTED = BASE + 12;

        /**
         * Service not support by network
         */
        public static final int SERVICE_NOT_SUPPORTED_BY_NET = BASE + 13;

        /**
         * Service not license
         */
        public static final int SERVICE_NOT_LIBGERAL = BASE + 14;

        /**
         * calling user no right
         */
        public static final int CALLINGUSER_NO_RIGHT = BASE + 15;

        /**
         * ptinumber has been used by message
         */
        public static final int PTI_ALREADY_BE_USED = BASE + 16;

        /**
         * procedure conflict error
         */
        public static final int PROCEDURE_CONFLICT = BASE + 17;

        /**
         * message error
         */
        public static final int MESSAGE_ERROR = BASE + 18;

        /**
         * Invalid IE
         */
        public static final int INVALID_IE = BASE + 19;

        /**
         * Undefined IE
         */
        public static final int UNDEFINED_IE = BASE + 20;

        /**
         * Error Optional IE
         */
        public static final int Error_Optional_IE = BASE + 21;

        /**
         * Message conflict to protocal
         */
        public static final int MESSAGE_CONFICT_TO_PROTOCAL = BASE + 22;

        /**
         * roaming forbbiden
         */
        public static final int ROAMING_FORBBIDEN = BASE + 23;

        /**
         * deregister cause of power off
         */
        public static final int DEREGISTER_CAUSE_OF_POWEROFF = BASE + 24;

        /**
         * deregister cause of the standard
         */
        public static final int DEREGISTER_CAUSE_OF_STANDARD = BASE + 25;

        /**
         * re-register after deregister
         */
        public static final int RE_REGISTER_AFTER_DEREGISTER = BASE + 26;

        /**
         * deregister cause of breakoff
         */
        public static final int DEREGISTER_CAUSE_OF_BREAKOFF = BASE + 27;

        /**
         * group not exist
         */
        public static final int GROUP_NOT_EXIST = BASE + 28;

        /**
         * administrator forbids this group
         */
        public static final int ADMINISTRATOR_FORBIDS_THIS_GROUP = BASE + 29;

        /**
         * called number disabled by OPERATOR
         */
        public static final int CALLED_NUMBER_DISABLED_BY_OPERATOR = BASE + 31;

        /**
         * group user invalid
         */
        public static final int GROUP_USER_INVALID = BASE + 32;

        /**
         * called number not exist
         */
        public static final int CALLED_NUMBER_NOT_EXIST = BASE + 30;

        /**
         * calleduser has no right
         */
        public static final int CALLED_NUMBER_HAS_NO_RIGHT = BASE + 33;

        /**
         * called number has power off yet
         */
        public static final int CALLED_NUMBER_HAS_POWEROFF = BASE + 34;

        /**
         * called number no respones
         */
        public static final int CALLED_NUMBER_NO_RESPONES = BASE + 35;

        /**
         * the operation finished with state
         */
        public static final int RELEASED_NOMALLY_BY_UE_OR_DISPATCHER = BASE + 36;

        /**
         * the operation realease force by dispatcher
         */
        public static final int RELEASED_FORCED_BY_DISPATCHER = BASE + 37;

        /**
         * the operation released abnormal
         */
        public static final int RELEASED_ABNORMAL = BASE + 38;

        /**
         * the called number is busy
         */
        public static final int THE_CALLEDNUMBER_IS_BUSING = BASE + 39;

        /**
         * the called number is alerting
         */
        public static final int THE_CALLEDNUMBER_IS_ALERTING_BUT_NOT_ANSWER = BASE + 40;

        /**
         * the called number refuse to answer
         */
        public static final int THE_CALLEDNUMBER_REFUSE_TO_ANSWER = BASE + 41;

        /**
         * the released by a higher priority user
         */
        public static final int RELEASED_BY_HIGH_PRIORITY_USER = BASE + 42;

        /**
         * No right to speak
         */
        public static final int NO_RIGHT_TO_SPEAK = BASE + 43;

        /**
         * Queue reach the limit
         */
        public static final int QUEUE_REACH_THELIMIT = BASE + 44;

        /**
         * Wait out of time
         */
        public static final int WAIT_OUT_OF_TIME = BASE + 45;

        /**
         * Kick out of the queue
         */
        public static final int KICK_OUT_OF_THE_QUEUE = BASE + 46;

        /**
         * the released by UE
         */
        public static final int RELEASED_BY_UE = BASE + 47;

        /**
         * Speak right race to control
         */
        public static final int SPEAK_RIGHT_RACE_TO_CONTROL = BASE + 48;

        /**
         * speaker time will be over time
         */
        public static final int SPEAKER_TIMER_WILL_BE_OVER_TIME = BASE + 49;

        /**
         * The Add group already exist
         */
        public static final int THE_ADD_GROUP_EXIST_IN_UE = BASE + 50;

        /**
         * the delete group not exist
         */
        public static final int THE_DEL_GROUP_NOT_EXIST_IN_UE = BASE + 51;

        /**
         * The modify group not exist
         */
        public static final int THE_MOD_GROUP_NOT_EXIST_IN_UE = BASE + 52;

        /**
         * Over the max group number
         */
        public static final int OVER_THE_MAX_GROUP_NUMBER = BASE + 53;

        /**
         * Arrearage
         */
        public static final int ARREARAGE = BASE + 54;

        /**
         * User is not in the service area
         */
        public static final int USER_IS_NOT_IN_THE_SERVICE_AREA = BASE + 56;

        /**
         * Not exist
         */
        public static final int NOT_EXIST = BASE + 55;

        /**
         * Time out release
         */
        public static final int TIME_OUT_RELEASE = BASE + 58;

        /**
         * Calleenumber is not in the service area
         */
        public static final int CALLEDNUMBER_IS_NOT_IN_THE_SERVICE_AREA = BASE + 59;
        /**
         * ECN_FORCE_TO_RELEASE is 1557 (BASE 1500 + 57). Fields here are not declared in value
         * order, so go by the offset, not the position: this one follows the +59 code, and +8,
         * +10, +30 and +55 also follow larger offsets. Offsets +1 to +62 are each used exactly
         * once, giving 1501 to 1562 with no gaps and no duplicates, so the next free offset is +63
         * (1563). Neither BASE (1500) nor BASE_CP (2000) is a code itself. The BASE_CP codes run
         * from 2001 to 2012, so codes in the BASE range must stay below 2000 to keep the two
         * ranges apart.
         */
        public static final int ECN_FORCE_TO_RELEASE = BASE + 57;

        /**
         * Floor wait cancelled
         */
        public static final int FLOOR_WAIT_CANCELLED = BASE + 60;

        /**
         * End to end encryption error
         */
        public static final int END_TO_END_ENCRYPTION_ERROR = BASE + 61;

        /**
         * Called number not available
         */
        public static final int CALLED_NUMBER_NOT_AVAILABLE = BASE + 62;

        /**
         * The base of the CP causes
         */
        public static final int BASE_CP = 2000;

        /**
         * M2M 网络侧错误
         */
        public static final int NETWORK_ERROR = BASE_CP + 1;

        /**
         * M2M 服务失败
         */
        public static final int OUT_OF_SERVICE = BASE_CP + 2;

        /**
         * M2M 服务冲突
         */
        public static final int SERVICE_CONFLICT = BASE_CP + 3;

        /**
         * M2M 内部未归类错误
         */
        public static final int INNER_UNSPECIFIED_ERROR = BASE_CP + 4;

        /**
         * 本地服务选项不支持
         */
        public static final int LOCAL_SERVICE_OPTION_NOT_SUPPORTED = BASE_CP + 5;

        /**
         * IMSI 暂时被阻塞
         */
        public static final int IMSI_IS_TEMPORARILY_BLOCKED = BASE_CP + 6;

        /**
         * IMSI 永久被阻塞
         */
        public static final int IMSI_IS_PERMANENTIY_BLOCKED = BASE_CP + 7;

        /**
         * 集群已去注册
         */
        public static final int TRUNKING_DEREGISTERED = BASE_CP + 8;

        /**
         * 请求订阅的组不允许订阅(只有动态组支持)
         */
        public static final int REQUEST_GROUP_NOT_SUBSCRIBED = BASE_CP + 9;

        // 公共接口特定参数错误
        public static final int INVALID_PARAMETERS = BASE_CP + 10;

        /**
         * 组更新进行中
         */
        public static final int GROUP_UPDATE_ONGOING = BASE_CP + 11;

        /**
         * 用户处于高优先级任务中
         */
        public static final int USER_IN_HIGH_PRIORITY_TASK = BASE_CP + 12;
    }
}
