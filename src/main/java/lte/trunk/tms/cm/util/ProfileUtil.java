/*
 * Maps MCPTT profile AUIDs to local file names, profile types and content types, and derives from
 * XCAP selectors the local storage path and the HTTP URLs used for each profile. The first path
 * component of a selector is taken as the AUID, and together with a user DN it forms a tag
 * "auid/userDN", which getProfilePath turns into a file under the app's files directory through
 * FileUtils. The three static maps are filled once in the static initializer and returned directly
 * by the getters, so any change a caller makes is seen by every other caller.
 */
package lte.trunk.tms.cm.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class ProfileUtil {

    private static final String TAG = "TMS_CM";

    /**
     * Holds four AUIDs, including ue-init-config, which has no entry in profileMap or
     * contentTypeMap.
     */
    private static Map<String, ProfileType> profileTypeMap = new HashMap<String, ProfileType>();

    /**
     * Maps an AUID to its file name under the files directory; getProfilePath looks names up here.
     */
    private static Map<String, String> profileMap = new HashMap<String, String>();

    private static Map<String, String> contentTypeMap = new HashMap<String, String>();

    static {

        profileMap.put("org.3gpp.mcptt.ue-config", "mcptt-ue-config.xml");

        profileMap.put("org.3gpp.mcptt.user-profile", "user-profile.xml");

        profileMap.put("org.3gpp.mcptt.service-config", "service-config.xml");

        profileTypeMap.put("org.3gpp.mcptt.ue-init-config", ProfileType.MCPTTUEINIT);

        profileTypeMap.put("org.3gpp.mcptt.ue-config", ProfileType.MCPTTUE);

        profileTypeMap.put("org.3gpp.mcptt.user-profile", ProfileType.MCPTTUSER);

        profileTypeMap.put("org.3gpp.mcptt.service-config", ProfileType.MCPTTSERVICE);

        contentTypeMap.put("org.3gpp.mcptt.ue-config", "vnd.3gpp.mcptt-ue-config+xml");

        contentTypeMap.put("org.3gpp.mcptt.user-profile", "application/vnd.3gpp.mcptt-user-profile+xml");

        contentTypeMap.put("org.3gpp.mcptt.service-config", "vnd.3gpp.mcptt-service-config+xml");

    }

    public static Map<String, String> getProfileMap() {
        return profileMap;
    }

    public static Map<String, ProfileType> getProfileTypeMap() {
        return profileTypeMap;
    }

    public static Map<String, String> getContentTypeMap() {
        return contentTypeMap;
    }

    /**
     * True only when the tag's AUID, the text before its first slash, is exactly the user-profile
     * AUID; "org.3gpp.mcptt.user-profile/u1" gives true.
     */
    public static boolean isUserProfileAuid(String tag) {
        if (TextUtils.isEmpty(tag)) {
            MyLog.i(TAG, "isUserProfileAuid : tag is empty.");
            return false;
        }

        String auid = getAuidFromTag(tag);
        MyLog.i(TAG, "isUserProfileAuid auid = " + auid);

        return "org.3gpp.mcptt.user-profile".equals(auid);
    }

    public static String getAuidFromTag(String tag) {
        // A slash at index 0 or no slash at all gives "", so "/x" has no AUID; tag must not be
        // null.
        int end = tag.indexOf("/");
        if (end > 0) {
            String auid = tag.substring(0, end);
            return auid;
        }
        return "";
    }

    /**
     * Takes the first path component of sel, skipping one leading slash, and joins it to userDN:
     * sel "/org.3gpp.mcptt.user-profile/users/u1" with userDN "u1" gives
     * "org.3gpp.mcptt.user-profile/u1". sel must contain a slash after that component, because
     * indexOf returning -1 makes substring throw.
     */
    public static String getProfileTag(String sel, String userDN) {
        StringBuilder tagSb = new StringBuilder();
        if (sel.startsWith("/")) {
            String temp = sel.substring(1, sel.length());
            int end = temp.indexOf("/");
            tagSb.append(temp.substring(0, end));
            tagSb.append(File.separator);
            tagSb.append(userDN);
        } else {
            int end = sel.indexOf("/");
            tagSb.append(sel.substring(0, end));
            tagSb.append(File.separator);
            tagSb.append(userDN);
        }
        return tagSb.toString();
    }

    public static String getProfilePath(Context context, String sel, String userDn) {
        if (TextUtils.isEmpty(sel) || TextUtils.isEmpty(userDn)) {
            MyLog.e(TAG, "getProfilePath sel or userDn is null");
            return null;
        }
        String tag = getProfileTag(sel, userDn);
        String path = "";
        // The tag is parsed as a relative URI so that its path segments separate the AUID from the
        // user DN: segment 0 is the AUID, and segment 1 is the first component of the user DN.
        Uri uri = Uri.parse(tag);
        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            MyLog.e(TAG, "getProfilePath segments is null");
            return null;
        }
        // Service config is stored directly in the files directory;
        // FileUtils.getProfilePath(context, "") already ends with a separator, which gives
        // filesDir/service-config.xml.
        if ("org.3gpp.mcptt.service-config".equals(segments.get(0))) {
            path = FileUtils.getProfilePath(context, "") + ProfileUtil.getProfileMap().get(segments.get(0));
        } else {

            // Other profiles go into a per-user subdirectory that FileUtils.getProfilePath
            // creates: the tag "org.3gpp.mcptt.user-profile/u1" gives
            // filesDir/u1/user-profile.xml.
            path = FileUtils.getProfilePath(context, segments.get(1)) + File.separator
                    + ProfileUtil.getProfileMap().get(segments.get(0));
        }
        MyLog.e(TAG, "getProfilePath sel:" + segments.get(0) + " path is null:" + TextUtils.isEmpty(path));

        return path;
    }

    public static XcapDiff buildXdiff(String url, String sel, String newTag, String preTag) {
        MyLog.i(TAG, "buildXdiff sel:" + SensitiveInfo.toSafeText(sel));
        XcapDiff xcapDiff = new XcapDiff();
        xcapDiff.setUrl(url);
        xcapDiff.setSel(sel);
        xcapDiff.setNewTag(newTag);
        MyLog.w(TAG, "buildXdiff : newTagSelector = " + newTag);
        xcapDiff.setPreviousEtag(preTag);
        MyLog.w(TAG, "buildXdiff : preTagSelector = " + preTag);
        return xcapDiff;
    }

    /**
     * An absolute http or https root is returned unchanged; otherwise the root gets a leading
     * slash and, when sel does not begin with one, a trailing slash, so "xcap" with sel
     * "org.3gpp.mcptt.user-profile/x" gives "/xcap/". sel itself is never appended.
     */
    public static String getXcapRootUrl(String xcapRoot, String sel) {
        if (xcapRoot.startsWith("http://")
                || xcapRoot.startsWith("https://")) {
            return xcapRoot;
        }
        StringBuilder urlsb = new StringBuilder();

        if (xcapRoot.startsWith("/")) {
            urlsb.append(xcapRoot);
        } else {
            urlsb.append("/");
            urlsb.append(xcapRoot);
        }

        if (!sel.startsWith("/")) {
            urlsb.append("/");
        }

        return urlsb.toString();
    }

    public static String getHttpUrl(String url, String sel) {
        StringBuilder targetUrl = new StringBuilder();
        targetUrl.append(url);
        if (!url.endsWith("/") && !sel.startsWith("/")) {
            targetUrl.append("/");
        }
        targetUrl.append(sel);
        return targetUrl.toString();
    }

    public static String getHttpProxyUrl(String httpProxy, String url, String sel) {
        StringBuilder targetUrl = new StringBuilder();
        // A null proxy yields an empty string, not null.
        if (httpProxy == null) {
            return "";
        }
        targetUrl.append(httpProxy);

        // The same joining rule as getHttpUrl, applied twice: first proxy to url, then url to sel.
        if (!httpProxy.endsWith("/") && !url.startsWith("/")) {
            targetUrl.append("/");
        }

        targetUrl.append(url);
        if (!url.endsWith("/") && !sel.startsWith("/")) {
            targetUrl.append("/");
        }
        targetUrl.append(sel);
        return targetUrl.toString();
    }

}
