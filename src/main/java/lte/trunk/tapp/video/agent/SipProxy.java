/*
 * Connects the SIP stack to the video engine for voice and video calls. Outgoing operations
 * (place, answer, reject, ring, format requests) go through a SipManager that the constructor
 * creates with this object as its callback receiver, and each SIP callback is checked and then
 * forwarded to the VideoEngine singleton. Call options travel in a custom header of ';'-separated
 * key=value pairs, which buildCustomHead writes and parseCallInfo reads, while sipInfoToCallInfo
 * copies negotiated media, ports and crypto data from a SipInfo into a CallInfo. onCallIncoming
 * runs an ordered chain of checks and rejects at the first failure before the engine sees the
 * call. An emergency-upgrade flag kept in the engine links requestUpGradeToEmergency and
 * onCallModifying to the next confirm or accept callback, which clears the flag instead of being
 * processed.
 */
package lte.trunk.tapp.video.agent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.ecomm.common.video.adapter.PlatformInfo;
import lte.trunk.ecomm.common.video.adapter.contacts.ContactManager;
import lte.trunk.ecomm.common.video.adapter.sme.SmeInfo;
import lte.trunk.ecomm.common.video.crypto.CryptoOperation;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.tapp.sdk.utils.TApp3GppSelectUtils;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.sdk.video.VideoConfigureDataManger;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.video.service.VideoServiceData;
import lte.trunk.terminal.devicemanager.DevicePolicyManager;

/**
 * SIP agent
 */
public class SipProxy extends BaseSipProxy
{
    private static final String TAG = "SipProxy";
    /**
     * Format list used when videoType is 2: matchSupportedFormat matches against it directly, with
     * no camera lookup and no camera-policy check, so that type can match any of these five
     * tokens.
     */
    private static final String supportedFormats = "1080P/720P/D1/CIF/QCIF";
    /**
     * Static, so one value is shared by every instance and every call: call() and onCallIncoming
     * overwrite it, and accept() and onCallAccepted log their delay against whichever of them set
     * it last.
     */
    private static long callStartTime;//开始拨打时间
    /**
     * Also static; set when either side accepts and used only for the delay log line.
     */
    private static long acceptTime;  //accept时间

    /**
     * The pattern is a digit or a non-digit, so it matches any single character and
     * replaceAll(NON_DIGIT_REGEX, "0") masks every character, e.g. "12a45" becomes "00000".
     */
    private static final String NON_DIGIT_REGEX = "\\d|\\D";

    /**
     * Keys of the custom header parameters. buildCustomHead writes them, and parseCallInfo and
     * onCallRemoteNumberChanged compare parsed keys against them with equals, so a key must be
     * spelled exactly as the peer sends it.
     */
    public final String call_info_witen = "witen";
    public final String call_info_type = "type";
    public final String call_info_fmt = "fmt";
    public final String call_info_mute = "mute";
    public final String call_info_camera = "camera";
    public final String call_info_user_confirm = "user_confirm";
    public final String call_info_emergency_callInd = "emergency_callInd";
    public final String call_priority = "priority";
    public final String call_info_breakin_id = "brokenin_id";
    public final String call_info_video_group_source = "videosource";
    public final String call_info_subtype = "subtype";
    public final String call_info_resolution = "ResolutionMode";
    /**
     * Values of the type key in a remote-number-change header; only breakin leads
     * onCallRemoteNumberChanged to update the engine.
     */
    public final String info_type_breakin = "breakin";
    public final String info_type_transfer = "transfer";
    /**
     * Values of the type key. parseCallInfo maps videocall to videoType 1 (or 9 with subtype
     * videogroupshare), videoupload to 3, videodispatch to 2, and ptp, only together with the
     * emergency flag, to 4.
     */
    public final String videocall_type = "videocall";
    public final String videoupload_type = "videoupload";
    public final String videodispatch_type = "videodispatch";
    public final String ambience_listen_type = "ambience_listening";
    public final String voipcall_type = "ptp";
    public final String videogroupcall_subtype = "videogroupshare";

    /**
     * Resolution tokens. A format field holds one or more of them joined by '/', and matching in
     * matchSupportedFormat follows the remote side's order.
     */
    public final String fmt_1080P = "1080P";
    public final String fmt_720P = "720P";
    public final String fmt_D1 = "D1";
    public final String fmt_CIF = "CIF";
    public final String fmt_QCIF = "QCIF";

    /**
     * Camera values as carried in the header. They differ from CallInfo.cameraType: the header
     * uses 0 for front and 1 for back, while CallInfo uses 1 for front and 0 for back, and the
     * switches in buildCustomHead and parseCallInfo translate between the two.
     */
    public final int camera_front = 0;
    public final int camera_back = 1;
    public final int camera_others = 2;

    /**
     * user_confirm values for outgoing headers. They are inverted against CallInfo.confirmMode,
     * where 0 means confirmation is needed and is sent as upload_need_confirm (1).
     */
    public final int upload_noneed_confirm = 0;
    public final int upload_need_confirm = 1;

    /**
     * Also accepted by parseCallInfo. buildCustomHead sends 9 for every videoType 3 call, whatever
     * its confirmMode is.
     */
    public final int receive_noneed_confirm = 8;
    public final int receive_need_confirm = 9;

    public final int audio_normal = 0;
    public final int audio_mute = 1;

    public final int normal_call = 0;
    public final int emergency_call = 1;

    /**
     * Priority values. The header carries callInfo.priority as a bare integer, and parseCallInfo
     * falls back to call_priority_1 when the key is absent.
     */
    public final int call_priority_1 = 1;
    public final int call_priority_2 = 2;
    public final int call_priority_3 = 3;
    public final int call_priority_4 = 4;
    public final int call_priority_5 = 5;
    public final int call_priority_6 = 6;
    public final int call_priority_7 = 7;
    public final int call_priority_8 = 8;
    public final int call_priority_9 = 9;
    public final int call_priority_10 = 10;
    public final int call_priority_11 = 11;
    public final int call_priority_12 = 12;
    public final int call_priority_13 = 13;
    public final int call_priority_14 = 14;
    public final int call_priority_15 = 15;

    /**
     * Source of the local TUN, the local IP and the auto-upload switch; set once in the
     * constructor.
     */
    private VideoServiceData videoServiceData = null;
    /**
     * Last SIP code this proxy used to reject or end a call; it stays -1 until the first
     * rejection. Each rejection path assigns it just before the hangup call.
     */
    private int lastErrorCode = -1;
    /**
     * Warning code that goes with lastErrorCode in hangupCallWithWarning; -1 until first set.
     */
    private int warningCode = -1;

    /**
     * Carries every outgoing SIP operation; created once in the constructor.
     */
    private SipManager sipManager = null;

    /**
     * SIP agent constructor
     */
    public SipProxy(VideoServiceData dataIns)
    {
        super();
        videoServiceData = dataIns;
        // Registers this proxy, together with a feature tag string, as the receiver of the new
        // SipManager's callbacks; the overridden on* methods below are driven from there.
        sipManager = new SipManager(RuntimeEnv.appContext, this,
                "+g.exampleco.video");
    }

    /**
     * Writes one V_SESSION_INFO KPI line of comma-separated fields. The call id and remote number
     * pass through Utils.toSafeText before logging. A null CallInfo is only logged as an error.
     */
    private void printKpi(CallInfo callInfo)
    {
        if (null == callInfo)
        {
            MyLog.e(TAG, "printKPI callInfo is null");
            return;
        }

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("SID:");
        strBuffer.append(callInfo.sid);
        strBuffer.append(",CALLID:");
        strBuffer.append(Utils.toSafeText(callInfo.callId));
        strBuffer.append(",DIRECTION:");
        strBuffer.append(callInfo.direction);
        strBuffer.append(",TYPE:");
        strBuffer.append(callInfo.videoType);
        strBuffer.append(",FORMAT:");
        strBuffer.append(callInfo.format);
        strBuffer.append(",NUMBER:");
        strBuffer.append(Utils.toSafeText(callInfo.remoteNum));
        strBuffer.append(",AUDIO:");
        strBuffer.append(callInfo.audioCodec);
        MyLog.kpi("V_SESSION_INFO", strBuffer.toString());
    }

    // 判断是否MCPTT模式
    private boolean isMCPTTMode()
    {
        // Read by call() and accept() to decide whether the custom header is dropped for some call
        // types.
        return VideoEngine.getInstance().isMCPTTMode();
    }

    public int begintoSendOption(String callinfo)
    {
        // Passes the string to SipManager unchanged and returns its result code as is.
        return sipManager.begintoSendOption(callinfo);
    }

    /**
     * Builds the custom header for call() and accept(), or returns null when no header is to be
     * sent. In the general case parameters are appended in a fixed order, e.g. a type 1 call with
     * front camera, confirmMode 0 and priority 5 gives
     * <witen:NUM>;type=videocall;ResolutionMode=Portrait;fmt=D1;camera=0;user_confirm=1;mute=0;emergency_callInd=0;priority=5.
     */
    private String buildCustomHead(CallInfo callInfo)
    {
        // Without an app version no header is built at all, so the call goes out with customHead
        // null.
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (null == eappVersion)
        {
            MyLog.i(TAG, "eappVersion is null");
            return null;
        }
        // Only the result 0 matters below: it suppresses the header for type 1 calls and cuts the
        // fmt list to its first entry for the other types.
        int eappVersionID = eappVersion.compareVersion(210);

        if ((0 == eappVersionID) && (1 == callInfo.videoType))
        {
            return null;
        }
        else if (4 == callInfo.videoType)
        {
            // Emergency type 4 calls get a short fixed header naming the local TUN, with type=ptp
            // and emergency_callInd=1; non-emergency type 4 calls send no header.
            if (1 == callInfo.emergency)
            {
                // for emergency voip call, the head must be <witen:value>;type=ptp
                String tun = videoServiceData.getTUN();
                MyLog.i(TAG, "emergency voip , return the jointed callinfo header");
                return "<" + call_info_witen + ":" + tun + ">" + ";" + call_info_type + "=" + voipcall_type
                        + ";" + call_info_emergency_callInd + "=" + emergency_call;
            }
            else
            {
                return null;
            }
        }
        else if (9 == callInfo.videoType)
        {
            // Type 9 headers are fixed apart from the remote number: videogroupshare subtype, D1
            // format and priority 5. There is no witen key, so the bracketed part holds the number
            // alone.
            return "<" + callInfo.remoteNum + ">" + ";" + call_info_type + "=" + videocall_type + ";"
                    + call_info_subtype + "=" + videogroupcall_subtype + ";" + call_info_fmt + "=" + fmt_D1 + ";"
                    + call_priority + "=" + call_priority_5;
        }

        String witenNumber = null;
        String type = null;
        // Types 1 and 2 put the remote number into witen, while type 3 sends the local TUN. Both 2
        // and 3 send type=videoupload. Any other type leaves both values null, and StringBuilder
        // then appends the text null for them.
        switch (callInfo.videoType)
        {
            case 1:
                witenNumber = callInfo.remoteNum;
                type = videocall_type;
                break;
            case 2:
                witenNumber = callInfo.remoteNum;
                type = videoupload_type;
                break;
            case 3:
                witenNumber = videoServiceData.getTUN();
                type = videoupload_type;
                break;
            default:
                MyLog.e(TAG, "setCunstomHead unknow videotyp=" + callInfo.videoType);
                break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<").append(call_info_witen).append(":").append(witenNumber).append(">");
        sb.append(";");
        sb.append(call_info_type);
        sb.append("=");
        sb.append(type);
        // ResolutionMode is sent only for type 1. A resolutionMode outside 0..3 sends an empty
        // value, as in ResolutionMode= .
        if (callInfo.videoType == 1)
        {
            int resolutionMode = callInfo.resolutionMode;
            String sendResolutionMode = "";
            switch (resolutionMode)
            {
                case 0:
                    sendResolutionMode = "Landscape";
                    break;
                case 1:
                    sendResolutionMode = "Portrait";
                    break;
                case 2:
                    sendResolutionMode = "Landscape/Portrait";
                    break;
                case 3:
                    sendResolutionMode = "Portrait/Landscape";
                    break;
                default:
                    break;
            }
            sb.append(";");
            sb.append(call_info_resolution);
            sb.append("=");
            sb.append(sendResolutionMode);
        }

        if (4 != callInfo.videoType)
        {
            sb.append(";");
            sb.append(call_info_fmt);
            sb.append("=");
            // With the value 0 only the first format is sent: "720P/D1/CIF" becomes "720P". A list
            // without '/' is sent whole.
            if (0 == eappVersionID)
            {// 对于旧版本，在head里面只带第一个格式
                String strFmt;
                if (callInfo.format.contains("/"))
                {
                    strFmt = callInfo.format.substring(0, callInfo.format.indexOf("/"));
                }
                else
                {
                    strFmt = callInfo.format;
                }
                sb.append(strFmt);
            }
            else
            {
                sb.append(callInfo.format);
            }
            sb.append(";");
            sb.append(call_info_camera);
            sb.append("=");
            // Translates CallInfo.cameraType to header values: 0 becomes camera_back (1), 1
            // becomes camera_front (0), and 2, 3 and 5 become camera_others (2). Any other value
            // is only logged and leaves camera= empty.
            int cameraType = callInfo.cameraType;
            switch (cameraType)
            {
                case 0:
                {
                    sb.append(camera_back);
                    break;
                }
                case 1:
                {
                    sb.append(camera_front);
                    break;
                }
                case 2:
                case 3:
                {
                    sb.append(camera_others);
                    break;
                }
                case 5:
                    sb.append(camera_others);
                    break;
                default:
                    MyLog.e(TAG, "setCunstomHead unknow cameraType=" + callInfo.cameraType);
                    break;
            }
        }

        // Type 3 always sends 9, the value of receive_need_confirm. Otherwise confirmMode 0 sends
        // 1 and confirmMode 1 sends 0, and an unknown mode keeps the starting value 1.
        int confirm = 1;
        if (3 == callInfo.videoType)
        {
            confirm = 9;
        }
        else
        {
            switch (callInfo.confirmMode)
            {
                case 0:
                    confirm = upload_need_confirm;
                    break;
                case 1:
                    confirm = upload_noneed_confirm;
                    break;
                default:
                    MyLog.e(TAG, "setCunstomHead unknow confirmMode=" + callInfo.confirmMode);
                    break;
            }
        }
        sb.append(";");
        sb.append(call_info_user_confirm);
        sb.append("=");
        sb.append(confirm);

        sb.append(";");
        sb.append(call_info_mute);
        sb.append("=");
        // An unknown mute value, like an unknown emergency value below, is only logged and leaves
        // its key with an empty value.
        switch (callInfo.mute)
        {
            case 0:
            {
                sb.append(audio_normal);
                break;
            }
            case 1:
            {
                sb.append(audio_mute);
                break;
            }
            default:
                MyLog.e(TAG, "setCunstomHead unknow mute=" + callInfo.mute);
                break;
        }

        sb.append(";");
        sb.append(call_info_emergency_callInd);
        sb.append("=");
        switch (callInfo.emergency)
        {
            case 0:
            {
                sb.append(normal_call);
                break;
            }
            case 1:
            {
                sb.append(emergency_call);
                break;
            }
            default:
                MyLog.e(TAG, "setCunstomHead unknow emergency_callInd=" + callInfo.emergency);
                break;
        }

        // Priority is copied with no range check.
        int mpriority = callInfo.priority;
        sb.append(";");
        sb.append(call_priority);
        sb.append("=");
        sb.append(mpriority);

        return sb.toString();
    }

    /**
     * Parses a received custom header into a new CallInfo, or returns null for an unrecognised
     * type. Each ';' segment loses one leading '<' and one trailing '>', and StringTokenizer
     * splits on ':' and '=' keeping only the first two tokens, so "<witen:123>" gives key witen
     * and value 123, and a value is cut at any further ':' or '='. Numeric keys use
     * Integer.parseInt, so a missing or non-numeric value throws, which onCallIncoming catches to
     * reject the call.
     */
    private CallInfo parseCallInfo(String header)
    {
        CallInfo callInfo = new CallInfo();
        // An empty header gives a blank CallInfo rather than null, so the caller goes on with
        // default fields.
        if (TextUtils.isEmpty(header))
        {
            return callInfo;
        }

        // Values used when a key is absent: front camera, confirmation needed, unmuted, normal
        // call, priority 1 and D1 format.
        String type = "";
        int camera = camera_front;
        int userConfirm = upload_need_confirm;
        int mute = audio_normal;
        int emergency_callInd = normal_call;
        int priority = call_priority_1;
        String fmt = fmt_D1;
        String video_group_source = "";
        String subtype = "";
        String resolutionMode = "";

        String arr[] = header.split(";");
        for (int i = 0; i < arr.length; i++)
        {
            String param = arr[i];
            if (param.startsWith("<"))
            {
                param = param.substring(1);
            }

            if (param.endsWith(">"))
            {
                param = param.substring(0, param.length() - 1);
            }

            StringTokenizer stringTokenizer = new StringTokenizer(param, ":=");

            String key = null;
            String value = null;
            if (stringTokenizer.hasMoreTokens())
            {
                key = stringTokenizer.nextToken();
            }
            if (stringTokenizer.hasMoreTokens())
            {
                value = stringTokenizer.nextToken();
            }

            // Keys not listed here, such as the bare number that opens a type 9 header, are
            // ignored; a repeated key keeps its last value.
            if (call_info_witen.equals(key))
            {
                callInfo.witenNumber = value;
            }
            else if (call_info_type.equals(key))
            {
                type = value;
            }
            else if (call_info_fmt.equals(key))
            {
                fmt = value;
            }
            else if (call_info_camera.equals(key))
            {
                camera = Integer.parseInt(value);
            }
            else if (call_info_mute.equals(key))
            {
                mute = Integer.parseInt(value);
            }
            else if (call_info_user_confirm.equals(key))
            {
                userConfirm = Integer.parseInt(value);
            }
            else if (call_info_emergency_callInd.equals(key))
            {
                emergency_callInd = Integer.parseInt(value);
            }
            else if (call_priority.equals(key))
            {
                priority = Integer.parseInt(value);
            }
            else if (call_info_video_group_source.equals(key))
            {
                video_group_source = value;
            }
            else if (call_info_subtype.equals(key))
            {
                subtype = value;
            }
            else if (call_info_resolution.equals(key))
            {
                resolutionMode = value;
            }
        }

        callInfo.priority = priority;
        callInfo.videoGroupSource = video_group_source;
        // A missing, empty or emergency_call type returns early as type 4. Only priority and video
        // group source are set, and format, camera, confirm, mute and emergency are left
        // unapplied.
        if ((null == type) || (TextUtils.isEmpty(type)) || ("emergency_call".equals(type)))
        {
            // 不带类型时默认是语音呼叫
            callInfo.videoType = 4;
            return callInfo;
        }
        else if (voipcall_type.equals(type) && emergency_callInd == emergency_call)
        {
            callInfo.videoType = 4;
            callInfo.emergency = emergency_call;
            MyLog.i(TAG, "emergency voip resolve callinfo header");
            return callInfo;
        }
        else if (videocall_type.equals(type))
        {
            if (videogroupcall_subtype.equals(subtype))// 根据subtype来区分组呼.
            {
                callInfo.videoType = 9;
            }
            else
            {
                callInfo.videoType = 1;
            }
        }
        else if (videoupload_type.equals(type))
        {
            callInfo.videoType = 3;
        }
        else if (videodispatch_type.equals(type))
        {
            callInfo.videoType = 2;
        }
        else
        {
            MyLog.e(TAG, "getCallInfo unknow videotyp=" + type);
            return null;
        }
        // Resolution is parsed as incoming, so a dual value resolves to its first orientation:
        // Landscape/Portrait gives 0 and Portrait/Landscape gives 1. applyResolutionMode acts only
        // on type 1.
        applyResolutionMode(callInfo, resolutionMode, true);
        callInfo.format = fmt;
        MyLog.i(TAG, "getCallInfo format: " + callInfo.format);

        // A header camera_back becomes cameraType 2 instead of 0 whenever an extra camera format
        // is configured, so matchSupportedFormat then checks the extra camera's list.
        switch (camera)
        {
            case camera_front:
                callInfo.cameraType = 1;
                break;
            case camera_back:
                if (VideoServiceData.getExtraCameraFmt() != null)
                { // 有扩展摄像头格式时按扩展摄像头呈现
                    callInfo.cameraType = 2;
                }
                else
                {
                    callInfo.cameraType = 0;
                }
                break;
            case camera_others:
                callInfo.cameraType = 2;
                break;
            default:
                MyLog.e(TAG, "getCallInfo unknow cameraType=" + camera);
                break;
        }

        // Upload and receive values map the same way: 0 or 8 mean no confirmation (confirmMode 1),
        // and 1 or 9 mean confirmation (confirmMode 0). Other values keep the CallInfo default.
        switch (userConfirm)
        {
            case upload_noneed_confirm:
            case receive_noneed_confirm:
                callInfo.confirmMode = 1;
                break;
            case upload_need_confirm:
            case receive_need_confirm:
                callInfo.confirmMode = 0;
                break;
            default:
                MyLog.e(TAG, "getCallInfo unknow confirmMode=" + userConfirm);
                break;
        }

        switch (mute)
        {
            case audio_normal:
                callInfo.mute = 0;
                break;
            case audio_mute:
                callInfo.mute = 1;
                break;
            default:
                MyLog.e(TAG, "getCallInfo unknow mute=" + mute);
                break;
        }

        switch (emergency_callInd)
        {
            case normal_call:
                callInfo.emergency = 0;
                break;
            case emergency_call:
                callInfo.emergency = 1;
                break;
            default:
                MyLog.e(TAG, "getCallInfo unknow emergency_callInd=" + emergency_callInd);
                break;
        }

        return callInfo;
    }

    /**
     * Sets resolutionMode only for type 1 calls and only for the four known strings; anything
     * else, null included, keeps the current value. Direction matters for dual values: incoming
     * Landscape/Portrait gives 0, but outgoing gives 2, which onCallAccepted then rejects.
     */
    private void applyResolutionMode(CallInfo callInfoTmp, String resolutionModeTmp, boolean isIncoming)
    {
        if (null == callInfoTmp)
        {
            MyLog.i(TAG, "the callInfo is null.");
            return;
        }

        Log.i("resolutiondbg", "resolutionModeTmp : " + resolutionModeTmp);

        if (callInfoTmp.videoType == 1)
        {
            // resolution mode
            if ("Landscape".equals(resolutionModeTmp))
            {
                callInfoTmp.resolutionMode = 0;
            }
            else if ("Portrait".equals(resolutionModeTmp))
            {
                callInfoTmp.resolutionMode = 1;
            }
            else if ("Landscape/Portrait".equals(resolutionModeTmp))
            {
                if (isIncoming)
                { // incoming
                    callInfoTmp.resolutionMode = 0;
                }
                else
                { // outgoing
                    callInfoTmp.resolutionMode = 2;
                }
            }
            else if ("Portrait/Landscape".equals(resolutionModeTmp))
            {
                if (isIncoming)
                { // incoming
                    callInfoTmp.resolutionMode = 1;
                }
                else
                { // outgoing
                    callInfoTmp.resolutionMode = 3;
                }
            }
        }
    }

    /**
     * 匹配摄像头的分辨率
     */
    public String matchCameraFormat(CallInfo callInfo)
    {
        // On no match this method ends the call itself with 488 before returning null, so callers
        // only need to stop on null.
        String format = matchSupportedFormat(callInfo.videoType, callInfo.cameraType, callInfo.format);
        if (TextUtils.isEmpty(format))
        {
            MyLog.e(TAG, "matchFormat fail");
            lastErrorCode = 488;
            hangupCall(callInfo.callId, lastErrorCode);
            return null;
        }
        return format;
    }

    /**
     * Returns the first token of the remote list that also appears in the local list, so the
     * remote order decides: remote "720P/D1/CIF" against local "D1/CIF" gives "D1". Returns null
     * for a null remote list, a policy-disabled camera, no local list, or no shared token.
     */
    private String matchSupportedFormat(int videoType, int cameraType, String format)
    {
        if (format == null)
        {
            MyLog.e(TAG, "isFormatSupport format is null");
            return null;
        }

        String supportFmt;
        // Type 2 skips the camera policy and camera lookup and uses the fixed supportedFormats
        // list.
        if (2 == videoType)
        {
            supportFmt = supportedFormats;
        }
        else
        {
            boolean isDisable = false;
            // Only enterprise terminals consult the device policy; there a disabled internal
            // camera fails every camera-based match.
            if (TappAbility.isEnterpriseTerminal())
            {
                isDisable = DevicePolicyManager.getInstance().getInternalCameraDisabled(null);
            }
            if (isDisable)
            {
                MyLog.e(TAG, "Camera ability is disabled by ExampleCo Platform");
                return null;
            }
            // Type 9 uses the back camera list, type 1 the front camera list (without 720P when
            // high frame rate is off), and other types the list of the camera named by cameraType.
            if (videoType == 9)
            {
                supportFmt = getVideoGroupCallFormat();
            }
            else if (videoType == 1)
            {
                supportFmt = getVideoCallFormat();
            }
            else
            {
                supportFmt = getCameraFormat(cameraType);
            }

            MyLog.i(TAG, "getMatchFormat supportFmt match camera: " + supportFmt);

            // T1211 is read with default 1. Only the value 0 on a type 1 call prepends 720P, e.g.
            // "D1/CIF" becomes "720P/D1/CIF", and a missing list becomes "720P" alone. This can
            // add back 720P that getVideoCallFormat removed.
            String videoUri = DataManager.getUriFor("cm_tapp_config", "T1211");
            int video720Switch = DataManager.getDefaultManager().getInt(videoUri, 1);// 设置默认值为1
            MyLog.i(TAG, "video720Switch : " + video720Switch);
            if (video720Switch == 0 && 1 == videoType)
            {
                String Fmttmp;
                if (supportFmt != null)
                {
                    Fmttmp = "720P".concat("/" + supportFmt);
                    supportFmt = Fmttmp;
                }
                else
                {
                    supportFmt = "720P";
                }
            }

        }

        if (supportFmt == null)
        {
            MyLog.e(TAG, "isFormatSupport cameraType:" + cameraType + " getCameraFormat is null");
            return null;
        }
        MyLog.i(TAG, "getMatchFormat supportFmt : " + supportFmt);
        MyLog.i(TAG, "getMatchFormat format: " + format);
        String[] remoteFmt = format.split("/");
        String[] cameraFmt = supportFmt.split("/");
        // 按对端格式的顺序取第一个匹配的格式
        for (String remotefmtTemp : remoteFmt)
        {
            for (String camerafmtTemp : cameraFmt)
            {
                if (remotefmtTemp.equals(camerafmtTemp))
                {
                    return remotefmtTemp;
                }
            }
        }
        MyLog.w(TAG, "isFormatSupport not support, cameraType:" + cameraType + " supportFmt:" + supportFmt
                + " format:" + format);
        return null;
    }

    /**
     * Returns the back camera list with one leading and one trailing '/' removed, e.g. "/D1/CIF/"
     * becomes "D1/CIF"; a null or empty list gives null.
     */
    private String getVideoGroupCallFormat()
    {
        String supportFmt = VideoServiceData.getBackCameraFmt();
        if (TextUtils.isEmpty(supportFmt))
        {
            MyLog.e(TAG, "getVideoGroupCallCameraFormat supportFmt is null");
            return null;
        }

        if (supportFmt.startsWith("/"))
        {
            supportFmt = supportFmt.substring(1);
        }

        if (supportFmt.endsWith("/"))
        {
            supportFmt = supportFmt.substring(0, supportFmt.length() - 1);
        }
        MyLog.i(TAG, "getVideoGroupCallCameraFormat finally supportFmt: " + supportFmt);
        return supportFmt;
    }

    //判断是否支持视频呼叫高帧能力。
    private boolean isHfVideoCallSupported()
    {
        // Read on every call, so a configuration change applies from the next format match on.
        return VideoConfigureDataManger.getInstance().isSupportHFVideoCall();
    }

    /**
     * Front camera list for type 1 calls. When high frame rate is unsupported the substring
     * "720P/" is removed, e.g. "1080P/720P/D1" becomes "1080P/D1", and then the edge slashes are
     * trimmed.
     */
    private String getVideoCallFormat()
    {
        String supportFmt = VideoServiceData.getFrontCameraFmt();
        if (TextUtils.isEmpty(supportFmt))
        {
            MyLog.e(TAG, "getVideoCallCameraFormat supportFmt is null");
            return null;
        }

        //不支持高帧视频呼叫时去掉720P
        if(!isHfVideoCallSupported() && supportFmt.contains("720P"))
        {
            supportFmt = supportFmt.replace("720P/","");
        }


        if (supportFmt.startsWith("/"))
        {
            supportFmt = supportFmt.substring(1);
        }

        if (supportFmt.endsWith("/"))
        {
            supportFmt = supportFmt.substring(0, supportFmt.length() - 1);
        }
        MyLog.i(TAG, "getVideoCallCameraFormat finally supportFmt: " + supportFmt);
        return supportFmt;
    }

    /**
     * Public and static so it can be used without a proxy instance. Maps cameraType 0, 1 and 2 to
     * the back, front and extra camera lists, returns null for any other type or a missing list,
     * and trims one edge '/' on each side.
     */
    public static String getCameraFormat(int cameraType)
    {
        String supportFmt;
        switch (cameraType)
        {
            case 0:
                supportFmt = VideoServiceData.getBackCameraFmt();
                MyLog.i(TAG, "getCameraFormat REAR_CAMERA supportFmt: " + supportFmt);
                break;
            case 1:
                supportFmt = VideoServiceData.getFrontCameraFmt();
                MyLog.i(TAG, "getCameraFormat FRONT_CAMERA supportFmt: " + supportFmt);
                break;
            case 2:
                supportFmt = VideoServiceData.getExtraCameraFmt();
                MyLog.i(TAG, "getCameraFormat USB_CAMERA supportFmt: " + supportFmt);
                break;
            default:
                MyLog.e(TAG, "getSupportFormat cameraType:" + cameraType + " unknown");
                return null;
        }

        if (supportFmt == null)
        {
            MyLog.e(TAG, "getSupportFormat cameraType:" + cameraType + " supportFmt is null");
            return null;
        }

        if (supportFmt.startsWith("/"))
        {
            supportFmt = supportFmt.substring(1);
        }

        if (supportFmt.endsWith("/"))
        {
            supportFmt = supportFmt.substring(0, supportFmt.length() - 1);
        }
        MyLog.i(TAG, "getCameraFormat finally supportFmt: " + supportFmt);
        return supportFmt;
    }

    /**
     * Make voice/video call
     * 
     * @param callInfo
     * @return callId of the new call, null if the call failed
     */
    @SuppressLint("TrulyRandom")
    public String call(CallInfo callInfo)
    {
        // Steps run in a set order: the header and priority are chosen first, media and crypto
        // fields are copied into a fresh SipInfo, and local RTX settings and SSRCs are produced
        // and written back into callInfo so later stages see the same values. Only then is
        // SipManager.call invoked.
        MyLog.i(TAG, "call, start a new call");

        // Overwrites the shared static start time that the accept-delay logs measure from.
        callStartTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        MyLog.i("SP_KPI", "[SipProxy]OutGoingCall Time :" + sdf.format(new Date(callStartTime)));
        SipInfo sipInfo = new SipInfo();

        String customHead;
        // MCPTT模式下，发起VoIP呼叫、MCPTT会议呼叫不含客户头域
        if (isMCPTTMode()
                && (4 == callInfo.videoType || 10 == callInfo.videoType))
        {
            // In MCPTT mode types 4 and 10 go out without a custom header; accept() also drops it
            // for type 11.
            customHead = null;
        }
        else
        {
            customHead = buildCustomHead(callInfo);
        }

        // MCPTT模式下语音呼叫按紧急标识设置优先级
        if (isMCPTTMode() && 4 == callInfo.videoType)
        {
            // Only MCPTT type 4 calls set sipInfo.priority, to 1 for emergency and 0 otherwise;
            // every other call keeps the SipInfo default.
            if (1 == callInfo.emergency)
            {
                MyLog.i(TAG, "is emergency audio call ");
                sipInfo.priority = 1;
            }
            else
            {
                sipInfo.priority = 0;
            }
        }

        sipInfo.audioCodec = callInfo.audioCodec;
        sipInfo.remoteNum = callInfo.remoteNum;
        sipInfo.callType = callInfo.videoType;
        sipInfo.localAudioRtpPort = callInfo.localAudioRtpPort;
        sipInfo.localVideoRtpPort = callInfo.localVideoRtpPort;
        sipInfo.fmtpVideo = callInfo.fmtpVideo;

        // For type 9 the audio port copied just above is overwritten with 0.
        if (9 == callInfo.videoType)
        {
            // 视频组呼不带音频端口
            sipInfo.localAudioRtpPort = 0;
        }
        // An explicit 0 from the caller keeps feedback off; any other value is replaced by the
        // configured RTX setting. The result is copied back to callInfo so both objects agree.
        if (callInfo.avpfEnableLocal == 0)
        {
            sipInfo.avpfEnableLocal = callInfo.avpfEnableLocal;
        }
        else
        {
            sipInfo.avpfEnableLocal = isRtxEnabled();
        }

        // 将初始化值同步给callinfo
        callInfo.avpfEnableLocal = sipInfo.avpfEnableLocal;

        //SRTP加密参数
        sipInfo.isEncryptCall = callInfo.isEncryptCall;
        //本端的crypto套件
        sipInfo.localCryptoSuite = callInfo.localCryptoSuite;
        //本端的音频加密信息
        sipInfo.localAudioCryptoInfo = callInfo.localAudioCryptoInfo;
        //本端的视频加密信息
        sipInfo.localVideoCryptoInfo = callInfo.localVideoCryptoInfo;

        //KDC KEY加密呼叫标识与KEY
        sipInfo.setKdcEncryptCall(callInfo.getKdcEncryptCallMode());
        sipInfo.setKdcKeyRequst(callInfo.getKdcEncryptRequest());
        sipInfo.setKdcKeyInfo(callInfo.getKdcEncryptKey());

        MyLog.i(TAG, "call, [isEncryptCall:" + sipInfo.isEncryptCall + ",localCryptoSuite:"
                + Utils.toSafeText(sipInfo.localCryptoSuite) + ",localAudioCryptoInfo:"
                + Utils.toSafeText(sipInfo.localAudioCryptoInfo) + ",localVideoCryptoInfo:"
                + Utils.toSafeText(sipInfo.localVideoCryptoInfo) + "], [isKdcEncryptCall:" + sipInfo.isKdcEncryptCall()
                + ", kdcKeyRequst:" + Utils.toSafeText(sipInfo.getKdcKeyRequst()) + " , kdcKeyInfo:"
                + Utils.toSafeText(sipInfo.getKdcKeyInfo()) + "]");

        //重传时间
        String rtxTime = getRtxTime();
        // A non-numeric retransmission time prints a stack trace and falls back to 0; the same
        // value goes into both SipInfo and CallInfo.
        int rtxTimeInt = 0;
        try
        {
            rtxTimeInt = Integer.parseInt(rtxTime);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        sipInfo.timeRtxLocal = rtxTimeInt;
        callInfo.timeRtxLocal = rtxTimeInt;

        // 赋值视频重传负载
        sipInfo.videoPayLoadRtx = callInfo.videoPayLoadRtx;

        //视频ssrc_normal
        SecureRandom rand = new SecureRandom();
        // SSRCs are random decimal strings from 0 to Integer.MAX_VALUE - 1, drawn separately for
        // the normal and the retransmission stream and mirrored into callInfo.
        sipInfo.ssrcNormalLocal = Integer.toString(rand.nextInt(Integer.MAX_VALUE));
        callInfo.ssrcNormalLocal = sipInfo.ssrcNormalLocal;

        //视频ssrc_rtx
        SecureRandom rand_rtx = new SecureRandom();
        sipInfo.ssrcRtxLocal = Integer.toString(rand_rtx.nextInt(Integer.MAX_VALUE));
        callInfo.ssrcRtxLocal = sipInfo.ssrcRtxLocal;

        MyLog.i(TAG, "@@sipInfo.ssrcNormalLocal=" + Utils.toSafeText(sipInfo.ssrcNormalLocal) + ",sipInfo.ssrcRtxLocal="
                + Utils.toSafeText(sipInfo.ssrcRtxLocal));

        MyLog.i(TAG, "@@sipInfo message = " + sipInfo.priority);

        sipInfo.customHead = customHead;
        // SipManager returns the new call id on success and null on failure.
        String callId = sipManager.call(sipInfo);
        if (null != callId)
        {
            // 调用成功时，callId 存入callInfo中去.
            callInfo.callId = callId;
            // audioCodec is set to AMR after the call is placed, so the KPI line and later users
            // of callInfo see AMR whatever codec was requested.
            callInfo.audioCodec = "AMR";
            printKpi(callInfo);
            return callId;
        }
        else
        {
            MyLog.e(TAG, "call return null callId, sid:" + callInfo.sid);
            // With no call id to hang up, the failed session is closed in the engine by its sid.
            innerCallClose(callInfo.sid);
            return null;
        }
    }

    /**
     * Reads VideoRetransmissionTime from the user profile with default "1000", and a null result
     * also becomes "1000". The string is returned unparsed; call() and accept() convert it.
     */
    private String getRtxTime()
    {
        String rtxTimeUri = DataManager.getUriFor("profile_user", "VideoRetransmissionTime");
        String rtxTime = DataManager.getDefaultManager().getString(rtxTimeUri, "1000");
        if(null == rtxTime)
        {
            rtxTime = "1000";
        }
        MyLog.i(TAG, "@@rtxTime==" + rtxTime);
        return rtxTime;
    }

    //1: rtx enabled; 0: disabled
    private int isRtxEnabled()
    {
        // Reads VideoRetransmissionEnable with default argument "1", while a null result becomes
        // "0". The returned int is what call() and accept() store as avpfEnableLocal.
        String uriRtx = DataManager.getUriFor("profile_user", "VideoRetransmissionEnable");
        String isRTX = DataManager.getDefaultManager().getString(uriRtx, "1");
        if(null == isRTX)
        {
            isRTX = "0";
        }
        MyLog.i(TAG, "@@isRTXEnable==" + isRTX);

        return Integer.parseInt(isRTX);
    }

    /**
     * Hang up a Call
     * 
     * @param callId : call logo
     * @param code : answer code
     */
    public void hangupCall(String callId, int code)
    {
        // The call id is masked in the log; the id and code go to SipManager unchanged.
        MyLog.i(TAG, "hangupCall, callId:" + Utils.toSafeText(callId) + " code:" + code);
        sipManager.hangupCall(callId, code);
    }

    /**
     * Refused a call.
     * 
     * @param callId :  call logo
     * @param code : answer code
     */
    public void refused(String callId, int code)
    {
        MyLog.i(TAG, "refused, callId:" + Utils.toSafeText(callId) + ", code:" + code);
        sipManager.refused(callId, code);
    }

    /**
     * Accept a call.
     * 
     * @param callInfo : information of the call to accept
     */
    public void accept(CallInfo callInfo)
    {
        // Builds the answer from the negotiated CallInfo. It follows the same header rules as
        // call(), except that MCPTT mode also drops the header for type 11, RTX always comes from
        // configuration, and remote crypto fields are copied beside the local ones.
        MyLog.i("SP_KPI", "[SipProxy]accept, callId:" + Utils.toSafeText(callInfo.callId) + " sid:" + callInfo.sid);
        acceptTime = System.currentTimeMillis();
        // The delay is measured from the static callStartTime, which the most recent call() or
        // onCallIncoming set.
        if (acceptTime > callStartTime)
        {
            MyLog.i("SP_KPI", "[SipProxy]delay time :" + (acceptTime - callStartTime) + "ms");
        }
        SipInfo sipInfo = new SipInfo();

        String customHead;

        // MCPTT模式下，VoIP呼叫、MCPTT会议呼叫、环境侦听不含客户头域
        if (isMCPTTMode()
                && (4 == callInfo.videoType
                        || 10 == callInfo.videoType || 11 == callInfo.videoType))
        {
            customHead = null;
        }
        else
        {
            customHead = buildCustomHead(callInfo);
        }

        sipInfo.callType = callInfo.videoType;
        sipInfo.callId = callInfo.callId;

        // audio
        sipInfo.audioCodec = callInfo.audioCodec;
        sipInfo.audioPayLoad = callInfo.audioPayLoad;
        sipInfo.localAudioRtpPort = callInfo.localAudioRtpPort;
        sipInfo.audioModeSet = callInfo.audioModeSet;
        sipInfo.localVideoRtpPort = callInfo.localVideoRtpPort;
        sipInfo.customHead = customHead;
        sipInfo.videoPayLoad = callInfo.videoPayLoad;
        sipInfo.fmtpVideo = callInfo.fmtpVideo;

        // firStatus
        sipInfo.firStatus = callInfo.firStatus;

        sipInfo.avpfEnableRemote = callInfo.avpfEnableRemote;// 协商标志.
        // Unlike call(), a caller-supplied 0 is not kept here: the configured value always wins
        // and is copied back to callInfo.
        sipInfo.avpfEnableLocal = isRtxEnabled();

        // 将初始化值同步给callinfo
        callInfo.avpfEnableLocal = sipInfo.avpfEnableLocal;

        // 视频ssrc_normal
        SecureRandom rand = new SecureRandom();
        // Fresh SSRCs are drawn for the answer too, replacing any values already in callInfo.
        sipInfo.ssrcNormalLocal = Integer.toString(rand.nextInt(Integer.MAX_VALUE));
        callInfo.ssrcNormalLocal = sipInfo.ssrcNormalLocal;

        // 视频ssrc_rtx
        SecureRandom rand_rtx = new SecureRandom();
        sipInfo.ssrcRtxLocal = Integer.toString(rand_rtx.nextInt(Integer.MAX_VALUE));
        callInfo.ssrcRtxLocal = sipInfo.ssrcRtxLocal;

        // timeRtx重传时间.
        String rtxTime = getRtxTime();
        int rtxTimeInt = 0;
        try
        {
            rtxTimeInt = Integer.parseInt(rtxTime);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        sipInfo.timeRtxLocal = rtxTimeInt;
        callInfo.timeRtxLocal = rtxTimeInt;

        // 赋值视频重传负载
        sipInfo.videoPayLoadRtx = callInfo.videoPayLoadRtx;

        sipInfo.videoCodec = callInfo.videoCodec;

        sipInfo.audiodirection = callInfo.audiodirection;

        //SRTP加密参数
        sipInfo.isEncryptCall = callInfo.isEncryptCall;
        //crypto套件
        sipInfo.localCryptoSuite = callInfo.localCryptoSuite;
        sipInfo.remoteCryptoSuite = callInfo.remoteCryptoSuite;
        //本端的音频加密信息
        sipInfo.localAudioCryptoInfo = callInfo.localAudioCryptoInfo;
        //来电方的音频加密信息
        sipInfo.remoteAudioCryptoInfo = callInfo.remoteAudioCryptoInfo;
        //本端的视频加密信息
        sipInfo.localVideoCryptoInfo = callInfo.localVideoCryptoInfo;
        //来电方的视频加密信息
        sipInfo.remoteVideoCryptoInfo = callInfo.remoteVideoCryptoInfo;

        MyLog.i(TAG, "SIP sipInfo payload : " + sipInfo.videoPayLoad + ",  videoCodec : " + sipInfo.videoCodec);

        int resultCode = sipManager.accept(sipInfo);

        // Only the result 1000 counts as success; anything else closes the engine session by sid.
        if (1000 != resultCode)
        {
            MyLog.e(TAG, "accept return false callId:" + Utils.toSafeText(callInfo.callId) + ", sid:" + callInfo.sid);
            innerCallClose(callInfo.sid);
        }
    }

    /**
     * Send ringing for the call.
     * 
     * @param callId :  call logo
     */
    public void ringing(String callId)
    {
        MyLog.i(TAG, "ringing, callId:" + Utils.toSafeText(callId));
        sipManager.ringing(callId);
    }

    /**
     * Rra ability request.
     * 
     * @param callId : the callId of the session this request belongs to.
     * @param format : requested format
     * @return boolean : result of the SIP manager request.
     */
    public boolean rraAbilityRequest(String callId, String format)
    {
        MyLog.i(TAG, "rraAbilityRequest ， callId:" + Utils.toSafeText(callId) + " , format:" + format);
        MyLog.i("SP_KPI", "[SipProxy]rraAbilityRequest , format:" + format);
        return sipManager.RraAbilityRequest(callId, format);
    }

    public boolean requestUpGradeToEmergency(String callId)
    {
        MyLog.i(TAG, "RequestUpGradeToEmergency, callId:" + Utils.toSafeText(callId));
        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callId;
        // The flag is set before the upgrade is sent, so the confirm or accept callback that
        // follows is absorbed by the flag checks in onCallConfirmed and onCallAccepted instead of
        // being handled as a normal confirmation.
        VideoEngine.getInstance().setIsDealingWithEmergencyCallUpgrade(callId, true);

        return sipManager.upgradeCallToEmergecy(sipInfo);
    }

    /**
     * Answer the call as busy.
     * 
     * @param callId : the call to answer as busy.
     */
    public void busy(String callId)
    {
        MyLog.i(TAG, "busy, callId:" + Utils.toSafeText(callId));
        sipManager.busy(callId);
    }

    /**
     * This is callback of SIP agent, called when the call is closing.
     * 
     * @param callId : the call which is closing.
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallClosing(String callId)
    {
        // Each callback below first makes this check and, on new 3GPP phones, returns false (or
        // just returns) without reaching the engine.
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallClosing() new 3Gpp Phone!");
            return false;
        }
        if (null == callId)
        {
            MyLog.e(TAG, "-----onCallClosing , error , callId is null");
            return false;
        }
        MyLog.i(TAG, "onCallClosing");
        return VideoEngine.getInstance().onCallClosing(callId);
    }

    /**
     * This is callback of SIP agent, The method is a revision method of onCallClosing();
     * 
     * @param callId : the call which is closing.
     * @param Reason : the reason of closing.
     * @return boolean : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallClosingWithReason(String callId, String Reason)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallClosingWithReason() new 3Gpp Phone!");
            return false;
        }
        if (callId == null || Reason == null)
        {
            MyLog.e(TAG, "-----onCallClosingWithReason , error , callId or Reason is null , callId:"
                    + Utils.toSafeText(callId) + " Reason:" + Reason);
            return false;
        }
        MyLog.i(TAG, "onCallClosingWithReasin");
        return VideoEngine.getInstance().onCallClosingWithReason(callId, Reason);
    }

    /**
     * This is callback of SIP agent, called when the call is closed.
     * @param callId user's callId
     * 
     * @return boolean : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallClosed(String callId)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallClosed() new 3Gpp Phone!");
            return false;
        }
        if (null == callId)
        {
            MyLog.e(TAG, "-----onCallClosed , error , callId is null");
            return false;
        }
        MyLog.i(TAG, "onCallClosing");
        return VideoEngine.getInstance().onCallClosed(callId);
    }

    /**
     * This is callback of SIP agent, called when the call is canceled; it is handled as closing.
     * 
     * @param callId : the call which is canceled.
     * @return boolean : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallCanceling(String callId)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallCanceling() new 3Gpp Phone!");
            return false;
        }
        if (null == callId)
        {
            MyLog.e(TAG, "-----onCallCanceling , error , callId is null");
            return false;
        }
        MyLog.i(TAG, "onCallCanceling");
        // Cancellation goes to the engine's onCallClosing, so a cancelled call takes the same path
        // as one being closed.
        return VideoEngine.getInstance().onCallClosing(callId);
    }

    /**
     * This is callback of SIP agent, called when the call timed out.
     * 
     * @param callId : call logo
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallTimeOut(String callId)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallTimeOut() new 3Gpp Phone!");
            return false;
        }
        if (null == callId)
        {
            MyLog.e(TAG, "-----onCallTimeOut , error , callId is null");
            return false;
        }
        MyLog.i(TAG, "onCallTimeout");
        return VideoEngine.getInstance().onCallTimeOut(callId);
    }

    /**
     * This is callback of SIP agent, called when the call is confirmed.
     * 
     * @param callId : the call which is confirmed.
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallConfirmed(String callId)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallConfirmed() new 3Gpp Phone!");
            return false;
        }
        if (null == callId)
        {
            MyLog.e(TAG, "-----onCallConfirmed , error , callId is null");
            return false;
        }
        MyLog.i(TAG, "onCallConfirmed");
        // If an emergency upgrade is pending for this call, the confirmation belongs to the
        // upgrade: the flag is cleared, false is returned and the engine's onCallConfirm is not
        // called.
        if (VideoEngine.getInstance().getIsDealingWithEmergencyCallUpgrade(callId))
        {
            MyLog.i(TAG,
                    "onCallConfirmed , but now , is dealing with EmergencyCallUpgrade , so donot dealwith the onCallAccepted , just set IsDealingWithEmergencyCallUpgrade as false");
            VideoEngine.getInstance().setIsDealingWithEmergencyCallUpgrade(callId, false);
            return false;
        }
        return VideoEngine.getInstance().onCallConfirm(callId);
    }

    /**
     * Close the session internally.
     * 
     * @param sid :  session logo
     */
    public void innerCallClose(int sid)
    {
        // Closes by session id, which is what call() and accept() use when the SIP side fails.
        MyLog.i(TAG, "innerCallClose");
        VideoEngine.getInstance().innerCallClose(sid);
    }

    /**
     * Close the session whose token was rejected.
     * 
     * @param sessionId :  session logo
     */
    public void tokenRejectedClose(int sessionId)
    {
        MyLog.i(TAG, "tokenRejectedClose");
        VideoEngine.getInstance().tokenRejectedClose(sessionId);
    }

    /**
     * Free the session.
     * 
     * @param sessionId :  session logo
     */
    public void freeSession(int sessionId)
    {
        MyLog.i(TAG, "innerCallClose");
        VideoEngine.getInstance().freeSession(sessionId);
    }

    //sipInfo ->callInfo
    private CallInfo sipInfoToCallInfo(SipInfo sipInfo, CallInfo callInfo)
    {
        // Copies negotiated SIP fields into the given CallInfo, or into a new one when it is null,
        // and returns that same object, so a caller passing a CallInfo gets it back changed. A
        // null sipInfo returns the input as it is, which may be null.
        if (null == sipInfo)
        {
            MyLog.e(TAG, "sdpTranstoCallinfo sdpInfo is null");
            return callInfo;
        }

        CallInfo callInfoTemp = callInfo;
        if (callInfoTemp == null)
        {
            callInfoTemp = new CallInfo();
        }

        int videoRtpPort = -1;
        int videoRtcpPort = -1;
        // Video fields are copied only when there is a video codec and a positive remote port.
        // RTCP is taken as the RTP port plus one, e.g. 5000 gives 5001. Absent ports stay -1 and
        // are passed as -1 to setRemoteAddress.
        if (null != sipInfo.videoCodec && sipInfo.remoteVideoRtpPort > 0)
        {// for voip call sdpInfo.videoCodec == null
            videoRtpPort = sipInfo.remoteVideoRtpPort;
            videoRtcpPort = sipInfo.remoteVideoRtpPort + 1;
            //video
            callInfoTemp.videoPayLoad = sipInfo.videoPayLoad;
            callInfoTemp.videoCodec = sipInfo.videoCodec;
            callInfoTemp.videoSampleRate = sipInfo.videoSampleRate;

            callInfoTemp.fmtpVideo = sipInfo.fmtpVideo;
            callInfoTemp.firStatus = sipInfo.firStatus;

            callInfoTemp.avpfEnableRemote = sipInfo.avpfEnableRemote;// 视频协商参数.

            callInfoTemp.videoPayLoadRtx = sipInfo.videoPayLoadRtx;

            callInfoTemp.ssrcNormalRemote = sipInfo.ssrcNormalRemote;
            callInfoTemp.ssrcRtxRemote = sipInfo.ssrcRtxRemote;
            callInfoTemp.timeRtxRemote = sipInfo.timeRtxRemote;

            //将对端视频加密信息设置到callInfo中
            callInfoTemp.setRemoteVideoCryptoInfo(sipInfo.remoteVideoCryptoInfo);
        }
        else if (1 == sipInfo.getIsAmbientCall())
        {
            // Without video, the type is set here and overwrites any type parsed from the header:
            // ambient calls become 11 with no confirmation, MCPTT calls 10 or 4, and all others 4.
            callInfoTemp.videoType = 11;
            callInfoTemp.confirmMode = 1;
            MyLog.i(TAG, "onCallIncoming and video type is ambient call.");
        }
        else
        {
            int isMcpttCall = sipInfo.getIsMcpttCall();
            int hasApplicationInfo = sipInfo.getHasApplicationInfo();
            MyLog.i(TAG, "sipTranstoCallInfo isMcpttCall:" + isMcpttCall + ", hasApplicationInfo:" + hasApplicationInfo);
            if (1 == isMcpttCall)
            {
                // Priority inverts the SIP resource priority: a resource priority of 3 gives 13.
                callInfoTemp.priority = (16 - sipInfo.getResourcePriority());
                callInfoTemp.confirmMode = sipInfo.getConfirmMode();
                if (1 == hasApplicationInfo)
                {
                    callInfoTemp.videoType = 10;
                }
                else
                {
                    callInfoTemp.videoType = 4;
                }
            }
            else
            {
                callInfoTemp.videoType = 4;
            }
        }

        int audioRtpPort = -1;
        int audioRtcpPort = -1;
        // audio
        if (null != sipInfo.audioCodec && sipInfo.remoteAudioRtpPort > 0)
        {
            // Audio fields likewise need a codec and a positive port; otherwise the audio ports
            // stay -1.
            audioRtpPort = sipInfo.remoteAudioRtpPort;
            audioRtcpPort = sipInfo.remoteAudioRtpPort + 1;

            callInfoTemp.audioCodec = sipInfo.audioCodec;
            callInfoTemp.audioPayLoad = sipInfo.audioPayLoad;
            callInfoTemp.audioSampleRate = sipInfo.audioSampleRate;
            callInfoTemp.audioModeSet = sipInfo.audioModeSet;
        }

        callInfoTemp.videoBdcp = sipInfo.videoBdcp;
        callInfoTemp.audioBdcp = sipInfo.audioBdcp;

        //address
        callInfoTemp.setRemoteAddress(sipInfo.remoteIp, videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);

        // Remote SRTP and KDC data are copied regardless of media, including the KDC key that
        // onCallIncoming checks later.
        callInfoTemp.setSrtpEncryptCallMode(sipInfo.isEncryptCall);
        callInfoTemp.setRemoteCryptoSuite(sipInfo.remoteCryptoSuite);
        callInfoTemp.setRemoteAudioCryptoInfo(sipInfo.remoteAudioCryptoInfo);
        callInfoTemp.setKdcEncryptKey(sipInfo.getKdcKeyInfo());

        // 设置cause
        callInfoTemp.reason = sipInfo.reason;

        MyLog.i(TAG, "SipProxy------sipTranstoCallInfo isEncryptCall:" + callInfoTemp.isEncryptCall
                + ", localCryptoSuite:" + Utils.toSafeText(callInfoTemp.localCryptoSuite) + ", remoteCryptoSuite:"
                + Utils.toSafeText(callInfoTemp.remoteCryptoSuite) + ", localAudioCryptoInfo:"
                + Utils.toSafeText(callInfoTemp.localAudioCryptoInfo) + ", localVideoCryptoInfo:"
                + Utils.toSafeText(callInfoTemp.localVideoCryptoInfo) + ", remoteAudioCryptoInfo:"
                + Utils.toSafeText(callInfoTemp.remoteAudioCryptoInfo) + ", remoteVideoCryptoInfo:"
                + Utils.toSafeText(callInfoTemp.remoteVideoCryptoInfo));

        return callInfoTemp;
    }

    /**
     * This is callback of SIP agent, When a call has came,it will excute onCallIncoming method.
     * 
     * @param sipInfo : Informations about session which need to know.
     * @return result : onCallIncoming is succeed, it will return true, Otherwise it will return false.
     */
    @Override
    public boolean onCallIncoming(SipInfo sipInfo)
    {
        // Turns an incoming SIP request into a CallInfo and runs the acceptance checks in order.
        // Each failing check stores its code in lastErrorCode, ends the call with hangupCall or
        // hangupCallWithWarning and returns false. Only a call that passes every check reaches
        // VideoEngine.onCallIncoming.
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallIncoming() new 3Gpp Phone!");
            return false;
        }

        // Incoming calls also reset the shared start time, so a later accept() logs the delay
        // since this request arrived.
        callStartTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        MyLog.i("SP_KPI", "[SipProxy]InComingCall Time :" + Utils.toSafeText(sdf.format(new Date(callStartTime))));
        MyLog.i("Video", "[SipProxy]InComingCall Time :" + Utils.toSafeText(sdf.format(new Date(callStartTime))));

        // 保护
        if (null == sipInfo)
        {
            // A null SipInfo has no call id to hang up, so it is rejected only by returning false.
            MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: sdpInfo is null");
            lastErrorCode = 488;
            return false;
        }
        MyLog.i(TAG, "user_category:" + sipInfo.usercategory);

        CallInfo callInfo = null;
        // With a header, the header decides type and media options. A parse exception, such as a
        // non-numeric camera value, rejects the call by returning false without a hangup.
        if (sipInfo.customHead != null)
        {
            try
            {
                callInfo = parseCallInfo(sipInfo.customHead);
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "onCallIncoming getCallInfo error");
                return false;
            }
        }
        else
        {
            // Without a header the type comes from SIP flags: ambient gives 11, MCPTT gives 10 or
            // 4 with inverted priority, and other calls keep the CallInfo default until
            // sipInfoToCallInfo sets the type.
            callInfo = new CallInfo();
            if (1 == sipInfo.getIsAmbientCall())
            {
                callInfo.videoType = 11;
                callInfo.confirmMode = 1;
                MyLog.i(TAG, "onCallIncoming and video type is ambient call.");
            }
            else
            {
                int isMcpttCall = sipInfo.getIsMcpttCall();
                int hasApplicationInfo = sipInfo.getHasApplicationInfo();
                MyLog.i(TAG, "onCallIncoming isMcpttCall:" + isMcpttCall + ", hasApplicationInfo:"
                        + hasApplicationInfo);
                if (1 == isMcpttCall)
                {
                    callInfo.priority = (16 - sipInfo.getResourcePriority());
                    callInfo.confirmMode = sipInfo.getConfirmMode();
                    if (1 == hasApplicationInfo)
                    {
                        callInfo.videoType = 10;
                    }
                    else
                    {
                        callInfo.videoType = 4;
                    }
                }
            }
        }

        // Null here means parseCallInfo met a type value it does not know.
        if (null == callInfo)
        {
            MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: getCallInfo fail");
            lastErrorCode = 488;
            return false;
        }
        callInfo.callId = sipInfo.callId;
        // Type 11 calls are rejected with 488 unless PlatformInfo.isAltaniaTerminal() is true.
        if ((11 == callInfo.videoType) && (!PlatformInfo.isAltaniaTerminal()))
        {
            MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: network forbidden ambient call");
            lastErrorCode = 488;
            hangupCall(callInfo.callId, lastErrorCode);
            return false;
        }

        // sip 专有字段设置进入到callinfo中.
        CallInfo callInfoNew = sipInfoToCallInfo(sipInfo, callInfo);
        // sipInfoToCallInfo fills and returns the object it was given, so from here on callInfo
        // and callInfoNew are the same CallInfo and checks on either read the same fields.
        if (null == callInfoNew)
        {
            MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: sipTranstoCallInfo fail");
            lastErrorCode = 488;
            hangupCall(callInfo.callId, lastErrorCode);
            return false;
        }

        // 视频组呼的判断
        if (9 == callInfo.videoType || (1 == sipInfo.isGroupCall))
        {
            if (9 == callInfo.videoType)
            {
                MyLog.i(TAG, "new mdc judge by subtype");
            }
            else
            {
                MyLog.i(TAG, "old mdc judge by sip's accept content, videotype:" + callInfo.videoType);
            }

            // Group calls, marked either by the header subtype or by the SIP group flag, must pass
            // four gates in order: the VideoGroupLaunchable setting, a non-null remote number, a
            // match with the current group when isWorkInWitenLte() holds, and device support. Both
            // markers end up as type 9.
            if (!isGroupCallLaunchable())
            {
                MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: videoGroupCall have no permission to launch");
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }
            // 统一设置为视频组呼类型
            callInfo.videoType = 9;

            if (sipInfo.remoteNum == null)
            {
                MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: sipInfo.remoteNum is null");
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }

            if (SmeInfo.isWorkInWitenLte())
            {
                String groupNumber = ContactManager.getInstance().getCurrentGroupNumber();
                // The remote number is compared with the current group number through
                // UserNumberUtil.isEqualInBtrunc rather than by string equality.
                if (!UserNumberUtil.isEqualInBtrunc(sipInfo.remoteNum, groupNumber))
                {
                    MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: sipInfo.remoteNum donot equals current group number");
                    lastErrorCode = 488;
                    hangupCall(callInfo.callId, lastErrorCode);
                    return false;
                }
            }
            boolean supportGroupCallF = TappAbility.supportVideoGroupCalling();
            if (!supportGroupCallF)
            {
                MyLog.e(TAG, "where: onCallIncoming, errorcode: 488, reason: device is not EP820 or EP821 or 720 , donot support videogroup call");
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }
        }

        //半双工
        MyLog.i(TAG, "onCallIncoming, videoType:" + callInfoNew.videoType);
        // Type 10 needs the half-duplex feature and the MCPTT flag, audio permission for type 10,
        // and no other half-duplex call in progress. The first failure is sent with warning 382,
        // the last with 486 instead of 488.
        if (10 == callInfoNew.videoType)
        {
            if (!FeatureInfo.isSupportHalfDuplexCall() || (1 != sipInfo.getIsMcpttCall()))
            {
                MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: half duplex call Incoming not exampleco terminal hangup");
                lastErrorCode = 488;
                int halfDuplexWarning = 382;
                hangupCallWithWarning(callInfo.getCallId(), lastErrorCode, halfDuplexWarning);
                return false;
            }

            if (!VideoEngine.getInstance().checkAudioCallPermission(10))
            {
                MyLog.e(TAG, "onCallIncoming half duplex call, do not have permission, refuse");
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }

            if (!VideoEngine.getInstance().isHalfDuplexIDInitial())
            {
                MyLog.i(TAG,
                        "where: onCallIncoming, errorcode: 486, reason: current has a HALF_DUPLEX_CALL, reject second HALF_DUPLEX_CALL");
                lastErrorCode = 486;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }

        }
        // 语音类呼叫不需要进行编解码类型的判断、摄像头分辨率判断
        if (!isAudioCallType(callInfo.videoType))
        {
            // Types 4, 10 and 11 skip codec and format checks. Other types need an H264 video
            // codec, except type 2, which passes whatever the codec.
            if ("H264".equals(callInfoNew.videoCodec) || (2 == callInfo.videoType))
            {
                if (1 == callInfoNew.videoType)
                {
                    // Type 1 calls are refused when flagged emergency or lacking video permission;
                    // a policy-disabled camera or a missing front camera ends them with 488 and
                    // warning 413.
                    if ((1 == callInfoNew.emergency)
                            || (!VideoEngine.getInstance().checkVideoPermission(1)))
                    {
                        MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: VIDEO_CALL is not support CALL_EMERGENT_MODE");
                        lastErrorCode = 488;
                        hangupCall(callInfo.callId, lastErrorCode);
                        return false;
                    }
                    boolean isDisable = false;
                    if (TappAbility.isEnterpriseTerminal())
                    {
                        isDisable = DevicePolicyManager.getInstance().getInternalCameraDisabled(null);
                    }
                    if (isDisable)
                    {
                        MyLog.e(TAG, "Camera ability is disabled by ExampleCo Platform,hangupCallWithWarning");
                        lastErrorCode = 488;
                        warningCode = 413;
                        hangupCallWithWarning(callInfo.callId, lastErrorCode, warningCode);
                        return false;
                    }
                    if (!VideoEngine.getInstance().isHasFrontCamera())
                    {
                        MyLog.e(TAG, "onCallIncoming, UE has no REAR CAMERA,hangupCallWithWarning");
                        lastErrorCode = 488;
                        warningCode = 413;
                        hangupCallWithWarning(callInfo.callId, lastErrorCode, warningCode);
                        return false;
                    }
                }
                // The single matched token replaces the offered list, so the engine receives a
                // value such as "D1". For type 1 this also applies the camera policy and the T1211
                // switch again.
                callInfoNew.format = matchSupportedFormat(callInfo.videoType, callInfoNew.cameraType, callInfoNew.format);
                MyLog.i(TAG, "onCallIncoming format after match: " + callInfoNew.format);
                if (null == callInfoNew.format)
                {
                    MyLog.e(TAG, "onCallIncoming isFormatSupport fail");
                    lastErrorCode = 488;
                    hangupCall(callInfo.callId, lastErrorCode);
                    return false;
                }
            }
            else
            {
                MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: videoDecodeType is not support");
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }
        }

        // 紧急呼叫标识
        if (4 == callInfo.videoType
                && 1 == sipInfo.priority)
        {
            // Only type 4 can end up as emergency, from either sipInfo.priority 1 or the parsed
            // header flag; every other type is set to 0, overriding the parsed value.
            callInfoNew.emergency = 1;
        }
        else if (4 == callInfo.videoType
                && 1 == callInfo.emergency)
        {
            callInfoNew.emergency = 1;
        }
        else
        {
            callInfoNew.emergency = 0;
        }

        // The call id is set again on the shared object, and direction is recorded as 0 on this
        // incoming path.
        callInfoNew.callId = sipInfo.callId;
        callInfoNew.localIp = videoServiceData.getLocalIp();
        callInfoNew.direction = 0;

        // For type 4 with privacy id "id" in any case, the real number is kept through
        // setRemoteNumReal, and the shown remoteNum has every character replaced by '0', e.g.
        // "+1234" becomes "00000".
        if ((4 == callInfoNew.videoType) && (!TextUtils.isEmpty(sipInfo.mPrivacyId))
                && (sipInfo.mPrivacyId.equalsIgnoreCase("id")))
        {// 对端隐私处理
            callInfoNew.privacyId = sipInfo.mPrivacyId;
            callInfoNew.setRemoteNumReal(sipInfo.remoteNum);
            callInfoNew.remoteNum = sipInfo.remoteNum.replaceAll(NON_DIGIT_REGEX, "0");
            MyLog.i(TAG, "incoming，callInfoNew.remoteNum=" + Utils.toSafeText(callInfoNew.remoteNum)
                    + ",callInfoNew.privacyId=" + callInfoNew.privacyId);
        }
        else
        {
            callInfoNew.remoteNum = sipInfo.remoteNum;
            callInfoNew.setRemoteNumReal(sipInfo.remoteNum);
        }

        // 对于自动回传，要根据自动回传开关决定是否改为手动确认
        if (3 == callInfoNew.videoType
                && (1 == callInfoNew.confirmMode)
                && (0 == videoServiceData.getAutoUploadSwitchFromDC()))
        {
            // An auto-confirmed upload (type 3, confirmMode 1) is switched to manual confirmation
            // when the auto-upload switch reads 0.
            MyLog.i(TAG, "videoUpload auto confirm switch is off，callInfo.sid=" + callInfo.sid);
            callInfoNew.confirmMode = 0;
        }

        try
        {
            // NoSuchFieldError is caught in case the CallInfo class present at runtime lacks the
            // UI direction fields; the plain direction fields below are set either way.
            callInfoNew.videodirectionUI = sipInfo.videodirection;
            callInfoNew.audiodirectionUI = sipInfo.audiodirection;
        }
        catch (NoSuchFieldError e)
        {
            MyLog.i(TAG, ", ------onCallIncoming, NoSuchFieldError");
        }
        callInfoNew.videodirection = sipInfo.videodirection;
        callInfoNew.audiodirection = sipInfo.audiodirection;

        //KDC 加密通话
        if (!TextUtils.isEmpty(callInfoNew.getKdcEncryptKey())
                && VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(callInfoNew.videoType))
        {
            // A non-empty KDC key on a type that supports KDC encryption requires crypto support
            // for incoming calls, otherwise 488. On success the call is marked with KDC mode 1.
            if (!CryptoOperation.isSupportCryptoCallInComing())
            {
                lastErrorCode = 488;
                hangupCall(callInfo.callId, lastErrorCode);
                return false;
            }

            callInfoNew.setKdcEncryptCallMode(1);
        }

        MyLog.i("SP_KPI", "[SipProxy]onCallIncoming:" + callInfoNew.toString());

        // 先判断再调到底层.
        if (4 == callInfo.videoType
                && !VideoEngine.getInstance().checkAudioCallPermission(4))
        {
            // Audio permission for type 4 is checked last, after all fields are converted.
            MyLog.i(TAG,
                    "where: onCallIncoming, errorcode: 488, reason: audio call, do not have permission, refuse");
            lastErrorCode = 488;
            hangupCall(callInfo.callId, lastErrorCode);
            return false;
        }

        // Type 1 calls with resolutionMode outside 0..3 are rejected with 488.
        if (((callInfo.resolutionMode > 3) || (callInfo.resolutionMode < 0)) && (callInfo.videoType == 1))
        {
            MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: the resolutionMode is error");
            lastErrorCode = 488;
            hangupCall(callInfo.callId, lastErrorCode);
            return false;
        }

        // The engine returns 0 on success; any other result is used directly as the SIP code of
        // the hangup.
        int bRet = VideoEngine.getInstance().onCallIncoming(callInfoNew);

        if (0 == bRet)
        {
            printKpi(callInfoNew);
            return true;
        }
        else
        {
            lastErrorCode = bRet;
            hangupCall(callInfo.callId, lastErrorCode);
            return false;
        }
    }

    /**
     * This is callback of SIP agent, called when the call is refused.
     * 
     * @param sipInfo : the infomations about the session.
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallRefused(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallRefused() new 3Gpp Phone!");
            return false;
        }
        if (null == sipInfo)
        {
            MyLog.e(TAG, "-----onCallRefused , error , sipInfo is null");
            return false;
        }
        // A fresh CallInfo built from the SIP data carries the reason and KDC key to the engine.
        CallInfo callInfo = sipInfoToCallInfo(sipInfo, null);
        MyLog.i(TAG, "onCallRefused callId:" + Utils.toSafeText(sipInfo.callId) + ", reason:" + sipInfo.reason
                + ", kdcEncryptKey: " + Utils.toSafeText(callInfo.getKdcEncryptKey()));
        return VideoEngine.getInstance().onCallRefused(sipInfo.callId, callInfo);
    }

    /**
     * This is callback of SIP agent, called when the remote side is ringing.
     * 
     * @param sipInfo : the infomations about the session.
     * @return boolean : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallRinging(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallRinging() new 3Gpp Phone!");
            return false;
        }
        if (null == sipInfo)
        {
            MyLog.e(TAG, "-----onCallRinging , error , sipInfo is null");
            return false;
        }
        MyLog.i("SP_KPI", "[SipProxy]onCallRinging, callId:" + Utils.toSafeText(sipInfo.callId));
        MyLog.i("SipProxy", "[SipProxy]onCallRinging, callId:" + Utils.toSafeText(sipInfo.callId));
        CallInfo callInfo = sipInfoToCallInfo(sipInfo, null);
        return VideoEngine.getInstance().onCallRinging(sipInfo.callId, callInfo);
    }

    /**
     * This is callback of SIP agent, called when the call is accepted by the remote side.
     * 
     * @param sipInfo : the infomations about the session.
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallAccepted(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallAccepted() new 3Gpp Phone!");
            return false;
        }
        MyLog.i(TAG, "onCallAccepted");
        // Records the accept time for the delay log against the shared start time.
        acceptTime = System.currentTimeMillis();
        if (acceptTime > callStartTime)
        {
            MyLog.i("SP_KPI", "[SipProxy]delay time :" + (acceptTime - callStartTime) + "ms");
        }

        // Without a SipInfo or call id nothing is forwarded and false is returned.
        if (null != sipInfo && null != sipInfo.callId)
        {
            // A pending emergency upgrade absorbs this accept: the flag is cleared and the engine
            // is not told.
            if (VideoEngine.getInstance().getIsDealingWithEmergencyCallUpgrade(sipInfo.callId))
            {
                MyLog.i(TAG,
                        "onCallAccepted , but now , is dealing with EmergencyCallUpgrade , so donot dealwith the onCallAccepted , just set IsDealingWithEmergencyCallUpgrade as false");
                VideoEngine.getInstance().setIsDealingWithEmergencyCallUpgrade(sipInfo.callId, false);
                return false;
            }

            CallInfo callInfo = sipInfoToCallInfo(sipInfo, null);

            if (null == callInfo)
            {
                MyLog.e(TAG, "onCallAccepted sdpInfo is null");
                onCallClosed(sipInfo.callId);
                return false;
            }
            callInfo.callId = sipInfo.callId;
            callInfo.remoteDeviceType = sipInfo.usercategory;

            callInfo.ptzinfo = sipInfo.ptzinfo;
            // Priority is inverted from the SIP resource priority, as in sipInfoToCallInfo: 3
            // becomes 13.
            callInfo.priority = 16 - sipInfo.getResourcePriority();

            callInfo.videodirectionUI = sipInfo.videodirection;
            callInfo.audiodirectionUI = sipInfo.audiodirection;
            callInfo.videodirection = sipInfo.videodirection;
            callInfo.audiodirection = sipInfo.audiodirection;
            callInfo.uePtzInfo = sipInfo.uePtzInfo;
            MyLog.i(TAG, "onCallAccepted callId: " + Utils.toSafeId(callInfo.callId) + ", remoteDeviceType: " + callInfo.remoteDeviceType
                    + ", ptzinfo: " + callInfo.ptzinfo + ", priority: " + callInfo.priority + ", videodirectionUI: " + callInfo.videodirectionUI
                    + ", audiodirectionUI: " + callInfo.audiodirectionUI + ", videodirection: " + callInfo.videodirection
                    + ", audiodirection: " + callInfo.audiodirection + ", uePtzInfo: " + callInfo.uePtzInfo);

            if (4 != callInfo.videoType
                    && 10 != callInfo.videoType)
            {
                // Types other than 4 and 10 take the negotiated fmt, or CIF when it is empty;
                // types 4 and 10 leave format untouched.
                if (!TextUtils.isEmpty(sipInfo.fmt))
                {
                    callInfo.format = sipInfo.fmt;
                }
                else
                { // 其他情况下给一个默认值.
                    callInfo.format = "CIF";
                }
            }
            // 分辨率
            if (callInfo.videoType == 1)
            {
                String resolutionMode = sipInfo.resolutionMode;
                // The answer is parsed as outgoing, so a dual value maps to 2 or 3 and the check
                // below rejects it; the peer must answer with a single orientation.
                applyResolutionMode(callInfo, resolutionMode, false);
            }

            // Type 1 must end up with resolutionMode 0 or 1; anything else closes the call through
            // onCallClosed and returns false.
            if (((callInfo.resolutionMode > 1) || (callInfo.resolutionMode < 0)) && (callInfo.videoType == 1))
            {
                MyLog.e(TAG, "onCallAccepted fail, the negotiations of resolutionMode is not complete");
                onCallClosed(sipInfo.callId);
                return false;
            }
            else
            {
                return VideoEngine.getInstance().onCallAccepted(callInfo);
            }

        }
        else
        {
            MyLog.i(TAG, "sipInfo == null or sipInfo.callId == null");
        }
        return false;
    }

    /**
     * This is callback of SIP agent, when uas remote number changed,it needs to be reset in VideoManager too.
     * @param sipInfo : This needs to be include the newest call informations such as remote_num, call_id.
     * @return boolean : Confirm do we succeed reseting the remote number in VideoManager.
     */
    @Override
    public boolean onCallRemoteNumberChanged(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallRemoteNumberChanged() new 3Gpp Phone!");
            return false;
        }
        if (null == sipInfo)
        {
            MyLog.e(TAG, "-----onCallRemoteNumberChanged , error , sipInfo is null");
            return false;
        }
        MyLog.i(TAG, "SipManager :onCallRemoteNumberChanged");
        // The new number arrives in the custom header. It is read with the same ';' and ':='
        // splitting as parseCallInfo, looking only at witen, type and brokenin_id.
        if (sipInfo.customHead == null)
        {
            MyLog.i(TAG, "SipManager:onCallRemoteNumberChanged no customHead");
            return false;
        }

        String witenNumber = null;
        String type = null;
        String broken_id = null;
        String arr[] = sipInfo.customHead.split(";");
        for (int i = 0; i < arr.length; i++)
        {
            String param = arr[i];
            if (param.startsWith("<"))
            {
                param = param.substring(1);
            }

            if (param.endsWith(">"))
            {
                param = param.substring(0, param.length() - 1);
            }

            StringTokenizer stringTokenizer = new StringTokenizer(param, ":=");

            String key = null;
            String value = null;
            if (stringTokenizer.hasMoreTokens())
            {
                key = stringTokenizer.nextToken();
            }
            if (stringTokenizer.hasMoreTokens())
            {
                value = stringTokenizer.nextToken();
            }

            if (call_info_witen.equals(key))
            {
                witenNumber = value;
            }
            else if (call_info_type.equals(key))
            {
                type = value;
            }
            else if (call_info_breakin_id.equals(key))
            {
                broken_id = value;
            }
        }

        // A witen number is required. Only type breakin then updates the engine's remote number;
        // transfer and other types return false.
        if (null == witenNumber)
        {
            MyLog.i(TAG, "SipManager: missing part when parsing INFO: witenNumber: " + Utils.toSafeText(witenNumber)
                    + ";type: " + type + ";broken_id:" + Utils.toSafeText(broken_id));
            return false;
        }
        MyLog.i(TAG,
                "SipManager: Sucessfully parsing INFO Message: witenNumber: " + Utils.toSafeText(witenNumber) + ";type: "
                        + type + ";broken_id:" + Utils.toSafeText(broken_id));
        if (info_type_breakin.equals(type))
        {
            MyLog.i(TAG, "type is breakin");
            return VideoEngine.getInstance().onCallRemoteNumChanged(sipInfo.callId, witenNumber);
        }
        else if (info_type_transfer.equals(type))
        {
            MyLog.i(TAG, "type is transfer, video doesn't deal with it");
            return false;
        }
        else
        {
            MyLog.i(TAG, "type is " + type + ", unknown");
            return false;
        }
    }

    /**
     * Called when the re-invite for emergency upgrade is accepted.
     * @param sipInfo : information of the call, including callId.
     */
    @Override
    public void onCallReInviteAccepted(SipInfo sipInfo)
    {
        MyLog.i(TAG, "onCallReInviteAccepted");
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallReInviteAccepted() new 3Gpp Phone!");
            return;
        }
        if (null != sipInfo && null != sipInfo.callId)
        {
            // Reports a successful emergency upgrade to the engine for this call id.
            VideoEngine.getInstance().requestUpGradeToEmergencyResult(sipInfo.callId, true);
        }
        else
        {
            MyLog.e(TAG, "sipInfo or sipInfo.callId is null");
        }
    }

    /**
     * Called when the remote side modifies the call; it is accepted and upgraded to emergency.
     * @param sipInfo : this needs to be include some informations about the revision such as callId.
     */
    @Override
    public void onCallModifying(SipInfo sipInfo)
    {
        MyLog.i(TAG, "onCallModifying");
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallModifying() new 3Gpp Phone!");
            return;
        }

        if (null == sipInfo)
        {
            MyLog.e(TAG, "sipInfo is null");
            return;
        }

        String tmpCallId = sipInfo.callId;
        if (tmpCallId == null)
        {
            MyLog.e(TAG, "callId is null");
            return;
        }

        // This is a remote-initiated upgrade. The flag is set first so the confirm that follows
        // the accept is absorbed; then the same SipInfo is accepted and the engine upgrades the
        // call.
        VideoEngine.getInstance().setIsDealingWithEmergencyCallUpgrade(tmpCallId, true);

        sipManager.accept(sipInfo);
        VideoEngine.getInstance().upGradeToEmergency(tmpCallId);
    }

    /**
     * Handle the response for an INFO request.
     * @param sipInfo : information of the call, including the response result.
     * @return result : true if the video engine handled it, otherwise false.
     */
    @Override
    public boolean onCallResponseForInfo(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onCallResponseForInfo() new 3Gpp Phone!");
            return false;
        }
        if ((null == sipInfo) || (null == sipInfo.callId))
        {
            MyLog.e(TAG, "onCallResponseForInfo , error , sipinfo or callid is null");
            return false;
        }

        // responseforinfo 1 or 2 is treated as refusal or timeout of the Rra request and reported
        // as failure; any other value counts as acceptance.
        if ((1 == sipInfo.responseforinfo) || (2 == sipInfo.responseforinfo))
        {
            MyLog.e(TAG, "onRraChangeIndication , error , request is refused or request timeout.");
            MyLog.i("SP_KPI", "[SipProxy]onRraChangeIndication , error , request is refused or request timeout.");
            return VideoEngine.getInstance().onCallRraAbilityRequestFail(sipInfo.callId);
        }
        else
        {
            MyLog.i("SP_KPI", "[SipProxy]onRraChangeIndication , accept.");
            MyLog.i(TAG, "onCallResponseForInfo , callid:" + Utils.toSafeText(sipInfo.callId));
            return VideoEngine.getInstance().onCallRecorderFormatChangeAccepted(sipInfo.callId);
        }
    }

    /**
     * Handle a format change indication from the remote side.
     * @param sipInfo : this needs to be include the new format parameter.
     * @return result : onRraChangeIndication is succeed, it will return true, otherwise it will return false.
     */
    @Override
    public boolean onRraChangeIndication(SipInfo sipInfo)
    {
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onRraChangeIndication() new 3Gpp Phone!");
            return false;
        }
        if ((null == sipInfo) || (null == sipInfo.callId) || (null == sipInfo.mFmtChangeParameter))
        {
            MyLog.e(TAG, "onRraChangeIndication , error , sipinfo or callid or mFmtChangeParameter is null");
            return false;
        }

        MyLog.i(TAG, "onRraChangeIndication , callid:" + Utils.toSafeText(sipInfo.callId) + ", mFmtChangeParameter:"
                + sipInfo.mFmtChangeParameter);
        MyLog.i("SP_KPI", "[SipProxy]onRraChangeIndication , callid:" + Utils.toSafeText(sipInfo.callId)
                + ", mFmtChangeParameter:" + sipInfo.mFmtChangeParameter);
        // The format parameter goes to the engine unparsed.
        return VideoEngine.getInstance().onCallPlayerFormatChange(sipInfo.callId, sipInfo.mFmtChangeParameter);
    }

    public int registerServer(String registerType)
    {
        return sipManager.registerServer(registerType);
    }

    /**
     * Sends through SipManager.refuseWithWarning, carrying the warning code beside the SIP code.
     */
    public void hangupCallWithWarning(String callId, int code, int warningcode)
    {
        MyLog.i(TAG, "hangupCall, callId:" + Utils.toSafeText(callId) + " code:" + code + " warningcode" + warningcode);
        sipManager.refuseWithWarning(callId, code, warningcode);
    }

    public int unregisterServer(String registerType)
    {
        return sipManager.unregisterServer(registerType);
    }

    public boolean isSipServiceAvailable()
    {
        return sipManager.isAvailable();
    }

    public boolean isRegisted()
    {
        return sipManager.isRegisted();
    }

    /**
     * Check whether is NAT situation
     */
    public boolean isNat()
    {
        return sipManager.isNat();
    }

    /**
     * Types 4, 10 and 11 count as audio calls; onCallIncoming uses this to skip video codec and
     * format checks.
     */
    private boolean isAudioCallType(int callType)
    {
        return (4 == callType)
                || (10 == callType || 11 == callType);
    }

    /***
     * 配置能力信息
     * @param setAbilityBundle
     * @return
     */
    @Override
    public boolean onSetAbility(Bundle setAbilityBundle)
    {
        // The bundle goes to SipManager unchanged, except on new 3GPP phones, where false is
        // returned.
        if (TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i(TAG, "onSetAbility() new 3Gpp Phone!");
            return false;
        }
        /* 配置AbilityInfo */
        return sipManager.onSetAbility(setAbilityBundle);
    }

    /**
     * Reads VideoGroupLaunchable with default -1. Only an explicit 0 forbids group calls, so an
     * unset or unknown value allows them.
     */
    private boolean isGroupCallLaunchable()
    {
        String group_launchable_uri = DataManager
                .getUriFor("profile_user", "VideoGroupLaunchable");
        int launchable = DataManager.getDefaultManager().getInt(group_launchable_uri, -1);
        MyLog.i(TAG, "------isGroupLaunchable launchable:" + launchable);

        boolean isGroupLaunchable;
        switch (launchable)
        {
            case 0:
                isGroupLaunchable = false;
                break;
            case 1:
                isGroupLaunchable = true;
                break;
            case -1:
            default:
                isGroupLaunchable = true;
                break;
        }

        return isGroupLaunchable;
    }
}
