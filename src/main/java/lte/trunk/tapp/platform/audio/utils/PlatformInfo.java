/*
 * Static device-family checks. Some combine DeviceInfo.isTDTerminal with exact model names from
 * DeviceInfo.MODEL, some rely only on TappAbility flags, and one mixes model names with
 * TappAbility. None of them caches its answer.
 */
package lte.trunk.tapp.platform.audio.utils;

import android.os.Build;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.tapp.sdk.common.DeviceInfo;

/**
 * 平台属性类
 */
public class PlatformInfo {

    /**
     * 判断是否是TD的机型且不是V3平台
     */
    public static boolean isTDTerminal_v4() {
        // True only for a TD terminal whose model is outside the V3 set.
        return isAltaniaTerminal() && !isTDTerminal_V3();
    }

    /**
     * 判断是否是TD的机型且是V3平台（EP820、EP681、EP630）
     */
    public static boolean isTDTerminal_V3() {
        // Decided by model name alone, without the isAltaniaTerminal check. String.equals is
        // case-sensitive, so "ep820" does not match.
        return isTerminalEP820() || isTerminalEP681() || isTerminalEP630();
    }

    /**
     * 判断是否是V3平台或ALKAID、EP631S、EP720D机型
     */
    public static boolean isTDTerminalV3AndEP682() {
        // A superset of isTDTerminal_V3 that adds three TappAbility flags; like that method, it
        // makes no TD terminal check.
        return (isTerminalEP820() || isTerminalEP681() || isTerminalEP630()
                || TappAbility.isALKAID() || TappAbility.isEP631S() || TappAbility.isEP720D());
    }

    /**
     * 判断是否是TD的机型.
     */
    public static boolean isAltaniaTerminal() {
        return DeviceInfo.isTDTerminal();
    }

    /**
     * 判断是否是TD AndroidO 及以上平台
     */
    public static boolean isTDTerminal_AndroidO() {
        // Requires both a TD terminal and an API level of at least Android O (26).
        return isAltaniaTerminal() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 判断是否是EP820终端
     */
    private static boolean isTerminalEP820() {
        return DeviceInfo.MODEL.equals("EP820");
    }

    /**
     * 判断是否是EP630终端
     */
    private static boolean isTerminalEP630() {
        return DeviceInfo.MODEL.equals("EP630");
    }

    /**
     * 判断是否是EP681终端
     */
    private static boolean isTerminalEP681() {
        return DeviceInfo.MODEL.equals("EP681");
    }

    /**
     * 判断是否是ALKAID或EP631S机型
     */
    public static boolean isV4AndAndroidM() {
        // Decided only by the two TappAbility flags; no SDK level or TD terminal check is made.
        return TappAbility.isALKAID() || TappAbility.isEP631S();
    }

}
