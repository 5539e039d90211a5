/*
 * Builds the XML body of an OM app registration or deregistration request and returns it, with its
 * target URL, as an HttpPostInfo. The constructor records the device identity, the subscriber
 * number, the APK version and, on new enough platform versions, an AAS token. Callers then fill
 * the APPID, token, interface id or TUSN through the setters before calling genAppRegMsg or
 * genAppDeRegMsg. Both generators share one builder, so every field set before the call appears in
 * either message. A null result means the transport agent could not be set on the request.
 */
package lte.trunk.tapp.om.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class OmAppRegMsg {

    private static final String TAG = OmConstants.TAG_OM;
    private String mAPPID = "";
    private String mAPPNAME = "";
    private String mDeviceType = "";
    private String mIMEI = "";
    private String mIMSI = "";
    /**
     * Every other field defaults to the empty string, so an unset value is written as an empty XML
     * element. mInterfacID alone starts null, which keeps its element out of the body until
     * setInterfacID is called.
     */
    private String mInterfacID = null;
    private String mManufacture = "";
    private String mTOKEN = "";
    private String mAasTOKEN = "";
    private String mTUSN = "";
    private String mVERSION = "";
    private String mUrl = "";

    public OmAppRegMsg(Context context, String url) {
        mIMSI = DeviceInfo.getSubscriberId(context);
        mIMEI = DeviceInfo.getDeviceId(context);
        // TUSN comes from the SM user bundle's userISDN whenever a user bundle exists. Only when
        // getUser returns null does it fall back to the value stored under KEY_TUN. A bundle
        // without that key still leaves mTUSN null and does not consult the stored copy.
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (bundle != null) {
            mTUSN = bundle.getString("userISDN", null);
            MyLog.i(TAG, "get tun from sm");
        } else {
            String tunUri = DataManager.getUriFor("storedata", "KEY_TUN");
            mTUSN = DataManager.getDefaultManager().getString(tunUri, null);
            MyLog.i(TAG, "get tun from dc");
        }
        mVERSION = VersionUtil.getAPKVersionNum();
        // Terminals flagged by DeviceInfo.isTDTerminal report a fixed vendor string; all others
        // report the platform manufacturer.
        mManufacture =  DeviceInfo.isTDTerminal() ? "TD-TECH" : DeviceInfo.MANUFACTURER;
        mDeviceType = DeviceInfo.MODEL;
        mUrl = url;
        // AAS token is only fetched when eUDC is version 4.0 or later
        VersionUtil.ProductVersion tmpVersion = VersionUtil.getEAppVersion();
        MyLog.i(TAG, "eUDC Ver is " + tmpVersion);
        // Either early return leaves mAasTOKEN as the empty string, so genHttpXmlReport omits the
        // AASTOKEN element. For example, a version whose compareVersion(400) is negative produces
        // a body with no AASTOKEN.
        if (tmpVersion == null) {
            MyLog.e(TAG, "eUDC Ver is null!");
            return;
        } else if (tmpVersion.compareVersion(400) < 0) {
            MyLog.e(TAG, "eUDC versionCode is not 4.0!");
            return;
        }
        mAasTOKEN = SMManager.getDefaultManager().getDeviceAASToken();
    }

    public HttpPostInfo genAppDeRegMsg() {
        return genHttpXmlReport(false);
    }

    public HttpPostInfo genAppRegMsg() {
        return genHttpXmlReport(true);
    }

    /**
     * Register and deregister bodies differ only in the type attribute; the root element stays
     * Register and PROTOVERSION stays 4.0 in both. Field values are appended as they are, and a
     * null IMSI is written as an empty element.
     */
    private HttpPostInfo genHttpXmlReport(boolean isRegister) {
        HttpPostInfo retHttpInfo = new HttpPostInfo();
        String type = "";
        if (isRegister) {
            type = "Register";
        } else {
            type = "DeRegister";
        }
        StringBuilder buf = new StringBuilder();
        buf.append("<Register");
        buf.append(" id=\"1\"");
        buf.append(" type=");
        buf.append("\"");
        buf.append(type);
        buf.append("\"");
        buf.append(" PROTOVERSION=\"4.0\"");
        buf.append(">");
        buf.append("<Params>");
        buf.append("<IMSI>");
        buf.append(mIMSI == null ? "" : mIMSI);
        buf.append("</IMSI>");

        buf.append("<IMEI>");
        buf.append(mIMEI);
        buf.append("</IMEI>");

        buf.append("<TUSN>");
        buf.append(mTUSN);
        buf.append("</TUSN>");

        buf.append("<APPID>");
        buf.append(mAPPID);
        buf.append("</APPID>");

        buf.append("<APPNAME>");
        buf.append(mAPPNAME);
        buf.append("</APPNAME>");

        buf.append("<VERSION>");
        buf.append(mVERSION);
        buf.append("</VERSION>");

        buf.append("<Manufacture>");
        buf.append(mManufacture);
        buf.append("</Manufacture>");

        buf.append("<DeviceType>");
        buf.append(mDeviceType);
        buf.append("</DeviceType>");

        buf.append("<TOKEN>");
        buf.append(mTOKEN);
        buf.append("</TOKEN>");

        // TextUtils.isEmpty treats null and empty alike, so the element is written only when a
        // non-empty token was fetched.
        if (!TextUtils.isEmpty(mAasTOKEN)) {
            buf.append("<AASTOKEN>");
            buf.append(mAasTOKEN);
            buf.append("</AASTOKEN>");
        }

        if (null != mInterfacID) {
            buf.append("<interfaceid>");
            buf.append(mInterfacID);
            buf.append("</interfaceid>");
        }

        // 第一个字段标识是否支持下载版本包的任务，第二个字段标识是否支持下载日志收集包的任务
        buf.append("<IsSupportDelVerTask>");
        buf.append("1");
        buf.append("</IsSupportDelVerTask>");

        buf.append("<IsSupportDelLogTask>");
        buf.append("1");
        buf.append("</IsSupportDelLogTask>");
        // The capability list is fixed and semicolon-separated, and it is sent the same way for
        // registration and deregistration.
        buf.append("<Capability>");
        buf.append("DelVerTask;DelLogTask;TappCustRes;IncrementConfig");
        buf.append("</Capability>");
        buf.append("</Params>");

        buf.append("</Register>");
        retHttpInfo.setBody(buf.toString());
        retHttpInfo.setUrl(mUrl);

        // On failure the built body is discarded and null is returned, so both public generators
        // can return null and callers must check the result.
        if (!OmCommonUtils.setPostTransInfoAgent(retHttpInfo)) {
            MyLog.w(TAG, "retHttpInfo user agent set fail");
            return null;
        }
        return retHttpInfo;
    }

    /**
     * Setting the APPID also replaces the app name with the APPID_NAME_MAP entry for that id, so
     * call it before generating a message. A later call overwrites the name from an earlier one.
     */
    public void setAPPID(String id) {
        mAPPID = id;
        setAPPNAME(OmCommonUtils.APPID_NAME_MAP.get(mAPPID));
    }

    private void setAPPNAME(String name) {
        mAPPNAME = name;
    }

    public void setInterfacID(String interfacID) {
        mInterfacID = interfacID;
    }

    public void setTOKEN(String token) {
        mTOKEN = token;
    }

    public void setTUSN(String tusn) {
        mTUSN = tusn;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getName());
        buf.append("[");
        buf.append("mAPPID=" + mAPPID);
        buf.append("&mAPPNAME=" + mAPPNAME);
        buf.append("&mDeviceType=" + mDeviceType);
        buf.append("&mIMEI=" + Utils.toSafeText(mIMEI));
        buf.append("&mIMSI=" + (mIMSI == null ? "" : Utils.toSafeText(mIMSI)));
        buf.append("&mManufacture=" + mManufacture);
        buf.append("&mTUSN=" + Utils.toSafeText(mTUSN));
        buf.append("&mVERSION=" + mVERSION);
        buf.append("]");

        if (null != mInterfacID) {
            buf.append("&mInterfacID=" + mInterfacID);
        }

        return buf.toString();
    }
}
