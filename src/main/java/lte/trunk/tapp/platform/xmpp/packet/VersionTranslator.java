/*
 * Translates between Smack's Version IQ and the app's VersionPacket, carrying name, version and os
 * on top of the IQ header and type handled by IQPacketTranslator.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import lte.trunk.tapp.sdk.xmpp.packet.VersionPacket;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.iqversion.packet.Version;

public class VersionTranslator extends PacketTranslator.IQPacketTranslator
{

    @Override
    public XmppPacket createXmppPacket(Stanza packet)
    {
        // Starts with an empty packet whose fields are filled by toXmppPacket.
        VersionPacket version = new VersionPacket(null, null, null);
        toXmppPacket(packet, version);
        return version;
    }

    @Override
    public Stanza createAsmackPacket(XmppPacket packet)
    {
        Version version = new Version(null, null, null);
        toAsmackPacket(packet, version);
        return version;
    }

    @Override
    public void toXmppPacket(Stanza packet, XmppPacket xmppPacket)
    {
        if (!(packet instanceof Version) || !(xmppPacket instanceof VersionPacket))
        {
            throw new PacketTranslator.TranslateException(packet, xmppPacket);
        }
        super.toXmppPacket(packet, xmppPacket);
        Version version = (Version) packet;
        VersionPacket xmppVersion = (VersionPacket) xmppPacket;
        xmppVersion.setName(version.getName());
        xmppVersion.setVersion(version.getVersion());
        xmppVersion.setOs(version.getOs());
    }

    @Override
    public Stanza toAsmackPacket(XmppPacket xmppPacket, Stanza packet)
    {
        if (!(xmppPacket instanceof VersionPacket) || !(packet instanceof Version))
        {
            throw new PacketTranslator.TranslateException(xmppPacket, packet);
        }
        VersionPacket xmppVersion = (VersionPacket) xmppPacket;
        Version version;
        // A VersionPro target is kept and gets only the header and type; any other target is
        // replaced by a new Version built from the source's name, version and os, and that new
        // object is returned.
        if (packet instanceof VersionPro)
            version = (VersionPro) packet;
        else
            version = new Version(xmppVersion.getName(), xmppVersion.getVersion(), xmppVersion.getOs());
        // Header fields and IQ type are applied to whichever object was chosen.
        version = (Version) super.toAsmackPacket(xmppPacket, version);
        return version;
    }

}
