/*
 * Translates between the SIP stack's SipInfo object and the call-control beans: audio and video
 * descriptions, call attributes and a field container. Inbound, the ringing, media and incoming
 * paths copy remote ports, codecs, directions and crypto data from SipInfo into the beans. For
 * incoming calls, a semicolon-separated custom header is first parsed into a key/value map that
 * decides call type, priority and answer mode; without that header, 3GPP flags on SipInfo decide
 * them. Outbound, the dial and accept paths fill SipInfo's local media fields and build the same
 * kind of header text, unless 3GPP mode applies to the call type. Resolution names and integer
 * resolution codes are mapped in both directions, so the header's fmt value and the container's
 * priority list describe the same resolutions.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import lte.trunk.ecomm.common.utils.NumberUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.SendReciveIndication;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipInfo;

public class SipInfoConvert {
    private static final String TAG = "SipInfoConvert";

    // SIP转换导其他类型参数
    public static void convertSipInfoToParamInRinging(SipInfo sipInfo, AudioDescription audioDescription,
            VideoDescription videoDescription, Container container, CallAttribute attribute) {
        convertSipInfoToAudioParam(sipInfo, audioDescription);
        // An empty fmt falls back to "CIF", so a ringing offer that has video always yields at
        // least the CIF flags and the code 3003 in the container's priority list.
        convertSipInfoToVideoParam(TextUtils.isEmpty(sipInfo.fmt) ? "CIF" : sipInfo.fmt, sipInfo, videoDescription, container, attribute);
    }

    public static void convertSipInfoToMediaParam(SipInfo sipInfo, AudioDescription audioDescription,
            VideoDescription videoDescription, Container container, CallAttribute attribute) {
        convertSipInfoToAudioParam(sipInfo, audioDescription);
        convertSipInfoToVideoParam(TextUtils.isEmpty(sipInfo.fmt) ? "CIF" : sipInfo.fmt, sipInfo, videoDescription, container, attribute);
        convertSipInfoToContainer(sipInfo, container);
        convertSipInfoToAtrrbute(sipInfo, attribute);
    }

    // 转换呼叫类型
    public static int convertSipInfoToCallType(SipInfo info) {
        int callType = 0;
        return callType;
    }

    // 转换呼叫优先级
    public static int convertSipInfoToCallPriority(SipInfo info) {
        int callPriority = 0;
        return callPriority;
    }

    private static void convertSipInfoToAudioParam(SipInfo info, AudioDescription audioDescription) {
        // Audio fields are copied only when a codec name is present and the remote RTP port is
        // positive; otherwise audioDescription keeps whatever values it already held.
        if (info.audioCodec != null && info.remoteAudioRtpPort > 0) {
            audioDescription.setPort(info.remoteAudioRtpPort);
            audioDescription.setIp(info.remoteIp);
            // Both AMR flags are derived from one codec string, so at most one is true, and any
            // other name, such as "NVOC", clears both.
            audioDescription.getSupport().setAmrNb("AMR".equalsIgnoreCase(info.audioCodec));
            audioDescription.getSupport().setAmrWb("AMR_WB".equalsIgnoreCase(info.audioCodec));
            audioDescription.setAudioSampleRate(info.audioSampleRate);
            audioDescription.setAudioPayLoad(info.audioPayLoad);
            audioDescription.setAudioBdcp(info.audioBdcp);
            audioDescription.getAmrPara().setpTime20(true);
            audioDescription.getAmrPara().setSupportAmrOverPdcp(false);
            // 目前只支持8字节
            audioDescription.getAmrPara().setPayloadFormatByteAlignment(true);

            // Only mode-set values 0 and 7 raise a rate flag. For example, audioModeSet 7 gives
            // setRate475(false) and setRate1220(true), while a value of 3 leaves both false.
            audioDescription.getAmrPara().setRate475(0 == info.audioModeSet);
            audioDescription.getAmrPara().setRate1220(7 == info.audioModeSet);
        }
    }

    private static void convertSipInfoToVideoParam(String fmt, SipInfo sipInfo, VideoDescription videoDescription,
            Container container, CallAttribute attribute) {
        // Same guard as the audio path: video parameters, the encryption flag and remote crypto
        // data are imported only with a video codec name and a positive remote video port, so an
        // audio-only offer leaves them unchanged.
        if (sipInfo.videoCodec != null && sipInfo.remoteVideoRtpPort > 0) {
            //远方IP和视频端口
            videoDescription.setIp(sipInfo.remoteIp);
            videoDescription.setPort(sipInfo.remoteVideoRtpPort);
            //视频采样率
            videoDescription.setVideoSampleRate(sipInfo.videoSampleRate);
            //视频有效负载
            videoDescription.setVideoPayLoad(sipInfo.videoPayLoad);
            //关键帧
            videoDescription.setFirStatus(sipInfo.firStatus);
            //比特率控制参数
            videoDescription.setVideoBdcp(sipInfo.videoBdcp);
            //视频编解码信息
            videoDescription.getSupportVideoCodec().setH263("H263".equalsIgnoreCase(sipInfo.videoCodec));
            videoDescription.getSupportVideoCodec().setH264("H264".equalsIgnoreCase(sipInfo.videoCodec));
            videoDescription.getSupportVideoCodec().setH265("H265".equalsIgnoreCase(sipInfo.videoCodec));
            //设置建议视频采集帧率
            videoDescription.getH264Param().setRate25(true);
            videoDescription.getH265Param().setRate25(true);
            // 转换视频质量
            convertSipInfoToVideoRatio(fmt, videoDescription.getH264Param(), videoDescription.getH265Param(), container);
            // 导入加密信息
            attribute.setEncrypt(1 == sipInfo.isEncryptCall);
            container.cryptoInfo.setRemoteCryptoSuite(sipInfo.remoteCryptoSuite);
            container.cryptoInfo.setRemoteAudioCryptoInfo(sipInfo.remoteAudioCryptoInfo);
            container.cryptoInfo.setRemoteVideoCryptoInfo(sipInfo.remoteVideoCryptoInfo);
        }
        // Directions are written outside the guard, so the container receives the audio and video
        // directions even when no video was offered.
        container.sendReciveIndication.setAudioDirection(SendReciveIndication.convertDirectionNameToCode(sipInfo.audiodirection));
        container.sendReciveIndication.setVideoDirection(SendReciveIndication.convertDirectionNameToCode(sipInfo.videodirection));
    }

    private static void convertSipInfoToVideoRatio(String fmt, H26XParameter h264Param, H26XParameter h265Param,
            Container container) {
        ArrayList<Integer> resolutions = new ArrayList<>();
        // Each "/"-separated token sets the matching flag on both H.264 and H.265 parameters and
        // appends its code in string order. For example, "CIF/720P" gives [3003, 3007], and
        // unknown tokens are ignored. An empty fmt yields a single empty token and therefore an
        // empty list.
        String[] fmts = fmt.split("/");
        for (String fmtIndex : fmts) {
            if ("QCIF".equalsIgnoreCase(fmtIndex)) {
                h264Param.setrQCIF_176_144(true);
                h265Param.setrQCIF_176_144(true);
                resolutions.add(3004);
            } else if ("CIF".equalsIgnoreCase(fmtIndex)) {
                h264Param.setrCIF_352_288(true);
                h265Param.setrCIF_352_288(true);
                resolutions.add(3003);
            } else if ("D1".equalsIgnoreCase(fmtIndex)) {
                h264Param.setrD1_720_576(true);
                h265Param.setrD1_720_576(true);
                resolutions.add(3009);
            } else if ("720P".equalsIgnoreCase(fmtIndex)) {
                h264Param.setR720p_1280_720(true);
                h265Param.setR720p_1280_720(true);
                resolutions.add(3007);
            } else if ("1080P".equalsIgnoreCase(fmtIndex)) {
                h264Param.setR1080p_1920_1088(true);
                h265Param.setR1080p_1920_1088(true);
                resolutions.add(3008);
            }
        }
        // The new list replaces the container's priority list, and its order matters because
        // convertFmtListToString may emit only the first entry.
        container.priorityResolution.setPriorityResolutions(resolutions);
    }

    private static void convertSipInfoToContainer(SipInfo sipInfo, Container container) {
        //无参数
    }

    private static void convertSipInfoToAtrrbute(SipInfo sipInfo, CallAttribute attribute) {
        //无参数
    }

    /**
     * Sip封装参数
     *
     * @param info:             私有孵化Sip对象
     * @param callId:           呼叫ID
     * @param callNumber:       呼叫号码
     * @param callType:         呼叫类型
     * @param callPriority:     呼叫优先级
     * @param attribute:        呼叫属性
     * @param audioDescription: Audio描述信息
     * @param videoDescription: Video描述信息
     * @param container:        附加值容器
     */
    public static void convertParamToSipInfo(SipInfo info, String callId, String callNumber, int callType, int callPriority, CallAttribute attribute,
            AudioDescription audioDescription, VideoDescription videoDescription, Container container) {
        // Accept-side assembly: the custom header and the 3GPP adjustments are shared with the
        // dial path, and only the media step differs.
        convertParamToCustomHead(info, callType, callNumber, callPriority, attribute, container);
        convertParamToSipInfoIn3Gpp(info, callType, attribute, container);
        convertMediaParamToAcceptSipInfo(info, callId, callNumber, callType, callPriority, attribute, audioDescription, videoDescription, container);
    }

    /**
     * Compared with the dial path, this also writes callId, the AMR mode set, video payload, FIR
     * status, video codec name and the remote crypto data, but it does not write remoteNum.
     */
    private static void convertMediaParamToAcceptSipInfo(SipInfo info, String callId, String callNumber, int callType, int priority,
            CallAttribute attribute, AudioDescription audio, VideoDescription video, Container container) {
        info.callType = callType;
        info.callId = callId;
        info.audioCodec = generentAudioCodecNameByFlag(audio);
        info.localAudioRtpPort = NumberUtils.convertPortTo3GppStadand(audio.getPort());
        info.localVideoRtpPort = NumberUtils.convertPortTo3GppStadand(video.getPort());
        info.audioModeSet = SdpParamConvert.convertToModeSet(audio.getAmrPara(), audio.getSupport());
        info.videoPayLoad = video.getVideoPayLoad();
        info.firStatus = video.getFirStatus();
        info.videoCodec = SdpParamConvert.convertToVideoCodecName(video.getSupportVideoCodec());
        // Stored as 1 or 0, the same encoding the inbound path tests with 1 ==
        // sipInfo.isEncryptCall.
        info.isEncryptCall = attribute.isEncrypt() ? 1 : 0;
        info.localCryptoSuite = container.cryptoInfo.getLocalCryptoSuite();
        info.remoteCryptoSuite = container.cryptoInfo.getRemoteCryptoSuite();
        info.localAudioCryptoInfo = container.cryptoInfo.getLocalAudioCryptoInfo();
        info.remoteAudioCryptoInfo = container.cryptoInfo.getRemoteAudioCryptoInfo();
        info.localVideoCryptoInfo = container.cryptoInfo.getLocalVideoCryptoInfo();
        info.remoteVideoCryptoInfo = container.cryptoInfo.getRemoteVideoCryptoInfo();
    }

    /**
     * Dial-side assembly: header first, then 3GPP adjustments, then the local media fields that an
     * outgoing offer needs.
     */
    public static void convertParamToDialSipInfo(SipInfo info, String callNumber, int callType, int callPriority, CallAttribute attribute,
            AudioDescription audioDescription, VideoDescription videoDescription, Container container) {
        convertParamToCustomHead(info, callType, callNumber, callPriority, attribute, container);
        convertParamToSipInfoIn3Gpp(info, callType, attribute, container);
        convertMediaParamToSipInfo(info, callNumber, callType, attribute, audioDescription, videoDescription, container);
    }

    private static void convertParamToSipInfoIn3Gpp(SipInfo info, int callType, CallAttribute callAttribute, Container container) {
        // SipInfo.priority is set only in 3GPP mode for call type 4, and it mirrors the inbound
        // rule that reads priority 1 as emergency for that type.
        if (PlatformOperator.is3GPPSolutionMode() && callType == 4) {
            info.priority = callAttribute.isEmergency() ? 1 : 0;
        }
        MyLog.i(TAG, "callType = " + callType + " audioDirection = " + container.sendReciveIndication.getAudioDirection());
        // For call type 11 with audio direction 2, both the caller's container and SipInfo are
        // updated together, so the container's code 1 and the string "sendonly" stay consistent.
        if (callType == 11 && container.sendReciveIndication.getAudioDirection() == 2) {
            container.sendReciveIndication.setAudioDirection(1);
            info.audiodirection= "sendonly";
        }
    }

    private static void convertMediaParamToSipInfo(SipInfo info, String callNumber, int callType, CallAttribute attribute,
            AudioDescription audio, VideoDescription video, Container container) {
        info.callType = callType;
        //对端号码
        info.remoteNum = callNumber;
        //音频编解码参数
        info.audioCodec = generentAudioCodecNameByFlag(audio);
        //本端接收音频流端口
        info.localAudioRtpPort = NumberUtils.convertPortTo3GppStadand(audio.getPort());
        //本端接收视频流端口
        info.localVideoRtpPort = NumberUtils.convertPortTo3GppStadand(video.getPort());
        //是否加密
        info.isEncryptCall = attribute.isEncrypt()? 1: 0;
        //CS属性
        info.localCryptoSuite = container.cryptoInfo.getLocalCryptoSuite();
        //本端音频加密信息
        info.localAudioCryptoInfo = container.cryptoInfo.getLocalAudioCryptoInfo();
        //本端视频加密信息
        info.localVideoCryptoInfo = container.cryptoInfo.getLocalVideoCryptoInfo();
    }

    /**
     * AMR-NB wins over AMR-WB if both flags are set, and with neither flag the name is "NVOC".
     * These strings are the ones convertSipInfoToAudioParam matches on the way back in.
     */
    private static String generentAudioCodecNameByFlag(AudioDescription audio) {
        if (audio.getSupport().isAmrNb()) {
            return "AMR";
        } else if (audio.getSupport().isAmrWb()) {
            return "AMR_WB";
        }
        return "NVOC";
    }

    private static void convertParamToCustomHead(SipInfo info, int callType, String callNumber, int callPriority,
            CallAttribute callAttribute, Container container) {
        // In 3GPP mode, call types 4, 10 and 11 (the types the inbound 3GPP mapping produces)
        // carry no custom header. All other cases build the header text, which can itself be null.
        if (PlatformOperator.is3GPPSolutionMode()
                && (callType == 4
                    || callType == 10
                    || callType == 11)) {
            info.customHead = null;
        } else {
            info.customHead = convertParamToCustomHeadInPOC(callType, callNumber, callPriority, callAttribute, container);
        }
    }

    private static String convertParamToCustomHeadInPOC(int callType, final String callNumber, int callPriority,
            CallAttribute attribute, Container container) {
        // A missing product version, or version 210 combined with call type 1, produces no header.
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        StringBuilder builder = new StringBuilder();

        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null");
            return null;
        }
        if (eappVersion.compareVersion(210) == 0 && 1 == callType) {
            return null;
        }
        // 语音呼叫，非紧急状态，则不加CustomHeader
        if (callType == 4) {
            // Emergency voice header, for example
            // "<witen:N>;type=ptp;emergency_callInd=emergency_call", where N is the container's
            // witten number.
            if (attribute.isEmergency()) {
                builder.append("<");
                builder.append("witen");
                builder.append(":");
                builder.append(container.wittenNumber.getWittenNumber());
                builder.append(">");
                builder.append(";");
                builder.append("type");
                builder.append("=");
                builder.append("ptp");
                builder.append(";");
                builder.append("emergency_callInd");
                builder.append("=");
                builder.append("emergency_call");
                MyLog.i(TAG, "emergency voip , return the jointed callinfo header");
                return builder.toString();
            } else {
                return null;
            }
        }

        // 视频组共享
        if (callType == 9) {
            // Fixed text; the inbound parser reads type=videocall with subtype=videogroupshare
            // back as call type 9, so this round-trips.
            return "<" + callNumber + ">;type=videocall;subtype=videogroupshare;fmt=D1;priority=5";
        }

        builder.append("<");
        builder.append("witen");
        builder.append(":");

        // The bracketed number is the container's witten number for call type 3 and the dialled
        // number for every other type that reaches here.
        builder.append(callType == 3 ? container.wittenNumber.getWittenNumber() : callNumber);
        builder.append(">");
        builder.append(";");
        builder.append("type");
        builder.append("=");
        // Type 1 is labelled "videocall", and any other type reaching this line is labelled
        // "videoupload", which the inbound parser maps to call type 3.
        builder.append(callType == 1 ? "videocall" : "videoupload");

        // 增加fmt参数
        generentVideoFmt(builder, callType, container);

        builder.append(";");
        builder.append("camera");
        builder.append("=");
        builder.append(container.cameraIndicate.getCameraType());

        // Traced header for call type 1, number 100, resolutions [3003, 3007], a version other
        // than 210, manual answer and no emergency:
        // "<witen:100>;type=videocall;fmt=CIF/720P;camera=C;user_confirm=1;mute=M;emergency_callInd=0;priority=5",
        // where C and M are the container's camera and mute values.
        generentConfirmInfo(builder, callType, attribute);


        builder.append(";");
        builder.append("mute");
        builder.append("=");
        builder.append(container.audioMuteIndicate.getAudioMute());
        builder.append(";");

        builder.append("emergency_callInd");
        builder.append("=");

        builder.append(attribute.isEmergency() ? 1 : 0);
        builder.append(";");
        builder.append("priority");
        builder.append("=");

        // Call type 4 has already returned above, so whenever this line is reached the appended
        // priority is 5.
        builder.append(callType == 4 ? callPriority : 5);
        MyLog.i(TAG, builder.toString());
        return builder.toString();
    }

    private static void generentVideoFmt(StringBuilder builder, int callType, Container container) {
        // 语音呼叫，则不填充分辨率
        if (callType == 4) {
            return;
        }
        builder.append(";");
        builder.append("fmt");
        builder.append("=");
        // With version 210 only the first resolution in the priority list is written; otherwise
        // all of them are joined with "/".
        if (VersionUtil.getEAppVersion().compareVersion(210) == 0) {
            builder.append(convertFmtListToString(container.priorityResolution.getPriorityResolutions(), false));
        } else {
            builder.append(convertFmtListToString(container.priorityResolution.getPriorityResolutions(), true));
        }
    }

    private static void generentConfirmInfo(StringBuilder builder, int callType, CallAttribute attribute) {
        builder.append(";");
        builder.append("user_confirm");
        builder.append("=");
        int confirm;
        // Call type 3 sends 9 regardless of the attribute. The inbound parser treats both 1 and 9
        // as a manual-answer indication, and anything else as automatic.
        if (callType == 3) {
            confirm = 9;
        } else if (attribute.isManuAnswerIndicate()) {
            confirm = 1;
        } else {
            confirm = 0;
        }
        builder.append(confirm);
    }

    /**
     * Inverse of convertSipInfoToVideoRatio. For [3003, 3007] with all set to true, the builder
     * grows "CIF/", then "CIF/720P/", and the trailing slash is stripped. With all set to false
     * the loop breaks before any slash, giving "CIF". An empty list gives "", and an unknown code
     * contributes only its slash.
     */
    private static String convertFmtListToString(List<Integer> resolutions, boolean all) {
        StringBuilder builder = new StringBuilder();

        for (Integer index : resolutions) {
            if (index == 3004) {
                builder.append("QCIF");
            } else if (index == 3003) {
                builder.append("CIF");
            } else if (index == 3009) {
                builder.append("D1");
            } else if (index == 3007) {
                builder.append("720P");
            } else if (index == 3008) {
                builder.append("1080P");
            }
            if (!all) {
                break;
            }
            builder.append("/");
        }
        String fmt = builder.toString();
        if (fmt.endsWith("/")) {
            fmt = fmt.substring(0, fmt.length() - 1);
        }
        return fmt;
    }

    /**
     * 将打断邀请Sip信息，转换为拦截呼叫信息
     *
     * @param info:   私有孵化的SIP转换对象
     * @param callId: 呼叫ID
     */
    public static PrivateCallBreakIndInfo convertSipInfoToBreakInfo(SipInfo info, int callId) {
        // A break-in notice requires a non-empty header whose type is "breakin". The interrupting
        // number comes from the witen key and defaults to "".
        if (TextUtils.isEmpty(info.customHead)) {
            return null;
        }
        Map<String, String> headMaps = convertSipCustomHeadToMap(info.customHead);
        //判断是打断邀请
        if (!"breakin".equalsIgnoreCase(headMaps.get("type"))) {
            return null;
        }
        return new PrivateCallBreakIndInfo(callId, getStringParam(headMaps, "witen", ""));
    }

    /**
     * 将Sip信息，转换为来话通知对象
     *
     * @param info:   私有孵化的SIP转换对象
     * @param callId: 呼叫ID
     */
    public static PrivateCallIncomingInfo convertSipInfoToIncomingInfo(SipInfo info, int callId) {
        CallAttribute attribute = new CallAttribute();
        AudioDescription audio = new AudioDescription();
        VideoDescription video = new VideoDescription();
        Container container = new Container();

        // Starts at -1 and stays -1 when a header is present but its type value is not one of the
        // recognised names.
        int callType = -1;
        int callPriority;
        Map<String, String> mHeadMaps = new HashMap<>();
        // A non-empty custom header selects the POC parsing branch. Only without it are the
        // SipInfo 3GPP flags consulted, so the two sources are never mixed.
        if (!TextUtils.isEmpty(info.customHead)) {
            mHeadMaps.putAll(convertSipCustomHeadToMap(info.customHead));
            callType = convertCustomHeadToCallTypeInPOC(mHeadMaps);
            // 15 is used when the header has no priority key, matching the non-MCPTT default of
            // the 3GPP branch.
            callPriority = getIntParam(mHeadMaps, "priority", 15);
            convertCustomHeadToAttributeInPOC(mHeadMaps, attribute, callType);
            convertCustomHeadToContainer(mHeadMaps, container);
        } else {
            callType = convertSipInfoToCallTypeIn3Gpp(info, callType);
            callPriority = convertSipInfoToCallPriorityIn3Gpp(info);
            convertSipInfoToAttributeIn3Gpp(info, attribute, callType);
        }
        String callNumber = info.remoteNum;
        convertSipInfoToAudioParam(info, audio);
        // The fmt value comes only from the header. In the 3GPP branch the map is empty, so fmt is
        // "" and no resolution flags are set, unlike the ringing path, which defaults to "CIF".
        convertSipInfoToVideoParam(getStringParam(mHeadMaps, "fmt", ""), info, video, container, attribute);
        return new PrivateCallIncomingInfo(callId, callNumber, callType, attribute, callPriority, audio, video, "", container);
    }

    // 拆分Sip对象中Header数据，并解析出所有的键值对
    private static Map<String, String> convertSipCustomHeadToMap(String customHead) {
        Map<String, String> mHeadMaps = new HashMap<>();
        // Each ";" piece has a leading "<" and a trailing ">" removed, and is then tokenised on
        // ':' and '='. The first token becomes the key and the second the value, and later tokens
        // are dropped. For example, "<witen:100>;type=videocall" yields {witen=100,
        // type=videocall}.
        String[] atrrs = customHead.split(";");
        String key = null, value = null;
        for (int i = 0; i < atrrs.length; i++) {
            String param = atrrs[i];
            // 去掉头尾的<>符号
            if (param.startsWith("<")) {
                param = param.substring(1);
            }
            if (param.endsWith(">")) {
                param = param.substring(0, param.length() - 1);
            }
            StringTokenizer st = new StringTokenizer(param, ":=");
            if (st.hasMoreTokens()) {
                key = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                value = st.nextToken();
            }
            mHeadMaps.put(key, value);
        }
        return mHeadMaps;
    }

    /**
     * The default applies when the key is absent, and it is also handed to NumberUtils for a value
     * that does not convert.
     */
    private static int getIntParam(Map<String, String> map, String key, int def) {
        int value = def;
        if (map.containsKey(key)) {
            value = NumberUtils.convertStringToInt(map.get(key), def);
        }
        return value;
    }

    /**
     * Returns the mapped value when the key exists, even if that value is null; only an absent key
     * yields def.
     */
    private static String getStringParam(Map<String, String> map, String key, String def) {
        String value = def;
        if (map.containsKey(key)) {
            value = map.get(key);
        }
        return value;
    }

    private static int convertCustomHeadToCallTypeInPOC(Map<String, String> map) {
        int callType = -1;
        String type = getStringParam(map, "type", "");
        MyLog.i(TAG, "type = " + type);
        // A missing or empty type, "emergency_call" and "ptp" all map to voice call type 4. Video
        // names map to 9, 1, 3 or 2, and any other type string leaves -1.
        if (TextUtils.isEmpty(type) || "emergency_call".equalsIgnoreCase(type)) {
            callType = 4;
        } else if ("ptp".equalsIgnoreCase(type)) {
            callType = 4;
        } else if ("videocall".equalsIgnoreCase(type)) {
            // 视频组共享
            if ("videogroupshare".equalsIgnoreCase(getStringParam(map, "subtype", ""))) {
                callType = 9;
            } else {
                callType = 1;
            }
        } else if ("videoupload".equalsIgnoreCase(type)) {
            callType = 3;
        } else if ("videodispatch".equalsIgnoreCase(type)) {
            callType = 2;
        }
        return callType;
    }

    private static void convertCustomHeadToAttributeInPOC(Map<String, String> map, CallAttribute attribute, int callType) {
        boolean isAnswer;
        int emergency_callInd = getIntParam(map, "emergency_callInd", 0);
        // Emergency is set only for call type 4 with emergency_callInd equal to 1; it is never
        // cleared here, so a fresh attribute stays non-emergency otherwise.
        if ((callType == 4 && emergency_callInd == 1)) {
            attribute.setEmergency(true);
        }
        // The default of 1 means a header without user_confirm is treated as manual answer, while
        // an explicit 0 gives automatic answer.
        int userConfirm = getIntParam(map, "user_confirm", 1);
        isAnswer = userConfirm == 1 || userConfirm == 9;
        attribute.setManuAnswerIndicate(isAnswer);
    }

    private static void convertCustomHeadToContainer(Map<String, String> map, Container container) {
        // 视频源号码
        container.videoGroupNumber.setGroupNumber(getStringParam(map, "videosource", ""));
        // 镜头朝向
        container.cameraIndicate.setCameraType(getIntParam(map, "camera", 0));
    }

    private static int convertSipInfoToCallTypeIn3Gpp(SipInfo info, int callType) {
        int callTypeIn3Gpp = callType;
        // 判定是否是环境听呼叫
        if (info.getIsAmbientCall() == 1) {
            callTypeIn3Gpp = 11;
            // 判定是否是MCPTT呼叫
        } else if (info.getIsMcpttCall() == 1) {
            // An MCPTT call with application info becomes type 10; without it, it becomes voice
            // type 4.
            if (info.getHasApplicationInfo() == 1) {
                callTypeIn3Gpp = 10;
            } else {
                callTypeIn3Gpp = 4;
            }
        }
        return callTypeIn3Gpp;
    }

    private static int convertSipInfoToCallPriorityIn3Gpp(SipInfo info) {
        int callPriority = 15;
        if (info.getIsMcpttCall() == 1) {
            // Inverts the resource priority, so a resource priority of 1 gives 15 and 15 gives 1.
            // Non-MCPTT calls keep 15.
            callPriority = 16 - info.getResourcePriority();
        }
        return callPriority;
    }

    private static void convertSipInfoToAttributeIn3Gpp(SipInfo info, CallAttribute attribute, int callType) {
        int isAmbientCall = info.getIsAmbientCall();
        if (isAmbientCall == 1) {
            // Ambient calls answer automatically. MCPTT calls use manual answer only when confirm
            // mode is 0, and every other call uses manual answer.
            attribute.setManuAnswerIndicate(false);
        } else if (info.getIsMcpttCall() == 1) {
            attribute.setManuAnswerIndicate(info.getConfirmMode() == 0);
        } else {
            attribute.setManuAnswerIndicate(true);
        }
        // Reads the same SipInfo.priority value that the outbound 3GPP path writes, treating 1 as
        // emergency only for voice call type 4.
        if (callType == 4 && info.priority == 1) {
            attribute.setEmergency(true);
        }
    }
}
