package lte.trunk.ecomm.api.privatecall;

import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;

interface IPrivateCallStateListener {
    void onPrivateCallInfoChanged(in PrivateCallInfo privateCallInfo);
    void onNotifyProcessEvent(int event, int reson);
}
