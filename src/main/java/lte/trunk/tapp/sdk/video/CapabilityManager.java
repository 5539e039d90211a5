/*
 * Reads per-camera resolution capability strings from the runtime data store and converts between
 * format lists and slash-delimited strings such as "/CIF/D1/". formats2String produces that form,
 * parseMaxFmt ranks the best resolution in it, and parseFmt2Binary turns it into a bit mask.
 * getCapabilityByCameraType picks the stored string by camera type, and the array and 720P helpers
 * build on the same stored values.
 */
package lte.trunk.tapp.sdk.video;

import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.MediaConstants;

/**
 * 根据摄像头类型获取能力
 *
 */
public class CapabilityManager {
    private static final String TAG = "CAPABILITY";

    /**格式化Formats数组为string类型*/
    public static String formats2String(List<Format> formats) {
        // Null input yields null and an empty list yields "/". Each id is wrapped in slashes, so
        // ids "720P" and "D1" give "/720P/D1/", the form the slash-bounded searches below rely on.
        String reportfmt = null;
        if (formats != null) {
            StringBuffer strFmt = new StringBuffer();

            for (int i = 0; i < formats.size(); i++) {
                strFmt.append("/");
                strFmt.append(formats.get(i).id);
            }
            strFmt.append("/");
            reportfmt = strFmt.toString();
        }
        return reportfmt;
    }


    public static String formats2StringWithResolution(List<Format> formats) {
        String reportfmt = null;

        if (formats != null) {
            // An id "720P" with width 1280 and height 720 becomes "/720P(1280*720)/". Because each
            // id is followed by "(", this output is not matched by the slash-bounded searches in
            // parseMaxFmt and parseFmt2Binary.
            StringBuffer strFmt = new StringBuffer();

            for (int i = 0; i < formats.size(); i++) {
                strFmt.append("/");
                strFmt.append(formats.get(i).id);
                strFmt.append("(");
                strFmt.append(formats.get(i).width);
                strFmt.append("*");
                strFmt.append(formats.get(i).height);
                strFmt.append(")");
                
                MyLog.i(TAG, formats.get(i).id+":"+formats.get(i).height +"*"+formats.get(i).width);
                
            }
            strFmt.append("/");
            reportfmt = strFmt.toString();
        }
        return reportfmt;
    }

    /**根据传入的支持分辨率字符串，解析其中支持的最高分辨率*/
    public static int parseMaxFmt(String formats) {
        // Ordered best first, so the first match wins and scores length minus index: 1080P 5, 720P
        // 4, D1 3, CIF 2, QCIF 1, no match 0. For "/CIF/D1/", "/1080P/" and "/720P/" miss and
        // "/D1/" hits at index 2, giving 3; the slashes keep "/QCIF/" from matching "/CIF/".
        String[] ALL_SUPPORT_PIXS =
                {"/1080P/", "/720P/", "/D1/", "/CIF/", "/QCIF/"};
        if (formats == null)
            return 0;

        int maxFmt = 0;

        for (int i = 0; i < ALL_SUPPORT_PIXS.length; i++) {
            if (formats.indexOf(ALL_SUPPORT_PIXS[i]) >= 0) {
                maxFmt = ALL_SUPPORT_PIXS.length - i;
                break;
            }
        }
        MyLog.d(TAG, "parseMaxFmt:[" + formats + "]>>>["+maxFmt+"]");
        return maxFmt;
    }

    public static int parseFmt2Binary(String formats) {
        if (null == formats) {
            return 0;
        }
        int binary = 0;

        // Entry i of ALL_PIXS sets bit length-1-i, so the first entry is the highest bit; with
        // five entries, matches at indexes 1 and 3 set bits 3 and 1, giving 10.
        for (int i = 0; i < MediaConstants.ALL_PIXS.length; i++) {
            if (formats.indexOf("/" + MediaConstants.ALL_PIXS[i] + "/") >= 0) {
                binary = binary | (1 << (MediaConstants.ALL_PIXS.length - i - 1));
            }
        }
        MyLog.d(TAG, "parseMaxFmt:[" + formats + "]>>>["+binary+"]");
        return binary;
    }

    /**
     * Resolved once at class load; each key under "runtime" holds one camera type's capability
     * string.
     */
    private static final String sUriFrontFormat = DataManager
            .getUriFor("runtime", "FRONT_CAMERA_FORMAT");

    private static final String sUriBackFormat = DataManager
            .getUriFor("runtime", "BACK_CAMERA_FORMAT");

    private static final String sUriExtraFormat = DataManager
            .getUriFor("runtime", "EXTRA_CAMERA_FORMAT");

    private static final String sUriAmbaFormat = DataManager
            .getUriFor("runtime", "AMBA_CAMERA_FORMAT");

    /**
     * according capability type to getCapability
     * @param cameraType 0: back, 1: front, 5: DV, others: extra
     * @return capability string, or null
     */
    public static String getCapabilityByCameraType(int cameraType) {
        String caps = null;
        switch (cameraType) {
        case 1: // 前置摄像头
            caps = DataManager.getDefaultManager().getString(sUriFrontFormat, null);
            break;
        case 0: // 后置摄像头
            caps = DataManager.getDefaultManager().getString(sUriBackFormat, null);
            break;
        case 5: // DV
            // Only DV has a non-null default, so an unset DV value reads as "/CIF/D1/", which
            // parseMaxFmt scores 3.
            caps = DataManager.getDefaultManager().getString(sUriAmbaFormat, "/CIF/D1/");
            break;
        default: // 扩展视频
            caps = DataManager.getDefaultManager().getString(sUriExtraFormat, null);
            break;
        }
        MyLog.i(TAG, "getCapabilityByCameraType, type=" + cameraType + ","
                + "capability=" + Utils.toSafeText(caps));
        return caps;
    }

    /**
     * str to string array
     * @param cameraType 0: back, 1: front, 5: DV, others: extra
     * @return capability items split by "/", or null
     */
    public static String[] getCapabilityArrayByCameraType(int cameraType) {
        String caps = getCapabilityByCameraType(cameraType);
        if (null == caps) {
            MyLog.i(TAG, "getCapabilityByCameraType, type=" + cameraType + ","
                    + "capability=" + Utils.toSafeText(caps));
            return null;
        }
        // split keeps the leading empty piece and drops trailing ones, so "/CIF/D1/" gives "",
        // "CIF", "D1".
        return caps.split("/");
    }

    /**
     * check front camera resolution is support 720P
     *
     * @return true is support 720P
     */
    public static boolean isSupportFrontCamera720P() {
        // 获取前置摄像头能力
        String frontCapability = DataManager.getDefaultManager().getString(
                sUriFrontFormat, null);
        // 前置摄像头能力未获取到
        if (TextUtils.isEmpty(frontCapability)) {
            MyLog.i(TAG, "isSupportFrontCamera720P frontCapability is null");
            return false;
        }
        // 不支持720P分辨率
        else if (!frontCapability.contains("720P")) {
            // This is a plain substring test, not slash-bounded, and the store is read directly
            // rather than through getCapabilityByCameraType, so no capability log line is written.
            MyLog.i(TAG, "isSupportFrontCamera720P frontCapability: "
                    + frontCapability + ", tot included 720P");
            return false;
        }
        // 支持720P分辨率
        return true;
    }
}
