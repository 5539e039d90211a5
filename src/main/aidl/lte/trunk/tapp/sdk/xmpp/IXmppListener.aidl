package lte.trunk.tapp.sdk.xmpp;

import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

interface IXmppListener {
    void processPacket(in XmppPacket message);
    void processState(int state);
    void processError(int error);
}
