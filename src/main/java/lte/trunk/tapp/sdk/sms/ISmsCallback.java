/*
 * Declares a single callback that receives EMessage objects, plus string type tags and integer
 * event IDs that implementations can compare against a delivered message to tell its kind.
 */
package lte.trunk.tapp.sdk.sms;

import lte.trunk.tapp.sdk.server.EMessage;

public interface ISmsCallback
{
    public static final String EMESSAGE_TYPE_PUB = "PUB";//发布消息
    public static final String EMESSAGE_TYPE_TMO = "TMO";
    public static final String EMESSAGE_TYPE_HTTPDOWNLOAD = "HTTPDOWNLOAD";
    public static final String EMESSAGE_TYPE_HTTPUPLOAD = "HTTPUPLOAD";
    /**
     * The event IDs run consecutively from 4001 to 4007 and each is distinct, so a new ID must not
     * reuse one of these values.
     */
    public static final int EMESSAGE_ID_THREADTABLE_CHANGE = 4001;
    public static final int EMESSAGE_ID_HTTPPROGRESS_CHANGE = 4002;
    public static final int EMESSAGE_ID_GROUPMEMBER_CHANGE = 4003;
    public static final int EMESSAGE_ID_SMS_RECEIPT_CHANGE = 4004;
    public static final int EMESSAGE_ID_SMS_MEMSTATES_CHANGE = 4005;
    public static final int EMESSAGE_ID_SMS_NON_DISTURB_RESET_CHANGE = 4006;
    public static final int EMESSAGE_ID_SMS_SEND_STATUS_CHANGE = 4007;

    void onMessage(EMessage message);

}
