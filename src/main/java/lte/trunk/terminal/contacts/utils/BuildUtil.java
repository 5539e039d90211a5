/*
 * Identifies the running terminal by comparing Build.PRODUCT or Build.MODEL with fixed strings,
 * and derives capability flags from those checks. Touch support is the root flag: any device the
 * SDK says is not a TD terminal counts as touch, and compact is simply its negation. Camera
 * availability is likewise the negation of one fixed set of products and models.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.os.Build;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.util.DeviceUtil;

public class BuildUtil {
    public static final String EP631S = "EP631S";
    public static final String EP631 = "EP631";
    public static final String EP630 = "EP630";
    public static final String EP681 = "EP681";
    public static final String ALKAID = "ALKAID";
    public static final String SIRIUS = "SIRIUS";
    public static final String EP720 = "EP720";
    public static final String EP720D = "EP720D";
    public static final String EP820 = "EP820";
    public static final String EP821 = "EP821";
    public static final String EV751 = "EV751";
    public static final String ALTANIA = "EXAMPLE-CORP";

    /**
     * 无键盘的按键机（EP630/631/631S）
     */
    public static boolean isCompactNoKeyboard() {
        // EP630 is matched on PRODUCT, while EP631 and EP631S are matched on MODEL;
        // isCameraUnavailable tests the same three in the same way.
        return EP630.equals(Build.PRODUCT) || EP631S.equals(Build.MODEL) || EP631.equals(Build.MODEL);
    }

    /**
     * 有键盘的按键机（EP681/ALKAID）
     */
    public static boolean isCompactKeyboard() {
        return EP681.equals(Build.PRODUCT) || ALKAID.equals(Build.PRODUCT);
    }

    /**
     * 是不是本厂商的终端
     */
    public static boolean isTdTerminal() {
        return DeviceInfo.isTDTerminal();
    }

    /**
     * 是否是无触屏的设备
     */
    public static boolean isCompact() {
        return !isTouchScreen();
    }

    /**
     * 是否是触屏设备
     */
    public static boolean isTouchScreen() {
        // Among TD terminals, only EP820 (by PRODUCT) and EV751, EP720, EP720D, EP821 and SIRIUS
        // (by MODEL) count as touch; every other TD terminal is compact.
        return !isTdTerminal()
                || EP820.equals(Build.PRODUCT)
                || isVehicleTerminal() // 车载
                || isEP720Series() // 720系列
                || EP821.equals(Build.MODEL)
                || SIRIUS.equals(Build.MODEL);
    }

    /**
     * 返回是否没有相机（EP630/631/631S）
     */
    public static boolean isCameraUnavailable() {
        return EP630.equals(Build.PRODUCT) || EP631S.equals(Build.MODEL) || EP631.equals(Build.MODEL);
    }

    /**
     * EP630/631/631S 的相机是不能打开的
     */
    public static boolean isCameraAvailable() {
        return !isCameraUnavailable();
    }

    /**
     * 是否是 EP631S 终端
     */
    public static boolean isEP631S() {
        return EP631S.equals(Build.MODEL);
    }

    /**
     * 是否是 EP630 终端
     */
    public static boolean isEP630() {
        // Reads MODEL, whereas isCompactNoKeyboard and isCameraUnavailable match EP630 on PRODUCT.
        return EP630.equals(Build.MODEL);
    }

    /**
     * 是否是 EV751 车载台
     */
    public static boolean isVehicleTerminal() {
        return EV751.equals(Build.MODEL);
    }

    /**
     * 是否是 EP820
     */
    public static boolean isEP820() {
        return EP820.equals(Build.MODEL);
    }

    /**
     * 是否是 720 系列产品
     */
    public static boolean isEP720Series() {
        return EP720.equals(Build.MODEL) || EP720D.equals(Build.MODEL);
    }

    public static boolean isEP720D() {
        return EP720D.equals(Build.MODEL);
    }

    /**
     * 是否终端支持DMO功能
     *
     * @param context 用于检测系统特性的上下文
     * @return bool值ture或false
     */
    public static boolean hasDMO(Context context) {
        // The context is dereferenced directly, so it must be non-null; the answer comes from the
        // package manager's list of system features.
        return context.getPackageManager().hasSystemFeature(
                "android.hardware.dmo");
    }

    /**
     * 是否是 ALKAID 终端
     */
    public static boolean isAlkaid() {
        return ALKAID.equals(Build.PRODUCT);
    }

    /**
     * 是否是 sirius 终端
     */
    public static boolean isSIRIUS() {
        // Delegates to the SDK's DeviceUtil rather than comparing against the SIRIUS constant that
        // isTouchScreen uses.
        boolean ret = DeviceUtil.isSIRIUS_MODLE();
        return ret;
    }

}
