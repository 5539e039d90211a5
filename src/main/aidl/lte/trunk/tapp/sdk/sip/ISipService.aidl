package lte.trunk.tapp.sdk.sip;

import android.os.Bundle;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;

interface ISipService {
    boolean upgradeCallToEmergecy(in SipInfo sipInfo);
    IMessageManager getMessageMgr();
    String call(in SipInfo p_sipinfo);
    int accept(in SipInfo p_sipinfo);
    int hangupCall(String callinfo, int cause);
    int refused(String callinfo, int cause);
    int refuseWithWarning(String callinfo, int cause, int warningCode);
    int ringing(String callinfo);
    int busy(String callinfo);
    int handleGroupSelectionChange(in SipInfo sipInfo);
    int registerServer(int cid, String registerType);
    int unregisterServer(String registerType);
    int begintoSendOption(String optionType);
    boolean isRegisted();
    boolean isNat();
    boolean isPocRegisted();
    String subscribe(String type, String filedName, String dialogId, int expire);
    boolean unsubscribe(String dialogId);
    int pocOption(in SipInfo sipinfo);
    String begintoSendOptionReId(String optionType);
    boolean sfnReportLocation(in List<String> mSaidLists, String reportId, in LocationConfigInfo locationConfigInfo);
    boolean sfnReportListeningStatus(boolean isListening, String sessionId, boolean isApplicationTmgiChanged, in List<String> tmgiList);
    int refer(in SipInfo sipInfo, int referNotifyInterval);
    boolean preConstructGpEsReferMessage(in SipInfo sipInfo, int referNotifyInterval);
    String sendPresCallUpdateRequest(in SipInfo p_sipinfo);
    boolean pocCheckSession(String mEmergencyCallId);
    boolean RraAbilityRequest(String mCallId, String FmtUpdateParameter);
    boolean onSetAbility(in Bundle setAbilityBundle);
    String subscribeAffiliatedGroup(in SubscribeInfo p_subscribeInfo);
    String publishAffiliatedGroup(in AffiliatedGroupInfo mAffiliatedGroupInfo);
    String subscribeConfigFile(in SubscribeInfo p_subscribeInfo);
    String subscribeGroupFile(in SubscribeInfo p_subscribeInfo);
    String encryptOption(int action);
}
