package com.gardatix.tksdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's identity for the mall service.
 */
public class PhoneSecurityInfoOper {

    /** The device id (IMEI), or null when the phone does not give it to this app. */
    public static String getPhoneSecurityInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
