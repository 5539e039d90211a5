/*
 * Acts on a phone number according to an integer type. Type 1 starts a public-number call and type
 * 4 a TMO call, both through TDUtils; the other branches each build an intent for the number.
 */
package lte.trunk.terminal.contacts.interactions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

public class PhoneNumberInteraction {

    private static final String TAG = "PhoneNumberInteraction";
    /**
     * Used to specify the external call-origin from which any call-related
     * action originated.
     */
    public static final String EXTRA_CALL_ORIGIN = "com.android.phone.CALL_ORIGIN";

    public static void performAction(Context context, String phoneNumber, int type,
            String callOrigin, int subId) {
        switch (type) {
            // Type codes: 1 public-number call, 2 sms: intent, 3 ACTION_EDIT intent with the
            // ipcallsetting INPUT category, 4 TMO call, anything else a tel: ACTION_CALL intent.
            case 1:
                ECLog.i(TAG, "startPubCall----------------");
                TDUtils.startPubNumberCall(context, phoneNumber);
                break;

            case 2:
                Intent intent3 = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("sms", phoneNumber, null));
                ECLog.i(TAG, IoUtils.getConfusedText(intent3.getAction()));
                break;

            case 3:
                Intent intentnew = new Intent(Intent.ACTION_EDIT);

                intentnew.addCategory("com.android.ipcallsetting.INPUT");
                intentnew.putExtra("pickByIntent", true);
                intentnew.putExtra("phoneNumber", phoneNumber);
                break;

            case 4:
                ECLog.i(TAG, "dial out initiateTmoCall 6666");
                TDUtils.initiateTmoCall(context, phoneNumber);
                break;
            // Any type outside 1 to 4, including 0 and negative values, lands here.
            default:
                Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
                // callOrigin is attached under EXTRA_CALL_ORIGIN only when it is non-null.
                if (callOrigin != null) {
                    intent2.putExtra(EXTRA_CALL_ORIGIN, callOrigin);
                }

        }
    }
}
