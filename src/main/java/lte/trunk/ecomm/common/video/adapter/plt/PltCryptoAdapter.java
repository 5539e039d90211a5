/*
 * Exposes the encryption service's crypto-card state through a singleton that answers whether the
 * card is enabled, ready, authenticated and able to encrypt point-to-point calls. Each raw query
 * wraps one EncryptServiceManager call and catches NoSuchMethodError. When the installed service
 * lacks that method, the query returns a default (-10000, false or null) instead of crashing. The
 * public checks turn these raw values into yes/no answers: ready means status 0, authenticated
 * means auth state 2, and capability is a substring match. The manager is fetched once in the
 * constructor and shared by every query.
 */
package lte.trunk.ecomm.common.video.adapter.plt;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;

public class PltCryptoAdapter {

    private static final String TAG = "PltCryptoAdapter";

    private EncryptServiceManager mEncryptServiceManager;

    /**
     * volatile lets threads that skip the lock in getInstance see a fully constructed object.
     */
    private static volatile PltCryptoAdapter ins = null;


    private PltCryptoAdapter() {
        mEncryptServiceManager = EncryptServiceManager.getDefault();
    }

    /**
     * Double-checked locking. The outer check avoids locking once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static PltCryptoAdapter getInstance() {
        if (ins == null) {
            synchronized(PltCryptoAdapter.class) {
                if (ins == null) {
                    ins = new PltCryptoAdapter();
                }
            }
        }

        return ins;
    }

    private int getCardStatus() {
        MyLog.i(TAG, "getCardStatus start");
        // The -10000 fallback never equals 0, so an unavailable method reads as "not ready" in
        // isCryptoCardReadyOK.
        int cardStatus = -10000;// default return -10000
        try {
            cardStatus = mEncryptServiceManager.isCardReady();
        } catch (NoSuchMethodError e) {
            MyLog.i(TAG, "getCardStatus NoSuchMethodError: " + e.getMessage());
        }
        MyLog.i(TAG, "getCardStatus return: " + cardStatus);

        return cardStatus;
    }

    public boolean isCryptoCardEnable() {
        MyLog.i(TAG, "isCryptoCardEnable start");
        boolean isEnable = false;// default return false
        try {
            isEnable = mEncryptServiceManager.isEncryptEnable();
        } catch (NoSuchMethodError e) {
            MyLog.i(TAG, "isCryptoCardEnable NoSuchMethodError: " + e.getMessage());
        }
        MyLog.i(TAG, "isCryptoCardEnable return: " + isEnable);
        return isEnable;
    }

    private int getCardAuthStat() {
        MyLog.i(TAG, "getCardAuthStat start");
        int cardStatus = -10000;// default return -10000
        try {
            cardStatus = mEncryptServiceManager.getCardAuthStat();
        } catch (NoSuchMethodError e) {
            MyLog.i(TAG, "getCardAuthStat NoSuchMethodError: " + e.getMessage());
        }
        MyLog.i(TAG, "getCardAuthStat return: " + cardStatus);

        return cardStatus;
    }

    /**
     * The raw value is returned, so callers must treat -10000 as "method unavailable" rather than
     * as a real card type.
     */
    public int getEncryptCardType() {
        MyLog.i(TAG, "getEncryptCardType start");
        int cardStatus = -10000;// default return -10000
        try {
            cardStatus = mEncryptServiceManager.getEncryptCardType();
        } catch (NoSuchMethodError e) {
            MyLog.i(TAG, "getEncryptCardType NoSuchMethodError: " + e.getMessage());
        }
        MyLog.i(TAG, "getEncryptCardType return: " + cardStatus);

        return cardStatus;
    }

    private String getEncryptCapability() {
        MyLog.i(TAG, "getEncryptCapability start");
        String capability = null;
        try {
            capability = mEncryptServiceManager.getEncryptCapability();
        } catch (NoSuchMethodError e) {
            MyLog.i(TAG, "getEncryptCapability NoSuchMethodError: " + e.getMessage());
        }
        MyLog.i(TAG, "getEncryptCapability return: " + capability);
        return capability;
    }

    public boolean isCryptoCardReadyOK() {
        int cardStatus = getCardStatus();
        return cardStatus == 0;
    }

    public boolean isCryptoCardAuthOK() {
        int authStatus = getCardAuthStat();
        // On failure, the card status is fetched only so it can be logged next to the auth state;
        // it does not change the result.
        boolean isAuthOK = authStatus == 2;
        if(!isAuthOK) {
            int cardStatus = getCardStatus();
            MyLog.i(TAG, "isCryptoCardAuthOK authStatus: " + authStatus
                    + ", cardStatus: " + cardStatus);
        }
        return isAuthOK;
    }

    public boolean hasPTPCallEncryptCapability() {
        String capability = getEncryptCapability();
        // A null or empty capability, including the fallback, gives false. Otherwise this is a
        // case-sensitive match anywhere in the string, so "A,PTPCallEncrypt,B" passes.
        return !TextUtils.isEmpty(capability) && capability.contains("PTPCallEncrypt");
    }

}
