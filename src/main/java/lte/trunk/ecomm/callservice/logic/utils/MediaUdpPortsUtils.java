/*
 * Builds the local audio and video media endpoints for a call type. MediaOperation picks the port
 * mode and allocates the ports, and ConfigParamsUtils supplies the local IP. The returned array
 * holds audio at index 0 and video at index 1, both with the same IP and each with its own RTP and
 * RTCP ports.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.text.TextUtils;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.mediaoperation.params.MediaUdpPorts;
import lte.trunk.tapp.sdk.log.MyLog;

public class MediaUdpPortsUtils {

    private static final String TAG = "MediaUdpPortsUtils";

    public static IpParam[] getLocalMediaUdpIpParamsByType(int callType) {
        int mediaPortMode = MediaOperation.getMediaPortMode(callType);

        MediaUdpPorts localMediaPorts = MediaOperation.createLocalMediaPorts(mediaPortMode,
                callType);
        // Returns null when port allocation gives null or the local IP is null or empty, so
        // callers must check for null before indexing.
        if (null == localMediaPorts) {
            return null;
        }

        String localIp = ConfigParamsUtils.getLocalIp();
        if (TextUtils.isEmpty(localIp)) {
            MyLog.i(TAG, "localIp is null, don't operator business!");
            return null;
        }

        IpParam ipParamAudio = new IpParam(localIp, localMediaPorts.audioRtpPort,
                localMediaPorts.audioRtcpPort);

        IpParam ipParamVideo = new IpParam(localIp, localMediaPorts.videoRtpPort,
                localMediaPorts.videoRtcpPort);

        return new IpParam[] { ipParamAudio, ipParamVideo };
    }
}
