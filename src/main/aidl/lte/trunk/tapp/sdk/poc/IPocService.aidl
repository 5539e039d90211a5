package lte.trunk.tapp.sdk.poc;

import lte.trunk.tapp.sdk.poc.PocSessionInfo;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * Push-to-talk service "pocsvc": the calls PocServiceProxy makes.
 */
interface IPocService
{
    IMessageManager getMessageMgr();

    int pocPress(int clientId);

    int pocRelease(int clientId);

    int pocSelectGroup(int clientId, boolean isUserOperation, String group);

    int pocEmergencyPress(int clientId, String groupName, boolean isHotMicEnable);

    int pocSetHotMicrophone(int clientId, boolean enable);

    int pocCloseHotMicrophone(int clientId, boolean enable);

    void hangup(int clientId);

    void hangupEmergencyCall(int clientId);

    void releaseCall(int clientId);

    PocSessionInfo getPocSession(int clientId);

    void setSpeakerMute(int clientId, boolean mute);

    void setEnhancedAudioRecordMode(int mode);

    void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp,
            int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp);

    String getPocConfigSelectGroup(int clientId);

    int getPocEmergencyStatus();

    boolean getMCPTTMode();

    String getMCPTTUserStatus();

    String getPreGroupCallSessionId();

    int getCurrentListeningMode();

    int getMultGroupCallLostRate();

    List<String> getTmgiList();

    int boostUpVolume(int clientId, boolean disable);
}
