/*
 * Declares the single onMessage callback for LBS messages, together with message id, payload key
 * and subscription type constants.
 */
package lte.trunk.tapp.sdk.lbs;

import lte.trunk.tapp.sdk.server.EMessage;

/**
 * this interface is lbs callback function, contains message handle function only
 */
public interface ILbsCallback
{
    /**
     * Message ids run from 1001 to 1005 and must stay distinct from one another.
     */
    public static final int EMESSAGE_ID_GPSINFO = 1001;

    public static final int EMESSAGE_ID_GET_MAPLIST = 1002;

    public static final int EMESSAGE_ID_DOWNLOAD_PROGRESS = 1003;
    
    public static final int EMESSAGE_ID_SUBSCRIBE_ACK = 1004;
    
    public static final int EMESSAGE_ID_BATCH_GPSINFO = 1005;

    public static final String LBS_DOWNLOAD_TYPE = "downloadType";

    public static final String LBS_DOWNLOAD_PROCESS = "process";
    
    /**
     * LBS_DOWNLOAD_RESULT, LBS_GETLIST_RESULT and LBS_SUB_RESULT all use the key "result", so only
     * the message id tells them apart.
     */
    public static final String LBS_DOWNLOAD_RESULT = "result";
    
    public static final String LBS_DOWNLOAD_AREACODE = "areacode";

    public static final String LBS_GETLIST_RESULT = "result";
    
    public static final String LBS_SUB_RESULT = "result";
    public static final String LBS_SUB_TYPE = "type";
    public static final String LBS_SUB_GROUP = "group";

    /**
     * Values for the LBS_SUB_TYPE entry: 0 for group, 1 for user.
     */
    public static final int SUB_TYPE_GROUP = 0x00;
    public static final int SUB_TYPE_USER = 0x01;
    
    /**
     * the handle of all call back message
     * 
     * @param message is new message
     */
    public void onMessage(EMessage message);

}
