/*
 * Builds log strings for HIDL call-info structures, passing sensitive values through
 * SecurityUtils.toSafeText and appending the other fields as they are. The three call-info
 * formatters hand their audio and video descriptions to the two description formatters, so the
 * masking of ip and port is defined in one place. Every formatter returns null for null input; a
 * null nested description is then appended by StringBuilder as the text "null". Numeric values are
 * turned into strings with + "" so they can be given to toSafeText as text.
 */
package lte.trunk.ecomm.frmlib.atcomponent.utils;

import lte.trunk.ecomm.common.utils.SecurityUtils;

import vendor.tdtech.hardware.lteradio.V1_0.AudioDescription_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallConnectedInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallIncomingInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallProcessBaseInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.VideoDescription_HIDL;

public class ObjectSafetyUtils {

    /**
     * PrivateCallIncomingInfo_HIDL toString with secure info.
     *
     * @param info PrivateCallIncomingInfo_HIDL
     * @return the String of info.
     */
    public static String getPrivateCallIncomingInfoHidlSecurely(PrivateCallIncomingInfo_HIDL info) {
        // Null input yields null rather than an empty string, so a caller concatenating the result
        // prints "null".
        if (info == null) {
            return null;
        }
        // Fields are written in a fixed order as name:value pairs separated by ", " inside braces.
        StringBuilder sb = new StringBuilder();
        sb.append("PrivateCallIncomingInfo_HIDL{");
        sb.append("callId:").append(info.callId);
        sb.append(", callType:").append(info.callType);
        sb.append(", callAttribute:").append(info.callAttribute);
        // callingNum and e2eKey are masked; callId, callType, callAttribute, callPriority and
        // transMsg are printed unmasked.
        sb.append(", callingNum:").append(SecurityUtils.toSafeText(info.callingNum));
        sb.append(", callPriority:").append(info.callPriority);
        sb.append(", audioDesc:").append(getAudioDescriptionHidlSecurely(info.audioDesc));
        sb.append(", videoDesc:").append(getVideoDescriptionHidlSecurely(info.videoDesc));
        sb.append(", e2eKey:").append(SecurityUtils.toSafeText(info.e2eKey + ""));
        sb.append(", transMsg:").append(info.transMsg);
        sb.append("}");
        return sb.toString();

    }

    /**
     * PrivateCallConnectedInfo_HIDL toString with secure info.
     *
     * @param info PrivateCallConnectedInfo_HIDL
     * @return the String of info.
     */
    public static String getPrivateCallConnectedInfoHidlSecurely(PrivateCallConnectedInfo_HIDL info) {
        if (info == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("PrivateCallConnectedInfo_HIDL{");
        sb.append("callId:").append(info.callId);
        // Only the call id, the two media descriptions and transMsg are printed, and transMsg goes
        // out unmasked.
        sb.append(", audioDesc:").append(getAudioDescriptionHidlSecurely(info.audioDesc));
        sb.append(", videoDesc:").append(getVideoDescriptionHidlSecurely(info.videoDesc));
        sb.append(", transMsg:").append(info.transMsg);
        sb.append("}");
        return sb.toString();

    }

    /**
     * PrivateCallProcessBaseInfo_HIDL toString with secure info.
     *
     * @param info PrivateCallProcessBaseInfo_HIDL
     * @return the String of info.
     */
    public static String getPrivateCallProcessBaseInfoHidl(PrivateCallProcessBaseInfo_HIDL info) {
        // Unlike the incoming formatter this one has no callingNum or transMsg, so e2eKey is its
        // only masked top-level field.
        if (info == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("PrivateCallProcessBaseInfo_HIDL{");
        sb.append("callId:").append(info.callId);
        sb.append(", callStatus:").append(info.callStatus);
        sb.append(", callType:").append(info.callType);
        sb.append(", callAttribute:").append(info.callAttribute);
        sb.append(", callPriority:").append(info.callPriority);
        sb.append(", audioDesc:").append(getAudioDescriptionHidlSecurely(info.audioDesc));
        sb.append(", videoDesc:").append(getVideoDescriptionHidlSecurely(info.videoDesc));
        sb.append(", .e2eKey:").append(SecurityUtils.toSafeText(info.e2eKey + ""));
        sb.append("}");
        return sb.toString();
    }

    /**
     * AudioDescription_HIDL toString with secure info.
     *
     * @param audioDesc AudioDescription_HIDL
     * @return the String of info.
     */
    public static String getAudioDescriptionHidlSecurely(AudioDescription_HIDL audioDesc) {
        if (audioDesc == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AudioDescription_HIDL{");
        // ip and port are masked, while supportAudioCodec and armParam are shown as they are.
        sb.append("ip:").append(SecurityUtils.toSafeText(audioDesc.ip));
        // port is converted with + "" so a numeric port can be masked as text.
        sb.append(", port:").append(SecurityUtils.toSafeText(audioDesc.port + ""));
        sb.append(", supportAudioCodec:").append(audioDesc.supportAudioCodec);
        sb.append(", armParam:").append(audioDesc.armParam);
        sb.append("}");
        return sb.toString();

    }

    /**
     * VideoDescription_HIDL toString with secure info.
     *
     * @param videoDesc VideoDescription_HIDL
     * @return the String of info.
     */
    public static String getVideoDescriptionHidlSecurely(VideoDescription_HIDL videoDesc) {
        if (videoDesc == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("VideoDescription_HIDL{");
        sb.append("ip:").append(SecurityUtils.toSafeText(videoDesc.ip));
        sb.append(", port:").append(SecurityUtils.toSafeText(videoDesc.port + ""));
        sb.append(", supportVideoCodec:").append(videoDesc.supportVideoCodec);
        sb.append(", h264Param:").append(videoDesc.h264Param);
        sb.append(", h265Param:").append(videoDesc.h265Param);
        sb.append("}");
        return sb.toString();

    }


}
