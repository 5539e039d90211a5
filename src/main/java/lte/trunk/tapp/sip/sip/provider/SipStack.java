package lte.trunk.tapp.sip.sip.provider;

import lte.trunk.tapp.sdk.common.VersionUtil;

/**
 * Settings shared by every provider, transaction and call of the stack.
 */
public class SipStack
{
    /**
     * Transports in order of preference; the first one is used ("udp", "tcp" or "tls").
     */
    public static String[] DEFAULT_TRANSPORT_PROTOCOLS = { "udp" };

    /**
     * Registration lifetime in seconds.
     */
    public static int DEFAULT_EXPIRES = 3600;

    /**
     * Port of the SIP server that receives every request.
     */
    public static int VIDEO_SERVER_SIP_PORT = 5060;

    /**
     * First retransmission interval of a request over UDP, doubled each time (RFC 3261 T1).
     */
    public static long RETRANSMISSION_TIMEOUT = 500;

    /**
     * Longest retransmission interval (RFC 3261 T2).
     */
    public static long MAX_RETRANSMISSION_TIMEOUT = 4000;

    /**
     * Transaction timeout when a caller gives none (64 * T1).
     */
    public static long TRANSACTION_TIMEOUT = 32000;

    public static String UA_INFO = "TApp";

    private static boolean sInited = false;

    public static synchronized void initSipStack()
    {
        if (sInited)
        {
            return;
        }
        sInited = true;
        resetVersionInfo();
    }

    /**
     * Puts this terminal's version into the User-Agent header.
     */
    public static void resetVersionInfo()
    {
        String version = null;
        try
        {
            version = VersionUtil.getApkVersionName();
        }
        catch (RuntimeException e)
        {
            version = null;
        }
        UA_INFO = (version == null) ? "TApp" : "TApp/" + version;
    }
}
