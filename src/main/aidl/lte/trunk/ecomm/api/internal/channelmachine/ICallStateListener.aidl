package lte.trunk.ecomm.api.internal.channelmachine;

import lte.trunk.ecomm.api.internal.channelmachine.CallState;

interface ICallStateListener {
    void onCallStateChanged(in CallState state);
    void onCallProcessChanged(int processType, int reason);
}
