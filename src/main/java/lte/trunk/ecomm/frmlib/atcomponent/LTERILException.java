/*
 * Turns integer RIL error numbers into unchecked exceptions that carry both an Error kind and the
 * raw number. Callers go through mapErrorNumToException, which switches on the number. It returns
 * null for 0, a typed exception for each listed code, and logs and falls back to INVALID_RESPONSE
 * for anything else. The kind and the number are fixed once the constructor runs, and callers read
 * them back through getPTTRILError and getPTTCause.
 */
package lte.trunk.ecomm.frmlib.atcomponent;

import lte.trunk.tapp.sdk.log.MyLog;

public class LTERILException extends RuntimeException {
    private static final String TAG = "LTERILException";
    private static final long serialVersionUID = 181365842L;
    /**
     * Kind of failure; it is also the source of the exception message, because the constructor
     * passes its name to super.
     */
    private Error e;
    /**
     * Raw number passed in. mapErrorNumToException stores the incoming errorNum here for every
     * code, so basic codes such as 2 land here as well as the 1000-range PTT codes.
     */
    private int pttCause;

    /**
     * Each trailing comment gives the number that maps to the constant in mapErrorNumToException.
     * The numbers have gaps (7, 1018, 1024) and do not follow ordinal(), which for
     * INVALID_RESPONSE is 0 rather than -1.
     */
    public enum Error {
        /**
         * Shared by code -1 and by every unrecognized code, so only getPTTCause tells the two
         * cases apart.
         */
        INVALID_RESPONSE, /*-1*/

        /* Basic Error */
        RADIO_NOT_AVAILABLE, /*1*/
        GENERIC_FAILURE, /*2*/
        PASSWORD_INCORRECT, /*3*/
        SIM_PIN2, /*4*/
        SIM_PUK2, /*5*/
        REQUEST_NOT_SUPPORTED, /*6*/
        OP_NOT_ALLOWED_DURING_VOICE_CALL, /*8*/
        OP_NOT_ALLOWED_BEFORE_REG_NW, /*9*/
        SMS_FAIL_RETRY, /*10*/
        SIM_ABSENT, /*11*/
        SUBSCRIPTION_NOT_AVAILABLE, /*12*/
        MODE_NOT_SUPPORTED, /*13*/
        FDN_CHECK_FAILURE, /*14*/
        ILLEGAL_SIM_OR_ME, /*15*/

        SETUP_DATA_CALL_FAILURE, /*16*/

        DIAL_MODIFIED_TO_USSD, /*17*/
        DIAL_MODIFIED_TO_SS, /*18*/
        DIAL_MODIFIED_TO_DIAL, /*19*/
        USSD_MODIFIED_TO_DIAL, /*20*/
        USSD_MODIFIED_TO_SS, /*21*/
        USSD_MODIFIED_TO_USSD, /*22*/
        SS_MODIFIED_TO_DIAL, /*23*/
        SS_MODIFIED_TO_USSD, /*24*/
        SS_MODIFIED_TO_SS, /*25*/
        SUBSCRIPTION_NOT_SUPPORTED, /*26*/

        /* PTT Error */
        NETWORK_FAILED, /*1001*/
        PTT_UNASSIGNED, /*1002*/
        GROUP_CLOSED_BY_GROUP_OWNER, /*1003*/
        USER_AUTHENTICATION_FAILED, /*1004*/
        GROUP_CLOSED_BY_DISPATCHER, /*1005*/
        GROUP_CLOSED_BY_TIMEOUT, /*1006*/
        SERVICE_NOT_SUPPORTED, /*1007*/
        SERVICE_NOT_SUBSCRIBED, /*1008*/
        SPEAKER_TIMEOUT, /*1009*/
        RELEASE_FOR_HIGH_PRIORITY_USER, /*1010*/
        QUEUE_TIMEOUT, /*1011*/
        TEMP_BLOCKED, /*1012*/
        PERMANENT_BLOCKED, /*1013*/
        QUEUE_FORCE_CANCELLED, /*1014*/
        GROUP_NOT_SUBSCRIBED, /*1015*/
        QUEUE_FULL, /*1016*/
        UNSPECIFIED_ERROR, /*1017*/
        INVALID_PARAMETER, /*1019*/
        PTT_BUSY, /*1020*/
        NETWORK_ABNORMAL, /*1021*/
        NETWORK_DETACH, /*1022*/
        NOT_GROUPOWNER, /*1023*/
        HIGH_PRIORITY_GROUP_INTERRUPT, /*1025*/
        USER_INTERRUPT /*1026*/

    }

    /**
     * The message is the enum name, for example "GENERIC_FAILURE". A null e throws
     * NullPointerException at e.toString() before any field is set.
     */
    public LTERILException(Error e, int pttCause){
        super(e.toString());
        this.e = e;
        this.pttCause = pttCause;
    }

    /**
     * Each listed number gets its own constant, and the number itself is kept as the cause.
     * Example: 1020 gives PTT_BUSY with cause 1020, while 7 hits the default branch and gives
     * INVALID_RESPONSE with cause 7.
     */
    public static LTERILException mapErrorNumToException(int errorNum) {
        switch(errorNum) {
            case -1: return new LTERILException(Error.INVALID_RESPONSE, errorNum);
            // Returns null instead of an exception, so a caller that throws the result must check
            // for null first.
            case 0: return null;
            /******************Basic Error*******************/
            case 1: return new LTERILException(Error.RADIO_NOT_AVAILABLE, errorNum);
            case 2: return new LTERILException(Error.GENERIC_FAILURE, errorNum);
            case 3: return new LTERILException(Error.PASSWORD_INCORRECT, errorNum);
            case 4: return new LTERILException(Error.SIM_PIN2, errorNum);
            case 5: return new LTERILException(Error.SIM_PUK2, errorNum);
            case 6: return new LTERILException(Error.REQUEST_NOT_SUPPORTED, errorNum);
            case 8: return new LTERILException(Error.OP_NOT_ALLOWED_DURING_VOICE_CALL, errorNum);
            case 9: return new LTERILException(Error.OP_NOT_ALLOWED_BEFORE_REG_NW, errorNum);
            case 10: return new LTERILException(Error.SMS_FAIL_RETRY, errorNum);
            case 11: return new LTERILException(Error.SIM_ABSENT, errorNum);
            case 12: return new LTERILException(Error.SUBSCRIPTION_NOT_AVAILABLE, errorNum);
            case 13: return new LTERILException(Error.MODE_NOT_SUPPORTED, errorNum);
            case 14: return new LTERILException(Error.FDN_CHECK_FAILURE, errorNum);
            case 15: return new LTERILException(Error.ILLEGAL_SIM_OR_ME, errorNum);
            case 16: return new LTERILException(Error.SETUP_DATA_CALL_FAILURE, errorNum);
            case 17: return new LTERILException(Error.DIAL_MODIFIED_TO_USSD, errorNum);
            case 18: return new LTERILException(Error.DIAL_MODIFIED_TO_SS, errorNum);
            case 19: return new LTERILException(Error.DIAL_MODIFIED_TO_DIAL, errorNum);
            case 20: return new LTERILException(Error.USSD_MODIFIED_TO_DIAL, errorNum);
            case 21: return new LTERILException(Error.USSD_MODIFIED_TO_SS, errorNum);
            case 22: return new LTERILException(Error.USSD_MODIFIED_TO_USSD, errorNum);
            case 23: return new LTERILException(Error.SS_MODIFIED_TO_DIAL, errorNum);
            case 24: return new LTERILException(Error.SS_MODIFIED_TO_USSD, errorNum);
            case 25: return new LTERILException(Error.SS_MODIFIED_TO_SS, errorNum);
            case 26: return new LTERILException(Error.SUBSCRIPTION_NOT_SUPPORTED, errorNum);
            /*********************PTT*************************/
            case 1001: return new LTERILException(Error.NETWORK_FAILED, errorNum);
            case 1002: return new LTERILException(Error.PTT_UNASSIGNED, errorNum);
            case 1003: return new LTERILException(Error.GROUP_CLOSED_BY_GROUP_OWNER, errorNum);
            case 1004: return new LTERILException(Error.USER_AUTHENTICATION_FAILED, errorNum);
            case 1005: return new LTERILException(Error.GROUP_CLOSED_BY_DISPATCHER, errorNum);
            case 1006: return new LTERILException(Error.GROUP_CLOSED_BY_TIMEOUT, errorNum);
            case 1007: return new LTERILException(Error.SERVICE_NOT_SUPPORTED, errorNum);
            case 1008: return new LTERILException(Error.SERVICE_NOT_SUBSCRIBED, errorNum);
            case 1009: return new LTERILException(Error.SPEAKER_TIMEOUT, errorNum);
            case 1010: return new LTERILException(Error.RELEASE_FOR_HIGH_PRIORITY_USER, errorNum);
            case 1011: return new LTERILException(Error.QUEUE_TIMEOUT, errorNum);
            case 1012: return new LTERILException(Error.TEMP_BLOCKED, errorNum);
            case 1013: return new LTERILException(Error.PERMANENT_BLOCKED, errorNum);
            case 1014: return new LTERILException(Error.QUEUE_FORCE_CANCELLED, errorNum);
            case 1015: return new LTERILException(Error.GROUP_NOT_SUBSCRIBED, errorNum);
            case 1016: return new LTERILException(Error.QUEUE_FULL, errorNum);
            case 1017: return new LTERILException(Error.UNSPECIFIED_ERROR, errorNum);
            case 1019: return new LTERILException(Error.INVALID_PARAMETER, errorNum);
            case 1020: return new LTERILException(Error.PTT_BUSY, errorNum);
            case 1021: return new LTERILException(Error.NETWORK_ABNORMAL, errorNum);
            case 1022: return new LTERILException(Error.NETWORK_DETACH, errorNum);
            case 1023: return new LTERILException(Error.NOT_GROUPOWNER,errorNum);
            case 1025: return new LTERILException(Error.HIGH_PRIORITY_GROUP_INTERRUPT,errorNum);
            case 1026: return new LTERILException(Error.USER_INTERRUPT, errorNum);

            // Reached for any number without a case, such as 7, 27, 1018 or 1024. The number is
            // logged and kept as the cause so it is not lost.
            default:
                MyLog.e(TAG, "Unrecognized RIL errno " + errorNum);
                return new LTERILException(Error.INVALID_RESPONSE, errorNum);
        }
    }

    /**
     * Returns the kind for basic codes too, not just the PTT range.
     */
    public Error getPTTRILError(){
        return e;
    }

    public int getPTTCause(){
        return pttCause;
    }

}
