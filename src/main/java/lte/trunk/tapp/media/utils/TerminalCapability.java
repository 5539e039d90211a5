/*
 * Answers feature questions about the current terminal for the media code. Each answer comes from
 * a PlatformInfo model check, except the front camera, which reads a DalDevice feature flag.
 */
package lte.trunk.tapp.media.utils;

import lte.trunk.tapp.platform.appdal.DalDevice;

/**
 * 终端特性
 *
 */
public final class TerminalCapability {
    /**
     * 判断当前终端是否需要终端旋转
     * @return 是否支持终端旋转
     */
    public static boolean isSupportPlatformRotate() {
        // Rotation support is a fixed list of six terminal models, so a model missing from this
        // list gets no rotation.
        return PlatformInfo.isTerminalEP820() || PlatformInfo.isTerminalEP681()
                || PlatformInfo.isTerminalEP682() || PlatformInfo.isTerminalEP821()
                || PlatformInfo.isTerminalEP720()
                || PlatformInfo.isTerminalEP720D();
    }

    /**
     * 判断是否使用了platform的portrait旋转机制
     * @return 是否使用platform的旋转接口
     */
    public static boolean isUsePlatformSetRotationApi() {
        return PlatformInfo.isTDTerminalsV3();
    }

    /**
     * 是否支持终端的分辨率交互流程V4
     * @return 是否支持V4流程
     */
    public static boolean isSupportPlatformRotateResExchangeV4() {
        // The V4 resolution exchange covers four of the six rotation models above: EP821, EP720,
        // EP720D and EP682.
        return PlatformInfo.isTerminalEP821() || PlatformInfo.isTerminalEP720()
                || PlatformInfo.isTerminalEP720D() || PlatformInfo.isTerminalEP682();
    }

    /**
     * 判断是否支持较新的YUYV
     *
     * @return 终端是否支持YUYV
     */
    public static boolean isSupportYUYV() {
        // isSupportYUYV, isSupportYCbYCr and isNeedForceNV21RecordFile all return the same
        // PlatformInfo check, so changing that check affects all three.
        return PlatformInfo.isTDTerminalsPrivate();
    }

    /**
     * 判断是否为支持YCbYCr
     *
     * @return 终端是否支持YCbYCr
     */
    public static boolean isSupportYCbYCr() {
        return PlatformInfo.isTDTerminalsPrivate();
    }

    /**
     * USB camera support follows PlatformInfo.isAltaniaTerminal().
     */
    public static boolean isSupportUSBCamera() {
        return PlatformInfo.isAltaniaTerminal();
    }

    /**
     * 平台需要MediaRuntime强制写录像数据NV21
     * @return 是否需要强制NV21
     */
    public static boolean isNeedForceNV21RecordFile(){
        return PlatformInfo.isTDTerminalsPrivate();
    }

    /**
     * 是否需要720P前置摄像头
     *
     * @return 是否具备前置摄像头720P特性
     */
    public static boolean isNeed720PForFrontCamera() {
        // Decided by the device's feature string rather than by a terminal model check.
        return DalDevice.getInstance().hasFeature("tapp.platform.camera.front.720p");
    }
}
