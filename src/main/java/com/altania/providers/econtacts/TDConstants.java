package com.altania.providers.econtacts;

public class TDConstants {
    
    /**
     * Permission: required for getting send and receive tapp's broadcast.
     */
    public static final String PERMISSION_SEND_TAPP_BROADCAST =
            "lte.trunk.permission.SEND_TAPP_BROADCAST";
    
    /**
     * Permission: required for getting SSM permission.
     */
    public static final String PERMISSION_SECURITY_MANAGER = "lte.trunk.permission.SECURITY_MANAGER";
    
    
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    
    public static final int TD_ECALLS_NUMBERTYPE_DEFAULT = -1;
    /**
     * Scheme prefix put before group member numbers to form a tel URI.
     */
    public static final String GROUP_MEMBER_NUMBER_3GPP_PREFIX = "tel:";

    /**
     * Distinct values identify where a contact comes from.
     */
    public static final int CONTACT_UNI_TYPE_NATIVE = 0;
    public static final int CONTACT_UNI_TYPE_TD = 1;
}
