/*
 * Reads the SMManager user profile Bundle to decide video permissions and resolution preferences.
 * hasVideoGroupPermission combines two group-author flags and takes its rule from
 * SmeInfo.isWorkInWitenLte. getVideoCallDialResolution maps the profile's VideoResolution through
 * getVideoCallPriorityResolution to "D1" or "CIF", then to an ordered list of codes.
 * checkExtraDevicePermission first gates on the eApp version and otherwise reads one
 * recorder-connection flag. A flag counts as granted only when it equals "1", ignoring case.
 */
package lte.trunk.ecomm.common.video.adapter.sm;

import android.os.Bundle;

import java.util.ArrayList;

import lte.trunk.ecomm.common.video.adapter.sme.SmeInfo;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class SmInfo {

    private static final String TAG = "Video-SmInfo";

    /**
     * 判断VS权限。
     *
     * WitenLte下只看pttAuthor，否则pocAuthor与pttAuthor都需为1。
     * **/
    public static boolean hasVideoGroupPermission() {
        // A missing manager or profile denies permission.
        SMManager sm = SMManager.getDefaultManager();
        if (sm == null) {
            MyLog.i(TAG, "hasVideoGroupPermission: sm is null");
            return false;
        }

        Bundle bundle = sm.getUserProfile();
        if (bundle == null) {
            MyLog.i(TAG, "hasVideoGroupPermission: UserProfile is null");
            return false;
        }

        // The "0" defaults make an absent key deny, and they keep equalsIgnoreCase from running on
        // null.
        String pocAuthor = bundle.getString("POCGroupAuthor", "0");
        String pttAuthor = bundle.getString("PTTGroupAuthor", "0");

        boolean workInWitenLte = SmeInfo.isWorkInWitenLte();
        MyLog.i(TAG, " getUserProfile pocAuthor:" + pocAuthor + ", pttGrpAuthor:"
                + pttAuthor + ", isWorkInWitenLte:" + workInWitenLte);

        // Example: pocAuthor "0" with pttAuthor "1" gives true under WitenLte and false otherwise.
        if (workInWitenLte) {
            if (pttAuthor.equalsIgnoreCase("1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return pocAuthor.equalsIgnoreCase("1")
                    && pttAuthor.equalsIgnoreCase("1");
        }
    }

    //分辨率配置变更接口
    public static String getVideoCallPriorityResolution() {
        SMManager sm = SMManager.getDefaultManager();
        Bundle bundle = sm.getUserProfile();
        // A null result is treated as non-D1 by getVideoCallDialResolution.
        if (bundle == null) {
            MyLog.i(TAG, "getVideoCallResolutionSupport is null");
            return null;
        }

        // Without a default, getString gives null for an absent key. "0".equals(null) is false, so
        // a missing value maps to CIF, just like "1" or any other non-"0" value.
        String udcConfigureValue = bundle.getString("VideoResolution");
        String videoCallResolution = "0".equals(udcConfigureValue) ? "D1" : "CIF";

        MyLog.i(TAG, "getVideoCallResolutionSupport udcConfigureValue: "
                + udcConfigureValue + ", videoCallResolution: " + videoCallResolution);
        return videoCallResolution;
    }

    public static ArrayList<Integer> getVideoCallDialResolution() {
        // The list is never empty: "D1" yields [3009, 3003], and anything else, including null,
        // yields [3003].
        ArrayList<Integer> resolutionPty = new ArrayList<Integer>();
        String resolution = getVideoCallPriorityResolution();
        if ("D1".equals(resolution)) {
            resolutionPty.add(3009);
            resolutionPty.add(3003);
        } else {
            resolutionPty.add(3003);
        }
        return resolutionPty;
    }

    /**
     * 检查USB Camera、WIFI波谱摄像头权限
     */
    public static boolean checkExtraDevicePermission(int type) {

        // Starting at false means a null version, manager or profile, or an unknown type, all
        // deny.
        boolean result = false;

        MyLog.i(TAG, "checkExtraDevicePermission type:" + type);

        VersionUtil.ProductVersion version = VersionUtil.getEAppVersion();
        if (version == null) {
            MyLog.i(TAG, "eappVersion is null !");
        } else if (version.compareVersion(500) < 0) {
            result = true;
            MyLog.i(TAG, "eappVersion is small than 5.0 !, return true");
        } else {
            String RecorderConnectionAuth = "0";
            SMManager sm = SMManager.getDefaultManager();
            if (sm == null) {
                MyLog.i(TAG, "checkExtraDevicePermission SMManager is null");
            } else {
                Bundle rb = sm.getUserProfile();
                if (rb == null) {
                    MyLog.i(TAG, "checkExtraDevicePermission getUserProfile is null");
                } else {
                    // Types 1 and 2 (logged as USB_CAMERA and WIFI_AMBA) read the same profile key
                    // under the same rule. Any other type leaves the result false.
                    switch (type) {
                        case 1:
                            RecorderConnectionAuth = rb.getString("RecorderConnectionAuthor", "0");
                            MyLog.i(TAG, "checkExtraDevicePermission USB_CAMERA permission :" + RecorderConnectionAuth);
                            result = RecorderConnectionAuth.equalsIgnoreCase("1") ? true : false;
                            break;
                        case 2:
                            RecorderConnectionAuth = rb.getString("RecorderConnectionAuthor", "0");
                            MyLog.i(TAG, "checkExtraDevicePermission WIFI_AMBA permission :" + RecorderConnectionAuth);
                            result = RecorderConnectionAuth.equalsIgnoreCase("1") ? true : false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return result;
    }
}
