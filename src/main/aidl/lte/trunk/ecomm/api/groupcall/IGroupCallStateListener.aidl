package lte.trunk.ecomm.api.groupcall;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;

/* Declared for import only: its Java stands hand-written in src/main/java. */ interface IGroupCallStateListener {
    void onGroupCallInfoChanged(in GroupCallInfo groupcallInfo);
    void onNotifyProcessEvent(int event, int reason);
}
