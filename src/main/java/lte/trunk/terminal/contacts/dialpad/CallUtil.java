package lte.trunk.terminal.contacts.dialpad;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.calllog.QueryUtil;

/**
 * This class has some util for calling.
 */
public class CallUtil
{
    /**
     * Uri scheme for telephone number URIs.
     */
    public static final String SCHEME_TEL = "tel";

    /**
     * Uri scheme for SIP address URIs.
     */
    public static final String SCHEME_SIP = "sip";

    /**
     * Uri scheme for mailto URIs.
     */
    public static final String SCHEME_MAILTO = "mailto";

    /**
     * Uri scheme for smsto URIs.
     */
    public static final String SCHEME_SMSTO = "smsto";

    /**
     * Uri scheme for imto URIs.
     */
    public static final String SCHEME_IMTO = "imto";

    /**
     * The extra used with an android.content.Intent to tell where the call request originated.
     */
    public static final String EXTRA_CALL_ORIGIN = "com.android.phone.CALL_ORIGIN";

    /**
     * The privileged action used to place a call.
     */
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.PRIVILEGED";

    /**
     * The intent key used to pass the call log presentation.
     */
    public static final String EXTRA_CALL_LOG_PRESENTATION =
        "EXTRA_CALL_LOG_PRESENTATION";

    /**
     * The intent key used to pass the subscription id.
     */
    public static final String SLOT_ID = "subscription";

    /**
     * Default subscription id.
     */
    public static final int DEFAULT_SUBSCRIPTION_ID = -1;

	 /**
     * 当紧凑压缩版本跟td终端运行的时候，需要设置成以下的intent
     */
    public static final ComponentName CALL_INTENT_DESTINATION = new ComponentName(
            "com.android.phone", "com.android.phone.PrivilegedOutgoingCallBroadcaster");


    public static Intent getCallIntent(String number)
    {
        // The cast selects the String origin overload, not the int subscription one.
        return getCallIntent(number, (String)null);
    }

    public static Intent getCallIntent(Uri uri)
    {
        return getCallIntent(uri, (String)null);
    }

    public static Intent getCallIntent(String number, String callOrigin)
    {
        return getCallIntent(getCallUri(number), callOrigin);
    }

    public static Intent getCallIntent(Uri uri, String callOriginString)
    {
        String action;
        // System builds use the privileged action, the same value as ACTION_CALL_PRIVILEGED. Other
        // builds use the plain call action.
        if (QueryUtil.isSystemAppForContacts())
        {
            action = "android.intent.action.PRIVILEGED";
        }
        else
        {
            action = "android.intent.action.CALL";
        }
        Intent intent = new Intent(action, uri);
        // setFlags replaces rather than adds, so this is the only flag on the new intent.
        intent.setFlags(0x10000000);
        // A null or empty origin adds no extra at all, so receivers see no CALL_ORIGIN key.
        if (!TextUtils.isEmpty(callOriginString))
        {
            intent.putExtra("com.android.phone.CALL_ORIGIN", callOriginString);
        }
		// This runs after the action is chosen, so on compact TD terminals the intent is sent
		// explicitly to the phone broadcaster whichever action was picked.
		if (BuildUtil.isCompact() && BuildUtil.isTdTerminal()) {
            intent.setComponent(CALL_INTENT_DESTINATION);
        }

        return intent;
    }

    public static Uri getCallUri(String number)
    {
        // A number containing '@' or its encoded form '%40' becomes a SIP URI, for example
        // "100@host" gives scheme sip. Everything else uses tel.
        if (isUriNumber(number))
        {
            return Uri.fromParts("sip", number, null);
        }
        return Uri.fromParts("tel", number, null);
    }

    public static Intent getCallIntent(String number, int aSubId)
    {
    	 Intent intent = getCallIntent(number, null);
        // -1 equals DEFAULT_SUBSCRIPTION_ID and means no subscription extra is added.
        if (aSubId != -1)
        {
            intent.putExtra(SLOT_ID, aSubId);
        }
        return intent;
    }

    public static Intent getCallIntent(String number, int presentation, int aSubId)
    {
        Intent intent = getCallIntent(number, aSubId);
        // The presentation extra is always added, unlike the subscription extra.
        intent.putExtra(EXTRA_CALL_LOG_PRESENTATION, presentation);
        return intent;
    }

    public static boolean isUriNumber(String number)
    {
        if ((number == null) || ((!number.contains("@")) && (!number.contains("%40"))))
        {
            return false;
        }
        return true;
    }
}
