/*
 * Reports direct-boot support, the device-encrypted file directory, a first-locked-boot flag and
 * whether the platform offers public MMS.
 */
package lte.trunk.tapp.sdk.sms.utils;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.RuntimeEnv;

public class SmsDeUtils {

    /**
     * Read once at class load; Boolean.valueOf gives true only for "true", ignoring case.
     */
    public static final boolean isSupportDe = Boolean.valueOf(RuntimeEnv
            .getTAppProperty("supportDirectboot", "false"));

    public static String getDeFileDir() {
        return "/data/user_de/0/lte.trunk.tapp";
    }

    /**
     * Must stay declared after isSupportDe, since static fields initialise in text order; the flag
     * starts true when direct boot is unsupported.
     */
    private static boolean firstLockedBootCompleted = !isSupportDe;

    public static boolean isFirstLockedBootCompleted() {
        return firstLockedBootCompleted;
    }

    public static void setFirstLockedBootCompleted(boolean firstLockedBootCompleted) {
        SmsDeUtils.firstLockedBootCompleted = firstLockedBootCompleted;
    }

    public static boolean isTAppSupportPubMms(){
        IDevice device = DalDevice.getInstance();
        if (device != null){
            return device.hasFeature("tapp.platform.support.pub.mms");
        }
        return false;
    }
}
