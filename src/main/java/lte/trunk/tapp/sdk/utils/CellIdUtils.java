/*
 * Builds a cell identity string by joining a six-hex-digit encoding of the PLMN with an
 * eight-hex-digit cell ID. getBtruncCellIdString is the only public entry point. It splits the
 * PLMN into MCC and MNC, turns each into three hex digits with formatHexString, interleaves their
 * digits, and appends the zero-padded cell ID.
 */
package lte.trunk.tapp.sdk.utils;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class CellIdUtils {

    private static final String TAG = "CellIdUtils";

    public static String getBtruncCellIdString(String strPlmn, String cellId) {
        if ((strPlmn == null) || (cellId == null)) {
            MyLog.i(TAG, "plmn or realCellId is null, return null .");
            // Returns the four-character text "null", not a null reference, when either input is
            // missing.
            return "null";
        }
        
        String mccMnc = getBtruncMccMncFromPlmn(strPlmn);
        String cellIdString = getRealCellIdHexString(cellId);
        MyLog.i(TAG, "mccMnc : " + Utils.toSafeText(mccMnc) + ", cellIdString : " + Utils.toSafeText(cellIdString));
        return mccMnc + cellIdString;
    }
    
    private static String getBtruncMccMncFromPlmn(String plmn) {
        MyLog.i(TAG, "getBtruncMccMncFromPlmn input plmn is " + Utils.toSafeText(plmn));
        StringBuffer stringBuffer = new StringBuffer();
        // An empty PLMN or one shorter than three characters yields "000000". With exactly three
        // characters the MNC substring is empty, parseInt fails, and the MNC is encoded as 0.
        if (TextUtils.isEmpty(plmn) || plmn.length() < 3) {
            stringBuffer.append("000000");
        } else {
            String demicalMcc = plmn.substring(0, 3);
            String demicalMnc = plmn.substring(3);
            MyLog.i(TAG, "demicalMcc :" + Utils.toSafeText(demicalMcc) + ", demicalMnc :" + Utils.toSafeText(demicalMnc));
            int mcc = 0;
            int mnc = 0;
            try {
                mcc = Integer.parseInt(demicalMcc);
            } catch (NumberFormatException numberFormatException) {
                MyLog.e(TAG, "demicalMcc String is " + Utils.toSafeText(demicalMcc) + ", not number");
            }

            try {
                mnc = Integer.parseInt(demicalMnc);
            } catch (NumberFormatException numberFormatException) {
                MyLog.e(TAG, "demicalMnc String is " + Utils.toSafeText(demicalMnc) + ", not number");
            }

            String hexMccString = formatHexString(mcc);
            String hexMncString = formatHexString(mnc);
            // Digit order is MCC digits 2-3, MNC digit 1, MCC digit 1, then MNC digits 2-3. For
            // example, plmn "12345" gives mcc 123 = "07b" and mnc 45 = "02d", so the result is
            // "7b"+"0"+"0"+"2d" = "7b002d".
            stringBuffer.append(hexMccString.substring(1));
            stringBuffer.append(hexMncString.substring(0, 1));
            stringBuffer.append(hexMccString.substring(0, 1));
            stringBuffer.append(hexMncString.substring(1));
        }
        return stringBuffer.toString();
    }

    private static String formatHexString(int demicalInteger) {
        String hexString = Integer.toHexString(demicalInteger);
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(hexString)) {
            // Values above 0xfff keep only their last three hex digits, so 4096 = "1000" becomes
            // "000". Shorter strings are left-padded with zeros, so 5 becomes "005".
            if (hexString.length() >= 3) {
                stringBuffer.append(hexString.substring(hexString.length() - 3, hexString.length()));
            } else {
                stringBuffer.append(hexString);
                for (int i = 0; i < 3 - hexString.length(); i++) {
                    stringBuffer.insert(0, "0");
                }
            }
        } else {
            stringBuffer.append("000");
        }
        MyLog.i(TAG, "input demicalInteger is " + Utils.toSafeText("" + demicalInteger) + ", hexString" + Utils.toSafeText(hexString) + ",result is " + Utils.toSafeText(stringBuffer.toString()));
        return stringBuffer.toString();
    }

    private static String getRealCellIdHexString(String cell_id) {
        MyLog.i(TAG, "getRealCellIdHexString input cell_id " + Utils.toSafeText(cell_id));
        StringBuffer stringBuffer = new StringBuffer();
        if (TextUtils.isEmpty(cell_id)) {
            stringBuffer.append("00000000");
        } else if (cell_id.length() == 8) {
            stringBuffer.append(cell_id);
        } else if (cell_id.length() == 7) {
            stringBuffer.append("0");
            stringBuffer.append(cell_id);
        }
        return stringBuffer.toString();
    }

}
