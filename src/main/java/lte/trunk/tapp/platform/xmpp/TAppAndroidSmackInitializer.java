/*
 * Sets Smack's process-wide static configuration once at startup. The steps are the Android base
 * setup, the MiniDns resolver, the offered SASL mechanisms, stream management off by default,
 * EntityCaps and Roster disabled, debug output off, and then the packet providers. Every setting
 * touched is static, so init affects each connection created afterwards and has to run before any
 * connection is built.
 */
package lte.trunk.tapp.platform.xmpp;

import android.content.Context;

import lte.trunk.tapp.platform.xmpp.packet.PacketUtil;
import lte.trunk.tapp.platform.xmpp.saslmechanism.XmppSASLDigestMD5Mechanism;
import lte.trunk.tapp.sdk.log.MyLog;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.core.SASLAnonymous;
import org.jivesoftware.smack.sasl.provided.SASLExternalMechanism;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver;
import org.jivesoftware.smackx.caps.EntityCapsManager;

public class TAppAndroidSmackInitializer {
    private static final String TAG = "SMACK_INIT";

    /**
     * Initialize smack.
     * @param context an application Context.
     */
    public static void init(Context context) {
        AndroidSmackInitializer.initialize(context);
        setDNS();
        configSASLMechanisms();
        configDefaultConnectStreamManagement();
        configDisableClass();
        
        // Turns off Smack's debug output for all connections.
        SmackConfiguration.DEBUG = false;
        
        // 配置Packet包序列化  
        PacketUtil.configProvider();
    }

    private static void setDNS() {
        // Use MiniDns as the DNS resolver
        DNSUtil.setDNSResolver(MiniDnsResolver.getInstance());
        MyLog.i(TAG, "smack setDNS");
    }

    private static void configSASLMechanisms() {

        // The project's own DIGEST-MD5 subclass is registered alongside Smack's EXTERNAL, PLAIN
        // and ANONYMOUS mechanisms. TOKEN is not registered here; it is added or removed at run
        // time through ExXmppTcpConnection.setXmppTokenAuthMode.
        SASLAuthentication.registerSASLMechanism(new SASLExternalMechanism());
        SASLAuthentication.registerSASLMechanism(new XmppSASLDigestMD5Mechanism());
        SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());
        SASLAuthentication.registerSASLMechanism(new SASLAnonymous());

        MyLog.i(TAG, "smack configSASLMechanisms");

    }

    /**
     * Set Stream Management feature default behavior. 
     */
    private static void configDefaultConnectStreamManagement()
    {
        // 去除StreamManagement 保活功能
        XMPPTCPConnection.setUseStreamManagementDefault(false);
        // Resumption is turned off by default too, so a dropped stream is not resumed and a
        // reconnect starts a new session.
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);
        MyLog.i(TAG, "disable Roster and EntityCapManager");
    }

    /**
     * Disable Support Class.
     */
    private static void configDisableClass()
    {        
        // 禁用EntityCaps、Roster机制
        SmackConfiguration.addDisabledSmackClass(EntityCapsManager.class);
        // Disabled classes are skipped by Smack's class initialization, so neither manager is set
        // up automatically for new connections. The roster default below also keeps any Roster
        // that is still obtained from loading the roster at login.
        SmackConfiguration.addDisabledSmackClass(Roster.class);

        // roster 行为配置
        Roster.setRosterLoadedAtLoginDefault(false);
        MyLog.i(TAG, "set RosterLoadedAtLoginDefault false");
        
    }
}
