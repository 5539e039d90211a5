package lte.trunk.ecomm.common.transport;

import lte.trunk.ecomm.common.transport.ITransportStateListener;

interface ITransportInterface {
    void send(String pduString);
    void sendVideoSurveillancePTZ(int command, String targetUdn);
    void registerListener(ITransportStateListener listener);
    void unRegisterListener(ITransportStateListener listener);
    void sendCellid(String cellInfo);
}
