/*
 * Collects per-resolution camera support flags for three camera sources, front, back and out, each
 * with the same thirteen resolution names. The three string setters parse a slash-separated list
 * and switch matching flags on. The public fields can also be written directly, and that is the
 * only way to set QVGA, VGA, SVGA, XGA, 8K, 4K, 2K and 4CIF, which the parsers never touch.
 * hasValue ORs the three per-source checks, so one true flag anywhere makes the whole field
 * present. The setters only ever set flags to true, so repeated calls accumulate.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 视频能力
 */

public class UECameraCapability extends BaseField {

    /**
     * Log tag for the MyLog calls in the three setters.
     */
    private final static String TAG = "UECameraCapability";

    /**
     * Front-camera flags. All start false and are public, so callers may set them without going
     * through the string setters.
     */
    public boolean isSupportFrontQVGA = false;
    public boolean isSupportFrontVGA = false;
    public boolean isSupportFrontCIF = false;
    public boolean isSupportFrontQCIF = false;
    public boolean isSupportFrontSVGA = false;
    public boolean isSupportFrontXGA = false;
    public boolean isSupportFront720PHD = false;
    public boolean isSupportFront1080PHD = false;
    public boolean isSupportFront8K = false;
    public boolean isSupportFront4K = false;
    public boolean isSupportFront2K = false;
    public boolean isSupportFront4CIF = false;
    public boolean isSupportFrontD1 = false;

    /**
     * Back-camera flags, covering the same thirteen resolutions as the front set.
     */
    public boolean isSupportBackQVGA = false;
    public boolean isSupportBackVGA = false;
    public boolean isSupportBackCIF = false;
    public boolean isSupportBackQCIF = false;
    public boolean isSupportBackSVGA = false;
    public boolean isSupportBackXGA = false;
    public boolean isSupportBack720PHD = false;
    public boolean isSupportBack1080PHD = false;
    public boolean isSupportBack8K = false;
    public boolean isSupportBack4K = false;
    public boolean isSupportBack2K = false;
    public boolean isSupportBack4CIF = false;
    public boolean isSupportBackD1 = false;

    /**
     * Out-camera flags, again the same thirteen resolutions, read here by isSupportOut and
     * validFieldsToString.
     */
    public boolean isSupportOutQVGA = false;
    public boolean isSupportOutVGA = false;
    public boolean isSupportOutCIF = false;
    public boolean isSupportOutQCIF = false;
    public boolean isSupportOutSVGA = false;
    public boolean isSupportOutXGA = false;
    public boolean isSupportOut720PHD = false;
    public boolean isSupportOut1080PHD = false;
    public boolean isSupportOut8K = false;
    public boolean isSupportOut4K = false;
    public boolean isSupportOut2K = false;
    public boolean isSupportOut4CIF = false;
    public boolean isSupportOutD1 = false;

    /**
     * True if any one of the thirteen front flags is set; only hasValue uses it.
     */
    private boolean isSupportFront() {
        return isSupportFrontQVGA
                || isSupportFrontVGA
                || isSupportFrontCIF
                || isSupportFrontQCIF
                || isSupportFrontSVGA
                || isSupportFrontXGA
                || isSupportFront720PHD
                || isSupportFront1080PHD
                || isSupportFront8K
                || isSupportFront4K
                || isSupportFront2K
                || isSupportFront4CIF
                || isSupportFrontD1;
    }

    /**
     * The same OR over the thirteen back flags.
     */
    private boolean isSupportBack() {
        return isSupportBackQVGA
                || isSupportBackVGA
                || isSupportBackCIF
                || isSupportBackQCIF
                || isSupportBackSVGA
                || isSupportBackXGA
                || isSupportBack720PHD
                || isSupportBack1080PHD
                || isSupportBack8K
                || isSupportBack4K
                || isSupportBack2K
                || isSupportBack4CIF
                || isSupportBackD1;
    }

    /**
     * The same OR over the thirteen out flags.
     */
    private boolean isSupportOut() {
        return isSupportOutQVGA
                || isSupportOutVGA
                || isSupportOutCIF
                || isSupportOutQCIF
                || isSupportOutSVGA
                || isSupportOutXGA
                || isSupportOut720PHD
                || isSupportOut1080PHD
                || isSupportOut8K
                || isSupportOut4K
                || isSupportOut2K
                || isSupportOut4CIF
                || isSupportOutD1;
    }

    @Override
    public boolean hasValue() {
        // Short-circuits on the first source that has any flag, checking front, then back, then
        // out.
        return isSupportFront() || isSupportBack() || isSupportOut();
    }


    /**
     * set Support Front Camera List
     *
     * @param list list
     */
    public void setSupportFront(String list) {
        // Null or empty input leaves every flag as it was and logs nothing.
        if (TextUtils.isEmpty(list)) {
            return;
        }
        // Logs the whole raw list before parsing, even when no token matches.
        MyLog.i(TAG, "setSupportFront list: " + list);
        // Splitting on "/" turns "1080p/720p/cif" into three tokens; a doubled slash yields an
        // empty token, which is skipped below.
        List<String> mList = Arrays.asList(list.split("/"));
        for (String codeStr : mList) {
            // Empty tokens must be skipped: every string starts with the empty string, so an empty
            // token would otherwise set 1080PHD.
            if (TextUtils.isEmpty(codeStr)) {
                continue;
            }
            // Each test asks whether the lowercased token is a prefix of the resolution name, not
            // the reverse. Tracing "720p": "1080phd" does not start with it, "720phd" does, so
            // 720PHD is set and the chain stops. A short token like "1" matches 1080PHD, "c"
            // matches CIF, and "qcif" fails the CIF test before it reaches QCIF. Tokens that match
            // none of the five names, such as "vga", are ignored.
            if ("1080PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                // Only the front setter logs a per-match message, and only for 1080PHD.
                MyLog.i(TAG, "is support front 1080p true");
                isSupportFront1080PHD = true;
            } else if ("720PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportFront720PHD = true;
            } else if ("D1".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportFrontD1 = true;
            } else if ("CIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportFrontCIF = true;
            } else if ("QCIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportFrontQCIF = true;
            }
        }
    }

    /**
     * set Support Back Camera List
     *
     * @param list list
     */
    public void setSupportBack(String list) {
        // Same parsing as setSupportFront, but it sets the back flags and logs only the raw list,
        // not each match.
        if (TextUtils.isEmpty(list)) {
            return;
        }
        MyLog.i(TAG, "setSupportBack list: " + list);
        List<String> mList = Arrays.asList(list.split("/"));
        for (String codeStr : mList) {
            // As in setSupportFront, skipping empty tokens stops them from matching 1080PHD
            // through the empty prefix.
            if (TextUtils.isEmpty(codeStr)) {
                continue;
            }
            // A token like "1080p" is a prefix of "1080phd" and sets isSupportBack1080PHD. A token
            // like "1080phd60" is longer than the name, so it matches nothing.
            if ("1080PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportBack1080PHD = true;
            } else if ("720PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportBack720PHD = true;
            } else if ("D1".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportBackD1 = true;
            } else if ("CIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportBackCIF = true;
            } else if ("QCIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportBackQCIF = true;
            }
        }
    }

    /**
     * set Support Out Camera List
     *
     * @param list list
     */
    public void setSupportOut(String list) {
        // Same parsing again for the out flags; an input like "D1/QCIF" sets isSupportOutD1 and
        // isSupportOutQCIF.
        if (TextUtils.isEmpty(list)) {
            return;
        }
        MyLog.i(TAG, "setSupportOut list: " + list);
        List<String> mList = Arrays.asList(list.split("/"));
        for (String codeStr : mList) {
            if (TextUtils.isEmpty(codeStr)) {
                continue;
            }
            if ("1080PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportOut1080PHD = true;
            } else if ("720PHD".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportOut720PHD = true;
            } else if ("D1".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportOutD1 = true;
            } else if ("CIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportOutCIF = true;
            } else if ("QCIF".toLowerCase().startsWith(codeStr.toLowerCase())) {
                isSupportOutQCIF = true;
            }
        }
    }

    @Override
    public UECameraCapability clone() throws CloneNotSupportedException {
        // Every instance field is a primitive boolean, so there is no shared mutable object for
        // the copy to split.
        return (UECameraCapability) super.clone();
    }

    @Override
    public String validFieldsToString() {
        // Lists all thirty-nine flags in a fixed order, front then back then out, each labelled
        // with its field name.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UECameraCapability{");
        StringUtil.append(stringBuilder,"isSupportFrontQVGA",isSupportFrontQVGA);
        StringUtil.append(stringBuilder,"isSupportFrontVGA",isSupportFrontVGA);
        StringUtil.append(stringBuilder,"isSupportFrontCIF",isSupportFrontCIF);
        StringUtil.append(stringBuilder,"isSupportFrontQCIF",isSupportFrontQCIF);
        StringUtil.append(stringBuilder,"isSupportFrontSVGA",isSupportFrontSVGA);
        StringUtil.append(stringBuilder,"isSupportFrontXGA",isSupportFrontXGA);
        StringUtil.append(stringBuilder,"isSupportFront720PHD",isSupportFront720PHD);
        StringUtil.append(stringBuilder,"isSupportFront1080PHD",isSupportFront1080PHD);
        StringUtil.append(stringBuilder,"isSupportFront8K",isSupportFront8K);
        StringUtil.append(stringBuilder,"isSupportFront4K",isSupportFront4K);
        StringUtil.append(stringBuilder,"isSupportFront2K",isSupportFront2K);
        StringUtil.append(stringBuilder,"isSupportFront4CIF",isSupportFront4CIF);
        StringUtil.append(stringBuilder,"isSupportFrontD1",isSupportFrontD1);
        StringUtil.append(stringBuilder,"isSupportBackQVGA",isSupportBackQVGA);
        StringUtil.append(stringBuilder,"isSupportBackVGA",isSupportBackVGA);
        StringUtil.append(stringBuilder,"isSupportBackCIF",isSupportBackCIF);
        StringUtil.append(stringBuilder,"isSupportBackQCIF",isSupportBackQCIF);
        StringUtil.append(stringBuilder,"isSupportBackSVGA",isSupportBackSVGA);
        StringUtil.append(stringBuilder,"isSupportBackXGA",isSupportBackXGA);
        StringUtil.append(stringBuilder,"isSupportBack720PHD",isSupportBack720PHD);
        StringUtil.append(stringBuilder,"isSupportBack1080PHD",isSupportBack1080PHD);
        StringUtil.append(stringBuilder,"isSupportBack8K",isSupportBack8K);
        StringUtil.append(stringBuilder,"isSupportBack4K",isSupportBack4K);
        StringUtil.append(stringBuilder,"isSupportBack2K",isSupportBack2K);
        StringUtil.append(stringBuilder,"isSupportBack4CIF",isSupportBack4CIF);
        StringUtil.append(stringBuilder,"isSupportBackD1",isSupportBackD1);
        StringUtil.append(stringBuilder,"isSupportOutQVGA",isSupportOutQVGA);
        StringUtil.append(stringBuilder,"isSupportOutVGA",isSupportOutVGA);
        StringUtil.append(stringBuilder,"isSupportOutCIF",isSupportOutCIF);
        StringUtil.append(stringBuilder,"isSupportOutQCIF",isSupportOutQCIF);
        StringUtil.append(stringBuilder,"isSupportOutSVGA",isSupportOutSVGA);
        StringUtil.append(stringBuilder,"isSupportOutXGA",isSupportOutXGA);
        StringUtil.append(stringBuilder,"isSupportOut720PHD",isSupportOut720PHD);
        StringUtil.append(stringBuilder,"isSupportOut1080PHD",isSupportOut1080PHD);
        StringUtil.append(stringBuilder,"isSupportOut8K",isSupportOut8K);
        StringUtil.append(stringBuilder,"isSupportOut4K",isSupportOut4K);
        StringUtil.append(stringBuilder,"isSupportOut2K",isSupportOut2K);
        StringUtil.append(stringBuilder,"isSupportOut4CIF",isSupportOut4CIF);
        StringUtil.append(stringBuilder,"isSupportOutD1",isSupportOutD1);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
