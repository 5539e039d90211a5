/*
 * Picks the password cipher by platform level: on API 23 (M) and later encryption goes to
 * AesGcmAlg, while earlier levels use one of two AESNew classes chosen by
 * DeviceHelper.isTDTerminal. Decryption tries the GCM path first and falls back to the AESNew path
 * whenever that yields null or an empty string, so values stored by the older classes can still be
 * read on newer devices.
 */
package lte.trunk.tms.common.security;

import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

import lte.trunk.tms.common.security.aes_tui.AESNew;
import lte.trunk.tms.common.utils.DeviceHelper;

/**
 * The tms password encrypt gateway
 */
public class SecurityHelper {

    /**
     * Passed as the last argument to both aes_tui AESNew calls, so encryption and decryption use
     * the same count.
     */
    private static final int DEFAULT_ITERATION = 1000;

    /**
     * @param password
     * @return used for AesGCM: [IV:ivresult,ENCRYPTTEXT:encryptresult]
     * used for AES: [IV:ivresult,ENCRYPTTEXT:encryptresult,ENCRYPTTKEYFLAG:encryptkey]
     */
    public static Map<String, String> encryptUserPassword(String password) {
        // The GCM result is returned as is, including null on failure; there is no fallback to
        // AESNew when encrypting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AesGcmAlg.encryptRandom(password);
        }
        try {
            if (DeviceHelper.isTDTerminal()) {
                return AESNew.encryptRandom("platform-usermanager", password, DEFAULT_ITERATION);
            } else {
                return lte.trunk.tms.common.security.aes_tms.AESNew.encryptRandom(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * encryptkey and encryptsalt are only used by the AESNew fallback; the GCM path needs just the
     * ciphertext and IV.
     */
    public static String decryptUserPassword(String encrypttext, String ivresult, String encryptkey,
                                             String encryptsalt) {
        String decryptPass = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decryptPass = AesGcmAlg.decryptRandom(encrypttext, ivresult);
        }
        // An empty or null result means either a pre-M device or a record the GCM path could not
        // open, such as one written by AESNew, so the AESNew path is tried next.
        if (!TextUtils.isEmpty(decryptPass)) {
            return decryptPass;
        }
        try {
            if (DeviceHelper.isTDTerminal()) {
                return AESNew.decryptRandom("platform-usermanager", encrypttext, ivresult, encryptkey,
                        encryptsalt, DEFAULT_ITERATION);
            } else {
                return lte.trunk.tms.common.security.aes_tms.AESNew.decryptRandom(encrypttext, ivresult, encryptkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
