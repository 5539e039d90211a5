package lte.trunk.tapp.sdk.audio;

import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.audio.CallRequestInfo;

interface IAudioService {
    boolean releaseSession(int sid);
    int requestAudioSid(int clientid, int type, int direction, int emergency, int confirmMode, int priority);
    int requestAudioSidForKPI(int clientid, int type, int direction, int emergency, int confirmMode, int priority);
    int updateAudioInfoBySid(int sid, int type, int direction, int emergency, int confirmMode, int priority);
    int updateAudioInfoBySidForAudioCall(int sid, int type, int direction, int emergency, int confirmMode, int priority);
    void setAudioMode(int sid, int mode);
    int requestToRing(int sid);
    int requestToCall(int sid);
    IMessageManager getMessageMgr();
    boolean playIncomingRing(int sid);
    boolean stopIncomingRing();
    void setSpeakerStatus(boolean isSpeakerOn);
    boolean playOutgoingRing(int sid);
    boolean stopOutgoingRing();
    int getCallStateInfo(int typeFlag);
    int pocTbcpRequest(int sid);
    int acquireAudioFocus(int sid, int mode);
    void setEmergencyPOCCallWhenListen(boolean flag);
    void updateAudioCallPrority(int sid, int prority);
    boolean isBluetoothConnected(boolean pocHandInclude);
    boolean isHeadsetConnected();
    int requestAudioSidInfo(int clientId, in CallRequestInfo info);
    boolean updateAudioInfoDirection(int sid, int direction);
    int getEmergencyModeByAudioId(int sid);
    int getCallConflictResultByAudioId(int sid);
    int getRingConflictResultByAudioId(int sid);
    int getAudioIdByGroupCallType(int type);
}
