package lte.trunk.terminal.contacts.calllog;

/**
 * Call Log helper
 *
 */
public class VideoMonitorCallLogHelper {

    /**
     * isVideoMonitorCallLog 是否为视频监控的通话记录
     *
     * @param calltype 呼叫类型
     * @return true if the call type is a video monitor call log
     */
    public static boolean isVideoMonitorCallLog(int calltype)
    {
        // None of these types has its own case in getCallBackIntentProvider, so call-back for them
        // falls to the default trunking call.
        return 107 == calltype
            || 108 == calltype
            || 118 == calltype
            || 109 == calltype;
    }

    /**
     * isVideoMonitorCameraCallLog 是否为视频监控摄像头的通话记录
     *
     * @param calltype 呼叫类型
     * @return true if the call type is a video monitor camera call log
     */
    public static boolean isVideoMonitorCameraCallLog(int calltype)
    {
        return 300 == calltype
            || 301 == calltype
            || 303 == calltype
            || 302 == calltype;

    }
}
