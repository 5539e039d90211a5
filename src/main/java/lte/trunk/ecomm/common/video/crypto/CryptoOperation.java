package lte.trunk.ecomm.common.video.crypto;

import android.text.TextUtils;

import lte.trunk.ecomm.common.video.adapter.PlatformInfo;
import lte.trunk.ecomm.common.video.adapter.media.MediaCryptoAdapter;
import lte.trunk.ecomm.common.video.adapter.plt.PltCryptoAdapter;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * CryptoOperation
 */
public class CryptoOperation {
    private static final String TAG = "CryptoOperation";

    /***************************************INVITE OPERATION**************************************/

    /**
     * is support KDC capability
     * @return true: support KDC capability, false: not support KDC capability
     */
    public static boolean isSupportCryptoCallInvite() {
        // Checks run in order and the first failure returns false without logging; only a full
        // pass is logged.
        if (!PlatformInfo.supportKdcEncrypt()) {
            return false;
        }
        if (!PltCryptoAdapter.getInstance().isCryptoCardAuthOK()) {
            return false;
        }
        if (!PltCryptoAdapter.getInstance().isCryptoCardEnable()) {
            return false;
        }
        if (!PltCryptoAdapter.getInstance().hasPTPCallEncryptCapability()) {
            return false;
        }
        MyLog.i(TAG, "isSupportCryptoCallInvite check success");
        return true;
    }

    /***************************************IN COMING OPERATION**************************************/

    /**
     * is support crypto capability for incoming call
     * @return true: support capability, false: not support capability
     */
    public static boolean isSupportCryptoCallInComing() {
        // Unlike the invite check, this one does not require isCryptoCardEnable, so an incoming
        // call can pass with the card disabled.
        if (!PlatformInfo.supportKdcEncrypt()) {
            return false;
        }
        if (!PltCryptoAdapter.getInstance().isCryptoCardAuthOK()) {
            return false;
        }
        if (!PltCryptoAdapter.getInstance().hasPTPCallEncryptCapability()) {
            return false;
        }
        MyLog.i(TAG, "isSupportCryptoCallInComing check success");
        return true;
    }

    /**
     * get CryptoKey
     * @param cryptMode cryptMode
     * @param callType callType
     * @param tun tun
     * @return key info
     */
    public static String getKdcCryptoRequest(int cryptMode, int callType, String tun) {
        // The tun is reduced to at most its first 16 digits. An empty tun becomes null and is
        // passed on as null.
        String number = convertNumberToPureDigit(tun, 16);
        return MediaCryptoAdapter.getInstance().getCryptoKey(cryptMode,callType,number);
    }

    /**setCryptoKey
     * @param cryptMode cryptMode
     * @param callType callType
     * @param cryptoKey cryptoKey value
     * @param tun tun
     * @return result code
     */
    public static int setCryptoKey(int cryptMode, int callType, String cryptoKey, String tun) {
        // Uses the same 16-digit reduction as getKdcCryptoRequest, so the number used to set the
        // key matches the one used to request it.
        String number = convertNumberToPureDigit(tun, 16);
        return MediaCryptoAdapter.getInstance().setCryptoKeyInfo(cryptMode, callType, cryptoKey, number);
    }

    /**
     * set setErrCryptoKey
     * @param cryptMode cryptMode
     * @param callType callType
     * @param errCryptoKeyValue errCryptoKeyValue
     * @return code
     */
    public static int setErrCryptoKey(int cryptMode, int callType, String errCryptoKeyValue) {
        return MediaCryptoAdapter.getInstance().setErrCryptoKey(cryptMode, callType, errCryptoKeyValue);
    }

    /**
     * set encrypt switch
     * @param enable enable encrypt
     * @param engineType engineType
     * @param callType callType
     * @param cryptMode cryptMode
     */
    public static void setEncryptSwitch(boolean enable, int engineType ,int callType, int cryptMode) {
        MediaCryptoAdapter.getInstance().setEncryptSwitch(enable, engineType, callType, cryptMode);
    }

    /**
     * clear crypto session in media
     * @param callType callType
     */
    public static void clearPltCryptoSession(int callType) {
        // Logged before the call so the call type is recorded even if clearing fails.
        MyLog.i(TAG, "clearPltCryptoSession callType: " + callType);
        MediaCryptoAdapter.getInstance().clearPltCryptoSession(callType);
    }

    /**
     * keep only the digits of the tun, at most maxLength of them
     * @param callNumber tun
     * @param maxLength max length
     * @return convert number
     */
    public static String convertNumberToPureDigit(String callNumber, int maxLength) {
        // Returns null for a null or empty number or for maxLength <= 0. A number that contains no
        // digits returns an empty string, not null.
        if (TextUtils.isEmpty(callNumber) || maxLength <= 0) {
            MyLog.i(TAG,
                    "convertNumberToPureDigit error, callNumber:"
                            + Utils.toSafeId(callNumber)
                            + ", maxLength:"
                            + maxLength);
            return null;
        }

        StringBuilder numberBuilder = new StringBuilder();
        int len = callNumber.length();
        int digitCount = 0;
        // Non-digits are skipped and digits keep their order. For example, "ab12cd345" with
        // maxLength 4 gives "1234".
        for (int i = 0; i < len; i++) {
            char ch = callNumber.charAt(i);
            if(Character.isDigit(ch)) {
                numberBuilder.append(ch);
                digitCount++;
            } else {
                continue;
            }
            // Checked after each appended digit, so the loop stops with exactly maxLength digits
            // and ignores the rest of the number.
            if (digitCount == maxLength) {
                break;
            }
        }
        return numberBuilder.toString();
    }

    /**
     * isSupportCryptoSuite
     * @param engineType engineType
     * @param callType callType
     * @param suite cryptoSuite
     * @return result
     */
    public static boolean isSupportCryptoSuite(int engineType, int callType, String suite) {
        return MediaCryptoAdapter.getInstance().isSupportCryptoSuite(engineType, callType, suite);
    }

    /**
     * requestCryptoInfo
     * @param engineType engineType
     * @param callType callType
     * @param suite cryptoSuite
     * @return crypto info
     */
    public static String requestCryptoInfo(int engineType, int callType, String suite) {
        return MediaCryptoAdapter.getInstance().requestCryptoInfo(engineType, callType, suite);
    }

    /**
     * addACryptoPolicy
     * @param engineType engineType
     * @param callType callType
     * @param isAudio isAudio
     * @param isSender isSender
     * @param suite cryptoSuite
     * @param cryptoInfo cryptoInfo
     * @return result
     */
    public static boolean addACryptoPolicy(int engineType, int callType, boolean isAudio,
                                           boolean isSender, String suite, String cryptoInfo) {
        return MediaCryptoAdapter.getInstance().addACryptoPolicy(engineType, callType, isAudio,
                isSender, suite, cryptoInfo);
    }

    /**
     * requestLocalCryptoSuite
     * @return crypto
     */
    public static String requestLocalCryptoSuite() {
        return MediaCryptoAdapter.getInstance().requestLocalCryptoSuite();
    }

    /**
     * clearAllPolicies
     * @param engineType engineType
     * @param callType callType
     */
    public static void clearAllPolicies(int engineType, int callType) {
        MediaCryptoAdapter.getInstance().clearAllPolicies(engineType, callType);
    }
}
