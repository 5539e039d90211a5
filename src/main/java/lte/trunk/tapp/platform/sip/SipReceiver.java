/*
 * Static holder for a WLAN flag, default SIP server and codec strings, preference key names, and a
 * shared Context.
 */
package lte.trunk.tapp.platform.sip;

import android.content.Context;

public class SipReceiver {
    public static boolean on_wlan = false;
    public static final String DEFAULT_SERVER = "pbxes.org";
    public static final String PREF_SERVER = "server";
    public static final String PREF_CODECS = "codecs_new";
    public static final String DEFAULT_CODECS = null;
    public static Context mContext = null;

}
