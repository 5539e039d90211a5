package lte.trunk.ecomm.api.groupcall;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;

interface IGroupCallStateListener {
    void onGroupCallInfoChanged(in GroupCallInfo groupcallInfo);
    void onNotifyProcessEvent(int event, int reason);
}
