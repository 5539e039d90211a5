/*
 * Identifies the running device by exact, case-sensitive matches on DeviceInfo.MODEL and by
 * DeviceInfo flags, then groups those checks into terminal classes (Android 8, horizontal,
 * mini-screen, vertical, large-screen) that FeatureInfo builds on. It also asks DalDevice whether
 * one named platform feature is present. No state is cached, so each call reads DeviceInfo again.
 */
package lte.trunk.ecomm.common.video.adapter;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;

public class PlatformInfo {

    // Android 8.0的终端
    public static boolean isTerminalAndroid8() {
        // The Android 8 class is decided by a model list, not by Build.VERSION.SDK_INT.
        if (isTerminalEP720() || isTerminalEP821()) { return true; }

        return false;
    }

    // 是否平板横屏终端
    public static boolean isTerminalHorizontal() {
        if (isTerminalEV751()) { return true; }
        return false;
    }

    // 是否子样机小屏终端
    public static boolean isTerminalMiniScreen() {
        if (isTerminalEP681() || isTerminalEP682() || isTerminalALKAID() || isTerminalEP631S() || isTerminalEP631()
                || isTerminalEP630()) { return true; }
        return false;
    }

    public static boolean isTerminalVertical() {
        // Vertical is the remainder class, so a device that fails isAltaniaTerminal is never
        // vertical, whatever its model.
        if (isAltaniaTerminal() && !isTerminalMiniScreen() && !isTerminalHorizontal()) { return true; }

        return false;
    }

    public static boolean isTerminalEP820() {
        // String.equals is case-sensitive and exact, so a model such as "ep820" or "EP820A" does
        // not match.
        return DeviceInfo.MODEL.equals("EP820") ? true : false;
    }

    public static boolean isTerminalEP630() {
        return DeviceInfo.MODEL.equals("EP630") ? true : false;
    }

    public static boolean isTerminalEP631() {
        return DeviceInfo.MODEL.equals("EP631") ? true : false;
    }

    public static boolean isTerminalEP681() {
        return DeviceInfo.MODEL.equals("EP681") ? true : false;
    }

    public static boolean isTerminalEP631S() {
        return DeviceInfo.MODEL.equals("EP631S") ? true : false;
    }

    // 是否平板横屏终端
    public static boolean isTerminalEV751() {
        return DeviceInfo.MODEL.equals("EV751") ? true : false;
    }

    // 是否手持台终端
    public static boolean isTerminalEP821() {
        // Unlike the other model checks, this one delegates to DeviceInfo.isSIRIUS_MODLE instead
        // of comparing MODEL.
        return DeviceInfo.isSIRIUS_MODLE();
    }

    public static boolean isTerminalEP720() {
        return DeviceInfo.MODEL.equals("EP720") ? true : false;
    }

    public static boolean isTerminalEP720D() {
        return DeviceInfo.MODEL.equals("EP720D") ? true : false;
    }

    public static boolean isTerminalALKAID() {
        return DeviceInfo.MODEL.equals("ALKAID") ? true : false;
    }

    public static boolean isTerminalEP682() {
        return DeviceInfo.MODEL.equals("ALKAID") ? true : false;
    }

    // 是否Tdtech终端
    public static boolean isAltaniaTerminal() {
        return DeviceInfo.isTDTerminal() ? true : false;
    }

    /**
     * 判断当前平台是否支持KDC加密特性<br>
     * <br>
     * 支持：true，不支持：false<br>
     */
    public static boolean supportKdcEncrypt() {
        // The answer comes from DalDevice's feature lookup for this exact key string, not from a
        // model check.
        return DalDevice.getInstance().hasFeature("tapp.platform.support.kdcEncrypt");
    }

    public static boolean isTerminalV4LargeScreen() {
        // The large-screen class is the union of the two isTerminalEP720 checks and
        // isTerminalEP821.
        return isTerminalEP720() || isTerminalEP720D() || isTerminalEP821();
    }
}
