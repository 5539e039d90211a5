/*
 * Registers Smack packet parsers for EappToken IQs and delay extensions once per process. It also
 * defines a filter that accepts messages, Version IQs and EappToken IQs.
 */
package lte.trunk.tms.push.xmpp;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.push.EappToken;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.delay.provider.LegacyDelayInformationProvider;
import org.jivesoftware.smackx.iqversion.packet.Version;

public final class PacketUtil {

    /** TAG */
    private static final String TAG = "XMPP4PUSH";

    /** 防止重复配置 */
    private static boolean sIsConfiged = false;

    /**
     * 数据报过滤
     *
     */
    public static final StanzaFilter XMPP_PACKET_FILTER = new OrFilter(StanzaTypeFilter.MESSAGE,
            new StanzaTypeFilter(Version.class),
            new StanzaTypeFilter(EappToken.class));


    /**
     * xmpp包序列化方案初始化
     */
    public static void configProvider() {
        // 防止重复配置
        if (!sIsConfiged) {
            // sIsConfiged turns later calls into no-ops, so ConnectionManager.init can run again
            // without registering the providers twice.
            MyLog.i(TAG, "init SmackConfiguration, version=" + SmackConfiguration.getVersion().trim());

            // 增加EappToken的解析
            ProviderManager.addIQProvider("query", EappToken.getNamespace(), new EappToken.TokenIQProvider());

            // 解析延迟信息xep-0203
            ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new LegacyDelayInformationProvider());

            // Set only after both providers are registered, so an exception before this line
            // leaves it false and the next call tries again.
            sIsConfiged = true;
        }

    }
}
