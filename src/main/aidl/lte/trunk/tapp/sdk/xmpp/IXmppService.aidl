package lte.trunk.tapp.sdk.xmpp;

import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.xmpp.IXmppListener;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

interface IXmppService {
    String createConnection(String xHst, int xPrt, String usrNm, String password);
    boolean connect(String connectionld, String userld);
    boolean disconnect(String connectionld, String userld);
    boolean addListener(String connectionld, IXmppListener listener);
    boolean removeListener(String connectionld, IXmppListener listener);
    boolean sendMessage(String connectionld, in XmppPacket message);
    void resetUserInfo(String connectionld, String usrNm, String password);
    boolean isLinkAvaliable(String connectionld);
    IMessageManager getMessageMgr();
    XmppPacket sendIQMessage(String connectionId, in XmppPacket message);
    String getFrom(String connectionId);
    String createConnectionEx(String xHst, int xPrt, String usrNm, String password, boolean isTokenAuth);
}
