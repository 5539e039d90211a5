/*
 * Turns SIP events into MCPTT-aware reports for the layer above: incoming and modified calls,
 * successful transaction responses, subscription NOTIFYs, announcement messages and re-INVITE
 * answers. A call or modify request counts as MCPTT only when its Accept-Contact header carries
 * the MCPTT feature tag; other calls go to the superclass unchanged. Multipart bodies are handled
 * by reading the boundary from Content-Type with getBoundary, then cutting out one part by content
 * type with parseApplicationStringFromBody, and XmlParser reads fields from that part. Results are
 * packed into SipInfo, SipTransInfo or AnnouncementInfo and handed to mSipListener or
 * mRegListener. Shared state such as stored calls, Call-ID lists, the next nonce and the IMPU
 * lives on mUserAgent, which these handlers read and update.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import lte.trunk.tapp.platform.sip.parser.KdcEncryptParser;
import lte.trunk.tapp.platform.sip.ua.Base64;
import lte.trunk.tapp.platform.sip.ua.ISipListener;
import lte.trunk.tapp.platform.sip.ua.Sdpinfo;
import lte.trunk.tapp.platform.sip.ua.SipTransInfo;
import lte.trunk.tapp.platform.sip.ua.StoreCall;
import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.platform.sip.ua.UserAgentListener;
import lte.trunk.tapp.platform.sip.ua.UserAgentProfile;
import lte.trunk.tapp.platform.sip.ua.utils.AsciiToByteUtil;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.AnnounceMentData;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.AudioCodeFormat;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sip.sdp.AttributeField;
import lte.trunk.tapp.sip.sdp.MediaDescriptor;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.call.Call;
import lte.trunk.tapp.sip.sip.dialog.SubscriberDialog;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.EventHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.StatusLine;
import lte.trunk.tapp.sip.sip.header.UserAgentHeader;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.SipResponses;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;

/**
 * Overrides the generic user agent listener callbacks and adds MCPTT parsing. It relies on the
 * inherited mUserAgent, mUserProfile, mSipListener, mRegListener and mSipCompatibilityManagement,
 * and on inherited helpers such as forbiddenCall, analysisSdp and getResourcePriorityByValue.
 */
public class McpttUserAgentListener extends UserAgentListener
{
    private static final String TAG = "McpttUserAgentListener";
    
	public McpttUserAgentListener(ISipListener sipListener, UserAgent userAgent, UserAgentProfile userProfile)
	{
		super(sipListener, userAgent, userProfile);
	}
	
	/**
	 * Checks the INVITE in a fixed order: the MCPTT gate, the stored-call state, the Contact
	 * session id, the multipart parts, the call type and the KDC key. It then calls
	 * mSipListener.onCallIncoming. Each rejection path hangs up or forbids the call and removes it
	 * from the user agent before it returns. In those cases the listener is never told about the
	 * call.
	 */
	@Override
	public void onCallIncoming(final Call call, final NameAddress local, final NameAddress remote,
	        final String sdp, final Message invite)
	{
		if (call == null)
		{
			MyLog.e(TAG, "onCallIncoming call is null");
			return;
		}
		
		if (invite == null)
		{
			MyLog.i(TAG, "invite is null, return");
			return;
		}
		
		MyLog.i(TAG, "onCallIncoming call: " + Utils.toSafeText(String.valueOf(call)));
		SipInfo sipInfo = new SipInfo();
		
		// An INVITE without the MCPTT tag in Accept-Contact skips this whole block and goes to
		// super.onCallIncoming at the end.
		if (checkMessageForMcptt(invite))
		{
		    // Mark the call as an MCPTT call.
		    sipInfo.setIsMcpttCall(1);
		    // The call should already have been stored when the INVITE arrived. If it is missing,
		    // the stored calls are dumped to the log, the call is added again and it is given
		    // state 2. The duplicate test further down only rejects null, 1 and 3, so a re-added
		    // call carries on.
		    StoreCall store = mUserAgent.getStoreCall(call.getCallId());
		    if (null == store)
		    {
		        mUserAgent.dumpStoreCalls();
		        MyLog.e(TAG, "onCallInComing, callId:"
                        + Utils.toSafeText(call.getCallId()) + " can not find in mCalls");
		        store = mUserAgent.addCall(call);
		        if (null != store)
		        {
		        	store.mState = 2;
		        }
		    }
		    
		    sipInfo.callId = call.getCallId();
            
            if (!TextUtils.isEmpty(call.getCallId()))
            {
                // The call id is only registered with its type when it is non-empty, so an empty
                // id never enters the user agent's id-to-type map.
                mUserAgent.addCallIdAndType(call.getCallId(), 100);
            }
		    
		    Header contact = invite.getHeader("Contact");
            if (contact != null)
            {
                String header = contact.getHeaderValue();
                if (!TextUtils.isEmpty(header))
                {
                    // The session id is the text between the first '<' and the first '>' of the
                    // Contact value. For example, "<sip:s1@host>;+g.3gpp.mcptt" gives
                    // "sip:s1@host". If either bracket is missing, mMcpttSessionID is left unset.
                    int stat = header.indexOf('<');
                    if (stat != -1)
                    {
                        int end = header.indexOf('>');
                        if (end != -1)
                        {
                            String sessionId = header.substring(stat + 1, end);
                            sipInfo.mMcpttSessionID = sessionId;
                            MyLog.i(TAG, "onCallIncoming sessionId ="+Utils.toSafeText(sessionId));
                        }
                    }
                }
            }
            
            String bodyBoundary = "";
            Header contentTypeHeader = invite.getHeader("Content-Type");
            // parse Content-Type
            if (contentTypeHeader != null)
            {
                // Without a Content-Type header the boundary stays empty. Every part lookup below
                // uses that same value.
                bodyBoundary = getBoundary(contentTypeHeader.getHeaderValue());
            }
		    
		    //xml body to get session info
		    // 1. get sdp from body
		    String sdp1 = parseApplicationStringFromBody(sdp,"application/sdp",bodyBoundary);
		    MyLog.i(TAG, "onCallIncoming boundary: " + bodyBoundary);
		    // The SDP part cut from the multipart body is required, and so are both addresses. If
		    // any is missing, the call is refused through the inherited forbiddenCall before any
		    // state changes.
		    if (TextUtils.isEmpty(sdp1) || remote == null || local == null)
		    {
		    	MyLog.e(TAG, "onCallIncoming sdp or invite or caller or callee is null");
		    	forbiddenCall(call);
		    	return;
		    }
		    // 1.1 get request uri from invite info
            String localNum = local.getAddr().toString();
            int pos = localNum.indexOf("@");
            if(pos>0)
            {
                localNum = localNum.substring(0,pos);
            }
            
            pos = localNum.indexOf(":");
            if(pos>0)
            {
                localNum = localNum.substring(pos+1);
            }
            
            pos = localNum.indexOf("+");
            if(pos>=0)
            {
                localNum = localNum.substring(pos+1);
            }
            
		    MyLog.i(TAG, "onCallInComing, localNum: "
                    + Utils.toSafeText(localNum)
                    + ", username: " + Utils.toSafeText(mUserProfile.mUserName));
		    
		    // A missing store, or a state of 1 or 3, means this Call-ID is already being handled.
		    // The new call object is then removed and the remaining calls are checked, with no
		    // reply and no listener report.
		    if (null == store || 3 == store.mState || 1 == store.mState)
		    {
		    	// call already exist
		    	MyLog.i(TAG, "onCallInComing, same callId:"
                        + Utils.toSafeText(call.getCallId()));
		    	mUserAgent.removeOneCall(call);
                mUserAgent.checkCalls();
		    	return;
		    }
		    else
		    {
		        // State 3 is set before any parsing. A repeated INVITE with the same Call-ID
		        // therefore hits the early return above.
		        store.mState = 3;
		        
		        // process attributes of Answer-Mode, Resource-Priority, Privacy
		        Header answerMode = invite.getHeader("Answer-Mode");
		        String mode = null;
		        if (null != answerMode)
		        {
		            mode = answerMode.getHeaderValue();
		            // "Auto" (any case) gives confirm mode 1 and any other value gives 0. With no
		            // Answer-Mode header the SipInfo default stays.
		            sipInfo.setConfirmMode(mode.equalsIgnoreCase("Auto") ? 1 : 0);
		        }

                Header priority = invite.getHeader("Resource-Priority");
                // The priority value only reaches SipInfo when the header exists.
                // resource_priority is not read anywhere else.
                int resource_priority = 0;
                if (null != priority)
                {
                    String rsp = priority.getHeaderValue();
                    resource_priority = getResourcePriorityByValue(rsp);
                    sipInfo.setResourcePriority(resource_priority);
                } 
                
                Header headprivacy = invite.getHeader("Privacy");
                if (null != headprivacy)
                {
                    String privacy = headprivacy.getHeaderValue();
                    // The Privacy value is copied as is, with no parsing.
                    sipInfo.mPrivacyId = privacy;
                    MyLog.i(TAG, "onCallInComing sipInfo.mPrivacyId:"+sipInfo.mPrivacyId);
                }
		        
		        // The mcptt-info XML part decides the call type. If it is absent, no session type,
		        // remote number or emergency flag is set, and the call still goes on to SDP
		        // analysis and the listener.
		        String sdp2 = parseApplicationStringFromBody(sdp,"application/vnd.3gpp.mcptt-info",bodyBoundary);
		        if(!TextUtils.isEmpty(sdp2))
		        {
	                String callSessionType2 = XmlParser.parseSessionTypeFromMcpttInfo(sdp2);
	                
	                MyLog.i(TAG, "onCallInComing callSessionTypeMcptt:" + callSessionType2);
	                // For a prearranged group call, the group id is turned into a number by
	                // getGroupDNByMcpttGroupID. The broadcast indicator counts only when it is
	                // exactly "true". The version flag is passed through so XmlParser can pick how
	                // to read the group id.
	                if ("prearranged".equalsIgnoreCase(callSessionType2))
	                {
	                	sipInfo.setCallSessionType("poccall");
	                    
	                    String mcpttGroupId = XmlParser.parseGroupIdFromMcpttInfo(sdp2, mSipCompatibilityManagement.isEappVersionBiggerThan510());
                        if (!TextUtils.isEmpty(mcpttGroupId))
                        {
	                        sipInfo.remoteNum = this.getGroupDNByMcpttGroupID(mcpttGroupId);
	                        String broadcastInd = XmlParser.parseIndFromMcpttInfo(sdp2, "broadcast-ind");
	                        sipInfo.setIsBroadcastGroup("true".equals(broadcastInd)? 1 : 0);
	                        MyLog.i(TAG, "onCallInComing, remoteNum: " + Utils.toSafeText(sipInfo.remoteNum) + ", broadcastInd: " + broadcastInd);
                        }
                        
                        // The private-info part is read only for group calls. Its temporary
                        // indicator counts only when it is exactly "true".
                        String privateInfo = parseApplicationStringFromBody(sdp,"application/private-info",bodyBoundary);
	                    if (!TextUtils.isEmpty(privateInfo))
	                    {
			                //xml body privateinfo
			                String temporaryInd = XmlParser.parsetemporaryIndFromPrivateInfo(privateInfo);
			                sipInfo.setIsTemporaryGroup("true".equals(temporaryInd)? 1 : 0);
			                MyLog.i(TAG, "onCallInComing, temporaryInd: " + temporaryInd);
	                    }
	                    
	                    sipInfo.mMcpttSessionType = 3;
	                    
	                } 
	                else 
	                {
	                	// For private calls, the caller's MCPTT id becomes remoteNum through
	                	// getCallingNumberByMcpttID. That gives null unless the id has the form
	                	// "tel:<number>".
	                	if ("private".equalsIgnoreCase(callSessionType2))
	                    {
	                		sipInfo.setCallSessionType("ptp");
	                		
	                        String mcpttCallingUserId = XmlParser
	                                .parseCallingUserIdFromMcpttInfo(sdp2);
	                        MyLog.i(TAG, "onCallInComing, mcpttCallingUserId: " + Utils.toSafeText(mcpttCallingUserId));
	                        sipInfo.remoteNum = getCallingNumberByMcpttID(mcpttCallingUserId);
	                        sipInfo.mMcpttSessionType = 1;
	                        
	                    } 
	                    else 
	                    {
	                    	// An ambient-listening call is reported as a point-to-point call with
	                    	// the ambient flag set. The ambient session type is passed on exactly
	                    	// as this branch holds it.
	                    	if ("ambient-listening".equalsIgnoreCase(callSessionType2))
	                        {
	                    		// process ambient info
	                    		sipInfo.setCallSessionType("ptp");
	                    		
	                    		sipInfo.setIsAmbientCall(1);
	                            String ambientSessionType = null;
	                            
	                    		String mcpttCallingUserId = XmlParser
                                        .parseCallingUserIdFromMcpttInfo(sdp2);
                                MyLog.i(TAG, "onCallInComing, mcpttCallingUserId: " + Utils.toSafeText(mcpttCallingUserId) + "ambientSessionType:" + ambientSessionType);
                                sipInfo.remoteNum = getCallingNumberByMcpttID(mcpttCallingUserId);
                                sipInfo.setAmbientSessionType(ambientSessionType);
                                sipInfo.mMcpttSessionType = 1;
	                        } 
	                        else 
	                        {	
	                        	//error sessionType, hang up
	                        	MyLog.i(TAG, "onCallInComing, sessionType error, sessionType: " + callSessionType2);
	                        	// Any other session type is refused with 486 (Busy Here) and the
	                        	// call is removed. The method returns before the listener hears of
	                        	// it.
	                        	call.hangup(486);
	                        	mUserAgent.removeAndCheckcall(call,true);
	                        	sipInfo.mMcpttSessionType = 0;
	    	    		    	return;
	                        }
	                    }
	                }
	                
	                // The emergency indicator is read for every accepted session type. priority
	                // becomes 1 only for the exact string "true".
	                String emergencyInd = XmlParser.parseIndFromMcpttInfo(sdp2, "emergency-ind");
	                sipInfo.priority = "true".equals(emergencyInd)? 1 : 0;
	            }
		        
	            Sdpinfo sdpinf = analysisSdp(sdp1, false);
	            
	            // The KDC key comes from the "txt/e2ee" part. It is Base64-decoded and then turned
	            // into a string by AsciiToByteUtil. If decoding returns null, only a log line is
	            // written and the call is not marked as encrypted.
	            String kdcKeyInfo = KdcEncryptParser.getParser().parseKdcKeyInfo(sdp, 
	            		"txt/e2ee", bodyBoundary, "cmmsg");
                if (!TextUtils.isEmpty(kdcKeyInfo)) 
                {
                    byte[] kdc = Base64.decode(kdcKeyInfo);
                    if (kdc != null)
                    {
                        // transform to string
                        final String key = AsciiToByteUtil.HexToAsciiString(kdc);
                        sipInfo.setKdcKeyInfo(key);
                        sipInfo.setKdcEncryptCall(1);
                    } 
                    else
                    {
                        MyLog.i(TAG, "KDC onCallIncoming kdcKeyInfo decode error");
                    }
                    
                } 

                // A false return means the upper layer rejected the call. An error code of -1
                // means no code was set, so 486 is used. Otherwise the listener's code is sent and
                // then reset, so it cannot leak into the next rejected call. In both cases the
                // call is removed from the user agent.
                if (!mSipListener.onCallIncoming(sipInfo, sdpinf))
                {
                	MyLog.e(TAG, "onCallInComing mSipListener.onCallIncoming fail, cid:"
                            + Utils.toSafeText(call.getCallId()));
                	int errCode = mSipListener.getErrorCode();
                	if (-1 == errCode)
                	{
                		call.hangup(486);
                	}
                	else
                	{
                		call.hangup(errCode);
                		//reset error code
                		mSipListener.resetErrorCode();
                	}
                	mUserAgent.removeAndCheckcall(call,true);
                }
		    }
		}
		else
		{
		    // Non-MCPTT calls use the generic handling.
		    super.onCallIncoming(call, local, remote, sdp, invite);
		}
	
	}
	
	/**
	 * Dispatches on the SIP method of the completed client transaction. REGISTER builds a
	 * SipTransInfo for the registration listener. OPTIONS and MESSAGE match the Call-ID against
	 * pending id lists kept on mUserAgent. PUBLISH reports an affiliated-group result code of 0.
	 */
	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp) 
	{
		if (tc.getTransactionSipMethod().equals("REGISTER"))
		{
		    SipTransInfo transInfo = new SipTransInfo();
		    
		    int expires = 0;
		    Vector<Header> headers = null;

		    // parse REGISTER nextnonce
		    if (resp.hasAuthenticationInfoHeader())
		    {
		        if (resp.getAuthenticationInfoHeader() != null)
		        {
		            // The next nonce from Authentication-Info is kept on the user agent. It is
		            // only stored when the header object can be obtained.
		            mUserAgent.mNextNonce = resp.getAuthenticationInfoHeader().getNextnonceParameter();
		        }
		    }
		    
		    //REGISTER statusLine code and reason
            StatusLine statusLine = resp.getStatusLines();
            String response = null;
            if(statusLine != null)
            {
                response = statusLine.getCode() + " " + statusLine.getReason();
            }

		    if (resp.hasContactHeader())
		    {
		    	if (resp.getContactHeaders() != null)
		    	{
			     headers = resp.getContactHeaders().getHeaders();
			     // Every Contact header is parsed, but each one overwrites expires, so the last
			     // contact's expiry is the one reported. With an empty list, expires stays 0.
			     for (int a = 0; a < headers.size(); a++)
			     {
				         ContactHeader contact = new ContactHeader(headers.elementAt(a));
				         expires = contact.getExpireTimes();
			     }
			     transInfo.setExpireTime(expires);
		    	}
		    	
		    }
		    Header contactHeader = resp.getHeader("Contact");
		    if (contactHeader != null)
		    {
		    	String contact = contactHeader.getHeaderValue();
		    	if(!TextUtils.isEmpty(contact))
		    	{
		    	    long register_cseq = 0;
                    if (resp.hasCSeqHeader())
                    {
                        register_cseq = resp.getCSeqHeader().getSequenceNumber();
                    }
                    String register_callid = null;
                    if (resp.hasCallIdHeader())
                    {
                        register_callid = resp.getCallIdHeader().getCallId();
                    }
                    
		    		// MCPTT and PoC support are set only when the contact carries the MCPTT tag
		    		// and this response is not for the stored video registration.
		    		// isNotVideoRegister compares the CSeq number and Call-ID for that check. The
		    		// other feature tags are plain substring checks on the first Contact value.
		    		if (contact.indexOf("+g.3gpp.mcptt") != -1 && isNotVideoRegister(register_cseq,register_callid))
                    {
                        transInfo.setSupportPoc(true);
                        transInfo.setSupportMCPTT(true);
		    		}
		    		if (contact.indexOf("+g.altania.camerastatusquery" ) != -1)
		    		{
                        transInfo.setSupportCameraStatus(true);
                    }
		            if (contact.contains("+g.altania.ISDNExpanding"))
		            {
		                transInfo.setSuportIsdnExpand(true);
		            }
		            if (contact.contains("+g.altania.srtp"))
                    {
                        transInfo.setSupportSrtp(true);
                    }
		            if (contact.contains("+g.altania.presetup_srtp"))
                    {
		            	transInfo.setSupportPreSetupSrtp(true);
                    }
		            if (contact.contains("+g.altania.rra-ability"))
                    {
		            	transInfo.setSupportRraAbility(true);
                    }
		    	}
		    }
		    
		    if (resp.hasCallIdHeader())
		    {
		        transInfo.setCallId(resp.getCallIdHeader().getHeaderValue());
		    }
		    if (resp.hasCSeqHeader())
		    {
		    	transInfo.setRegisterCesq(resp.getCSeqHeader().getSequenceNumber());
		    }
		    
		    ViaHeader vh = resp.getViaHeader();
		    if (vh != null)
		    {
		    	if (vh.hasReceivedParam())
		    	{
		    		transInfo.setViaAddr(vh.getReceivedParam());
		    	}
		    }
		    // The IMPU from P-Associated-URI is stored on the user agent before the listener is
		    // notified.
		    updateImpu(resp);
		    MyLog.i(TAG, "Nat remote_addr: " + Utils.toSafeText(resp.getRemoteAddress()));
		    MyLog.i(TAG, "Registration success: " + response);
		    UserAgentHeader userAgentHeader = resp.getUserAgentHeader();
		    if(userAgentHeader != null)
		    {
		        String eappVersion = userAgentHeader.getInfo();
		        transInfo.setEappVersion(eappVersion);
		    }
		    // Session check support is always reported as false here, whatever the response
		    // contains.
		    transInfo.setSupportSessionCheck(false);
		    MyLog.i(TAG, "transSuccessInfo: " + transInfo.toString());
		    if (mRegListener != null)
            {
                mRegListener.onRegistrationSuccess(transInfo);
            }
		}
		else if (tc.getTransactionSipMethod().equals("OPTIONS"))
		{
		    Header header = null;
		    // A response without Call-Info is a plain OPTIONS answer. It is matched against the
		    // pending lists in order: SFN location ids, then cell-id report ids, then an e2ee
		    // probe, then the loop-option list. The first match consumes the id and returns.
		    if (resp == null || !resp.hasHeader("Call-Info"))
		    {
		        if (resp == null)
                {
                    header = null;
                }
                else
                {
                    header = resp.getHeader("Call-ID");
                }
		        
		        if (header != null)
                {
                    if (mUserAgent.getSfnLocationCallIdList().contains(header.getHeaderValue()))
                    {
                        MyLog.i(TAG, "options success，report location infomation, "
                                + "Call_Id = "
                                + Utils.toSafeText(header.getHeaderValue()));
                        mUserAgent.getSfnLocationCallIdList().remove(header.getHeaderValue());
                        return;
                    }
                    else if(mUserAgent.getmCellIdReportCallIdList().contains(header.getHeaderValue()))
                    {
                    	MyLog.i(TAG, "options success，cell id report, "
                                + "Call_Id = "
                                + Utils.toSafeText(header.getHeaderValue()));
                    	mUserAgent.getmCellIdReportCallIdList().remove(header.getHeaderValue());
                        return;
                    }
                }
		        // The e2ee test looks at the Call-Info of the original request, not the response.
		        // It passes only when the value mentions "e2ee" and does not mention "cellid".
		        Header messageMethodHeader = tc.getRequestMsg().getHeader("Call-Info");
	            if (messageMethodHeader != null)
	            {
	                String option_info = messageMethodHeader.getHeaderValue();
	                String call_id = null;
	                if (resp.hasCallIdHeader())
	                {
	                    call_id = resp.getCallIdHeader().getCallId();
	                }

	                if (!TextUtils.isEmpty(option_info)
	                        && option_info.contains("e2ee") 
	                        && (!option_info.contains("cellid")))
	                {
	                    MyLog.i(TAG, "options response contains e2ee info");
	                    mSipListener.onOptionsSuccess(call_id);
	                    return;
	                }
	            } 
	            if (header != null)
                {
                    // Removing the id from the loop-option list happens only after the e2ee case
                    // has been ruled out. Registration keep-alive success is then reported.
                    mUserAgent.getmIsLoopOptionCallIdList().remove(header.getHeaderValue());
                }
                if (mRegListener != null)
                {
                    mRegListener.onOptionSuccess();
                    MyLog.i(TAG, "--- optionsuccess-------");
                }
                return;
            }
		    
		    MyLog.i(TAG, "options response contains callinfo");
		    Header contentType = resp.getHeader("Call-Info");
		    if (contentType == null)
		    {
		        return;
		    }
		    String infoStr = contentType.getHeaderValue();
            String call_id = null;
            if (resp.hasCallIdHeader())
            {
                call_id = resp.getCallIdHeader().getCallId();
            }
            
            // Only Call-Info values that contain "CameraStatusQuery" are forwarded, together with
            // the response Call-ID. Other Call-Info content is dropped.
            if (infoStr!=null && infoStr.contains("CameraStatusQuery") )
            {
                MyLog.i(TAG, "options response contains cameraStatusInfo");
                mSipListener.onOptionCallInfo(infoStr, call_id);
            }
		}
		else if (tc.getTransactionSipMethod().equals("MESSAGE"))
		{
		    // MESSAGE matching uses the request's Call-ID. The lists are tried in a fixed order:
		    // listening status, then group select, then location. Only the first list that holds
		    // the id is acted on.
		    Header header = tc.getRequestMsg().getHeader("Call-ID");
            if (null != header)
            {
                if (mUserAgent.getSfnListeningStatusCallIdList().contains(header.getHeaderValue()))
                {
                    MyLog.i(TAG, "message success，report listening status infomation, Call_Id: "
                            + Utils.toSafeText(header.getHeaderValue()));
                    mSipListener.onSfnListeningStatusSuccess(header.getHeaderValue());
                    // remove the previous call id
                    mUserAgent.removePreviousListeningStatusCallIds(header.getHeaderValue());
                }
                else if (mUserAgent.getSfnGroupSelectCallIdList().contains(header.getHeaderValue()))
                {
                    MyLog.i(TAG, "message success，group select , Call_Id: "
                            + Utils.toSafeText(header.getHeaderValue()));
                    mSipListener.onSfnGroupSelectSuccess(header.getHeaderValue());
                    mUserAgent.removeSfnGroupSelectCallId(header.getHeaderValue());
                }
                else if (mUserAgent.getSfnLocationCallIdList().contains(header.getHeaderValue()))
                {
                    MyLog.i(TAG, "message success，report location infomation, Call_Id = "
                            + Utils.toSafeText(header.getHeaderValue()));
                    mUserAgent.getSfnLocationCallIdList().remove(header.getHeaderValue());
                }
            }
		}
		else if (tc.getTransactionSipMethod().equals("PUBLISH"))
        {
           // PUBLISH uses the response's Call-ID. Result 0 is reported to the listener whenever
           // that header is present.
           Header callIdHeader = resp.getHeader("Call-ID");
           if (callIdHeader != null)
           {
               MyLog.i(TAG, "publish success，report affiliated group, Call_Id = "
                       + Utils.toSafeText(callIdHeader.getHeaderValue()));
               mSipListener.publishAffiliatedGroupReponse(callIdHeader.getHeaderValue(), 0);
           }
        }
	}
	
	
	/**
	 * The stored video register id has the form "callId:cseq". The result is false only when both
	 * halves match exactly. For example, with id "abc:7", Call-ID "abc" and CSeq 7, it returns
	 * false. A missing id gives true, and so does any id that does not split into exactly two
	 * parts, such as a Call-ID that itself contains ':'.
	 */
	private boolean isNotVideoRegister(long sequenceNumber, String callId)
    {
	    String videoRegisterId = ((McpttUserAgent) mUserAgent).getVideoRegisterId();
        if (videoRegisterId !=null)
        {
            String [] tmp = videoRegisterId.split(":");
            if (tmp.length == 2)
            {
                if (tmp[0].equals(callId) && tmp[1].equals(String.valueOf(sequenceNumber)))
                {
                    return false;
                }
                return true;
            }
            else 
            {
                return true;
            }
        }
        
        return true;
    }
	
    /**
     * Answers the NOTIFY before reading its body. A missing Event header, or a null event on
     * either the NOTIFY or the dialog, is refused with 481 (Call/Transaction Does Not Exist). The
     * body is then optionally decoded and routed by the dialog type that the user agent recorded
     * for this Call-ID.
     */
    @Override
    public void onDlgNotify(SubscriberDialog dialog, NameAddress target, NameAddress notifier,
            NameAddress contact, String subsState, String contentType, String body, Message notify)
    {        
        String callId = dialog.getCallID();
        MyLog.i(TAG, "onDlgNotify: callId=" + Utils.toSafeText(callId));
        EventHeader notifyEvent = notify.getEventHd();
        if(notifyEvent == null)
        {
            dialog.refuse(481,SipResponses.reasonOf(481));
            return;
        }
        String eventNotify = notifyEvent.getEvent();
        String eventDialog = dialog.getEvent();
        if(eventNotify != null && eventDialog != null)
        {
            // The NOTIFY is accepted as soon as both events are non-null, so the reply goes out
            // even when the body later fails to decode.
            dialog.accept(null,null);
        }
        else
        {
            MyLog.w(TAG,"onDlgNotify:Event is diff,notifyEvent=" + eventNotify + " subscribeEvent=" + eventDialog);
            dialog.refuse(481,SipResponses.reasonOf(481));
            return;
        }
        
        // handle subscribeManager
        String type = mUserAgent.getSubscriberDialogType(callId);
        MyLog.i(TAG, "onDlgNotify: notifyType=" + type + ";body=" + Utils.toSafeText(body));
        
        final Header mContentEncodingHeader = notify.getHeader("Content-Encoding");
        boolean needUsingGzipDecode = false;
        if (mContentEncodingHeader != null)
        {
            String contentEncodingMethod = mContentEncodingHeader.getHeaderValue();
            if (contentEncodingMethod != null)
            {
                // Only the exact Content-Encoding value "GZIP" triggers decoding. Other spellings
                // leave the body untouched.
                needUsingGzipDecode = contentEncodingMethod.equals("GZIP");
            }
        }
        MyLog.i(TAG, "needUsingGzipDecode = " + needUsingGzipDecode);
        
        if (needUsingGzipDecode)
        {
            try
            {
                // If decoding fails with either exception, body keeps its original encoded text
                // and is still dispatched below.
                body = (readEncodedStringObject(body)).toString();
            }
            catch (ClassNotFoundException e)
            {
                MyLog.i(TAG, "Base64.decodeToObject ClassNotFoundException");
            }
            catch (IOException e)
            {
                MyLog.i(TAG, "Base64.decodeToObject IOException");
            }
        }
        
        // Config-file and group-file notifies forward the raw or decoded body with the Call-ID.
        // Affiliated-group notifies are parsed into AffiliatedGroupInfo first. Any other type,
        // including null, is ignored after the accept.
        if ("subscribeConfigFile".equals(type))
        {
            // xcap notify here
            SipInfo sipinfo = new SipInfo();
            sipinfo.callId = callId;
            sipinfo.body = body;
            mSipListener.onDlgNotifyConfigFile(sipinfo);
        }
        else if ("subscribeGroupFile".equals(type))
        {
            // xcap notify here
            SipInfo sipinfo = new SipInfo();
            sipinfo.callId = callId;
            sipinfo.body = body;
            mSipListener.onDlgNotifyGroupFile(sipinfo);
        }
        else if ("subscribeAffiliatedGroup".equals(type))
        {
            // affiliated group notify here
            AffiliatedGroupInfo affiliatedGroupInfo = XmlParser.parseAffiliatedGroupInfoFromMcpttNotifyInfo(body); 
            affiliatedGroupInfo.setCallId(callId);
            mSipListener.onDlgNotifyAffiliatedGroup(affiliatedGroupInfo);
        }
    }
	
	/**
	 * Base64-decodes the text and reads one serialized object from it. If the bytes start with
	 * 0x1f 0x8b, the gzip header magic, they are decompressed first. A null decode result becomes
	 * an IOException, so callers see one failure path.
	 */
	private static Object readEncodedStringObject(String encoded) throws IOException, ClassNotFoundException
	{
	    byte[] data = Base64.decode(encoded);
	    if (data == null)
	    {
	        throw new IOException("Base64 decode failed");
	    }
	    InputStream in = new ByteArrayInputStream(data);
	    if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b)
	    {
	        in = new GZIPInputStream(in);
	    }
	    // The stream rejects every class description except java.lang.String and every proxy class
	    // with InvalidClassException. That exception is an IOException, so a body holding any
	    // other type ends in the IOException catch of onDlgNotify.
	    ObjectInputStream ois = new ObjectInputStream(in)
	    {
	        @Override
	        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	        {
	            if (!String.class.getName().equals(desc.getName()))
	            {
	                throw new InvalidClassException(desc.getName(), "Unexpected class");
	            }
	            return super.resolveClass(desc);
	        }

	        @Override
	        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
	        {
	            throw new InvalidClassException("Unexpected proxy class");
	        }
	    };
	    // The stream is closed in finally, so the underlying streams are released whether the read
	    // succeeds or throws.
	    try
	    {
	        return ois.readObject();
	    }
	    finally
	    {
	        ois.close();
	    }
	}
	
	/**
	 * Splits the Content-Type value on ';' and stops at the first token that contains "boundary".
	 * It splits that token on '=' and returns the part after a key that trims to "boundary". For
	 * example, "multipart/mixed; boundary=b1" yields "b1". The value is returned exactly as it
	 * appears after '=', with no trimming or unquoting. Without a boundary parameter the result is
	 * empty.
	 */
	private String getBoundary(String contentTypeString)
	{
	    String boundary = "";
	    StringTokenizer st = new StringTokenizer(contentTypeString, ";");
	    boolean isNeedCapture = false;
	    while (st.hasMoreTokens())
	    {
	        String keyAndValue = st.nextToken();
	        MyLog.i(TAG, "getBoundary keyAndValue: " + keyAndValue);
            if (keyAndValue.contains("boundary"))
            {
                StringTokenizer stBoundary = new StringTokenizer(keyAndValue, "=");
                while (stBoundary.hasMoreTokens())
                {
                    String keyOrValue = stBoundary.nextToken();
                    MyLog.i(TAG, "getBoundary keyOrValue: " + keyOrValue);
                    
                    if (!isNeedCapture && "boundary".equals(keyOrValue.trim()))
                    {
                        isNeedCapture = true;
                    }
                    else if (isNeedCapture)
                    {
                        boundary = keyOrValue;
                        return boundary;
                    }
                }
                return boundary;
            }
	    }
	    
	    return boundary;
	}
	
	/**
	 * Scans the body line by line. Reading starts after the first line that contains the content
	 * type and stops at the next line that contains the boundary. Non-empty lines in between are
	 * joined with CRLF. For example, lines "Content-Type: application/sdp", "", "v=0", "--b1" with
	 * boundary "b1" give "v=0\r\n". It returns null only for an empty body, and an empty string
	 * when the type is never found.
	 */
	private String parseApplicationStringFromBody(String body,
	        String applicationType,String boundary)
	{
	    if (TextUtils.isEmpty(body))
        {
            return null;
        }
	    StringBuffer applicationStr = new StringBuffer();
        boolean isStartReadApplicationString = false;
	    Scanner scan = new Scanner(body);
        while (scan.hasNextLine())
        {
            String text = scan.nextLine();
            if (!isStartReadApplicationString)
            {
                if (text.contains(applicationType))
                {
                    isStartReadApplicationString = true;
                }
            }
            else
            {
                // Blank lines are skipped, so the separator line between a part's headers and its
                // content never ends the part and never reaches the output.
                if (!TextUtils.isEmpty(text))
                {
                    if (text.contains(boundary))
                    {
                        break;
                    }
                    else
                    {
                        applicationStr.append(text);
                        applicationStr.append("\r\n");
                    }
                }
            }
        }
        scan.close();
        return applicationStr.toString();
	}
	
	private boolean checkMessageForMcptt(Message invite)
	{
	    // This is the only MCPTT test used by both onCallIncoming and onCallModifying: the
	    // Accept-Contact value must contain "+g.3gpp.mcptt". A missing header or null value counts
	    // as not MCPTT.
	    Header tempHeader = invite.getHeader("Accept-Contact");
        if (tempHeader != null)
        {
            String compression = tempHeader.getHeaderValue();
            if (compression != null)
            {
                if (compression.contains("+g.3gpp.mcptt"))
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            } 
            else 
            {
                return false;
            }
        }
        return false;
	}
	
	/**
	 * Handles an announcement message in one of two ways. If it has an MBMS usage part, the
	 * announcements are filled with the media address chosen by the gpms index and reported with
	 * the audio codecs. Otherwise its location-info part, if any, is reported as location
	 * configuration. A missing Content-Type header or an empty body ends processing with only a
	 * log line.
	 */
	@Override
	public void parseAnnouncement(Message info)
	{
	    if(info == null)
	    {
	        MyLog.e(TAG, "parseAnnouncement message is null");
	        return;
	    }
	    String mcpttID = "";
        int gpms = -1;
        String ip = "";
        String port = "";
	    
	    Header header = info.getHeader("Content-Type");
	    if(header == null)
	    {
	        MyLog.e(TAG, "contentTypeHeader is null");
            return;
	    }
        String bodyBoundary = this.getBoundary(header.getHeaderValue());
        String sdp = info.getBody();
        if(TextUtils.isEmpty(sdp))
        {
            MyLog.e(TAG, "body is null");
            return;
        }
        
        // parse mcptt id
        String mcpttInfo = parseApplicationStringFromBody(sdp, "application/vnd.3gpp.mcptt-info", bodyBoundary);
        if(!TextUtils.isEmpty(mcpttInfo))
        {
            // The MCPTT id here is only logged. It is derived through getCallingNumberByMcpttID,
            // so it is null unless the id has the "tel:" form.
            mcpttID = this.getCallingNumberByMcpttID(XmlParser
                    .parseGroupIdFromMcpttInfo(mcpttInfo,mSipCompatibilityManagement.isEappVersionBiggerThan510()));
            MyLog.i(TAG, "parseAnnouncement: mcpttID = " + Utils.toSafeText(mcpttID));
        }
        // parse info
        String mbmsInfo = parseApplicationStringFromBody(sdp, "application/vnd.3gpp.mcptt-mbms-usage-info", bodyBoundary);
        if(!TextUtils.isEmpty(mbmsInfo))
        {
        	MyLog.e(TAG, "mcpttMbmsUsageInfoStr is: " + mbmsInfo);
            ArrayList<AnnounceMentData> announcements = XmlParser.parseAnnouncementsFromMcpttMbmsUsageInfo(mbmsInfo);
            
            String gpmsString = XmlParser.parseGpmsFromMcpttMbmsUsageInfo(mbmsInfo);
            MyLog.e(TAG, "mcpttMbmsUsageInfoStr gpmsString is: " + gpmsString);
            if(!TextUtils.isEmpty(gpmsString))
            {
                try
                {
                    // A gpms value that does not parse stays -1, which skips the media lookup
                    // below.
                    gpms = Integer.parseInt(gpmsString);
                }
                catch (NumberFormatException e)
                {
                    MyLog.e(TAG, "parseAnnouncement, Integer.parseInt(gpmsString): " + e);
                }
            }
            
            String scope = XmlParser.parseScopeFromMcpttMbmsUsageInfo(mbmsInfo);
            
            String info_sdp = parseApplicationStringFromBody(sdp, "application/sdp", bodyBoundary);
            // Without an SDP part, the method returns early and nothing is reported for the MBMS
            // case.
            if(TextUtils.isEmpty(info_sdp))
            {
            	MyLog.e(TAG, "ip/port is null");
                return;
            }
            
	        Vector<MediaDescriptor> media = parseSdp(info_sdp);
	        // gpms is a 1-based index into the media descriptors. For example, gpms 2 with three
	        // m-lines reads media.get(1). If the index is -1 or larger than the number of
	        // descriptors, ip and port stay empty strings, and those empty values are still copied
	        // into every announcement.
	        if (-1!=gpms && null!= media && media.size() >= gpms)
	        {
	            MediaDescriptor m = media.get(gpms -1);
	            ip = m.getConnectionField().getAddr();
	            port = Integer.toString(m.getMediaField().getPorts());
	            
	            MyLog.i(TAG, "parseAnnouncement: ip = " + Utils.toSafeText(ip)
	                    + ";port = " + Utils.toSafeText(port));
	        }
	        
	        if(announcements != null)
	        {
	        	for(AnnounceMentData announceMentData:announcements)
	        	{
	        	    announceMentData.setIp(ip);
	        	    announceMentData.setPort(port);
	        	}
	        }
	        
	        MyLog.i(TAG, "parseAnnouncement: mcpttID = " + Utils.toSafeText(mcpttID) + ";announcements = " + announcements
	                + ";gpms = " + gpms + ";scope = " + scope);
        
            // The listener only hears of the announcements when the SDP yields a media vector. A
            // null announcements list is passed through as is.
            if(null != media)
            {
                ArrayList<AudioCodeFormat> mAudioCodeFormatInfo = parseAudioCodeFormat(media);
                
                AnnouncementInfo announcementInfo =new AnnouncementInfo(announcements, mAudioCodeFormatInfo);
                mSipListener.onMessageAnnouncementInfo(announcementInfo);
            }
        }
        else
        {
        	MyLog.e(TAG, "mcpttMbmsUsageInfoStr is null");
        	// The location-info part is only looked for when the MBMS usage part is absent or
        	// empty.
        	String locationInfo = parseApplicationStringFromBody(sdp, "application/vnd.3gpp.mcptt-location-info", bodyBoundary);
            if(!TextUtils.isEmpty(locationInfo))
            {
            	LocationConfigInfo locationConfigInfo = XmlParser.parseLocationInfoFromMcpttLocationUsageInfo(locationInfo);
            	MyLog.i(TAG, "mcpttLocationUsageInfoStr is not null,locationConfigInfo = "+locationConfigInfo.toString());
            	mSipListener.onMessageLocationConfig(locationConfigInfo);
            }
        }
	}
	
	// Collects the audio codec formats (rtpmap and fmtp mode-set) of the audio media descriptors
	private ArrayList<AudioCodeFormat> parseAudioCodeFormat(Vector<MediaDescriptor> mMedia) 
	{
		// Only "audio" media are scanned. Within one descriptor, the codec type and sample rate
		// come from the last rtpmap attribute and the encode rate from the last fmtp mode-set. A
		// format is added only when all three were found.
		ArrayList<AudioCodeFormat> mAudioCodeFormatInfo = new ArrayList<AudioCodeFormat>();
		
		for (int i = 0; i < mMedia.size(); i++) 
		{
			MediaDescriptor mMediaDescriptor = mMedia.elementAt(i);
			if(mMediaDescriptor.getMediaField().getMediaField().equals("audio"))
			{
				int codetype = -1;
				int samplyRate = -1;
				int encoderate = -1;
				AudioCodeFormat codeformat = new AudioCodeFormat();
				
				Iterator<AttributeField> audiofield = mMediaDescriptor.getAttributes().iterator();
				while(audiofield.hasNext())
				{
					// The try sits inside the loop, so one bad number only skips that attribute,
					// and values parsed earlier for the same descriptor are kept.
					try
					{
						AttributeField rtpmapAttribute = audiofield.next();
						
						String str = rtpmapAttribute.getSdpFieldValue();
						if(str!=null&& str.contains("rtpmap"))
				    	{
				    		// The codec type is the text from index 7, which skips a "rtpmap:"
				    		// prefix, up to the last space. The sample rate is everything after
				    		// the first '/'. For example, "rtpmap:96 AMR-WB/16000" gives 96 and
				    		// 16000. A trailing "/1" channel count makes the rate parse throw and
				    		// leaves the sample rate from any earlier rtpmap.
				    		codetype = Integer.parseInt(str.substring(7,str.lastIndexOf(" ")));
				    		samplyRate = Integer.parseInt(str.substring(str.indexOf("/")+1));
				    	}
						
						if(str!=null&& str.contains("fmtp"))
				    	{
				    		int index1 = str.indexOf("mode-set=");
				    		if(index1!=-1)
				    		{
				    			// mode-set takes the first listed value. For example, "fmtp:96
				    			// mode-set=0,1,2" gives 0, and "mode-set=7" gives 7.
				    			String mode_set = str.substring(index1+9);
				    			int index2 = mode_set.indexOf(",");
				    			if(-1==index2)
				    			{
				    				encoderate = Integer.parseInt(mode_set);
				    			}
				    			else
				    			{
				    				encoderate = Integer.parseInt(mode_set.substring(0,index2));
				    			}
				    		}
				    	}
					}
					catch (NumberFormatException e)
					{
						MyLog.e(TAG, "parseAudioCodeFormat,Integer.parseInt NumberFormatException: " + e);
					}
				}
				
				if(-1!=codetype &&-1!=samplyRate&&-1!=encoderate)
				{
					codeformat.setEncodeType(codetype);
					codeformat.setmEncodeRate(encoderate);
					codeformat.setmSamplyRate(samplyRate);
					mAudioCodeFormatInfo.add(codeformat);
					
					MyLog.i(TAG, "parseAudioCodeFormat codeformat = " + codeformat);
				}
			}
        }
		
		MyLog.i(TAG, "parseAudioCodeFormat mAudioCodeFormatInfo = " + mAudioCodeFormatInfo);
		return mAudioCodeFormatInfo;
    }
	
	private Vector<MediaDescriptor> parseSdp(String sdp)
    {
        // Returns null for a null SDP. parseAnnouncement then reports no announcement.
        if(sdp == null)
        {
            MyLog.e(TAG, "sdp is null");
            return null;
        }
        
        SessionDescriptor sessionDp = new SessionDescriptor(sdp);
        
        return sessionDp.getMediaDescriptors();
    }
	
	/**
	 * Sets the user agent's IMPU only when P-Associated-URI is present. A null value clears it.
	 * Otherwise the text inside the first '<' and '>' is used, or the whole value when the
	 * brackets are missing. For example, "<sip:u1@ims>,<tel:123>" stores "sip:u1@ims".
	 */
	private void updateImpu(Message resp)
    {
        Header tempHeader = resp.getHeader("P-Associated-URI");
        if (tempHeader != null)
        {
            String impuStr = tempHeader.getHeaderValue();
            if (impuStr == null)
            {
                mUserAgent.setImpu(null);
                MyLog.i(TAG, "register success, Impu = null");
                return;
            }
            String impuResult = "";
            int strStartIndex = impuStr.indexOf("<");
            int strEndIndex = impuStr.indexOf(">");
            if (strStartIndex > -1 && strEndIndex > -1)
            {
                impuResult = impuStr.substring(strStartIndex + 1, strEndIndex);
            }
            else
            {
                impuResult = impuStr;
            }
            MyLog.i(TAG, "register success, Impu = " + Utils.toSafeText(impuResult));
            mUserAgent.setImpu(impuResult);
        }
    }
	
	/**
	 * Converts a group URI to its number. "tel:9001" gives "9001" and "SIP:9001@realm" gives
	 * "9001". The prefix checks are case-sensitive, so a lowercase "sip:" form or any other scheme
	 * returns null.
	 */
	private String getGroupDNByMcpttGroupID(String groupDN)
    {
        if (TextUtils.isEmpty(groupDN))
        {
            return null;
        }

        if (groupDN.startsWith("tel:"))
        {
            String[] keyValue = groupDN.split(":");
            if (keyValue.length >= 2)
            {
                if ("tel".equals(keyValue[0]))
                {
                    return keyValue[1];
                }
            }
        }
        else if (groupDN.startsWith("SIP:"))
        {
            String[] keyValue = groupDN.split(":");
            if (keyValue.length >= 2)
            {
                if ("SIP".equals(keyValue[0]))
                {
                    String[] stringvalue = keyValue[1].split("@");
                    return stringvalue[0];
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }

        return null;
    }
	
	/**
	 * Accepts only the "tel" form: "tel:5551" gives "5551", and any other scheme, or a value
	 * without ':', gives null. Anything after a second ':' is dropped.
	 */
	private String getCallingNumberByMcpttID(String groupDN)
    {
        if (TextUtils.isEmpty(groupDN))
        {
            return null;
        }

        String[] keyValue = groupDN.split(":");
        if (keyValue.length >= 2)
        {
            if ("tel".equals(keyValue[0]))
            {
                return keyValue[1];
            }
        }
        else
        {
            return null;
        }

        return null;
    }
	
	/**
	 * Reports only the Call-ID of the accepted re-INVITE. It is taken from the response, and is
	 * null if that header is missing. The call and SDP arguments are not used here.
	 */
	@Override
	public void onCallReInviteAccepted(Call call, String sdp, Message resp)
	{
		MyLog.i(TAG, "onCallReInviteAccepted");
		String mCallId = null;
		if(resp.hasCallIdHeader())
		{
			mCallId = resp.getCallIdHeader().getCallId();
		}
		
		SipInfo sipInfo = new SipInfo();
		sipInfo.callId = mCallId;
		MyLog.i(TAG, "onCallReInviteAccepted mCallId=" + Utils.toSafeText(sipInfo.callId));
		
		mSipListener.onCallReInviteAccepted(sipInfo);
	}
	
	 /**
	  * For MCPTT re-INVITEs, only the MCPTT flag and Call-ID are sent upward, and the method
	  * returns without running the generic modify handling. All other calls fall through to the
	  * superclass.
	  */
	 @Override
    public void onCallModifying(final Call call, final String sdp, final Message invite)
    {
	     MyLog.i(TAG, "onCallModifying");
	     if (call == null)
         {
             MyLog.e(TAG, "onCallIncoming call is null");
             return;
         }
         
         if (invite == null)
         {
             MyLog.i(TAG, "invite is null, return");
             return;
         }
         
         MyLog.i(TAG, "onCallIncoming call: " + Utils.toSafeText(String.valueOf(call)) + " callid=" + Utils.toSafeText(call.getCallId()));
         SipInfo sipInfo = new SipInfo();
         
         if (checkMessageForMcptt(invite))
         {
        	 MyLog.i(TAG, "onCallIncoming call: is McpttCall ");
		    // Mark the call as an MCPTT call.
		    sipInfo.setIsMcpttCall(1);
		    sipInfo.callId = call.getCallId();
		    MyLog.i(TAG, "onCallIncoming call:onCallModifying to engine");
             mSipListener.onCallModifying(sipInfo);
             return;
         }
        
        super.onCallModifying(call, sdp, invite);
    }
}
