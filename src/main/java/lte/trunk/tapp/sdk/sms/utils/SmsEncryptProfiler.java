/*
 * Decides whether SMS, MMS, GIS and local encryption are available by querying
 * EncryptServiceManager for the card state, card type and capability string. Each check first
 * requires a TD terminal and a present card, then fetches the service again into the shared static
 * mEm, which every call overwrites. The group SMS and MMS checks build on the single-message
 * checks, and the capability checks consult the card-type helpers.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;

/**
 *
 * 短信和彩信加密profile
 */
public class SmsEncryptProfiler {

    private static final String TAG = "SMS_ENC";

    /**
     * Holds only the most recently fetched service instance; each method reassigns it before use
     * instead of relying on an earlier call.
     */
    private static EncryptServiceManager mEm;

    /**
     * 判断短信是否加密可用
     */
    public static boolean isSmsEncEnable() {
        boolean result = false;
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }

        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();

        if (null == mEm) {
            return false;
        }

        String encryptCapabilities = mEm.getEncryptCapability();
        if (TextUtils.isEmpty(encryptCapabilities)) {
            return false;
        } else {
            // A substring match: "SmsEncrypt" must appear and the card type must be 1 or 6, so a
            // type 4 card, which the log labels narrowband, gets false.
            if (encryptCapabilities.contains("SmsEncrypt")) {
                if (isArmyCard() || isDaTangCard() ) {  //窄带短信不加密
                    result = true;
                } else {
                    result = false;
                }
            } else {
                return false;
            }
        }
        return result;
    }

    public static boolean isMmsEncEnable() {
        boolean result = false;
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }

        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();

        if (null == mEm) {
            return false;
        }

        String encryptCapabilities = mEm.getEncryptCapability();
        if (TextUtils.isEmpty(encryptCapabilities)) {
            return false;
        } else {
            // Same rule as isSmsEncEnable, keyed on "MmsEncrypt".
            if (encryptCapabilities.contains("MmsEncrypt")) {
                if (isArmyCard() || isDaTangCard() ) {   //窄带彩信不加密.
                    result = true;
                } else {
                    result = false;
                }
            } else {
                return false;
            }
        }
        return result;
    }

    public static boolean isGisEncEnable() {
        boolean result = false;
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }

        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();

        if (null == mEm) {
            return false;
        }

        String encryptCapabilities = mEm.getEncryptCapability();
        if (TextUtils.isEmpty(encryptCapabilities)) {
            return false;
        } else {
            if (encryptCapabilities.contains("GISEncrypt")) {
                // Unlike the SMS and MMS checks, GIS encryption accepts only card type 1.
                if (isArmyCard()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                return false;
            }
        }
        return result;
    }


    /**
     * 只有军队卡才会支持群组短信加密
     */
    public static boolean isGroupSmsEncEnable() {
        // Requires isSmsEncEnable, then narrows to card type 1, so a type 6 card that passes the
        // SMS check is refused here.
        if (!isSmsEncEnable()) {
            return false;
        }
        if (isArmyCard()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 只有军队卡才会支持群组彩信加密
     */
    public static boolean isGroupMmsEncEnable() {
        if (!isMmsEncEnable()) {
            return false;
        }

        if (isArmyCard()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 只有军队卡才会支持本地加密
     */
    public static boolean isLocalEncEnable() {
        // Ignores the capability string; only the card type decides.
        return isArmyCard();
    }

    public static boolean isArmyCard() {
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }
        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();
        if (null == mEm) {
            return false;
        }

        // The logged value and the compared value come from two separate getEncryptCardType calls;
        // per the log legend, 1 is army_card.
        MyLog.i(TAG, " Cardtype  0--no_card, 1--army_card, 4--narrowband,6--DT_card:" + mEm.getEncryptCardType());
        return 1 == mEm.getEncryptCardType();
    }

    public static boolean isDaTangCard() {
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }

        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();
        if (null == mEm) {
            return false;
        }

        MyLog.i(TAG, " Cardtype  0--no_card, 1--army_card, 4--narrowband,6--DT_card:" + mEm.getEncryptCardType());

        // 6 is the value the log legend labels DT_card.
        return 6 == mEm.getEncryptCardType();
    }

    public static boolean isNarrowBandCard() {
        // Has no TD terminal check of its own; isExistCard performs it.
        if (!isExistCard()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();
        if (null == mEm) {
            return false;
        }

        if (4 == mEm.getEncryptCardType()) {
            MyLog.i(TAG, "isNarrowBandCard true.");
            return true;
        }
        return false;
    }

    public static boolean isExistCard() {
        if (!DeviceInfo.isTDTerminal()) {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();

        if (null == mEm) {
            return false;
        }
        // Any nonzero card state counts as a present card.
        return 0 != mEm.getCardStat();
    }

    public static boolean isCardAvailble() {
        boolean result = false;
        if (!isExistCard()) {
            return result;
        }

        mEm = EncryptServiceManager.getDefault();

        if (null == mEm) {
            return false;
        }

        // Needs an isCardReady result of exactly 0 and a card auth state of exactly 2; any other
        // value of either gives false.
        result = (0 == mEm.isCardReady()) && (2 == mEm.getCardAuthStat());
        MyLog.i(TAG, "isCardAvailble: " + result);
        return result;
    }
}
