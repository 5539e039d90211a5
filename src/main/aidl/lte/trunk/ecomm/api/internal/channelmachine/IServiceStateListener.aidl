package lte.trunk.ecomm.api.internal.channelmachine;

import lte.trunk.ecomm.api.internal.channelmachine.ServiceState;

interface IServiceStateListener {
    void onServiceStateChanged(in ServiceState state);
}
