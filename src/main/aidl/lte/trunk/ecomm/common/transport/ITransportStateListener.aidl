package lte.trunk.ecomm.common.transport;

interface ITransportStateListener {
    void onNewMsgArraied(String data);
    void onNotifyProcessResult(int result);
}
