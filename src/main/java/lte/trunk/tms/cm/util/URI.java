/*
 * Holds shared string constants for the XCAP client. They are XPath expressions that read an
 * xcap-diff document and configuration values, and the AUID, file name and content type of each
 * MCPTT document. They also include format templates whose %s is filled by String.format to build
 * document entry URIs.
 */
package lte.trunk.tms.cm.util;

import java.io.File;

public interface URI {
    String XPATH_XCAPDIFF_XCAP_ROOT = "/xcap-diff/@xcap-root";
    String XPATH_XCAPDIFF_CAP = "/xcap-diff/cap";
    String XPATH_XCAPDIFF_SEL = "/xcap-diff/document/@sel";
    String XPATH_XCAPDIFF_NEW_TAG = "/xcap-diff/document[@sel=\"%s\"]/@new-etag";
    String XPATH_XCAPDIFF_PREVIOUS_TAG = "/xcap-diff/document[@sel=\"%s\"]/@previous-etag";

    /**
     * File.separator makes this "profile/" on Android.
     */
    String PROFILE = "profile" + File.separator;
    /**
     * The leading // matches these elements at any depth, and text() yields their text content
     * rather than the node.
     */
    String XPATH_APP_SERVER_INFO_CMS = "//App-Server-Info/cms/text()";
    String XPATH_DIRECT_CMS_XCAP_ROOT_URI = "//CMS-XCAP-root-URI/text()";
    String XPATH_CMS_XCAP_ROOT_URI = "//CMS-XCAP-root-URI/text()";
    String XPATH_HTTP_PROXY_URI = "//App-Server-Info/http-proxy/text()";
    String XPATH_MUTILPLE_CMS_URI = "//CMS-URI/text()";
    String XPATH_PLUGTEST_MODE_URI = "//App-Server-Info/use-third-party-idms/text()";
    String XPATH_PLUGTEST_DIRECT_MODE_URI = "//App-Server-Info/use-direct-mode/text()";

    String USER_URI = "/user/";

    String MCPTT_UE_CONFIG_AUID = "org.3gpp.mcptt.ue-config";
    String MCPTT_UE_CONFIG = "mcptt-ue-config.xml";
    String MCPTT_UE_CONFIG_CONTENT = "vnd.3gpp.mcptt-ue-config+xml";
    String MCPTT_UE_INIT_CONFIG_AUID = "org.3gpp.mcptt.ue-init-config";
    String MCPTT_UE_INIT_CONFIG = "mcptt-ue-init-config.xml";
    String MCPTT_UE_INIT_CONFIG_CONTENT = "vnd.3gpp.mcptt-ue-init-config+xml";
    String MCPTT_USER_PROFILE_AUID = "org.3gpp.mcptt.user-profile";
    String MCPTT_UE_USER_PROFILE_CONTENT = "application/vnd.3gpp.mcptt-user-profile+xml";
    String MCPTT_UE_USER_PROFILE = "user-profile.xml";
    String MCPTT_SERVICE_PROFILE_AUID = "org.3gpp.mcptt.service-config";
    String MCPTT_UE_SERVICE_PROFILE_CONTENT = "vnd.3gpp.mcptt-service-config+xml";
    String MCPTT_UE_SERVICE_CONFIG = "service-config.xml";

    /**
     * Attribute pair with the URI passed in and a fixed AUID: format(USER_PROFILE_ENTRY_URI, "x")
     * gives uri="x" auid="org.3gpp.mcptt.user-profile".
     */
    String USER_PROFILE_ENTRY_URI = "uri=\"%s\" " + "auid=\"" + URI.MCPTT_USER_PROFILE_AUID + "\"";
    /**
     * This form puts the user into the path instead: format(..., "u1") gives
     * uri="org.3gpp.mcptt.user-profile/users/u1/user-profile.xml".
     */
    String USER_PROFILE_ENTRY_URI_R15_URI = "uri=\"" + URI.MCPTT_USER_PROFILE_AUID + "/users/%s/"
            + URI.MCPTT_UE_USER_PROFILE + "\"";
    String UE_CONFIG_ENTRY_URI = "uri=\"%s\" " + "auid=\"" + URI.MCPTT_UE_CONFIG_AUID + "\"";
    String UE_CONFIG_ENTRY_R15_URI = "uri=\"" + URI.MCPTT_UE_CONFIG_AUID + "/users/%s/" + "index\"";
    String SERVICE_PROFILE_ENTRY_URI = "uri=\"%s\" " + "auid=\"" + URI.MCPTT_SERVICE_PROFILE_AUID + "\"";
    /**
     * Has no %s, because the service config path is one global document shared by all users.
     */
    String SERVICE_PROFILE_ENTRY_R15_URI = "uri=\"" + URI.MCPTT_SERVICE_PROFILE_AUID + "/global/"
            + URI.MCPTT_UE_SERVICE_CONFIG + "\"";
    /**
     * Unlike the entry forms, these direct forms put no quotes around the values:
     * format(UE_CONFIG_DIRECT_URI, "u1") gives sip:u1 auid=org.3gpp.mcptt.ue-config.
     */
    String UE_CONFIG_DIRECT_URI = "sip:%s auid=" + URI.MCPTT_UE_CONFIG_AUID;
    String USER_PROFILE_DIRECT_URI = "sip:%s auid=" + URI.MCPTT_USER_PROFILE_AUID;
    String SERVICE_PROFILE_DIRECT_URI = "sip:%s auid=" + URI.MCPTT_SERVICE_PROFILE_AUID;
}
