/*
 * Model checks built on DeviceInfo: most compare DeviceInfo.MODEL exactly and case-sensitively
 * against one name, two defer to DeviceInfo flags, and the group methods combine them with boolean
 * logic.
 */
package lte.trunk.tapp.media.utils;

import lte.trunk.tapp.sdk.common.DeviceInfo;

public final class PlatformInfo {

    public static boolean isTDTerminalsPublic() {
        // An EP630 is never public here, even when isAltaniaTerminal returns true.
        return isAltaniaTerminal() && !isTDTerminalsPrivate();
    }

    public static boolean isTDTerminalsPrivate() {
        // The six models here are the ones excluded from isTDTerminalsPublic.
        return isTerminalEP820() || isTerminalEP630() || isTerminalEP681() || isTerminalEP631S()
                || isTerminalEP631() || isTerminalEV751();
    }

    public static boolean isTdNotSupportRotatePara() {
        return isTerminalEP681() || isTerminalEP820();
    }

    public static boolean isTDTerminalsV3() {
        return isTerminalEP820() || isTerminalEP681() || isTerminalEP630();
    }

    public static boolean isTerminalEP820() {
        return DeviceInfo.MODEL.equals("EP820");
    }

    public static boolean isTerminalEP630() {
        return DeviceInfo.MODEL.equals("EP630");
    }

    public static boolean isTerminalEP631() {
        return DeviceInfo.MODEL.equals("EP631");
    }

    public static boolean isTerminalEP681() {
        return DeviceInfo.MODEL.equals("EP681");
    }

    public static boolean isTerminalEP631S() {
        return DeviceInfo.MODEL.equals("EP631S");
    }

    public static boolean isTerminalEV751() {
        return DeviceInfo.MODEL.equals("EV751");
    }

    public static boolean isTerminalEP821() {
        // Decided by DeviceInfo.isSIRIUS_MODLE, not by a MODEL string.
        return DeviceInfo.isSIRIUS_MODLE();
    }

    public static boolean isTerminalEP720() {
        return DeviceInfo.MODEL.equals("EP720");
    }

    public static boolean isTerminalEP720D() {
        return DeviceInfo.MODEL.equals("EP720D");
    }

    public static boolean isTerminalEP682() {
        // Matches the model string ALKAID, not a string containing EP682.
        return DeviceInfo.MODEL.equals("ALKAID");
    }

    public static boolean isAltaniaTerminal() {
        return DeviceInfo.isTDTerminal();
    }
}
