/*
 * Prepares Smack for the app's custom packets: a filter for the stanza types PacketTranslator
 * handles and a one-time registration of the EappMocIQ and VersionPro parsers.
 */
package lte.trunk.tapp.platform.xmpp.packet;

import lte.trunk.tapp.sdk.log.MyLog;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.iqversion.packet.Version;

public final class PacketUtil
{

    private static final String TAG = "XMPP";

    private static boolean sIsConfiged = false;

    /**
     * StanzaTypeFilter matches by instance, so the Version filter also accepts VersionPro stanzas.
     */
    public static final StanzaFilter XMPP_PACKET_FILTER = new OrFilter(StanzaTypeFilter.MESSAGE,
            new StanzaTypeFilter(Version.class), new StanzaTypeFilter(EappMocIQ.class),
            new StanzaTypeFilter(VersionPro.class));

    public static void configProvider()
    {
        if (sIsConfiged)
        {
            return;
        }
        MyLog.i(TAG, "init SmackConfiguration, version=" + SmackConfiguration.getVersion().trim());
        // The EappMocIQ namespace is read once here, so EappMocIQ.setNamespace must be called
        // first.
        ProviderManager.addIQProvider(EappMocIQ.ELEMENT, EappMocIQ.getNamespace(), new EappMocIQ.MocProvider());
        ProviderManager.addIQProvider(VersionPro.ELEMENT, VersionPro.NAMESPACE, new VersionPro.VspProvider());
        sIsConfiged = true;
    }
}
