/*
 * Receives SIP stack callbacks for calls, client transactions and subscription dialogs, turns the
 * raw SIP messages into plain values and forwards them to the ISipListener or, for REGISTER and
 * keep-alive OPTIONS outcomes, to the IRegisterListener. Call callbacks read headers such as
 * Call-Info, Priority, Contact, Warning and Content-Type with small string scanners. analysisSdp
 * reduces an SDP body to an Sdpinfo holding codec, payload, port, direction, RTX, SSRC and crypto
 * values. The shared UserAgent holds the call table and several lists of tracked Call-IDs;
 * callbacks look calls up there, change StoreCall states, and call removeAndCheckcall once a call
 * ends or is rejected. Transaction callbacks branch on the SIP method and on which tracked list
 * holds the Call-ID, and remove the id from that list as the outcome is handled; addRegListen must
 * run before registration results can be reported.
 */
package lte.trunk.tapp.platform.sip.ua;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import lte.trunk.tapp.platform.sip.SipCompatibilityManagement;
import lte.trunk.tapp.platform.sip.codecs.Codecs;
import lte.trunk.tapp.platform.sip.parser.KdcEncryptParser;
import lte.trunk.tapp.platform.sip.ua.mcptt.XmlParser;
import lte.trunk.tapp.platform.sip.ua.utils.AsciiToByteUtil;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sip.sdp.AttributeField;
import lte.trunk.tapp.sip.sdp.MediaDescriptor;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.call.Call;
import lte.trunk.tapp.sip.sip.call.ExtendedCall;
import lte.trunk.tapp.sip.sip.dialog.SubscriberDialog;
import lte.trunk.tapp.sip.sip.dialog.SubscriberDialogListener;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.EventHeader;
import lte.trunk.tapp.sip.sip.header.ExpiresHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.header.SessionExpiresHeader;
import lte.trunk.tapp.sip.sip.header.StatusLine;
import lte.trunk.tapp.sip.sip.header.UserAgentHeader;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.SipResponses;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;
import lte.trunk.tapp.sip.sip.transaction.TransactionClientListener;
import lte.trunk.tapp.sip.tools.Parser;

/**
 * One instance is built per user agent from the upward listener, the UserAgent that owns the call
 * table and the profile with the local user name and offer mode. It keeps no per-call state in its
 * own fields, so every per-call fact is read from or written to the UserAgent.
 */
public class UserAgentListener implements IUserAgentListener, TransactionClientListener, SubscriberDialogListener {
    private static final String TAG = "UserAgentListener";

    /**
     * Receives call, transfer, subscription, INFO, OPTIONS-info and MESSAGE outcomes; set once in
     * the constructor and used without null checks, so it must be non-null.
     */
    protected ISipListener mSipListener = null;

    /**
     * Receives registration and keep-alive OPTIONS outcomes; stays null until addRegListen runs,
     * and the REGISTER and OPTIONS-success branches test it for null before use.
     */
    protected IRegisterListener mRegListener = null;

    /**
     * Owns the call table of StoreCall entries, the H265 ability flag, the next nonce, and the
     * lists of tracked Call-IDs for location, cell id, listening status and loop OPTIONS requests.
     */
    protected UserAgent mUserAgent = null;

    /**
     * Supplies mUserName, compared against the callee of an incoming INVITE, and mNoOffer, which
     * decides how a 2xx answer is acknowledged.
     */
    protected UserAgentProfile mUserProfile = null;

    protected SipCompatibilityManagement mSipCompatibilityManagement = null;

    /**
     * Result codes passed to onCallResponseForInfo for INFO outcomes and, for FAIL and TIMEOUT, to
     * publishAffiliatedGroupReponse.
     */
    protected static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int TIMEOUT = 2;

    /**
     * Content type of the body part in which KdcEncryptParser looks for key info and error info,
     * always paired with the 'cmmsg' tag.
     */
    protected static final String KDC_CONTENT_TYPE = "txt/e2ee";

    /**
     * mRegListener is not a constructor argument; it has to be supplied afterward through
     * addRegListen.
     */
    public UserAgentListener(ISipListener listener, UserAgent mUserAgent, UserAgentProfile mUserProfile) {
        this.mSipListener = listener;
        this.mUserAgent = mUserAgent;
        this.mUserProfile = mUserProfile;
        mSipCompatibilityManagement = new SipCompatibilityManagement();
    }

    /**
     * Replaces any earlier registration listener; the latest call wins.
     */
    void addRegListen(IRegisterListener regListener) {
        mRegListener = regListener;
    }

    /**
     * Handles an incoming INVITE: makes sure the call is in the UserAgent table, rejects it with
     * 403 when data is missing or the callee is someone else, drops repeats, then extracts caller,
     * priority, session kind, call type and session id and offers the call upward. A refusal from
     * the listener ends the call with 486 or with the listener's own error code.
     */
    @Override
    public void onCallIncoming(Call call, NameAddress callee, NameAddress caller, String sdp, Message invite) {
        if (null == call) {
            MyLog.e(TAG, "onCallIncoming call is null");
            return;
        }

        MyLog.i(TAG, "onCallIncoming callId:" + Utils.toSafeText(call.getCallId()));

        // The lookup happens before any validation so that a call missing from the table is added
        // first; every later rejection path then removes it again through removeAndCheckcall.
        StoreCall storecall = mUserAgent.getStoreCall(call.getCallId());

        // A call not yet known is added and put into the state the log calls CALL_LISTENING (2),
        // which lets the repeat check below move it on to incoming (3).
        if (storecall == null) {
            mUserAgent.dumpStoreCalls();
            MyLog.e(TAG, "onCallInComing, callId:" + Utils.toSafeText(call.getCallId()) + " can not find in mCalls");
            storecall = mUserAgent.addCall(call);

            if (storecall != null) {
                MyLog.i(TAG, "onCallInComing, set storeCall state = CALL_LISTENING");
                storecall.mState = 2;
            }
        }

        // Any missing piece of the INVITE ends the call with 403 Forbidden via forbiddenCall,
        // which also removes it from the table.
        if (sdp == null || null == invite || null == caller || null == callee) {
            MyLog.e(TAG, "onCallIncoming sdp or invite or caller or callee is null");
            forbiddenCall(call);
            return;
        }

        // Reduces the callee URI to its user part: for 'sip:1001@host' the '@' cut leaves
        // 'sip:1001' and the ':' cut leaves '1001'. A separator at index 0 is kept, because both
        // cuts need Pos > 0.
        String sCallee = callee.getAddr().toString();
        int Pos = sCallee.indexOf("@");
        if (Pos > 0) {
            sCallee = sCallee.substring(0, Pos);
        }
        Pos = sCallee.indexOf(":");
        if (Pos > 0) {
            sCallee = sCallee.substring(Pos + 1);
        }

        // The comparison is exact and case sensitive, so a callee that differs from the profile
        // user name only in letter case is still refused with 403.
        if (!sCallee.equals(mUserProfile.mUserName)) {
            MyLog.e(TAG, "onCallIncoming callId:" + Utils.toSafeText(call.getCallId()) + " callee:"
                    + Utils.toSafeText(callee.toString()) + " is not me");
            forbiddenCall(call);
            return;
        }

        // 3: incoming, 1: already handled
        if (null != storecall && 3 != storecall.mState && 1 != storecall.mState) {
            MyLog.i(TAG, "onCallInComing, set storeCall state = CALL_INCOMING ");
            storecall.mState = 3;
        } else {
            MyLog.i(TAG, "onCallInComing, same callId:" + Utils.toSafeText(call.getCallId()));
            mUserAgent.removeOneCall(call);
            mUserAgent.checkCalls();
            return;
        }

        // A Call-Info header containing 'videodispatch' is the only case in which H265 may be
        // chosen; analysisSdp further requires the UserAgent's H265 ability before it accepts
        // H265.
        Header videoDispatchHeader = invite.getHeader("Call-Info");
        boolean isSuportH265 = false;
        Sdpinfo sdpLocal = null;
        if (videoDispatchHeader != null && null != videoDispatchHeader.getHeaderValue()
                && videoDispatchHeader.getHeaderValue().contains("videodispatch")) {
            isSuportH265 = true;
            sdpLocal = analysisSdp(sdp, isSuportH265);
            // A video dispatch offer with no usable video payload type (still 0) is answered with
            // 488, the SIP code for an unacceptable offer, and the call is removed.
            if (sdpLocal.videoPayLoad < 1) {
                MyLog.i(TAG, "onCallIncoming\uff0cthe incoming is videodispatch, but the videopayload < 1, refuse");
                call.hangup(488);
                mUserAgent.removeAndCheckcall(call, true);
                return;
            }

            MyLog.i(TAG, "onCallIncoming\uff0cthe incoming is videodispatch, suport H265 ");
        } else {
            MyLog.i(TAG, "onCallIncoming\uff0cthe incoming don't suport H265 ");
            sdpLocal = analysisSdp(sdp, isSuportH265);
        }

        // the custom head is the Call-Info header, or the Unsupported header if there is none
        Header customHead = videoDispatchHeader;
        if (customHead == null) {
            customHead = invite.getHeader("Unsupported");
        }
        // sCustomHead stays null when neither header is present, and getCallTypeByCustomHead then
        // yields 1.
        String sCustomHead = null;
        if (customHead != null) {
            sCustomHead = customHead.getHeaderValue();
        }

        // remove suffix
        String sCaller = caller.getAddr().toString();
        // Same user-part extraction as for the callee: 'sip:2002@host' becomes '2002'.
        Pos = sCaller.indexOf("@");
        if (Pos > 0) {
            sCaller = sCaller.substring(0, Pos);
        }

        Pos = sCaller.indexOf(":");
        if (Pos > 0) {
            sCaller = sCaller.substring(Pos + 1);
        }

        // Priority is 1 only for a Priority header equal to 'emergency' ignoring case; any other
        // or missing value leaves 0.
        int priority = 0;
        Header priorityHeader = invite.getHeader("Priority");
        if (priorityHeader != null && !TextUtils.isEmpty(priorityHeader.getHeaderValue())) {
            MyLog.i(TAG, "onCallInComing, priority value:" + priorityHeader.getHeaderValue());
            if (priorityHeader.getHeaderValue().equalsIgnoreCase("emergency")) {
                priority = 1;
            }
        }

        MyLog.i(TAG, "onCallInComing, priority:" + priority);

        // pocCall becomes true when the Accept-Contact value carries the '+g.poc.talkburst'
        // feature tag anywhere in it.
        boolean pocCall = false;
        Header acceptContactHeader = invite.getHeader("Accept-Contact");
        if (acceptContactHeader != null) {
            String talkburst = acceptContactHeader.getHeaderValue();
            if (null != talkburst && talkburst.contains("+g.poc.talkburst")) {
                pocCall = true;
            }
        }

        int nSipSessionType = 0; // 1: adhoc, 2: broadcast
        // The header is looked up by the name 'INVITE sip'. For a value like
        // 'sip:g@h;session=adhoc SIP/2.0' the text between the '=' after 'session' and the next
        // space is 'adhoc', giving 1; with no space after 'session' the type stays 0.
        Header headerTemp = invite.getHeader("INVITE sip");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {
                int sessionindex = temp.indexOf("session");
                if (sessionindex != -1) {
                    int equalsindex = temp.indexOf("=", sessionindex);
                    int endindex = temp.indexOf(" ", sessionindex);
                    if (endindex == -1) {
                        MyLog.i(TAG, "endindex = -1");
                        nSipSessionType = 0;
                    } else {
                        MyLog.i(TAG, "endindex != -1");
                        String sessiontypetemp = temp.substring(equalsindex + 1, endindex);
                        if ("adhoc".equalsIgnoreCase(sessiontypetemp)) {
                            nSipSessionType = 1;
                        } else {
                            MyLog.i(TAG, "No session=adhoc in Invite");
                        }

                    }
                }
            }
        }

        // The broadcast flag is read from the INVITE's Call-Info 'broadcast-ind' parameter and,
        // when 'on', overrides the adhoc value; the raw string is also passed upward.
        String mbroadcast_ind = getBroadcastValueFromAckMsg(invite);
        if ("on".equals(mbroadcast_ind)) {
            MyLog.i(TAG, "current call is broadcast call");
            nSipSessionType = 2;
        }

        // The call type from the custom header is recorded in the UserAgent before the listener is
        // called, so it is already in place during that call.
        if (!TextUtils.isEmpty(call.getCallId())) {
            mUserAgent.addCallIdAndType(call.getCallId(), getCallTypeByCustomHead(sCustomHead));
        }

        // sessionId is the text between the first '<' and the first '>' of the Contact value:
        // '<sip:s1@h>;x' gives 'sip:s1@h'. It stays empty when either bracket is missing.
        String sessionId = "";
        Header contacHeader = invite.getHeader("Contact");
        if (contacHeader != null) {
            String calltypetemp = contacHeader.getHeaderValue();
            if (!TextUtils.isEmpty(calltypetemp)) {

                int indexstart = calltypetemp.indexOf('<');
                if (indexstart != -1) {
                    int indexend = calltypetemp.indexOf('>');
                    if (indexend != -1) {
                        sessionId = calltypetemp.substring(indexstart + 1, indexend);
                        MyLog.i(TAG, "onCallIncoming sessionId =" + Utils.toSafeText(sessionId));
                    }
                }
            }
        }
        // A false return rejects the call. getErrorCode of -1 means the listener set no code and
        // 486 Busy Here is sent; otherwise that code is sent and then cleared with resetErrorCode
        // so it does not carry over to the next rejection.
        if (!mSipListener.onCallIncoming(call.getCallId(), sCaller, sdpLocal, sCustomHead, priority, nSipSessionType,
                pocCall, mbroadcast_ind, sessionId)) {
            MyLog.e(TAG, "onCallInComing mSipListener.onCallIncoming fail, cid:" + Utils.toSafeText(call.getCallId()));
            int ret = mSipListener.getErrorCode();
            if (ret == -1) {
                call.hangup(486);
            } else {
                call.hangup(ret);
                mSipListener.resetErrorCode();
            }
            mUserAgent.removeAndCheckcall(call, true);

        }

    }

    /**
     * Forwards a provisional response with its parsed SDP, which is null when there is no body
     * because analysisSdp returns null then; H265 is never allowed here. If the listener refuses,
     * the call is hung up and removed.
     */
    @Override
    public void onCallRinging(Call call, int code, Message resp, String sdp) {
        MyLog.i(TAG, "onCallRinging: " + code);
        Sdpinfo sdp_r = analysisSdp(sdp, false);
        if (!mSipListener.onCallRinging(call.getCallId(), sdp_r)) {
            MyLog.i(TAG, "onCallRinging mSipListener.onCallRinging fail, cid:" + Utils.toSafeText(call.getCallId()));
            call.hangup();
            mUserAgent.removeAndCheckcall(call, false);
        }
    }

    /**
     * Handles the 2xx to an outgoing INVITE: acknowledges or records the answer, gathers Call-Info
     * parameters, priorities, session timer, MCPTT session data and KDC key info into a
     * SipTransInfo, and hands it upward with the parsed SDP unless the call has left the UserAgent
     * table meanwhile.
     */
    @Override
    public void onCallAccepted(Call call, String sdp, Message resp) {
        MyLog.i(TAG, "onCallAccepted");

        if (null == resp) {
            MyLog.i(TAG, "resp is null, return");
            return;
        }

        // When mNoOffer is set the ACK is sent with the call's local session descriptor; otherwise
        // the 2xx SDP is passed to setSessionProduct for this call.
        if (mUserProfile.mNoOffer) {
            call.ackWithAnswer(call.getLocalSessionDescriptor());
        } else {
            SessionDescriptor sdpn = new SessionDescriptor(sdp);
            mUserAgent.setSessionProduct(call, sdpn);
        }

        SipTransInfo mSipTransInfo = new SipTransInfo();
        mSipTransInfo.setCallId(call.getCallId());

        // Each Call-Info getter scans the same header for its own key and falls back to its own
        // default: format null, user category 0, PTZ 0, UE limits 1, broadcast 'off', resolution
        // mode 'Portrait'.
        mSipTransInfo.setFormat(getFormatFromAckMsg(resp));
        mSipTransInfo.setUserCategory(getUserCategoryFromAckMsg(resp));
        mSipTransInfo.setPtzInfo(getPTZInfoFromAckMsg(resp));
        mSipTransInfo.setUeLimits(getUeLimitsFromAckMsg(resp));
        mSipTransInfo.setBroadCastValue(getBroadcastValueFromAckMsg(resp));

        mSipTransInfo.setResolutionMode(getResolutionModeMsg(resp));
        int priority = 0;
        Header priorityHeader = resp.getHeader("Priority");
        if (priorityHeader != null && !TextUtils.isEmpty(priorityHeader.getHeaderValue())) {
            MyLog.i(TAG, "onCallAccepted, priority value:" + priorityHeader.getHeaderValue());
            if (priorityHeader.getHeaderValue().equalsIgnoreCase(
                    "emergency")) {
                priority = 1;
            }
        }
        mSipTransInfo.setPriority(priority);

        // Resource priority defaults to 15. With an Accept-Resource-Priority header the number
        // after its first '.' is used, so 'ns.4' gives 4 and a value with no '.' gives 1;
        // otherwise a 'priority' parameter of the message is parsed directly.
        int resourcePriority = 15;
        Header acceptResourcePriorityHeader = resp.getHeader("Accept-Resource-Priority");
        if (acceptResourcePriorityHeader != null) {
            resourcePriority = getResourcePriorityByValue(acceptResourcePriorityHeader.getHeaderValue());
        } else {
            String priorityValue = resp.getParameter("priority");
            if (!TextUtils.isEmpty(priorityValue)) {
                resourcePriority = Integer.valueOf(priorityValue);
            }
        }

        mSipTransInfo.setResourcePriority(resourcePriority);
        MyLog.i(TAG, "onCallAccepted, priority:" + priority + ", resourcePriority: " + resourcePriority);

        // Session timer data is taken only when the Supported header mentions 'timer';
        // Session-Expires then supplies the interval and the refresher.
        Header supportedHeader = resp.getHeader("Supported");
        if (supportedHeader != null && supportedHeader.getHeaderValue().contains("timer")) {
            mSipTransInfo.setSupportTimerUpdate(true);

            SessionExpiresHeader sessionExpiresHeader = resp.getSessionExpiresHd();
            if (sessionExpiresHeader != null) {
                mSipTransInfo.setTimeOfSessionUpdate(sessionExpiresHeader.getTimer());
                mSipTransInfo.setRefresher(sessionExpiresHeader.getRefresher());
            }
        }

        // Same Contact bracket extraction as in onCallIncoming; the result is stored as the MCPTT
        // session id below.
        String sessionId = "";
        Header contacHeader = resp.getHeader("Contact");
        if (contacHeader != null) {
            String calltypetemp = contacHeader.getHeaderValue();
            if (!TextUtils.isEmpty(calltypetemp)) {

                int indexstart = calltypetemp.indexOf('<');
                if (indexstart != -1) {
                    int indexend = calltypetemp.indexOf('>');
                    if (indexend != -1) {
                        sessionId = calltypetemp.substring(indexstart + 1, indexend);
                        MyLog.i(TAG, "onCallAccepted sessionId =" + Utils.toSafeText(sessionId));
                    }
                }
            }
        }

        // The multipart boundary ends the MCPTT XML part and is also given to the KDC parser;
        // without a Content-Type header it stays empty.
        String boundary = "";
        Header contentTypeHeader = resp.getHeader("Content-Type");
        if (contentTypeHeader != null) {
            boundary = getBoundary(contentTypeHeader.getHeaderValue());
        }

        int mMcpttSessionType = 0;
        // MCPTT info is read from the answer body passed in as sdp. 'prearranged' maps to 3,
        // 'private' and 'ambient-listening' both to 1; any other non-empty session type ends the
        // call with 486 before the listener hears of it. With no MCPTT part the type stays 0.
        String mcpttInfoString = parseApplicationStringFromBody(sdp, "application/vnd.3gpp.mcptt-info+xml", boundary);
        if (!TextUtils.isEmpty(mcpttInfoString)) {
            String callSessionTypeMcptt = XmlParser.parseSessionTypeFromMcpttInfo(mcpttInfoString);
            MyLog.i(TAG, "onCallInComing callSessionTypeMcptt:" + callSessionTypeMcptt);
            if ("prearranged".equalsIgnoreCase(callSessionTypeMcptt)) {
                mMcpttSessionType = 3;
            } else if ("private".equalsIgnoreCase(callSessionTypeMcptt)) {
                mMcpttSessionType = 1;
            } else if ("ambient-listening".equalsIgnoreCase(callSessionTypeMcptt)) {
                mMcpttSessionType = 1;
            } else {
                MyLog.i(TAG, "onCallInComing, sessionType error, sessionType: " + callSessionTypeMcptt);
                call.hangup(486);
                mUserAgent.removeAndCheckcall(call, true);
                return;
            }
        }

        mSipTransInfo.setMcpttSessionType(mMcpttSessionType);
        mSipTransInfo.setMcpttSessionId(sessionId);

        // Unlike onCallRinging, H265 may be chosen here, subject to the UserAgent's H265 ability.
        Sdpinfo sdpl = analysisSdp(sdp, true);

        // The KDC key info is Base64-decoded and passed through AsciiToByteUtil.HexToAsciiString;
        // only a successful decode stores the key and marks the call as KDC encrypted (1). A null
        // decode result only logs and leaves both unset.
        String kdcKeyInfo = KdcEncryptParser.getParser().parseKdcKeyInfo(resp.getBody(), KDC_CONTENT_TYPE, boundary, "cmmsg");
        MyLog.i(TAG, "KDC onCallAccepted kdcKeyInfo=" + Utils.toSafeText(kdcKeyInfo));
        if (!TextUtils.isEmpty(kdcKeyInfo)) {
            byte[] byteKey = Base64.decode(kdcKeyInfo);
            if (null != byteKey) {
                kdcKeyInfo = AsciiToByteUtil.HexToAsciiString(byteKey);
                mSipTransInfo.setKdcSecKeyInfo(kdcKeyInfo);
                mSipTransInfo.setIsKdcEncryptCall(1);
            } else {
                MyLog.i(TAG, "KDC onCallAccepted kdcKeyInfo decode error");
            }
        }

        // Checked last, after all parsing: if the call was removed from the UserAgent while the
        // 2xx was in flight, it is hung up without telling the listener. A listener refusal hangs
        // up and removes the call.
        if (null == mUserAgent.getCall(call.getCallId())) {
            MyLog.i(TAG, "onCallAccepted the call is already del in useragent, so hangup directly, callID:"
                    + Utils.toSafeText(call.getCallId()));
            call.hangup();
        } else {
            if (!mSipListener.onCallAccepted(mSipTransInfo, sdpl)) {
                MyLog.i(TAG, "onCallAccepted mSipListener.onCallAccepted fail, cid:" + Utils.toSafeText(call.getCallId()));
                call.hangup();
                mUserAgent.removeAndCheckcall(call, false);
            }
        }
    }

    /**
     * Returns the boundary parameter of a Content-Type value, or an empty string. Only the first
     * ';' part containing 'boundary' is examined: for 'multipart/mixed; boundary=b1' the part '
     * boundary=b1' splits on '=' into ' boundary', which matches after trim, and 'b1', which is
     * returned. The value itself is not trimmed or unquoted, so quotes around it stay.
     */
    private String getBoundary(String contentHeader) {
        String boundary = "";
        StringTokenizer st = new StringTokenizer(contentHeader, ";");
        boolean startReadBoundary = false;

        while (st.hasMoreTokens()) {
            String keyAndValue = st.nextToken();
            MyLog.i(TAG, "getBoundary keyAndValue: " + keyAndValue);
            if (keyAndValue.contains("boundary")) {
                StringTokenizer st2 = new StringTokenizer(keyAndValue, "=");
                while (st2.hasMoreTokens()) {
                    String keyOrValue = st2.nextToken();
                    MyLog.i(TAG, "getBoundary keyOrValue: " + keyOrValue);
                    if (!startReadBoundary && "boundary".equals(keyOrValue.trim())) {
                        startReadBoundary = true;
                    } else if (startReadBoundary) {
                        boundary = keyOrValue;
                        break;
                    }
                }

                break;
            }

        }

        return boundary;
    }

    /**
     * Extracts one part of a multipart body: lines are skipped until one contains applicationType,
     * then each later non-empty line is appended with CRLF until a line contains the boundary.
     * Returns null for an empty body and an empty string when the type never appears. An empty
     * boundary is contained in every line, so collection then stops at the first non-empty line
     * after the type line.
     */
    private String parseApplicationStringFromBody(String body, String applicationType, String boundary) {
        if (TextUtils.isEmpty(body)) { // if body is empty, return null
            return null;
        }

        StringBuffer applicationStr = new StringBuffer();
        boolean startReadApplicationString = false;

        String text = null;
        // The Scanner is closed after the loop; leaving the loop with break on the boundary line
        // still reaches the close.
        Scanner scan = new Scanner(body);

        while (scan.hasNextLine()) {
            text = scan.nextLine();

            if (!startReadApplicationString) {
                if (text.contains(applicationType)) {
                    startReadApplicationString = true;
                }
            } else if (TextUtils.isEmpty(text)) { // ignore empty lines inside the part
                continue;
            } else {
                if (text.contains(boundary)) {
                    break;
                }

                applicationStr.append(text);
                applicationStr.append("\r\n");
            }
        }
        scan.close();
        return applicationStr.toString();
    }

    /**
     * Reports the ACK for an accepted incoming call; the SDP and ACK are not examined. A listener
     * refusal hangs up and removes the call.
     */
    @Override
    public void onCallConfirmed(Call call, String sdp, Message ack) {
        if (!mSipListener.onCallConfirmed(call.getCallId())) {
            MyLog.i(TAG, "onCallConfirmed mSipListener.onCallConfirmed fail, cid:" + Utils.toSafeText(call.getCallId()));
            call.hangup();
            mUserAgent.removeAndCheckcall(call, false);
        }
    }

    /**
     * 487 Request Terminated is not passed to the listener; every code, 487 included, still
     * removes the call at the end.
     */
    @Override
    public void onCallRefused(Call call, int code, Message response) {

        String callId = call.getCallId();
        if (487 == code) {
            MyLog.i(TAG, "onCallRefused code is 487");
        } else {
            String str = null;
            // For 488 a numeric Warning code replaces the status code: '488' with 'Warning: 383
            // ...' is reported as 383 with the KDC error info from the body, any other warning
            // code is reported with a null string, and 488 stays when no readable warning code
            // exists.
            if (488 == code) {
                int warnCode = getWarningCode(response);
                if (warnCode != -1) {
                    code = warnCode;
                }

                if (warnCode == 383) {
                    str = getKdcErrorInfo(response);
                    MyLog.i(TAG, "onCallRefused 488-383 str is " + str);
                }
            }

            mSipListener.onCallRefused(callId, code, str);
        }

        mUserAgent.removeAndCheckcall(call, false);
    }

    /**
     * Tells the listener first and then removes the call, the same order as the other ending
     * callbacks.
     */
    @Override
    public void onCallCanceling(Call call, Message notify) {
        MyLog.i(TAG, "onCallCanceling");
        mSipListener.onCallCanceling(call.getCallId());
        mUserAgent.removeAndCheckcall(call, false);
    }

    /**
     * Extracts the quoted text parameter of the BYE's Reason header and uses the two-argument
     * onCallClosing only when one was found. For 'SIP;cause=200;text="Bye"' the '=' after 'text'
     * is followed by the opening quote, so the text starts two characters later and ends at the
     * next quote, giving 'Bye'.
     */
    @Override
    public void onCallClosing(Call call, Message bye) {
        MyLog.i(TAG, "onCallClosing");
        String reason = null;

        if (bye != null) {
            Header reasonHeader = bye.getHeader("Reason");
            if (reasonHeader != null) {
                String temp = reasonHeader.getHeaderValue();

                if (!TextUtils.isEmpty(temp)) {
                    int startIndex = temp.indexOf("text");
                    int equalsIndex = temp.indexOf("=", startIndex);
                    int endIndex = -1;
                    // The length checks keep equalsIndex + 2 inside the string before the closing
                    // quote is searched, so a value ending right after 'text=' yields no reason
                    // instead of an exception.
                    if (equalsIndex > 0 && equalsIndex + 2 < temp.length()) {
                        endIndex = temp.indexOf("\"", equalsIndex + 2);
                    }

                    if (endIndex > 0 && equalsIndex + 2 < temp.length()) {
                        reason = temp.substring(equalsIndex + 2, endIndex);
                    }
                }
            }
        }

        if (reason == null) {
            mSipListener.onCallClosing(call.getCallId());
        } else {
            MyLog.i(TAG, " bye reason = " + reason);
            mSipListener.onCallClosing(call.getCallId(), reason);
        }
        mUserAgent.removeAndCheckcall(call, false);
    }

    /**
     * Package-private variant that reports the closing but leaves the call in the UserAgent table;
     * removal is then up to the caller.
     */
    void onCallClosingforSip(Call call, Message bye) {
        MyLog.i(TAG, "onCallClosing");
        mSipListener.onCallClosing(call.getCallId());
    }

    /**
     * Forwards the closed event and removes the call, listener first.
     */
    @Override
    public void onCallClosed(Call call, Message response) {
        MyLog.i(TAG, "onCallClosed");
        mSipListener.onCallClosed(call.getCallId());
        mUserAgent.removeAndCheckcall(call, false);
    }

    /**
     * A timed-out call is reported with onCallTimeOut and removed like any other ended call.
     */
    @Override
    public void onCallTimeout(Call call) {
        MyLog.i(TAG, "onCallTimeout");
        mSipListener.onCallTimeOut(call.getCallId());
        mUserAgent.removeAndCheckcall(call, false);
    }

    /**
     * Only forwards the Call-ID; unlike the ending callbacks it does not remove the call from the
     * UserAgent.
     */
    @Override
    public void onCallException(String callId) {
        MyLog.i(TAG, "onCallException: callId=" + Utils.toSafeText(callId));
        mSipListener.onCallException(callId);
    }

    /**
     * Reads the ResolutionMode value from Call-Info: the text after the first '=' following the
     * key up to the next ';', or to the end. 'ResolutionMode=Landscape;fmt=CIF' gives 'Landscape';
     * without the header or the key 'Portrait' is returned.
     */
    private String getResolutionModeMsg(Message resp) {
        String intResolutionMode = "Portrait";
        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {
                int fmtindex = temp.indexOf("ResolutionMode");
                if (fmtindex == -1) {
                    return intResolutionMode;
                }
                int equalsindex = temp.indexOf("=", fmtindex);
                int endindex = temp.indexOf(";", fmtindex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    intResolutionMode = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    intResolutionMode = temp.substring(equalsindex + 1, endindex);
                }
            }
        } else {
            MyLog.i(TAG, "header is null, No call-info");
        }

        MyLog.i(TAG, "intResolutionMode = " + intResolutionMode);
        return intResolutionMode;
    }

    /**
     * Same scan for the 'fmt' key with default null: 'user_category=2;fmt=CIF' gives 'CIF', and a
     * value with no ';' after the key runs to the end of the string.
     */
    private String getFormatFromAckMsg(Message resp) {
        String fmtResp = null;
        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {
                int fmtindex = temp.indexOf("fmt");
                if (fmtindex == -1) {
                    return fmtResp;
                }
                int equalsindex = temp.indexOf("=", fmtindex);
                int endindex = temp.indexOf(";", fmtindex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    fmtResp = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    fmtResp = temp.substring(equalsindex + 1, endindex);
                }
            }
        }

        MyLog.i(TAG, "fmtResp = " + fmtResp);
        return fmtResp;
    }

    /**
     * Parses the user_category value as an integer, default 0: 'user_category=3;fmt=CIF' gives 3.
     * A header with an empty value leaves categoryResp null, so parseInt throws
     * NumberFormatException and 0 is returned.
     */
    private int getUserCategoryFromAckMsg(Message resp) {
        String categoryResp = null;
        int intcategoryResp = 0;

        if (null == resp) {
            return intcategoryResp;
        }

        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {
                int fmtindex = temp.indexOf("user_category");
                if (fmtindex == -1) {
                    return intcategoryResp;
                }
                int equalsindex = temp.indexOf("=", fmtindex);
                int endindex = temp.indexOf(";", fmtindex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    categoryResp = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    categoryResp = temp.substring(equalsindex + 1, endindex);
                }
            }

            MyLog.i(TAG, "categoryResp = " + categoryResp);
            try {
                intcategoryResp = Integer.parseInt(categoryResp);
            } catch (NumberFormatException e) {
                MyLog.e(TAG, "GetUserCategoryFromAckMsg err");
                intcategoryResp = 0;
            }
            return intcategoryResp;
        } else {
            return intcategoryResp;
        }
    }

    /**
     * Package-private because onCallIncoming also applies it to the INVITE. Returns whatever text
     * follows 'broadcast-ind=' up to the next ';', and 'off' when the header or the key is absent.
     */
    String getBroadcastValueFromAckMsg(Message resp) {
        String mBroadcastValue = "off";

        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {
                int mIndex = temp.indexOf("broadcast-ind");
                if (mIndex == -1) {
                    MyLog.i(TAG, "index = -1 , No broadcast-ind ");
                    return mBroadcastValue;
                }
                int equalsindex = temp.indexOf("=", mIndex);
                int endindex = temp.indexOf(";", mIndex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    mBroadcastValue = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    mBroadcastValue = temp.substring(equalsindex + 1, endindex);
                }
            }
        } else {
            MyLog.i(TAG, "header is null, No call-info");
        }

        MyLog.i(TAG, "mBroadcastValue = " + mBroadcastValue);
        return mBroadcastValue;

    }

    /**
     * UeLimits value as an integer, 1 when the header or key is absent or the value is not
     * numeric; 'UeLimits=4' gives 4.
     */
    private int getUeLimitsFromAckMsg(Message resp) {
        String mUeLimitResp = null;
        int mUeLimits = 1;
        if (null == resp) {
            return mUeLimits;
        }
        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {

                int mIndex = temp.indexOf("UeLimits");
                if (mIndex == -1) {
                    return mUeLimits;
                }
                int equalsindex = temp.indexOf("=", mIndex);
                int endindex = temp.indexOf(";", mIndex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    mUeLimitResp = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    mUeLimitResp = temp.substring(equalsindex + 1, endindex);
                }

            }

            MyLog.i(TAG, "mUeLimitResp = " + mUeLimitResp);
            try {
                mUeLimits = Integer.parseInt(mUeLimitResp);
            } catch (NumberFormatException e) {
                MyLog.e(TAG, "GetptzinfoMsg err");
                mUeLimits = 1;
            }

            return mUeLimits;
        } else {
            MyLog.i(TAG, "No callinfo,return ptzinfo = " + mUeLimits);
            return mUeLimits;
        }
    }

    /**
     * PTZCapability value as an integer, 0 when the header or key is absent or the value is not
     * numeric; 'PTZCapability=1;fmt=CIF' gives 1.
     */
    private int getPTZInfoFromAckMsg(Message resp) {
        String ptzResp = null;
        int ptzinfo = 0;
        if (null == resp) {
            return ptzinfo;
        }
        Header headerTemp = resp.getHeader("Call-Info");
        if (null != headerTemp) {
            String temp = headerTemp.getHeaderValue();
            if (!TextUtils.isEmpty(temp)) {

                int ptzIndex = temp.indexOf("PTZCapability");
                if (ptzIndex == -1) {
                    return ptzinfo;
                }
                int equalsindex = temp.indexOf("=", ptzIndex);
                int endindex = temp.indexOf(";", ptzIndex);
                if (endindex == -1) {
                    MyLog.i(TAG, "endindex = -1");
                    ptzResp = temp.substring(equalsindex + 1);
                } else {
                    MyLog.i(TAG, "endindex != -1");
                    ptzResp = temp.substring(equalsindex + 1, endindex);
                }

            }

            MyLog.i(TAG, "ptzResp = " + ptzResp);
            try {
                ptzinfo = Integer.parseInt(ptzResp);
            } catch (NumberFormatException e) {
                MyLog.e(TAG, "GetptzinfoMsg err");
                ptzinfo = 0;
            }

            return ptzinfo;
        } else {
            MyLog.i(TAG, "No callinfo,return ptzinfo = " + ptzinfo);
            return ptzinfo;
        }
    }

    /**
     * The callback does nothing, so a transfer request on a call is neither acted on nor reported.
     */
    @Override
    public void onCallTransfer(ExtendedCall call, NameAddress refertTo, NameAddress referedBy, Message refer) {

    }

    /**
     * Reports a 2xx to a REFER: status code (-1 without a status line), the CSeq number narrowed
     * to int, grab success from an application media line with fmtp in the body SDP, resource
     * priority, Contact session id and decoded KDC key info.
     */
    @Override
    public void onCallTransferAccepted(ExtendedCall call, Message response) {
        MyLog.i(TAG, "onCallTransferAccepted");
        StatusLine status = response.getStatusLines();
        int code = -1;
        if (status != null) {
            code = status.getCode();
        }

        int cSeq = 0;

        if (response.hasCSeqHeader()) {
            cSeq = (int) response.getCSeqHeader().getSequenceNumber();
        }

        String sdp_r = response.getBody();

        Sdpinfo Sdpinfo_r = null;
        int hasGrabSuccess = 0; // 0:grab not success, 1 : grab success
        if (!TextUtils.isEmpty(sdp_r)) {
            Sdpinfo_r = analysisSdp(sdp_r, false);
            if (Sdpinfo_r != null) {
                hasGrabSuccess = Sdpinfo_r.getHasGrabSuccess();
            }

        }

        // The KDC parser gets a null boundary here, whereas onCallAccepted passes the boundary
        // from Content-Type.
        String kdcKeyInfo = KdcEncryptParser.getParser().parseKdcKeyInfo(response.getBody(), KDC_CONTENT_TYPE, null, "cmmsg");
        MyLog.i(TAG, "KDC onCallAccepted kdcKeyInfo=" + Utils.toSafeText(kdcKeyInfo));
        String keyInfo = null;
        if (!TextUtils.isEmpty(kdcKeyInfo)) {
            byte[] byteKey = Base64.decode(kdcKeyInfo);
            if (null != byteKey) {
                keyInfo = AsciiToByteUtil.HexToAsciiString(byteKey);
            } else {
                MyLog.i(TAG, "KDC onCallTransferAccepted kdcKeyInfo decode error");
            }
        }

        // Only the Accept-Resource-Priority header is consulted; without it 15 is reported, with
        // no fallback to a priority parameter.
        int resourcePriority = 15;
        Header acceptResourcePriorityHeader = response.getHeader("Accept-Resource-Priority");
        if (acceptResourcePriorityHeader != null) {
            resourcePriority = getResourcePriorityByValue(acceptResourcePriorityHeader.getHeaderValue());
        }
        String sessionId = "";
        Header contacHeader = response.getHeader("Contact");
        if (contacHeader != null) {
            String calltypetemp = contacHeader.getHeaderValue();
            if (!TextUtils.isEmpty(calltypetemp)) {

                int indexstart = calltypetemp.indexOf('<');
                if (indexstart != -1) {
                    int indexend = calltypetemp.indexOf('>');
                    if (indexend != -1) {
                        sessionId = calltypetemp.substring(indexstart + 1, indexend);
                    }
                }
            }
        }
        MyLog.i(TAG, "onCallTransferAccepted code = " + code + "; referCsq = " + cSeq + ", hasGrabSuccess = " + hasGrabSuccess
                + " resourcePriority = " + resourcePriority + ", sessionId =" + Utils.toSafeText(sessionId) + ", keyInfo="
                + Utils.toSafeText(keyInfo));
        mSipListener.onCallTransferAccepted(code, cSeq, hasGrabSuccess, resourcePriority, sessionId, keyInfo);

    }

    /**
     * Reports a failed REFER with its status code and CSeq. The labelled block lets a 488 without
     * a readable Warning code skip to the generic report: 488 with '383 ...' reports 383 plus KDC
     * error info, 488 with '399 ...' reports 399 with null, and a bare 488 reports 488.
     */
    @Override
    public void onCallTransferRefused(ExtendedCall call, String reason, Message response) {
        MyLog.i(TAG, "onCallTransferRefused");
        StatusLine status = response.getStatusLines();
        int code = -1;
        if (status != null) {
            code = status.getCode();
        }

        int cSeq = 0;

        if (response.hasCSeqHeader()) {
            cSeq = (int) response.getCSeqHeader().getSequenceNumber();
        }
        MyLog.i(TAG, "onCallTransferRefused code = " + code + "; referCsq = " + cSeq);

        input : if (488 == code) {
            int warnCode = getWarningCode(response);
            if (warnCode != -1) {
                code = warnCode;
            } else {
                break input;
            }

            if (warnCode == 383) {
                String str = getKdcErrorInfo(response);
                MyLog.i(TAG, "onCallRefused 488-383 errorInfo=" + str);
                mSipListener.onCallTransferRefused(code, cSeq, str);
                return;
            }
        }

        mSipListener.onCallTransferRefused(code, cSeq, null);
    }

    /**
     * Transfer NOTIFY outcomes, and the modification, redirection and re-INVITE callbacks below,
     * have empty bodies and report nothing.
     */
    @Override
    public void onCallTransferSuccess(ExtendedCall call, Message notify) {

    }

    @Override
    public void onCallTransferFailure(ExtendedCall call, String reason, Message notify) {

    }

    @Override
    public void onCallModifying(Call call, String sdp, Message invite) {

    }

    @Override
    public void onCallRedirection(Call call, String reason, Vector<String> contact_list, Message resp) {

    }

    @Override
    public void onCallReInviteAccepted(Call call, String sdp, Message resp) {

    }

    @Override
    public void onCallReInviteRefused(Call call, String reason, Message resp) {
    }

    @Override
    public void onCallReInviteTimeout(Call call) {

    }

    /**
     * Reduces an SDP body to an Sdpinfo in fixed passes: audio codec from Codecs.getCodec, the
     * video line, the audio line, AMR mode-set, the application line, and the connection address.
     * Returns null only for a null sdp; a missing media line leaves its fields at Sdpinfo
     * defaults. isH265SdpLocalCapable permits H265 for video, and only together with the
     * UserAgent's H265 ability.
     */
    protected Sdpinfo analysisSdp(String sdp, boolean isH265SdpLocalCapable) {
        if (null == sdp) {
            MyLog.e(TAG, "sdp is null");
            return null;
        }

        Sdpinfo sdpinfo = new Sdpinfo();
        SessionDescriptor sessionDp = new SessionDescriptor(sdp);
        sdpinfo.c = Codecs.getCodec(sessionDp);

        MediaDescriptor m = sessionDp.getMediaDescriptor("video");
        // getSupportedPayloadType returns null when there is no video line and otherwise keeps
        // only payload types 97 to 126, so types outside that range never qualify.
        List<Integer> format = getSupportedPayloadType(m);

        if ((m != null) && (null != format)) {
            sdpinfo.videoPort = m.getMediaField().getPorts();
            // Direction starts as sendrecv and is overwritten by any recvonly or sendonly
            // attribute, the last such attribute winning.
            sdpinfo.videodirection = "sendrecv";
            Vector<AttributeField> arr_video = m.getAttributes();
            Iterator<AttributeField> iterator = arr_video.iterator();
            while (iterator.hasNext()) {
                final AttributeField field = iterator.next();
                final String str = field.getSdpFieldValue();

                // Each attribute is parsed in its own try block, so a malformed one is skipped
                // with a log; assignments already made from that attribute before the exception
                // remain.
                try {
                    // 'rtcp-fb:97 ccm fir' leaves 'ccm fir' after the first space and sets
                    // firStatus to 1; the match is exact apart from case, so extra parameters
                    // prevent it.
                    if (str.contains("rtcp-fb")) {
                        String firTmp = str.substring(str.indexOf(" ") + 1);
                        if ("ccm fir".equalsIgnoreCase(firTmp)) {
                            MyLog.i(TAG, "===firStatus is true");
                            sdpinfo.firStatus = 1;
                        }
                    }

                    if ((str.contains("fmtp")) && sdpinfo.videoPayLoad > 0) {
                        String PTTmp = str.substring(5, str.lastIndexOf(" "));
                        if (PTTmp.equals(String.valueOf(sdpinfo.videoPayLoad))) {
                            str.substring(str.indexOf(" ") + 1);
                        }
                    }

                    // Only the first accepted rtpmap sets the video payload, since later ones are
                    // skipped once videoPayLoad is non-zero. For 'rtpmap:97 H264/90000' the
                    // payload is between index 7 and the last space ('97'), the codec between the
                    // first space and '/' ('H264'), and the rate after '/' (90000).
                    if ((str.contains("rtpmap")) && sdpinfo.videoPayLoad == 0) {
                        String VideoPTTmp = str.substring(7, str.lastIndexOf(" "));
                        MyLog.i(TAG, "==VideoPTTmp=" + VideoPTTmp);
                        String codecTmp = str.substring(str.indexOf(" ") + 1, str.indexOf("/"));
                        MyLog.i(TAG, "analysisSdp: format = " + format + "; codecTmp = " + codecTmp + "; isSuportH265 = "
                                + mUserAgent.getH265Ability() + " isNeedAnalysisH265Ability = " + isH265SdpLocalCapable);

                        // H265 needs three things at once: the payload in the offered list, the
                        // UserAgent's H265 ability and the caller's flag; H264 needs only the
                        // payload in the list.
                        if (format.contains(Integer.parseInt(VideoPTTmp)) && "H265".equals(codecTmp)
                                && mUserAgent.getH265Ability() && isH265SdpLocalCapable) {
                            MyLog.i(TAG, "analysis H265 video codec");
                            sdpinfo.videoPayLoad = Integer.parseInt(VideoPTTmp);
                            sdpinfo.videoCodec =  codecTmp;
                            String rateTmp = str.substring(str.indexOf("/") + 1);
                            sdpinfo.videoSampleRate = Integer.parseInt(rateTmp);
                        }

                        if (format.contains(Integer.parseInt(VideoPTTmp)) && "H264".equals(codecTmp)) {
                            MyLog.i(TAG, "analysis H264 video codec");
                            sdpinfo.videoPayLoad = Integer.parseInt(VideoPTTmp);
                            sdpinfo.videoCodec = codecTmp;
                            sdpinfo.videoSampleRate = Integer.parseInt(str.substring(str.indexOf("/") + 1));
                        }
                    }

                    // Note: the rtpmap mapping must be running before this code run,
                    // because we need the value of videoPayLoad
                    if (str.contains("fmtp")
                            && str.contains("apt=")) {
                        // For 'fmtp:98 apt=97;rtx-time=3000' the associated type is the text after
                        // 'apt=' up to the first ';' (97). When it equals the chosen video
                        // payload, the RTX payload is read between the last ':' and the last space
                        // (98) and rtx-time after 'rtx-time=' (3000). Without a ';' the substring
                        // throws and the attribute is skipped.
                        int tempPT = Integer.parseInt(str.substring(str
                                .indexOf("apt=") + 4,
                                str.indexOf(";")));

                        MyLog.i(TAG, "videoPT in fmtp/apt AttributeField, videoPT = " + tempPT);

                        if (sdpinfo.videoPayLoad == tempPT) {
                            sdpinfo.videoPayLoadRtx = Integer.parseInt(str.substring(
                                    str.lastIndexOf(":") + 1, str.lastIndexOf(" ")));
                            MyLog.i(TAG, "sdpInfo.videoPayLoadRtx = " + sdpinfo.videoPayLoadRtx);

                            if (str.contains("rtx-time")) {
                                sdpinfo.timeRtxRemote = Integer.parseInt(str.substring(str
                                        .indexOf("rtx-time=") + 9));
                                MyLog.i(TAG, "sdpInfo.timeRtxRemote = " + sdpinfo.timeRtxRemote);
                            }
                        }
                    }

                    // 'ssrc-group:FID 1111 2222' leaves '1111 2222' after the first space; the
                    // part before its last space is the normal SSRC and the part after it the RTX
                    // SSRC.
                    if (str.contains("ssrc-group")) {
                        String ssrc_tmp = str.substring(str.indexOf(" ") + 1);
                        sdpinfo.ssrcNormalRemote = ssrc_tmp.substring(0, ssrc_tmp.lastIndexOf(" "));
                        sdpinfo.ssrcRtxRemote = ssrc_tmp.substring(ssrc_tmp.lastIndexOf(" ") + 1);
                    }

                    if (str.contains("recvonly")) {
                        sdpinfo.videodirection = "recvonly";
                    } else if (str.contains("sendonly")) {
                        sdpinfo.videodirection = "sendonly";
                    }

                    // For 'crypto:1 SUITE inline:KEYDATA' the suite is the word after the first
                    // space and the key info is everything after the first ':' of the rest. A '|'
                    // in the rest clears all three crypto fields, so such a line counts as
                    // unencrypted.
                    if (str.contains("crypto:")) {
                        sdpinfo.isEncryptCall = 1;
                        String crypto_tmp = str.substring(str.indexOf(" ") + 1);
                        sdpinfo.remoteCryptoSuite = crypto_tmp.substring(0, crypto_tmp.indexOf(" ")).trim();
                        String inlin_tmp = crypto_tmp.substring(crypto_tmp.indexOf(" ") + 1);
                        sdpinfo.remoteVideoCryptoInfo = inlin_tmp.substring(inlin_tmp.indexOf(":") + 1).trim();
                        if (inlin_tmp.contains("|")) {
                            sdpinfo.isEncryptCall = 0;
                            sdpinfo.remoteCryptoSuite = "";
                            sdpinfo.remoteVideoCryptoInfo = "";
                            MyLog.i(TAG, "crypto string contains lifetime or MKI, consider as unencrypted !");
                        }
                        MyLog.i(TAG, "isEncryptCall Video sdpInfo.remoteCryptoSuite:" + Utils.toSafeText(sdpinfo.remoteCryptoSuite)
                                + ";"
                                + "sdpInfo.remoteVideoCryptoInfo:" + Utils.toSafeText(sdpinfo.remoteVideoCryptoInfo));
                    }
                } catch (NumberFormatException e) {
                    MyLog.e(TAG, "analysisSdp, skip malformed video attribute");
                } catch (IndexOutOfBoundsException e) {
                    MyLog.e(TAG, "analysisSdp, skip malformed video attribute");
                }
            }

            MyLog.i(TAG, "sdpInfo.videodirection:" + sdpinfo.videodirection);

            // A second pass takes only the first attribute containing 'bdcp'; its first five
            // characters are dropped and the rest parsed as a long, so 'bdcp:12' gives 12.
            Iterator<AttributeField> iterator_bdcp = arr_video.iterator();
            while (iterator_bdcp.hasNext()) {
                final AttributeField field_bdcp = iterator_bdcp.next();
                final String str_bdcp = field_bdcp.getSdpFieldValue();
                MyLog.e(TAG, "find sdp whether include video bdcp info");
                if (str_bdcp.contains("bdcp")) {
                    MyLog.e(TAG, "sdp include video bdcp info");
                    try {
                        String strTemp = str_bdcp.substring(5);
                        sdpinfo.videoBdcp = Long.parseLong(strTemp);
                    } catch (NumberFormatException e) {
                        MyLog.e(TAG, "analysisSdp, malformed video bdcp attribute");
                    } catch (IndexOutOfBoundsException e) {
                        MyLog.e(TAG, "analysisSdp, malformed video bdcp attribute");
                    }
                    MyLog.i(TAG, "sdpInfo.videoBdcp = " + sdpinfo.videoBdcp);
                    break;
                }
            }

            // AVPF is on when the RTX payload found above is also in the offered video list; as
            // that list holds only 97 to 126, an RTX type outside that range gives 0.
            if (format.contains(sdpinfo.videoPayLoadRtx)) {
                sdpinfo.avpfEnableRemote = 1;
            } else {
                sdpinfo.avpfEnableRemote = 0;
            }

            MyLog.i(TAG, "@@sdpInfo.avpfEnableRemote==" + sdpinfo.avpfEnableRemote);
        } else {
            MyLog.e(TAG, "no supportted VideoPayLoadType!!");
        }

        MediaDescriptor m1 = sessionDp.getMediaDescriptor("audio");
        // For audio every numeric format is kept, whatever its value; the null result for a
        // missing audio line is never dereferenced because m1 is tested first.
        List<Integer> audioPT = getSupportedPayloadType(m1);
        MyLog.i(TAG, "audioPT = " + audioPT);
        if ((m1 != null) && (!audioPT.isEmpty())) {
            sdpinfo.audioPort = m1.getMediaField().getPorts();
            Vector<AttributeField> arr_audio = m1.getAttributes();
            Iterator<AttributeField> iterator_audio = arr_audio.iterator();
            while (iterator_audio.hasNext()) {
                final AttributeField field = iterator_audio.next();
                final String str = field.getSdpFieldValue();

                // The first rtpmap whose payload is in the audio list sets payload and sample rate
                // and ends the loop: 'rtpmap:8 PCMA/8000' gives 8 and 8000. A rate followed by a
                // channel count, as in '/8000/1', fails to parse and that attribute is skipped.
                if (str.contains("rtpmap")) {
                    try {
                        String strTemp = str.substring(7, str.lastIndexOf(" "));
                        if (audioPT.contains(Integer.parseInt(strTemp))) {
                            sdpinfo.audioPayLoad = Integer.parseInt(strTemp);
                            strTemp = str.substring(str.indexOf("/") + 1);
                            sdpinfo.audioSampleRate = Integer.parseInt(strTemp);
                            MyLog.i(TAG, "audioSampleRate = " + sdpinfo.audioSampleRate + "; audioSampleRate = "
                                    + sdpinfo.audioSampleRate);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        MyLog.e(TAG, "analysisSdp, skip malformed audio rtpmap attribute");
                    } catch (IndexOutOfBoundsException e) {
                        MyLog.e(TAG, "analysisSdp, skip malformed audio rtpmap attribute");
                    }
                }
            }

            // Audio bdcp is read the same way as video bdcp: first matching attribute only, five
            // leading characters dropped.
            Iterator<AttributeField> iterator_bdcp_ptt = arr_audio.iterator();
            while (iterator_bdcp_ptt.hasNext()) {
                final AttributeField field_bdcp = iterator_bdcp_ptt.next();
                final String str_bdcp = field_bdcp.getSdpFieldValue();
                MyLog.e(TAG, "find sdp whether include audio bdcp info");
                if (str_bdcp.contains("bdcp")) {
                    MyLog.i(TAG, "sdp include audio bdcp info");
                    try {
                        String strTemp = str_bdcp.substring(5);
                        sdpinfo.audioBdcp = Long.parseLong(strTemp);
                    } catch (NumberFormatException e) {
                        MyLog.e(TAG, "analysisSdp, malformed audio bdcp attribute");
                    } catch (IndexOutOfBoundsException e) {
                        MyLog.e(TAG, "analysisSdp, malformed audio bdcp attribute");
                    }
                    MyLog.i(TAG, "sdpInfo.audioBdcp = " + sdpinfo.audioBdcp);
                    break;
                }
            }

            Iterator<AttributeField> iterator_sdpdirection = arr_audio.iterator();
            while (iterator_sdpdirection.hasNext()) {
                final AttributeField field = iterator_sdpdirection.next();
                final String str = field.getSdpFieldValue();

                sdpinfo.audiodirection = "sendrecv";
                if (str.contains("recvonly")) {
                    sdpinfo.audiodirection = "recvonly";
                } else if (str.contains("sendonly")) {
                    sdpinfo.audiodirection = "sendonly";
                }

                // Audio crypto uses the same parse as video and writes the same isEncryptCall and
                // remoteCryptoSuite fields, so when both media carry crypto lines the audio values
                // remain. A malformed line here clears the three fields instead of leaving partial
                // values.
                if (str.contains("crypto")) {
                    try {
                        sdpinfo.isEncryptCall = 1;
                        String crypto_tmp = str.substring(str.indexOf(" ") + 1);
                        sdpinfo.remoteCryptoSuite = crypto_tmp.substring(0, crypto_tmp.indexOf(" ")).trim();
                        String inlin_tmp = crypto_tmp.substring(crypto_tmp.indexOf(" ") + 1);
                        sdpinfo.remoteAudioCryptoInfo = inlin_tmp.substring(inlin_tmp.indexOf(":") + 1).trim();
                        if (inlin_tmp.contains("|")) {
                            sdpinfo.isEncryptCall = 0;
                            sdpinfo.remoteCryptoSuite = "";
                            sdpinfo.remoteAudioCryptoInfo = "";
                            MyLog.i(TAG, "crypto string contains lifetime or MKI, consider as unencrypted !");
                        }
                    } catch (IndexOutOfBoundsException e) {
                        sdpinfo.isEncryptCall = 0;
                        sdpinfo.remoteCryptoSuite = "";
                        sdpinfo.remoteAudioCryptoInfo = "";
                        MyLog.e(TAG, "analysisSdp, malformed audio crypto attribute, consider as unencrypted");
                    }
                    MyLog.i(TAG, "isEncryptCall Audio sdpInfo.remoteCryptoSuite:" + Utils.toSafeText(sdpinfo.remoteCryptoSuite)
                            + ";" + "sdpInfo.remoteAudioCryptoInfo:" + Utils.toSafeText(sdpinfo.remoteAudioCryptoInfo));
                }
            }

            MyLog.i(TAG, "sdpInfo.audiodirection:" + sdpinfo.audiodirection);
        }

        // The mode-set step runs only with an audio line and a chosen codec named AMR or AMR-WB;
        // only the first 'a' attribute starting with 'fmtp' is read.
        if ((m1 != null) && (sdpinfo.c != null)) {
            if (sdpinfo.c.mCodec != null) {
                String mAudioCodec = sdpinfo.c.mCodec.getName();

                if (mAudioCodec != null && ("AMR".equals(mAudioCodec)
                        || "AMR-WB".equals(sdpinfo.c.mCodec.getName()))) {
                    List<Integer> modeSet = new ArrayList<Integer>(8);

                    MyLog.i(TAG, "all modeSet = " + modeSet);
                    Vector<AttributeField> arr = m1.getAttributes();
                    Iterator<AttributeField> iterator2 = arr.iterator();
                    while (iterator2.hasNext()) {
                        final AttributeField af = iterator2.next();
                        final char f = af.getSdpFieldType();
                        if ('a' != f) {
                            continue;
                        }

                        final String val = af.getSdpFieldValue();
                        if (val.startsWith("fmtp")) {
                            modeSet = getModeSetFromLine(val, modeSet);
                            break;
                        }
                    }

                    // sdpinfo.modeSet receives the single mode chosen by getModeSet, not the whole
                    // list.
                    sdpinfo.modeSet = getModeSet(modeSet, mAudioCodec);
                    MyLog.i(TAG, "modeSet = " + modeSet);
                }
            }
        }

        // Any application media line sets hasApplicationInfo; an fmtp attribute on it also sets
        // hasGrabSuccess, which onCallTransferAccepted reports.
        m1 = sessionDp.getMediaDescriptor("application");
        if (m1 != null) {
            sdpinfo.setHasApplicationInfo(1);
            boolean hasFmtp = m1.hasAttribute("fmtp");
            MyLog.i(TAG, "hasFmtp = " + hasFmtp);
            if (hasFmtp) {
                sdpinfo.setHasGrabSuccess(1);
            }
        }

        // The connection field reads 'IN IP4 <addr>'; skipping two words leaves the address as the
        // third.
        sdpinfo.address = (new Parser(sessionDp.getConnectionField().toString()).skipStrings().skipStrings().getString());
        return sdpinfo;
    }

    /**
     * Returns null for a missing media line and otherwise a list, possibly empty. Audio keeps
     * every numeric format; video keeps only values strictly between 96 and 127, so '96 97 127'
     * yields [97]. Non-numeric entries are skipped, and media types other than audio and video
     * give an empty list.
     */
    private List<Integer> getSupportedPayloadType(MediaDescriptor m) {
        List<Integer> format = new ArrayList<Integer>();

        if (null == m) {
            return null;
        }

        String mediaType = null;
        int formatlistLen = m.getMediaField().getFormatList().size();
        mediaType = m.getMediaField().getMediaField();

        if ("audio".equalsIgnoreCase(mediaType)) {
            for (int i = 0; i < formatlistLen; i++) {
                try {
                    format.add(Integer.parseInt((String) m.getMediaField().getFormatList()
                            .elementAt(i)));
                } catch (NumberFormatException e) {
                    MyLog.e(TAG, "getSupportedPayloadType, skip malformed audio format");
                }
            }
        } else if ("video".equalsIgnoreCase(mediaType)) {
            for (int i = 0; i < formatlistLen; i++) {
                int PTTmp;
                try {
                    PTTmp = Integer.parseInt((String) m.getMediaField().getFormatList()
                            .elementAt(i));
                } catch (NumberFormatException e) {
                    MyLog.e(TAG, "getSupportedPayloadType, skip malformed video format");
                    continue;
                }

                if (PTTmp > 96 && PTTmp < 127) {
                    format.add(PTTmp);
                }
            }
        }

        return format;
    }

    /**
     * Picks one AMR mode from the parsed list: for AMR-WB [9, 4, 2] gives 4 and an empty list
     * gives 2; for AMR [2, 7, 0] gives 7, and with neither 0 nor 7 present the result is also 7.
     */
    private int getModeSet(List<Integer> modeSet, String mAudioCodec) {
        if ("AMR-WB".equals(mAudioCodec)) {
            // the first mode between 0 and 8 wins, default is 2
            int val = 2;
            for (Integer mode : modeSet) {
                final int intMode = mode.intValue();
                if (intMode >= 0 && intMode <= 8) {
                    val = intMode;
                    break;
                }
            }

            return val;
        } else {
            // the first mode that is 0 or 7 wins, default is 7
            int val = 7;
            for (Integer mode : modeSet) {
                final int intMode = mode.intValue();
                if (intMode == 0 || intMode == 7) {
                    val = intMode;
                    break;
                }
            }

            return val;
        }
    }

    /**
     * Returns the text after '=' of the first ';'-separated part that starts with cap, or null
     * when str_cap is null, lacks cap or has no such part. Parts are trimmed first, so 'x=1;
     * packetization-mode=1' with 'packetization-mode' gives '1'.
     */
    private String getVideoFmtpCap(String str_cap, String cap) {
        if ((str_cap != null) && (cap != null) && str_cap.contains(cap)) {
            String part;
            String partValue;
            StringTokenizer stParts = new StringTokenizer(str_cap, ";");
            if (!stParts.hasMoreTokens() && cap.equals("profile-level-id")) {
                partValue = str_cap.substring(str_cap.indexOf("="));
                return partValue;
            } else {
                while (stParts.hasMoreTokens()) {
                    part = stParts.nextToken().trim();
                    if (part.startsWith(cap)) {
                        partValue = part.substring(part.indexOf("=") + 1);
                        return partValue;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Appends the values of the first ';'-separated part that starts with 'mode-set' to modeSet
     * and returns the same list. Parts are not trimmed: in 'fmtp:96 octet-align=1;mode-set=0,2,7'
     * the second part matches and adds 0, 2 and 7, while '; mode-set=...' with a space is not
     * found. Non-numeric values are skipped.
     */
    private List<Integer> getModeSetFromLine(String line, List<Integer> modeSet) {
        StringTokenizer stParts = new StringTokenizer(line, ";");
        while (stParts.hasMoreTokens()) {
            String part = stParts.nextToken();
            // Note:match the "mode-set" part
            if (part.startsWith("mode-set")) {
                int index = part.indexOf('=');
                if (index > 0) {
                    part = part.substring(index + 1);
                    StringTokenizer stVal = new StringTokenizer(part, ",");
                    while (stVal.hasMoreTokens()) {
                        final String strModeVal = stVal.nextToken().trim();
                        try {
                            Integer iModeVal = Integer.parseInt(strModeVal);
                            modeSet.add(iModeVal);
                        } catch (NumberFormatException e) {
                            MyLog.e(TAG, "getModeSetFromLine, NumberFormatException:" + strModeVal);
                        }
                    }
                }
                break;
            }
        }

        return modeSet;
    }

    @Override
    public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
    }

    /**
     * Branches on the method of the finished client transaction: REGISTER builds a SipTransInfo
     * for the registration listener, OPTIONS reports Call-Info content or settles a tracked
     * keep-alive, location or cell-id request, and MESSAGE settles a listening status or location
     * report. Other methods are ignored.
     */
    @Override
    public void onTransSuccessResponse(TransactionClient tc, Message resp) {
        if (null == tc || null == resp) {
            return;
        }
        if (tc.getTransactionSipMethod().equals("REGISTER")) {
            final SipTransInfo transSuccessInfo = new SipTransInfo();
            int exp_i = 0;
            String reason = null;
            // The nextnonce from Authentication-Info is stored on the UserAgent for its next
            // digest authentication.
            if (resp.hasAuthenticationInfoHeader() && (null != resp.getAuthenticationInfoHeader())) {
                mUserAgent.mNextNonce = resp.getAuthenticationInfoHeader()
                        .getNextnonceParameter();

            }

            StatusLine status = resp.getStatusLines();
            if (status != null)
                reason = status.getCode() + " " + status.getReason();

            // Every Contact header is read but only the last one's expiry remains; with no Contact
            // header the expire time is not set at all.
            if (resp.hasContactHeader() && (null != resp.getContactHeaders())) {
                Vector<Header> contacts = resp.getContactHeaders().getHeaders();
                for (int i = 0; i < contacts.size(); i++) {
                    ContactHeader ch = new ContactHeader(contacts.elementAt(i));
                    exp_i = ch.getExpireTimes();
                }

                transSuccessInfo.setExpireTime(exp_i);
            }

            // Feature tags found in the Contact value switch on the matching capability flags
            // through plain substring tests.
            Header contactHeader = resp.getHeader("Contact");

            if (null != contactHeader) {
                String contactness = contactHeader.getHeaderValue();
                if (!TextUtils.isEmpty(contactness)) {
                    int pocindex = contactness.indexOf("+g.poc.talkburst");
                    if (pocindex != -1) {
                        transSuccessInfo.setSupportPoc(true);
                    }

                    int ptzindex = contactness.indexOf("+g.altania.camerastatusquery");
                    if (ptzindex != -1) {
                        transSuccessInfo.setSupportCameraStatus(true);
                    }

                    if (contactness.contains("+g.3gpp.mcptt")) {
                        transSuccessInfo.setSupportMCPTT(true);
                    }

                    if (contactness.contains("+g.altania.ISDNExpanding")) {
                        transSuccessInfo.setSuportIsdnExpand(true);
                    }

                    int sessioncheckIndex = contactness.indexOf("+g.altania.sessioncheck");
                    if (-1 != sessioncheckIndex) {
                        transSuccessInfo.setSupportSessionCheck(true);
                    }

                    if (contactness.contains("+g.altania.srtp")) {
                        transSuccessInfo.setSupportSrtp(true);
                    }

                    if (contactness.contains("+g.altania.rra-ability")) {
                        transSuccessInfo.setSupportRraAbility(true);
                    }
                }
            }

            Header callIdHD = resp.getHeader("Call-ID");

            if (null != callIdHD) {
                String callid = callIdHD.getHeaderValue();
                transSuccessInfo.setCallId(callid);
            }

            if (resp.hasCSeqHeader()) {
                long registerCesq = resp.getCSeqHeader().getSequenceNumber();
                transSuccessInfo.setRegisterCesq(registerCesq);
            }

            // The Via 'received' parameter, the address the server saw the request come from, is
            // passed on as the via address.
            ViaHeader viaHeader = resp.getViaHeader();
            if (null != viaHeader && viaHeader.hasReceivedParam()) {
                String remote_addr = viaHeader.getReceivedParam();
                transSuccessInfo.setViaAddr(remote_addr);
            }

            MyLog.i(TAG, "Nat remote_addr: " + Utils.toSafeText(resp.getRemoteAddress()));

            MyLog.i(TAG, "Registration success: " + reason);

            // The User-Agent header text of the response is stored with setEappVersion.
            UserAgentHeader mUserAgentHeader = resp.getUserAgentHeader();
            if (null != mUserAgentHeader) {
                String eappversion = mUserAgentHeader.getInfo();
                transSuccessInfo.setEappVersion(eappversion);
            }

            MyLog.i(TAG, "transSuccessInfo: " + transSuccessInfo.toString());

            if (null != mRegListener) {
                mRegListener.onRegistrationSuccess(transSuccessInfo);
            }

        } else if (tc.getTransactionSipMethod().equals("OPTIONS")) {
            // An OPTIONS response with Call-Info is treated as a query answer: CameraStatusQuery
            // content goes to onOptionCallInfo and e2ee content to onOptionsSuccess, each tested
            // separately, and neither touches the tracked lists or the registration listener.
            if (resp.hasHeader("Call-Info")) {
                MyLog.i(TAG, "options response contains callinfo");
                Header headerTemp = resp.getHeader("Call-Info");
                if (headerTemp == null) {
                    return;
                }
                String infoContent = headerTemp.getHeaderValue();
                String callId = null;
                if (resp.hasCallIdHeader()) {
                    callId = resp.getCallIdHeader().getCallId();
                }
                if (infoContent != null && infoContent.contains("CameraStatusQuery")) {
                    MyLog.i(TAG, "options response contains cameraStatusInfo");
                    mSipListener.onOptionCallInfo(infoContent, callId);

                }

                if (!TextUtils.isEmpty(infoContent) && infoContent.contains("e2ee")) {
                    MyLog.i(TAG, "options response contains e2ee info");
                    mSipListener.onOptionsSuccess(callId);
                }
            } else {
                // Without Call-Info the response's Call-ID is matched against the UserAgent lists:
                // a location or cell-id report is only removed from its list; otherwise the id is
                // dropped from the loop OPTIONS list and onOptionSuccess is reported.
                Header idHeader = resp.getHeader("Call-ID");
                if (idHeader != null && mUserAgent != null) {
                    if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                        MyLog.i(TAG, "options success\uff0creport location infomation, Call_Id = "
                                + Utils.toSafeText(idHeader.getHeaderValue()));
                        mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                        return;
                    } else if (mUserAgent.getmCellIdReportCallIdList().contains(idHeader.getHeaderValue())) {
                        MyLog.i(TAG, "options success\uff0ccell id report, Call_Id = "
                                + Utils.toSafeText(idHeader.getHeaderValue()));
                        mUserAgent.getmCellIdReportCallIdList().remove(idHeader.getHeaderValue());
                        return;
                    }
                }
                if (idHeader != null && mUserAgent != null) {
                    mUserAgent.getmIsLoopOptionCallIdList().remove(idHeader.getHeaderValue());
                }

                if (mRegListener != null) {
                    mRegListener.onOptionSuccess();
                    MyLog.i(TAG, "--- optionsuccess-------");
                }
            }
        } else if (tc.getTransactionSipMethod().equals("MESSAGE")) {

            // MESSAGE uses the Call-ID of the sent request, not of the response. A listening
            // status success is reported and then removePreviousListeningStatusCallIds is called
            // with the id; a location report is only removed from its list.
            Header idHeader = tc.getRequestMsg().getHeader("Call-ID");
            if (null != idHeader) {
                if (mUserAgent.getSfnListeningStatusCallIdList().contains(idHeader.getHeaderValue())) {
                    // handle listening status report success
                    MyLog.i(TAG, "message success\uff0creport listening status infomation, Call_Id: "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mSipListener.onSfnListeningStatusSuccess(idHeader.getHeaderValue());
                    mUserAgent.removePreviousListeningStatusCallIds(idHeader.getHeaderValue());
                } else if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "message success\uff0creport location infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                }
            }
        }
    }

    /**
     * Counterpart of the success handler for error responses, with a PUBLISH branch added.
     */
    @Override
    public void onTransFailureResponse(TransactionClient tc, Message resp) {
        if (tc.getTransactionSipMethod().equals("REGISTER")) {

            int statuscode = -1;
            String reason = null;
            StatusLine status = resp.getStatusLines();
            if (null != status) {
                statuscode = status.getCode();
            }

            // Without a status line the reason reads '-1 null' and statuscode stays -1.
            reason = statuscode + " " + ((status == null) ? null : status.getReason());

            MyLog.i(TAG, "==Registration failure: " + reason);
            long cSeq = -1;

            if (resp.hasCSeqHeader()) {
                cSeq = resp.getCSeqHeader().getSequenceNumber();
            }

            MyLog.i(TAG, "registerCseq:" + cSeq);
            // processAuthenticationResponse runs first for every REGISTER failure; only when it
            // returns false and a registration listener is set is the failure reported with CSeq,
            // status and the Warning code (-1 when none is readable).
            if (!mUserAgent.processAuthenticationResponse(tc, resp, statuscode) && (null != mRegListener)) {
                int warnCode = getWarningCode(resp);
                mRegListener.onRegistrationFailure(cSeq, statuscode, warnCode);
            }
        } else if (tc.getTransactionSipMethod().equals("OPTIONS")) {
            // Location and cell-id requests are matched on the request's Call-ID and only removed
            // from their lists on failure.
            Header idHeader = tc.getRequestMsg().getHeader("Call-ID");
            if (null != idHeader) {
                if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "options fail\uff0creport location infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                    return;
                } else if (mUserAgent.getmCellIdReportCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "options fail\uff0ccell id report, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getmCellIdReportCallIdList().remove(idHeader.getHeaderValue());
                    return;
                }
            }

            int statuscode = -1;
            StatusLine status = resp.getStatusLines();
            if (null != status) {
                statuscode = status.getCode();
            }

            // Call-Info on the sent request marks it as a query rather than a keep-alive unless
            // the value is empty, the text 'null' or contains 'cellid'. Such a failure is reported
            // only for CameraStatusQuery or e2ee content and never reaches the registration
            // listener.
            Header header = tc.getRequestMsg().getHeader("Call-Info");
            if (header != null) {
                String userInfo = header.getHeaderValue();

                if (!TextUtils.isEmpty(userInfo)
                        && !"null".equalsIgnoreCase(userInfo)
                        && !userInfo.contains("cellid")) {
                    // not a keep-alive options request, no handle
                    MyLog.w(TAG, "option callinfo = " + header.getHeaderValue());
                    MyLog.w(TAG, "Not option message, fail not handle");
                    if (userInfo.contains("CameraStatusQuery") || userInfo.contains("e2ee")) {
                        MyLog.w(TAG, "camera status query options failure----------");
                        String callId = null;
                        if (resp.hasCallIdHeader()) {
                            callId = resp.getCallIdHeader().getCallId();
                        }
                        mSipListener.onOptionFailure(statuscode, callId);
                    }

                    return;
                }
            }

            // A loop OPTIONS failure is always reported and its id removed; any other keep-alive
            // failure is reported unless it is 403. A request without a Call-ID reports nothing.
            if (null != idHeader) {
                if (mUserAgent.getmIsLoopOptionCallIdList().contains(idHeader.getHeaderValue())) {
                    mUserAgent.getmIsLoopOptionCallIdList().remove(idHeader.getHeaderValue());
                    MyLog.i(TAG, "loop Options Failure----------");
                    mRegListener.onOptionFailure(statuscode);
                } else if (403 == statuscode) {
                    MyLog.i(TAG, "not loop option , but code = " + statuscode
                            + ", skip options Failure ----------");
                } else {
                    mRegListener.onOptionFailure(statuscode);
                    MyLog.i(TAG, "options Failure ----------");
                }
            }

        } else if (tc.getTransactionSipMethod().equals("MESSAGE")) {

            Header idHeader = tc.getRequestMsg().getHeader("Call-ID");
            if (null != idHeader) {
                if (mUserAgent.getSfnListeningStatusCallIdList().contains(idHeader.getHeaderValue())) {
                    // handle listening status report failure
                    MyLog.i(TAG, "message fail\uff0creport listening status infomation, Call_Id: "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    int statusCode = -1;
                    StatusLine status = resp.getStatusLines();
                    if (status != null) {
                        statusCode = status.getCode();
                    }

                    Header warnHeader = resp.getHeader("Warning");
                    String warnCause = null;
                    if (warnHeader != null) {
                        warnCause = warnHeader.getHeaderValue();
                    }
                    MyLog.i(TAG, "Message Response, statusCode = " + statusCode + ", warningCause=" + warnCause);

                    // 503 with a Warning containing 'control-retry' is reported as a
                    // message-control case rather than a plain failure; in both cases the
                    // listening status id is cleared afterward.
                    if (503 == statusCode && (null != warnCause)
                            && true == warnCause.contains("control-retry")) {
                        mSipListener.onSfnListeningStatusMsgControl(idHeader.getHeaderValue());
                    } else {
                        mSipListener.onSfnListeningStatusFailure(idHeader.getHeaderValue());
                    }

                    mUserAgent.removePreviousListeningStatusCallIds(idHeader.getHeaderValue());

                } else if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "message fail\uff0creport location infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                }
            }
        } else if (tc.getTransactionSipMethod().equals("PUBLISH")) {
            // PUBLISH failure is reported as FAIL using the Call-ID of the response.
            Header idHeader = resp.getHeader("Call-ID");
            if (null != idHeader) {
                // report affiliated group publish failure
                MyLog.i(TAG, "publish fail\uff0creport affiliated group, Call_Id = "
                        + Utils.toSafeText(idHeader.getHeaderValue()));
                mSipListener.publishAffiliatedGroupReponse(idHeader.getHeaderValue(),
                        FAIL);
            }
        }
    }

    /**
     * Same method branches as the failure handler, but with no response every Call-ID and
     * Call-Info is read from the request.
     */
    @Override
    public void onTransTimeout(TransactionClient tc) {
        if (null == tc) {
            MyLog.e(TAG, "onTransTimeout tc is null");
            return;
        }

        if (tc.getTransactionSipMethod().equals("REGISTER")) {
            // Only the registration listener, if set, is told; no call or list state changes.
            MyLog.w(TAG, "Registration failure: No response from server.");
            if (mRegListener != null) {
                mRegListener.onRegistrationTimeout();
            }
        } else if (tc.getTransactionSipMethod().equals("OPTIONS")) {
            Message resp = tc.getRequestMsg();

            Header idHeader = resp.getHeader("Call-ID");
            if (null != idHeader) {
                // Unlike the success and failure paths, a location request that times out is also
                // reported through sfnReportLocationTimeout.
                if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "options timeout\uff0creport location infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                    mSipListener.sfnReportLocationTimeout(idHeader.getHeaderValue());
                    return;
                } else if (mUserAgent.getmCellIdReportCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "options timeout\uff0ccell id report, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getmCellIdReportCallIdList().remove(idHeader.getHeaderValue());
                    return;
                }
            }

            Header header = resp.getHeader("Call-Info");

            if (header != null) {
                String userInfo = header.getHeaderValue();
                if (!TextUtils.isEmpty(userInfo) && !"null".equalsIgnoreCase(userInfo)
                        && !userInfo.contains("cellid")) {
                    // not a keep-alive options request, no handle
                    MyLog.w(TAG, "option callinfo = " + header.getHeaderValue());
                    MyLog.w(TAG, "Not option message, tiomout not handle");
                    if (userInfo.contains("CameraStatusQuery") || userInfo.contains("e2ee")) {
                        MyLog.w(TAG, "camera status query options or encrypt options timeout----------");
                        String callId = null;
                        if (resp.hasCallIdHeader()) {
                            callId = resp.getCallIdHeader().getCallId();
                        }

                        mSipListener.onOptionTimeout(callId);
                    }
                    return;
                }

            }

            // A keep-alive timeout drops the id from the loop list whether or not it was there,
            // then reports onOptionTimeout.
            if (null != idHeader) {
                mUserAgent.getmIsLoopOptionCallIdList().remove(idHeader.getHeaderValue());
            }

            MyLog.i(TAG, "options timeout----------");
            mRegListener.onOptionTimeout();

        } else if (tc.getTransactionSipMethod().equals("MESSAGE")) {
            Header idHeader = tc.getRequestMsg().getHeader("Call-ID");
            if (null != idHeader) {
                // Here the listening status id is removed before the listener is told, the reverse
                // of the order in the failure path.
                if (mUserAgent.getSfnListeningStatusCallIdList().contains(idHeader.getHeaderValue())) {
                    // handle listening status report timeout
                    MyLog.i(TAG, "message timeout\uff0creport listening status infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.removePreviousListeningStatusCallIds(idHeader.getHeaderValue());
                    mSipListener.onSfnListeningStatusTimeout(idHeader.getHeaderValue());
                } else if (mUserAgent.getSfnLocationCallIdList().contains(idHeader.getHeaderValue())) {
                    MyLog.i(TAG, "message timeout\uff0creport location infomation, Call_Id = "
                            + Utils.toSafeText(idHeader.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(idHeader.getHeaderValue());
                    mSipListener.sfnReportLocationTimeout(idHeader.getHeaderValue());
                }
            }
        } else if (tc.getTransactionSipMethod().equals("PUBLISH")) {
            // PUBLISH timeout uses the request's Call-ID and reports TIMEOUT.
            Header idHeader = tc.getRequestMsg().getHeader("Call-ID");
            if (null != idHeader) {
                // report affiliated group publish timeout
                MyLog.i(TAG, "publish timeout\uff0creport affiliated group, Call_Id = "
                        + Utils.toSafeText(idHeader.getHeaderValue()));
                mSipListener.publishAffiliatedGroupReponse(idHeader.getHeaderValue(),
                        TIMEOUT);
            }
        }
    }

    @Override
    public void onMWIUpdate(UserAgent ua, boolean hasVoiceMessage, int numberVoicemails, String mwiAccount) {

    }

    /**
     * Routes an in-dialog request by its request-line method. OPTIONS and MESSAGE are handled
     * before the StoreCall lookup, so they need no stored call; all other methods, INFO included,
     * are dropped when the call is not in the table.
     */
    @Override
    public void onCallInfo(Call call, Message info) {

        RequestLine requestline = info.getRequestLines();
        if (null == requestline) {
            return;
        }

        MyLog.i(TAG, "UserAgentListener : onCallInfo" + info.getMethodId() + ";method:" + requestline.getMethod());

        if (requestline.getMethod().equalsIgnoreCase("OPTIONS")) {
            Header callInfoExtensionHeader = info.getHeader("Call-Info");

            if (null != callInfoExtensionHeader) {
                String optionCallInfo = callInfoExtensionHeader.getHeaderValue();
                String callId = null;
                if (null != info.getCallIdHeader()) {
                    callId = info.getCallIdHeader().getCallId();
                }
                MyLog.i(TAG, "optionCallInfo is not null do onOptionCallInfo ");
                if (optionCallInfo != null) {
                    // An OPTIONS whose Call-Info mentions 'presession_restart' becomes a
                    // keep-alive failure with code 403 on the registration listener; any other
                    // Call-Info value goes to onOptionCallInfo.
                    if (optionCallInfo.contains("presession_restart")) {
                        MyLog.i(TAG, "optionCallInfo is PRE_ESTABLISH_RESET");
                        mRegListener.onOptionFailure(403);

                    } else {
                        mSipListener.onOptionCallInfo(optionCallInfo, callId);
                    }
                }
            } else {
                MyLog.i(TAG, "UserAgentListener : callInfo Extension header is null");
            }
            return;
        } else if (requestline.getMethod().equalsIgnoreCase("MESSAGE")) {

            // parseAnnouncement has an empty body in this class, so a MESSAGE does nothing here;
            // the method is public and can be overridden.
            parseAnnouncement(info);
            return;
        }

        StoreCall storecall = mUserAgent.getStoreCall(call.getCallId());
        if (storecall == null) {
            MyLog.i(TAG, "onCallInfo: storeCall is null");
            return;
        }

        // An INFO with a 'fmt_update_notify' parameter reports a format change with that value;
        // any other request with Call-Info reports the header value as the changed remote number.
        if (("INFO".equalsIgnoreCase(requestline.getMethod()) && info.hasParameter("fmt_update_notify"))) {
            String fmtNotify = info.getParameter("fmt_update_notify");
            String callId = null;
            if (info.hasCallIdHeader()) {
                callId = info.getCallIdHeader().getCallId();
            }
            MyLog.i(TAG, "fmt_update_notify=" + fmtNotify);
            mSipListener.onRraChangeIndication(callId, fmtNotify);
        } else {
            Header callInfoExtensionHeader = info.getHeader("Call-Info");
            if (null != callInfoExtensionHeader) {
                String customhead = callInfoExtensionHeader.getHeaderValue();
                mSipListener.onCallRemoteNumberChanged(call.getCallId(), customhead);
            } else {
                MyLog.i(TAG, "UserAgentListener : callInfo Extension header is null");
            }
        }

    }

    /**
     * An Expires of 0 means the subscription ends with this response, so the dialog is removed
     * from the UserAgent, yet success is still reported with expires 0. Without an Expires header
     * expires is also reported as 0 but the dialog is kept.
     */
    @Override
    public void onDlgSubscriptionSuccess(SubscriberDialog dialog, int code, String reason, Message resp) {
        String callId = dialog.getCallID();

        int expires = 0;
        ExpiresHeader eh = resp.getExpiresHeader();
        if (eh != null) {
            expires = eh.getDeltaSeconds();
            if (expires == 0) {
                mUserAgent.removeSubscriberDialog(callId);
            }
        }
        MyLog.i(TAG, "onDlgSubscriptionSuccess: callId=" + Utils.toSafeText(callId) + ",code=" + code + " reason=" + reason
                + " expires=" + expires);

        mSipListener.onDlgSubscriptionSuccess(callId, code, expires);
    }

    /**
     * Failure, timeout and termination all remove the dialog from the UserAgent before informing
     * the listener.
     */
    @Override
    public void onDlgSubscriptionFailure(SubscriberDialog dialog, int code, String reason, Message resp) {
        String callId = dialog.getCallID();

        MyLog.i(TAG, "onDlgSubscriptionFailure: callId=" + Utils.toSafeText(callId) + ",code=" + code + " reason=" + reason);
        mUserAgent.removeSubscriberDialog(callId);
        mSipListener.onDlgSubscriptionFailure(callId, code);
    }

    @Override
    public void onDlgSubscribeTimeout(SubscriberDialog dialog) {
        String callId = dialog.getCallID();
        MyLog.i(TAG, "onDlgSubscribeTimeout: callId=" + Utils.toSafeText(callId));
        mUserAgent.removeSubscriberDialog(callId);
        mSipListener.onDlgSubscribeTimeout(callId);
    }

    @Override
    public void onDlgSubscriptionTerminated(SubscriberDialog dialog) {
        String callId = dialog.getCallID();
        MyLog.i(TAG, "onDlgSubscriptionTerminated: callId=" + Utils.toSafeText(callId));
        mUserAgent.removeSubscriberDialog(callId);
        mSipListener.onDlgSubscriptionTerminated(callId);
    }

    /**
     * Validates a NOTIFY before accepting it: a missing Event header or an event different from
     * the subscription's gets 481, and a content type without 'presence_rlpidf' gets 415. Only
     * then is it accepted and the body forwarded.
     */
    @Override
    public void onDlgNotify(SubscriberDialog dialog, NameAddress to, NameAddress from, NameAddress contact, String subState,
            String notifyContentType, String body, Message notify) {
        String callId = dialog.getCallID();
        MyLog.i(TAG, "onDlgNotify: callId=" + Utils.toSafeText(callId));

        EventHeader notifyEventHd = notify.getEventHd();
        if (notifyEventHd == null) {
            dialog.refuse(481, SipResponses.reasonOf(481));
            return;
        }

        String notifyEvent = notifyEventHd.getEvent();
        String subscribeEvent = dialog.getEvent();
        // The event names must match exactly, letter case included.
        if ((null == notifyEvent) || (null == subscribeEvent) || (!notifyEvent.contentEquals(subscribeEvent))) {
            MyLog.w(TAG, "onDlgNotify:Event is diff,notifyEvent=" + notifyEvent + " subscribeEvent="
                    + subscribeEvent);
            dialog.refuse(481, SipResponses.reasonOf(481));
            return;
        }

        if ((null == notifyContentType) || (notifyContentType.contains("presence_rlpidf") == false)) {
            MyLog.w(TAG, "onDlgNotify:notifyContentType is null or notifyContentType does not contain presence_rlpidf ,content_type=" + notifyContentType);
            dialog.refuse(415,
                    SipResponses.reasonOf(415));
            return;
        }

        dialog.accept(null, null);
        mSipListener.onDlgNotify(callId, notifyContentType, body);
    }

    @Override
    public void onDlgReferTimeout(int referCsq) {
        MyLog.i(TAG, "onDlgReferTimeout referCsq = " + referCsq);
        mSipListener.onDlgReferTimeout(referCsq);
    }

    /**
     * Rejects with 403 and removes the call. The true flag goes with every hang-up here that sends
     * an explicit error code, while plain hangup() paths and ending callbacks pass false.
     */
    protected void forbiddenCall(Call call) {
        call.hangup(403);
        mUserAgent.removeAndCheckcall(call, true);
    }

    /**
     * Maps the 'calltype' entry of the custom header to a number. For '<calltype:videomonitor>;x'
     * the first ';' part loses its angle brackets, splits on ':' or '=' into 'calltype' and
     * 'videomonitor', and 2 is returned. ptp gives 4, poccall 5, videocall 1, videoupload and
     * videodispatch 3; a null header gives 1, a missing or unknown calltype 5.
     */
    private int getCallTypeByCustomHead(String customHead) {
        if (null == customHead) {
            MyLog.i(TAG, "getCallTypeByCustomHead no customHead");
            return 1;
        }

        String calltype = null;
        String[] arr = customHead.split(";");
        StringTokenizer st;

        for (String s : arr) {
            // s : <key:value>
            String param = s;
            if (param.startsWith("<")) {
                param = param.substring(1);
            }

            if (param.endsWith(">")) {
                param = param.substring(0, param.length() - 1);
            }

            st = new StringTokenizer(param, ":=");
            String str_key = null;// name
            String str_value = null;// value
            if (st.hasMoreTokens()) {
                str_key = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                str_value = st.nextToken();
            }

            String sCallType = "calltype";
            if (sCallType.equals(str_key)) {
                calltype = str_value;
                break;
            }
        }

        if ("ptp".equals(calltype)) {
            return 4;
        } else if ("poccall".equals(calltype)) {
            return 5;
        } else if ("videocall".equals(calltype)) {
            return 1;
        } else if ("videomonitor".equals(calltype)) {
            return 2;
        } else if ("videoupload".equals(calltype)
                || "videodispatch".equals(calltype)) {
            return 3;
        }

        return 5;
    }

    public void parseAnnouncement(Message info) {
    }

    /**
     * Parses the priority after the '.' of an Accept-Resource-Priority value, 1 if there is none.
     */
    protected int getResourcePriorityByValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return 1;
        }

        // Only a '.' after the first character counts: 'ns.4' gives 4, while '.4' or 'ns' give 1.
        // A non-numeric suffix such as 'ns.x' makes parseInt throw NumberFormatException to the
        // caller.
        int index = value.indexOf('.');
        if (index > 0) {
            String priority = value.substring(index + 1);
            return Integer.parseInt(priority);
        }

        return 1;
    }

    /**
     * The three INFO outcomes share one upward method and are told apart by TIMEOUT, SUCCESS and
     * FAIL.
     */
    @Override
    public void onDlgInfoTimeout(String mCallId) {
        MyLog.i(TAG, "++++ info timeout ++++");
        mSipListener.onCallResponseForInfo(mCallId, TIMEOUT);
    }

    @Override
    public void onCallInfoAccepted(String mCallId) {
        MyLog.i(TAG, "++++ info accept ++++");
        mSipListener.onCallResponseForInfo(mCallId, SUCCESS);
    }

    @Override
    public void onCallInfoRefuse(String mCallId) {
        MyLog.i(TAG, "++++ info refuse ++++");
        mSipListener.onCallResponseForInfo(mCallId, FAIL);
    }

    /**
     * UPDATE results are reported only for calls still in the UserAgent table, matched by the
     * response's Call-ID. Acceptance carries session timer data when Supported lists 'timer'.
     */
    @Override
    public void onCallUpdateAccepted(ExtendedCall call, Message response) {
        Header callIdHeader = response.getHeader("Call-ID");
        if (null != callIdHeader) {
            if (mUserAgent.getCall(callIdHeader.getHeaderValue()) != null) {
                MyLog.i(TAG, "onCallUpdateAccepted, Call_Id: " + Utils.toSafeText(callIdHeader.getHeaderValue()));
                SipTransInfo mSipTransInfo = new SipTransInfo();
                mSipTransInfo.setCallId(callIdHeader.getHeaderValue());

                Header supportedHeader = response.getHeader("Supported");
                if (supportedHeader != null
                        && supportedHeader.getHeaderValue().contains("timer")) {
                    mSipTransInfo.setSupportTimerUpdate(true);

                    SessionExpiresHeader sessionExpiresHeader = response.getSessionExpiresHd();
                    if (sessionExpiresHeader != null) {
                        mSipTransInfo.setTimeOfSessionUpdate(sessionExpiresHeader.getTimer());
                        mSipTransInfo.setRefresher(sessionExpiresHeader.getRefresher());
                    }
                }

                mSipListener.onCallUpdateRequestAck(mSipTransInfo);
            }
        }
    }

    /**
     * Refusal reports timer update off together with the status code, -1 without a status line.
     */
    @Override
    public void onCallUpdateRefused(ExtendedCall call, Message response) {
        Header callIdHeader = response.getHeader("Call-ID");
        if (null != callIdHeader) {
            if (mUserAgent.getCall(callIdHeader.getHeaderValue()) != null) {
                MyLog.i(TAG, "onCallUpdateRefused, Call_Id: " + Utils.toSafeText(callIdHeader.getHeaderValue()));
                SipTransInfo mSipTransInfo = new SipTransInfo();
                mSipTransInfo.setCallId(callIdHeader.getHeaderValue());

                mSipTransInfo.setSupportTimerUpdate(false);

                int statusCode = -1;
                StatusLine status = response.getStatusLines();
                if (status != null) {
                    statusCode = status.getCode();
                }
                mSipTransInfo.setReasonCode(statusCode);

                mSipListener.onCallUpdateRequestAck(mSipTransInfo);
            }
        }
    }

    /**
     * A timeout is reported like a refusal with code 481; an empty Call-ID or a call no longer in
     * the table reports nothing.
     */
    @Override
    public void onCallUpdateTimeout(ExtendedCall call, String call_Id) {
        if (TextUtils.isEmpty(call_Id)) {
            return;
        }

        if (mUserAgent.getCall(call_Id) != null) {
            MyLog.i(TAG, "onCallUpdateTimeout, Call_Id: " + Utils.toSafeText(call_Id));
            SipTransInfo mSipTransInfo = new SipTransInfo();
            mSipTransInfo.setCallId(call_Id);

            mSipTransInfo.setSupportTimerUpdate(false);

            mSipTransInfo.setReasonCode(481);

            mSipListener.onCallUpdateRequestAck(mSipTransInfo);
        }
    }

    /**
     * Takes the first three characters of the Warning value as the code: '399 host "text"' gives
     * 399. Returns -1 with no header, an empty value, fewer than three characters or a non-numeric
     * start.
     */
    private int getWarningCode(Message resp) {
        int warningcode = -1;
        Header warnHd = resp.getHeader("Warning");

        if (warnHd != null) {
            String warningHeader = warnHd.getHeaderValue();
            MyLog.i(TAG, "Warning Header Value =" + warningHeader);

            if (TextUtils.isEmpty(warningHeader) == false) {
                String warningCode;
                try {
                    warningCode = warningHeader.substring(0, 3);
                    MyLog.i(TAG, "Warning Code =" + warningCode);

                    if (TextUtils.isEmpty(warningCode) == false) {
                        warningcode = Integer.parseInt(warningCode);
                    }
                } catch (NumberFormatException ne) {
                    MyLog.i(TAG, "getWarningCode warningCode is not num");
                } catch (StringIndexOutOfBoundsException ie) {
                    MyLog.i(TAG, "getWarningCode warningHeader is error, warningHeader=" + warningHeader);
                }
            }
        }
        return warningcode;
    }

    public ISipListener getmSipListener() {
        return mSipListener;
    }

    /**
     * Returns null for a null message; otherwise KdcEncryptParser looks in the body for the error
     * info of the KDC content type with the 'cmmsg' tag.
     */
    private String getKdcErrorInfo(Message respMsg) {
        if (respMsg == null) {
            return null;
        }

        String body = respMsg.getBody();
        return KdcEncryptParser.getParser().parseErrorKdcInfo(body, KDC_CONTENT_TYPE, "cmmsg");
    }
}
