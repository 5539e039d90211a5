package lte.trunk.ecomm.api.internal.channelmachine;

import lte.trunk.ecomm.api.internal.channelmachine.ICallStateListener;
import lte.trunk.ecomm.api.internal.channelmachine.IServiceStateListener;

interface IChannelInterface {
    void registerCallStateListener(int callType, ICallStateListener listener);
    void unregisterCallStateListener(ICallStateListener listener);
    void registerServiceStateListener(int callType, IServiceStateListener listener);
    void unregisterServiceStateListener(IServiceStateListener listener);
    int joinGroup(String groupId);
    int floorRequest(String groupId, int priority);
    int floorRelease(String groupId);
    int closeGroup();
    int closeHotMic();
    int emergencyCall();
    int dial(String number, int callType);
    int accept();
    int reject();
    int hangup();
}
