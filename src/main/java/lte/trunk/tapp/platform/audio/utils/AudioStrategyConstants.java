package lte.trunk.tapp.platform.audio.utils;

/**
 * AudioStrategy 常量类
 */
public class AudioStrategyConstants {
    /**
     * TD终端audio蓝牙类型
     */
    public static final int STREAM_BLUETOOTH_SCO = 6;

    /**
     * 非V3平台的POC通话码流类型
     */
    public static final int STREAM_POC_CALL_631 = 14;

    /**
     * V3平台的POC通话码流类型
     */
    public static final int STREAM_POC_CALL = 16;

}
