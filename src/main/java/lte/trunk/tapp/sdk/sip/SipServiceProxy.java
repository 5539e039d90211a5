/*
 * Forwards SIP call control, registration queries, subscriptions and location reports from app
 * code to a remote ISipService across a binder. Every public method follows one path: it turns the
 * binder from getService() into an ISipService with ISipService.Stub.asInterface, returns a
 * failure value if that yields null, and otherwise returns whatever the remote call returns. A
 * RemoteException (or DeadObjectException) is logged and followed by bindService() before the
 * method falls through to its failure value. The binder, the bind state and mClientId are all held
 * by BaseServiceProxy, so methods here keep no state of their own.
 */
package lte.trunk.tapp.sdk.sip;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.xmpp.IXmppService;

/**
 * Each method rebuilds the ISipService wrapper on every call instead of caching it, so a binder
 * replaced after bindService() is picked up by the very next call.
 */
public class SipServiceProxy extends BaseServiceProxy {

	/**
	 * Log tag used by every method here and handed to the base class through getTag().
	 */
	private final String TAG = "SIPServiceProxy";
	
	/**
	 * Lets BaseServiceProxy log under this class's tag.
	 */
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Binds to the service named "sipsvc"; the listener goes to the base class, and packageName is
	 * not passed on.
	 */
	public SipServiceProxy(Context context, String packageName,
			IMessageListener listener) {
		super(context, "sipsvc", listener);
	}

	/**
	 * Returns the remote call result, or one of two fixed strings. "SIP_SERVICE_NOT_RUNNING" means
	 * no binder was available, and "SIP_SERVICE_INVOKE_ERROR" means the binder call threw.
	 */
	public String call(SipInfo info) {
		try {
			// A null getService() makes asInterface return null, which the next check turns into
			// the not-running result.
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "call fail, service is null!");
				return "SIP_SERVICE_NOT_RUNNING";
			}
			return service.call(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "call", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "call", e);
			bindService();
		}
		// Reached only after either catch, because the try block returns on every other path.
		return "SIP_SERVICE_INVOKE_ERROR";
	}

	/**
	 * The int convention shared by most int methods: 1004 when no service binder is available,
	 * 1005 when the binder call threw, else the remote return value passed through unchanged.
	 */
	public int accept(SipInfo info) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "accept fail, service is null!");
				// 1004 is returned before any remote call is made, so nothing reached the service.
				return 1004;
			}
			return service.accept(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "accept", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "accept", e);
			bindService();
		}
		// 1005 is returned after bindService(), so a caller retrying right away may find the
		// binder rebound.
		return 1005;
	}

	/**
	 * Same 1004/1005 convention as accept; callId and mID go to the service unchanged.
	 */
	public int hangupCall(String callId,int mID) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "hangupCall fail, service is null!");
				return 1004;
			}
			return service.hangupCall(callId,mID);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "hangup", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "hangupCall", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * Same pattern as hangupCall, using the remote refused call.
	 */
	public int refused(String callId,int mID) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "refused fail, service is null!");
				return 1004;
			}
			return service.refused(callId,mID);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "refused", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "refused", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * Same as refused but also forwards warningCode; failures give 1004 or 1005 as above.
	 */
	public int refuseWithWarning(String callId,int mID,int warningCode){
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "refused fail, service is null!");
				return 1004;
			}
			return service.refuseWithWarning(callId,mID,warningCode);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "refused", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "refused", e);
			bindService();
		}
		return 1005;
	}
	
	/**
	 * Only callId is sent; returns 1004 with no binder and 1005 after a remote exception.
	 */
	public int ringing(String callId) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "ringing fail, service is null!");
				return 1004;
			}
			return service.ringing(callId);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "ringring", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "ringing", e);
			bindService();
		}
		return 1005;
	}
	/**
	 * Same shape as ringing, using the remote busy call.
	 */
	public int busy(String callId){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "busy fail, service is null!");
				return 1004;
			}
			return service.busy(callId);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "busy", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "busy", e);
			bindService();
		}
		return 1005;
	}
	/**
	 * Forwards the whole SipInfo; failure values follow the 1004/1005 convention.
	 */
	public int handleGroupSelectionChange(SipInfo info) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "handleGroupSelectionChange fail, service is null!");
				return 1004;
			}
			return service.handleGroupSelectionChange(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "handleGroupSelectionChange", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "handleGroupSelectionChange", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * Registers under this proxy's client id from the base class together with requestType.
	 */
	public int registerServer(String requestType) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "registerServer fail, service is null!");
				return 1004;
			}
			// mClientId is read at call time, so it reflects whatever the base class currently
			// holds.
			return service.registerServer(mClientId, requestType);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "registerServer", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "registerServer", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * Unlike registerServer, only requestType is sent, with no client id.
	 */
	public int unregisterServer(String requestType) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "unregisterServer fail, service is null!");
				return 1004;
			}
			return service.unregisterServer(requestType);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "unregisterServer", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "unregisterServer", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * Int variant returning 1004/1005 on failure; begintoSendOptionReId is the String variant.
	 */
	public int begintoSendOption(String subject){
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "begintoSendOption fail, service is null!");
				return 1004;
			}
			return service.begintoSendOption(subject);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "begintoSendOption", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "begintoSendOption", e);
			bindService();
		}
		return 1005;
	}

	/**
	 * False is returned both when the service reports false and when it cannot be reached, so
	 * callers cannot tell the two apart.
	 */
	public boolean isRegisted() {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "isRegisted fail, service is null!");
				return false;
			}
			return service.isRegisted();
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "isRegisted", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "isRegisted", e);
			bindService();
		}
		return false;
	}

	/**
	 * Same false-on-failure rule as isRegisted.
	 */
	public boolean isNat() {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "isNat fail, service is null!");
				return false;
			}
			return service.isNat();
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "isNat", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "isNat", e);
			bindService();
		}
		return false;
	}

	/**
	 * Same false-on-failure rule as isRegisted.
	 */
	public boolean isPocRegisted() {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "isPocRegisted fail, service is null!");
				return false;
			}
			return service.isPocRegisted();
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "isPocRegisted", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "isPocRegisted", e);
			bindService();
		}
		return false;
	}

	/**
	 * Same String failure values as call: "SIP_SERVICE_NOT_RUNNING" with no binder,
	 * "SIP_SERVICE_INVOKE_ERROR" after an exception.
	 */
	public String subscribe(String urlTarget, String event, String accept,
			int expires) {
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "subscribe fail, service is null!");
				return "SIP_SERVICE_NOT_RUNNING";
			}
			return service.subscribe(urlTarget, event, accept, expires);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "subscribe", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "subscribe", e);
			bindService();
		}
		return "SIP_SERVICE_INVOKE_ERROR";
	}

	/**
	 * False covers a refusal by the service, a missing binder and a failed call.
	 */
	public boolean unsubscribe(String urlTarget) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "unsubscribe fail, service is null!");
				return false;
			}
			return service.unsubscribe(urlTarget);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "unsubscribe", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "unsubscribe", e);
			bindService();
		}
		return false;
	}

	/**
	 * Follows the 1004/1005 int convention.
	 */
	public int pocOption(SipInfo info){
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "pocOption fail, service is null!");
				return 1004;
			}
			return service.pocOption(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "pocOption", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "pocOption", e);
			bindService();
		}
		return 1005;
	}
	/**
	 * Unlike call and subscribe, a missing binder also yields "SIP_SERVICE_INVOKE_ERROR", so both
	 * failures give the same string.
	 */
	public String encryptOption(int encryptFlag){
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "encryptOption fail, service is null!");
				return "SIP_SERVICE_INVOKE_ERROR";
			}
			return service.encryptOption(encryptFlag);
       
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "encryptOption", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "encryptOption", e);
			bindService();
		}
		return "SIP_SERVICE_INVOKE_ERROR";
	}
	
	/**
	 * String form of begintoSendOption: "SIP_SERVICE_NOT_RUNNING" when no binder,
	 * "SIP_SERVICE_INVOKE_ERROR" after an exception.
	 */
	public String begintoSendOptionReId(String subject){
		try {
			ISipService service = ISipService.Stub
					.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "begintoSendOption fail, service is null!");
				return "SIP_SERVICE_NOT_RUNNING";
			}
			return service.begintoSendOptionReId(subject);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "begintoSendOption", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "begintoSendOptionReId", e);
			bindService();
		}
		return "SIP_SERVICE_INVOKE_ERROR";
	}
	
	/**
	 * Uses -1 for both failure cases instead of 1004/1005, so a missing binder and a failed call
	 * look the same.
	 */
	public int refer(SipInfo info, int requestType) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "refer fail, service is null!");
				return -1;
			}
			return service.refer(info, requestType);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "refer", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "refer", e);
			bindService();
		}

		return -1;
	}
	
	/**
	 * Returns false with no binder or after an exception, else the service's own result.
	 */
	public boolean preConstructGpEsReferMessage(SipInfo info, int requestType) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "preConstructReferMessage fail, service is null!");
				return false;
			}
			return service.preConstructGpEsReferMessage(info, requestType);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "preConstructReferMessage", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "preConstructReferMessage", e);
			bindService();
		}

		return false;
	}

	/**
	 * Overrides the base hook that supplies a message manager; a RemoteException from
	 * getMessageMgr is not caught here and reaches the caller.
	 */
	@Override
	protected IMessageManager getMsgMgr() throws RemoteException {
		// With no binder the method returns null before any cast or remote call.
		if (null == getService()) {
			return null;
		} 
		IXmppService xmppService = IXmppService.Stub.asInterface(getService());
		if (null == xmppService) {
			return null;
		}
		// The message manager comes from the same binder viewed as an ISipService.
		return ISipService.Stub.asInterface(getService())
				.getMessageMgr();
	}
	
	/**
	 * Catches Exception instead of only RemoteException, so runtime exceptions from the call also
	 * log, trigger bindService() and give false.
	 */
	public boolean sfnReportLocation(List<String> memberList, String SAID, LocationConfigInfo locConfigInfo) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "report location information fail, service is null!");
				return false;
			}
			return service.sfnReportLocation(memberList, SAID, locConfigInfo);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "sfnReportLocation", dex);
			bindService();
		} catch (Exception e) {
			MyLog.e(TAG, "sfnReportLocation", e);
			bindService();
		}
		return false;
	}
	
	/**
	 * Returns nothing, so callers get no sign of a missing binder or a failed call beyond the log.
	 */
	public void sfnReportListeningStatus(boolean isCreateFlag, String subscribeInfo,boolean isChange,List<String> tmgiList) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "sfnReportListeningStatus, service is null");
				return;
			}
			service.sfnReportListeningStatus(isCreateFlag, subscribeInfo,isChange,tmgiList);
		} catch (RemoteException e) {
			MyLog.e(TAG, "sfnReportListeningStatus", e);
			bindService();
		}
	}
	
	/**
	 * Asks the service about the session for the given call id; false on any failure.
	 */
	public boolean pocCheckSession(String mEmergencyCallId) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "check session state, service is null!");
				return false;
			}

			return service.pocCheckSession(mEmergencyCallId);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "pocCheckSession", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "pocCheckSession", e);
			bindService();
		}
		return false;
	}
	
	/**
	 * Returns the service's result, or false with no binder or after an exception.
	 */
	public boolean RraAbilityRequest(String mCallId , String FmtUpdateParameter ){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "RraAbilityRequest state, service is null!");
				return false;
			}
			return service.RraAbilityRequest(mCallId , FmtUpdateParameter);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "RraAbilityRequest", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "RraAbilityRequest", e);
			bindService();
		}
		return false;
	}

	/**
	 * Returns an empty string, not null or a fixed error string, when the call cannot be made or
	 * throws.
	 */
	public String sendPresCallUpdateRequest(SipInfo info){
		try{
			ISipService service = ISipService.Stub.asInterface(getService());
			if (service == null) {
				MyLog.e(TAG, "sendPresCallUpdateRequest fail, service is null!");
				return "";
			}
			return service.sendPresCallUpdateRequest(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "sendPresCallUpdateRequest", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "sendPresCallUpdateRequest", e);
			bindService();
		}
		return "";
	}
	
	/**
	 * Passes the Bundle to the service as is; false on any failure.
	 */
	public boolean onSetAbility(Bundle FmtParameter){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "set ability, service is null!");
				return false;
			}
			return service.onSetAbility(FmtParameter);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "onSetAbility", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "onSetAbility", e);
			bindService();
		}
		return false;
	}

	/**
	 * Returns the service's boolean, or false with no binder or after an exception.
	 */
	public boolean upgradeCallToEmergecy(SipInfo info){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "upgrade group to emergecy, service is null!");
				return false;
			}
			return service.upgradeCallToEmergecy(info);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "upgradeCallToEmergecy", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "upgradeCallToEmergecy", e);
			bindService();
		}
		return false;
	}
	
	/**
	 * Returns null on either failure, so callers must null-check before using the result.
	 */
	public String subscribeAffiliatedGroup(SubscribeInfo mSubscribeInfo){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "subscribe affiliated group, service is null!");
				return null;
			}
			return service.subscribeAffiliatedGroup(mSubscribeInfo);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "subscribeAffiliatedGroup", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "subscribeAffiliatedGroup", e);
			bindService();
		}
		return null; 
	}
	
	/**
	 * Same null-on-failure rule as subscribeAffiliatedGroup.
	 */
	public String publishAffiliatedGroup(AffiliatedGroupInfo groupInfo) {
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "publish affiliated group, service is null!");
				return null;
			}
			return service.publishAffiliatedGroup(groupInfo);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "publishAffiliatedGroup", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "publishAffiliatedGroup", e);
			bindService();
		}
		return null; 
	}
	
	/**
	 * Returns the remote subscribeConfigFile result, or null with no binder or after an exception.
	 */
	public String subscribeConfigFile(SubscribeInfo mSubscribeInfo){
			try {
				ISipService service = ISipService.Stub.asInterface(getService());
				if (null == service) {
					MyLog.e(TAG, "subscribe affiliated group, service is null!");
					return null;
				}
				return service.subscribeConfigFile(mSubscribeInfo);
			} catch (DeadObjectException dex) {
				MyLog.e(TAG, "subscribeAffiliatedGroup", dex);
				bindService();
			} catch (RemoteException e) {
				MyLog.e(TAG, "subscribeAffiliatedGroup", e);
				bindService();
			}
			return null;
		}
	/**
	 * Same shape and null-on-failure rule, using the remote subscribeGroupFile.
	 */
	public String subscribeGroupFile(SubscribeInfo mSubscribeInfo){
		try {
			ISipService service = ISipService.Stub.asInterface(getService());
			if (null == service) {
				MyLog.e(TAG, "subscribe affiliated group, service is null!");
				return null;
			}
			return service.subscribeGroupFile(mSubscribeInfo);
		} catch (DeadObjectException dex) {
			MyLog.e(TAG, "subscribeAffiliatedGroup", dex);
			bindService();
		} catch (RemoteException e) {
			MyLog.e(TAG, "subscribeAffiliatedGroup", e);
			bindService();
		}
		return null;
	}
}
