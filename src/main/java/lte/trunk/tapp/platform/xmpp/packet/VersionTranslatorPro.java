/*
 * Translates between VersionPro and VersionPacketPro, adding capability to the name, version and
 * os handled by VersionTranslator.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.iqversion.packet.Version;

public class VersionTranslatorPro extends VersionTranslator
{
    private static final String TAG = "VersionTranslatorPro";

    @Override
    public XmppPacket createXmppPacket(Stanza packet)
    {
        MyLog.i(TAG, " " + TAG + " use");
        VersionPacketPro version = new VersionPacketPro();
        toXmppPacket(packet, version);
        return version;
    }

    @Override
    public Stanza createAsmackPacket(XmppPacket packet)
    {
        // This empty VersionPro only passes the type check; toAsmackPacket builds and returns a
        // new one.
        VersionPro version = new VersionPro();
        return toAsmackPacket(packet, version);
    }

    @Override
    public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
    {
        if (!(packet instanceof VersionPro) || !(xmppPacket instanceof VersionPacketPro))
        {
            throw new PacketTranslator.TranslateException(packet, xmppPacket);
        }
        // Runs VersionTranslator's checks and copies first, so the app packet must also pass as a
        // VersionPacket; the fields are then set again along with capability.
        super.toXmppPacket(packet, xmppPacket);
        VersionPro version = (VersionPro) packet;
        VersionPacketPro xmppVersion = (VersionPacketPro) xmppPacket;
        xmppVersion.setName(version.getName());
        xmppVersion.setVersion(version.getVersion());
        xmppVersion.setOs(version.getOs());
        xmppVersion.setCapability(version.getCapability());
    }

    @Override
    public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
    {
        if (!(xmppPacket instanceof VersionPacketPro) || !(packet instanceof VersionPro))
        {
            throw new PacketTranslator.TranslateException(xmppPacket, packet);
        }
        VersionPacketPro xmppVersion = (VersionPacketPro) xmppPacket;
        // Builds a fresh VersionPro with all four fields; VersionTranslator sees a VersionPro,
        // keeps this object and adds only the header and IQ type.
        Version version = new VersionPro(xmppVersion.getName(), xmppVersion.getVersion(), xmppVersion.getOs(),
                xmppVersion.getCapability());
        version = (VersionPro) super.toAsmackPacket(xmppPacket, version);
        return version;
    }
}
